/*
 * Quick-settings tile for Bluetooth whose TransitionDrawable icon shows whether the adapter is on.
 * bluetoothOn mirrors the adapter when the view is built and again on each attach. toggleRunnable
 * pushes that flag to the adapter.
 */
package com.solteno.view;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import com.solteno.customui.ImageViewClickAnimation;

import unnamed.BluetoothHelper;

public class BluetoothActionView extends ImageViewClickAnimation {
    public String tag = BluetoothActionView.class.getSimpleName();
    public BluetoothHelper bluetoothHelper;
    public boolean bluetoothOn = false;
    public TransitionDrawable transition;

    public BluetoothActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bluetoothHelper = new BluetoothHelper(context);
        try {
            // A null or failing adapter leaves the flag false.
            bluetoothOn = bluetoothHelper.adapter.isEnabled();
        } catch (Throwable tr) {
        }
        transition = (TransitionDrawable) getDrawable();
        transition.setCrossFadeEnabled(true);
    }

    /**
     * Applies bluetoothOn as it stands rather than flipping it, so the flag must be set before
     * this runs; e.g. with the flag true it calls enable().
     */
    public Runnable toggleRunnable = new Runnable() {
        @Override
        public void run() {
            BluetoothHelper helper = bluetoothHelper;
            if (helper != null) {
                boolean enable = bluetoothOn;
                try {
                    if (helper.adapter == null) {
                        // Falls back to the default adapter, which is null on hardware without
                        // Bluetooth, so the call below then throws into the catch.
                        helper.adapter = BluetoothAdapter.getDefaultAdapter();
                    }
                    if (enable) {
                        helper.adapter.enable();
                    } else {
                        helper.adapter.disable();
                    }
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        boolean bluetoothEnable = false;
        try {
            if (bluetoothHelper != null) {
                // Rereads the adapter on each attach so a change made elsewhere is shown, and a
                // failure shows the off state.
                bluetoothEnable = bluetoothHelper.adapter.isEnabled();
            }
        } catch (Throwable tr) {
        }
        bluetoothOn = bluetoothEnable;
        if (bluetoothEnable) {
            transition.startTransition(0);
        } else {
            transition.resetTransition();
        }
    }

    /**
     * Reports the shown flag, which can lag the adapter until the next attach.
     */
    public boolean getState() { return bluetoothOn; }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
