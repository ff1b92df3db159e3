/*
 * Watches the resources an ad WebView loads and starts LigAdBrowser for any whose host is in a
 * fixed list. The constructor fills the host list and clears adUrlLoadedSuccess; onPageFinished
 * sets that flag. After the flag is set, every later resource request also stops the view's
 * loading, so the ad page loads in place while later navigation is handled by the new activity.
 */
package com.selvalor.android.adframework;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.AbstractList;
import java.util.ArrayList;

/**
 * This is custom WebViewClient for ad engine links
 */

public class LigAdViewClient extends WebViewClient {
	private final static String TAG = "LigAdViewClient";
    private Activity activity = null;
	/**
	 * Intent extra key under which the intercepted URL is passed; LigAdBrowser reads it with
	 * getStringExtra.
	 */
	protected final static String EXTRA_MESSAGE = "com.selvalor.sdk.URL_MESSAGE";
    /**
     * Static, so all instances share this one list.
     */
    private static final AbstractList<String> HOST_ARRAY_LIST = new ArrayList<String>(0);
	private boolean adUrlLoadedSuccess;

	public LigAdViewClient(Activity _activity) {
		activity = _activity;
		HOST_ARRAY_LIST.add("r.adnetwork.example");
		HOST_ARRAY_LIST.add("adnetwork.example");
		HOST_ARRAY_LIST.add("www.adnetwork-de.example");
		HOST_ARRAY_LIST.add("www.adnetwork.example");
		HOST_ARRAY_LIST.add("directads2.adnetwork.example");
		adUrlLoadedSuccess = false;
		Log.d(TAG, "Constructor Called adUrl: ");
	}

    @Override
    public void onPageFinished(final WebView view, final String url) {
        adUrlLoadedSuccess = true;
    }

    @Override
	public void onLoadResource(final WebView view, final String adUrl) {
        Log.d(TAG, "onLoadResource called: " + adUrl);
	
		/*
		 * Intercept requests to the ad engine domains and open them in LigAdBrowser
		 */
		try {
			// Only the host is compared, so the path and query of the URL do not affect the match.
			URL url = new URL(adUrl);
			String hostString = url.getHost();
			Log.d(TAG, "hostString: " + hostString);

			// contains uses String.equals, so the match is exact and case-sensitive, and
			// subdomains not in the list do not match.
			if (HOST_ARRAY_LIST.contains(hostString)){

				Intent intent = new Intent(activity, LigAdBrowser.class);
				intent.putExtra(EXTRA_MESSAGE, adUrl);
				activity.startActivity(intent);
			}
		} catch (MalformedURLException e) {
			// An unparseable URL is only logged, and the stop check below still runs.
			Log.e(TAG,e.getMessage());
		}
		// Before the first page finishes, resources keep loading in the view, including ones just
		// sent to LigAdBrowser.
		if (adUrlLoadedSuccess) {
			// The ad page has loaded, so stop any further loading in this view;
			// clicked links are opened in a new activity instead.
			view.stopLoading();
		}
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(LigAdViewClient.class.getSimpleName());
        sb.append("{}");
        return sb.toString();
    }
}
