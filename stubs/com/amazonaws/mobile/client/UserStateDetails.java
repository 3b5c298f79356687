// Stand-in for the AWS Android SDK (see README): the state of the sign-in that initialize reports.
package com.amazonaws.mobile.client;

public class UserStateDetails {
    public final String userState;

    public UserStateDetails(String userState) {
        this.userState = userState;
    }
}
