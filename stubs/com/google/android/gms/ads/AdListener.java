/* Stand-in for Google Mobile Ads' AdListener: the callback for a loaded ad. */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
