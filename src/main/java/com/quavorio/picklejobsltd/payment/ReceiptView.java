/*
 * Shows a payment receipt for one job as a bottom popup and lets the user email a snapshot of it.
 * Constructing the object inflates the layout, fills every line from the receipt and shows the
 * popup at once, so there is no separate show call. Most texts depend on whether the stored
 * username matches the job's poster (getUser) or assignee (getAssignedToUser), and on the job
 * status, which is compared by enum ordinal. The done button and the back key dismiss the popup.
 * The email button captures the top layout as a PNG, caches it and opens a share chooser.
 */
package com.quavorio.picklejobsltd.payment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.enumeration.EJobStatus;
import com.quavorio.picklejobsltd.model.PReceipt;
import com.quavorio.picklejobsltd.model.PUser;
import com.quavorio.picklejobsltd.services.CategoryService;
import com.quavorio.picklejobsltd.services.CommonService;
import com.quavorio.picklejobsltd.utils.DeviceUtils;
import com.quavorio.picklejobsltd.utils.Format;
import com.quavorio.picklejobsltd.utils.Preferences;
import com.quavorio.picklejobsltd.utils.Utils;

/**
 * The window on screen is the popupWindow field built in bindViews, not this instance.
 */
public class ReceiptView extends PopupWindow implements View.OnClickListener{
	
	private View parentView;
	private TextView lName, lblTitle,  lblJobTitle, lblCategory, lblPaidOn, lblEarned, lblNoFee;
	private Button bDone, bEmailReceipt;
	private RelativeLayout rProfile, rReceiptView;
	/**
	 * The popup that is displayed and dismissed; it is created in bindViews and used by the
	 * back-key listener and the done button.
	 */
	private PopupWindow popupWindow;
	private ImageView iProfilePicture, iVerificationIcon;
	private PReceipt receipt;
	private Context context;

	
	/**
	 * Fields are assigned before bindViews because binding reads context and receipt immediately;
	 * construction shows the popup as a side effect.
	 */
	public ReceiptView(Context context, PReceipt receipt, View parentView)
	{	
		super(context);
		this.context = context;
		this.receipt = receipt;
		this.parentView = parentView;
	
		bindViews();
	}


	private void bindViews() {
		
		// Inflated with no parent, so the root's layout size comes from the width and height
		// passed to the PopupWindow below.
		RelativeLayout relLayout = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_receipt_alert, null);
		// The root must be focusable in touch mode to receive key events; the listener dismisses
		// on back key down and returns false so the event still goes on to other handlers.
		relLayout.setFocusableInTouchMode(true);
		relLayout.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
				{
					popupWindow.dismiss();
				}
				return false;
			}
		});
		
		//Main views
		lName = (TextView) relLayout.findViewById(R.id.lblName);
		rProfile = (RelativeLayout) relLayout.findViewById(R.id.relProfile);
		rReceiptView = (RelativeLayout) relLayout.findViewById(R.id.relTop);
		
		//Profile views
		iProfilePicture = (ImageView) relLayout.findViewById(R.id.imProfilePicture);
		iVerificationIcon = (ImageView) relLayout.findViewById(R.id.verificationIcon);
		
		//Receipt view lines
		lblTitle = (TextView) relLayout.findViewById(R.id.lblJobReceipt);
		lblCategory = (TextView) relLayout.findViewById(R.id.lblCategory);
		lblJobTitle = (TextView) relLayout.findViewById(R.id.lblJobTitle);
		lblPaidOn = (TextView) relLayout.findViewById(R.id.lblPaidOn);
		lblEarned = (TextView) relLayout.findViewById(R.id.lblCardDetails);
		lblNoFee = (TextView) relLayout.findViewById(R.id.lblNoFee);
		
		//Buttons
		bDone = (Button) relLayout.findViewById(R.id.btnDone);
		bDone.setOnClickListener(this);
		
		bEmailReceipt = (Button) relLayout.findViewById(R.id.btnEmailReceipt);
		bEmailReceipt.setOnClickListener(this);
		
		// Runs before the popup is shown, so the no-fee note already has its final visibility when
		// it first appears.
		checkForFeeStatus();
		
		//Show view on top of all other elements in the current activity
		//Full screen width and popup height from the device dimensions
		popupWindow = new PopupWindow(relLayout, LayoutParams.MATCH_PARENT,  DeviceUtils.getPopUpHeight());
		//Show at the bottom, above the navigation bar
		popupWindow.showAtLocation(relLayout, Gravity.BOTTOM, 0, DeviceUtils.getBottomNavigationHeight(context)); 
		//Set popup window as focusable
		popupWindow.setFocusable(true); 
		popupWindow.setAnimationStyle(R.style.popupWindowAnimation);  
		popupWindow.update();     
		
		// Passing false leaves the title text as set in the layout, since the title is only
		// replaced when an email is requested.
		setupReceipt(false);
	}

	//Show the no-fee note to the assigned user when no receiver fee was deducted
	
	private void checkForFeeStatus() {
		// Compares the assignee's username with the stored username; an assignee viewing a receipt
		// with receiver fee 0 sees the note, while the poster, or an assignee with a fee above 0,
		// does not.
		if(receipt.getJob().getAssignedToUser().getUsername().equals(Preferences.getUserName()) && receipt.getReceiverFee() == 0)
			lblNoFee.setVisibility(View.VISIBLE);
		else
			lblNoFee.setVisibility(View.GONE);
		
		
	}

	/**
	 * Fills category, description, headline, counterpart profile, amount line and payment date.
	 * For the headline and profile, a poster-side cancellation names the poster (or "you" if the
	 * viewer is the poster), and an assignee-side cancellation names the assignee in the same way.
	 * Any other status is treated as completed and names whoever is not the viewer.
	 */
	private void setupReceipt(boolean isEmailRequested) {

		//Set up views with job description, category and receipt to the user
		lblCategory.setText(CategoryService.nameForCategory(receipt.getJob().getCategory()));
		lblJobTitle.setText(receipt.getJob().getDescription());
		
		
		if(isEmailRequested)
			lblTitle.setText(isEmailRequested ? PApplication.getStringValue(R.string.alert_pickle_receipt_title):PApplication.getStringValue(R.string.alert_job_receipt));
	
		//Job was cancelled by the employer
		if(receipt.getJob().getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYER.ordinal() || receipt.getJob().getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_CANCELATION.ordinal()) {
		
			if (receipt.getJob().getUser().getUsername().equals(Preferences.getUserName()))
				lName.setText(Html.fromHtml(String.format(PApplication.getStringValue(R.string.alert_receipt_cancelled), PApplication.getStringValue(R.string.common_you))));
			else
				lName.setText(Html.fromHtml(String.format(PApplication.getStringValue(R.string.alert_receipt_cancelled), receipt.getJob().getUser().getFirstName())));
	
			setProfile(receipt.getJob().getUser());
		}
		
		 //Job was cancelled by the employee
		else if(receipt.getJob().getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYEE.ordinal() || receipt.getJob().getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION.ordinal() ) {
			
			if (receipt.getJob().getAssignedToUser().getUsername().equals(Preferences.getUserName()))
				lName.setText(Html.fromHtml(String.format(PApplication.getStringValue(R.string.alert_receipt_cancelled), PApplication.getStringValue(R.string.common_you))));
			else
				lName.setText(Html.fromHtml(String.format(PApplication.getStringValue(R.string.alert_receipt_cancelled), receipt.getJob().getAssignedToUser().getFirstName())));
	
			setProfile(receipt.getJob().getAssignedToUser());
		}
		
		//Job completed earnings or expenses detection
		else
		{	
			if(receipt.getJob().getUser().getUsername().equals(Preferences.getUserName()))
			{
					lName.setText(Html.fromHtml(String.format(PApplication.getStringValue(R.string.alert_receipt_completed_job), receipt.getJob().getAssignedToUser().getFirstName())));
					setProfile(receipt.getJob().getAssignedToUser());
			}
			else
			{
					lName.setText(Html.fromHtml(String.format(PApplication.getStringValue(R.string.alert_receipt_you_completed_job), receipt.getJob().getUser().getFirstName())));
					setProfile(receipt.getJob().getUser());
			}
		
		}
			
		/****Set up the income of expense status****/
		
		//User is the employer and the job was completed or cancelled by the employer
		if((receipt.getJob().getUser().getUsername().equals(Preferences.getUserName()) && (receipt.getJob().getStatus() == EJobStatus.STATUS_FINISHED.ordinal() || 
				receipt.getJob().getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_RATING.ordinal() || receipt.getJob().getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_RATING.ordinal() || 
		   		receipt.getJob().getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYER.ordinal() || receipt.getJob().getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_CANCELATION.ordinal()))) {
					lblEarned.setText(Html.fromHtml(String.format(PApplication.getStringValue(R.string.alert_receipt_paid), Format.formatPriceWithSymbol(receipt.getPaidAmount()), receipt.getCardEnding())));
		}	  
	 
	 	//User is the employee and the job was cancelled by the employee
	 	else if(( receipt.getJob().getAssignedToUser().getUsername().equals(Preferences.getUserName()) && (receipt.getJob().getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYEE.ordinal() || receipt.getJob().getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION.ordinal()))) {
	 		lblEarned.setText(Html.fromHtml(String.format(PApplication.getStringValue(R.string.alert_receipt_paid), Format.formatPriceWithSymbol(receipt.getPaidAmount()), receipt.getCardEnding())));
	 	}
		
		else{
			lblEarned.setText(Html.fromHtml(String.format(PApplication.getStringValue(R.string.alert_receipt_earned), Format.formatPriceWithSymbol(receipt.getReceivedAmount()), receipt.getCardEnding())));
		}
		
		// Date and time both come from getDatePaid and are formatted separately into the two
		// placeholders.
		lblPaidOn.setText(Html.fromHtml(String.format(PApplication.getStringValue(R.string.alert_receipt_paid_date), Format.receiptDate(receipt.getDatePaid()), Format.receiptTime(receipt.getDatePaid()))));
	
	}
	
	//Set profile image and verification icon for the given user
	private void setProfile(PUser user) {
		CommonService.setProfileImage(user.getProfileImageUrl(), iProfilePicture);
		iVerificationIcon.setVisibility(user.isVerified() ? View.VISIBLE : View.GONE);
	}


	@Override
	public void onClick(View view) {
	
		switch (view.getId()) {
	
			case R.id.btnDone:
				popupWindow.dismiss();	
				break;
				
			case R.id.btnEmailReceipt:
				emailReceipt();
				break;
			default:
				break;
			}	
	}

	
	private void emailReceipt() {
		
		// The buttons are hidden while the snapshot is taken and made visible again right after,
		// keeping them out of the image.
		bDone.setVisibility(View.INVISIBLE);
		bEmailReceipt.setVisibility(View.INVISIBLE);
		
		//Generate receipt image from main top layout
		rReceiptView.setDrawingCacheEnabled(true); 
		Bitmap drawingCache = rReceiptView.getDrawingCache(true);
		// The cached bitmap belongs to the view and is released by destroyDrawingCache, so an
		// ARGB_8888 copy is kept for saving.
		Bitmap receiptImaage = drawingCache.copy(Bitmap.Config.ARGB_8888, false);
		rReceiptView.destroyDrawingCache();
		
		bDone.setVisibility(View.VISIBLE);
		bEmailReceipt.setVisibility(View.VISIBLE);
		
		// One name per job; for example, job id 42 gives RE_42.png.
		String fileName = "RE_"+receipt.getJob().getJobId()+".png";
		
		 //Store the image in the application's cache
        Utils.createCachedImage(context, fileName, receiptImaage);
		
		//Build email intent and set receipt image as attachment
        
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("image/png");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(PApplication.getStringValue(R.string.alert_pickle_receipt_title), receipt.getJob().getJobId()));
        // The stream URI ends with the same file name passed to createCachedImage, so the two must
        // change together.
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.quavorio.picklejobsltd.utils/"+fileName));
        // The chooser lists any app that accepts an image/png share, not only email apps.
        context.startActivity(Intent.createChooser(emailIntent, PApplication.getStringValue(R.string.alert_pickle_sending_receipt)));
        
	}


	
}
