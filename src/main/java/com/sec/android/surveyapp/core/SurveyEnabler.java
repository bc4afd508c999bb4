/*
 * Receives survey XML in broker messages, parses it and stores it in the Survey table, and sends
 * stored survey responses back to the broker. handleMessage is the hub: parsed surveys are
 * inserted or updated with a notification; a change under the SurveyResponse add URI makes it
 * publish each response with DIRTY 0 as "payloadID|json", using the row ID as the message ID; the
 * acknowledgement for that ID shows a toast and deletes the row. onStart must run before anything
 * is published: it deletes stale and expired surveys, stores the transport, subscribes to
 * mPayloadID, registers the response observer and sends the initial sync. The acknowledgement of
 * the initial sync has an empty ID, and it makes processPendingResponses republish every stored
 * response.
 */
package com.sec.android.surveyapp.core;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.sec.android.surveyapp.R;
import com.sec.android.surveyapp.Utils;
import com.sec.android.surveyapp.core.provider.SettingsProvider;
import com.sec.android.surveyapp.core.provider.Survey;
import com.sec.android.surveyapp.core.provider.SurveyResponse;
import com.sec.android.surveyapp.transport.MQTTPayload;
import com.sec.android.surveyapp.transport.mqtt.TransportMQTT;

import java.io.ByteArrayInputStream;
import java.util.Calendar;

/**
 * Receives surveys from the broker, stores them in the Survey table and publishes
 * the stored survey responses.
 */
public class SurveyEnabler extends ServiceEnabler {
	/**
	 * MSG_RESPONSE_AVAILABLE is 101 and NOTIFICATION_NEW_SURVEY is 103; the first is handled in
	 * the same switch as SurveyService's message codes.
	 */
	public static final int MSG_BASE = 100;
	public static final int MSG_RESPONSE_AVAILABLE = MSG_BASE + 1;
	public static final String NOTIFICATION_EXTRA_SURVEY = "survey";
	
	private static final int NOTIFICATION_NEW_SURVEY = MSG_BASE+3;

	/**
	 * Set once in the constructor from the device ID; it is the topic subscribed in onStart and
	 * the text before "|" in every payload this class publishes.
	 */
	protected String mPayloadID = null;
	
	private SurveyResponseWatcher mSurveyResponseWatcher = null;
		
	/**
	 * Turns each change notification into MSG_RESPONSE_AVAILABLE on mHandler, so the query and
	 * publishing run in handleMessage; selfChange is not used.
	 */
	private class SurveyResponseWatcher extends ContentObserver
	{

		public SurveyResponseWatcher(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			mHandler.sendEmptyMessage(MSG_RESPONSE_AVAILABLE);
		}
		
	}

	public SurveyEnabler(Context ctx, String devID, Handler handler) {
		super(ctx, devID, handler);

		mPayloadID = Utils.hexString(Utils.stringSHA256(mDeviceID));
		Log.i("SurveyApp", "Payload ID: " + mPayloadID);

	}

	/**
	 * Returns true when the message was handled and false for unknown codes or a survey payload
	 * that could not be parsed.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case SurveyService.MSG_NEW_DATA_AVAILABLE: {
			// survey payload received
			MQTTPayload surveyMessage = (MQTTPayload) msg.obj;

			ByteArrayInputStream in = new ByteArrayInputStream(surveyMessage.getBytes());

			SurveyParser parser = new SurveyParser();

			// parse returns null on any parse error or when the root element is not "survey";
			// nothing is then stored.
			Survey surveyObject = parser.parse(in);

			if (surveyObject != null) {
				saveSurvey(surveyObject, surveyMessage);
			} else
				return false;

			break;
		}
		case SurveyService.MSG_DATA_SUBMITTED: {
			// publish acknowledged; an empty ID marks the initial sync
			MQTTPayload message = (MQTTPayload) msg.obj;
			
			if ( message.getID().isEmpty() ) {
				Log.d("SurveyApp", "Initial Sync finished successfully...");
				processPendingResponses();
			}
			else
			{
				Log.d("SurveyApp", "Response submitted: " + message.getID());
				onResponseSubmitted(message);
			}
			break;
		}
		case MSG_RESPONSE_AVAILABLE: {
			
			Log.d("SurveyApp", "Response detected");

			Cursor cur = null;

			try {

				ContentResolver cr = mContext.getContentResolver();

				// Only rows not yet sent are picked up; each is marked dirty before it is
				// published, so a later notification does not send it twice, and it stays in the
				// table until its acknowledgement deletes it.
				cur = cr.query(SurveyResponse.CONTENT_URI, null, "DIRTY = 0", null, null);
	
				if (cur != null && cur.getCount() > 0) {
	
					cur.moveToFirst();
	
					do {
						int sID = cur.getInt(SurveyResponse.INDEX_COLUMN_ID);
	
						ContentValues values = new ContentValues();
						values.put("DIRTY", SurveyResponse.SURVEY_RESPONSE_DIRTY);
	
						cr.update(SurveyResponse.CONTENT_URI, values, "ID = " + sID, null);
	
						// The row ID becomes the message ID so the acknowledgement of
						// MSG_DATA_SUBMITTED can find and delete this row.
						MQTTPayload message = new MQTTPayload("" + sID);
						// Row 7, for example, gives message ID "7" and the body
						// "<payloadID>|<JSON_DATA of row 7>".
						message.appendMessage(mPayloadID);
						message.appendMessage("|");
						message.appendMessage(cur.getString(SurveyResponse.INDEX_COLUMN_JSON_DATA));
	
						Log.d("SurveyApp", "Publish request for survey [" + sID + "]");
	
						publishData(SettingsProvider.getBrokerRootTopic(mContext), message);
	
					} while (cur.moveToNext());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} 
			finally
			{
				if ( cur != null )
					cur.close();
			}
			
			break;
		}
		default:
			return false;

		}

		return true;
	}

	/**
	 * Returns -1 if the subscribe fails, otherwise the result of doInitialSync; mTransport is set
	 * first because doInitialSync returns -1 while it is null.
	 */
	@Override
	public int onStart(TransportMQTT transport) {

		// delete stale and expired surveys
		cleanup();

		mTransport = transport;

		int res = -1;

		

		if (subscribeTopic(mPayloadID)) {
			
			// Guards against registering a second observer when onStart runs again without onStop.
			if ( mSurveyResponseWatcher == null )
			{
				mSurveyResponseWatcher = new SurveyResponseWatcher(mHandler);
				mContext.getContentResolver().registerContentObserver(SurveyResponse.CONTENT_ADD_URI, true, mSurveyResponseWatcher);
			}
			
			res = doInitialSync();
		}

		return res;
	}

	/**
	 * Without the observer, responses stored while stopped keep DIRTY 0; after the next
	 * initial-sync acknowledgement, processPendingResponses sends them.
	 */
	@Override
	public int onStop() {
		
		mTransport = null;
		
		if ( mSurveyResponseWatcher != null )
		{
			mContext.getContentResolver().unregisterContentObserver(mSurveyResponseWatcher);
		}
		
		mSurveyResponseWatcher = null;
		
		return 0;
	}

	/**
	 * Only sends the sync message again, without cleanup or a new subscription; returns -1 if
	 * onStop has cleared the transport.
	 */
	@Override
	public int onRestart() {
		return doInitialSync();
	}

	@Override
	public int onLogout() {
		
		// Removes the new-survey notification, which uses the same ID as
		// showNewSurveyNotification.
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFICATION_NEW_SURVEY);
		
		MQTTPayload message =  new MQTTPayload("");
		message.appendMessage(mPayloadID);
		message.appendMessage("|{logout}");

		// The unsubscribe comes before the logout publish, which goes to the broker topic, not the
		// payload topic. Its acknowledgement has an empty ID, so MSG_DATA_SUBMITTED treats it like
		// an initial sync.
		unsubscribeTopic(mPayloadID);
		
		return publishData(SettingsProvider.getBrokerRootTopic(mContext), message);
	}

	/**
	 * Publishes "payloadID|{}" with an empty message ID to the broker root topic, so its
	 * acknowledgement reaches processPendingResponses.
	 */
	private int doInitialSync() {
		int res = -1;

		if (mTransport != null) {
			MQTTPayload data = new MQTTPayload("");
			data.appendMessage(mPayloadID);
			data.appendMessage("|{}");
			res = publishData(SettingsProvider.getBrokerRootTopic(mContext), data);
		}

		return res;
	}

	/**
	 * Looks the survey up by its ID: an unknown ID is inserted as active with the receive time; a
	 * known ID is rewritten only when the XML differs. Errors are logged and not rethrown.
	 */
	private void saveSurvey(Survey surveyObject, MQTTPayload surveyMessage) {

		Cursor cursor = null;
		try {
			// compare with existing surveys
			cursor = mContext.getContentResolver().query(Survey.CONTENT_URI, null, "_id=?", new String[] { surveyObject.mID }, null);

			if (cursor != null) {
				if (cursor.getCount() == 0) {
					// if this is a new survey, just insert it

					ContentValues values = new ContentValues();
					values.put("_id", surveyObject.mID);
					values.put("TITLE", surveyObject.mTitle);
					values.put("PRIORITY", surveyObject.mPriority);
					values.put("EXPIRY", surveyObject.mExpiry);
					values.put("TIME_RECEIVED", System.currentTimeMillis());
					values.put("XML_DATA", surveyMessage.getStringData());
					values.put("SURVEY_STATUS", Survey.SURVEY_TYPE_ACTIVE);

					Uri uri = mContext.getContentResolver().insert(Survey.CONTENT_URI, values);

					Log.i("SurveyApp", "Survey [" + surveyObject.mID + "] added: " + uri);
					
					showNewSurveyNotification(mContext);

				} else {

					Log.i("SurveyApp", "Survey [" + surveyObject.mID + "] already exist ");

					cursor.moveToFirst();

					// Receiving the same XML again changes nothing and shows no notification.
					String xmlData = cursor.getString(Survey.INDEX_COLUMN_XML_DATA);

					// Just overwrite this survey
					if (xmlData.compareTo(surveyMessage.getStringData()) != 0) {

						ContentValues values = new ContentValues();
						values.put("XML_DATA", surveyMessage.getStringData());
						// Empties SAVED_DATA, so nothing saved for the old XML stays with the new
						// XML.
						values.put("SAVED_DATA", "");
						values.put("SURVEY_STATUS", Survey.SURVEY_TYPE_ACTIVE);

						int rows = mContext.getContentResolver().update(Survey.CONTENT_URI, values, "_id = ?", new String[] { cursor.getString(Survey.INDEX_COLUMN_ID) });

						Log.i("SurveyApp", "Survey [" + surveyObject.mID + "] updated: " + rows);

						showNewSurveyNotification(mContext);
					}

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			
			Log.e("SurveyApp", "Unable to save survey: " + surveyObject.mID + " " + surveyObject.mTitle);
		}
		finally
		{
			if ( cursor != null )
				cursor.close();
		}
	}

	/**
	 * First deletes every row with SURVEY_STATUS 1, then every row whose EXPIRY text sorts before
	 * today's date in the form yyyy-MM-dd.
	 */
	private void cleanup() {
		int rows = mContext.getContentResolver().delete(Survey.CONTENT_URI, "SURVEY_STATUS = 1", null);

		Log.d("SurveyApp", "Deleted stale surveys: " + rows);
		
		Calendar c = Calendar.getInstance();
		
		// Calendar.MONTH counts from zero, hence the +1: the ninth day of March gives month 2+1,
		// padded to "03", and day "09".
		String sc = String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH));
		
		rows = mContext.getContentResolver().delete(Survey.CONTENT_URI, "EXPIRY < ?", new String[] { sc } );
		
		Log.d("SurveyApp", "Deleted expired surveys: " + rows);
		
	}
	
	/**
	 * The acknowledgement ID is the response row ID set in handleMessage; if no row matches, no
	 * toast is shown and nothing is deleted.
	 */
	private void onResponseSubmitted(MQTTPayload sMessage)
	{
		Cursor cursor = null;
		
		try {
			ContentResolver cr = mContext.getContentResolver();
			
			cursor = cr.query(SurveyResponse.CONTENT_URI, null, "ID = " + sMessage.getID(), null, null);
			
			if ( cursor != null && cursor.getCount() > 0 ) {
				cursor.moveToFirst();
				
				String title = cursor.getString(SurveyResponse.INDEX_COLUMN_TITLE);
				
				Resources res = mContext.getResources();
				
				Toast.makeText(mContext, String.format("%s \"%s\" %s", res.getString(R.string.survey_submitted_part1), title, res.getString(R.string.survey_submitted_part2)), Toast.LENGTH_SHORT).show();

				// The row is deleted after its title has been read for the toast.
				cr.delete(SurveyResponse.CONTENT_URI, "ID = " + sMessage.getID(), null);
				
				Log.d("SurveyApp", "Response [" + sMessage.getID() + "] cleaned up");
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		finally
		{
			if ( cursor != null )
				cursor.close();
		}
		
	}
	
	/**
	 * Unlike MSG_RESPONSE_AVAILABLE, this sends every row whatever its DIRTY value, so a response
	 * may be published again while an earlier publish is still unacknowledged.
	 */
	private void processPendingResponses() {
		
		Log.d("SurveyApp", "Processing pending responses");
		
		Cursor cur = null;

		try {

			ContentResolver cr = mContext.getContentResolver();

			// Every stored response is pending until its acknowledgement deletes it: those sent but
			// not acknowledged (DIRTY 1) and those stored while the service was stopped (DIRTY 0).
			cur = cr.query(SurveyResponse.CONTENT_URI, null, null, null, null);

			if (cur != null && cur.getCount() > 0) {

				cur.moveToFirst();

				do {
					int sID = cur.getInt(SurveyResponse.INDEX_COLUMN_ID);

					ContentValues values = new ContentValues();
					values.put("DIRTY", SurveyResponse.SURVEY_RESPONSE_DIRTY);

					cr.update(SurveyResponse.CONTENT_URI, values, "ID = " + sID, null);

					MQTTPayload message = new MQTTPayload("" + sID);
					message.appendMessage(mPayloadID);
					message.appendMessage("|");
					message.appendMessage(cur.getString(SurveyResponse.INDEX_COLUMN_JSON_DATA));

					Log.d("SurveyApp", "Publish request for survey [" + sID + "]");

					publishData(SettingsProvider.getBrokerRootTopic(mContext), message);

				} while (cur.moveToNext());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		finally
		{
			if ( cur != null )
				cur.close();
		}
		
	}
	
	/**
	 * Builds a pending intent for the SURVEY action that carries the survey extra;
	 * FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent that already exists.
	 */
	private static void showNewSurveyNotification(Context c)
	{
		Intent intent = new Intent("com.sec.android.surveyapp.SURVEY");
		intent.putExtra(NOTIFICATION_EXTRA, NOTIFICATION_EXTRA_SURVEY);

		PendingIntent pi = PendingIntent.getActivity(c.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		SurveyService.publishNotification(c.getApplicationContext(), NOTIFICATION_NEW_SURVEY, R.drawable.notification_normal, R.string.app_name, R.string.survey_available, pi, true);
	}
	
}
