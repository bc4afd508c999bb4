package com.sec.android.surveyapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.sec.android.surveyapp.core.SurveyService;
import com.sec.android.surveyapp.core.provider.NFCData;
import com.sec.android.surveyapp.core.provider.SettingsProvider;
import com.sec.android.surveyapp.core.provider.Survey;
import com.sec.android.surveyapp.core.provider.SurveyResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays the host's part for the tests: activation (behind the PIN check), server settings,
 * permissions, a device ID, binding to the real SurveyService, and rows put in through the
 * app's own provider.
 */
public final class AppHost {

    /** The device's ID, new for each service, so that broker sessions of tests stay apart. */
    public static String deviceId = "";

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Activated, with the server settings pointing at the local broker. */
    public static void activate() {
        SettingsProvider.activationComplete(app(), true);
        SharedPreferences.Editor editor = app().getSharedPreferences(
                SettingsProvider.SETTINGS_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(SettingsProvider.BROKER_URL, "127.0.0.1");
        editor.putString(SettingsProvider.BROKER_PORT, "1883");
        editor.commit();
    }

    /** Grants the app's permissions, gives the device its ID and lets bindService reach the service. */
    public static ServiceController<SurveyService> bindableService() {
        shadowOf(app()).grantPermissions(permission.READ_PHONE_STATE,
                permission.ACCESS_FINE_LOCATION, permission.ACCESS_NETWORK_STATE);
        deviceId = "device-" + System.nanoTime();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        ServiceController<SurveyService> controller = Robolectric.buildService(SurveyService.class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), SurveyService.class), controller.get().onBind(null));
        return controller;
    }

    /** The device topic: the hex SHA-256 of the device ID. */
    public static String topic() {
        return Utils.hexString(Utils.stringSHA256(deviceId));
    }

    public static void addSurvey(String id, String title, String priority, long received, int status, String xml) {
        ContentValues values = new ContentValues();
        values.put(Survey.COLUMN_ID, id);
        values.put(Survey.COLUMN_TITLE, title);
        values.put(Survey.COLUMN_PRIORITY, priority);
        values.put(Survey.COLUMN_EXPIRY, "2099-12-31");
        values.put(Survey.COLUMN_TIME_RECEIVED, received);
        values.put(Survey.COLUMN_XML_DATA, xml);
        values.put(Survey.COLUMN_SURVEY_STATUS, status);
        app().getContentResolver().insert(Survey.CONTENT_URI, values);
    }

    public static void addNFCData(String title, String msg, String data, String expiry) {
        ContentValues values = new ContentValues();
        values.put(NFCData.COLUMN_TITLE, title);
        values.put(NFCData.COLUMN_MSG, msg);
        values.put(NFCData.COLUMN_DATA, data);
        values.put(NFCData.COLUMN_EFFECTIVE_DATE, "2026-01-01");
        values.put(NFCData.COLUMN_EXPIRY_DATE, expiry);
        app().getContentResolver().insert(NFCData.CONTENT_URI, values);
    }

    /** A response row as SurveyResponseBuilder writes it; DIRTY marks one sent but not acknowledged. */
    public static void addResponse(int id, String title, int dirty) {
        ContentValues values = new ContentValues();
        values.put(SurveyResponse.COLUMN_ID, id);
        values.put(SurveyResponse.COLUMN_TITLE, title);
        values.put(SurveyResponse.COLUMN_JSON_DATA, "{\"survey\":{\"id\":\"" + id + "\"}}");
        values.put(SurveyResponse.COLUMN_DIRTY, dirty);
        app().getContentResolver().insert(SurveyResponse.CONTENT_URI, values);
    }

    /** Runs the main looper until background loads have posted their results. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
