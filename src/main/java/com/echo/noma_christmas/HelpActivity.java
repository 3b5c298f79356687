/*
 * Shows one of five setup help pages from the app's assets in a WebView, with a matching title;
 * the page is picked by the "index" intent extra and the device language.
 */
package com.echo.noma_christmas;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Locale;

public class HelpActivity extends Activity {

	public WebView webView;
	public TextView titleView;
	
    /**
     * Closes the help screen; the View argument is not used.
     */
    public void onBackBtnClick(View view) {
    	finish();
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		
		webView = (WebView) findViewById(R.id.webview);
		titleView = (TextView) findViewById(R.id.titleBtn);
		
		// Only the language code is read, so any region variant of French, for example fr-CA, gets
		// the French pages.
		String language = Locale.getDefault().getLanguage();
		
		// A missing extra means 1, the general setup page; a value outside 1 to 5 matches no case,
		// so the title and WebView keep whatever the layout gives them.
		int index = this.getIntent().getIntExtra("index", 1);
					// Both branches set the same title strings; only the asset name differs, with
					// a _fr suffix, for example index 4 loads google_setup_fr.htm.
					if (language.contains("fr")){
						switch (index){
						case 1:
							titleView.setText(getResources().getString(R.string.general_setup));
							webView.loadUrl("file:///android_asset/gen_setup_fr.htm");
						break;
						case 2:
							titleView.setText(getResources().getString(R.string.gen1_setup));
							webView.loadUrl("file:///android_asset/gen1_setup_fr.htm");
						break;
						case 3:
							titleView.setText(getResources().getString(R.string.gen2_setup));
							webView.loadUrl("file:///android_asset/gen2_setup_fr.htm");
						break;
						case 4:
							titleView.setText(getResources().getString(R.string.google_setup));
							webView.loadUrl("file:///android_asset/google_setup_fr.htm");
						break;
						case 5:
							titleView.setText(getResources().getString(R.string.amazon_setup));
							webView.loadUrl("file:///android_asset/amazon_setup_fr.htm");
						break;
						}
					} else {
						switch (index){
						case 1:
							titleView.setText(getResources().getString(R.string.general_setup));
							webView.loadUrl("file:///android_asset/gen_setup.htm");
						break;
						case 2:
							titleView.setText(getResources().getString(R.string.gen1_setup));	
							webView.loadUrl("file:///android_asset/gen1_setup.htm");
						break;
						case 3:
							titleView.setText(getResources().getString(R.string.gen2_setup));
							webView.loadUrl("file:///android_asset/gen2_setup.htm");
						break;
						case 4:
							titleView.setText(getResources().getString(R.string.google_setup));
							webView.loadUrl("file:///android_asset/google_setup.htm");
						break;
						case 5:
							titleView.setText(getResources().getString(R.string.amazon_setup));
							webView.loadUrl("file:///android_asset/amazon_setup.htm");
						break;
						}
					}
	}


}
