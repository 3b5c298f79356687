// Stand-in for the AWS IoT SDK (see README): the delivery levels the calls name.
package com.amazonaws.mobileconnectors.iot;

public enum AWSIotMqttQos {
    QOS0,
    QOS1
}
