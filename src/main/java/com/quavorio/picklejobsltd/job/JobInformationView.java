/*
 * Shows a job's details in a full-width popup at the top of the screen and changes its buttons
 * depending on whether the signed-in user posted the job, is assigned to it, or could take it. The
 * constructor inflates the layout and shows an inner PopupWindow at once. setJobDetails must then
 * be called to fill the views and to store the listener that dismiss and the network callbacks
 * report to. Taps open other activities (profile, negotiations, candidates, chat), open a payment
 * view, or send accept, delete and cancellation-check requests through Request. Replies reach
 * onConnectionSuccess and onError, which either reload the job from the local database or close
 * the view and report a JobAction to the listener.
 */
package com.quavorio.picklejobsltd.job;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.baseclasses.PickleFragmentActivity;
import com.quavorio.picklejobsltd.chat.ChatActivity;
import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.enumeration.EAlertType;
import com.quavorio.picklejobsltd.enumeration.EJobAction;
import com.quavorio.picklejobsltd.enumeration.EJobStatus;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.interfaces.OnBuddyNotified;
import com.quavorio.picklejobsltd.interfaces.OnJobViewClickListener;
import com.quavorio.picklejobsltd.model.ErrorCode;
import com.quavorio.picklejobsltd.model.Extra;
import com.quavorio.picklejobsltd.model.PJob;
import com.quavorio.picklejobsltd.negotiations.CandidatesActivity;
import com.quavorio.picklejobsltd.negotiations.EmployerNegotiationActivity;
import com.quavorio.picklejobsltd.negotiations.UserNegotiationActivity;
import com.quavorio.picklejobsltd.networking.Request;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.networking.StripeAPI;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.profile.ProfileRatingActivity;
import com.quavorio.picklejobsltd.services.CategoryService;
import com.quavorio.picklejobsltd.services.CommonService;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.utils.BuddyPicker;
import com.quavorio.picklejobsltd.utils.Constants;
import com.quavorio.picklejobsltd.utils.DateFormatter;
import com.quavorio.picklejobsltd.utils.DeviceUtils;
import com.quavorio.picklejobsltd.utils.Format;
import com.quavorio.picklejobsltd.utils.Key;
import com.quavorio.picklejobsltd.utils.NumericParser;
import com.quavorio.picklejobsltd.utils.PickleDialog;
import com.quavorio.picklejobsltd.utils.Preferences;
import com.quavorio.picklejobsltd.utils.ShareHelper;
import com.quavorio.picklejobsltd.utils.UIUtils;
import com.quavorio.picklejobsltd.utils.Utils;

import java.util.Calendar;

/**
 * Although it extends PopupWindow, this class is never given a content view here; what the user
 * sees is the inner popupWindow field. This object acts as the controller and as the listener for
 * network, click, dialog and job-completion callbacks.
 */
public class JobInformationView extends PopupWindow implements VPAPIRequest.OnNetworkListener, View.OnClickListener,
        PickleDialog.OnDialogListener, JobCompletionPayView.OnJobCompletionListener {

    /**
     * A shared singleton that refresh uses to reload the job, with its user data, from local
     * storage.
     */
    private static DBAdapter dbAdapter = DBAdapter.getInstance();
    private ImageView iProfileImage, iVerificationIcon;
    private TextView lCategory;
    private RatingBar rUserRating;
    private TextView lJobTitle;
    private TextView lDescription;
    private TextView lName;
    private TextView lTopLine, lBuddyLine;
    private TextView lPrice, lGoodsPrice, lCompletionDateTime, lConversionMessage;
    private TextView lAddress;
    private TextView lServiceFee;
    private RelativeLayout rProfile;
    private TextView lJobInteraction;
    private Button bBuddy, bBottomLeft, bBottomRight, bCancel;
    /**
     * Taken from the job in setCommonJobDetails, so it stays 0 until setJobDetails runs. Every
     * request, extra and refresh uses it.
     */
    private int jobId;
    /**
     * True when the signed-in user posted the job. It decides the buddy alert type and which
     * actions the two bottom buttons run.
     */
    private boolean isOwner = false;
    /**
     * Set by setupCallChat once an assignee is involved. While it is true, the bottom buttons mean
     * chat and call instead of negotiate/accept or negotiations/candidates.
     */
    private boolean isChat = false;
    private AlertDialog jobCancelDialog;
    private PJob job;
    private RelativeLayout rBuddy;
    private TextView lplus;
    private Context activity;
    private View transparentView;
    private VPAPIRequest.OnNetworkListener onNetworkListener;
    private boolean isPhone;
    private JobCompletionPayView.OnJobCompletionListener onJobCompletionListener;
    private Button bJobComplete;
    private OnJobViewClickListener onJobViewClickListener;
    private Space space;
    /**
     * Not used here except to pass on to each JobCompletionPayView this view opens.
     */
    private float goodsMinPrice;
    private ImageButton bShare;
    /**
     * The window that is actually shown; it is created and displayed in setupDescription.
     */
    private PopupWindow popupWindow;
    /**
     * Anchor handed on to every JobCompletionPayView.
     */
    private View parentView;
    private View view;
    /**
     * Kept so that onDialogButtonClick can close the connect prompt after its button is tapped.
     */
    private AlertDialog stripeConnectDialog;
    private boolean isNegotiated;
    private OnBuddyNotified onBuddyNotified;

    @SuppressWarnings("deprecation")
    public JobInformationView(Context activity, PJob job, View parentView, float goodsMinPrice) {
        super(activity);
        this.activity = activity;
        this.job = job;
        this.parentView = parentView;
        this.goodsMinPrice = goodsMinPrice;
        // Both role flags start false; setupForOwner or setupForUser sets them when data is bound.
        isChat = false;
        isOwner = false;
        onNetworkListener = this;
        setupDescription();
    }

    /**
     * cancelJob turns this overlay on, and each path that ends a cancellation turns it off again.
     */
    public void setTransparentView(boolean visible) {
        if (visible) {
            transparentView.setVisibility(View.VISIBLE);
        } else {
            transparentView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the job again from the database, using the stored jobId, and redraws every view with
     * the same listener. It runs after a successful accept or detail reply.
     */
    public void refresh() {
        setJobDetails(dbAdapter.getJob().getJobInfoWithUser(jobId), onJobViewClickListener);
    }

    /**
     * Closes the shown window and the overlay, then tells the listener the job is hidden. The
     * listener comes from setJobDetails, so that call must come before this one.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        dismissPopup();
        onJobViewClickListener.onJobAction(EJobAction.JOB_HIDE, job);
    }

    @SuppressWarnings("deprecation")
    private void setupDescription() {
        onJobCompletionListener = this;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fragment_job_description, null);
        view.findViewById(R.id.root_view).setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key closes the view on key down. Returning false still lets the event
                // reach other handlers.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    dismiss();
                }
                return false;
            }
        });

        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        iProfileImage = (ImageView) view.findViewById(R.id.imProfilePicture);
        lName = (TextView) view.findViewById(R.id.lblName);
        transparentView = view.findViewById(R.id.transParentView);
        lCategory = (TextView) view.findViewById(R.id.lblCategory);

        rUserRating = (RatingBar) view.findViewById(R.id.rUserRating);
        lJobTitle = (TextView) view.findViewById(R.id.lblJobTitle);
        lDescription = (TextView) view.findViewById(R.id.lblDescription);
        lPrice = (TextView) view.findViewById(R.id.lblPrice);
        lGoodsPrice = (TextView) view.findViewById(R.id.lblGoodsPrice);
        lCompletionDateTime = (TextView) view.findViewById(R.id.lblCompletionTime);
        lServiceFee = (TextView) view.findViewById(R.id.lblServiceFee);
        lConversionMessage = (TextView) view.findViewById(R.id.lblConversion);

        lJobInteraction = (TextView) view.findViewById(R.id.lblJobInteraction);
        rProfile = (RelativeLayout) view.findViewById(R.id.relProfile);

        rProfile.setOnClickListener(this);

        rBuddy = (RelativeLayout) view.findViewById(R.id.relBuddy);
        lplus = (TextView) view.findViewById(R.id.lblPlus);
        bBuddy = (Button) view.findViewById(R.id.btnBuddy);
        bBuddy.setOnClickListener(this);
        iVerificationIcon = (ImageView) view.findViewById(R.id.verificationIcon);
        lAddress = (TextView) view.findViewById(R.id.lblAddress);
        // Adds 1.25 pixels of extra spacing and a 1.2 multiplier to the address lines.
        lAddress.setLineSpacing(1.25f, 1.2f);
        lTopLine = (TextView) view.findViewById(R.id.top_line);
        bShare = (ImageButton) view.findViewById(R.id.imShare);
        bShare.setOnClickListener(this);

        bCancel = (Button) view.findViewById(R.id.btnBottom);
        bCancel.setOnClickListener(this);

        bBottomLeft = (Button) view.findViewById(R.id.btnBottomLeft);
        bBottomLeft.setOnClickListener(this);

        space = (Space) view.findViewById(R.id.space);

        bBottomRight = (Button) view.findViewById(R.id.btnBottomRight);
        bBottomRight.setOnClickListener(this);

        bJobComplete = (Button) view.findViewById(R.id.btnCompleteJob);
        bJobComplete.setOnClickListener(this);

        // Stays hidden until a setup method finds an assigned user.
        rBuddy.setVisibility(View.GONE);

        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, DeviceUtils.getJobViewHeight());
        // Shown before any job data is bound; setJobDetails calls update afterwards.
        popupWindow.showAtLocation(view, Gravity.TOP, 0, 0);
        // Focus is set after the popup is shown, so the update call below is what applies it and
        // lets key events such as back reach the popup's views.
        popupWindow.setFocusable(true);

        popupWindow.setAnimationStyle(R.style.popupJobViewAnimation);
        popupWindow.update();
    }

    /**
     * Default labels and visibility for a viewer who did not post the job: address, share, top
     * line and cancel are hidden, and the service fee is shown. setupForUser then adjusts these
     * for each case.
     */
    private void postedByOthers() {
        lAddress.setVisibility(View.GONE);
        bShare.setVisibility(View.GONE);
        lTopLine.setVisibility(View.GONE);
        bCancel.setVisibility(View.GONE);
        bBottomLeft.setText(PApplication.getContext().getString(R.string.description_negotiate));
        UIUtils.setBackgroundForButton(bBottomLeft, R.drawable.orange_btn);
        bBottomRight.setText(PApplication.getContext().getString(R.string.description_accept_job));
        lServiceFee.setVisibility(View.VISIBLE);
    }

    /**
     * The poster's counterpart: address, share and cancel become visible, the service fee is
     * hidden, and the buttons are labelled for negotiations and candidates.
     */
    private void postedByOwner() {
        lAddress.setVisibility(View.VISIBLE);
        lTopLine.setVisibility(View.VISIBLE);
        bShare.setVisibility(View.VISIBLE);
        bCancel.setVisibility(View.VISIBLE);
        bBottomLeft.setText(PApplication.getContext().getString(R.string.employer_negotiations));
        UIUtils.setBackgroundForButton(bBottomLeft, R.drawable.orange_btn);
        bBottomRight.setText(PApplication.getContext().getString(R.string.employer_candidates));
        lServiceFee.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relProfile:
                Intent profiles = new Intent(activity, ProfileRatingActivity.class);
                // Always opens the poster's profile, even when the viewer owns the job.
                profiles.putExtra(PApplication.getStringValue(R.string.key_userid), job.getUser().getUsername());
                activity.startActivity(profiles);
                break;
            case R.id.imShare:
                // The context must be a PickleFragmentActivity for this cast. Both share result
                // callbacks do nothing.
                ShareHelper helper = new ShareHelper((PickleFragmentActivity) activity);
                helper.showShareDialogJob(new ShareHelper.OnPostingCompleteListener() {

                    @Override
                    public void onError(String message) {
                    }

                    @Override
                    public void onPostSuccessfully(String medium, String username) {

                    }
                });
                break;
            case R.id.btnBuddy:
                // The owner gets the employee-acceptance picker and anyone else the employer one.
                // In both cases the context must implement OnBuddyNotified.
                if (isOwner) {
                    new BuddyPicker(activity, EAlertType.JOB_EMPLOYEE_ACCEPTANCE, job, (OnBuddyNotified) activity);
                } else {
                    new BuddyPicker(activity, EAlertType.JOB_EMPLOYER_ACCEPTANCE, job, (OnBuddyNotified) activity);
                }
                break;
            case R.id.btnBottomLeft:
                if (UserService.getLoggedInUser().getStripeAccessToken() != null) {
                    // Example: an assigned worker has isChat true, so this opens chat; an
                    // unassigned worker has isChat false and gets the negotiation screen.
                    if (!isChat) {
                        if (isOwner) {
                            showEmployerNegotiation();
                        } else {
                            showUserNegotiation();
                        }
                    } else {
                        showChatActivity();
                    }
                } else {
                    stripeConnectDialog = PickleDialog.connectWithStripe(activity, this);
                    stripeConnectDialog.show();
                }
                break;
            case R.id.btnBottomRight:
                if (UserService.getLoggedInUser().getStripeAccessToken() != null) {
                    if (!isChat) {
                        if (isOwner) {
                            showCandidates();
                        } else {
                            acceptJob();
                        }
                    } else {
                        // Calls the other party: the assignee when the viewer owns the job,
                        // otherwise the poster.
                        Utils.callPhone(isOwner ? job.getAssignedToUser() : job.getUser(), activity);
                    }
                } else {
                    stripeConnectDialog = PickleDialog.connectWithStripe(activity, this);
                    stripeConnectDialog.show();
                }
                break;
            case R.id.btnCompleteJob:
                if (UserService.getLoggedInUser().getStripeAccessToken() != null) {
                    // Opens the completion payment view with this object as its listener. Its
                    // close result arrives in onJobCompletion.
                    new JobCompletionPayView(activity, job, parentView, onJobCompletionListener,
                            EAlertType.JOB_COMPLETED, goodsMinPrice);
                } else {
                    stripeConnectDialog = PickleDialog.connectWithStripe(activity, this);
                    stripeConnectDialog.show();
                }
                break;
            case R.id.btnBottom:
                // Cancel needs no Stripe check; it only shows a prompt or asks the server first.
                cancelJob();
                break;
        }

    }

    /**
     * Decides the role by comparing the poster's username with the logged-in user. It then applies
     * the role-specific setup, followed by the shared details, which can override button
     * visibility for disputed jobs. A null job leaves every view unchanged.
     */
    private void setupForJob(PJob job) {
        if (job != null) {
            if (job.getUser() != null
                    && job.getUser().getUsername().equals(UserService.getLoggedInUser().getUsername())) {
                // The poster sees the share button only once someone is assigned.
                if (job.getAssignedToUser() != null) {
                    bShare.setVisibility(View.VISIBLE);
                } else {
                    bShare.setVisibility(View.GONE);
                }
                setupForOwner(job);
            } else {
                setupForUser(job);
            }
            setCommonJobDetails(job);
        }
    }

    /**
     * For the poster. With an assignee, it shows the buddy row, the assignee's name and rating,
     * the completion button and the chat/call buttons. Without one, it shows negotiation and
     * candidate buttons according to whether negotiation is allowed, plus the poster's own rating.
     */
    private void setupForOwner(PJob job) {
        isOwner = true;
        postedByOwner();
        if (job.getAssignedToUser() != null) {
            rBuddy.setVisibility(View.VISIBLE);
            lName.setText(Html.fromHtml(Format.formatForOwnerJob(job.getAssignedToUser().getFirstName())));
            bJobComplete.setVisibility(View.VISIBLE);
            setupCallChat();
            // The cancel label depends on comparing the assignment date, through
            // Format.isBeforeDay, with a moment five minutes before now. Both labels lead to the
            // same cancelJob flow.
            if (Format.isBeforeDay(job.getDateAssigned(), DateFormatter.dateWithFiveMinutesBeforeNow())) {
                bCancel.setText(Html.fromHtml(PApplication.getStringValue(R.string.description_cancel_in_five_minutes)));
            } else {
                bCancel.setText(PApplication.getStringValue(R.string.description_cancel_job));
            }

            // If calls are not allowed, the call button and the spacer are removed and only chat
            // remains.
            if (!job.isAllowPhoneCalls()) {
                bBottomRight.setVisibility(View.GONE);
                space.setVisibility(View.GONE);
            } else {
                bBottomRight.setVisibility(View.VISIBLE);
            }

            rUserRating.setRating(job.getAssignedToUser().getRating());
        } else {
            lName.setText(Html.fromHtml(PApplication.getStringValue(R.string.description_owner_posted)));
            if (job.isCanNegotiate()) {
                bBottomLeft.setVisibility(View.VISIBLE);
                bBottomRight.setVisibility(View.VISIBLE);
                space.setVisibility(View.VISIBLE);
                lJobInteraction.setVisibility(View.GONE);
            } else {
                bBottomRight.setVisibility(View.VISIBLE);
                bBottomLeft.setVisibility(View.GONE);
                space.setVisibility(View.GONE);
                lJobInteraction.setVisibility(View.GONE);
            }
            bBottomLeft.setText(PApplication.getContext().getString(R.string.employer_negotiations));
            UIUtils.setBackgroundForButton(bBottomLeft, R.drawable.orange_btn);
            bBottomRight.setText(PApplication.getContext().getString(R.string.employer_candidates));

            rUserRating.setRating(job.getUser().getRating());
            // When Format.isAfterDay holds for the due date against the current time, every action
            // button is removed and a deadline message replaces them, overriding the choices
            // above.
            if (Format.isAfterDay(job.getDateDue(), Calendar.getInstance().getTime())) {
                bBottomLeft.setVisibility(View.GONE);
                space.setVisibility(View.GONE);
                bBottomRight.setVisibility(View.GONE);
                lJobInteraction.setText(PApplication.getStringValue(R.string.description_job_deadline_meet));
                lJobInteraction.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * For a viewer who did not post the job. It resets the flags and handles three cases. If the
     * job is assigned to the viewer, it shows chat/call and cancel. If it is assigned to someone
     * else, it shows only a notice. If it is open, an existing negotiation offers renegotiation,
     * an existing candidacy shows a notice, and otherwise negotiate/accept buttons appear.
     */
    private void setupForUser(PJob job) {
        isOwner = false;
        isNegotiated = false;
        isChat = false;

        postedByOthers();
        if (job.getAssignedToUser() != null
                && job.getAssignedToUser().getUsername().equals(Preferences.getUserName())) {
            lName.setText(Html.fromHtml(Format.formatForUserJob(job.getUser().getName())));
            // Same five-minute comparison as for the owner. In both branches the cancel button
            // becomes visible to the assignee.
            if (Format.isBeforeDay(job.getDateAssigned(), DateFormatter.dateWithFiveMinutesBeforeNow())) {
                bCancel.setText(Html.fromHtml(PApplication.getStringValue(R.string.description_cancel_in_five_minutes)));
                bCancel.setVisibility(View.VISIBLE);
            } else {
                bCancel.setText(PApplication.getStringValue(R.string.description_cancel_job));
                bCancel.setVisibility(View.VISIBLE);
            }
            rBuddy.setVisibility(View.VISIBLE);
            bBottomLeft.setVisibility(View.VISIBLE);
            space.setVisibility(View.VISIBLE);
            setupCallChat();

            lJobInteraction.setVisibility(View.GONE);

            // The call button needs both permission on the job and call support on the device;
            // otherwise the button and the spacer are removed.
            if (job.isAllowPhoneCalls() && DeviceUtils.doesThisDeviceSupportsCall()) {
                bBottomRight.setVisibility(View.VISIBLE);
            } else {
                bBottomRight.setVisibility(View.GONE);
                space.setVisibility(View.GONE);
            }
        } else {
            bCancel.setVisibility(View.GONE);

            lName.setText(Html.fromHtml(Format.formatPostedUser(job.getUser().getFirstName())));
            if (job.getAssignedToUser() != null) {
                bBottomRight.setVisibility(View.GONE);

                bBottomLeft.setVisibility(View.GONE);
                space.setVisibility(View.GONE);

                lJobInteraction.setText(PApplication.getStringValue(R.string.description_job_assigned));
                lJobInteraction.setVisibility(View.VISIBLE);
            } else {
                // Negotiation is checked before candidacy, so a user with both sees the
                // renegotiate button and no notice.
                if (job.hasNegotiationsForUser(Preferences.getUserName())) {
                    isNegotiated = true;
                    bBottomRight.setVisibility(View.GONE);
                    lJobInteraction.setVisibility(View.GONE);
                    bBottomLeft.setText(PApplication.getStringValue(R.string.negotiation_renegotiate));
                    UIUtils.setBackgroundForButton(bBottomLeft, R.drawable.orange_btn);
                } else if (job.hasCandidatesForUser(Preferences.getUserName())) {
                    bBottomRight.setVisibility(View.GONE);
                    bBottomLeft.setVisibility(View.GONE);
                    space.setVisibility(View.GONE);

                    lJobInteraction.setText(PApplication.getStringValue(R.string.description_you_accepted_job));
                    lJobInteraction.setVisibility(View.VISIBLE);
                } else {
                    bBottomLeft.setText(PApplication.getStringValue(R.string.description_negotiate));
                    UIUtils.setBackgroundForButton(bBottomLeft, R.drawable.orange_btn);
                    bBottomRight.setText(PApplication.getStringValue(R.string.description_accept_job));

                    // Non-negotiable jobs show only the accept button, without the spacer.
                    if (job.isCanNegotiate()) {
                        bBottomRight.setVisibility(View.VISIBLE);
                        bBottomLeft.setVisibility(View.VISIBLE);
                        space.setVisibility(View.VISIBLE);
                        lJobInteraction.setVisibility(View.GONE);
                    } else {
                        bBottomRight.setVisibility(View.VISIBLE);
                        bBottomLeft.setVisibility(View.GONE);
                        space.setVisibility(View.GONE);
                        lJobInteraction.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Applies after every case: an assigned job whose due date passes the Format.isAfterDay
        // check loses its cancel button.
        if (job.getAssignedToUser() != null) {
            if (Format.isAfterDay(job.getDateDue(), Calendar.getInstance().getTime())) {
                bCancel.setVisibility(View.GONE);
            }
        }
        // The rating shown here is always the poster's, even when the poster's name is formatted
        // for the assignee.
        rUserRating.setRating(job.getUser().getRating());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setupCallChat() {
        isChat = true;
        bBottomLeft.setText(PApplication.getStringValue(R.string.description_chat));
        bBottomRight.setText(PApplication.getStringValue(R.string.description_call));
        UIUtils.setBackgroundForButton(bBottomLeft, R.drawable.green_ready);
    }

    /**
     * Negotiation and candidate screens are opened for a result with the job id, so the context
     * must be an Activity. Their results go to that activity, not to this view.
     */
    private void showUserNegotiation() {
        Intent otherUser = new Intent(activity, UserNegotiationActivity.class);
        otherUser.putExtra(activity.getString(R.string.key_jobid), jobId);
        ((Activity) activity).startActivityForResult(otherUser, Constants.REQUEST_EMPLOYEE_NEGOTIATION);
    }

    private void showEmployerNegotiation() {
        Intent user = new Intent(activity, EmployerNegotiationActivity.class);
        user.putExtra(activity.getString(R.string.key_jobid), jobId);
        ((Activity) activity).startActivityForResult(user, Constants.REQUEST_EMPLOYER_NEGOTIATION);
    }

    private void showCandidates() {
        Intent user = new Intent(activity, CandidatesActivity.class);
        user.putExtra(activity.getString(R.string.key_jobid), jobId);
        ((Activity) activity).startActivityForResult(user, Constants.REQUEST_CANDIDATE);
    }

    /**
     * Chat is started without a result and uses a different extra key from the negotiation
     * screens.
     */
    private void showChatActivity() {
        Intent user = new Intent(activity, ChatActivity.class);
        user.putExtra(Key.JOB_ID, jobId);
        activity.startActivity(user);
    }

    /**
     * Sends an accept request for the current job and user. On success, onConnectionSuccess
     * records analytics and refreshes; error code 410 in onError shows an already-assigned toast.
     */
    private void acceptJob() {
        Extra extra = new Extra();
        extra.setJobID(jobId);
        extra.setUserName(Preferences.getUserName());
        Request.getInstance().pAcceptJobRequest(jobId, activity, onNetworkListener, extra);
    }

    /**
     * Shows the overlay first. An unassigned job gets a local yes/no prompt to delete it. An
     * assigned job is first checked with the server, and the reply in onConnectionSuccess either
     * opens the cancellation payment view or closes this view.
     */
    private void cancelJob() {
        setTransparentView(true);
        if (job.getAssignedToUser() == null) {
            // dialog delete job
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(PApplication.getStringValue(R.string.job_check_to_delete));
            builder.setPositiveButton(PApplication.getStringValue(R.string.common_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Every outcome of the dialog clears the overlay; yes also sends the
                            // delete request.
                            setTransparentView(false);
                            jobCancelDialog.dismiss();
                            Request.getInstance().pDeleteJobRequest(activity, jobId, onNetworkListener);
                        }
                    }).setNegativeButton(PApplication.getStringValue(R.string.common_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            setTransparentView(false);
                            jobCancelDialog.dismiss();
                        }
                    });
            // Back or a tap outside the prompt ends up here instead of at either button, so the
            // overlay is still cleared.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    setTransparentView(false);
                }
            });
            jobCancelDialog = builder.create();
            jobCancelDialog.show();

        } else {
            Request.getInstance().pCheckDeleteJobRequest(jobId, activity, onNetworkListener);
        }
    }

    /**
     * The entry point after construction. It stores the listener and hides completion and cancel
     * by default, so only the role setup can show them. It then binds the job and re-lays out the
     * shown window.
     */
    public void setJobDetails(PJob jobInfo, OnJobViewClickListener onJobViewClickListener) {
        this.onJobViewClickListener = onJobViewClickListener;
        bJobComplete.setVisibility(View.GONE);
        bCancel.setVisibility(View.GONE);
        setupForJob(jobInfo);
        if (popupWindow != null) {
            popupWindow.update();
        }
    }

    // set common details in job view
    private void setCommonJobDetails(PJob job) {
        // Stores the job used by later clicks, by dismiss and by callbacks. It replaces the job
        // given to the constructor.
        this.job = job;
        // The poster of an assigned job sees the assignee's picture and verification badge;
        // everyone else sees the poster's.
        if (job.getUser().getUsername().equals(Preferences.getUserName()) && (job.getAssignedToUser() != null)) {
            CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfileImage);
            iVerificationIcon.setVisibility(job.getAssignedToUser().isVerified() ? View.VISIBLE : View.GONE);
        } else {
            CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
            iVerificationIcon.setVisibility(job.getUser().isVerified() ? View.VISIBLE : View.GONE);
        }
        // Disputed jobs override whatever the role setup chose: all actions are hidden and a
        // status message is shown. The status is an int compared with enum ordinals, so it must
        // follow the enum's declaration order.
        if (job.getStatus() == EJobStatus.STATUS_UNDER_DISPUTE.ordinal()) {
            bBottomLeft.setVisibility(View.GONE);
            space.setVisibility(View.GONE);
            bBottomRight.setVisibility(View.GONE);
            bJobComplete.setVisibility(View.GONE);
            bCancel.setVisibility(View.GONE);
            lJobInteraction.setText(PApplication.getStringValue(R.string.description_under_dispute));
            lJobInteraction.setVisibility(View.VISIBLE);
        } else if (job.getStatus() == EJobStatus.STATUS_EMPLOYER_IS_DISPUTING.ordinal()) {
            bBottomLeft.setVisibility(View.GONE);
            space.setVisibility(View.GONE);
            bBottomRight.setVisibility(View.GONE);
            bJobComplete.setVisibility(View.GONE);
            bCancel.setVisibility(View.GONE);
            lJobInteraction.setText(PApplication.getStringValue(R.string.description_reviewed_moderation));
            lJobInteraction.setVisibility(View.VISIBLE);
        }

        // finished and cancelled jobs are not valid
        boolean isJobValid = job.getStatus() != EJobStatus.STATUS_FINISHED.ordinal() ? true : false;
        // A status equal to any of these five values makes isJobValid false, which decides the
        // poster's service-fee line below.
        isJobValid &= job.getStatus() != EJobStatus.STATUS_CANCELLED_BY_EMPLOYEE.ordinal();
        isJobValid &= job.getStatus() != EJobStatus.STATUS_CANCELLED_BY_EMPLOYER.ordinal();
        isJobValid &= job.getStatus() != EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_CANCELATION
                .ordinal();
        isJobValid &= job.getStatus() != EJobStatus.STATUS_WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION
                .ordinal();

        // Only the poster is affected here: a valid job gets the fee text, and any other status
        // hides the fee line.
        if (job.getUser().getUsername().equals(Preferences.getUserName())) {
            if (isJobValid) {
                lServiceFee.setText(Format.formatServiceFeeDetection(NumericParser.getFloat(job.getPrice())));
            } else {
                lServiceFee.setVisibility(View.GONE);
            }
        }
        // jobs waiting for a rating are not valid either
        isJobValid &= job.getStatus() != EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_RATING.ordinal();
        // Example: with STATUS_WAITING_FOR_EMPLOYER_RATING the poster still got the fee text
        // above, but isJobValid is now false. So if someone else is assigned, the poster's
        // conversion message is hidden.
        isJobValid &= job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_RATING.ordinal() ? false : true;

        // Open jobs and the assignee always get the conversion message; the poster of an assigned
        // job gets it only while isJobValid holds. The price text is rewritten unconditionally
        // further down, so this branch mainly decides whether the message is visible.
        if ((job.getAssignedToUser() == null || job.getAssignedToUser().getUsername().equals(Preferences.getUserName()))
                || (job.getUser().getUsername().equals(Preferences.getUserName()) && isJobValid)) {
            lPrice.setText(Format.formatPrice(String.valueOf(job.getPrice())));
            if (job.getGoods() != null) {
                lGoodsPrice.setText(Format.formatPrice(String.valueOf(job.getGoods())));
            }
            lConversionMessage.setVisibility(View.VISIBLE);
        } else {
            lConversionMessage.setVisibility(View.GONE);
        }
        // The address is shown only to the poster or the assignee.
        if ((job.getAssignedToUser() != null && job.getAssignedToUser().getUsername().equals(Preferences
                .getUserName())) || job.getUser().getUsername().equals(Preferences.getUserName())) {
            lAddress.setVisibility(View.VISIBLE);
            lAddress.setText(Format.formatAddressForUI(job.getAddressText()));
        } else {
            lAddress.setVisibility(View.GONE);
        }
        // ASAP jobs show a fixed label instead of the due date.
        if (job.getAsap()) {
            lCompletionDateTime.setText(R.string.description_asap);
        } else {
            lCompletionDateTime.setText(Format.formatUIDate(job.getDateDue()));
        }
        // Because jobId is set here, refresh and every request use the id of the most recently
        // bound job.
        jobId = job.getJobId();
        lCategory.setText(CategoryService.nameForCategory(job.getCategory()));
        lJobTitle.setText(job.getTitle());
        lDescription.setText(job.getDescription());
        lPrice.setText(Format.formatPrice(String.valueOf(job.getPrice())));
        if (job.getGoods() != null) {
            lGoodsPrice.setText(Format.formatPrice(String.valueOf(job.getGoods())));
        }
        // Only the text changes; a fee line hidden above stays hidden.
        lServiceFee.setText(Format.formatServiceFeeDetection(NumericParser.getFloat(job.getPrice())));
    }

    @Override
    public void onDialogButtonClick(int id) {
        switch (id) {
            case R.id.btnConnectStripe:
                if (stripeConnectDialog != null) {
                    stripeConnectDialog.dismiss();
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(StripeAPI.connectStripe(UserService
                        .getLoggedInUser().getPhoneNumber(), UserService.getLoggedInUser().getName(), UserService
                        .getLoggedInUser().getEmail())));
                activity.startActivity(browserIntent);
                break;
            default:
                break;
        }

    }

    @Override
    public void onJobCompletion(View view, boolean success) {
        switch (view.getId()) {
            case R.id.imClose:
                setTransparentView(false);
                if (success) {
                    PApplication.showToast(R.string.success_payment_confirmed);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    onJobViewClickListener.onJobAction(EJobAction.JOB_PAYMENT, job);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Closes the shown window and the overlay without notifying the listener; callers report the
     * action themselves.
     */
    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        setTransparentView(false);
    }

    @Override
    public void onConnectionSuccess(Response responseData) {
        switch (responseData.getRequest()) {
            case REQUEST_JOB_ACCEPT:
                PApplication.getInstance().sendAnalyticsAction(
                        activity.getResources().getString(R.string.job_offer_accept_request));
                refresh();
                break;
            case REQUEST_JOB_DETAIL:
                refresh();
                break;
            case REQUEST_JOB_DELETE:
                PApplication.getInstance().sendAnalyticsAction(
                        activity.getString(R.string.delete_job_request));
                dismissPopup();
                onJobViewClickListener.onJobAction(EJobAction.JOB_HIDE, job);
                break;
            case REQUEST_JOB_CANCEL:
                PApplication.getInstance().sendAnalyticsAction(
                        activity.getString(R.string.delete_job_request));
                dismissPopup();
                onJobViewClickListener.onJobAction(EJobAction.JOB_HIDE, job);
                break;
            case REQUEST_CHECK_JOB_DELETE:
                // With no message in the reply, the payment view opens with the cancellation alert
                // type. With any message, the view closes and reports the job as hidden.
                if (responseData.getMessage() == null) {
                    new JobCompletionPayView(activity, job, parentView, onJobCompletionListener,
                            EAlertType.JOB_CANCELLATION, goodsMinPrice);
                } else {
                    dismissPopup();
                    onJobViewClickListener.onJobAction(EJobAction.JOB_HIDE, job);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onError(ErrorCode errorCode) {
        // A failed cancellation check clears the overlay that cancelJob put up.
        if (errorCode.getRequest() == ERequest.REQUEST_CHECK_JOB_DELETE) {
            setTransparentView(false);
        }
        // Code 410 shows an already-assigned toast; every other code is ignored here.
        switch (errorCode.getCode()) {
            case 410:
                PApplication.showToast(R.string.error_job_already_assigned);
                break;

            default:
                break;
        }
    }
}
