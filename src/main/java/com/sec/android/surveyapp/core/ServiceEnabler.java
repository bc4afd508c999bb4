/*
 * Base for feature modules that share one MQTT transport. Subclasses implement the lifecycle hooks
 * and handleMessage, and set mTransport themselves in onStart. The base holds the context, device
 * ID and handler, and offers subscribe, unsubscribe and publish helpers. Every helper does nothing
 * and reports failure while mTransport is null.
 */
package com.sec.android.surveyapp.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sec.android.surveyapp.R;
import com.sec.android.surveyapp.core.provider.SettingsProvider;
import com.sec.android.surveyapp.transport.ConnectionParams;
import com.sec.android.surveyapp.transport.MQTTPayload;
import com.sec.android.surveyapp.transport.mqtt.TransportMQTT;

public abstract class ServiceEnabler {
	
	public final static String NOTIFICATION_EXTRA = "notify";
	
	protected Context			mContext = null;
	protected TransportMQTT 	mTransport = null;
	protected String			mDeviceID = null;
	protected Handler			mHandler = null;
	
	public abstract int onStart(TransportMQTT client);
	public abstract int onStop();
	public abstract int onRestart();
	public abstract int onLogout();
	public abstract boolean handleMessage(Message msg);
	
	public ServiceEnabler(Context ctx, String deviceID, Handler handler) {
		mContext = ctx;
		mDeviceID = deviceID;
		mHandler = handler;
	}
	
	protected boolean subscribeTopic(String topic) {
		// A null transport or an empty topic returns false without a notification. Only a non-zero
		// result from subscribe raises the error notification.
		if (mTransport != null && topic != null && !topic.isEmpty()) {
			if (mTransport.subscribe(topic) == 0) {
				Log.d("SurveyApp", "Topic subscription successful::" + topic);
				return true;
			}
			else {
				// Raise Notification, if we are unable to subscribe to relevant topics
				Intent notificationIntent = new Intent(mContext, SurveyService.class);
				PendingIntent contentIntent = PendingIntent.getService(
					mContext, 
					0, 
					notificationIntent, 
					PendingIntent.FLAG_UPDATE_CURRENT);

				// ConnectivityListener cancels it on reconnect. Tapping the notification starts
				// SurveyService.
				SurveyService.publishNotification(mContext, SurveyService.NOTIFICATION_ERROR, R.drawable.notification_error, R.string.app_name, R.string.notification_subscription_error, contentIntent, true);					
			}
		}
	
		return false;
	}
	
	protected boolean unsubscribeTopic(String topic) {
		if (mTransport != null && topic != null && !topic.isEmpty()) {
			if (mTransport.unsubscribe(topic) == 0) {
				Log.d("SurveyApp", "Topic unsubscribed successfully::" + topic);
				return true;
			}
		}
	
		return false;
	}
	
	protected int publishData(String topic, MQTTPayload data) {
		if (mTransport != null) {
			if (!mTransport.isConnected()) {
				// The stored connection settings are reused, with the client ID replaced by this
				// device's ID.
				ConnectionParams params = SettingsProvider.getParams(mContext);
				params.mClientID = mDeviceID;
				Log.e("SurveyApp", "Looks like device stalled. Trying to re-connect");
				if (mTransport.connect(params) != 0) {
					Log.e("SurveyApp", "Unable to recover from stalled state...");
					return -1;
				}							
			}
			// Returns the transport's own publish result. The method returns -1 when there is no
			// transport or reconnection fails.
			return mTransport.publish(topic, data);			
		}
		
		return -1;
	}
}
