/*
 * Mirrors the login pin step for registration: a secured reply starting with "sha256" is stored
 * under "certificate", pinned on MyApp's HTTP client, and app.register is called again with the
 * wrapped callback's username and password; any other reply sends the UI handler what 19 with the
 * check_connection text.
 */
package com.echo.noma_christmas;

import android.os.Bundle;
import android.os.Message;

import app.hub.ApiCallback;

public class RegisterCertificateCallback implements ApiCallback{

	private final RegisterCallback registerCallback;
	
	public RegisterCertificateCallback(RegisterCallback registerCallback){
		this.registerCallback = registerCallback;
	}

	@Override
	public void onResponse(boolean secured, String result) {
		if (secured && result != null && result.startsWith("sha256")){
			MyApp.cookiePrefs.edit().putString("certificate",result).commit();
			MyApp.getHttpClient().pinCertificate(result);		
			registerCallback.app.register(registerCallback.username,registerCallback.password);
		} else if (MyApp.getUiHandler() != null){
			Message message = new Message();
			message.what = 19;
			Bundle bundle = new Bundle();
			bundle.putString("msg", MyApp.getAppContext().getResources().getString(R.string.check_connection));
			message.setData(bundle);
			MyApp.getUiHandler().sendMessage(message);
		}
	}

}
