/*
 * Lets the user pick a job completion date and time in a dialog that opens as soon as the selector
 * is built. The five p-fields hold the chosen year, month, day, hour and minute. They start one
 * hour after now, the date and time pickers write into them, and getJobDate turns them back into a
 * Date for the label, the check and the result. Done reports the choice to the listener only when
 * Utils.isValidJobPostDate accepts it, tagged with the viewId given at construction; Close reports
 * a cancel.
 */
package com.quavorio.picklejobsltd.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.interfaces.OnCompletionDateListener;

import java.util.Calendar;
import java.util.Date;

public class CompletionDateSelector {

    private Context context;
    private AlertDialog alertDialog;
    private int pYear;
    private int pMonth;
    private int pDay;
    private int pHour;
    private int pMinute;
    /**
     * Passed back unchanged on Done so one listener can tell which field asked.
     */
    private int viewId;
    private OnCompletionDateListener onCompletionDateListener;

    public CompletionDateSelector(OnCompletionDateListener onCompletionDateListener, int viewId, Context context) {
        this.onCompletionDateListener = onCompletionDateListener;
        this.context = context;
        this.viewId = viewId;
        // The fields must be seeded before showDateTime, since the pickers are initialised from
        // them.
        setJobDate();
        showDateTime();

    }

    public void show() {
        // Reuses the built dialog, which keeps the user's last picks.
        if (alertDialog != null) {
            alertDialog.show();
        } else {
            showDateTime();
        }
    }

    public void setCompletionDate(final Calendar completionDate) {
        pYear = completionDate.get(Calendar.YEAR);
        pMonth = completionDate.get(Calendar.MONTH);
        pDay = completionDate.get(Calendar.DAY_OF_MONTH);
        // Copies the given calendar with the same one-hour shift as setJobDate; for example, 14:30
        // is stored as 15:30.
        pHour = completionDate.get(Calendar.HOUR_OF_DAY) + 1;
        pMinute = completionDate.get(Calendar.MINUTE);
    }

    private void showDateTime() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.completion_date_picker, null);
        final TextView tDate = (TextView) view.findViewById(R.id.lbl_completiondate);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        // Hides the calendar view so only the spinner date fields show.
        datePicker.setCalendarViewShown(false);
        tDate.setText(Format.formatUIDate(getJobDate()));
        // Months are 0-based here as in Calendar.MONTH, so pMonth passes straight through both
        // ways.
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
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                pHour = hourOfDay;
                pMinute = minute;
                tDate.setText(Format.formatUIDate(getJobDate()));
            }
        });
        builder.setView(view);
        alertDialog = builder.create();


        ImageButton bDone = (ImageButton) view.findViewById(R.id.btnDone);
        bDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An invalid date keeps the dialog open and shows a toast, and the listener hears
                // nothing.
                if (Utils.isValidJobPostDate(getJobDate())) {
                    alertDialog.dismiss();
                    // Sends the same moment twice: once formatted for display and once as UTC
                    // text.
                    onCompletionDateListener.onDateChange(viewId, Format.formatUIDate(getJobDate()), Format.formatUTCDate(getJobDate()));
                } else
                    PApplication.showToast(R.string.invalid_job_date);
            }
        });


        ImageButton bCancel = (ImageButton) view.findViewById(R.id.btnClose);
        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                onCompletionDateListener.onDateCancel();
            }
        });

        alertDialog.show();

    }

    /**
     * Starts from the current time, so seconds and milliseconds come from the moment of the call,
     * not from the pickers.
     */
    private Date getJobDate() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, pYear);
        c.set(Calendar.MONTH, pMonth);
        c.set(Calendar.DAY_OF_MONTH, pDay);
        c.set(Calendar.HOUR_OF_DAY, pHour);
        c.set(Calendar.MINUTE, pMinute);

        return c.getTime();
    }

    private void setJobDate() {
        Calendar c = Calendar.getInstance();
        pYear = c.get(Calendar.YEAR);
        pMonth = c.get(Calendar.MONTH);
        pDay = c.get(Calendar.DAY_OF_MONTH);
        // One hour ahead of now; at 23:xx this gives 24, which the lenient Calendar in getJobDate
        // rolls into 00 of the next day.
        pHour = c.get(Calendar.HOUR_OF_DAY) + 1;
        pMinute = c.get(Calendar.MINUTE);
    }
}
