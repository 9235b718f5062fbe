package com.solteno.activity;

/**
 * This activity display list application opened by the camera tile.
 */
public class ChooseCameraSettings extends ChooseClockSettings {

    /**
     * The camera tile's chosen application is stored under this key.
     */
    @Override
    protected String getPreferenceKey() {
        return "camera_application";
    }
}
