/*
 * Shows a bottom popup after a job ends, letting the user rate the other party, report misconduct,
 * share the job, pick a buddy or open the job's receipt. The constructor inflates the layout,
 * shows it at once and fills it by alert type through setAlert, so creating the object is enough
 * to display it. Taps in onClick start rate or report requests through Request, with this object
 * as the network listener. onConnectionSuccess or onError then receives the result. A success
 * closes the popup and tells OnRatingListener, passing a null view.
 */
package com.quavorio.picklejobsltd.job;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.baseclasses.PickleFragmentActivity;
import com.quavorio.picklejobsltd.enumeration.EAlertType;
import com.quavorio.picklejobsltd.interfaces.OnBuddyNotified;
import com.quavorio.picklejobsltd.model.ErrorCode;
import com.quavorio.picklejobsltd.model.Extra;
import com.quavorio.picklejobsltd.model.PJob;
import com.quavorio.picklejobsltd.networking.Request;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.services.CommonService;
import com.quavorio.picklejobsltd.utils.BuddyPicker;
import com.quavorio.picklejobsltd.utils.DeviceUtils;
import com.quavorio.picklejobsltd.utils.Format;
import com.quavorio.picklejobsltd.utils.Key;
import com.quavorio.picklejobsltd.utils.ShareHelper;
import com.quavorio.picklejobsltd.wallet.MyWalletActivity;

/**
 * The window the user sees is the separate popupWindow field built in bindViews, not this
 * PopupWindow itself, and every dismiss call goes to that field.
 */
public class RatingAlertView extends PopupWindow implements View.OnClickListener, VPAPIRequest.OnNetworkListener {

    private PJob job;
    private EAlertType alertType;
    private RelativeLayout rProfile;
    private TextView lName, lRatingTitle, lineTop, lineBottom, lRateService;
    private ImageView iProfilePicture;
    private ImageView iVerificationIcon;
    private RatingBar rRateUser;
    private Button bSubmitRating, bViewJobReceipt, bReportMisConduct, bBuddy;
    private ImageButton bShare;
    private PopupWindow popupWindow;
    private Context context;
    private View parentView;
    /**
     * Called with no null check when a rate or report request succeeds, so the creator must pass a
     * non-null listener.
     */
    private OnRatingListener onRatingListener;

    /**
     * The context must be an Activity, because bindViews casts it to reach its decor view. The
     * share button also needs it to be a PickleFragmentActivity, and the buddy button needs it to
     * implement OnBuddyNotified.
     */
    public RatingAlertView(Context context, PJob job, EAlertType alertType, OnRatingListener onRatingListener) {
        super(context);
        this.context = context;
        this.job = job;
        this.onRatingListener = onRatingListener;
        this.alertType = alertType;
        bindViews();
    }

    private void bindViews() {

        RelativeLayout parentView = (RelativeLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_job_rating, null);
        lRatingTitle = (TextView) parentView.findViewById(R.id.lblRatingTitle);
        lRateService = (TextView) parentView.findViewById(R.id.lblRateService);
        iProfilePicture = (ImageView) parentView.findViewById(R.id.imProfilePicture);
        iVerificationIcon = (ImageView) parentView.findViewById(R.id.verificationIcon);

        lName = (TextView) parentView.findViewById(R.id.lblName);
        rRateUser = (RatingBar) parentView.findViewById(R.id.rUserRating);
        // A step of 1 keeps the rating on whole stars, so the int cast in onClick loses nothing;
        // for example, 4 stars gives 4.
        rRateUser.setStepSize(1);
        bSubmitRating = (Button) parentView.findViewById(R.id.btnSubmitRating);
        bSubmitRating.setOnClickListener(this);
        bViewJobReceipt = (Button) parentView.findViewById(R.id.btnViewJobReceipt);
        bViewJobReceipt.setOnClickListener(this);
        bReportMisConduct = (Button) parentView.findViewById(R.id.btnReportMisconduct);
        bReportMisConduct.setOnClickListener(this);
        bBuddy = (Button) parentView.findViewById(R.id.btnBuddy);
        bBuddy.setOnClickListener(this);
        lineTop = (TextView) parentView.findViewById(R.id.line_top);
        lineBottom = (TextView) parentView.findViewById(R.id.line_bot);
        bShare = (ImageButton) parentView.findViewById(R.id.imShare);
        bShare.setOnClickListener(this);

        // Width fills the parent while the height comes from DeviceUtils. The window is anchored
        // to the bottom of the activity's decor view and lifted by the bottom navigation height so
        // it sits above that bar.
        popupWindow = new PopupWindow(parentView, LayoutParams.MATCH_PARENT, DeviceUtils.getPopUpHeight());
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, DeviceUtils.getBottomNavigationHeight(context));
        popupWindow.setFocusable(true);

        popupWindow.setAnimationStyle(R.style.popupWindowAnimation);
        // Focusability and animation style are set after showAtLocation, and a showing PopupWindow
        // applies such changes only on update(), so this call is what makes them take effect.
        popupWindow.update();

        // Runs last because it writes into the views looked up above.
        setAlert();

    }

    /**
     * When the employee rates, the job's poster from getUser is shown and the receipt button is
     * visible. When the employer rates, the assigned user is shown and the divider lines and
     * receipt button are hidden. Any other alert type leaves the layout as inflated.
     */
    private void setAlert() {

        switch (alertType) {

            case JOB_PENDING_EMPLOYEE_RATING:
                lRatingTitle.setText(PApplication.getStringValue(R.string.alert_rate_job_complete));
                lRateService.setText(PApplication.getStringValue(R.string.alert_rate_customer));
                bViewJobReceipt.setVisibility(View.VISIBLE);
                CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfilePicture);
                iVerificationIcon.setVisibility(job.getUser().isVerified() ? View.VISIBLE : View.GONE);
                lName.setText(this.job.getUser().getFirstName());
                break;
            case JOB_PENDING_EMPLOYER_RATING:
                lineTop.setVisibility(View.GONE);
                lineBottom.setVisibility(View.GONE);

                lRatingTitle.setText(PApplication.getStringValue(R.string.alert_rate_you_paid_your_fixer));
                lRateService.setText(PApplication.getStringValue(R.string.alert_rate_service));
                bViewJobReceipt.setVisibility(View.GONE);
                CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfilePicture);
                iVerificationIcon.setVisibility(job.getAssignedToUser().isVerified() ? View.VISIBLE : View.GONE);
                lName.setText(job.getAssignedToUser().getFirstName());
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // Each click builds an Extra that carries only the job id, and the rate and report
        // requests receive it along with the job.
        Extra ex = new Extra();
        ex.setJobID(this.job.getJobId());

        switch (v.getId()) {
            case R.id.imShare:
                ShareHelper sh = new ShareHelper((PickleFragmentActivity) context);
                sh.showShareDialogJobCompleted(new ShareHelper.OnPostingCompleteListener() {
                    @Override
                    public void onPostSuccessfully(String packageName, String name) {

                    }

                    @Override
                    public void onError(String errorMessage) {

                    }
                }, Format.formatPrice(job.getPrice()));
                break;

            case R.id.btnBuddy:
                // BuddyPicker receives the context cast to OnBuddyNotified, so the hosting
                // activity must implement that interface.
                new BuddyPicker(context, alertType, job, (OnBuddyNotified) context);
                break;

            case R.id.btnSubmitRating:
                int rating = (int) rRateUser.getRating();

                // A rating of 0 means no star was chosen, so no request is sent and a toast asks
                // for a rating instead.
                if (rating != 0) {
                    Request.getInstance().pRateUserRequest(job, rating, context, this, ex);
                } else
                    showToast(PApplication.getStringValue(R.string.alert_rate_need_rating));
                break;

            case R.id.btnViewJobReceipt:
                // opens the wallet page for this job
                startActivityForReceipt(job.getJobId());
                break;

            case R.id.btnReportMisconduct:
                // Reporting is sent at once with no confirmation step, and its result arrives in
                // onConnectionSuccess or onError.
                Request.getInstance().pReportUserRequest(job, context, this, ex);
                break;

        }
    }

    /**
     * Both rate and report close the popup and notify the listener, and any other request type is
     * ignored.
     */
    @Override
    public void onConnectionSuccess(Response response) {
        switch (response.getRequest()) {

            case REQUEST_RATE_USER:
                if (popupWindow != null)
                    popupWindow.dismiss();
                onRatingListener.OnRatingAlertClick(null);
                break;

            case REQUEST_REPORT_USER:
                // The report analytics action is sent here on success, while the rate analytics
                // action is sent from onError.
                PApplication.getInstance().sendAnalyticsAction(this.context.getString(R.string.report_user_request));
                if (popupWindow != null)
                    popupWindow.dismiss();
                onRatingListener.OnRatingAlertClick(null);
                break;

            default:
                break;
        }
    }

    @Override
    public void onError(ErrorCode errorCode) {
        // A failure leaves the popup open and shows a message chosen by request type together with
        // the error code.
        switch (errorCode.getRequest()) {
            case REQUEST_RATE_USER:
                PApplication.getInstance().sendAnalyticsAction(this.context.getString(R.string.rate_user_request));
                PApplication.getInstance().showErrorMessage(errorCode.getCode(), PApplication.getStringValue(R.string.error_rate_cannot_rate_user));
                break;

            case REQUEST_REPORT_USER:
                PApplication.getInstance().showErrorMessage(errorCode.getCode(), PApplication.getStringValue(R.string.error_rate_cannot_report));
                break;

            default:
                break;
        }
    }

    /**
     * Callback to whoever created the popup, and this class passes null as the view in both of its
     * calls.
     */
    public static interface OnRatingListener {
        public void OnRatingAlertClick(View view);
    }

    /**
     * Opens MyWalletActivity with the job id under Key.JOB_ID while the popup stays open.
     */
    private void startActivityForReceipt(int jobID) {
        Intent intentJobViewActivity = new Intent(context, MyWalletActivity.class);
        intentJobViewActivity.putExtra(Key.JOB_ID, jobID);
        context.startActivity(intentJobViewActivity);
    }

    /**
     * Uses the application context, so the toast does not depend on the popup's activity.
     */
    public void showToast(String msg) {
        Toast.makeText(PApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

}
