/*
 * Shows one job loaded from the local database and labels it for the person viewing it. onCreate
 * sets the layout, then bindViews looks up every view and calls setJobDetails. setJobDetails reads
 * the job id from the launching intent, loads the job with its owner and assigned user, and fills
 * the base labels. If the intent also carries a notification type, setJobBasedOnNotification runs
 * afterwards and one setUpFor handler rewrites the headline, the picture and the verification
 * icon. The handlers share the job field, and they compare its stored int status against
 * EJobStatus ordinals, so the stored numbers must follow the enum's declaration order.
 */
package com.quavorio.picklejobsltd.job;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.baseclasses.PickleActivity;
import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.enumeration.EJobStatus;
import com.quavorio.picklejobsltd.enumeration.ENotificationType;
import com.quavorio.picklejobsltd.model.PJob;
import com.quavorio.picklejobsltd.services.CategoryService;
import com.quavorio.picklejobsltd.services.CommonService;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.utils.Format;
import com.quavorio.picklejobsltd.utils.Key;
import com.quavorio.picklejobsltd.utils.Preferences;

/**
 * Activity for one job's details; every handler below reads the job field, which setJobDetails
 * fills before any handler can run.
 */
public class JobInfoActivity extends PickleActivity {
    /**
     * Headline label. setJobDetails gives it a base text, and notification handlers replace that
     * text and turn it red.
     */
    private TextView lName;
    private TextView lJobTitle;
    private TextView lDescription;
    private TextView lCategory;
    private TextView lPrice;
    private TextView lCompletionDateTime;
    private TextView lAddress;
    /**
     * Divider shown or hidden together with lAddress, so the line never appears without the
     * address beneath it.
     */
    private TextView lTopLine;
    /**
     * Hidden as soon as any notification type is handled; otherwise left as the layout defines it.
     */
    private TextView lConversion;
    /**
     * Badge whose visibility follows whichever user's picture is shown: checkifOwnerIsVerified for
     * the owner, checkIfUserIsVerified for the assigned user.
     */
    private ImageView iVerificationIcon;
    private ImageView iProfileImage;
    /**
     * Static, so DBAdapter.getInstance runs once when the class initialises and every instance of
     * this activity shares the result.
     */
    private static DBAdapter dbAdapter = DBAdapter.getInstance();
    /**
     * Null when no stored job matches the id; in that case only the layout defaults remain and no
     * notification handler runs.
     */
    private PJob job;
    /**
     * Starts as the intent extra, or 0 when the extra is absent, and is then replaced by the id of
     * the job that was loaded.
     */
    private int jobId;
    /**
     * Read from the intent as a Serializable; null when the page was opened without a
     * notification.
     */
    private ENotificationType notificationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The super call must come first so the activity is initialised before the content view is
        // set.
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, because findViewById searches only the current
        // content view.
        setContentView(R.layout.activity_job_info);
        // Binding also loads and shows the job data, so the whole page is filled synchronously
        // inside onCreate.
        bindViews();
    }

    /**
     * This method binds and associate all view of this page to respective variable.
     */
    private void bindViews() {
        iProfileImage = (ImageView) findViewById(R.id.imProfilePicture);
        iVerificationIcon = (ImageView) findViewById(R.id.verificationIcon);
        lName = (TextView) findViewById(R.id.lblName);
        lCategory = (TextView) findViewById(R.id.lblCategory);
        lJobTitle = (TextView) findViewById(R.id.lblJobTitle);
        lDescription = (TextView) findViewById(R.id.lblDescription);
        lPrice = (TextView) findViewById(R.id.lblPrice);
        lCompletionDateTime = (TextView) findViewById(R.id.lblCompletionTime);
        lAddress = (TextView) findViewById(R.id.lblAddress);
        lTopLine = (TextView) findViewById(R.id.top_line);
        // Adds 1.25 px to each line and scales line height by 1.2; for example, a 20 px line
        // becomes 20 × 1.2 + 1.25 = 25.25 px.
        lAddress.setLineSpacing(1.25f, 1.2f);
        lConversion = (TextView) findViewById(R.id.lblConversion);
        // Called last because it writes to every view bound above; calling it earlier would
        // dereference null fields.
        setJobDetails();
    }
    /**
     * This method fetch data of the job from the local database and set it on the respective view.
     */
    private void setJobDetails() {
        // The extra's key is a string resource, so the sender must use the same resource key; with
        // no extra, id 0 is passed to the lookup unchanged.
        jobId = getIntent().getIntExtra(getString(R.string.key_jobid), 0);
        // Loads the job along with its owner and assigned user, which the code below reads; a miss
        // returns null and skips the whole block.
        job = dbAdapter.getJob().getJobInfoWithUser(jobId);
        if (job != null) {
            jobId = job.getJobId();
            // The owner is recognised by matching usernames with Preferences. The owner sees a
            // text without a name, while anyone else sees the owner's first name inserted into the
            // resource string, with its markup rendered by Html.fromHtml.
            if (job.getUser().getUsername().equals(Preferences.getUserName())) {
                lName.setText(Html.fromHtml(PApplication.getStringValue(R.string.description_owner_posted)));
            } else {
                lName.setText(Html.fromHtml(String.format(PApplication.getStringValue(R.string.description_user_posted), job.getUser().getFirstName())));
            }

            // Owner's picture and badge are the base state that notification handlers may later
            // swap for the assigned user's.
            CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
            checkifOwnerIsVerified();
            // The numeric price is turned into a string before Format.formatPrice formats it for
            // display.
            lPrice.setText(Format.formatPrice(String.valueOf(job.getPrice())));

            // The address is shown only to the assigned user or the owner. The null test comes
            // first so that a job with nobody assigned skips straight to the owner comparison
            // instead of failing.
            if ((job.getAssignedToUser() != null
                        && job.getAssignedToUser().getUsername().equals(Preferences.getUserName())
                    || job.getUser().getUsername().equals(Preferences.getUserName()))) {
                lTopLine.setVisibility(View.VISIBLE);
                lAddress.setVisibility(View.VISIBLE);
                lAddress.setText(job.getAddressText());
                lAddress.setText(Format.formatAddressForUI(job.getAddressText()));
            } else {
                // Everyone else sees neither the address nor its divider.
                lAddress.setVisibility(View.GONE);
                lTopLine.setVisibility(View.GONE);
            }
            // The due date is formatted for display by Format.formatUIDate.
            lCompletionDateTime.setText(Format.formatUIDate(job.getDateDue()));
            // The stored category value is turned into a display name by CategoryService.
            lCategory.setText(CategoryService.nameForCategory(job.getCategory()));
            lJobTitle.setText(job.getTitle());
            lDescription.setText(job.getDescription());

            lPrice.setText(Format.formatPrice(String.valueOf(job.getPrice())));
        }
        // This runs after the base labels are filled in, so any notification handler overrides
        // lName's text and colour, the profile image and the verification icon set above. If the
        // extra is absent, or the job is not stored, the page keeps its base layout.
        notificationType = (ENotificationType) getIntent().getSerializableExtra(Key.NOTIFICATION_TYPE);
        if (job != null && notificationType != null) {
            setJobBasedOnNotification(notificationType);
        }
    }

    /**
     * This method setup user interface based on Notification types
     *
     * @param notificationType type of the notification that opened this page
     */
    private void setJobBasedOnNotification(ENotificationType notificationType) {
        // Every notification type turns the headline red and hides the conversion label, even when
        // the chosen handler leaves the headline text unchanged.
        lName.setTextColor(getResources().getColor(R.color.pFontRed));
        lConversion.setVisibility(View.GONE);
        // Each case picks a message and also decides whose picture and badge appear: the owner's
        // or the assigned user's.
        switch (notificationType) {
            case NOTIFICATION_CANDIDATE_ACCEPTED:
                setUpForJobForCandidateAccepted();
                break;
            case NOTIFICATION_CANDIDATE_REJECTED:
                // A rejected candidate sees the owner's first name and picture.
                lName.setText(Html.fromHtml(String.format(getString(R.string.job_message_not_success_full), job.getUser().getFirstName())));
                CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
                checkifOwnerIsVerified();
                break;
            case NOTIFICATION_JOB_CANCELLED:
                setUpForJobCancelled();
                break;
            case NOTIFICATION_JOB_NEGOTIATION:
            // Both negotiation types fall through to the same handler, which branches on job
            // status instead of on the notification.
            case NOTIFICATION_OTHER_USER_NEGOTIATION:
                setUpForJobNegotiationOrOther();
                break;
            case NOTIFICATION_NEGOTIATION_REJECTED:
                setUpForNegotiationRejected();
                break;
            case NOTIFICATION_NEGOTIATION_ACCEPTED:
                setUpForNegotiationAccepted();
                break;
            case NOTIFICATION_CHAT:
                setUpForChat();
                break;
            case NOTIFICATION_JOB_ASSIGNED_TO_ANOTHERUSER:
                // This message takes no name, unlike most others.
                lName.setText(Html.fromHtml(getString(R.string.job_message_awarded_to_other)));
                CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
                checkifOwnerIsVerified();
                break;

            case NOTIFICATION_JOB_CANDIDATE:
                setUpForJobCandidate();
                break;
            case NOTIFICATION_JOB_TRACKING:
                setUpForJobTracking();
                break;

            // Any type not listed above gets the generic view chosen by ownership and assignment.
            default:
                setUpForEmpty();
                break;
        }
    }

    /**
     * This method checks whether the assigned user is verified and shows the icon accordingly
     */
    private void checkIfUserIsVerified() {
        // The assigned user must be non-null. Each caller has already read that user's name or
        // picture just before calling this method.
        iVerificationIcon.setVisibility(job.getAssignedToUser().isVerified() ? View.VISIBLE : View.GONE);
    }

    /**
     * This method checks whether the job owner is verified and shows the icon accordingly
     */
    private void checkifOwnerIsVerified() {
        // Owner is always present on a loaded job here, since setJobDetails already read the
        // owner's username.
        iVerificationIcon.setVisibility(job.getUser().isVerified() ? View.VISIBLE : View.GONE);
    }

    /**
     * This method setup user interface for job for candidate accepted cases.
     */
    private void setUpForJobForCandidateAccepted() {
        // The stored int is used as an index into values(), so it must lie between 0 and the
        // number of constants minus 1; anything outside that range throws
        // ArrayIndexOutOfBoundsException.
        EJobStatus jobStatus = EJobStatus.values()[job.getStatus()];

        // Statuses are handled in pairs that share one message, such as cancelled by employee and
        // waiting for the employer to confirm that cancellation. Statuses not listed keep the base
        // headline, shown in red.
        switch (jobStatus) {
            case STATUS_CANCELLED_BY_EMPLOYEE:
                lName.setText(Html.fromHtml(String.format(getString(R.string.cancelled_from_employee_for_employee), job.getUser().getFirstName())));
                CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
                checkifOwnerIsVerified();
                break;
            case STATUS_WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION:
                lName.setText(Html.fromHtml(String.format(getString(R.string.cancelled_from_employee_for_employee), job.getUser().getFirstName())));
                CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
                checkifOwnerIsVerified();
                break;
            case STATUS_CANCELLED_BY_EMPLOYER:
                lName.setText(Html.fromHtml(String.format(getString(R.string.cancelled_from_employer_for_employee), job.getUser().getFirstName())));
                CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
                checkifOwnerIsVerified();
                break;
            case STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_CANCELATION:
                lName.setText(Html.fromHtml(String.format(getString(R.string.cancelled_from_employer_for_employee), job.getUser().getFirstName())));
                CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
                checkifOwnerIsVerified();
                break;
            case STATUS_WAITING_FOR_EMPLOYEE_RATING:
                lName.setText(Html.fromHtml(String.format(getString(R.string.finish_job_for_employee), job.getUser().getFirstName())));
                CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
                checkifOwnerIsVerified();
                break;
            case STATUS_WAITING_FOR_EMPLOYER_RATING:
                lName.setText(Html.fromHtml(String.format(getString(R.string.finish_job_for_employee), job.getUser().getFirstName())));
                CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
                checkifOwnerIsVerified();
                break;
        }
    }

    /**
     * This method setup user interface for job for cancelled cases.
     */
    private void setUpForJobCancelled() {
        // Cancellation statuses form two groups, by which side cancelled. Within each group the
        // viewer decides the wording, so the assigned user sees the owner and anyone else sees the
        // assigned user. Any other status leaves the base text.
        if (job.getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYEE.ordinal() || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION.ordinal()) {

            // The viewer is taken from UserService here, not from Preferences as in setJobDetails.
            // Both branches need an assigned user, because its username is compared.
            if (UserService.getLoggedInUser().getUsername().equals(job.getAssignedToUser().getUsername())) {
                lName.setText(Html.fromHtml(String.format(getString(R.string.cancelled_from_employee_for_employee), job.getUser().getFirstName())));
                CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
                checkifOwnerIsVerified();
            } else {
                lName.setText(Html.fromHtml(String.format(getString(R.string.cancelled_from_employee_for_employer), job.getAssignedToUser().getFirstName())));
                CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfileImage);
                checkIfUserIsVerified();
            }

        } else if (job.getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYER.ordinal() || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_CANCELATION.ordinal()) {

            if (UserService.getLoggedInUser().getUsername().equals(job.getAssignedToUser().getUsername())) {
                lName.setText(Html.fromHtml(String.format(getString(R.string.cancelled_from_employer_for_employee), job.getUser().getFirstName())));
                CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
                checkifOwnerIsVerified();
            } else {
                lName.setText(Html.fromHtml(String.format(getString(R.string.cancelled_from_employer_for_employer), job.getAssignedToUser().getFirstName())));
                CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfileImage);
                checkIfUserIsVerified();
            }
        }
    }

    /**
     * This method setup user interface for job for negotiation for rejected and other cases
     */
    private void setUpForJobNegotiationOrOther() {
        // Unlike the cancelled handler, this one does not check who is viewing. Every cancellation
        // and rating branch shows the assigned user with an employer-side message.
        if (job.getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYEE.ordinal() || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION.ordinal()) {
            lName.setText(Html.fromHtml(String.format(getString(R.string.cancelled_from_employee_for_employer), job.getAssignedToUser().getFirstName())));
            CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfileImage);
            checkIfUserIsVerified();
        } else if (job.getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYER.ordinal()) {
            lName.setText(Html.fromHtml(String.format(getString(R.string.cancelled_from_employer_for_employer), job.getAssignedToUser().getFirstName())));
            CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfileImage);
            checkIfUserIsVerified();
        } else if (job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_CANCELATION.ordinal()) {
            lName.setText(Html.fromHtml(String.format(getString(R.string.cancelled_from_employer_for_employer), job.getAssignedToUser().getFirstName())));
            CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfileImage);
            checkIfUserIsVerified();
        } else if (job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_RATING.ordinal() ||
                job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_RATING.ordinal()) {
            lName.setText(Html.fromHtml(String.format(getString(R.string.finish_job_for_employer), job.getAssignedToUser().getFirstName())));
            CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfileImage);
            checkIfUserIsVerified();
        } else if (job.getStatus() == EJobStatus.STATUS_FINISHED.ordinal() && job.getAssignedToUser() != null) {
            lName.setText(Html.fromHtml(getString(R.string.job_message_expired)));
            CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
            checkifOwnerIsVerified();
        } else {
            // Covers every remaining status, for example an available job, and shows the owner's
            // first name.
            lName.setText(Html.fromHtml(String.format(getString(R.string.job_message_negotiation_unsuccessful), job.getUser().getFirstName())));
            CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
            checkifOwnerIsVerified();
        }

    }

    /**
     * This method setup user interface for job for negotiation rejected cases.
     */
    private void setUpForNegotiationRejected() {
        // Same output for any status: the owner's name, picture and badge.
        lName.setText(Html.fromHtml(String.format(getString(R.string.job_message_negotiation_unsuccessful), job.getUser().getFirstName())));
        CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
        checkifOwnerIsVerified();
    }

    /**
     * This method setup user interface for job for negotiation accepted cases.
     */
    private void setUpForNegotiationAccepted() {
        // Always shows the employee-side wording with the owner's details. A status outside these
        // three groups keeps the base text.
        if (job.getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYEE.ordinal() || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION.ordinal()) {
            lName.setText(Html.fromHtml(String.format(getString(R.string.cancelled_from_employee_for_employee), job.getUser().getFirstName())));
            CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
            checkifOwnerIsVerified();
        } else if (job.getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYER.ordinal() || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_CANCELATION.ordinal()) {
            lName.setText(Html.fromHtml(String.format(getString(R.string.cancelled_from_employer_for_employee), job.getUser().getFirstName())));
            CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
            checkifOwnerIsVerified();
        } else if (job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_RATING.ordinal() ||
                job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_RATING.ordinal()) {
            lName.setText(Html.fromHtml(String.format(getString(R.string.finish_job_for_employee), job.getUser().getFirstName())));
            CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
            checkifOwnerIsVerified();
        }
    }

    /**
     * This method setup user interface for job for chat cases
     */
    private void setUpForChat() {

        // The assigned user sees the owner; anyone else sees the assigned user. A job with no
        // assigned user keeps the base text.
        if (job.getAssignedToUser() != null && UserService.getLoggedInUser().getUsername().equals(job.getAssignedToUser().getUsername())) {
            // For the assigned user, a finished job and both rating states share the finish
            // message.
            if (job.getStatus() == EJobStatus.STATUS_FINISHED.ordinal() ||
                    job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_RATING.ordinal() ||
                    job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_RATING.ordinal()) {
                lName.setText(Html.fromHtml(String.format(getString(R.string.finish_job_for_employee), job.getUser().getFirstName())));
                CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
                checkifOwnerIsVerified();
            } else if (job.getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYEE.ordinal() || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION.ordinal()) {
                lName.setText(Html.fromHtml(String.format(getString(R.string.cancelled_from_employee_for_employee), job.getUser().getFirstName())));
                CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
                checkifOwnerIsVerified();
            } else if (job.getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYER.ordinal() || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_CANCELATION.ordinal()) {
                lName.setText(Html.fromHtml(String.format(getString(R.string.cancelled_from_employer_for_employee), job.getUser().getFirstName())));
                CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
                checkifOwnerIsVerified();
            }

        } else if (job.getAssignedToUser() != null) {
            // The viewer is not the assigned user, for example the owner. The same three status
            // groups map to employer-side messages showing the assigned user.
            if (job.getStatus() == EJobStatus.STATUS_FINISHED.ordinal() ||
                    job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_RATING.ordinal() ||
                    job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_RATING.ordinal()) {
                lName.setText(Html.fromHtml(String.format(getString(R.string.finish_job_for_employer), job.getAssignedToUser().getFirstName())));
                CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfileImage);
                checkIfUserIsVerified();
            } else if (job.getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYEE.ordinal() || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION.ordinal()) {
                lName.setText(Html.fromHtml(String.format(getString(R.string.cancelled_from_employee_for_employer), job.getAssignedToUser().getFirstName())));
                CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfileImage);
                checkIfUserIsVerified();
            } else if (job.getStatus() == EJobStatus.STATUS_CANCELLED_BY_EMPLOYER.ordinal() || job.getStatus() == EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_CANCELATION.ordinal()) {
                lName.setText(Html.fromHtml(String.format(getString(R.string.cancelled_from_employer_for_employer), job.getAssignedToUser().getFirstName())));
                CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfileImage);
                checkIfUserIsVerified();
            }
        }

    }

    /**
     * This method setup user interface for job for candidate cases
     */
    private void setUpForJobCandidate() {
        // Same ordinal lookup and range rule as in setUpForJobForCandidateAccepted. Statuses not
        // listed, such as an available job, keep the base text.
        EJobStatus jobStatus = EJobStatus.values()[job.getStatus()];
        switch (jobStatus) {
            case STATUS_CANCELLED_BY_EMPLOYEE:
                lName.setText(Html.fromHtml(String.format(getString(R.string.cancelled_from_employee_for_employer), job.getAssignedToUser().getFirstName())));
                CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfileImage);
                checkIfUserIsVerified();
                break;
            case STATUS_CANCELLED_BY_EMPLOYER:
                lName.setText(Html.fromHtml(String.format(getString(R.string.cancelled_from_employer_for_employer), job.getAssignedToUser().getFirstName())));
                CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfileImage);
                checkIfUserIsVerified();
                break;
            case STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_CANCELATION:
                lName.setText(Html.fromHtml(String.format(getString(R.string.cancelled_from_employer_for_employer), job.getAssignedToUser().getFirstName())));
                CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfileImage);
                checkIfUserIsVerified();
                break;
            case STATUS_WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION:
                lName.setText(Html.fromHtml(String.format(getString(R.string.cancelled_from_employee_for_employer), job.getAssignedToUser().getFirstName())));
                CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfileImage);
                checkIfUserIsVerified();
                break;
            case STATUS_WAITING_FOR_EMPLOYEE_RATING:
                lName.setText(Html.fromHtml(String.format(getString(R.string.finish_job_for_employer), job.getAssignedToUser().getFirstName())));
                CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfileImage);
                checkIfUserIsVerified();
                break;
            case STATUS_WAITING_FOR_EMPLOYER_RATING:
                lName.setText(Html.fromHtml(String.format(getString(R.string.finish_job_for_employer), job.getAssignedToUser().getFirstName())));
                CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfileImage);
                checkIfUserIsVerified();
                break;
            // This is the only case that shows the owner; every other case shows the assigned
            // user.
            case STATUS_FINISHED:
                lName.setText(Html.fromHtml(getString(R.string.job_message_expired)));
                CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
                checkifOwnerIsVerified();
                break;
        }

    }

    /**
     * This method setup default view for job information page
     */
    private void setUpForEmpty() {
        // The first two branches run only when no user is assigned, the last two only when one is.
        if (job.getAssignedToUser() == null && job.getUser().getUsername().equals(UserService.getLoggedInUser().getUsername())) {
            // The literal "You" fills the same format slot that the next branch fills with the
            // owner's first name.
            lName.setText(Html.fromHtml(String.format(getString(R.string.job_message_you_posted), "You")));
            CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
            checkifOwnerIsVerified();
        } else if (job.getAssignedToUser() == null) {
            lName.setText(Html.fromHtml(String.format(getString(R.string.job_message_you_posted), job.getUser().getFirstName())));
            CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
            checkifOwnerIsVerified();
        } else if (job.getUser().getUsername().equals(UserService.getLoggedInUser().getUsername())) {
            // An owner whose job has an assigned user sees who is doing it.
            lName.setText(Html.fromHtml(String.format(getString(R.string.job_message_user_doing), job.getAssignedToUser().getFirstName())));
            CommonService.setProfileImage(job.getAssignedToUser().getProfileImageUrl(), iProfileImage);
            checkIfUserIsVerified();
        } else {
            // Reached only when a user is assigned and the viewer is not the owner.
            lName.setText(Html.fromHtml(String.format(getString(R.string.job_message_your_job), job.getUser().getFirstName())));
            CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
            checkifOwnerIsVerified();
        }
    }

    /**
     * Opens the job map while the job is still available, otherwise shows it as expired.
     */
    private void setUpForJobTracking() {

        // Only an available job opens the map; any other status shows the expired message on this
        // page instead.
        if (job.getStatus() == EJobStatus.STATUS_AVAILABLE.ordinal()) {
            Intent map = new Intent(this, JobMapActivity.class);
            // The map receives a false filter flag and the job id, so it can load the job by id.
            map.putExtra(Key.IS_INTENT_FILTER, false);
            map.putExtra(Key.JOB_ID, job.getJobId());
            // If a JobMapActivity is already in the task, every activity above it, this one
            // included, is closed. Otherwise a new map opens on top and this page stays beneath
            // it.
            map.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(map);

        } else {
            // This uses the same expired wording as a finished job in the candidate and
            // negotiation handlers.
            lName.setText(Html.fromHtml(getString(R.string.job_message_expired)));
            CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);
            checkifOwnerIsVerified();
        }

    }

    /**
     * Only the back view's id is handled, and it closes the page with finish; clicks from any
     * other view do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imBack:
                finish();
                break;

        }

    }
}
