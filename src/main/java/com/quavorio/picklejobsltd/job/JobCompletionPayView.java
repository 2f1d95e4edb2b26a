/*
 * Shows a bottom sheet that either confirms a finished job with its total payout or cancels it for
 * a fee, chosen by the alert type passed in. The constructor inflates the layout and shows an
 * inner PopupWindow at once, then sets the visible buttons, header, profile and an embedded
 * JobView from the alert type. Pay buttons open a PaymentView, and the goods button opens a
 * PriceSelector whose onPriceChange callback rewrites the job's goods price and recomputes the
 * payout. The class is its own network, payment, click and price listener, and it reports closing
 * or paid completion through OnJobCompletionListener.
 */
package com.quavorio.picklejobsltd.job;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.enumeration.EAlertType;
import com.quavorio.picklejobsltd.enumeration.EPaymentType;
import com.quavorio.picklejobsltd.interfaces.PriceChangeListener;
import com.quavorio.picklejobsltd.model.ErrorCode;
import com.quavorio.picklejobsltd.model.PJob;
import com.quavorio.picklejobsltd.networking.Request;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.payment.PaymentView;
import com.quavorio.picklejobsltd.profile.ProfileRatingActivity;
import com.quavorio.picklejobsltd.services.CommonService;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.utils.DeviceUtils;
import com.quavorio.picklejobsltd.utils.Format;
import com.quavorio.picklejobsltd.utils.NumericParser;
import com.quavorio.picklejobsltd.utils.PriceSelector;

import java.util.ArrayList;
import java.util.Iterator;

public class JobCompletionPayView extends PopupWindow implements VPAPIRequest.OnNetworkListener, View.OnClickListener, PaymentView.OnClickListener, PriceChangeListener {
    private Context context;
    private RelativeLayout rTop;
    private PJob job;
    private RelativeLayout rProfile;
    private TextView lName;
    private ImageView iProfilePicture;
    private ImageButton bClose;
    private Button bTotalPayout;
    private Button bCancelAndPay;
    private TextView lJobStatus;
    private TextView lStatusMessage;
    private Button bChangeGoods;
    /**
     * Holds every action button that enableButtons hides before revealing the chosen ones;
     * bindViews replaces it with a fresh list of the three buttons.
     */
    private ArrayList<Button> allButtons = new ArrayList<>();
    private PaymentView paymentView;
    /**
     * This field and onPaymentClickListener both hold this instance, so Request and PaymentView
     * call back into the methods below.
     */
    private VPAPIRequest.OnNetworkListener onNetworkListener;
    private PaymentView.OnClickListener onPaymentClickListener;
    /**
     * Overlay made visible while a PaymentView is open and hidden again in onPaymentClick.
     */
    private View transparentView;
    private View parentView;
    private EAlertType alertType;
    private JobView jobView;
    private OnJobCompletionListener onJobCompletionListener;
    private PopupWindow popupWindow;
    /**
     * Lower bound handed to the PriceSelector when the goods price is edited.
     */
    private float goodMinPrice;
    /**
     * Created lazily on the first Change Goods click and reused afterwards.
     */
    private PriceSelector priceSelector;
    private ImageView iVerificationIcon;

    public JobCompletionPayView(Context context, PJob job, View parentView, OnJobCompletionListener onJobCompletionListener, EAlertType alertType, float goodMinPrice) {
        super(context);

        this.context = context;
        this.job = job;
        this.parentView = parentView;
        this.onJobCompletionListener = onJobCompletionListener;
        this.alertType = alertType;
        this.goodMinPrice = goodMinPrice;

        // All setup runs inside the constructor, so the popup is already on screen when the
        // constructor returns.
        bindViews();
    }

    private void bindViews() {
        onNetworkListener = this;
        onPaymentClickListener = this;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout pView = (RelativeLayout) inflater.inflate(R.layout.view_job_completion_alert, null);

        // The root view must be focusable for its key listener to receive the back key handled
        // below.
        pView.setFocusableInTouchMode(true);

        pView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of a press is handled, and false is returned so the event
                // is not consumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // Back dismisses the popup without calling onJobCompletionListener,
                            // unlike the close button in onClick.
                            popupWindow.dismiss();
                    }
                }

                return false;
            }
        });

        lName = (TextView) pView.findViewById(R.id.lblName);

        rTop = (RelativeLayout) pView.findViewById(R.id.relTop);

        rProfile = (RelativeLayout) pView.findViewById(R.id.relProfile);
        rProfile.setOnClickListener(this);

        iProfilePicture = (ImageView) pView.findViewById(R.id.imProfilePicture);
        iVerificationIcon = (ImageView) pView.findViewById(R.id.verificationIcon);

        lJobStatus = (TextView) pView.findViewById(R.id.lblJobStatus);
        lStatusMessage = (TextView) pView.findViewById(R.id.lblJobStatusMessage);

        transparentView = pView.findViewById(R.id.transParentView);

        bClose = (ImageButton) pView.findViewById(R.id.imClose);
        bClose.setOnClickListener(this);

        bCancelAndPay = (Button) pView.findViewById(R.id.btnCancelJobAndPay);
        bCancelAndPay.setOnClickListener(this);

        bTotalPayout = (Button) pView.findViewById(R.id.btnConfirmAndPay);
        bTotalPayout.setOnClickListener(this);

        bChangeGoods = (Button) pView.findViewById(R.id.btnChangeGoods);
        bChangeGoods.setOnClickListener(this);

        // Dismissal elsewhere in this class goes through this popupWindow field.
        popupWindow = new PopupWindow(pView, ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.getPopUpHeight());

        // Anchored to the bottom and lifted by the bottom navigation height so the sheet sits
        // above that bar.
        popupWindow.showAtLocation(pView, Gravity.BOTTOM, 0, DeviceUtils.getBottomNavigationHeight(context));

        // Focusability is changed after showing, so the update call below is what applies it to
        // the visible window.
        popupWindow.setFocusable(true);

        popupWindow.setAnimationStyle(R.style.popupWindowAnimation);

        popupWindow.update();

        allButtons = new ArrayList<>();

        allButtons.add(bCancelAndPay);

        allButtons.add(bTotalPayout);

        allButtons.add(bChangeGoods);

        // Order matters: setAlertType needs allButtons filled for enableButtons, and setUpProfile
        // runs after setJobCancellationDetails, so its choice of profile wins for cancellations.
        setAlertType();

        setUpHeader();

        setUpProfile();

        addJobView();
    }

    /**
     * Completed jobs show the payout and Change Goods buttons; cancellations show only Cancel and
     * Pay. Any other alert type leaves button visibility as the layout defines it.
     */
    private void setAlertType() {
        switch (alertType) {
            case JOB_COMPLETED:
                bClose.setVisibility(View.VISIBLE);

                ArrayList<Button> completedTypeButtons = new ArrayList<>();

                completedTypeButtons.add(bTotalPayout);
                completedTypeButtons.add(bChangeGoods);

                enableButtons(completedTypeButtons);

                setJobCompletedDetails();
                break;
            case JOB_CANCELLATION:
                bClose.setVisibility(View.VISIBLE);

                ArrayList<Button> cancellationTypeButtons = new ArrayList<>();

                cancellationTypeButtons.add(bCancelAndPay);

                enableButtons(cancellationTypeButtons);

                setJobCancellationDetails();
                break;
        }
    }

    /**
     * Hides every button in allButtons, then shows each one also found in enabledButtons, removing
     * it from that list as it matches. Example: allButtons [cancel, total, goods] with enabled
     * [total, goods] leaves cancel GONE, total and goods VISIBLE, and the passed list empty. A
     * button only in enabledButtons is never touched.
     */
    private void enableButtons(ArrayList<Button> enabledButtons) {
        for(Button actualButton : allButtons) {
            actualButton.setVisibility(View.GONE);
            Iterator<Button> iterator = enabledButtons.iterator();

            while (iterator.hasNext()) {
                Button selectedButton = iterator.next();

                if(actualButton.equals(selectedButton)) {
                    selectedButton.setVisibility(View.VISIBLE);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Takes string and colour resource ids, not literal text or colour values.
     */
    private void setJobStatus(int jobStatusId,
                              int jobStatusMessageId,
                              int jobStatusColourId,
                              int jobStatusMessageColourId) {

        lJobStatus.setText(context.getString(jobStatusId));

        lStatusMessage.setText(context.getString(jobStatusMessageId));

        lJobStatus.setTextColor(context.getResources().getColor(jobStatusColourId));

        lStatusMessage.setTextColor(context.getResources().getColor(jobStatusMessageColourId));
    }

    private void setUpHeader() {
        switch (alertType) {
            case JOB_COMPLETED:
                setJobStatus(R.string.alert_job_complete, R.string.alert_job_complete_message, R.color.pFontGreen, R.color.pFontGreen);
                break;
            case JOB_CANCELLATION:
                setJobStatus(R.string.alert_job_cancellation, R.string.alert_job_job_cancellation_message, R.color.pFontRed, R.color.pFontRed);
                break;
        }
    }

    /**
     * For a completed job with no assigned worker, the name, picture and badge keep their layout
     * defaults.
     */
    private void setUpProfile() {
        switch (alertType) {
            case JOB_COMPLETED:
                if(job.getAssignedToUser() != null) {
                    CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfilePicture);
                    checkIfUserIsVerified();
                    lName.setText(Html.fromHtml(String.format(context.getString(R.string.description_assigned_user), job.getAssignedToUser().getFirstName())));
                }
                break;
            // The job owner sees the assigned worker, if there is one; anyone else sees the owner
            // and the "your job" text.
            case JOB_CANCELLATION:
                if(job.getUser()
                        .getUsername()
                        .equals(UserService.getLoggedInUser().getUsername())) {
                    if(job.getAssignedToUser() != null) {
                        CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfilePicture);
                        checkIfUserIsVerified();
                        lName.setText(Html.fromHtml(String.format(context.getString(R.string.description_assigned_user), job.getAssignedToUser().getFirstName())));
                    }
                }else {
                    // The owner's badge is set from the owner directly, because
                    // checkIfUserIsVerified reads only the assigned worker.
                    CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfilePicture);
                    iVerificationIcon.setVisibility(job.getUser().isVerified() ? View.VISIBLE : View.GONE);
                    lName.setText(Html.fromHtml(String.format(context.getString(R.string.description_your_job), job.getUser().getFirstName())));
                }
                break;
        }
    }

    /**
     * Dereferences the assigned user, so callers check it for null first.
     */
    private void checkIfUserIsVerified() {
        iVerificationIcon.setVisibility(job.getAssignedToUser().isVerified()?View.VISIBLE: View.GONE);
    }

    /**
     * Inserts a JobView into rTop between the profile row and the controls, filling the space
     * between them.
     */
    private void addJobView() {
        jobView = new JobView(context, job, alertType);

        jobView.setId(R.id.relJobView);

        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        parms.addRule(RelativeLayout.ABOVE, R.id.linControls);

        parms.addRule(RelativeLayout.BELOW, R.id.relProfile);

        jobView.setLayoutParams(parms);

        rTop.addView(jobView);
    }

    /**
     * Sets the payout text; the click listener set here is the same one bindViews already
     * attached.
     */
    private void setJobCompletedDetails() {

        updateTotalPayout();

        bTotalPayout.setOnClickListener(this);
    }

    /**
     * Fills the alert_total_payout HTML template with the symbol-formatted total, and runs again
     * after each goods price change.
     */
    private void updateTotalPayout() {
        bTotalPayout.setText(Html.fromHtml(String.format(context.getString(R.string.alert_total_payout),
                Format.formatPriceWithSymbol(getTotalPrice()))));
    }

    /**
     * Shows the assigned worker if there is one; setUpProfile runs afterwards and, for a user who
     * is not the owner, replaces this with the owner's details.
     */
    private void setJobCancellationDetails() {
        if(job.getAssignedToUser() != null) {
            CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfilePicture);
            checkIfUserIsVerified();
            lName.setText(Html.fromHtml(String.format(context.getString(R.string.description_assigned_user), job.getAssignedToUser().getFirstName())));
        }

        // The cancel button reuses the payout template, filled with the cancellation fee instead
        // of the total.
        bCancelAndPay.setText(Html.fromHtml(String.format(context.getString(R.string.alert_total_payout),
                Format.formatPriceWithSymbol(getCancellationFee()))));
    }

    /**
     * Both job price and goods are stored as strings on the job, parsed by NumericParser and
     * combined by Format.calculateTotalJobPrice.
     */
    private float getTotalPrice() {
        float jobPrice = NumericParser.getFloat(job.getPrice());
        float goodsPrice = NumericParser.getFloat(job.getGoods());
        return Format.calculateTotalJobPrice(jobPrice, goodsPrice);
    }

    /**
     * The fee depends only on the job price, so a goods price change never alters it.
     */
    private float getCancellationFee() {
        float jobPrice = NumericParser.getFloat(job.getPrice());
        return Format.calculateServiceCancellationFee(jobPrice);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imClose:
                // The close button tells the listener the job was not completed before it
                // dismisses the popup.
                if(onJobCompletionListener != null)
                    onJobCompletionListener.onJobCompletion(v, false);

                if(popupWindow != null)
                    popupWindow.dismiss();
                break;
            case R.id.relProfile:
                Intent profiles = new Intent(context, ProfileRatingActivity.class);
                // Opens the rating screen for the job owner's username, passed under the
                // key_userid extra.
                profiles.putExtra(PApplication.getStringValue(R.string.key_userid), job.getUser().getUsername());
                context.startActivity(profiles);
                break;
            case R.id.btnChangeGoods:
                float goodsPrice = NumericParser.getFloat(job.getGoods());

                // The first click builds the selector with the current goods price, goodMinPrice
                // as floor, and btnFromPrice as the id echoed back to onPriceChange; later clicks
                // reset the price and call show.
                if(priceSelector == null)
                    priceSelector = new PriceSelector(this, R.id.btnFromPrice, context, goodsPrice, goodMinPrice);
                else {
                    priceSelector.setPrice(goodsPrice);
                    priceSelector.show();
                }
                break;
            case R.id.btnConfirmAndPay:
                // The overlay stays visible until PaymentView reports back through onPaymentClick.
                transparentView.setVisibility(View.VISIBLE);
                paymentView = new PaymentView(context, parentView, onPaymentClickListener, job, EPaymentType.JOB_FINISHED);
                break;
            case R.id.btnCancelJobAndPay:
                transparentView.setVisibility(View.VISIBLE);
                // The owner cancelling pays as employer; anyone else pays as employee.
                EPaymentType paymentType = job.getUser().getUsername().equals(UserService.getLoggedInUser().getUsername())?EPaymentType.JOB_CANCEL_EMPLOYER: EPaymentType.JOB_CANCEL_EMPLOYEE;
                paymentView = new PaymentView(context, parentView, onPaymentClickListener, job, paymentType);
                break;
        }
    }

    @Override
    public void onConnectionSuccess(Response response) {
        switch (response.getRequest()) {
            // After confirming acceptance the popup closes and the job is fetched again with this
            // as listener; that response arrives here too and takes the default branch, which
            // dismisses again.
            case REQUEST_CONFIRM_EMPLOYER_JOB_ACCEPTANCE:
                PApplication.getInstance().sendAnalyticsAction(context.getString(R.string.confirm_job_acceptance_request));
                dismissPopup();
                Request.getInstance().pGetJobRequest(job.getJobId(), null, context, onNetworkListener);
                break;
            default:
                dismissPopup();
                break;
        }
    }

    /**
     * Closes the payment view first, then the sheet; both are null-checked because paymentView
     * exists only after a pay button was pressed.
     */
    public void dismissPopup() {
        if(paymentView != null)
            paymentView.dismissPopup();

        if(popupWindow != null)
            popupWindow.dismiss();
    }

    @Override
    public void onError(ErrorCode errorCode) {
        // Only these request types produce a message; other errors are ignored. Expiry and repost
        // failures also close the sheet, while delay and dispute failures leave it open.
        switch (errorCode.getRequest()) {
            case REQUEST_CONFIRM_JOB_EMPLOYER_CONFIRMATION_EXPIRY:
            case REQUEST_CONFIRM_JOB_EMPLOYER_CONFIRMATION_REPOST:
                if(popupWindow != null)
                    popupWindow.dismiss();

                PApplication.showErrorMessage(errorCode.getCode(), PApplication.getStringValue(R.string.error_job_confirm_expiry));
                break;
            case REQUEST_CONFIRM_JOB_DELAY:
                PApplication.showErrorMessage(errorCode.getCode(), PApplication.getStringValue(R.string.error_job_confirming_delay));
                break;
            case REQUEST_JOB_DISPUTE:
                PApplication.showErrorMessage(errorCode.getCode(), PApplication.getStringValue(R.string.error_disputing_job));
                break;
        }
    }

    @Override
    public void onPaymentClick(View view, boolean isCompleted) {
        // The overlay is hidden for any payment click, whichever button caused it.
        transparentView.setVisibility(View.GONE);
        switch (view.getId()) {
            case R.id.imClose:
                // Only a close reported with isCompleted true reaches the listener and closes the
                // sheet; an unpaid close leaves it open so payment can be retried.
                if(isCompleted) {
                    onJobCompletionListener.onJobCompletion(view, isCompleted);

                    if(popupWindow != null)
                        popupWindow.dismiss();
                }
                break;
        }
    }

    @Override
    public void onPriceChange(float price, int viewId) {
        // The new goods price is written back to the job as a formatted string, so JobView and
        // getTotalPrice re-parse it when they refresh.
        job.setGoods(Format.formatPrice(price));
        jobView.refresh();
        updateTotalPayout();
    }

    /**
     * Cancelling the selector leaves the goods price and payout unchanged.
     */
    @Override
    public void onPriceCancel() {

    }

    /**
     * Receives false when the user closes via the close button, and true after PaymentView reports
     * a completed payment.
     */
    public interface OnJobCompletionListener {
        void onJobCompletion(View view, boolean completion);
    }
}
