/*
 * Stand-in for the AdMob SDK's banner: a plain grey view of the banner's size that loads no ad,
 * since no ad server is reached from here.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	private final AdSize size;

	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		this.size = size;
		setBackgroundColor(Color.GRAY);
	}

	/**
	 * Empty here; the SDK's banner fetches an ad.
	 */
	public void loadAd(AdRequest request) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (size.width * density + 0.5f), widthMeasureSpec),
				resolveSize((int) (size.height * density + 0.5f), heightMeasureSpec));
	}
}
