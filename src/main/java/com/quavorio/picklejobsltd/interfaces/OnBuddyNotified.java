package com.quavorio.picklejobsltd.interfaces;

import com.quavorio.picklejobsltd.model.Buddy;

/**
 * Two outcomes: success with the created Buddy, or an empty buddy list.
 */
public interface OnBuddyNotified {
	public void onSuccess(boolean showDialog, boolean buddyList, String facebook, String mail, Buddy createdBuddy);
	public void onBuddyListEmpty();
}
