/*
 * Handles the reply to a sign-in request. On success it reads the access and refresh tokens from
 * the JSON body, keeps the access token in MyApp, saves the tokens, a timestamp and the encoded
 * credentials to MyApp.cookiePrefs, signals the UI handler with what 20 and asks the app for its
 * device list. On failure it matches known error texts in the reply, or its "message" field, and
 * sends the UI handler a what 17 message whose "msg" holds the text to show. A null result does
 * nothing.
 */
package com.echo.noma_christmas;

import android.os.Bundle;
import android.os.Message;

import app.hub.ApiCallback;
import app.control.core.util.Codec;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCallback implements ApiCallback{

	/**
	 * LoginCertificateCallback reads these three fields to repeat the same sign-in after it pins a
	 * certificate.
	 */
	public final MyApp app;
	public final String username;
	public final String password;
	
	public LoginCallback(MyApp app, String username, String password){
		this.app = app;
		this.username = username;
		this.password = password;
	}
	
	@Override
	public void onResponse(boolean success, String result) {
		if(success && result != null){
	        try {
	            JSONObject jsonObject = new JSONObject(result);
	            // getString throws JSONException when access_token is absent, so nothing is stored
	            // and the catch below runs.
	            String token = jsonObject.getString("access_token");
	            MyApp.setToken(token);
 	            // Each write is committed on its own, so a failure later in this block leaves the
 	            // earlier keys saved.
 	            MyApp.cookiePrefs
 	                .edit()
						.putString("token", MyApp.getToken())
	                .commit();
 	            MyApp.cookiePrefs
 	                .edit()
 	                .putBoolean("isregistered", true)
 	                .commit();
 	            // userid is cleared to an empty string on every successful sign-in.
 	            MyApp.cookiePrefs
                .edit()
                .putString("userid", "")
                .commit();
 	            // token_time holds the moment the token was stored, in milliseconds since the
 	            // epoch; the catch resets it to 0.
 	            MyApp.cookiePrefs
                  .edit()
                  .putLong("token_time",  System.currentTimeMillis())
                  .commit();
 	            
       	        MyApp.cookiePrefs
                .edit()
                .putString("username", Codec.encode(username))
                .commit();
 	            
  	            MyApp.cookiePrefs
                .edit()
                .putString("password", Codec.encode(password))
                .commit();
  	            
  	            
  	            // If refresh_token is missing, the access token and credentials above stay saved
  	            // while the catch resets token_time and reports a failure.
  	            token = jsonObject.getString("refresh_token");
  	          MyApp.cookiePrefs
              .edit()
              .putString("refresh_token",  token)
              .commit();
  	          
  				// With no UI handler set, the success message is skipped but the device list is
  				// still fetched.
  				if (MyApp.getUiHandler() != null){
  	                Message message = new Message();
  					message.what = 20;			
  					MyApp.getUiHandler().sendMessage(message);	
  				}
  	          
  				app.fetchDeviceList();
	        } catch (JSONException e) {
	        	e.printStackTrace();
	        	MyApp.cookiePrefs.edit().putLong("token_time", 0L).commit();
	        	if (MyApp.getUiHandler() != null){
                    Message msg = new Message();
                    msg.what = 17;
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", MyApp.getAppContext().getResources().getString(R.string.check_connection));
                    msg.setData(bundle);
                    MyApp.getUiHandler().sendMessage(msg);
	        	}
	        }

		} else if (result != null){
        	// The checks run in this order on the raw reply text, so a reply containing several of
        	// these phrases is handled by the first match.
        	if (result.contains("Certificate pinning failure")) {
        		// The pin is kept: one fetched over the connection that failed it could come from
        		// whoever is in the way, so sign-in stops and says so.
        		if (MyApp.getUiHandler() != null){
                    Message msg = new Message();
                    msg.what = 17;
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", MyApp.getAppContext().getResources().getString(R.string.check_connection));
                    msg.setData(bundle);
                    MyApp.getUiHandler().sendMessage(msg);
        		}
        		return;
        	} 
        	else if (result.contains("many password retries")){
 				if (MyApp.getUiHandler() == null){
 					return;
 				}
 				
                Message message = new Message();
				message.what = 17;			
                Bundle bundle = new Bundle();
                bundle.putString("msg", MyApp.getAppContext().getResources().getString(R.string.account_locked));
                message.setData(bundle);
				MyApp.getUiHandler().sendMessage(message);
        	} 
        	else if (result.contains("User name or password is not correct")){
 				if (MyApp.getUiHandler() == null){
 					return;
 				}
 				
                Message message = new Message();
				message.what = 17;			
                Bundle bundle = new Bundle();
                bundle.putString("msg", MyApp.getAppContext().getResources().getString(R.string.incorrect_account));
                message.setData(bundle);
				MyApp.getUiHandler().sendMessage(message);
        	} else {
	        	// Any other reply is parsed as JSON and its message field is shown; a reply that
	        	// is not JSON, or lacks that field, falls to the catch and shows the
	        	// check_connection text.
	        	try {
	                JSONObject jsonObject = new JSONObject(result);
	                String message = jsonObject.getString("message");
	                if (message != null){
	        			if (MyApp.getUiHandler() != null){
		                    Message msg = new Message();
		    				msg.what = 17;			
		                    Bundle bundle = new Bundle();
		                    bundle.putString("msg", message);
		                    msg.setData(bundle);
		    				MyApp.getUiHandler().sendMessage(msg);	
	        			}
	                } else {
	        			if (MyApp.getUiHandler() != null){
		                    Message msg = new Message();
		                    msg.what = 17;			
		                    Bundle bundle = new Bundle();
		                    bundle.putString("msg", jsonObject.toString());
		                    msg.setData(bundle);
		                    MyApp.getUiHandler().sendMessage(msg);	
	        			}
	                }
	        	} catch (JSONException e){
	        		
					if (MyApp.getUiHandler() != null){
	                    Message msg = new Message();
	                    msg.what = 17;			
	                    Bundle bundle = new Bundle();
	                    bundle.putString("msg", MyApp.getAppContext().getResources().getString(R.string.check_connection));
	                    msg.setData(bundle);
	                    MyApp.getUiHandler().sendMessage(msg);	
					}
					e.printStackTrace();
	        	}
        	}
		}
 	
	}

}
