package com.selvalor.android.adframework;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class LigAdBrowser extends Activity {
	private final static String TAG = "LigAdBrowser";
    /**
     * Matched by substring in shouldOverrideUrlLoading, so a URL that contains this text anywhere,
     * not only as its scheme, is sent out of the WebView.
     */
    private static final String GOOGLE_PLAY_LINK = "market://";
	/**
	 * Overwritten each time a page finishes, so after redirects these hold the final page, not the
	 * clicked link.
	 */
	private String mLandingPageUrl = "";
	private String mLandingPageTitle = "";
	/**
	 * These ids are passed to menu.add; each item is handled by its own click listener rather than
	 * by onOptionsItemSelected.
	 */
	private final static int EMAIL_ID = Menu.FIRST + 10;
	private final static int BROWSER_ID = Menu.FIRST + 11;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate called");
		super.onCreate(savedInstanceState);

		// Get the URL from the intent received from LigAdViewClient
		Intent intent = getIntent();
		// The URL arrives as a string extra under the key LigAdViewClient defines, and it is
		// loaded only at the end of onCreate.
		String message = intent.getStringExtra(LigAdViewClient.EXTRA_MESSAGE);
		final WebView webView = new WebView(this);
		webView.setClickable(true);
		webView.setPadding(0, 0, 0, 0);
		webView.getSettings().setBuiltInZoomControls(true);
		// Wide viewport together with overview mode scales the page to the screen width, and zoom
		// controls let the user enlarge it.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		setContentView(webView);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// The action bar exists only from Honeycomb on, so the close-style Up icon and the blank
		// title are set only there; the title is filled in later from the page.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	getActionBar().setDisplayHomeAsUpEnabled(true);
	    	getActionBar().setIcon(android.R.drawable.ic_menu_close_clear_cancel);
	    	getActionBar().setTitle("");
	    }

		webView.setWebViewClient(new WebViewClient() {

		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	
		    	Log.d(TAG, "shouldOverrideUrlLoading: "+url);
		    	
		        // Returning true keeps the WebView from loading the URL; finish() runs only if
		        // startActivity succeeds, since ActivityNotFoundException skips it and leaves the
		        // current page showing.
		        if(url.contains(GOOGLE_PLAY_LINK)) {
		            Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW);
		            googlePlayIntent.setData(Uri.parse(url));
		            try {
		                startActivity(googlePlayIntent);
		                finish();
		            } catch (ActivityNotFoundException ex) {
		                Log.d(TAG, ex.getMessage());
		            }
		            return true;
		        }
		        else return false;
		    }

		    @Override
		    public void onPageFinished(WebView view, String url) {
		    	Log.d(TAG, "onPageFinished: " + url);
		    	// Captured here rather than at click time, so sharing and reopening use the page
		    	// actually shown.
		    	mLandingPageUrl = url;
		    	mLandingPageTitle = webView.getTitle();
		    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			    	getActionBar().setTitle(mLandingPageTitle);
				}
		    }
		   
		    @Override
		    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
				// Load errors are only logged; no retry or message is shown to the user.
				Log.d(TAG, "onReceivedError: " + failingUrl + " errorCode:" + errorCode + " description:" + description);
		    }	    
		});

		// Loading starts after the client is set, so the first navigation already passes through
		// the overrides above.
		webView.loadUrl(message);
	}
	
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Email gets order Menu.NONE (0) and Browser gets order 1, so Email is listed first.
        MenuItem emailMenuItem = menu.add(Menu.FIRST, EMAIL_ID, Menu.NONE, "Email");
        MenuItem browserMenuItem = menu.add(Menu.FIRST, BROWSER_ID, 1, "Browser");

        emailMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                sendEmail();
                // Returning true consumes the click, so onOptionsItemSelected is not called for
                // this item.
                return true;
            }

        });
        browserMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startSelectedBrowser();
                return true;
            }

        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
        case android.R.id.home:
            // Closing this activity returns the user to the activity that started it from the ad.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the page as plain text through a chooser; the subject falls back to "Link
     * recommendation" when no title has been stored, for example before the first page finishes.
     */
    protected void sendEmail() {
        String[] recipientAddress = {""};
        String[] recipientCopyAddress = {""};

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipientAddress);
        emailIntent.putExtra(Intent.EXTRA_CC, recipientCopyAddress);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        mLandingPageTitle.isEmpty() ? "Link recommendation" : mLandingPageTitle);
        emailIntent.putExtra(Intent.EXTRA_TEXT, mLandingPageUrl);
        try {
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                Log.i("Finished sending email...", "");
        } catch (ActivityNotFoundException ex) {
                // Reached when no installed app accepts the send intent; the user sees a short
                // toast instead of a crash.
                Toast.makeText(this,
                                "Email client was not been installed.", Toast.LENGTH_SHORT).show();
                Log.d(TAG, ex.getMessage());
        }
	}

    /**
     * Opens the last finished URL in whatever app handles ACTION_VIEW for it; if none can, the
     * failure is only logged.
     */
    protected void startSelectedBrowser() {
            Intent selectedBrowserIntent = new Intent(Intent.ACTION_VIEW);
            selectedBrowserIntent.setData(Uri.parse(mLandingPageUrl));
            try {
                    startActivity(selectedBrowserIntent);
            } catch (ActivityNotFoundException ex) {
                    Log.d(TAG, ex.getMessage());
            }
    }


    @Override
    public String toString() {
        // 10 is only the starting capacity; the builder grows as fields are appended.
        StringBuilder sb = new StringBuilder(10);
        sb.append(LigAdBrowser.class.getSimpleName());
        sb.append("{ TAG=").append(TAG);
        sb.append("{ mLandingPageUrl=").append(mLandingPageUrl);
        sb.append("{ mLandingPageTitle=").append(mLandingPageTitle);
        sb.append("{ EMAIL_ID=").append(EMAIL_ID);
        sb.append("{ BROWSER_ID=").append(BROWSER_ID);
        sb.append('}');
        return sb.toString();
    }

}
