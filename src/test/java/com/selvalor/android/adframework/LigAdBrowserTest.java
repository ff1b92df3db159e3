/*
 * Tests the LigAdBrowser activity when it is started the way an ad click starts it. Setup fills a
 * LigAdView with id 42 and feeds the ad URL to its client's onLoadResource. It then captures the
 * intent the host activity started and launches the browser with it, keeping the browser, its
 * WebView and that view's client in fields. Each test drives the client callbacks or the options
 * menu, then checks the started intents, whether the browser is finishing, the action bar title
 * and toasts.
 */
package com.selvalor.android.adframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LigAdBrowserTest {
    /**
     * The clicked ad link; its host is under r.adnetwork.example, the domain whose loads
     * LigAdViewClientTest shows starting the browser.
     */
    private static final String AD_URL = "http://r.adnetwork.example/c?id=1";

    private LigAdBrowser browser;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void startFromAdClick() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LigAdView adView = new LigAdView(host, Robolectric.buildAttributeSet().build());
        // The fill must come before reading the client, because LigAdViewTest shows the
        // LigAdViewClient is installed by fillLigAdView.
        adView.fillLigAdView(host, 42);
        shadowOf(adView).getWebViewClient().onLoadResource(adView, AD_URL);
        // If the simulated click started nothing, this intent is null and the browser below is
        // built without the URL extra.
        Intent intent = shadowOf(host).getNextStartedActivity();

        browser = Robolectric.buildActivity(LigAdBrowser.class, intent).setup().get();
        // Assumes the browser sets its WebView directly as the content view; any wrapping layout
        // would make this cast fail.
        webView = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        client = shadowOf(webView).getWebViewClient();
    }

    /**
     * Builds a fresh menu and lets the browser populate it, then fires the item whose title
     * matches; contentEquals is used because titles are CharSequences, and a missing title fails
     * with AssertionError instead of passing silently.
     */
    private void clickMenuItem(String title) {
        Menu menu = new MenuBuilder(browser);
        browser.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                menu.performIdentifierAction(item.getItemId(), 0);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void showsTheLandingPageWithUpAndItsTitle() {
        assertEquals(AD_URL, shadowOf(webView).getLastLoadedUrl());
        ActionBar actionBar = browser.getActionBar();
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // The action bar title is only compared after onPageFinished, the point where the browser
        // copies the page title into it.
        client.onPageFinished(webView, AD_URL);
        assertEquals(webView.getTitle(), actionBar.getTitle().toString());
    }

    @Test
    public void storeLinkOpensTheStoreAndOtherLinksStayInTheView() {
        // false means the WebView keeps loading the link itself, while the market link below
        // returns true, is handed to ACTION_VIEW and closes the browser.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://landing.example/"));
        assertNull(shadowOf(browser).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=com.example"));
        Intent started = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.example", started.getDataString());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void storeLinkOrBrowserWithNoAppToOpenThemKeepsTheLandingPage() {
        // Makes Robolectric resolve started intents against registered activities, so nothing can
        // handle the market or browser intent and the browser must stay open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=com.example"));
        assertFalse(browser.isFinishing());

        clickMenuItem("Browser");
        assertFalse(browser.isFinishing());
    }

    /**
     * Expects the Email item to start a chooser wrapping a plain-text ACTION_SEND, and returns the
     * inner intent for further checks.
     */
    private Intent sentEmail() {
        clickMenuItem("Email");
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send;
    }

    @Test
    public void emailSendsTheLandingPageOrSaysThatNoClientIsInstalled() {
        // Before any page has finished, the subject is the fixed fallback; after onPageFinished it
        // becomes the page title and the body the URL.
        assertEquals("Link recommendation", sentEmail().getStringExtra(Intent.EXTRA_SUBJECT));

        client.onPageFinished(webView, AD_URL);
        Intent send = sentEmail();
        assertEquals(webView.getTitle(), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(AD_URL, send.getStringExtra(Intent.EXTRA_TEXT));

        // With no resolvable email activity, the browser shows a toast instead of starting the
        // chooser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        clickMenuItem("Email");
        assertEquals("Email client was not been installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browserOpensTheLandingPage() {
        client.onPageFinished(webView, AD_URL);
        clickMenuItem("Browser");
        Intent started = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(AD_URL, started.getDataString());
    }

    @Test
    public void upFinishesTheActivity() {
        // The Up item is consumed (true) and finishes the activity.
        assertTrue(browser.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(browser.isFinishing());
    }
}
