package com.sec.android.surveyapp;

import static org.junit.Assert.fail;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/**
 * Plays the survey server on the local broker: reads what the app publishes on the root topic and
 * on nfc_ack, and publishes surveys and wristband data to the device.
 */
public final class SurveyServer implements AutoCloseable {

    public static final String ROOT_TOPIC = "sec_survey_v1";
    public static final String NFC_ACK_TOPIC = "nfc_ack";
    private static final long WAIT_MS = 15000;

    public final BlockingQueue<String> root = new LinkedBlockingQueue<>();
    public final BlockingQueue<String> nfcAcks = new LinkedBlockingQueue<>();
    private final MqttClient mClient;

    public SurveyServer() throws MqttException {
        mClient = new MqttClient("tcp://127.0.0.1:1883", "survey-server-" + System.nanoTime(), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        mClient.connect(options);
        mClient.subscribe(ROOT_TOPIC, 2, (topic, message) -> root.add(message.toString()));
        mClient.subscribe(NFC_ACK_TOPIC, 2, (topic, message) -> nfcAcks.add(message.toString()));
    }

    public void publish(String topic, String payload) throws MqttException {
        mClient.publish(topic, payload.getBytes(), 1, false);
    }

    /** The next message of the queue, running the app's main looper meanwhile. */
    public static String next(BlockingQueue<String> queue) {
        String[] message = new String[1];
        await(() -> (message[0] = queue.poll()) != null);
        return message[0];
    }

    /** Waits, within a bound, for the condition while the app's main looper runs. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            AppHost.settle();
        }
    }

    @Override
    public void close() throws MqttException {
        mClient.disconnect();
        mClient.close();
    }
}
