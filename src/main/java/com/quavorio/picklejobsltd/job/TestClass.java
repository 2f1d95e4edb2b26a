/*
 * Runs a hard-coded card through client-side checks and, if they pass, asks Stripe for a token
 * using the publishable key from StripeAPI. A "Success" toast appears when the token arrives. If
 * the checks fail, it reports the first failing part, testing the number, then the expiry and then
 * the CVC.
 */
package com.quavorio.picklejobsltd.job;

import android.widget.Toast;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.networking.StripeAPI;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.exception.AuthenticationException;

public class TestClass {

	public static void makePayment() {

		Card card = new Card("4242424242424242", 4, 2015, "123");
		boolean validation = card.validateCard();
		if (validation) {
		    try {
		        Stripe stripe = new Stripe(StripeAPI.getPublishableKey());
		        // The token request is asynchronous, so the result arrives in this callback, and
		        // errors are only printed.
		        stripe.createToken(card, new TokenCallback() {
                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onSuccess(Token token) {

                        showToast("Success");
                    }

                });
		    } catch (AuthenticationException e) {
		    	// The Stripe constructor can reject the key with AuthenticationException, which is
		    	// printed here with no toast shown.
		    	e.printStackTrace();
		    }
		} else if (!card.validateNumber()) {
			showToast(PApplication.getStringValue(R.string.stripe_invalid_card_number));
		} else if (!card.validateExpiryDate()) {
			showToast(PApplication.getStringValue(R.string.stripe_invalid_expiry_date));
		} else if (!card.validateCVC()) {
			showToast(PApplication.getStringValue(R.string.stripe_invalid_cvv));
		} else {
			// Reached when validateCard fails even though the separate number, expiry and CVC
			// checks each pass.
			showToast(PApplication.getStringValue(R.string.stripe_invalid_card_details));
		}
	}

	private static void showToast(String message) {
		Toast.makeText(PApplication.getContext(), message, Toast.LENGTH_SHORT).show();
	}

}
