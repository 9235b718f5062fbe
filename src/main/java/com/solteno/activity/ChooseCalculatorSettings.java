package com.solteno.activity;

/**
 * This activity display list application opened by the calculator tile.
 */
public class ChooseCalculatorSettings extends ChooseClockSettings {

    /**
     * The calculator tile's chosen application is stored under this key.
     */
    @Override
    protected String getPreferenceKey() {
        return "calculator_application";
    }
}
