/*
 * Checks for a Wi-Fi or mobile connection and, if there is one, shows a configured WebView on the
 * Unity Ads admin page, with a banner ad, an interstitial and Unity Ads video set up. If neither
 * network is connected, it closes at once and sets nothing else up. The back key walks the WebView
 * history and sometimes offers a Unity Ads video; at the start of the history it asks before
 * quitting. The options menu drives the same WebView, and can wipe stored web data before opening
 * a login page. Touches are counted to request interstitials, and the interstitial's listener
 * shows each one as soon as it loads.
 */
package com.lansalia.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import lansalia.web.unityads.R;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class MainActivity extends Activity implements IUnityAdsListener {
	// These ids serve both as the item ids in onCreateOptionsMenu and as the case labels in
	// onOptionsItemSelected, so each value must stay unique.
	final int FORWARD = 0;
	final int REFRESH = 1;
	final int CLEARUSERDATA = 2;
	final int FEEDBACK = 3;
	final int QUIT = 4;
	final int UNITYADSLOGIN= 5;
	final int UDNLOGIN = 6;

	private WebView _webview;
	private AdView adView;
	private InterstitialAd mInterstitialAd;
	// Set only when the user accepts the video dialog and never reset, so after one acceptance the
	// offer is not shown again while this activity lives.
	boolean isWatchedAds = false;
	private int touchCnt = 0;
	// Counts only back presses that actually stepped back in WebView history.
	private int unityadsCnt = 0;

	private ProgressBar progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ConnectivityManager cm = (ConnectivityManager) 
				getSystemService(Context.CONNECTIVITY_SERVICE);

		// Devices without a given radio report no NetworkInfo for it
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifiConn = ni != null && ni.isConnected();
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isMobileConn = mobileInfo != null && mobileInfo.isConnected();
		// Without a connection the activity finishes before setContentView, so the view and ad
		// fields stay null.
		if(!isWifiConn && !isMobileConn){
			Toast.makeText(MainActivity.this, "Internet is not connected!", Toast.LENGTH_SHORT).show();
			this.finish();
		} else {
			setContentView(R.layout.main);

			// Must be assigned before the first load, because HelloWebViewClient shows and hides
			// this bar from its page callbacks.
			progress = findViewById(R.id.web_progress);

			_webview = findViewById(R.id.webview);
			_webview.setWebViewClient(new HelloWebViewClient());
			_webview.getSettings().setJavaScriptEnabled(true);
			_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			_webview.getSettings().setSupportMultipleWindows(false);
			_webview.getSettings().setSupportZoom(true);
			_webview.getSettings().setBuiltInZoomControls(true);
			_webview.getSettings().setBlockNetworkImage(false);
			_webview.getSettings().setLoadsImagesAutomatically(true);
			_webview.getSettings().setUseWideViewPort(true);
			_webview.getSettings().setDomStorageEnabled(true); 
			_webview.getSettings().setDisplayZoomControls(true);
			_webview.setHorizontalScrollbarOverlay(true);
			_webview.setVerticalScrollbarOverlay(true);
			_webview.getSettings().setSaveFormData(true);
			_webview.getSettings().setSavePassword(false);
			_webview.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
			// With LOAD_NO_CACHE every page is fetched from the network rather than from the
			// WebView cache.
			_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

			_webview.loadUrl("https://unityads.unity3d.com/admin/");
			
			// A banner failure is only logged, and setup goes on with the interstitial and Unity
			// Ads.
			try {
				AdRequest adRequest = new AdRequest.Builder().build( ); 
				adView = findViewById(R.id.adView);
				adView.loadAd(adRequest);
				
			} catch (Exception e) {
				Log.e("hotdeals", "Unable to load banner ads", e);
			}
			
			try {		   
				mInterstitialAd = new InterstitialAd(this);		  
				mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");  
			} catch (Exception e) {
				Log.e("hotdeals","Unable to load inter ads", e);
			}

			// Every interstitial load ends in immediate display, so each call to
			// requestNewInterstitial leads to an ad shown to the user.
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					}
				}
			});

			// Passes this activity as the Unity Ads listener; its callback methods below do
			// nothing.
			UnityAds.init(this, "YOUR_UNITY_ADS_GAME_ID", this);
			
		}

	}

	// Returning true after loading the URL in the same view keeps every link inside this WebView
	// instead of handing it to another app.
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);

			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling stops any page with a certificate error from loading.
			handler.cancel();
		}

		@Override
		public void onReceivedError(WebView view, int errorcode, String description, String failingUrl) {
			Toast.makeText(MainActivity.this, "ERROR : " + description, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progress.setVisibility(View.GONE);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if(_webview.canGoBack()){
				_webview.goBack();

				// Offer a Unity Ads video on every third back navigation
				unityadsCnt++;
				// The counter is tested after it is incremented, so it is 1, 4, 7 on the first,
				// fourth and seventh successful back step, and the offer comes on those steps.
				if(unityadsCnt%3 == 1) {
					// The dialog appears only when Unity Ads reports it can show a video and the
					// user has not accepted one before.
					if (UnityAds.canShow() && UnityAds.canShowAds() && !isWatchedAds) {
						new AlertDialog.Builder(MainActivity.this)
						.setTitle("Let's cheer for developers!")
						.setMessage("To watch ads for Unity Ads!")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton("welcome", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								UnityAds.show();
								Toast.makeText(MainActivity.this, "Thank you", Toast.LENGTH_LONG).show();
								isWatchedAds = true;
							}
						}).setNegativeButton("sorry", null).show();
					} 
				}
				// Returning before the super call keeps Android's default back action (finishing
				// the activity) from running.
				return false;
			} else if(!_webview.canGoBack()){
				new AlertDialog.Builder(MainActivity.this)
				.setTitle("Quit")
				.setMessage("Do you want to quit App?")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainActivity.this.finish();
						System.exit(0);
					}
				}).setNegativeButton("NO", null).show();
				return false;	
			}
		}
		return super.onKeyDown(keyCode, event);
	}


	// Deletes webview.db and webviewCache.db, cookies, web storage, form data and HTTP logins,
	// then reloads the current page.
	public void removeFormData() {
		deleteDatabase("webview.db");
		deleteDatabase("webviewCache.db");
		CookieManager.getInstance().removeAllCookies(null);
		WebStorage.getInstance().deleteAllData();
		WebViewDatabase.getInstance(this).clearFormData();
		WebViewDatabase.getInstance(this).clearHttpAuthUsernamePassword();
		_webview.reload();
	}

	public void sendEmail() {
		// ACTION_SENDTO with a mailto URI lets only email apps answer; if none is installed, the
		// exception becomes a toast.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mail.example"));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(MainActivity.this, "No mail app found", Toast.LENGTH_SHORT).show();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Items appear in the order they are added, so Quit comes last even though its id is 4.
		menu.add(0, FORWARD, 0, "Forward");
		menu.add(0, REFRESH, 0, "Refresh");
		menu.add(0, CLEARUSERDATA, 0, "Clear user data");
		menu.add(0, FEEDBACK, 0, "Feedback");
		menu.add(0, UNITYADSLOGIN, 0, "UnityAds Login Page");
		menu.add(0, UDNLOGIN, 0, "UDN Login Page");
		menu.add(0, QUIT, 0, "Quit");

		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case FORWARD:
			_webview.goForward();
			break;
		case REFRESH:
			_webview.reload();
			break;
		case CLEARUSERDATA:
			removeFormData();
			break;
		case FEEDBACK:
			sendEmail();
			break;
		case QUIT:
			finish();
			break;
		case UNITYADSLOGIN:
			// Stored cookies, web storage and saved logins are cleared first, so the login page
			// opens without the earlier session.
			removeFormData();
			_webview.loadUrl("https://unityads.unity3d.com/admin/#login");
			break;
		case UDNLOGIN:
			removeFormData();
			_webview.loadUrl("https://accounts.unity3d.com/sign-in");
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// None of these Unity Ads callbacks do anything, so isWatchedAds depends on the dialog button,
	// not on whether the video was watched or skipped.
	@Override
	public void onFetchCompleted() {

	}

	@Override
	public void onFetchFailed() {

	}

	@Override
	public void onHide() {
	}

	@Override
	public void onShow() {

	}

	@Override
	public void onVideoCompleted(String rewardItemKey, boolean skipped) {
	}

	@Override
	public void onVideoStarted() {

	}
	
	// Builds a new request on each call; the listener set in onCreate shows the ad once it has
	// loaded.
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {	

		// Request a new interstitial once every 20 touches
		touchCnt++;		
		// The counter is tested after it is incremented, so a request goes out on touches 1, 21,
		// 41 and so on.
		if(touchCnt % 20 == 1) {
			requestNewInterstitial();
		}	
		// The activity's onTouchEvent only gets touches that no view consumed, so touches the
		// WebView handles may not be counted.
		return super.onTouchEvent(event);
	}
}
