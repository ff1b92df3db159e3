/*
 * Verifies that fillLigAdView with id 42 loads the ad page URL built from that id, enables
 * JavaScript and installs a LigAdViewClient. It also checks that the view is long-clickable and
 * consumes touch move events.
 */
package com.selvalor.android.adframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LigAdViewTest {

    @Test
    public void showsAnAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LigAdView adView = new LigAdView(activity, Robolectric.buildAttributeSet().build());
        // Called by hand because a view built in code is never inflated, so this hook would not
        // otherwise run.
        adView.onFinishInflate();

        adView.fillLigAdView(activity, 42);

        ShadowWebView shadow = shadowOf(adView);
        assertEquals("http://a.adnetwork.example/?ids=42", shadow.getLastLoadedUrl());
        assertTrue(adView.getSettings().getJavaScriptEnabled());
        assertTrue(shadow.getWebViewClient() instanceof LigAdViewClient);
        assertTrue(adView.isLongClickable());
        long now = SystemClock.uptimeMillis();
        // A move event at (1,1); dispatchTouchEvent returning true shows the ad view consumes it
        // instead of passing it on.
        assertTrue(adView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, 1, 0)));
    }
}
