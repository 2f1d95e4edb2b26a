/*
 * Binds each PRating to a list_rating row showing the rater's name, picture, verification badge
 * and score. Rows are reused through convertView and inflated only when none is passed in.
 */
package com.quavorio.picklejobsltd.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.model.PRating;
import com.quavorio.picklejobsltd.services.CommonService;

import java.util.ArrayList;

public class ProfileRatingAdapter extends ArrayAdapter<PRating> {
    private Context context;

    public ProfileRatingAdapter(Context context, ArrayList<PRating> ratings) {
        super(context, 0, ratings);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PRating rating = getItem(position);
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_rating, parent, false);
        final ImageView iProfile = (ImageView) convertView.findViewById(R.id.imProfilePicture);
        final ImageView iVerificationIcon = (ImageView) convertView.findViewById(R.id.verificationIcon);
        final TextView tName = (TextView) convertView.findViewById(R.id.lblUserName);
        final RatingBar tUserRating = (RatingBar) convertView.findViewById(R.id.rUserRating);
        // Rater details are filled when a rater is attached, and cleared otherwise. The score is
        // always set.
        if (rating.getFromUser() != null) {
            tName.setText(rating.getFromUser().getFirstName());
            CommonService.setProfileImage(rating.getFromUser().getProfileImageUrl(), iProfile);
            iVerificationIcon.setVisibility(rating.getFromUser().isVerified() ? View.VISIBLE : View.GONE);
        } else {
            tName.setText("");
            // Passing a null URI to the image loader replaces any picture left over in a recycled
            // row.
            ImageLoader.getInstance().displayImage(null, iProfile);
            iVerificationIcon.setVisibility(View.GONE);
        }
        tUserRating.setRating(rating.getRating());
        return convertView;
    }
}
