/*
 * Builds and shows a dialog, as soon as it is constructed, for choosing one of the locally stored
 * buddies to notify about a job. The buddy list loaded from the database backs a number picker
 * whose value is an index into that list. Two switches are preset to whether the shown buddy has
 * an email address and a phone number. Submitting fills the mail subject and body from a template
 * chosen by the alert type and passes them, with the switch states and the buddy, to the
 * OnBuddyNotified listener. With no buddies the dialog is never shown and the listener's
 * onBuddyListEmpty is called instead.
 */
package com.quavorio.picklejobsltd.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.Switch;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.enumeration.EAlertType;
import com.quavorio.picklejobsltd.interfaces.OnBuddyNotified;
import com.quavorio.picklejobsltd.model.Buddy;
import com.quavorio.picklejobsltd.model.PJob;
import com.quavorio.picklejobsltd.model.PUser;
import com.quavorio.picklejobsltd.services.UserService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BuddyPicker implements View.OnClickListener {
    private ImageButton bSubmit, bCancel;
    private Switch sMailSwitch, sPhoneNumberSwitch;
    private NumberPicker buddyPicker;
    /**
     * Static, so all pickers share one adapter instance.
     */
    private static DBAdapter dbAdapter = DBAdapter.getInstance();
    /**
     * The order of this list fixes the picker indices: value i shows and selects buddies.get(i).
     */
    private ArrayList<Buddy> buddies;
    private AlertDialog alertDialog;
    /**
     * Chooses the mail template in setMailProperties.
     */
    private EAlertType alertType;
    private OnBuddyNotified onBuddyNotified;
    private Context context;
    private PJob job;
    /**
     * Set only on submit by setMailProperties; for an alert type with no template they stay null
     * on the first submit.
     */
    private String mailSubject, mailBody;

    public BuddyPicker(Context context, EAlertType alertType, PJob job, OnBuddyNotified onBuddyNotified) {
        this.context = context;
        this.alertType = alertType;
        this.job = job;
        this.onBuddyNotified = onBuddyNotified;
        // The fields must be assigned before initView, which reads context and the listener.
        initView();
    }

    private void initView() {
        // Analytics is sent before the buddy check, so the event is logged even when the list is
        // empty.
        PApplication.getInstance().sendAnalyticsAction(context.getResources().getString(R.string.brief_buddy));
        buddies = dbAdapter.getBuddy().getBuddies();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pick_buddy, null);
        buddyPicker = (NumberPicker) view.findViewById(R.id.pBuddyPicker);
        // This listener fires only when the user scrolls the picker, by which time the switches
        // bound below are set.
        buddyPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A switch is on only when its field is neither null nor empty; for example, a
                // buddy with a phone number but an empty email gets SMS on and mail off. The user
                // can still flip either switch.
                sMailSwitch.setChecked(buddies.get(newVal).getEmail() == null || buddies.get(newVal).getEmail().isEmpty()
                        ? false : true);
                sPhoneNumberSwitch.setChecked(buddies.get(newVal).getPhoneNumber() == null || buddies.get(newVal).getPhoneNumber().isEmpty()
                        ? false : true);
            }
        });
        sMailSwitch = (Switch) view.findViewById(R.id.sMail);
        sPhoneNumberSwitch = (Switch) view.findViewById(R.id.sSMS);
        bSubmit = (ImageButton) view.findViewById(R.id.imSubmit);
        bSubmit.setOnClickListener(this);
        bCancel = (ImageButton) view.findViewById(R.id.imClose);
        bCancel.setOnClickListener(this);
        // A null or empty list skips the dialog, so alertDialog stays null and no button in it can
        // be pressed.
        if (buddies != null && !buddies.isEmpty()) {
            String[] namesArray = new String[buddies.size()];
            for (int i = 0; i < buddies.size(); i++)
                namesArray[i] = buddies.get(i).getName();
            // Presets the switches for index 0, the picker's first value, because the change
            // listener only runs on later scrolling.
            sMailSwitch.setChecked(buddies.get(0).getEmail() == null || buddies.get(0).getEmail().isEmpty()
                    ? false : true);
            sPhoneNumberSwitch.setChecked(buddies.get(0).getPhoneNumber() == null || buddies.get(0).getPhoneNumber().isEmpty()
                    ? false : true);
            // The minimum stays at its default of 0, so with three buddies the picker runs from 0
            // to 2 and shows their names in list order.
            buddyPicker.setMaxValue(buddies.size() - 1);
            buddyPicker.setDisplayedValues(namesArray);
            builder.setView(view);
            alertDialog = builder.create();
            alertDialog.show();
        } else
            onBuddyNotified.onBuddyListEmpty();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imClose:
                // Close dismisses the dialog without notifying the listener.
                alertDialog.dismiss();
                break;
            case R.id.imSubmit:
                // The picker value is used directly as the list index.
                Buddy buddy = buddies.get(buddyPicker.getValue());
                setMailProperties(buddy);
                // The SMS switch state is passed first and the mail switch state second.
                onBuddyNotified.onSuccess(sPhoneNumberSwitch.isChecked(), sMailSwitch.isChecked(),
                        mailSubject, mailBody, buddy);
                alertDialog.dismiss();
                break;
        }
    }

    /**
     * Format arguments are always: buddy name, other party's first name, due date, job address,
     * logged-in user's first name. JOB_EMPLOYEE_ACCEPTANCE, JOB_CANCELLED_EMPLOYEE and
     * JOB_PENDING_EMPLOYER_RATING take the name from job.getAssignedToUser(); the others take it
     * from job.getUser(). Alert types not listed leave subject and body unchanged.
     */
    private void setMailProperties(Buddy buddy) {
        // The logged-in user's first name fills the last format argument of every template.
        PUser user = UserService.getLoggedInUser();
        // Computed before the switch; it is null when the due date doesn't parse, and
        // String.format then writes the text null in its place.
        String date = formatDateString();
        switch (alertType) {
            case JOB_EMPLOYEE_ACCEPTANCE:
                mailBody = String.format(context.getString(R.string.buddy_email_body_employer_job_start),
                        buddy.getName(), job.getAssignedToUser().getFirstName(),
                        date, job.getAddressText(), user.getFirstName());
                mailSubject = context.getString(R.string.buddy_email_subject_employer_job_start);
                break;
            case JOB_EMPLOYER_ACCEPTANCE:
                mailBody = String.format(context.getString(R.string.buddy_email_body_employee_job_start),
                        buddy.getName(), job.getUser().getFirstName(),
                        date, job.getAddressText(), user.getFirstName());
                mailSubject = context.getString(R.string.buddy_email_subject_employee_job_start);
                break;
            case JOB_CANCELLED_EMPLOYER:
                mailBody = String.format(context.getString(R.string.buddy_email_body_employee_job_canceled),
                        buddy.getName(), job.getUser().getFirstName(),
                        date, job.getAddressText(), user.getFirstName());
                mailSubject = context.getString(R.string.buddy_email_subject_employee_job_canceled);
                break;
            case JOB_CANCELLED_EMPLOYEE:
                mailSubject = context.getString(R.string.buddy_email_subject_employer_job_canceled);
                mailBody = String.format(context.getString(R.string.buddy_email_body_employer_job_canceled),
                        buddy.getName(), job.getAssignedToUser().getFirstName(),
                        date, job.getAddressText(), user.getFirstName());
                break;
            case JOB_PENDING_EMPLOYER_RATING:
                mailBody = String.format(context.getString(R.string.buddy_email_body_employer_job_finished),
                        buddy.getName(), job.getAssignedToUser().getFirstName(),
                        date, job.getAddressText(), user.getFirstName());
                mailSubject = context.getString(R.string.buddy_email_subject_employer_job_finished);
                break;
            case JOB_PENDING_EMPLOYEE_RATING:
                mailSubject = context.getString(R.string.buddy_email_subject_employee_job_finished);
                mailBody = String.format(context.getString(R.string.buddy_email_body_employee_job_finished),
                        buddy.getName(), job.getUser().getFirstName(),
                        date, job.getAddressText(), user.getFirstName());
                break;
        }
    }

    private String formatDateString() {
        // Due dates must match this pattern: year-month-day, a literal T, a time with milliseconds
        // and a numeric zone offset such as +0000.
        final String jobDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
        SimpleDateFormat jobFormat = new SimpleDateFormat(jobDateFormat);
        // The output formats use the device's default time zone, so the shown time is converted
        // from the parsed offset to local time.
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm:ss");

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String dateString = null;
        try {
            Date dateFormatted = jobFormat.parse(job.getDateDue());
            // The result has the shape dd-MM-yyyy at HH:mm:ss, on a 24-hour clock.
            dateString = sdf.format(dateFormatted) + " at " + hourFormat.format(dateFormatted);
        } catch (ParseException e) {
            // On a parse failure the stack trace is printed and null is returned.
            e.printStackTrace();
        }

        return dateString;
    }
}
