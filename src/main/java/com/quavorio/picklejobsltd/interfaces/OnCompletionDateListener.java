package com.quavorio.picklejobsltd.interfaces;

public interface OnCompletionDateListener {
	void onDateCancel();

	/**
	 * The chosen date arrives twice, as an ISO string and a display string.
	 */
	void onDateChange(int offset, String ISOdate, String displayDate);
}
