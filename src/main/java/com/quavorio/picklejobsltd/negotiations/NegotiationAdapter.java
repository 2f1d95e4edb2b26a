/*
 * Turns each PNegotiation into a NegotiationItem row for the offers list. It reuses a recycled row
 * when the list supplies one. It then fills in the poster line, the rejected marker, the offered
 * price and date, and how these differ from the job's own price and due date. Last, it loads the
 * poster's picture.
 */
package com.quavorio.picklejobsltd.negotiations;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.model.PNegotiation;
import com.quavorio.picklejobsltd.services.CommonService;
import com.quavorio.picklejobsltd.utils.Format;
import com.quavorio.picklejobsltd.utils.Preferences;

import java.util.ArrayList;

public class NegotiationAdapter extends ArrayAdapter<PNegotiation> {

    private Context context;
    private ArrayList<PNegotiation> negotiations;

    public NegotiationAdapter(Context context, ArrayList<PNegotiation> negotiations) {
        // Resource id 0 is never used for inflation because getView builds its own rows; the list
        // passed in is the one the activity refills, so its changes show after
        // notifyDataSetChanged.
        super(context, 0, negotiations);
        this.context = context;
        this.negotiations = negotiations;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PNegotiation negotiation = getItem(position);
        // The cast relies on this adapter only ever handing out NegotiationItem rows, so any
        // recycled view is one of them.
        NegotiationItem item = (NegotiationItem) convertView;
        if (item == null) {
            item = NegotiationItem.inflate(parent);
        }
        // Offers by the signed-in user get a fixed "you" line, and others get the format string
        // filled with the poster's first name; both are read as HTML.
        if (negotiation.getUser().getUsername().equals(Preferences.getUserName())) { //Check if the user is the current user;
            item.getPostedUser().setText(Html.fromHtml(PApplication.getStringValue(R.string.negotiation_you_posted_offer)));
        }
        else {
            item.getPostedUser().setText(Html.fromHtml(String.format(PApplication.getStringValue(R.string.negotiation_posted_offer),
                    negotiation.getUser().getFirstName())));
        }

        // Declined offers show the rejected label in normal weight; open offers are bold, with the
        // label removed from the layout.
        if (negotiation.isDeclined()) {
            item.getIsRejected().setVisibility(View.VISIBLE);
            item.getPostedUser().setTypeface(null, Typeface.NORMAL);
        }
        else {
            item.getIsRejected().setVisibility(View.GONE);
            item.getPostedUser().setTypeface(null, Typeface.BOLD);
        }

        item.getPrice().setText(Format.formatPrice(String.valueOf(negotiation.getPrice())));
        item.getCompletionDate().setText(Format.formatUIDate(negotiation.getDateAvailable()));
        // The job price is stored as text and parsed to a float so it can be compared with the
        // offered price; the next line compares the job's due date with the offer's available
        // date.
        Format.formatNegotiationPriceVariation(context, item.getPriceDifference(), Float.parseFloat(negotiation.getJob().getPrice()), negotiation.getPrice());
        Format.formatNegotiationDayVariation(context, item.getDayDifference(), negotiation.getJob().getDateDue(), negotiation.getDateAvailable());
        CommonService.setProfileImage(negotiation.getUser().getProfileImageUrl(), item.getProfileImage());
        return item;
    }


}
