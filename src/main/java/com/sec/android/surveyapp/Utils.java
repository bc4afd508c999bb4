package com.sec.android.surveyapp;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/*******************************************************************************
 * Filename: Utils.java Purpose: Contains various utility methods
 *******************************************************************************/
public class Utils {

	/** The Constant specifying directory to store log files */
	private static final String LOG_DIR = "SurveyAppLogs";

	/** The threshold after which log files are deleted (here: 3 days) */
	private static final int LOG_THRESHOLD = 3 * 24 * 60 * 60 * 1000;

	/**
	 * Calculates the SHA256 hash of the string
	 *
	 * @param inputString
	 *            the string being hashed
	 * @return the byte[] containing the hashed value
	 */
	public static byte[] stringSHA256(String inputString) {
		byte[] hash = null; // SHA-256 hash value

		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// getBytes uses the platform default charset, so the hash depends on it. The method
			// returns null if SHA-256 is unavailable.
			hash = digest.digest(inputString.getBytes());
		}
		catch (NoSuchAlgorithmException nSAEx) {
			nSAEx.printStackTrace();
		}

		return hash;
	}

	/**
	 * Converts the hash bytes into a hex string value
	 *
	 * @param hashBytes
	 *            the hashed value
	 * @return the string containing the converted hex value
	 */
	public static String hexString(byte[] hashBytes) {
		StringBuilder hashStr = new StringBuilder();
		int halfbyte;
		int two_halfs;
		for (byte b : hashBytes) {
			// High nibble first, then low; the loop body runs twice per byte, so 0xA5 gives "a5".
			// The mask removes the sign bits from the byte's promotion to int.
			halfbyte = (b >>> 4) & 0x0F;
			two_halfs = 0;
			do {
				hashStr.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
				halfbyte = b & 0x0F;
			}
			while (two_halfs++ < 1);
		}

		return hashStr.toString();
	}

	/**
	 * Generate device id.
	 *
	 * @param context
	 *            the context
	 * @return the string
	 */
	public static String generateDeviceID(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice = tm.getDeviceId();
		// Falls back to ANDROID_ID when the telephony device id is null.
		if (null == tmDevice)
			tmDevice = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		return tmDevice;
	}

	/**
	 * Overrides the default logcat output destination and sets it to external storage for debugging.
	 * Saved logs are managed with the cleanupLogs method
	 */
	public static void setLogcatOut() {
		File rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File path = new File(rootPath, LOG_DIR);

		if (!path.exists()) {
			path.mkdirs();
		}

		Time t = new Time();
		t.setToNow();

		Log.i(Constants.TAG, "time is: " + t.format2445());

		// "*:S" silences every tag and TAG:V then shows this app's tag at all levels. Because the
		// file is named after the current time, each call starts a new file.
		String[] cmdInfo = new String[] { "logcat", "-f",
				path.getAbsolutePath() + File.separator + t.format2445() + ".txt",
				"-v", "time", "*:S", Constants.TAG + ":V" };

		try {
			// The logcat process keeps running after exec and is not awaited.
			Runtime.getRuntime().exec(cmdInfo);
			Log.i(Constants.TAG, "Logcat will now output to SDcard");
		}
		catch (IOException ioEx) {
			ioEx.printStackTrace();
			Log.e(Constants.TAG, "Unable to set logcat output to SDcard");
		}
	}

	/**
	 * Cleanup saved logs
	 */
	public static void cleanupLogs() {
		File rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File path = new File(rootPath, LOG_DIR);

		if (path.exists()) {
			Time currentTime = new Time();
			Time thresholdTime = new Time();
			currentTime.setToNow();

			// The threshold is 259,200,000 ms (3 days), which still fits in an int.
			thresholdTime.set(currentTime.toMillis(true) - LOG_THRESHOLD);

			Log.i(Constants.TAG, "Cleanup time is: " + thresholdTime.format2445());
			String cleanupTimeStr = thresholdTime.format2445() + ".txt";

			for (File logFile : path.listFiles()) {
				// The format2445 names are fixed-width digit stamps, so string order matches time
				// order. Files stamped at or before the threshold are deleted.
				if (logFile.getName().compareTo(cleanupTimeStr) <= 0) {
					Log.i(Constants.TAG, "deleting log file: " + logFile.getName());
					logFile.delete();
				}
			}
		}
	}
}
