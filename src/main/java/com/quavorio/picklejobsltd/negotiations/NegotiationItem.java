/*
 * A list row view whose background follows the list's checked state. When created from XML, it
 * inflates the offer row layout into itself and looks up its child widgets, which the adapter then
 * fills through the getters. Implementing Checkable lets a single-choice ListView mark the tapped
 * row by calling setChecked, which switches between a light grey and a transparent background.
 */
package com.quavorio.picklejobsltd.negotiations;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavorio.picklejobsltd.R;

public class NegotiationItem extends RelativeLayout implements Checkable {

    private ImageView iProfile; 
    private TextView tPostedUser, tPriceDifference, tDayDifference, tPrice, tCompletionDate, tIsRejected;
    /**
     * Starts unchecked, and the background changes only once setChecked is called.
     */
    private boolean checked = false;

    public NegotiationItem(Context context) {
        // This constructor neither inflates the child layout nor binds the widgets, so every
        // getter returns null on an instance built with it.
        super(context);
    }
    
    public NegotiationItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attaches the list_negotiation children directly to this layout, so setupChildren can
        // find them with findViewById.
        LayoutInflater.from(context).inflate(R.layout.list_negotiation, this, true);
        setupChildren();
    }
    
    
    public NegotiationItem(Context context, AttributeSet attrs) {
        // LayoutInflater uses this constructor for XML, so inflating item_negotiation goes through
        // the full setup above.
        this(context, attrs, 0);
    }
    
    /**
     * Set views with the appropriate xml id when inflating the view
     */
    private void setupChildren() {
        iProfile = (ImageView) findViewById(R.id.imProfilePicture);
        tPostedUser = (TextView) findViewById(R.id.lblUserPosted);
        tPriceDifference = (TextView) findViewById(R.id.lblPriceDifference);
        tDayDifference = (TextView) findViewById(R.id.lblDayDifference);
        tPrice = (TextView) findViewById(R.id.lblPrice);
        tCompletionDate = (TextView) findViewById(R.id.lblCompletionTime);
        tIsRejected = (TextView) findViewById(R.id.lblNegotiationRejected);
    }

    /**
     * Used to layoutinflate this view without the root view as the RelativeLayout 
     * @param parent - The viewGroup that will be acting as the parent
     */
    public static NegotiationItem inflate(ViewGroup parent) {
        // Passing the parent without attaching it lets the parent's layout params apply while the
        // list adds the row itself; the cast needs item_negotiation's root element to be this
        // class.
        return (NegotiationItem) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_negotiation, parent, false);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Reads back the value just stored, so the background always matches the field.
        if (isChecked()) {
            setBackgroundResource(R.color.pLightGray);
        } else {
            setBackgroundResource(android.R.color.transparent);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Routes through setChecked so toggling also updates the background.
        setChecked(!checked);
    }

    //Getters for various widgets

    public ImageView getProfileImage() {
        return iProfile;
    }

    public TextView getPostedUser() {
        return tPostedUser;
    }

    public TextView getPriceDifference() {
        return tPriceDifference;
    }

    public TextView getDayDifference() {
        return tDayDifference;
    }

    public TextView getPrice() {
        return tPrice;
    }

    public TextView getCompletionDate() {
        return tCompletionDate;
    }

    public TextView getIsRejected() {
        return tIsRejected;
    }
}
