package com.quavorio.picklejobsltd.interfaces;

public interface PriceChangeListener {
	void onPriceCancel();
	/**
	 * Cancel and change are separate callbacks; a change carries price and quantity.
	 */
	void onPriceChange(float price, int quantity);
}
