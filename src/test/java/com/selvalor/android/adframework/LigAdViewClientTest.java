/*
 * Checks LigAdViewClient as installed by filling a LigAdView with id 42. A resource load under the
 * ad network's click host starts LigAdBrowser with that URL in EXTRA_MESSAGE, while other hosts
 * and unparsable strings start nothing. After the ad page has finished loading, any further
 * resource load stops the view's loading.
 */
package com.selvalor.android.adframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LigAdViewClientTest {

    /** A web view that records whether its loading was stopped. */
    static class RecordingWebView extends WebView {
        /**
         * Set by the stopLoading override, which does not call super, so the test only records the
         * call.
         */
        boolean stopped;

        RecordingWebView(Context context) {
            super(context);
        }

        @Override
        public void stopLoading() {
            stopped = true;
        }
    }

    @Test
    public void adClickOpensLigAdBrowserAndStopsLoadingOnceThePageHasFinished() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LigAdView adView = new LigAdView(activity, Robolectric.buildAttributeSet().build());
        adView.fillLigAdView(activity, 42);
        WebViewClient client = shadowOf(adView).getWebViewClient();
        ShadowActivity host = shadowOf(activity);
        RecordingWebView view = new RecordingWebView(activity);

        // A click before the page finished starts the browser but must not stop loading.
        client.onLoadResource(view, "http://r.adnetwork.example/c?id=1");
        Intent started = host.getNextStartedActivity();
        assertEquals(LigAdBrowser.class.getName(), started.getComponent().getClassName());
        assertEquals("http://r.adnetwork.example/c?id=1", started.getStringExtra(LigAdViewClient.EXTRA_MESSAGE));
        assertFalse(view.stopped);

        client.onLoadResource(view, "http://other.example/c?id=1");
        client.onLoadResource(view, "not a url");
        // Null proves neither the foreign host nor the malformed URL launched anything.
        assertNull(host.getNextStartedActivity());

        // Finishing the ad page URL for id 42 switches the client so that any later load, whatever
        // its host, calls stopLoading.
        client.onPageFinished(view, "http://a.adnetwork.example/?ids=42");
        client.onLoadResource(view, "http://other.example/pixel.png");
        assertTrue(view.stopped);
    }
}
