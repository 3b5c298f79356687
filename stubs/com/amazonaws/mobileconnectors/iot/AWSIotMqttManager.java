// Stand-in for the AWS IoT SDK (see README): a plain relay inside this process instead of a broker.
// connect reports Connected; publishData hands the bytes to every callback subscribed to that
// topic, in this process, by any manager.
package com.amazonaws.mobileconnectors.iot;

import com.amazonaws.mobile.client.AWSMobileClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Unlike the AWS IoT SDK, which reaches a broker asynchronously, connect ignores credentials and
 * endpoint and reports Connected immediately; publishData calls exact-topic subscribers on the
 * caller's thread, ignoring QoS and MQTT wildcards.
 */
public class AWSIotMqttManager {
    public static final HashMap<String, List<AWSIotMqttNewMessageCallback>> subscriptions = new HashMap<>();

    public final String clientId;
    public final String endpoint;
    public boolean connected;

    public AWSIotMqttManager(String clientId, String endpoint) {
        this.clientId = clientId;
        this.endpoint = endpoint;
    }

    public void connect(AWSMobileClient credentials, AWSIotMqttClientStatusCallback callback) {
        callback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting, null);
        connected = true;
        callback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected, null);
    }

    public void subscribeToTopic(String topic, AWSIotMqttQos qos, AWSIotMqttNewMessageCallback callback) {
        if (!connected) {
            throw new IllegalStateException("not connected");
        }
        synchronized (subscriptions) {
            if (!subscriptions.containsKey(topic)) {
                subscriptions.put(topic, new ArrayList<AWSIotMqttNewMessageCallback>());
            }
            subscriptions.get(topic).add(callback);
        }
    }

    public void publishData(byte[] data, String topic, AWSIotMqttQos qos) {
        if (!connected) {
            throw new IllegalStateException("not connected");
        }
        List<AWSIotMqttNewMessageCallback> receivers;
        synchronized (subscriptions) {
            receivers = new ArrayList<>(subscriptions.containsKey(topic) ? subscriptions.get(topic) : new ArrayList<AWSIotMqttNewMessageCallback>());
        }
        for (AWSIotMqttNewMessageCallback receiver : receivers) {
            receiver.onMessageArrived(topic, data.clone());
        }
    }
}
