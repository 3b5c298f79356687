// Stand-in for the AWS Android SDK (see README): there is no AWS here, so initialize reports a
// signed-in user at once and the client serves as the credentials the MQTT stand-in asks for.
package com.amazonaws.mobile.client;

import android.content.Context;

public class AWSMobileClient {
    public static AWSMobileClient instance = new AWSMobileClient();

    public static AWSMobileClient getInstance() {
        return instance;
    }

    public void initialize(Context context, Callback<UserStateDetails> callback) {
        callback.onResult(new UserStateDetails("SIGNED_IN"));
    }
}
