/*
 * Stand-in for the AdMob SDK's banner size: no ad service is reached from here.
 */
package com.google.ads;

public class AdSize {
	/** The standard banner, 320x50 dp. */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width, height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
