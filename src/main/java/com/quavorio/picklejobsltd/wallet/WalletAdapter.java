/*
 * Builds one list row per receipt for the wallet screen. Each row shows the other party's profile
 * image and verification badge, an HTML status line naming the amount, an optional
 * converted-amount line, a no-fee notice, and a bottom image on the last row only. getView
 * inflates or reuses a row and points the view fields at that row's children. setupReceipt then
 * picks the texts by job status and by whether the current user is the job's owner or its
 * assignee, and checkForFeeStatus sets the notice. Because the view fields hold whichever row is
 * being bound, the helper methods are only meaningful during a getView call.
 */
package com.quavorio.picklejobsltd.wallet;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.enumeration.EJobStatus;
import com.quavorio.picklejobsltd.model.PReceipt;
import com.quavorio.picklejobsltd.services.CommonService;
import com.quavorio.picklejobsltd.utils.Format;
import com.quavorio.picklejobsltd.utils.Preferences;

import java.util.ArrayList;

public class WalletAdapter extends ArrayAdapter<PReceipt> {

	private Context context;
	/**
	 * Same list passed to the superclass; its size is used to find the last row.
	 */
	private ArrayList<PReceipt> receipts;
	/**
	 * These fields are overwritten on every getView call and point at the row currently being
	 * bound.
	 */
	private TextView tJobStatus, tConverted, tFeeStatus;
	private ImageView iProfile, iVerificationIcon, iWalletBottom;

	public WalletAdapter(Context context, ArrayList<PReceipt> receipts) {
		super(context, 0, receipts);
		this.context = context;
		this.receipts = receipts;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PReceipt receipt = getItem(position);

		// A recycled row is reused as is; only a missing row is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.list_receipt, parent, false);
		}

		// Lookups run on every call because there is no view holder, and they must come before
		// setupReceipt and checkForFeeStatus, which write through these fields.
		iProfile = (ImageView) convertView.findViewById(R.id.imProfilePicture);
		tJobStatus = (TextView) convertView.findViewById(R.id.lblJobStatus);
		tConverted = (TextView) convertView
				.findViewById(R.id.lblConvertedAmount);
		iWalletBottom = (ImageView) convertView.findViewById(R.id.imgWalletEnd);
		tFeeStatus = (TextView) convertView.findViewById(R.id.lblNoFee);
		iVerificationIcon = (ImageView) convertView
				.findViewById(R.id.verificationIcon);

		// Reset because a recycled row may still show an earlier receipt's converted line;
		// setupReceipt shows it again only when a processed amount exists.
		tConverted.setVisibility(View.GONE);

		// With three receipts, positions 0 and 1 hide the bottom image and position 2 shows it.
		if (position < receipts.size() - 1) {
			iWalletBottom.setVisibility(View.GONE);
		} else {
			iWalletBottom.setVisibility(View.VISIBLE);
		}

		setupReceipt(receipt);
		checkForFeeStatus(receipt);

		// When there is no converted line, the status text is centred in the row.
		if (tConverted.getVisibility() == View.GONE) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tJobStatus
					.getLayoutParams();
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.TRUE);
			tJobStatus.setLayoutParams(layoutParams);
		}

		return convertView;
	}

	/**
	 * The notice shows only when the current user is the assignee, the receiver fee is exactly 0,
	 * and the job status is finished.
	 */
	private void checkForFeeStatus(PReceipt receipt) {
		// check to fixer
		if (receipt
				.getJob()
				.getAssignedToUser()
				.getUsername()
				.equals(Preferences.getUserName())
				&& receipt.getReceiverFee() == 0
				&& receipt.getJob().getStatus() == EJobStatus.STATUS_FINISHED
						.ordinal()) {

			tFeeStatus.setVisibility(View.VISIBLE);
		} else {
			tFeeStatus.setVisibility(View.GONE);
		}
	}

	/**
	 * Chooses among three status groups: cancelled by the owner (or waiting for the worker to
	 * confirm that cancellation), cancelled by the worker (or waiting for the owner to confirm),
	 * and every other status, which is treated as a completed job. The profile image and badge
	 * always show the other party. The amount is the paid one when the current user pays and the
	 * received one when they receive.
	 */
	private void setupReceipt(PReceipt receipt) {

		// Red is the default for each bind, because a recycled row may still carry the blue set
		// for earnings.
		tConverted.setTextColor(PApplication.getContext().getResources()
				.getColor(R.color.pFontRed));
		StringBuilder message = new StringBuilder();

		if (receipt.getJob().getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYER
				.ordinal()
				|| receipt
						.getJob()
						.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_CANCELATION
						.ordinal()) {
			CommonService.setProfileImage(receipt.getJob()
					.getUser().getProfileImageUrl(), iProfile);
			// set the verified icon
			checkifOwnerIsVerified(receipt);

			// The current user is the owner who cancelled, so the paid amount is shown.
			if (receipt.getJob().getUser().getUsername()
					.equals(Preferences.getUserName())) {
				message.append(String.format(
						PApplication
								.getStringValue(R.string.wallet_job_cancelled_by_you),
						Format.formatPriceWithSymbol(receipt
								.getPaidAmount())));
				if (receipt.getProcessedPaidAmount() != null) {
					tConverted.setVisibility(View.VISIBLE);
					tConverted.setText(Html.fromHtml(String.format(PApplication.getStringValue(R.string.wallet_converted_to),
									receipt.getProcessedPaidAmount())));
				}
			} else {
				// job was cancelled by other
				message = new StringBuilder();
				// The other party is the owner, and the owner's first name is shown with the
				// received amount.
				message.append(String
						.format(PApplication
								.getStringValue(R.string.wallet_job_cancelled_by_other),
								receipt.getJob().getUser()
										.getFirstName(), Format
										.formatPriceWithSymbol(receipt
												.getReceivedAmount())));
				if (receipt.getProcessedReceivedAmount() != null) {
					tConverted.setVisibility(View.VISIBLE);
					tConverted.setText(Html.fromHtml(String.format(PApplication.getStringValue(R.string.wallet_converted_to),
									receipt.getProcessedReceivedAmount())));
				}
			}

		} else if (receipt.getJob().getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYEE
				.ordinal()
				|| receipt
						.getJob()
						.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION
						.ordinal()) {
			message = new StringBuilder();
			CommonService
					.setProfileImage(receipt.getJob()
							.getAssignedToUser().getProfileImageUrl(),
							iProfile);

			checkifFixerIsVerified(receipt);

			// The current user is the assignee who cancelled, so the paid amount is shown.
			if (receipt
					.getJob()
					.getAssignedToUser()
					.getUsername()
					.equals(Preferences.getUserName())) {
				message.append(String
						.format(PApplication
								.getStringValue(R.string.wallet_job_cancelled_by_you),
								Format.formatPriceWithSymbol(receipt
										.getPaidAmount())));
				if (receipt.getProcessedPaidAmount() != null) {
					tConverted.setVisibility(View.VISIBLE);
					tConverted.setText(Html.fromHtml(String.format(PApplication.getStringValue(R.string.wallet_converted_to),
									receipt.getProcessedPaidAmount())));
				}
			} else {
				message = new StringBuilder();
				// The current user is the owner, and the assignee's first name is shown with the
				// received amount.
				message.append(String
						.format(PApplication
								.getStringValue(R.string.wallet_job_composed_with),
								receipt.getJob().getAssignedToUser()
										.getFirstName(), Format
										.formatPriceWithSymbol(receipt
												.getReceivedAmount())));
				if (receipt.getProcessedReceivedAmount() != null) {
					tConverted.setVisibility(View.VISIBLE);

					tConverted.setText(Html.fromHtml(String.format(PApplication.getStringValue(R.string.wallet_converted_to),
									receipt.getProcessedReceivedAmount())));
				}
			}
		} else {
			// This branch covers finished and rating statuses and also any status not matched
			// above.
			if (receipt
					.getJob()
					.getAssignedToUser()
					.getUsername()
					.equals(Preferences.getUserName())) {
				CommonService.setProfileImage(receipt.getJob()
						.getUser().getProfileImageUrl(), iProfile);

				checkifOwnerIsVerified(receipt);

				message.append(String
						.format(PApplication
								.getStringValue(R.string.wallet_job_completed_for),
								receipt.getJob().getUser()
										.getFirstName(), Format
										.formatPriceWithSymbol(receipt
												.getReceivedAmount())));
				if (receipt.getProcessedReceivedAmount() != null) {
					tConverted.setVisibility(View.VISIBLE);
					tConverted.setText(Html.fromHtml(String.format(PApplication.getStringValue(R.string.wallet_converted_to),
									receipt.getProcessedReceivedAmount())));
					// Blue marks a converted earning; every other converted line stays red.
					tConverted.setTextColor(PApplication.getContext()
							.getResources().getColor(R.color.pFontBlue));
				}
			} else {
				CommonService.setProfileImage(receipt.getJob()
						.getAssignedToUser().getProfileImageUrl(), iProfile);

				checkifFixerIsVerified(receipt);

				message = new StringBuilder();
				// The current user is the owner here, so the assignee's name appears with the
				// amount paid.
				message.append(String
						.format(PApplication
								.getStringValue(R.string.wallet_job_completed_by),
								receipt.getJob().getAssignedToUser()
										.getFirstName(), Format
										.formatPriceWithSymbol(receipt
												.getPaidAmount())));
				if (receipt.getProcessedPaidAmount() != null) {
					tConverted.setVisibility(View.VISIBLE);

					tConverted.setText(Html.fromHtml(String.format(PApplication.getStringValue(R.string.wallet_converted_to),
									receipt.getProcessedPaidAmount())));
				}
			}
		}
		// The message is parsed as HTML, so the string resources can carry markup.
		tJobStatus.setText(Html.fromHtml(message.toString()));
	}
	
	/**
	 * Badge reflects the assignee's verification.
	 */
	private void checkifFixerIsVerified(PReceipt receipt) {
		iVerificationIcon.setVisibility(receipt.getJob()
				.getAssignedToUser().isVerified() ? View.VISIBLE
				: View.GONE);
		
	}
	
	/**
	 * Badge reflects the owner's verification.
	 */
	private void  checkifOwnerIsVerified(PReceipt receipt) {
		iVerificationIcon.setVisibility(receipt.getJob()
				.getUser().isVerified() ? View.VISIBLE
				: View.GONE);
	}
}
