/*
 * Covers the settings screens. Through the menu, SurveysActivity opens SettingsActivity, which
 * leads to its two sub-screens. ServerSettingsActivity saves broker settings on pause and asks
 * SurveyService to reconnect. NotificationSettingsActivity picks the ringtone and vibration that
 * SurveyService.publishNotification then uses. clickEntry and enter drive preference rows the way
 * a tap and a dialog OK would.
 */
package com.sec.android.surveyapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.sec.android.surveyapp.core.SurveyService;
import com.sec.android.surveyapp.core.provider.SettingsProvider;
import com.sec.android.surveyapp.transport.ConnectionParams;
import com.sec.android.surveyapp.ui.activities.NotificationSettingsActivity;
import com.sec.android.surveyapp.ui.activities.ServerSettingsActivity;
import com.sec.android.surveyapp.ui.activities.SettingsActivity;
import com.sec.android.surveyapp.ui.activities.SurveysActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The settings screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivitiesTest {

    /**
     * Taps the preference row at the position, passing the position as the row id too, and returns
     * the activity intent the tap started, or null if the row started none.
     */
    private static Intent clickEntry(PreferenceActivity activity, int position) {
        ListView list = activity.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHost.settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Finds the row by scanning adapter items until the preference itself appears, so it does not
     * depend on row order. It then opens the edit dialog, types the value and presses OK, which
     * stores the value as if it had been entered by hand.
     */
    private static void enter(PreferenceActivity activity, String key, String value) {
        EditTextPreference pref = (EditTextPreference) activity.findPreference(key);
        int position = 0;
        while (activity.getListView().getAdapter().getItem(position) != pref) {
            position++;
        }
        clickEntry(activity, position);
        pref.getEditText().setText(value);
        ((AlertDialog) pref.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    @Test
    public void settingsMenuOpensBothSettingsScreensAndUpGoesBack() {
        AppHost.bindableService();
        AppHost.activate();
        SurveysActivity surveys = Robolectric.buildActivity(SurveysActivity.class).setup().get();
        surveys.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent open = shadowOf(surveys).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        // The screen has two entries: row 0 opens the server settings and row 1 the notification
        // settings. Up, sent as android.R.id.home, then finishes the screen.
        assertEquals(2, settings.getListView().getAdapter().getCount());
        assertEquals(ServerSettingsActivity.class.getName(), clickEntry(settings, 0).getComponent().getClassName());
        assertEquals(NotificationSettingsActivity.class.getName(), clickEntry(settings, 1).getComponent().getClassName());

        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void serverSettingsAreSavedOnLeavingAndReconnectTheService() {
        ActivityController<ServerSettingsActivity> controller =
                Robolectric.buildActivity(ServerSettingsActivity.class).setup();
        ServerSettingsActivity activity = controller.get();
        enter(activity, "broker_url", "127.0.0.1");
        enter(activity, "broker_port", "1883");
        enter(activity, "broker_password", "s3cret");
        // Values are checked and acted on when the screen pauses, not per field. The stored params
        // and the started service can only be checked after this call.
        controller.pause();

        ConnectionParams params = SettingsProvider.getParams(activity);
        assertEquals("127.0.0.1", params.mHost);
        assertEquals("1883", params.mPort);
        assertEquals("s3cret", params.mPassword);
        // The reconnect request goes out as a startService aimed at SurveyService, with the
        // START_PARAMS_CHANGED action.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(SurveyService.START_PARAMS_CHANGED, service.getAction());
        assertEquals(SurveyService.class.getName(), service.getComponent().getClassName());
        // A fresh screen that loads the stored values must not show the password in its summary.
        activity = Robolectric.buildActivity(ServerSettingsActivity.class).setup().get();
        assertFalse(activity.findPreference("broker_password").getSummary().toString().contains("s3cret"));
    }

    @Test
    public void emptyPortWarnsAndSendsNothing() {
        ActivityController<ServerSettingsActivity> controller =
                Robolectric.buildActivity(ServerSettingsActivity.class).setup();
        // Only the URL is entered and the port stays empty. Pausing therefore warns with
        // missing_server_settings and starts no service.
        enter(controller.get(), "broker_url", "127.0.0.1");
        controller.pause();
        assertEquals(controller.get().getString(R.string.missing_server_settings), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(controller.get()).getNextStartedService());
    }

    @Test
    public void unchangedSettingsSendNothing() {
        // activate() already stores this URL and port, so entering the same port changes nothing.
        // Pausing then shows no toast and starts no service.
        AppHost.activate();
        ActivityController<ServerSettingsActivity> controller =
                Robolectric.buildActivity(ServerSettingsActivity.class).setup();
        enter(controller.get(), "broker_port", "1883");
        controller.pause();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(controller.get()).getNextStartedService());
    }

    @Test
    public void ringtoneAndVibrateAreShownAndUsedByNotifications() {
        ActivityController<NotificationSettingsActivity> controller =
                Robolectric.buildActivity(NotificationSettingsActivity.class).setup();
        NotificationSettingsActivity activity = controller.get();
        // Row 0 is the ringtone preference, and clicking it launches the system ringtone picker.
        // The picker's result is fed back below.
        Intent picker = clickEntry(activity, 0);
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // The device's media store has that ringtone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, tone), new MediaInfo(1000, 0));
        // Returning the picked URI as the picker's result makes the preference's summary show that
        // ringtone's title.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        CharSequence summary = activity.findPreference("pref_ringtone").getSummary();
        assertEquals(RingtoneManager.getRingtone(activity, tone).getTitle(activity), summary.toString());
        // Row 1 switches vibration on, which shows up below as the notification's {0, 500}
        // pattern.
        clickEntry(activity, 1);

        // Notification id 2 is posted after these choices to check that it carries the stored
        // ringtone URI and vibrate pattern.
        SurveyService.publishNotification(activity, 2, R.drawable.notification_normal, R.string.app_name,
                R.string.survey_available, null, true);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(2);
        assertEquals(tone, notification.sound);
        assertArrayEquals(new long[] { 0, 500 }, notification.vibrate);

        // A closed screen no longer follows the settings.
        controller.pause().stop().destroy();
        // After the screen is destroyed, a ringtone written straight into the default preferences
        // must leave the old summary unchanged.
        Uri other = Uri.parse("content://media/internal/audio/media/8");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, other), new MediaInfo(1000, 0));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_ringtone", other.toString()).commit();
        assertEquals(summary, activity.findPreference("pref_ringtone").getSummary());
    }
}
