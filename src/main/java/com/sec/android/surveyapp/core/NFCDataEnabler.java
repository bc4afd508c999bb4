/*
 * Subscribes to a per-device MQTT topic, stores NFC link payloads that arrive as JSON in the
 * NFCData content provider, and acknowledges the saved titles to the server. onStart keeps the
 * transport, subscribes, and only on success purges expired rows through cleanUp. handleMessage
 * parses an incoming message into NFCData and passes its links to saveNFCData. saveNFCData
 * inserts, updates or deletes rows keyed by title, then publishes an acknowledgement on "nfc_ack".
 * Expiry compares zero-padded "year-month-day" strings lexically, so a link that expires today is
 * treated as already expired.
 */
package com.sec.android.surveyapp.core;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.sec.android.surveyapp.R;
import com.sec.android.surveyapp.Utils;
import com.sec.android.surveyapp.core.provider.NFCData;
import com.sec.android.surveyapp.transport.MQTTPayload;
import com.sec.android.surveyapp.transport.mqtt.TransportMQTT;

import java.util.ArrayList;
import java.util.Calendar;

public class NFCDataEnabler extends ServiceEnabler {
	
	public final static String TOPIC_NFC_DATA_SUFFIX = "_NFC";
	
	public final static String NOTIFICATION_EXTRA_NFC = "nfcEnabler";
			
	private final static int NOTIFICATION_NEW_NFCDATA  			= 203;
	
	public final static int MSG_BASE							= 200;
	
	protected String mTopicID = null;
	
	/**
	 * Gson serialises this as a JSON object with a single "topics" array holding the titles that
	 * were saved in one batch.
	 */
	private static class NFCAcknowledgement {
		public ArrayList<String> topics = new ArrayList<String>();
		
		@Override
		public String toString() {
			Gson gson = new Gson();			
			return gson.toJson(this);
		}
	}
	
	public NFCDataEnabler(Context ctx, String deviceID, Handler handler) {
		super(ctx, deviceID, handler);
		// The topic is the hex SHA-256 of the device ID plus "_NFC". sendNFCAck uses the same hash
		// without the suffix.
		mTopicID = Utils.hexString(Utils.stringSHA256(mDeviceID)) + TOPIC_NFC_DATA_SUFFIX;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		// Only MSG_NEW_DATA_AVAILABLE is handled; every other message returns false.
		case SurveyService.MSG_NEW_DATA_AVAILABLE: {
			// Message received
			MQTTPayload payload = (MQTTPayload)msg.obj;
			Log.d("SurveyApp", "Processing for NFC");			
			int numAdded = 0;
			
			// Extract message
			try {
				Gson gson = new Gson();
				// Gson returns null for an empty payload string. A missing "payload" array makes
				// the next line throw, and the catch below reports that as invalid data.
				NFCData nfcData = gson.fromJson(payload.getStringData(), NFCData.class);
				if (nfcData != null) {
					if (nfcData.payload.size() > 0) {
						numAdded = saveNFCData(nfcData);
						Log.d("SurveyApp", "NFC payload added: " + numAdded);
						if (numAdded > 0) {							
							showNewNFCDataNotification(mContext);
						}
						// The message counts as consumed even when no link was saved, for example
						// when every link was already stored unchanged.
						return true;
					} else {
						Log.e("SurveyApp", "No NFC data found");
						// This break skips the second log below, and the method returns false.
						break;
					}
				}					
			} catch(Exception e) {
				e.printStackTrace();
				Log.e("SurveyApp", "Invalid NFC data");
			}
			
			// Reached when the JSON parsed to null or parsing threw.
			Log.e("SurveyApp", "No NFC data found");			
		}			
			break;
		}

		return false;
	}

	@Override
	public int onStart(TransportMQTT client) {
		Log.d("SurveyApp", "NFC Enabler start");		
		mTransport = client;
		// A failed subscribe returns -1 and skips the expiry purge.
		if (subscribeTopic(mTopicID)) {
			cleanUp();
			return 0;
		}
		return -1;
	}

	@Override
	public int onStop() {
		// Detach from the transport
		mTransport = null;
		return 0;
	}
	
	@Override
	public int onRestart() {
		Log.d("SurveyApp", "NFC Enabler re-start");
		// Unlike onStart, a restart only resubscribes and does not purge expired rows.
		return subscribeTopic(mTopicID) ? 0 : -1;
	}
	
	@Override
	public int onLogout() {
		// Remove any previous notification, if any
		((NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE)).
		cancel(NOTIFICATION_NEW_NFCDATA);
		unsubscribeTopic(mTopicID);
		return 0;
	}

	private int saveNFCData(NFCData nfcData) {						
		int numSaved = 0;
		Calendar now = Calendar.getInstance();
		// Calendar months are zero-based, hence the +1. Month index 2 becomes "03", and the zero
		// padding keeps string order equal to date order.
		String timeNow = String.format("%d-%02d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE));	
		
		NFCAcknowledgement ack = new NFCAcknowledgement();
		
		// Each link is handled on its own. An exception in one link is printed, its cursor is
		// closed, and the loop goes on to the next.
		for (NFCData.Link r : nfcData.payload) {
			Cursor cursor = null;
			
			try {
				// No row with this title means a new entry. A new entry whose expiry is today or
				// earlier is dropped and not acknowledged.
				if ((cursor = mContext.getContentResolver().query(NFCData.CONTENT_URI, 
						null, 
						"TITLE=?",
						new String[] { r.link.title }, 
						null)).getCount() == 0) {
					// New Entry
					if (r.link.expiration_dt.compareTo(timeNow) > 0) {
						// Payload has not expired. Save it.
						ContentValues values = new ContentValues();					
						values.put("TITLE", r.link.title);
						values.put("MSG", r.link.msg);
						values.put("DATA", r.link.data);
						values.put("EFFECTIVE_DATE", r.link.effective_dt);
						values.put("EXPIRY_DATE", r.link.expiration_dt);					
						// Only an insert that returns a URI is counted and acknowledged.
						if (mContext.getContentResolver().insert(NFCData.CONTENT_URI, values) != null) {
							ack.topics.add(r.link.title);
							++numSaved;
						}
					}						
				} else {
					// Columns are read by their index in NFCData.PROJECTION.
					if (cursor.moveToFirst()) {
						NFCData.Link.LinkData link = new NFCData.Link.LinkData();
						link.msg = cursor.getString(NFCData.INDEX_COLUMN_MSG);
						link.effective_dt = cursor.getString(NFCData.INDEX_COLUMN_EFFECTIVE_DATE);
						link.expiration_dt = cursor.getString(NFCData.INDEX_COLUMN_EXPIRY_DATE);
						link.data = cursor.getString(NFCData.INDEX_COLUMN_DATA);
						// An identical stored row is left alone and is not acknowledged. If a
						// stored column is null, equals throws and the catch skips this link.
						if (!link.msg.equals(r.link.msg) ||
							!link.effective_dt.equals(r.link.effective_dt) ||
							!link.expiration_dt.equals(r.link.expiration_dt) ||
							!link.data.equals(r.link.data)) {
							// Update the database
							if (r.link.expiration_dt.compareTo(timeNow) > 0) {
								// Payload has not expired. Update details
								ContentValues values = new ContentValues();						
								values.put("MSG", r.link.msg);
								values.put("DATA", r.link.data);
								values.put("EFFECTIVE_DATE", r.link.effective_dt);
								values.put("EXPIRY_DATE", r.link.expiration_dt);					
								// An update is counted only if it changed a row. The delete branch
								// below is neither counted nor acknowledged.
								if (mContext.getContentResolver().update(
									NFCData.CONTENT_URI, values, 
									"TITLE=?",
									new String[] { r.link.title } ) != 0) {		
									ack.topics.add(r.link.title);
									++numSaved;
								}
							} else {
								// Delete the record
								mContext.getContentResolver().delete(NFCData.CONTENT_URI,
									"TITLE=?", 
									new String[]{ r.link.title });
								
							}
						}
					}
				}			
			} catch (Exception e) {
				e.printStackTrace();				
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		// Nothing is published when no link was inserted or updated.
		if (ack.topics.size() > 0) {
			// We have some new NFC topics that have been saved to the
			// database. Send an ACK to the server
			sendNFCAck(ack);
		}
		
		return numSaved;
	}
	
	private static void showNewNFCDataNotification(Context ctx) {
		// New NFC data
		Intent notificationIntent = new Intent("com.sec.android.surveyapp.WRIST_BAND");
		// The extra tells the activity receiving the intent that it was opened from the NFC
		// notification.
		notificationIntent.putExtra(ServiceEnabler.NOTIFICATION_EXTRA, NOTIFICATION_EXTRA_NFC);		
		PendingIntent contentIntent = PendingIntent.getActivity(ctx.getApplicationContext(),
				0,       
				notificationIntent,	
				PendingIntent.FLAG_UPDATE_CURRENT);
		// It is published under NOTIFICATION_NEW_NFCDATA, the id that onLogout cancels.
		SurveyService.publishNotification(ctx.getApplicationContext(), NOTIFICATION_NEW_NFCDATA, R.drawable.notification_normal, R.string.app_name, R.string.nfc_data_available, contentIntent, true);
	}
	
	/**
	 * Scans every stored row and deletes those whose expiry is on or before today. Rows with a
	 * null expiry are kept.
	 */
	private void cleanUp() {
		// Check for expired NFCData
		Cursor cursor = null;
		Calendar now = Calendar.getInstance();
		String timeNow = String.format("%d-%02d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE));		
		Log.d("SurveyApp", "NFC time bar: " + timeNow);
		
		try {
			if ((cursor = mContext.getContentResolver().query(NFCData.CONTENT_URI, 
					null, 
					null,
					null, 
					null)).getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						String expiration = cursor.getString(NFCData.INDEX_COLUMN_EXPIRY_DATE);
						if (expiration != null) {														
							if (expiration.compareTo(timeNow) <= 0) {
								String title = cursor.getString(NFCData.INDEX_COLUMN_TITLE);
								// The delete matches by title, so every row sharing that title is
								// removed, not just the current cursor row.
								int numDeleted = mContext.getContentResolver().delete(NFCData.CONTENT_URI,
										"TITLE=?", 
										new String[]{ title });
								
								Log.d("SurveyApp", "NFC Payload expired: " + numDeleted);
							}
						}
							
					} while(cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}						
	}
	
	private void sendNFCAck(NFCAcknowledgement ack) {
		String liteDeviceID = Utils.hexString(Utils.stringSHA256(mDeviceID));
		// The payload has the form "<hash>|{"topics":[...]}": the device hash, a pipe, and the
		// JSON acknowledgement.
		MQTTPayload payLoad = new MQTTPayload("");
		payLoad.appendMessage(liteDeviceID);
		payLoad.appendMessage("|");
		payLoad.appendMessage(ack.toString());
		// publishData may try to reconnect first. Its result is ignored, so a failed
		// acknowledgement is not retried.
		publishData("nfc_ack", payLoad);
	}
}
