package com.quavorio.picklejobsltd.interfaces;

public interface PriceChangeListener {
	void onPriceCancel();
	/**
	 * Cancel and change are separate callbacks; a change carries price and view id.
	 */
	void onPriceChange(float price, int viewId);
}
