package com.echo.noma_christmas;

import app.hub.ApiCallback;

public class RegisterCertificateCallback implements ApiCallback{

	private final RegisterCallback registerCallback;
	
	public RegisterCertificateCallback(RegisterCallback registerCallback){
		this.registerCallback = registerCallback;
	}

	@Override
	public void onResponse(boolean secured, String result) {
		String msg = "getNewCertificate content:"+result;
		if (secured && result != null && result.startsWith("sha256")){
			MyApp.cookiePrefs.edit().putString("certificate",result).commit();
			MyApp.getHttpClient().pinCertificate(result);		
			registerCallback.app.register(registerCallback.username,registerCallback.password);
		}
	}

}
