/*
 * Runs a sticky background service that keeps a server connection through TransportMQTT and passes
 * events on to a list of service enablers. Start intents, connectivity broadcasts, location
 * callbacks and transport callbacks do no work themselves; each one posts a message to a
 * ServiceMessageHandler on a dedicated HandlerThread. That handler then does the connect,
 * reconnect, disconnect, logout and notification steps one at a time. The transport, the logout
 * flag and the enabler list are shared state that the handler mostly reads and changes. onCreate
 * must build the handler and enablers before any message arrives, and onDestroy closes the
 * transport on that same thread before ending it.
 */
package com.sec.android.surveyapp.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.sec.android.surveyapp.R;
import com.sec.android.surveyapp.Utils;
import com.sec.android.surveyapp.core.provider.SettingsProvider;
import com.sec.android.surveyapp.transport.ConnectionParams;
import com.sec.android.surveyapp.transport.mqtt.TransportMQTT;

import java.util.ArrayList;

/**
 * Acts as the callback target for both ConnectivityListener and TransportMQTT, and turns each
 * callback into a handler message.
 */
public class SurveyService extends Service implements ConnectivityListener.Results, TransportMQTT.Results {
    
    /**
     * Start actions checked in onStartCommand, each mapped to one handler message; the error
     * notifications send START_RECONNECT and START_CONNECT back to this service when tapped.
     */
    public static final String START_CONNECT = "com.sec.android.surveyservice.start_connect";                 // Starts new connection
    public static final String START_RECONNECT = "com.sec.android.surveyservice.start_reconnect";                    // Re-starts connection
    public static final String START_PARAMS_CHANGED= "com.sec.android.surveyservice.start_params_changed";
    
    /**
     * Codes 1 to 10 are handled in the handler switch; any other code falls to the default branch
     * and goes to the enablers, so enabler message codes must not reuse these values.
     */
    public static final int MSG_CONNECT = 1;
    public static final int MSG_RECONNECT = 2;
    public static final int MSG_CONNECTIVITY_LOST = 3;
    public static final int MSG_NEW_DATA_AVAILABLE = 4;
    public static final int MSG_DATA_SUBMITTED = 5;
    public static final int MSG_LOGOUT = 6;
    public static final int MSG_LOCATION_PROVIDER_DISABLED = 7;
    public static final int MSG_LOCATION_UPDATED = 8;
    public static final int MSG_CLEANUP_LOGS = 9;
    public static final int MSG_PARAMS_CHANGED = 10;
    
    /**
     * Works out as ERROR = 1, NORMAL = 2, LAST = 3; every error shares id 1, so a new error
     * replaces the last one and a successful reconnect can cancel it.
     */
    private static final int NOTIFICATION_BASE = 0;
    private static final int NOTIFICATION_NORMAL = NOTIFICATION_BASE + 2;
    public static final int NOTIFICATION_ERROR = NOTIFICATION_BASE + 1;
    public static final int NOTIFICATION_LAST = NOTIFICATION_NORMAL + 1;
    
    /**
     * LOCATION_TIME_REFRESH is 1000 * 60 * 30 = 1,800,000 ms, the minimum time between GPS
     * updates.
     */
    private static final int VIBRATE_TIME_INTERVAL = 500;
    private static final int LOCATION_TIME_REFRESH = 1000 * 60 * 30;         // milliseconds
    
    private ConnectivityListener mConnectivityListener = null;
    private TransportMQTT mTransport = null;
    private ServiceMessageHandler mMessageHandler = null;
    /**
     * Also used as the MQTT client ID in reconnect().
     */
    private String mDeviceID = null;
    /**
     * Set by MSG_LOGOUT; while true, reconnect() makes no connection and posted results and
     * delayed reconnects are dropped.
     */
    private boolean mLogout = false;
    /**
     * List order is the order in which enablers are started, stopped and offered unhandled
     * messages.
     */
    private ArrayList<ServiceEnabler> mServiceEnablers = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Utils.setLogcatOut();
        mConnectivityListener = new ConnectivityListener(this);

        // Every message is handled on this one thread in order, so connect, reconnect and
        // disconnect steps never overlap.
        HandlerThread messageHandlerThread = new HandlerThread(ServiceMessageHandler.class.getName());
        messageHandlerThread.start();
        // Built before the device-ID check, so onDestroy can post to it even after an early
        // stopSelf.
        mMessageHandler = new ServiceMessageHandler(messageHandlerThread.getLooper());

        // generate the unique device identifier
        if (mDeviceID == null) {
            
            mDeviceID = Utils.generateDeviceID(this);
            
            // Without a device ID the service stops at once. The early return leaves no enablers
            // and no connectivity receiver registered, so onDestroy has none to unregister.
            if (mDeviceID == null) {
                mConnectivityListener = null;
                stopSelf();
                return;
            }
        }

        // Enablers receive the device ID and the handler so they can post their own messages,
        // which come back through the default branch.
        mServiceEnablers.add(new SurveyEnabler(this, mDeviceID, mMessageHandler));
        mServiceEnablers.add(new NFCDataEnabler(this, mDeviceID, mMessageHandler));

        IntentFilter inf = new IntentFilter();
        inf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // From here on, network changes reach onConnectivityChanged and become MSG_CONNECT or
        // MSG_CONNECTIVITY_LOST.
        registerReceiver(mConnectivityListener, inf);

        Log.i("SurveyApp", "SurveyService OnCreate Finished");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("SurveyApp", "Survey Service going down");

        // stop the connectivity listener
        if (mConnectivityListener != null) {
            unregisterReceiver(mConnectivityListener);
            mConnectivityListener = null;
        }

        // Any exception from removing location updates is caught and printed, so this is harmless
        // when no listener was registered.
        unregisterLocationListener();

        // The transport is closed on the handler's thread, after the messages already queued,
        // and the thread then ends; pending retries are dropped with it.
        mMessageHandler.post(new Runnable() {

            @Override
            public void run() {
                disconnect();
                Looper.myLooper().quit();
            }
        });

        Log.d("SurveyApp", "Survey Service:: Good Bye!!!");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        // A sticky service restarted by the system receives a null intent; in that case only the
        // log cleanup is queued.
        if (intent != null) {
            
            String action = intent.getAction();    
            if (action != null) {
                // compareTo returning 0 means the strings are equal.
                if (START_RECONNECT.compareTo(action) == 0) {
                    mMessageHandler.sendEmptyMessage(MSG_RECONNECT);
                } else if (START_CONNECT.compareTo(action) == 0) {
                    mMessageHandler.sendEmptyMessage(MSG_CONNECT);
                } else if (START_PARAMS_CHANGED.compareTo(action) == 0) {
                    mMessageHandler.sendEmptyMessage(MSG_PARAMS_CHANGED);
                }
            }
        }
        
        // Queued after any action message, so cleanup runs once that action has been handled.
        mMessageHandler.sendEmptyMessage(MSG_CLEANUP_LOGS);
        
        // Asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    public class SurveyBinder extends Binder {

        public SurveyService getService() {
            return SurveyService.this;
        }
    }

    /**
     * Logout runs on the handler thread; the null check covers a call made before onCreate has
     * built the handler.
     */
    public void logout() {
        
        if (mMessageHandler != null) {
            mMessageHandler.sendEmptyMessage(MSG_LOGOUT);
        }
    }

    /**
     * Static so any Context can post a notification; title and message are string resource ids,
     * and the sound and vibration come from the default shared preferences.
     */
    public static void publishNotification(Context ctx, int notif_id, int icon, int title, int message,
            PendingIntent app_intent, boolean autoCancel) {
        
        Notification.Builder notifBuilder = new Notification.Builder(ctx);
        NotificationManager notif_mgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        
        notifBuilder
            .setContentTitle(ctx.getString(title))
            .setContentText(ctx.getResources().getString(message))
            .setAutoCancel(autoCancel)
            .setSmallIcon(icon)
            .setContentIntent(app_intent);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        
        if (prefs.getBoolean(SettingsProvider.SETTINGS_VIBRATE, false)) {
            // Pattern of 0 ms wait, then 500 ms vibration.
            notifBuilder.setVibrate(new long[] { 0, VIBRATE_TIME_INTERVAL });
        }
        // Uses the saved ringtone URI, or the system notification sound when none has been saved.
        notifBuilder.setSound(Uri.parse(prefs.getString(SettingsProvider.SETTINGS_RINGTONE, "content://settings/system/notification_sound")));
        
        notif_mgr.notify(notif_id, notifBuilder.getNotification());
    }

    /**
     * Callbacks arrive on the handler's looper (see registerLocationListener) and are forwarded as
     * messages, so stored locations are written on the handler thread.
     */
    private LocationListener mLocationListener = new LocationListener() {
        
        public void onLocationChanged(Location location) {
            mMessageHandler.obtainMessage(MSG_LOCATION_UPDATED, location).sendToTarget();
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
            
            Log.d("SurveyApp", "Location provider is enabled: " + provider);
        }

        public void onProviderDisabled(String provider) {
            
            Log.d("SurveyApp", "Location provider is disabled: " + provider);
            mMessageHandler.sendEmptyMessage(MSG_LOCATION_PROVIDER_DISABLED);
        }
    };
    
    private void registerLocationListener() {
        
        LocationManager lmgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS only, at most every 30 minutes, with no minimum distance; MSG_CONNECT calls this
        // each time, and LocationManager replaces the earlier request for the same listener.
        lmgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_TIME_REFRESH, 0, mLocationListener, mMessageHandler.getLooper());
    }
    
    private void unregisterLocationListener() {
        
        try {
            LocationManager lmgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            lmgr.removeUpdates(mLocationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private boolean connect() {
        
        // the device ID is already generated
        return reconnect();
    }
    
    private void disconnect() {
        
        // Dropping the reference makes the next reconnect() build a new TransportMQTT.
        if (mTransport != null) {
            mTransport.disconnect();
            mTransport = null;
        }
    }
    
    /**
     * Reads the parameters from settings on every call, so changed settings take effect. Returns
     * true only when connect returns 0. An empty host or port, or a logged-out state, returns
     * false with no notification. A connected transport is disconnected and the same object is
     * reused.
     */
    private boolean reconnect() {

        boolean connected = false;
        
        ConnectionParams params = SettingsProvider.getParams(this);
        params.mClientID = mDeviceID;
        
        if (!params.mHost.isEmpty() && !params.mPort.isEmpty() && !mLogout) {
            
            // connect to the server
            if (mTransport == null) {
                mTransport = new TransportMQTT(this, this);
            }

            if (mTransport.isConnected()) {
                mTransport.disconnect();
            }

            Log.d("SurveyApp", "Connecting on port: " + params.mPort);

            if (mTransport.connect(params) != 0) {
                
                Log.e("SurveyApp", "Unable to connect to the server");

                // On failure, tapping the error notification sends START_RECONNECT back to this
                // service, which becomes MSG_RECONNECT.
                Intent intent = new Intent(getApplicationContext(), SurveyService.class);
                intent.setAction(START_RECONNECT);
                PendingIntent pend = PendingIntent.getService(getApplicationContext(), 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                publishNotification(getApplicationContext(), NOTIFICATION_ERROR,
                        R.drawable.notification_error, R.string.app_name, R.string.notification_connect_error, pend, true);
            } else {
                
                connected = true;
                
                NotificationManager notif_mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Success removes any earlier connection error notification.
                notif_mgr.cancel(NOTIFICATION_ERROR);
            }
        }
        
        return connected;
    }
    
    // ConnectivityListener
    @Override
    public void onConnectivityChanged(boolean conn_av) {
        
        // Network up starts a full connect, which also starts the enablers; network down tears the
        // connection down.
        if (conn_av) {
            Log.d("SurveyApp", "Network is up");
            mMessageHandler.sendEmptyMessage(MSG_CONNECT);
        } else {
            Log.d("SurveyApp", "Network is down");
            mMessageHandler.sendEmptyMessage(MSG_CONNECTIVITY_LOST);
        }
    }
    
    // TransportMQTT
    @Override
    public void handleResult(int id, int result_code, Object res) {
        
        // The type of res depends on id; for a lost connection it is a Throwable.
        switch (id) {
        // After logout the result of a sent message is dropped.
        case RESULT_MESSAGE_POSTED:
            
            if (!mLogout) {
                mMessageHandler.obtainMessage(MSG_DATA_SUBMITTED, res).sendToTarget();
            }
            break;
            
        case RESULT_CONNECTION_LOST:
            
            Log.e("SurveyApp", "Lost connectivity with the server");
            ((Throwable) res).printStackTrace();
            
            // Retries after 3 * 15 * 1000 = 45,000 ms; mLogout is checked when the delay ends, so
            // a logout in the meantime cancels the retry.
            mMessageHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    
                    Log.d("SurveyApp", "posting re-connect");
                    if (!mLogout) {
                        mMessageHandler.sendEmptyMessage(MSG_RECONNECT);
                    }
                }
                
            }, 3 * 15 * 1000);
            break;

        default:
            break;
        }
    }
    
    // TransportMQTT
    @Override
    public void handleNewMessage(Object msg) {
        
        Log.d("SurveyApp", "New message received from server...");
        // MSG_NEW_DATA_AVAILABLE has no case in the handler switch, so the default branch passes
        // the message on to the enablers, as it does for MSG_DATA_SUBMITTED.
        mMessageHandler.obtainMessage(MSG_NEW_DATA_AVAILABLE, msg).sendToTarget();
    }

    private class ServiceMessageHandler extends Handler {

        public ServiceMessageHandler(Looper looper) {
            
            super(looper);
            Log.i("SurveyApp", "Create: ServiceMessageHandler");
        }

        @Override
        public void handleMessage(Message msg) {
            
            switch (msg.what) {
            case MSG_CONNECT: {
                
                Log.d("SurveyApp", "Connecting...");
                // Location updates start before the connection attempt, whatever its result.
                registerLocationListener();
                if (connect()) {
                    
                    Toast.makeText(getApplicationContext(), R.string.connected_to_server,
                                    Toast.LENGTH_LONG).show();
                    for (ServiceEnabler enabler : mServiceEnablers) {
                         // A non-zero return from any enabler stops the service, but the loop
                         // still starts the enablers after it.
                         if (enabler.onStart(mTransport) != 0) {
                             stopSelf();
                         }
                    }
                }
                break;
            }    
            case MSG_PARAMS_CHANGED: {
                
                Log.d("SurveyApp", "Params Changed...");
                if (reconnect()) {
                    // Each enabler is stopped and started again with the current transport;
                    // onStart's return value is ignored here.
                    for (ServiceEnabler enabler : mServiceEnablers) {
                        enabler.onStop();
                        enabler.onStart(mTransport);
                    }
                }
                break;
            }
            
            case MSG_RECONNECT: {
                
                Log.d("SurveyApp", "Reconnecting...");
                if (reconnect()) {
                    for (ServiceEnabler enabler : mServiceEnablers) {
                        // Enablers resume through onRestart; a non-zero return stops the service.
                        if (enabler.onRestart() != 0) {
                            stopSelf();
                        }
                    }
                    mLogout = false;
                }
                break;
            }
            
            case MSG_CONNECTIVITY_LOST: {
                
                // Closes the transport and location updates; tapping the notification sends
                // START_CONNECT, which runs a full connect again.
                disconnect();
                unregisterLocationListener();

                Intent intent = new Intent(getApplicationContext(), SurveyService.class);
                intent.setAction(START_CONNECT);
                PendingIntent pend = PendingIntent.getService(getApplicationContext(), 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                publishNotification(getApplicationContext(), NOTIFICATION_ERROR, R.drawable.notification_error,
                        R.string.app_name, R.string.notification_connect_error, pend, true);
                break;
            }
            
            case MSG_LOGOUT: {
                
                Log.d("SurveyApp", "Logging out");
                // The flag is set first so transport results during teardown are dropped in
                // handleResult; then each enabler logs out and stops, the transport closes, and
                // both notifications are cleared.
                mLogout = true;
                for (ServiceEnabler enabler : mServiceEnablers) {
                    enabler.onLogout();
                    enabler.onStop();
                }
                disconnect();

                NotificationManager notif_mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notif_mgr.cancel(NOTIFICATION_ERROR);
                notif_mgr.cancel(NOTIFICATION_NORMAL);

                stopSelf();
                break;
            }
    
            case MSG_LOCATION_PROVIDER_DISABLED: {
                
                // Tapping this notification opens the system location settings screen.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    
                PendingIntent pend = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
    
                publishNotification(getApplicationContext(), NOTIFICATION_ERROR,
                        R.drawable.notification_error, R.string.location_service_error_title,
                        R.string.location_service_error_message, pend, true);
                break;
            }
            
            
            case MSG_LOCATION_UPDATED: {
                
                // msg.obj is the Location passed on by mLocationListener; only its latitude and
                // longitude are saved.
                Location loc = (Location) msg.obj;
                SettingsProvider.updateLocationSettings(getApplicationContext(), loc.getLatitude(), loc.getLongitude());
                break;
            }
            
            case MSG_CLEANUP_LOGS: {
                
                Utils.cleanupLogs();
                break;
            }
            
            default: {
                
                // check if any service enabler can handle the message
                for (ServiceEnabler enabler : mServiceEnablers) {
                    if (enabler.handleMessage(msg)) {
                        break;
                    }
                }
                break;
            }
            }
        }
    }
    /**
     * Created with the service and returned by every onBind call.
     */
    private final IBinder mBinder = new SurveyBinder();
}
