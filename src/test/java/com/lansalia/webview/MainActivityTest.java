/*
 * Drives MainActivity under Robolectric and checks its launch, offline, WebView-client, back-key,
 * options-menu and touch behaviour. JUnit makes a new instance per test, so each test gets a fresh
 * activity already taken through setup, plus its WebView and that view's shadow, with their
 * counters at zero. Ad calls are checked by counting the exact messages that the ad classes write
 * to the log.
 */
package com.lansalia.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import lansalia.web.unityads.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * setup() runs create, start, resume and visible, so launch work such as loading the first
	 * page and setting up ads is already done before a test body runs.
	 */
	private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	private final WebView webview = activity.findViewById(R.id.webview);
	/**
	 * The shadow records loaded URLs, counts goBack, goForward and reload calls, and lets a test
	 * fix what canGoBack returns.
	 */
	private final ShadowWebView web = shadowOf(webview);

	/**
	 * Only exact matches count, so a longer message that merely starts with message is missed; a
	 * tag that never logged gives 0.
	 */
	private int logged(String tag, String message) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			count += item.msg.equals(message) ? 1 : 0;
		}
		return count;
	}

	/**
	 * Calls onKeyDown directly and returns the latest dialog shown; if the press opened none, this
	 * is still the earlier dialog, which is how the tests detect that no new one appeared.
	 */
	private AlertDialog back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void launchLoadsAdminPageAndStartsAds() {
		assertEquals("https://unityads.unity3d.com/admin/", web.getLastLoadedUrl());
		assertFalse(webview.getSettings().getSavePassword());
		// Each ad SDK must be set up exactly once during launch, with the IDs shown.
		assertEquals(1, logged("AdView", "loadAd"));
		assertEquals(1, logged("InterstitialAd", "setAdUnitId YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID"));
		assertEquals(1, logged("UnityAds", "init YOUR_UNITY_ADS_GAME_ID"));
	}

	@Test
	public void noNetworkToastsAndFinishes() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Drops the mobile network entry before a second activity is built, so the connection
		// check in that activity's setup should fail; the field activity was built earlier, while
		// connected.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Internet is not connected!", ShadowToast.getTextOfLatestToast());
		assertTrue(offline.isFinishing());
	}

	@Test
	public void webViewClientKeepsLinksCancelsSslErrorsAndShowsProgress() {
		WebViewClient client = web.getWebViewClient();
		// True means the client handles the link itself, and the shadow shows that the URL was
		// loaded in this same WebView.
		assertTrue(client.shouldOverrideUrlLoading(webview, "https://unity3d.com/"));
		assertEquals("https://unity3d.com/", web.getLastLoadedUrl());

		final boolean[] cancelled = {false};
		// Only cancel() is overridden, so the test can see a cancel but not a proceed; the
		// SslError argument is null, so the client must not read it.
		client.onReceivedSslError(webview, new SslErrorHandler() {
			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		}, null);
		assertTrue(cancelled[0]);

		client.onReceivedError(webview, -2, "net::ERR_NAME_NOT_RESOLVED", "https://unity3d.com/");
		assertEquals("ERROR : net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());

		View progress = activity.findViewById(R.id.web_progress);
		client.onPageStarted(webview, "https://unity3d.com/", null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		client.onPageFinished(webview, "https://unity3d.com/");
		assertEquals(View.GONE, progress.getVisibility());
	}

	@Test
	public void backWithHistoryGoesBackAndOffersUnityAdsOnPresses1And4() {
		// Seven presses in all: each one calls goBack, but a new dialog appears only on presses 1
		// and 4, while presses 2, 3 and 5 to 7 return the earlier dialog.
		web.setCanGoBack(true);
		AlertDialog offer = back();
		assertEquals(1, web.getGoBackInvocations());
		assertEquals("Let's cheer for developers!", shadowOf(offer).getTitle());
		// Declining must not show a Unity ad; idling the main looper lets the posted dismiss run
		// before isShowing is read.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(offer.isShowing());
		assertEquals(0, logged("UnityAds", "show"));

		assertSame(offer, back());
		assertSame(offer, back());
		AlertDialog again = back();
		assertNotSame(offer, again);
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, logged("UnityAds", "show"));
		assertEquals("Thank you", ShadowToast.getTextOfLatestToast());

		back();
		back();
		assertSame(again, back());
		assertEquals(7, web.getGoBackInvocations());
	}

	@Test
	public void backWithNoHistoryAsksToQuit() {
		web.setCanGoBack(false);
		AlertDialog quit = back();
		assertEquals("Quit", shadowOf(quit).getTitle());
		assertEquals(0, web.getGoBackInvocations());
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(quit.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void optionsMenuListsItemsInOrderAndEachDoesItsJob() {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		String[] titles = { "Forward", "Refresh", "Clear user data", "Feedback", "UnityAds Login Page",
				"UDN Login Page", "Quit" };
		assertEquals(titles.length, menu.size());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], menu.getItem(i).getTitle().toString());
		}

		web.pushEntryToHistory("https://unityads.unity3d.com/admin/");
		web.pushEntryToHistory("https://unity3d.com/");
		webview.goBack();
		activity.onOptionsItemSelected(menu.getItem(0));
		assertEquals(1, web.getGoForwardInvocations());
		activity.onOptionsItemSelected(menu.getItem(1));
		assertEquals(1, web.getReloadInvocations());

		// Creates both database files and stores a cookie and HTTP auth credentials, so Clear user
		// data must remove all of them and reload again, bringing the reload count to 2.
		activity.openOrCreateDatabase("webview.db", 0, null).close();
		activity.openOrCreateDatabase("webviewCache.db", 0, null).close();
		CookieManager.getInstance().setCookie("https://unityads.unity3d.com/", "session=1");
		WebViewDatabase.getInstance(activity).setHttpAuthUsernamePassword("unity3d.com", "", "user", "pass");
		activity.onOptionsItemSelected(menu.getItem(2));
		assertNull(CookieManager.getInstance().getCookie("https://unityads.unity3d.com/"));
		assertFalse(WebViewDatabase.getInstance(activity).hasHttpAuthUsernamePassword());
		assertFalse(activity.getDatabasePath("webview.db").exists());
		assertFalse(activity.getDatabasePath("webviewCache.db").exists());
		assertEquals(2, web.getReloadInvocations());

		activity.onOptionsItemSelected(menu.getItem(3));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());

		activity.onOptionsItemSelected(menu.getItem(4));
		assertEquals("https://unityads.unity3d.com/admin/#login", web.getLastLoadedUrl());
		// webview.db is recreated so the UDN item can be seen deleting it; items 3 to 5 together
		// add two reloads, taking the count from 2 to 4.
		activity.openOrCreateDatabase("webview.db", 0, null).close();
		activity.onOptionsItemSelected(menu.getItem(5));
		assertEquals("https://accounts.unity3d.com/sign-in", web.getLastLoadedUrl());
		assertFalse(activity.getDatabasePath("webview.db").exists());
		assertEquals(4, web.getReloadInvocations());

		activity.onOptionsItemSelected(menu.getItem(6));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void touches1And21RequestAndShowAnInterstitial() {
		// One ACTION_DOWN event is reused: touch 1 shows an interstitial, touches 2 to 20 load
		// nothing new, and touch 21 requests one. Its show is logged in that same touch because
		// InterstitialAd reports the load inside loadAd.
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		activity.onTouchEvent(touch);
		assertEquals(1, logged("InterstitialAd", "show"));
		for (int i = 2; i <= 20; i++) {
			activity.onTouchEvent(touch);
		}
		assertEquals(1, logged("InterstitialAd", "loadAd"));
		activity.onTouchEvent(touch);
		assertEquals(2, logged("InterstitialAd", "loadAd"));
		assertEquals(2, logged("InterstitialAd", "show"));
	}
}
