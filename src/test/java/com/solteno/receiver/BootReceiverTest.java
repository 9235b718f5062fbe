/*
 * Checks that the manifest registers BootReceiver for the boot broadcast and that the receiver
 * starts ControlCenterService. When switchEnable is stored as false, it starts nothing.
 */
package com.solteno.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.solteno.service.ControlCenterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void bootStartsTheServiceUnlessSwitchedOff() {
        Application app = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // the manifest registers the receiver for BOOT_COMPLETED
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(boot, 0).size());

        // Called directly with the application, so the started service is recorded by the
        // application's shadow.
        new BootReceiver().onReceive(app, boot);
        assertEquals(ControlCenterService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // commit writes at once, so the next call sees the switch off; the earlier
        // getNextStartedService already consumed the first start, so null means no new one.
        PrefsHelper.getPreferences(app).edit().putBoolean("switchEnable", false).commit();
        new BootReceiver().onReceive(app, boot);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
