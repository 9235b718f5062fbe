package com.solteno.activity;

import android.os.Bundle;

import com.solteno.fragment.RecordSetupViewFragment;

import unnamed.BaseActivity;

/**
 * The screen recording settings, opened when no video encoder has been chosen yet.
 */
public class RecordSetupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new RecordSetupViewFragment())
                    .commit();
        }
    }
}
