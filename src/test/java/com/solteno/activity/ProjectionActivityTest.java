/*
 * Checks that ProjectionActivity starts a request for a result as soon as it is set up and
 * finishes once the answer arrives. It copies the answer into the static fields of
 * ControlCenterService only when the user grants it. Those fields outlive the activity, so the
 * test clears them at the start and at the end.
 */
package com.solteno.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solteno.service.ControlCenterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProjectionActivityTest {

    @Test
    public void onlyAGrantedConsentIsStored() {
        ControlCenterService.projectionData = null;
        ProjectionActivity activity = Robolectric.buildActivity(ProjectionActivity.class).setup().get();
        // The request the activity launched during setup; answering it delivers the result back to
        // the activity.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A refusal must leave projectionData null.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, new Intent());
        assertNull(ControlCenterService.projectionData);
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(ProjectionActivity.class).setup().get();
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent grant = new Intent();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, grant);
        // The same Intent returned with RESULT_OK is kept, together with its result code.
        assertSame(grant, ControlCenterService.projectionData);
        assertTrue(ControlCenterService.projectionResultCode == Activity.RESULT_OK);
        assertTrue(activity.isFinishing());
        ControlCenterService.projectionData = null;
    }
}
