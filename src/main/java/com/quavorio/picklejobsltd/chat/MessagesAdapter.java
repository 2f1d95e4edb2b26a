/*
 * Binds a job's chat messages to rows of a list view, showing each message in one of two halves of
 * the same row layout, depending on whether its sender is the user name stored in preferences. The
 * activity passes messages to setItems, which copies them into the adapter's own list, and then
 * calls notifyDataSetChanged. getView inflates a row or reuses one, looks up both halves' views
 * into shared fields, and setupMessage fills them. setupMessage must therefore run only right
 * after those lookups for the same row.
 */
package com.quavorio.picklejobsltd.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.model.PChat;
import com.quavorio.picklejobsltd.services.CommonService;
import com.quavorio.picklejobsltd.utils.Format;
import com.quavorio.picklejobsltd.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * @description           This Adapter Class display chats in the #ChatActivity.java in the
 *                        system.
 */

public class MessagesAdapter extends BaseAdapter {

    /*______________________________________________ _____________________________________________*/
    /*____________________________________________ Members __________________________________________*/
    /*____________________________________________ _____________________________________________*/

	/* Context */
    private Context                                     context;
    /* Objects */
    private List<PChat>                                 items           = new ArrayList<PChat>();
    /* Chat Member Views */
    private RelativeLayout                              rOwner, rUser;
    /**
     * These view fields hold only the row currently being bound; getView overwrites them on every
     * call, so they never refer to a stable row.
     */
    private ImageView                                   iProfile;
    private TextView                                    tDateSent, tMessage;
    private ImageView                                   iVerificationIcon;

    // For User
    private ImageView                                   iUserProfile;
    private TextView                                    tUserDateSent, tUserMessage;
    private ImageView                                   iUserVerificationIcon;

    /*______________________________________________ _____________________________________________*/
    /*____________________________________________ Methods __________________________________________*/
    /*____________________________________________ _____________________________________________*/

	/*_______________________ Constructors_____________________ */

    public MessagesAdapter(Context context) {
        this.context = context;
    }

	/*_______________________ Setters____________________ */

    public void setItems(List<PChat> items) {
        // A null or empty list is ignored, so the adapter keeps showing the previous messages
        // instead of clearing; otherwise the contents are replaced by a copy of the given list.
        if (items != null && !items.isEmpty()) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

	/*_______________________ SuperClass _______________________ */

    public int getCount() {
        return items.size();
    }

    public PChat getItem(int index) {
        // Indexes out of range give null instead of throwing.
        return (index >= 0 && index < items.size()) ? items.get(index) : null;
    }

    public long getItemId(int index) {
        // Uses the chat message id as the row id; the index must be in range, since getItem
        // returns null otherwise.
        return getItem(index).getChatMessageId();
    }

    public View getView(int index, View view, ViewGroup parent) {

        // Item
        PChat item = getItem(index);

        // View
        if (view == null) {
            // A new row is inflated only when the list has no recycled view to reuse.
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.list_chat, parent, false);
        }

        // Views
        rOwner = (RelativeLayout) view.findViewById(R.id.relOwnerChat);
        iProfile = (ImageView) view.findViewById(R.id.imProfilePicture);
        tDateSent = (TextView) view.findViewById(R.id.lblDateSent);
        tMessage = (TextView) view.findViewById(R.id.lblMessage);

        iVerificationIcon = (ImageView) view.findViewById(R.id.verificationIcon);

        rUser = (RelativeLayout) view.findViewById(R.id.relUserChat);
        iUserProfile = (ImageView) view.findViewById(R.id.imUserProfilePicture);
        tUserDateSent = (TextView) view.findViewById(R.id.lblUserDateSent);
        tUserMessage = (TextView) view.findViewById(R.id.lblUserMessage);

        iUserVerificationIcon = (ImageView) view.findViewById(R.id.verificationUserIcon);

        // Setup
        setupMessage(item);

        // Return
        return view;
    }

	/*_______________________ Assistant ________________________ */

    private void setupMessage(PChat message) {

        // Views
        if (message.getUser().getUsername().equals(Preferences.getUserName())) {
            // Views
            rOwner.setVisibility(View.VISIBLE);
            // Both halves' visibility is set on every bind, so a recycled row never shows the
            // other sender's side as well.
            rUser.setVisibility(View.GONE);
            // Profile
            CommonService.setProfileImage(message.getUser().getProfileImageUrl(), iProfile);
            // The verification icon is hidden as well as shown, for the same recycling reason.
            iVerificationIcon.setVisibility(message.getUser().isVerified() ? View.VISIBLE : View.GONE);
            // Date and Message
            tDateSent.setText(Format.dateSent(message.getDateSent()));
            tMessage.setText(message.getBody());
        } else {
            // Views
            rOwner.setVisibility(View.GONE);
            // Messages from any user name other than the stored one go to the other half, with the
            // same kinds of fields filled.
            rUser.setVisibility(View.VISIBLE);
            // Profile
            CommonService.setProfileImage(message.getUser().getProfileImageUrl(), iUserProfile);
            iUserVerificationIcon.setVisibility(message.getUser().isVerified() ? View.VISIBLE : View.GONE);
            // Date and Message
            tUserDateSent.setText(Format.dateSent(message.getDateSent()));
            tUserMessage.setText(message.getBody());
        }

    }

}// class
