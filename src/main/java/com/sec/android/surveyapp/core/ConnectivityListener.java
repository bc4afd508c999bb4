/*
 * Listens for connectivity broadcasts and reports changes to the Context given at construction. A
 * lost connection is reported on every such broadcast. A regained connection is reported only when
 * the previous state was disconnected, and before that report the subscription-error notification
 * is cancelled.
 */
package com.sec.android.surveyapp.core;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

public class ConnectivityListener extends BroadcastReceiver {

	public interface Results {
		public void onConnectivityChanged(boolean connected);
	}
	
	/**
	 * Starts as false, so the first broadcast without the no-connectivity flag counts as a
	 * reconnection and is reported.
	 */
	private Boolean mConnected = false;
	private Results mCallBack = null;
	
	public ConnectivityListener(Context ctx) {
		// The Context must implement Results, or this cast throws ClassCastException when the
		// listener is built.
		mCallBack = (Results) ctx;
		Log.i("SurveyApp", "Create:: ConnectivityListener");
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {		
		    boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		    synchronized(mConnected) {
			    if (noConnectivity) {
			        mConnected = false;
			        Log.d("SurveyApp", "Connectivity lost");
			        mCallBack.onConnectivityChanged(mConnected);
			    } else {
			    	// Guards against repeated "connected" broadcasts, so the callback and the
			    	// notification cancel run once per reconnection.
			    	if (!mConnected) {
			    		Log.d("SurveyApp", "Network is connected");
			        	// The notification cancelled below is the one subscribeTopic raises when
			        	// a subscription fails.
			        	mConnected = true;    		
		        		
			        	// Remove any previous notifications
		        		((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).
		        		cancel(SurveyService.NOTIFICATION_ERROR);
		        		
		        		mCallBack.onConnectivityChanged(mConnected);			        				        			
			    	}
			    }	
		    }
		}
	}
}
