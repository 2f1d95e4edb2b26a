/*
 * Renders each job candidate as a row showing name, profile picture, rating and a verified mark,
 * and tracks one selected row. Tapping a row marks that candidate checked, clears the flag on
 * every other entry in the list, redraws, and then reports the candidate to the callback. The
 * checked flag lives on the PJobCandidate objects rather than on the views, so the selection
 * survives row recycling and is shown as a gray background.
 */
package com.quavorio.picklejobsltd.negotiations;

import android.app.Activity;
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
import com.quavorio.picklejobsltd.model.PJobCandidate;
import com.quavorio.picklejobsltd.services.CommonService;

import java.util.ArrayList;

/**
 * List adapter used for showing the candidates a user has
 */
public class CandidatesAdapter extends ArrayAdapter<PJobCandidate> {

    private Context context;
    private final CandidatesAdapterCallBack callback;
    ArrayList<PJobCandidate> candidates;

    public CandidatesAdapter( Context context, ArrayList<PJobCandidate> candidates, Activity callback ) {
        // Resource id 0 is passed because getView inflates list_rating itself. ArrayAdapter uses
        // this same list as its backing store, so clear and addAll on the adapter also change the
        // candidates field.
        super( context, 0, candidates );
        this.candidates = candidates;
        this.context = context;
        // Throws ClassCastException unless the activity implements CandidatesAdapterCallBack.
        this.callback = (CandidatesAdapterCallBack) callback;
    }

    public interface CandidatesAdapterCallBack {
        public void onItemClicked( PJobCandidate candidate );
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {

        final PJobCandidate candidate = getItem( position );

        // Check if an existing view is being reused, otherwise inflate the view
        if ( convertView == null ) {
            convertView = LayoutInflater.from( getContext() ).inflate( R.layout.list_rating, parent, false );
        }

        // The listener is replaced on each call, so a recycled row always acts on the candidate
        // now at its position.
        convertView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Flags are settled and redrawn before the callback runs, so the activity sees the
                // new selection already applied.
                candidate.setChecked( true );
                uncheckedOtherItems( candidate );
                notifyDataSetChanged();
                callback.onItemClicked( candidate );
            }
        } );

        // Lookup views for data population
        ImageView iProfile = (ImageView) convertView.findViewById( R.id.imProfilePicture );
        ImageView iVerificationIcon = (ImageView) convertView.findViewById( R.id.verificationIcon );
        TextView tName = (TextView) convertView.findViewById( R.id.lblUserName );
        RatingBar tUserRating = (RatingBar) convertView.findViewById( R.id.rUserRating );

        // The background is set in both cases because a recycled row may still carry the previous
        // row's color.
        if ( candidate.isChecked() )
            convertView.setBackgroundResource( R.color.pLightGray );
        else
            convertView.setBackgroundResource( android.R.color.transparent );

        // Set verified icon
        iVerificationIcon.setVisibility( candidate.getUser() != null && candidate.getUser().isVerified() ? View.VISIBLE : View.GONE );

        // Populate the data into the template view using the data object
        if ( candidate.getUser() != null ) {
            tName.setText( candidate.getUser().getFirstName() );
            CommonService.setProfileImage( candidate.getUser().getProfileImageUrl(), iProfile );
            tUserRating.setRating( candidate.getUser().getRating() );
        } else {
            // Fields are reset so a recycled row does not keep a previous candidate's name,
            // picture or rating.
            tName.setText( "" );
            ImageLoader.getInstance().displayImage( null, iProfile );
            tUserRating.setRating( 0 );
        }

        return convertView;
    }

    private void uncheckedOtherItems( PJobCandidate candidate ) {
        for ( int i = 0; i < candidates.size(); i++ ) {
            PJobCandidate c = candidates.get( i );
            // Relies on PJobCandidate.equals: for example, tapping the second of three rows leaves
            // only that entry checked.
            if ( !c.equals( candidate ) )
                c.setChecked( false );
        }
    }
}
