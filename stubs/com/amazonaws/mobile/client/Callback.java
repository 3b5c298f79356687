// Stand-in for the AWS Android SDK (see README): the members this app calls, nothing more.
package com.amazonaws.mobile.client;

public interface Callback<R> {

    void onResult(R result);

    void onError(Exception e);
}
