/*
 * A WebView that shows a single ad placement. After inflation from layout XML, init makes it
 * long-clickable and swallows move touches so it cannot scroll. fillLigAdView then enables
 * JavaScript, installs a LigAdViewClient bound to the given activity and loads the ad engine URL
 * with the placement id appended.
 */
package com.selvalor.android.adframework;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class LigAdView extends WebView {
	private final static String TAG = "LigAdView";
	
	private String placementUrl = null;
    private static final String ADS_ENGINE_URL = "http://a.adnetwork.example/?ids=";
	
    public LigAdView(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    

    private void init(){
    	setLongClickable(true);
    	
    	// Swallow move events so the ad view does not scroll
    	setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		        // Returning true consumes ACTION_MOVE before the WebView sees it; taps and all
		        // other actions return false and are handled normally.
		        return (event.getAction() == MotionEvent.ACTION_MOVE);
		    }
		});
    }
    
    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
    	init();
    }

	public void fillLigAdView(Activity activity, final int placementId) {
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		LigAdViewClient webClient = new LigAdViewClient(activity);
		setWebViewClient(webClient);

		// For example, placementId 42 gives ADS_ENGINE_URL followed by "42".
		placementUrl = ADS_ENGINE_URL + placementId;
		Log.d(TAG, "loading following url: " + placementUrl);
		loadUrl(placementUrl);
	}

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(LigAdView.class.getSimpleName());
        sb.append("{");
        sb.append("placementUrl='").append(placementUrl).append('\'');
        sb.append(", ADS_ENGINE_URL='").append(ADS_ENGINE_URL).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
