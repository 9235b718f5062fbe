/*
 * Shows the music control settings by placing MusicControlViewFragment as the whole content view.
 */
package com.solteno.activity;

import android.os.Bundle;

import com.solteno.fragment.MusicControlViewFragment;

import unnamed.BaseActivity;

/**
 * Screen of the music settings: hosts MusicControlViewFragment.
 */
public class MusicSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MusicControlViewFragment())
                    .commit();
        }
    }
}
