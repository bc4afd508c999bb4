/*
 * Keeps app settings in the private SharedPreferences file survey_settings through static methods,
 * each of which opens that file again from the given Context. configServerSettings maps a digest
 * to a broker host, port and root topic and stores them. getParams and getBrokerRootTopic read
 * those values back, so they return empty or default values until configServerSettings has run.
 * activationComplete and isActiviated pair an activation flag with the app version it was set
 * under. The remaining methods store and read sort orders and a last known location, and every
 * write goes through commit, which writes to disk before returning.
 */
package com.sec.android.surveyapp.core.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sec.android.surveyapp.transport.ConnectionParams;

public class SettingsProvider {
	private static final String APP_VERSION = "app_version";
	private static final String BROKER_ROOT_TOPIC = "root_topic";
	/**
	 * The key text is stored as written; changing it would make isActiviated return false on
	 * devices that were already activated under the old key.
	 */
	private static final String SETTINGS_ACTIVATED = "activiated";
	private static final String LOCATION_LATITUDE = "lat";
	private static final String LOCATION_LONGITUDE = "long";
	/**
	 * This value is saved with the activation flag. Raising it makes isActiviated return false for
	 * every earlier activation until activationComplete runs again.
	 */
	public static final String CURRENT_APP_VERSION = "8";
	public static final String SETTINGS_PREFERENCES = "survey_settings";
	public static final String BROKER_URL = "broker_url";
	public static final String BROKER_PORT = "broker_port";
	public static final String BROKER_USERNAME = "broker_username";
	public static final String BROKER_PASSWORD = "broker_password";
	public static final String SORT_ORDER = "sort_order";
	public static final String WRISTBAND_SORT_ORDER = "wrist_sort_order";
	public static final String SETTINGS_RINGTONE = "pref_ringtone";
	public static final String SETTINGS_VIBRATE = "pref_vibrate";
	
	/**
	 * Missing keys become empty strings, so an unconfigured app gets a host and port of "". The
	 * port stays a string. No method in this class writes the user name or password keys.
	 */
	public static ConnectionParams getParams(Context context) {
		SharedPreferences prefs =
				context.getSharedPreferences(SETTINGS_PREFERENCES,
				Context.MODE_PRIVATE);

		ConnectionParams params = new ConnectionParams();
		
		params.mHost = prefs.getString(BROKER_URL, "");
		params.mPort = prefs.getString(BROKER_PORT, "");
		params.mUserName = prefs.getString(BROKER_USERNAME, "");
		params.mPassword = prefs.getString(BROKER_PASSWORD, ""); 
		return params;
	}
	
	/**
	 * Returns true only when the stored version equals CURRENT_APP_VERSION and the stored flag is
	 * true; a fresh install reads "0" and false. Example: a stored version "7" with the flag true
	 * gives false once the app is at "8". The single & evaluates both sides, which gives the same
	 * result as && for two booleans.
	 */
	public static boolean isActiviated(Context context) {
		SharedPreferences prefs =
				context.getSharedPreferences(SETTINGS_PREFERENCES,
				Context.MODE_PRIVATE);
		
		String version = prefs.getString(APP_VERSION, "0");
		
		boolean activated = prefs.getBoolean(SETTINGS_ACTIVATED, false);
		return ((CURRENT_APP_VERSION.compareTo(version) == 0)&activated);
	}
	
	/**
	 * Stores the flag and the current version in one commit, so a later isActiviated sees a
	 * matching version. Passing false records a deactivated state for this version.
	 */
	public static void activationComplete(Context context, boolean activated) {
		SharedPreferences prefs =
				context.getSharedPreferences(SETTINGS_PREFERENCES,
				Context.MODE_PRIVATE);
	
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(
				SETTINGS_ACTIVATED, activated);
		
		editor.putString(
				APP_VERSION, CURRENT_APP_VERSION);
		
		editor.commit();
	}

	public static void saveDefaultSortOrder(
			Context context, String order) {
		SharedPreferences prefs =
				context.getSharedPreferences(SETTINGS_PREFERENCES,
				Context.MODE_PRIVATE);
	
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString(
				SORT_ORDER, order);
		
		editor.commit();
	}

	public static String getDefaultSortOrder(
			Context context) {
		SharedPreferences prefs =
				context.getSharedPreferences(SETTINGS_PREFERENCES,
				Context.MODE_PRIVATE);
		
		// Falls back to SurveyResponse's TITLE column when no order was saved.
		return prefs.getString(SORT_ORDER, SurveyResponse.COLUMN_TITLE);
	}
	
	public static void saveWristBandSortOrder(
			Context context, String order) {
		SharedPreferences prefs =
				context.getSharedPreferences(SETTINGS_PREFERENCES,
				Context.MODE_PRIVATE);
	
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString(
				WRISTBAND_SORT_ORDER, order);
		
		editor.commit();
	}

	public static String getWristBandDefaultSortOrder(
			Context context) {
		SharedPreferences prefs =
				context.getSharedPreferences(SETTINGS_PREFERENCES,
				Context.MODE_PRIVATE);
		
		// Falls back to NFCData's TITLE column when no order was saved.
		return prefs.getString(WRISTBAND_SORT_ORDER, NFCData.COLUMN_TITLE);
	}
	
	/**
	 * Coordinates are narrowed to float, which keeps about seven significant digits, so
	 * getLatitude and getLongitude can return values slightly different from those passed in. The
	 * raw values are also written to the debug log.
	 */
	public static void updateLocationSettings(
			Context context, double lat,double longt) {
		SharedPreferences prefs =
				context.getSharedPreferences(SETTINGS_PREFERENCES,
				Context.MODE_PRIVATE);
	
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat(
				LOCATION_LATITUDE, (float)(lat));
		
		editor.putFloat(
				LOCATION_LONGITUDE, (float)(longt));
		Log.d("SurveyApp","Lat = " + lat + " Long = " + longt);
		editor.commit();
	}
	
	public static float getLatitude(Context context) {
		SharedPreferences prefs =
				context.getSharedPreferences(SETTINGS_PREFERENCES,
				Context.MODE_PRIVATE);
		
		// Returns 0 when nothing was stored, which cannot be told apart from a stored coordinate
		// of zero.
		return prefs.getFloat(LOCATION_LATITUDE, 0);
	}
	
	public static float getLongitude(Context context) {
		SharedPreferences prefs =
				context.getSharedPreferences(SETTINGS_PREFERENCES,
				Context.MODE_PRIVATE);
		
		return prefs.getFloat(LOCATION_LONGITUDE, 0);
	}
	
	
	/**
	 * Compares the digest against a fixed set of hex strings, and the first exact, case-sensitive
	 * match picks the broker host, port and root topic. Whatever the outcome, all three keys are
	 * overwritten. An unknown digest therefore replaces earlier values with empty strings and the
	 * method returns false. A null digest makes compareTo throw NullPointerException.
	 */
	public static final boolean configServerSettings(
			Context context, String digest) {
		boolean configured = true;
		SharedPreferences prefs =
				context.getSharedPreferences(SETTINGS_PREFERENCES,
				Context.MODE_PRIVATE);
	
		SharedPreferences.Editor editor = prefs.edit();
		String url = "";
		String port = "";
		String root_topic = "";
		
		if ("cd017f6a2fa9de947976684055a8051a0beefda860a808750776540a307a17c0".
				compareTo(digest) == 0) {
			url = "survey-broker.example";
			port = "8883";
			root_topic = "sec_survey_v1";
		} else if ("48cc149b4749653f8257d579c60357ac26ed127063ef374a5f6da67c2a1778cb".
				compareTo(digest) == 0) {
			url = "survey-broker.example";
			port = "8884";
			root_topic = "advocacy_panel";
		} else if ("133e91c7b2ffc768c8e8c760e06494a459be5b9ff5eaaf3870643485bf515e51".
				compareTo(digest) == 0) {
			url = "survey-broker.example";
			port = "8885";
			root_topic = "survey_grp_a";
		} else if ("4385e516122bedc330a75e8808a1e00e1af0a69973fa1df51f3a6a7a473828c4".
				compareTo(digest) == 0) {
			url = "survey-broker.example";
			port = "8886";
			root_topic = "survey_grp_b";
		} else if ("b30dcf1bafa8fecc9e6af5fb311c857281cde53c3a0001c76668ddaf9f0586eb".
				compareTo(digest) == 0) {
			url = "survey-broker.example";
			port = "8887";
			root_topic = "survey_grp_c";
		} else if ("d05c12186e2e5b0e36cebf07698b1dafff0619f6743e30b5cd389b6b9f31ff9a".
				compareTo(digest) == 0) {
			url = "survey-broker.example";
			port = "8888";
			root_topic = "survey_grp_d";
		} else {
			configured = false;
		}
		
		editor.putString(
				BROKER_URL, url);
		
		editor.putString(
				BROKER_PORT, port);
		
		editor.putString(
				BROKER_ROOT_TOPIC, root_topic);
		editor.commit();
		return configured;
	}

	public static String getBrokerRootTopic(Context context) {
		SharedPreferences prefs =
				context.getSharedPreferences(SETTINGS_PREFERENCES,
				Context.MODE_PRIVATE);
		
		// The fallback applies only while the key has never been written. After
		// configServerSettings with an unknown digest, the stored value is "" and that is what
		// gets returned.
		return prefs.getString(BROKER_ROOT_TOPIC, "sec_survey_v1");
	}
	
}
