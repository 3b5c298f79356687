// Stand-in for the AWS IoT SDK (see README): receives what is published to a subscribed topic.
package com.amazonaws.mobileconnectors.iot;

public interface AWSIotMqttNewMessageCallback {

    void onMessageArrived(String topic, byte[] data);
}
