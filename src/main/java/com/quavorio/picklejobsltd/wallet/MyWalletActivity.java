/*
 * Shows the current user's wallet: a list of receipts read from the local database, totals earned
 * and spent, and a receipt detail view opened on tap or, when the screen starts with a job id, for
 * that job. onCreate binds views, fills the list and totals from local data, then sends a receipts
 * request to the server. On success, the list and totals are rebuilt from the database again. The
 * receipts field is shared by refreshAdapter and setUpTotalAmount, so the totals are computed only
 * after that list has been reloaded.
 */
package com.quavorio.picklejobsltd.wallet;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.baseclasses.PickleActivity;
import com.quavorio.picklejobsltd.enumeration.EJobStatus;
import com.quavorio.picklejobsltd.model.PReceipt;
import com.quavorio.picklejobsltd.networking.Request;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.payment.ReceiptView;
import com.quavorio.picklejobsltd.utils.Format;
import com.quavorio.picklejobsltd.utils.Key;
import com.quavorio.picklejobsltd.utils.Preferences;

import java.util.ArrayList;

public class MyWalletActivity extends PickleActivity implements
		AdapterView.OnItemClickListener {

	private ListView lReceipts;
	private WalletAdapter walletAdapter;
	private ArrayList<PReceipt> receipts;
	private TextView tTotalSpent, tTotalEarnings, tEmptyWallet;
	private Context context;
	/**
	 * Job whose receipt opens automatically; 0 means none.
	 */
	private int jobId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);

		bindViews();
		refreshAdapter();
		refreshWallet();
	}

	private void bindViews() {
		PApplication.getInstance().sendAnalyticsAction(getString(R.string.earnings));

		context = this;
		lReceipts = (ListView) findViewById(R.id.listPayments);
		tTotalEarnings = (TextView) findViewById(R.id.txtTotalEarnings);
		tTotalSpent = (TextView) findViewById(R.id.txtTotalSpent);
		tEmptyWallet = (TextView) findViewById(R.id.lblWalletEmpty);

		// Defaults to 0 when the extra is missing, and only a positive id triggers the automatic
		// opening.
		jobId = getIntent().getIntExtra(Key.JOB_ID, 0);
		if (jobId > 0) {
			// Posting to the root view runs the lookup on a later pass of the main thread, after
			// onCreate has finished and the views are attached.
			findViewById(R.id.relParent).post(new Runnable() {
				public void run() {
					PReceipt pReceipt = dbAdapter.getReceipt()
							.getReceiptsForUserWithJobId(jobId);
					// Null means no receipt is stored for that job, so nothing opens.
					if (pReceipt != null) {
						new ReceiptView(MyWalletActivity.this.context, pReceipt,
								getCurrentParent());
					}
				}
			});
		}

	}

	/**
	 * Each call builds a new adapter from a fresh database read rather than updating the old one.
	 */
	private void refreshAdapter() {
		receipts = DB().getReceipt().getReceiptsForUser();
		// check if wallet is empty or not (required in view)
		if (receipts.size() == 0) {
			tEmptyWallet.setVisibility(View.VISIBLE);
		} else {
			tEmptyWallet.setVisibility(View.GONE);
		}
		// Must run after receipts is reassigned, because the totals iterate that list.
		setUpTotalAmount();
		walletAdapter = new WalletAdapter(this, receipts);

		lReceipts.setAdapter(walletAdapter);
		lReceipts.setOnItemClickListener(this);
	}

	
	/**
	 * Adds each receipt to earnings or spending based on its job status, which is used as an index
	 * into EJobStatus. For finished, rating and owner-cancelled statuses, the assignee is the one
	 * credited. For worker-cancelled statuses, the owner is credited. Any other status adds
	 * nothing. For example, two finished receipts, one where the user is the assignee receiving 40
	 * and one assigned to someone else with 25 paid, give earnings 40 and spent 25.
	 */
	private void setUpTotalAmount() {

		float totalSpent = 0, totalEarning = 0;
		for (PReceipt receipt : receipts) {
			// A stored status outside the enum's range throws ArrayIndexOutOfBoundsException here.
			EJobStatus status = EJobStatus.values()[receipt.getJob()
					.getStatus()];
			switch (status) {
			case STATUS_CANCELLED_BY_EMPLOYER:
			case STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_CANCELATION:
			case STATUS_FINISHED:
			case STATUS_WAITING_FOR_EMPLOYER_RATING:
			case STATUS_WAITING_FOR_EMPLOYEE_RATING:
				if (receipt.getJob().getAssignedToUser().getUsername()
						.equals(Preferences.getUserName())) {
					totalEarning += receipt.getReceivedAmount();
				} else {
					totalSpent += receipt.getPaidAmount();
				}
				break;
			case STATUS_CANCELLED_BY_EMPLOYEE:
			case STATUS_WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION:
				// In cancellations by the worker, the job owner (getUser) receives the received
				// amount.
				if (receipt.getJob().getUser().getUsername()
						.equals(Preferences.getUserName())) {
					totalEarning += receipt.getReceivedAmount();
				} else {
					totalSpent += receipt.getPaidAmount();
				}
				break;
			default:
				break;
			}
		}

		tTotalEarnings
				.setText(Format.formatPriceWithSymbol(totalEarning));
		tTotalSpent.setText(Format.formatPriceWithSymbol(totalSpent));

	}

	private void refreshWallet() {
		// The activity is the listener, so a successful reply arrives in onConnectionSuccess.
		Request.getInstance().pUserReceiptRequest(null, this, this);
	}

	public void onClick(View v) {
		// Only the back image is handled, and it simply closes the screen.
		switch (v.getId()) {
		case R.id.imBack:
			finish();
			break;
		}

	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		PReceipt receipt = (PReceipt) parent.getItemAtPosition(position);
		new ReceiptView(context, receipt, getCurrentParent());
	}

	@Override
	public void onConnectionSuccess(Response response) {
		super.onConnectionSuccess(response);

		// Rebuilds the list and totals so that receipts stored after the reply are shown.
		refreshAdapter();
	}

}
