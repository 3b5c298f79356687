/*
 * Handles the reply that carries a certificate pin ahead of sign-in: a secured reply starting with
 * "sha256" is stored under "certificate", pinned on MyApp's HTTP client and followed by app.login
 * with the wrapped callback's credentials; anything else sends what 17 with the check_connection
 * text.
 */
package com.echo.noma_christmas;

import android.os.Bundle;
import android.os.Message;

import app.hub.ApiCallback;

public class LoginCertificateCallback implements ApiCallback{
	private final LoginCallback loginCallback;
	
	public LoginCertificateCallback(LoginCallback loginCallback){
		this.loginCallback = loginCallback;
	}

	@Override
	public void onResponse(boolean secured, String result) {
		if (secured && result != null && result.startsWith("sha256")){
			MyApp.cookiePrefs.edit().putString("certificate",result).commit();
			MyApp.getHttpClient().pinCertificate(result);		
			loginCallback.app.login(loginCallback.username, loginCallback.password);
		} else if (MyApp.getUiHandler() != null){
			Message message = new Message();
			message.what = 17;
			Bundle bundle = new Bundle();
			bundle.putString("msg", MyApp.getAppContext().getResources().getString(R.string.check_connection));
			message.setData(bundle);
			MyApp.getUiHandler().sendMessage(message);
		}
	}

}
