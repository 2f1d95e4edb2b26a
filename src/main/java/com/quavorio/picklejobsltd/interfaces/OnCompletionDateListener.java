/*
 * Date picker callback: either a cancellation, or a change carrying the view id and two date
 * strings.
 */
package com.quavorio.picklejobsltd.interfaces;

public interface OnCompletionDateListener {
	void onDateCancel();

	void onDateChange(int viewId, String uiDate, String dueDate);
}
