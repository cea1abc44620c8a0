// Stand-in for Google Mobile Ads' banner AdView: an empty slot that logs its requests.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		// Only logs; the real AdView fetches and shows a banner.
		Log.i("AdView", "loadAd");
	}
}
