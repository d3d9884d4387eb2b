/*
 * Stand-in for the AdMob SDK's banner view: it asks no server; a loaded ad shows the
 * network's name as plain text, so the banner is seen.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the text at once, where the SDK loads asynchronously.
	 */
	public void loadAd(AdRequest request) {
		setText("AdMob");
	}
}
