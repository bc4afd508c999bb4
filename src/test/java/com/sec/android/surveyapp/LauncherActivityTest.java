/*
 * Drives LauncherActivity through its two starting states. Without activation, it shows the PIN
 * field and handles a wrong entry. Once SettingsProvider records activation, it forwards to
 * SurveysActivity and finishes. A further check recreates the screen and counts its fragments.
 */
package com.sec.android.surveyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;


import com.sec.android.surveyapp.core.provider.SettingsProvider;
import com.sec.android.surveyapp.ui.activities.LauncherActivity;
import com.sec.android.surveyapp.ui.activities.SurveysActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The activation screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void notActivatedAsksForPinAndRejectsAWrongOne() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TextView events = activity.findViewById(R.id.txt_splash_events);
        EditText pin = activity.findViewById(R.id.edt_activation_pin);
        assertEquals(activity.getString(R.string.splash_activation_required), events.getText().toString());
        assertEquals(View.VISIBLE, pin.getVisibility());

        pin.setText("0000");
        // The PIN check runs when the editor's Done action is submitted. "0000" is rejected: the
        // field is cleared, the status text and a toast report the error, activation stays off and
        // the screen stays open.
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals(activity.getString(R.string.invalid_pin), events.getText().toString());
        assertEquals("", pin.getText().toString());
        assertEquals(activity.getString(R.string.activation_pin_error), ShadowToast.getTextOfLatestToast());
        assertFalse(SettingsProvider.isActiviated(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void recreatedScreenKeepsOneSplash() {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        // The fragment manager restores its fragments across recreate(), so a count of one shows
        // that the splash is not added a second time on top of the restored one.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void activatedStartsTheSurveysScreen() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Activation is stored before the activity is built because the forward happens during
        // setup. The started intent is already there when setup returns, and the launcher is
        // finishing by then.
        SettingsProvider.activationComplete(ctx, true);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SurveysActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
