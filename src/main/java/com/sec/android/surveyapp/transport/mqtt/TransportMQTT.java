/*
 * Wraps a Paho MqttClient so callers get integer status codes instead of exceptions, and forward
 * the client's asynchronous events to a Results callback. connect must run first: it creates the
 * client with file persistence in a private app directory, registers this object as the client's
 * callback and connects synchronously. publish, subscribe and unsubscribe each check that a client
 * exists and is connected before acting. Each published payload waits in mInFlightQ under its
 * delivery token until deliveryComplete removes it and hands it back; incoming messages and
 * connection loss also go to the Results callback.
 */
package com.sec.android.surveyapp.transport.mqtt;

import android.content.Context;
import android.util.Log;

import com.sec.android.surveyapp.transport.ConnectionParams;
import com.sec.android.surveyapp.transport.MQTTPayload;

import java.util.HashMap;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttToken;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

public class TransportMQTT implements MqttCallback
{
    /**
     * Status codes returned by the public methods: zero is success and each failure has its own
     * negative value.
     */
    public static class Error
    {
        public static final int ERR_NO                   = 0;
        public static final int ERR_CLIENT_NOT_CONNECTED = -1;
        public static final int ERR_PUBLISH              = -2;
        public static final int ERR_SUBSCRIBE            = -3;
        public static final int ERR_EMPTY_TOPIC          = -4;
        public static final int ERR_EMPTY_MESSAGE        = -5;
        public static final int ERR_UNSUBSCRIBE          = -6;
        
    }
    
    /**
     * Receiver of asynchronous events; handleResult gets an event kind such as
     * RESULT_MESSAGE_POSTED, a success or failure code, and data such as the delivered payload or
     * the cause of a lost connection.
     */
    public interface Results
    {
        public static final int RESULT_SUCCESS = 0;
        public static final int RESULT_MESSAGE_POSTED = 1;
        public static final int RESULT_CONNECTION_LOST = 2;
        
        public static final int RESULT_FAILURE = -1;
        
        public void handleResult(int resultType,int errorCode,Object data);
        public void handleNewMessage(Object data);
    }
    
    private Results mCallBack = null;
    private Context mContext = null;
    
    private MqttClient mClient;
       
    /**
     * Payloads published but not yet confirmed, keyed by the token publish returned; publish and
     * deliveryComplete both touch it only while holding its monitor.
     */
    private HashMap<MqttToken,MQTTPayload> mInFlightQ = new HashMap<MqttToken,MQTTPayload>();
    
    public TransportMQTT(Context context,Results callBack){
        mContext = context;
        mCallBack = callBack;
    }       
   
    /**
     * Returns ERR_NO once the broker accepts the connection, or ERR_CLIENT_NOT_CONNECTED if
     * creating or connecting the client throws. Each call builds a new client and replaces
     * mClient.
     */
    public int connect(ConnectionParams cp)
    {
        int rtn = Error.ERR_NO;
        try 
        {
            // Private app directory in which the client's file persistence keeps its data.
            String tmpDir = mContext.getDir("MQTT", Context.MODE_PRIVATE).getAbsolutePath();         

            Log.i("SurveyApp", "Trying to connect to: " + cp.mHost + ":" + cp.mPort);
            mClient = new MqttClient("tcp://" + cp.mHost + ":" + cp.mPort, cp.mClientID, new MqttDefaultFilePersistence(tmpDir));
            // The callback is set before connecting so messages or a loss right after the connect
            // already reach this object.
            mClient.setCallback(this);  
           
             mClient.connect(buildConnectOptions(cp));             
        } catch (MqttException e) {  
            e.printStackTrace();
            rtn = Error.ERR_CLIENT_NOT_CONNECTED;
        }
        
        return rtn;
    }
    
    /**
     * Disconnects only a connected client; a failing disconnect is printed and the method still
     * returns ERR_NO.
     */
    public int disconnect()
    {
         if ( mClient != null && mClient.isConnected())
         {
             try {
                mClient.disconnect();
            } catch (MqttException e) {                
                e.printStackTrace();
            }
         }
         
         return Error.ERR_NO;
    }
          
    public boolean isConnected()
    {
        if (mClient != null) {
            return mClient.isConnected();
        }   
        
        return false;
    }
    
    /**
     * Keeps the broker session across connections (clean session off), waits up to 30 seconds for
     * the connect and uses a 30-second keep-alive. An empty user name or password is left unset
     * rather than sent as empty.
     */
    private MqttConnectOptions buildConnectOptions(ConnectionParams cp)
    {
        MqttConnectOptions rtn = new MqttConnectOptions();
        rtn.setCleanSession(false);
        rtn.setConnectionTimeout(30);
        rtn.setKeepAliveInterval(30);
        
        if(!cp.mUserName.isEmpty())
             rtn.setUserName(cp.mUserName);
        if(!cp.mPassword.isEmpty())
             rtn.setPassword(cp.mPassword.toCharArray());
        
        return rtn;
    }
    
    /**
     * Checks in order: client connected, topic non-empty, payload non-empty; the first failing
     * check picks the code. An accepted message goes out at QoS 2, not retained, and its payload
     * is queued until delivery is confirmed. An MqttException while publishing gives ERR_PUBLISH
     * and queues nothing, since the put is never reached.
     */
    public int publish(String topic,MQTTPayload payload)
    {
        int result = Error.ERR_NO;
        if (mClient == null || !mClient.isConnected()) 
        {
            result = Error.ERR_CLIENT_NOT_CONNECTED;

        }
        else 
        {
            try {
                if(!topic.isEmpty())
                {
                    if(payload.size() > 0)
                    {
                        MqttTopic mqTopic = mClient.getTopic(topic);
                        MqttMessage msg = new MqttMessage();
                        msg.setQos(2);
                        msg.setRetained(false);
                        msg.setPayload(payload.getBytes());
                        // The token is queued under the lock that deliveryComplete takes, so a
                        // fast acknowledgement cannot look it up before it is there.
                        synchronized (this.mInFlightQ) 
                        { 
                            MqttToken token = mqTopic.publish(msg);
                            mInFlightQ.put(token, payload);
                        } 
                    }
                    else
                        result = Error.ERR_EMPTY_MESSAGE;
                }
                else
                    result = Error.ERR_EMPTY_TOPIC;
                 
            } catch (MqttPersistenceException e) {               
                e.printStackTrace();       
                result = Error.ERR_PUBLISH;
            } catch (MqttException e) {               
                e.printStackTrace();
                result = Error.ERR_PUBLISH;
            }                    
        }
        return result;
    }

    /**
     * Unlike publish, the topic is checked before the connection, so an empty topic gives
     * ERR_EMPTY_TOPIC even when disconnected; a failing client call gives ERR_SUBSCRIBE.
     */
    public int subscribe(String topic)
    {
        int result = Error.ERR_NO;       
        
        // reject empty topic
        if( !topic.isEmpty())
        {
            if (mClient != null && mClient.isConnected()) 
            {
                try {
                    mClient.subscribe(topic);               
                } catch (MqttException e) {  
                    e.printStackTrace();
                    result = Error.ERR_SUBSCRIBE;
                }
            }
            else
            {
                result = Error.ERR_CLIENT_NOT_CONNECTED;
            }
        }
        else
            result = Error.ERR_EMPTY_TOPIC;
        
        return result;
    }
    
    /**
     * Same order of checks as subscribe, with ERR_UNSUBSCRIBE when the client call throws.
     */
    public int unsubscribe(String topic)
    {
        int result = Error.ERR_NO;       
        
       // reject empty topic
        if(!topic.isEmpty())
        {
            if (mClient != null && mClient.isConnected()) 
            {
                try {
                    mClient.unsubscribe(topic);               
                } catch (MqttException e) {  
                    e.printStackTrace();
                    result = Error.ERR_UNSUBSCRIBE;
                }
            }
            else
            {
                result = Error.ERR_CLIENT_NOT_CONNECTED;
            }
        }
        else
            result = Error.ERR_EMPTY_TOPIC;
        
        return result;
    }
    
    @Override
    public void connectionLost(Throwable cause)
    {
        // Reports the loss as RESULT_CONNECTION_LOST with RESULT_FAILURE and the cause as data;
        // nothing here reconnects.
        mCallBack.handleResult(Results.RESULT_CONNECTION_LOST, Results.RESULT_FAILURE, cause);    
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token)
    {
        synchronized(this.mInFlightQ)
        {
            // Removes the payload under the same lock publish holds while queuing it and passes it
            // to the callback; a token not found in the map yields null as data.
            mCallBack.handleResult(Results.RESULT_MESSAGE_POSTED, Results.RESULT_SUCCESS, mInFlightQ.remove(token));
        }       
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception
    {
        // Incoming text is wrapped in a payload with an empty id and type -1; the topic is not
        // passed on.
        MQTTPayload msg = new MQTTPayload("");
        msg.setMessage(message.toString());
        mCallBack.handleNewMessage(msg);
    }
    
}
