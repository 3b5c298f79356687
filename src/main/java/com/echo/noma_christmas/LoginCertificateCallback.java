package com.echo.noma_christmas;

import app.hub.ApiCallback;

public class LoginCertificateCallback implements ApiCallback{
	private final LoginCallback loginCallback;
	
	public LoginCertificateCallback(LoginCallback loginCallback){
		this.loginCallback = loginCallback;
	}

	@Override
	public void onResponse(boolean secured, String result) {
		String msg = "getNewCertificate content:"+result;
		if (secured && result != null && result.startsWith("sha256")){
			MyApp.cookiePrefs.edit().putString("certificate",result).commit();
			MyApp.getHttpClient().pinCertificate(result);		
			loginCallback.app.login(loginCallback.username, loginCallback.password);
		}
	}

}
