package com.quavorio.picklejobsltd.adapters;

import java.util.Date;

/**
 * One row of the DueDateAdapter: the label shown for a date and the date itself. The selected
 * flag follows the row's checkbox.
 */
public class DueDate {

    private String dueDate;
    private Date date;
    private boolean selected;

    public DueDate(String dueDate, Date date) {
        this.dueDate = dueDate;
        this.date = date;
    }

    public String getDueDate() {
        return dueDate;
    }

    public Date getDate() {
        return date;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
