/*
 * Shows a bottom popup that asks the user to act on one job event, such as a due or overdue job,
 * an expired job, a cancellation, a delay or a job acceptance. The constructor inflates the
 * layout, shows the popup at once and then fills it by the EAlertType: which buttons are visible,
 * the status header, the profile row and an embedded JobView. Button clicks either open a
 * PickleDialog or a JobCompletionPayView, or send a Request with this object as the network
 * listener. The network, dialog and pay-view callbacks then close the popup and report the outcome
 * through OnJobAlertClickListener.
 */
package com.quavorio.picklejobsltd.job;

import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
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
import com.quavorio.picklejobsltd.baseclasses.PickleFragmentActivity;
import com.quavorio.picklejobsltd.enumeration.EAlertType;
import com.quavorio.picklejobsltd.model.ErrorCode;
import com.quavorio.picklejobsltd.model.PJob;
import com.quavorio.picklejobsltd.networking.Request;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.profile.ProfileRatingActivity;
import com.quavorio.picklejobsltd.services.CommonService;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.utils.DeviceUtils;
import com.quavorio.picklejobsltd.utils.Format;
import com.quavorio.picklejobsltd.utils.NumericParser;
import com.quavorio.picklejobsltd.utils.PickleDialog;
import com.quavorio.picklejobsltd.utils.ShareHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class JobAlertView extends PopupWindow  implements VPAPIRequest.OnNetworkListener, View.OnClickListener, PickleDialog.OnDelayListener, PickleDialog.onRePostListener, JobCompletionPayView.OnJobCompletionListener {



    /**
     * Callback to the screen that opened the alert. onJobAlertClick passes the button that led to
     * the outcome and either the job, when the caller should go on to show it, or null.
     */
    public interface OnJobAlertClickListener{
        public void onJobAlertClick(View clickedView, PJob job);
        /**
         * Called with true only when the payment view closes after a successful payment.
         */
        public void onPaymentSuccess(boolean success);
    }

    /**
     * The popup that is actually shown on screen; dismissPopup closes this one, not the
     * PopupWindow this class extends.
     */
    private PopupWindow popupWindow;

    private OnJobAlertClickListener alertClickListener;

    /**
     * Set only by the Show Job button, so that a later job-detail or employee-confirmed success
     * hands the job to the listener instead of null.
     */
    private boolean btnShowJobPressed = false;

    /**
     * Anchor view the popup is shown against; it is also passed to JobCompletionPayView so that it
     * shows over the same parent.
     */
    private View parentView;

    private PickleFragmentActivity context;

    private PJob job;

    // TOP header
    private TextView lName, lJobStatus, lStatusMessage;

    /**
     * The close and share icons are hidden or shown per alert type in setAlertType.
     */
    private ImageButton bClose, bShare;
    private RelativeLayout rTop, rProfile;

    /**
     * Overlay over the popup content; the delay and pay-view callbacks hide it when they return.
     */
    private View transparentView;

    private ImageView iProfilePicture, iVerificationIcon;


    // bottom scroll view
    private JobView jobView;

    // confirm buttons
    private Button bJobCompleted, bJobNotCompleted, bConfirmAndDelete, bCancelJob, bMyFixerIsLate, bCustomerConfirm,
                    bConfirmAndRepost, bOkay, bShowJob, bConfirmDelay;

    /**
     * Every action button, in a fixed order; enableButtons hides each one and shows only those
     * asked for. It must be filled before setAlertType runs.
     */
    private ArrayList<Button> allButtons = new ArrayList<Button>();


    // Network listener
    private VPAPIRequest.OnNetworkListener onNetworkListener;

    /**
     * The listener fields below all point to this object once bindViews runs; they are passed to
     * dialogs, requests and the pay view so that their results come back here.
     */
    private PickleDialog.OnDelayListener onDelayListener;

    private PickleDialog.onRePostListener onRePostListener;

    /**
     * Lowest price passed on to JobCompletionPayView; this class does not read it itself.
     */
    private float minPrice;

    private JobCompletionPayView.OnJobCompletionListener onJobCompletionListener;

    /**
     * The payment view opened from Job Completed or from a successful delete check; kept so
     * recreate and dismissExternalPopup can close it.
     */
    private JobCompletionPayView jobCompletionPayView;


    /**
     * Chooses the buttons, header, profile row and JobView content, and some branches in onClick.
     */
    private EAlertType alertType;



    public PickleFragmentActivity getContext() {
        return context;
    }

    public PJob getJob() {
        return job;
    }

    public View getParentView() {
        return parentView;
    }

    public OnJobAlertClickListener getAlertClickListener() {
        return alertClickListener;
    }

    public EAlertType getAlertType() {
        return alertType;
    }

    /**
     * Building the object is enough to show the popup, because bindViews inflates and displays it
     * straight away; callers should not call a show method themselves.
     */
    public JobAlertView(PickleFragmentActivity context, PJob job, View parentView, OnJobAlertClickListener listener, EAlertType type, float minPrice){
        super(context);
        this.context = context;
        this.job = job;
        this.parentView = parentView;
        this.alertClickListener = listener;
        this.alertType = type;
        this.minPrice = minPrice;
        this.bindViews();
    }

    /**
     * Shows or removes the overlay view; GONE also frees its layout space.
     */
    public void setTransparentView(boolean flag){
        if (flag)
            this.transparentView.setVisibility(View.VISIBLE);
        else
            this.transparentView.setVisibility(View.GONE);
    }



    /**
     * Order matters: listeners are set first, then the views are found, the popup is shown, the
     * button list is built, and only then are the buttons, header, profile and job view filled by
     * alert type.
     */
    private void bindViews(){
        this.onDelayListener = this;
        this.onNetworkListener = this;
        this.onRePostListener = this;
        this.onJobCompletionListener = this;
        // LAYOUT_INFLATER_SERVICE is a static constant of Context, read here through the instance.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);


        // With a null root the layout's own root parameters are ignored, so the popup's size comes
        // from the PopupWindow constructor below.
        RelativeLayout view = (RelativeLayout) layoutInflater.inflate(R.layout.view_job_alert, null); // inflate to a stock layout

        //TOP
        this.lName          = (TextView) view.findViewById(R.id.lblName);
        this.rTop           = (RelativeLayout) view.findViewById(R.id.relTop);
        this.rProfile       = (RelativeLayout) view.findViewById(R.id.relProfile);
        // Tapping the profile row opens the job owner's rating screen; see onClick.
        this.rProfile.setOnClickListener(this);
        this.iProfilePicture = (ImageView) view.findViewById(R.id.imProfilePicture);
        this.iVerificationIcon = (ImageView) view.findViewById(R.id.verificationIcon);
        this.lJobStatus     = (TextView) view.findViewById(R.id.lblJobStatus);
        this.lStatusMessage = (TextView) view.findViewById(R.id.lblJobStatusMessage);
        this.transparentView = view.findViewById(R.id.transParentView);
        this.bClose         = (ImageButton) view.findViewById(R.id.imClose);
        this.bClose.setOnClickListener(this);

        this.bJobCompleted  = (Button) view.findViewById(R.id.btnJobCompleted);
        this.bJobCompleted.setOnClickListener(this);

        this.bMyFixerIsLate = (Button) view.findViewById(R.id.btnMyFixerIsLate);
        this.bMyFixerIsLate.setOnClickListener(this);

        this.bCancelJob     = (Button) view.findViewById(R.id.btnCancelJob);
        this.bCancelJob.setOnClickListener(this);

        this.bJobNotCompleted = (Button) view.findViewById(R.id.btnJobNotCompleted);
        this.bJobNotCompleted.setOnClickListener(this);

        this.bConfirmAndDelete = (Button) view.findViewById(R.id.btnConfirmAndDeleteJob);
        this.bConfirmAndDelete.setOnClickListener(this);

        this.bConfirmAndRepost = (Button) view.findViewById(R.id.btnConfirmAndRepostJob);
        this.bConfirmAndRepost.setOnClickListener(this);

        this.bCustomerConfirm = (Button) view.findViewById(R.id.btnConfirmCancel);
        this.bCustomerConfirm.setOnClickListener(this);

        this.bShare         = (ImageButton) view.findViewById(R.id.imShare);
        this.bShare.setOnClickListener(this);

        this.bOkay          = (Button) view.findViewById(R.id.btnOkay);
        this.bOkay.setOnClickListener(this);

        this.bShowJob       = (Button) view.findViewById(R.id.btnShowJob);
        this.bShowJob.setOnClickListener(this);

        this.bConfirmDelay  = (Button) view.findViewById(R.id.btnConfirmDelay);
        this.bConfirmDelay.setOnClickListener(this);



        // Full width and a height from DeviceUtils, so the popup covers the lower part of the
        // screen.
        this.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.getPopUpHeight());
        // Anchored at the bottom and raised by the navigation bar height, so the popup sits just
        // above the bottom navigation.
        this.popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, DeviceUtils.getBottomNavigationHeight(context));
        this.popupWindow.setFocusable(true);
        this.popupWindow.setAnimationStyle(R.style.popupWindowAnimation);
        // Focusable and animation style are set after showAtLocation, so update() is needed for
        // the focus change to apply to the popup already on screen.
        this.popupWindow.update();


        // The field is rebuilt here, so the list holds the buttons found in this inflated layout.
        allButtons = new ArrayList<Button>();
        allButtons.add(bCancelJob);
        allButtons.add(bJobCompleted);
        allButtons.add(bMyFixerIsLate);
        allButtons.add(bJobNotCompleted);
        allButtons.add(bConfirmAndDelete);
        allButtons.add(bConfirmAndRepost);
        allButtons.add(bCustomerConfirm);
        allButtons.add(bOkay);
        allButtons.add(bShowJob);
        allButtons.add(bConfirmDelay);

        // These run after the popup is shown; their visibility and text changes apply to the
        // content already on screen.
        setAlertType();
        setUpHeader();
        setUpProfile();
        addJobView();

    }

    /**
     * Replaces the job view with a new one, and closes any open pay view.
     */
    public void recreate(){
        // The old JobView must be removed before addJobView adds a new one with the same id and
        // layout rules. Otherwise both would sit in rTop.
        rTop.removeView(jobView);
        addJobView();

        if (jobCompletionPayView != null) {
            jobCompletionPayView.dismiss();
        }
    }


    /**
     * For each type, chooses which action buttons show and whether the close and share icons show.
     * Types without a case here, such as JOB_COMPLETED or JOB_CANCELLATION, leave the buttons as
     * the layout defines them.
     */
    private void setAlertType(){

        switch (this.alertType){
            case JOB_DUE:
                bClose.setVisibility(View.GONE);
                bShare.setVisibility(View.GONE);
                ArrayList<Button> toSeeButtons = new ArrayList<Button>();
                toSeeButtons.add(bJobCompleted);
                toSeeButtons.add(bMyFixerIsLate);
                toSeeButtons.add(bCancelJob);
                enableButtons(toSeeButtons);

                break;
            case JOB_OVER_DUE:
                bClose.setVisibility(View.GONE);
                bShare.setVisibility(View.GONE);
                ArrayList<Button> toSeeButtons2 = new ArrayList<Button>();
                toSeeButtons2.add(bJobNotCompleted);
                toSeeButtons2.add(bJobCompleted);
                enableButtons(toSeeButtons2);
                break;

            case JOB_DATE_OVER_DUE:
                bClose.setVisibility(View.GONE);
                bShare.setVisibility(View.GONE);
                ArrayList<Button> toSeeButtons3 = new ArrayList<Button>();
                toSeeButtons3.add(bJobCompleted);
                toSeeButtons3.add(bCancelJob);
                enableButtons(toSeeButtons3);
                break;
            case JOB_EXPIRED:
                bClose.setVisibility(View.GONE);
                bShare.setVisibility(View.GONE);
                ArrayList<Button> toSeeButtons4 = new ArrayList<Button>();
                toSeeButtons4.add(bConfirmAndDelete);
                toSeeButtons4.add(bConfirmAndRepost);
                enableButtons(toSeeButtons4);
                break;
            case JOB_CANCELLED_EMPLOYEE:
                bClose.setVisibility(View.GONE);
                bShare.setVisibility(View.GONE);
                ArrayList<Button> toSeeButtons5 = new ArrayList<Button>();
                toSeeButtons5.add(bConfirmAndRepost);
                toSeeButtons5.add(bConfirmAndDelete);
                enableButtons(toSeeButtons5);
                break;
            case JOB_CANCELLED_EMPLOYER:
                bClose.setVisibility(View.GONE);
                bShare.setVisibility(View.GONE);
                ArrayList<Button> toSeeButtons6 = new ArrayList<Button>();
                toSeeButtons6.add(bCustomerConfirm);
                enableButtons(toSeeButtons6);
                break;
            case JOB_DELAY:
                bClose.setVisibility(View.GONE);
                bShare.setVisibility(View.GONE);
                ArrayList<Button> toSeeButtons7 = new ArrayList<Button>();
                toSeeButtons7.add(bConfirmDelay);
                enableButtons(toSeeButtons7);
                // The button label is an HTML string resource whose placeholder is filled with the
                // delay between the due date and the delayed date, as formatted by
                // Format.delayedTime.
                bConfirmDelay.setText(Html.fromHtml(String.format(context.getString(R.string.alert_job_confirm_delay),
                                                           Format.delayedTime(job.getDateDue(), job.getDateDelayed()))));
                break;
            case JOB_EMPLOYER_ACCEPTANCE:
                bClose.setVisibility(View.GONE);
                bShare.setVisibility(View.VISIBLE);
                ArrayList<Button> toSeeButtons8 = new ArrayList<Button>();
                toSeeButtons8.add(bOkay);
                toSeeButtons8.add(bShowJob);
                enableButtons(toSeeButtons8);
                break;
            // This case does not touch bShare, so the share icon keeps the visibility it has in
            // the layout.
            case JOB_EMPLOYEE_ACCEPTANCE:
                bClose.setVisibility(View.GONE);
                ArrayList<Button> toSeeButtons9 = new ArrayList<Button>();
                toSeeButtons9.add(bOkay);
                toSeeButtons9.add(bShowJob);
                enableButtons(toSeeButtons9);
                break;
        }
    }


    /**
     * Hides all buttons and then enables the correct ones
     * @param enabledButtons
     */
    private void enableButtons(ArrayList<Button> enabledButtons){
        // Each button in allButtons is hidden and then compared with every remaining requested
        // button. For JOB_DUE, with requested [bJobCompleted, bMyFixerIsLate, bCancelJob],
        // bCancelJob is hidden and then shown again, and the list drops to two. After all ten
        // buttons only those three are visible.
        for (Button actualButton : allButtons){
            actualButton.setVisibility(View.GONE);
            // An explicit iterator is used so that matched buttons can be removed while looping.
            // Each button occurs once in allButtons, so a shown button is never hidden again
            // later.
            Iterator<Button> iterator = enabledButtons.iterator();
            while (iterator.hasNext()){
                Button selectedButton = iterator.next();
                if (actualButton.equals(selectedButton)) {
                    selectedButton.setVisibility(View.VISIBLE);
                    // This empties the caller's list of matched buttons; the lists built in
                    // setAlertType are not used afterwards.
                    iterator.remove();
                }
            }
        }
    }


    /**
     * Takes resource ids for the two strings and two colours, so the title and message can have
     * different colours.
     */
    private void setJobStatus(int jobStatus, int statusMessage, int statusColor, int messageColor){
        lJobStatus.setText(context.getString(jobStatus));
        lStatusMessage.setText(context.getString(statusMessage));
        lJobStatus.setTextColor(context.getResources().getColor(statusColor));
        lStatusMessage.setTextColor(context.getResources().getColor(messageColor));
    }

    /**
     * Takes ready strings and one colour for both labels; a null message removes the message line.
     */
    private void setJobStatus(String jobStatus, String statusMessage, int color){
        lJobStatus.setText(jobStatus);
        // The cancellation cases pass null when no cancellation payment applies, which hides the
        // line.
        if (statusMessage != null){
            lStatusMessage.setText(statusMessage);
        } else {
            lStatusMessage.setVisibility(View.GONE);
        }
        lJobStatus.setTextColor(context.getResources().getColor(color));
        lStatusMessage.setTextColor(context.getResources().getColor(color));
    }


    /**
     * Fills the status title and message per alert type. Some cases also send an analytics event.
     */
    private void setUpHeader(){

        double tempServiceCharge;
        String fixerCancellationCharge;
        double fixerCharge;

        switch (this.alertType){
            case JOB_DUE:
                setJobStatus(R.string.alert_job_not_completed,
                            R.string.alert_job_please_select_option,
                            R.color.pFontRed,
                            R.color.pFontRed);
                break;

            case JOB_OVER_DUE:
                HashMap<String, String> parameters = new  HashMap<String, String>();
                // The event says customer when the job owner's username matches the logged-in
                // user's, and fixer otherwise. Both users must be non-null here.
                if (job.getUser().getUsername().equals(UserService.getLoggedInUser().getUsername())){
                    parameters.put(context.getString(R.string.job_over_due_type), context.getString(R.string.job_over_due_customer));
                } else {
                    parameters.put(context.getString(R.string.job_over_due_type), context.getString(R.string.job_over_due_fixer));
                }
                PApplication.getInstance().sendAnalyticsAction(context.getString(R.string.job_over_due), parameters);
                setJobStatus(R.string.alert_job_deadline_meet,
                            R.string.alert_job_please_select_option,
                            R.color.pFontRed,
                            R.color.pFontRed);
                break;
            case JOB_DATE_OVER_DUE:
                setJobStatus(R.string.alert_job_deadline_meet,
                            R.string.alert_job_please_select_option,
                            R.color.pFontRed,
                            R.color.pFontRed);
                break;
            case JOB_EXPIRED:

                setJobStatus(context.getString(R.string.alert_job_expired),
                            null,
                            R.color.pFontBlack);
                break;
            case JOB_CANCELLED_EMPLOYEE:
                // Example: a price of 100 gives about 30 as the 30 percent charge. Taking 10
                // percent (3), 2.4 percent (0.72) and a fixed 0.20 off leaves about 26.08, which
                // formatPriceWithSymbol turns into the shown amount.
                tempServiceCharge = NumericParser.getDouble(job.getPrice()) * 0.3f;
                fixerCharge = tempServiceCharge - (tempServiceCharge * 0.1) - (tempServiceCharge * 0.024) - 0.20; // cancellation charge is 30% of price
                // The message is built only when getDidPayForCancellation reads as true through
                // Boolean.valueOf; otherwise it is null, and the message line is hidden.
                fixerCancellationCharge = Boolean.valueOf(job.getDidPayForCancellation()) ?  String.format(context.getString(R.string.alert_job_fixer_cancelled_message), Format.formatPriceWithSymbol(fixerCharge)) : null;
                setJobStatus(context.getString(R.string.alert_job_fixer_cancelled),
                        fixerCancellationCharge,
                        R.color.pFontBlack);
                break;
            case JOB_CANCELLED_EMPLOYER:
                PApplication.getInstance().sendAnalyticsAction(context.getString(R.string.cancelled_job_details));
                // Same charge as the employee case, but with the customer-cancelled wording and an
                // analytics event sent first.
                tempServiceCharge = NumericParser.getDouble(job.getPrice()) * 0.3f;
                fixerCharge = tempServiceCharge - (tempServiceCharge * 0.1) - (tempServiceCharge * 0.024) - 0.20;
                fixerCancellationCharge = Boolean.valueOf(job.getDidPayForCancellation()) ?  String.format(context.getString(R.string.alert_job_customer_cancelled_message), Format.formatPriceWithSymbol(fixerCharge)) : null;

                setJobStatus(context.getString(R.string.alert_job_customer_cancelled),
                            fixerCancellationCharge,
                            R.color.pFontBlack);
                break;
            case JOB_DELAY:


                PApplication.getInstance().sendAnalyticsAction(context.getString(R.string.job_delay));
                setJobStatus(PApplication.getStringValue(R.string.alert_job_customer_delay),
                             PApplication.getStringValue(R.string.alert_job_customer_delay_confirm),
                             R.color.pFontBlack);
                break;
            case JOB_EMPLOYER_ACCEPTANCE:
                setJobStatus(R.string.alert_job_you_got_job,
                             R.string.alert_job_responsibility,
                             R.color.pFontGreen,
                             R.color.pFontBlack);
                break;
            case JOB_EMPLOYEE_ACCEPTANCE:
                setJobStatus(context.getString(R.string.alert_job_confirmed),
                            null,
                            R.color.pFontGreen);

                break;
        }
    }

    /**
     * Chooses whose picture, verification badge and name line to show. The assigned user is shown
     * for due, overdue, employee-cancelled and completed jobs, and the job owner for most other
     * types.
     */
    private void setUpProfile(){
        switch (this.alertType){
            case JOB_DUE:
               if (job.getAssignedToUser() != null){

                   CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfilePicture);
                   checkIfAssignedUserVerified();
                   lName.setText(Html.fromHtml(String.format(context.getString(R.string.description_assigned_user), job.getAssignedToUser().getFirstName())));
               }

                break;
            case JOB_OVER_DUE:
                if (job.getAssignedToUser() != null){
                    CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfilePicture);
                    checkIfAssignedUserVerified();
                    lName.setText(Html.fromHtml(String.format(context.getString(R.string.description_assigned_user), job.getAssignedToUser().getFirstName())));
                }
                break;
            case JOB_DATE_OVER_DUE:
                if (job.getUser() != null){
                    CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfilePicture);
                    checkifJobOwnerVerified();
                    lName.setText(Html.fromHtml(String.format(context.getString(R.string.description_your_job), job.getUser().getFirstName())));
                }
                break;
            case JOB_EXPIRED:
                if (job.getUser() != null){
                    CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfilePicture);
                    checkifJobOwnerVerified();
                    lName.setText(Html.fromHtml(String.format(context.getString(R.string.alert_job_your_job), job.getUser().getFirstName())));
                }
                break;
            case JOB_CANCELLED_EMPLOYEE:
                if (job.getAssignedToUser() != null){
                    CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfilePicture);
                    checkIfAssignedUserVerified();
                    lName.setText(Html.fromHtml(String.format(context.getString(R.string.description_assigned_user), job.getAssignedToUser().getFirstName())));
                }
                break;
            case JOB_CANCELLED_EMPLOYER:
                if (job.getAssignedToUser() != null){
                    CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfilePicture);
                    checkifJobOwnerVerified();
                    lName.setText(Html.fromHtml(String.format(context.getString(R.string.description_your_job), job.getUser().getFirstName())));
                }
                break;
            case JOB_DELAY:
                if (job.getUser() != null){
                    CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfilePicture);
                    checkifJobOwnerVerified();
                    lName.setText(Html.fromHtml(String.format(context.getString(R.string.description_your_job), job.getUser().getFirstName())));
                }
                break;
            case JOB_EMPLOYER_ACCEPTANCE:
                // The two acceptance cases have no null check, so job.getUser() must be set for
                // them.
                CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfilePicture);
                checkifJobOwnerVerified();
                lName.setText(Html.fromHtml(String.format(context.getString(R.string.description_your_job), job.getUser().getFirstName())));
                break;
            case JOB_EMPLOYEE_ACCEPTANCE:
                CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfilePicture);
                checkifJobOwnerVerified();
                // This shows the owner's picture and badge, but the text is filled with the
                // assigned user's first name.
                lName.setText(Html.fromHtml(String.format(context.getString(R.string.alert_receipt_confirmed_doing_job), job.getAssignedToUser().getFirstName())));
                break;
            case JOB_COMPLETED:
                if (job.getAssignedToUser() != null){
                    CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfilePicture);
                    checkIfAssignedUserVerified();
                    lName.setText(Html.fromHtml(String.format(context.getString(R.string.description_assigned_user), job.getAssignedToUser().getFirstName())));
                }
                break;
            case JOB_CANCELLATION:
                // For a cancellation, the job owner sees the assigned user and anyone else sees
                // the owner. This needs the logged-in user and both users on the job to be
                // non-null.
                if (job.getUser().getUsername().equals(UserService.getLoggedInUser().getUsername())) {
                    CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfilePicture);
                    checkIfAssignedUserVerified();
                    lName.setText(Html.fromHtml(String.format(context.getString(R.string.description_assigned_user), job.getAssignedToUser().getFirstName())));
                } else {
                    CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfilePicture);
                    checkifJobOwnerVerified();
                    lName.setText(Html.fromHtml(String.format(context.getString(R.string.description_your_job), job.getUser().getFirstName())));
                }
                break;
        }
    }

    /**
     * Shows the badge only when the job owner is verified. The owner must be non-null.
     */
    private void checkifJobOwnerVerified()
    {
        this.iVerificationIcon.setVisibility(this.job.getUser().isVerified() ? View.VISIBLE : View.GONE);
    }

    /**
     * Same as above for the assigned user, which must be non-null.
     */
    private void checkIfAssignedUserVerified()
    {
        this.iVerificationIcon.setVisibility(this.job.getAssignedToUser().isVerified() ? View.VISIBLE : View.GONE);
    }


    /**
     * Creates a fresh JobView for the job and alert type, and places it between the profile row
     * and the controls. Called at start and from recreate.
     */
    private void addJobView(){
        jobView = new JobView(context, job, alertType);
        jobView.setId(R.id.relJobView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The ABOVE and BELOW rules refer to sibling ids in rTop, so those views must exist in the
        // inflated layout for the JobView to be placed.
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.linControls);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.relProfile);
        jobView.setLayoutParams(layoutParams);
        rTop.addView(jobView);
    }


    /**
     * Sends each click to its action. Most actions send a Request whose reply returns to
     * onConnectionSuccess or onError; the others open a dialog or a payment view whose callback
     * returns here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imClose:
                // The listener is told before the popup closes, and only if one was given.
                if (alertClickListener != null) this.alertClickListener.onJobAlertClick(v, job);
                this.dismissPopup();
                break;
            case R.id.relProfile:
                // The profile screen gets the job owner's username, even in cases where the row
                // shows the assigned user.
                Intent profiles = new Intent(this.context, ProfileRatingActivity.class);
                profiles.putExtra(PApplication.getStringValue(R.string.key_userid), job.getUser().getUsername());
                this.context.startActivity(profiles);

                break;
            case R.id.imShare:

                // Opens the share dialog for an accepted job.
                ShareHelper shareHelper = new ShareHelper(this.context);
                shareHelper.showShareDialogJobAccepted(new ShareHelper.OnPostingCompleteListener() {
                    @Override
                    public void onPostSuccessfully(String socialMedia, String message) {
                    }

                    @Override
                    public void onError(String errorMessage) {
                    }
                });
                break;
            case R.id.btnJobCompleted:
                // Opens a separate payment view in JOB_COMPLETED mode; its result returns through
                // onJobCompletion.
                jobCompletionPayView = new JobCompletionPayView(context, job, parentView, onJobCompletionListener, EAlertType.JOB_COMPLETED, minPrice);
                break;
            case R.id.btnJobNotCompleted:
                // Disputes the job; success shows a toast and reports bJobCompleted with null.
                Request.getInstance().pDisputeJobRequest(job.getJobId(), context, onNetworkListener);
                break;
            case R.id.btnMyFixerIsLate:
                // The delay picker starts from the job's due date; the chosen time comes back
                // through onDelay.
                PickleDialog.pickDelayedDate(context, job.getDateDue(), onDelayListener).show();
                break;
            case R.id.btnCancelJob:
                // Only checks whether the job can be deleted; the reply decides between the
                // payment view and closing, see REQUEST_CHECK_JOB_DELETE.
                Request.getInstance().pCheckDeleteJobRequest(job.getJobId(), context, onNetworkListener);
                break;
            case R.id.btnConfirmAndRepostJob:
                // The chosen new due date comes back through onRePost.
                PickleDialog.pickDueDate(context, onRePostListener).show();
                break;
            case R.id.btnConfirmAndDeleteJob:
                // The same button confirms a cancellation for JOB_CANCELLED_EMPLOYEE, and confirms
                // expiry with deletion for any other type, such as JOB_EXPIRED.
                switch (this.alertType){
                    case JOB_CANCELLED_EMPLOYEE:
                        Request.getInstance().pConfirmJobCancellation(context, job.getJobId(), onNetworkListener);
                        break;
                    default:
                        Request.getInstance().pEmployerConfirmJobExpirationDeleteRequest(job, context, onNetworkListener);
                        break;
                }
                break;
            case R.id.btnConfirmCancel:
                Request.getInstance().pConfirmJobCancellation(context, job.getJobId(), onNetworkListener);
                break;
            case R.id.btnConfirmDelay:
                Request.getInstance().pConfirmJobDelayRequest(job, context, onNetworkListener);
                break;
            case R.id.btnShowJob:
                // Remembered so that the later success hands the job to the listener, which can
                // then show it.
                btnShowJobPressed = true;
                // Both Show Job and Okay send the same confirmation for the type; only the flag
                // differs. The employer path needs a second request (see
                // REQUEST_CONFIRM_EMPLOYER_JOB_ACCEPTANCE) before the listener is told.
                if (this.alertType.equals(EAlertType.JOB_EMPLOYER_ACCEPTANCE)){
                    Request.getInstance().pConfirmEmployerJobAcceptanceRequest(job, PApplication.getStringValue(R.string.alert_acknowledgeing_job), context, onNetworkListener);
                } else {
                    Request.getInstance().pConfirmEmployeeJobConfirmed(job, PApplication.getStringValue(R.string.alert_acknowledgeing_job), context, onNetworkListener);
                }
                break;
            case R.id.btnOkay:
                // The branch order is the reverse of Show Job's, but the result is the same: the
                // employee confirmation for JOB_EMPLOYEE_ACCEPTANCE, and the employer acceptance
                // for any other type.
                if (this.alertType.equals(EAlertType.JOB_EMPLOYEE_ACCEPTANCE)){
                    Request.getInstance().pConfirmEmployeeJobConfirmed(job, PApplication.getStringValue(R.string.alert_acknowledgeing_job), context, onNetworkListener);
                } else {

                    Request.getInstance().pConfirmEmployerJobAcceptanceRequest(job, PApplication.getStringValue(R.string.alert_acknowledgeing_job), context, onNetworkListener);
                }
                break;
        }
    }


    /**
     * Hides the overlay whether or not a time was picked. Only the dialog's done image sends the
     * delay request, passing this as listener and null as the last argument.
     */
    @Override
    public void onDelay(int imageId, String delayedTime) {
        transparentView.setVisibility(View.GONE);
        switch (imageId){
            case R.id.imDone:
                Request.getInstance().pDelayJobRequest(job.getJobId(), delayedTime, context, this, null);
                break;
        }
    }

    /**
     * Only the dialog's done button reposts, with the chosen due date; any other button does
     * nothing.
     */
    @Override
    public void onRePost(String dueDate, View clickedButton) {
        switch (clickedButton.getId()){
            case R.id.btnDone:
                Request.getInstance().pEmployerConfirmJobExpirationRepostRequest(job, dueDate, context, onNetworkListener);
                break;
        }
    }

    /**
     * Handles each successful reply by its request type. Most cases close the popup and then tell
     * the listener which button led there, with null for the job.
     */
    @Override
    public void onConnectionSuccess(Response response) {

        switch (response.getRequest()){
            // Reached after the employer acceptance flow re-fetches the job. With
            // btnShowJobPressed set, the listener gets the job; otherwise it gets null.
            case REQUEST_JOB_DETAIL:
                dismissPopup();
                // alertClickListener is called without a null check from here on, so a listener is
                // required for any network outcome.
                if (btnShowJobPressed){
                    this.alertClickListener.onJobAlertClick(bShowJob, job);
                } else {
                    this.alertClickListener.onJobAlertClick(bShowJob, null);
                }
                break;
            case REQUEST_CONFIRM_JOB_EMPLOYEE_CONFIRMED:
                PApplication.getInstance().sendAnalyticsAction(context.getString(R.string.acknowledge_job_acceptance_request));

                dismissPopup();

                if (btnShowJobPressed){
                    this.alertClickListener.onJobAlertClick(bShowJob, job);

                } else {
                    this.alertClickListener.onJobAlertClick(bShowJob, null);
                }
                break;
            // The popup is closed first, then the job is fetched again. This object stays the
            // listener, so the flow ends in REQUEST_JOB_DETAIL.
            case REQUEST_CONFIRM_EMPLOYER_JOB_ACCEPTANCE:

                dismissPopup();

                Request.getInstance().pGetJobRequest(job.getJobId(), null, context, this);

                break;
            // A null message means deletion can go ahead, so the payment view opens in
            // JOB_CANCELLATION mode and the alert stays open. Any message closes the alert and
            // reports bCancelJob with null.
            case REQUEST_CHECK_JOB_DELETE:
                if (response.getMessage() == null) {
                    jobCompletionPayView = new JobCompletionPayView(context, job, parentView, onJobCompletionListener, EAlertType.JOB_CANCELLATION, minPrice);
                } else {
                    dismissPopup();
                    this.alertClickListener.onJobAlertClick(bCancelJob, null);
                }
                break;
            // A successful dispute shows a moderation toast and reports bJobCompleted with null.
            case REQUEST_JOB_DISPUTE:

                PApplication.getInstance().sendAnalyticsAction(context.getString(R.string.dispute_job_request));
                dismissPopup();
                PApplication.showToast(R.string.success_job_sent_for_moderation);
                this.alertClickListener.onJobAlertClick(bJobCompleted, null);
                break;
            case REQUEST_CONFIRM_JOB_DELAY:

                PApplication.getInstance().sendAnalyticsAction(context.getString(R.string.confirm_job_delay_request));
                dismissPopup();
                PApplication.showToast(R.string.success_confirming_delayed_job);
                this.alertClickListener.onJobAlertClick(bConfirmDelay, null);
                break;
            case REQUEST_CONFIRM_JOB_EMPLOYER_CONFIRMATION_EXPIRY:

                PApplication.getInstance().sendAnalyticsAction(context.getString(R.string.job_expired_confirmation_request));
                dismissPopup();
                this.alertClickListener.onJobAlertClick(bConfirmAndDelete, null);
                break;
            case REQUEST_CONFIRM_JOB_EMPLOYER_CONFIRMATION_REPOST:
                PApplication.getInstance().sendAnalyticsAction(context.getString(R.string.job_expired_confirmation_request));

                dismissPopup();
                this.alertClickListener.onJobAlertClick(bConfirmAndRepost, null);
                break;
            // Any other successful request, such as the delay request, closes the popup and
            // reports bOkay with null.
            default:
                dismissPopup();
                this.alertClickListener.onJobAlertClick(bOkay, null);
                break;
        }
    }

    /**
     * Closes only the inner popup; the payment view is closed separately through
     * dismissExternalPopup or recreate.
     */
    private void dismissPopup(){
        if (popupWindow != null) popupWindow.dismiss();
    }

    /**
     * Lets the owning screen close the payment view opened from this alert, if one exists.
     */
    public void dismissExternalPopup(){
        if (jobCompletionPayView != null){
            jobCompletionPayView.dismissPopup();
        }
    }

    /**
     * Shows an error for the listed request types. Repost, expiry and employee-confirmed failures
     * also close the popup; delay and dispute failures leave it open so the user can try again.
     * Other types get no handling here.
     */
    @Override
    public void onError(ErrorCode errorCode) {
        String devMsg = errorCode.getDeveloperMessage();
        switch (errorCode.getRequest()){
            case REQUEST_CONFIRM_JOB_EMPLOYER_CONFIRMATION_REPOST:
            case REQUEST_CONFIRM_JOB_EMPLOYER_CONFIRMATION_EXPIRY:
                dismissPopup();
                PApplication.showErrorMessage(errorCode.getCode(), PApplication.getStringValue(R.string.error_job_confirm_expiry));
                break;
            case REQUEST_CONFIRM_JOB_DELAY:

                PApplication.showErrorMessage(errorCode.getCode(), PApplication.getStringValue(R.string.error_job_confirming_delay));
                break;
            case REQUEST_CONFIRM_JOB_EMPLOYEE_CONFIRMED:
                dismissPopup();
                PApplication.showErrorMessage(errorCode.getCode(), PApplication.getStringValue(R.string.error_internal_server_error));
                break;
            case REQUEST_JOB_DISPUTE:

                PApplication.showErrorMessage(errorCode.getCode(), PApplication.getStringValue(R.string.error_disputing_job));
                break;
        }

    }

    /**
     * Called by the payment view. The overlay is always hidden, but the alert closes only when
     * that view's close button reports a successful payment; the listener then gets
     * onPaymentSuccess(true).
     */
    @Override
    public void onJobCompletion(View clickedView, boolean paymentSuccess) {
        this.transparentView.setVisibility(View.GONE);
        // Clicks from any view other than the close image are ignored here.
        switch (clickedView.getId()) {
            case R.id.imClose:
                if (paymentSuccess) {
                    this.alertClickListener.onPaymentSuccess(paymentSuccess);
                    this.dismissPopup();
                }
                break;
        }

    }
}
