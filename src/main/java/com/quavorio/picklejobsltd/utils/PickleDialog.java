/*
 * Builds the app's modal AlertDialogs from inflated layouts: a prompt to connect with Stripe, a
 * list of quarter-hour delay times after a due date, and a date-and-time picker for reposting a
 * job. Each builder inflates its layout, creates the dialog and wires buttons that dismiss it
 * before calling back the supplied listener. The caller must show the returned dialog. The delay
 * and due-date dialogs keep their current choice in static fields shared by the whole class, so
 * only one such dialog should be in use at a time, and building a new one resets that state.
 */
package com.quavorio.picklejobsltd.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.adapters.DueDate;
import com.quavorio.picklejobsltd.adapters.DueDateAdapter;
import com.quavorio.picklejobsltd.baseclasses.PApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PickleDialog {

    /**
     * Last delay tapped in the list, as a UTC-formatted string. pickDelayedDate resets it to null
     * each time it builds a dialog, so pressing Done with nothing tapped reports null.
     */
    private static String delayedDate = null;
    /**
     * Date and time fields that the due-date pickers edit and getJobDate rebuilds a Date from. The
     * month is zero-based, as in both Calendar and DatePicker, so it passes between them
     * unchanged.
     */
    private static int pYear;
    private static int pMonth;
    private static int pDay;
    private static int pHour;
    private static int pMinute;

    /**
     * Creates a dialog asking the user to connect with Stripe, with a close
     * button and a connect button
     *
     * @param context
     * @return
     */
    public static AlertDialog connectWithStripe(Context context, final OnDialogListener listener) {
        // The analytics action is sent when the dialog is built, not when it is shown or when a
        // button is pressed.
        PApplication.getInstance().sendAnalyticsAction(context.getString(R.string.stripe_connect));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_connect_stripe, null);

        builder.setView(view);

        final AlertDialog alertDialog = builder.create();

        // setup views

        ImageButton bClose = (ImageButton) view.findViewById(R.id.imClose);
        bClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Passes the close button's id so a single listener can tell close from connect;
                // the dialog is already dismissed by the time the listener runs.
                listener.onDialogButtonClick(R.id.imClose);
            }
        });

        Button bConnectStripe = (Button) view.findViewById(R.id.btnConnectStripe);
        bConnectStripe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                listener.onDialogButtonClick(R.id.btnConnectStripe);
            }
        });
        return alertDialog;
    }

    /**
     * Builds a dialog listing delay times after dueDate. The listener gets imClose with null on
     * close, or imDone with the selected UTC date, which is still null if no row was tapped. The
     * context is cast to Activity for the adapter, so passing any other Context throws
     * ClassCastException.
     */
    public static AlertDialog pickDelayedDate(Context context, String dueDate, final OnDelayListener listener) {
        delayedDate = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_fixer_delay, null);

        builder.setView(view);

        ListView listDelayedDate = (ListView) view.findViewById(R.id.listDelayDates);
        listDelayedDate.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        DueDateAdapter calendarArrayAdapter = new DueDateAdapter((Activity) context, setupDelayDateArray(dueDate),
                new DueDateAdapter.OnDueDateListener() {

                    @Override
                    public void onDueDate(String selectedDate, Date date) {
                        // Each tap overwrites the stored choice, so Done reports the row that was
                        // tapped last.
                        delayedDate = Format.formatUTCDate(date);
                    }
                });

        listDelayedDate.setAdapter(calendarArrayAdapter);
        final AlertDialog alertDialog = builder.create();

        // setup views

        final ImageButton bClose = (ImageButton) view.findViewById(R.id.imClose);
        bClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                listener.onDelay(bClose.getId(), null);
            }
        });

        final ImageButton bDone = (ImageButton) view.findViewById(R.id.imDone);
        bDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                listener.onDelay(bDone.getId(), delayedDate);
            }
        });

        return alertDialog;
    }

    /**
     * Creates accepted due date array
     *
     * @return
     */
    private static ArrayList<DueDate> setupDelayDateArray(String date) {
        ArrayList<DueDate> delayedDates = new ArrayList<DueDate>();

        Calendar currentDate = Calendar.getInstance();

        Calendar dueDate = Calendar.getInstance();
        // The parsed due date becomes the loop cursor below and is advanced in place.
        dueDate.setTime(DateFormatter.getUTCFormattedDate(date));

        // quarter-hour dates up to 12 hours after the due date
        Calendar maximumDelayedDate = Calendar.getInstance();
        maximumDelayedDate.setTime(dueDate.getTime());
        maximumDelayedDate.add(Calendar.HOUR_OF_DAY, 12);

        // The cursor moves before it is tested, so the due time itself is never listed but the
        // 12-hour limit is. For a due time of 10:00 the candidates are 10:15, 10:30 … 22:00, 48 in
        // all. Only times after now are kept: at 14:05 the list starts at 14:15, and a due date
        // more than 12 hours in the past yields an empty list.
        while (dueDate.before(maximumDelayedDate)) {
            dueDate.add(Calendar.MINUTE, 15);
            if (dueDate.after(currentDate))
                delayedDates.add(new DueDate(Format.dateDelay(dueDate.getTime()), dueDate.getTime()));
        }
        return delayedDates;
    }

    /**
     * Builds the repost dialog, starting one hour after now. On Done it dismisses and calls
     * onRePost with the UTC-formatted date only when Utils.isValidJobPostDate accepts it;
     * otherwise it shows a toast and stays open. Cancel dismisses without calling the listener.
     */
    public static AlertDialog pickDueDate(Context context, final onRePostListener rePostListener) {

        // Must run before the pickers are initialised, because they read the static fields this
        // fills.
        setJobDate();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.completion_date_picker, null);

        final TextView tDate = (TextView) view.findViewById(R.id.lbl_completiondate);
        DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        datePicker.setCalendarViewShown(false);
        tDate.setText(Format.formatUIDate(getJobDate()));
        // Each date or time change writes back into the static fields and refreshes the label, so
        // getJobDate follows both pickers.
        datePicker.init(pYear, pMonth, pDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                pYear = year;
                pMonth = monthOfYear;
                pDay = dayOfMonth;
                tDate.setText(Format.formatUIDate(getJobDate()));
            }
        });

        TimePicker tp = (TimePicker) view.findViewById(R.id.timePicker);
        tp.setCurrentHour(pHour);
        tp.setCurrentMinute(pMinute);
        tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(android.widget.TimePicker view, int hourOfDay, int minute) {
                pHour = hourOfDay;
                pMinute = minute;
                tDate.setText(Format.formatUIDate(getJobDate()));
            }
        });

        builder.setView(view);

        final AlertDialog alertDialog = builder.create();

        //setup views

        final ImageButton bDone = (ImageButton) view.findViewById(R.id.btnDone);
        bDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isValidJobPostDate(getJobDate())) {
                    alertDialog.dismiss();
                    rePostListener.onRePost(Format.formatUTCDate(getJobDate()), bDone);
                } else
                    PApplication.showToast(R.string.invalid_job_date);
            }
        });

        ImageButton bCancel = (ImageButton) view.findViewById(R.id.btnClose);
        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        return alertDialog;
    }

    /**
     * Get the job date in java date code
     *
     * @return
     */
    private static Date getJobDate() {
        // Starts from now and overwrites only year through minute, so seconds and milliseconds
        // come from the current time. Calendar is lenient by default, so out-of-range values roll
        // over: hour 24 on 5 March becomes 00:xx on 6 March.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, pYear);
        c.set(Calendar.MONTH, pMonth);
        c.set(Calendar.DAY_OF_MONTH, pDay);
        c.set(Calendar.HOUR_OF_DAY, pHour);
        c.set(Calendar.MINUTE, pMinute);
        return c.getTime();
    }

    /**
     * Set job due date to current day and advance one hour
     */
    private static void setJobDate() {
        Calendar c = Calendar.getInstance();
        pYear = c.get(Calendar.YEAR);
        pMonth = c.get(Calendar.MONTH);
        pDay = c.get(Calendar.DATE);
        // At 23:40 this stores hour 24, which getJobDate's lenient Calendar turns into 00:40 the
        // next day.
        pHour = c.get(Calendar.HOUR_OF_DAY) + 1;
        pMinute = c.get(Calendar.MINUTE);
    }

    public interface onRePostListener {
        /**
         * Receives the chosen date as a UTC-formatted string, along with the Done button that was
         * pressed.
         */
        void onRePost(String rePostDate, View button);
    }

    public interface OnDialogListener {
        void onDialogButtonClick(int viewId);
    }

    public interface OnDelayListener {
        /**
         * viewId is imClose or imDone; date is null on close, or when no delay was chosen before
         * Done.
         */
        void onDelay(int viewId, String date);
    }
}
