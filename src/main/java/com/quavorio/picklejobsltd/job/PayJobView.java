/*
 * Builds a job alert card for paying for a job: the Context-only constructor stores the context
 * and calls setupDescription, which inflates view_job_alert into this view and keeps its profile,
 * rating, job detail, fee, address and confirm widgets in fields. No method of this class writes
 * text to those widgets or attaches a click listener to the confirm button.
 */
package com.quavorio.picklejobsltd.job;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;

public class PayJobView extends RelativeLayout {

    /**
     * Fetched once when the class is loaded and shared by every instance of this view.
     */
    private static DBAdapter dbAdapter = DBAdapter.getInstance();

    // UI
    private TextView lName;
    private ImageView iProfileImage;
    private TextView lCategory;
    private RatingBar rUserRating;
    private TextView lJobTitle;
    private TextView lDescription;
    private TextView lPrice;
    private TextView lConversionMessage;
    private TextView lCompletionDateTime;
    private TextView lServiceFee;
    private TextView lJobInteraction;
    private TextView lAddress;
    private TextView lTopLine;
    private RelativeLayout rProfile;
    private Button bConfirmAndPay;

    // Variables
    private VPAPIRequest.OnNetworkListener onNetworkListener;

    private Context context;

    /********************************************************************************************************/

    public PayJobView(Context context) {
        super(context);
        this.context = context;
        setupDescription();
    }

    /**
     * Leaves context null and inflates nothing, so every widget field stays unset when the view is
     * built this way.
     */
    public PayJobView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PayJobView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /********************************************************************************************************/

    private void setupDescription() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this makes root this view itself, so root.findViewById and the plain
        // findViewById used for rProfile search the same tree.
        View root = inflater.inflate(R.layout.view_job_alert, this);

        iProfileImage = (ImageView) root.findViewById(R.id.imProfilePicture);
        lName = (TextView) root.findViewById(R.id.lblName);
        lCategory = (TextView) root.findViewById(R.id.lblCategory);
        rUserRating = (RatingBar) root.findViewById(R.id.rUserRating);
        lJobTitle = (TextView) root.findViewById(R.id.lblJobTitle);
        lDescription = (TextView) root.findViewById(R.id.lblDescription);
        lPrice = (TextView) root.findViewById(R.id.lblPrice);
        lCompletionDateTime = (TextView) root.findViewById(R.id.lblCompletionTime);
        lServiceFee = (TextView) root.findViewById(R.id.lblServiceFee);
        lConversionMessage = (TextView) root.findViewById(R.id.lblConversion);
        lJobInteraction = (TextView) root.findViewById(R.id.lblJobInteraction);
        rProfile = (RelativeLayout) findViewById(R.id.relProfile);
        lAddress = (TextView) root.findViewById(R.id.lblAddress);
        lTopLine = (TextView) root.findViewById(R.id.top_line);
        bConfirmAndPay = (Button) root.findViewById(R.id.btnConfirmAndPay);
    }

    /********************************************************************************************************/

}
