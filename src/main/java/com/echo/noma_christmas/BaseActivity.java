/*
 * Closes any activity built on it when an "ExitApp" broadcast arrives; the receiver is registered
 * on resume and removed on receipt or destroy.
 */
package com.echo.noma_christmas;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BaseActivity extends Activity{

	public BroadcastReceiver exitReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			unregisterReceiver(this);
			finish();
		}
		
	};
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Unregister first so repeated resumes leave one registration; the catch absorbs the error
		// when none exists yet.
		try{
			unregisterReceiver(exitReceiver);
		}catch (Exception e){
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		registerReceiver(exitReceiver, filter);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		try{
			unregisterReceiver(exitReceiver);
		}catch (Exception e){
		}
	}

}
