/*
 * Lists due-date choices as checkboxes and reports each one that becomes checked. The check
 * listener is attached once when a row view is inflated and finds its item through the checkbox
 * tag, so getView must set the tag before restoring the checked state. Checking an item sets its
 * flag, records its text as selectedDate and calls the listener with the text and its Date;
 * unchecking only clears the flag and restyles. Nothing here unchecks other items, so several can
 * be checked at once and selectedDate holds the last one checked.
 */
package com.quavorio.picklejobsltd.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.quavorio.picklejobsltd.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DueDateAdapter extends ArrayAdapter<DueDate> {
    private final Activity context;
    private final List<DueDate> list;
    private String selectedDate;
    /**
     * Called only when an item becomes checked, never on unchecking.
     */
    private OnDueDateListener onDueDateListener;

    public interface OnDueDateListener {
        public void onDueDate(String dueDate,Date date);
    }

    class ViewHolder {
        protected CheckBox checkbox;
    }

    public DueDateAdapter(Activity context, ArrayList<DueDate> list, OnDueDateListener onDueDateListener ) {
        super(context, R.layout.list_skill, list);
        this.context = context;
        this.list = list;
        this.onDueDateListener = onDueDateListener;
    }

    public void selected(ViewHolder viewHolder) {
        viewHolder.checkbox.setTextColor(context.getResources().getColor(R.color.pDarkGreen));
        viewHolder.checkbox.setTypeface(null, Typeface.BOLD);
        viewHolder.checkbox.setButtonDrawable(R.drawable.filter_selected);
    }

    public void notSelected(ViewHolder viewHolder) {
        viewHolder.checkbox.setSelected(false);
        viewHolder.checkbox.setTextColor(context.getResources().getColor(R.color.pFontBlue));
        viewHolder.checkbox.setTypeface(null, Typeface.NORMAL);
        viewHolder.checkbox.setButtonDrawable(R.drawable.filter_not_selected);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.list_skill, null);
            // configure view holder
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.checkbox = (CheckBox) rowView.findViewById(R.id.checkSkill);
            viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The tag is read when the event fires, so a recycled view acts on whichever
                    // item it currently shows.
                    DueDate element = (DueDate) viewHolder.checkbox.getTag();
                    element.setSelected(compoundButton.isChecked());
                    if(compoundButton.isChecked()){
                        selectedDate = element.getDueDate();
                        selected(viewHolder);
                        onDueDateListener.onDueDate(selectedDate,element.getDate());
                    }else{
                        notSelected(viewHolder);
                    }
                }
            });
            rowView.setTag(viewHolder);
            // Must come before the setChecked call in getView; that call fires the listener when
            // the state changes, which would otherwise act on the previous item.
            viewHolder.checkbox.setTag(list.get(position));
        } else {
            ViewHolder viewHolder = (ViewHolder)rowView.getTag();
            viewHolder.checkbox.setTag(list.get(position));
        }

        // fill data
        ViewHolder holder = (ViewHolder)rowView.getTag();
        holder.checkbox.setText(list.get(position).getDueDate());
        // On a reused view whose state differs, this triggers onCheckedChanged, so drawing a
        // selected item reports it to the listener again.
        holder.checkbox.setChecked(list.get(position).isSelected());

        return rowView;
    }
}
