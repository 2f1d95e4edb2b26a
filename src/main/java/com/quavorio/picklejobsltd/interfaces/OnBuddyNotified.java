package com.quavorio.picklejobsltd.interfaces;

import com.quavorio.picklejobsltd.model.Buddy;

/**
 * Two outcomes: success with the chosen Buddy, or an empty buddy list.
 */
public interface OnBuddyNotified {
	public void onSuccess(boolean sendSMS, boolean sendEmail, String subject, String body, Buddy buddy);
	public void onBuddyListEmpty();
}
