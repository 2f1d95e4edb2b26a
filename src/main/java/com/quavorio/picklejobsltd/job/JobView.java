/*
 * Shows one job as a card for a given alert type: the three-argument constructor stores the
 * context, job and alert type, then bindViews inflates the job_view layout into this view, looks
 * up its widgets and fills them through setJobDetails. setJobDetails writes category, title,
 * description, prices, address and due date, calls displayBuddy to show or hide the buddy button
 * for the alert type, and shows a service fee from calculateTotalServiceFee. Tapping the buddy
 * button opens a BuddyPicker, and refresh runs setJobDetails again on the same job object.
 */
package com.quavorio.picklejobsltd.job;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.enumeration.EAlertType;
import com.quavorio.picklejobsltd.enumeration.EJobStatus;
import com.quavorio.picklejobsltd.interfaces.OnBuddyNotified;
import com.quavorio.picklejobsltd.model.PJob;
import com.quavorio.picklejobsltd.services.CategoryService;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.utils.BuddyPicker;
import com.quavorio.picklejobsltd.utils.Format;
import com.quavorio.picklejobsltd.utils.NumericParser;

public class JobView extends RelativeLayout implements View.OnClickListener {

    // UI
    private TextView lJobTitle;
    private TextView lDescription;
    private TextView lCategory;
    private TextView lPrice;
    private TextView lConversionMessage;
    private TextView lCompletionDateTime;
    private TextView lAddress;
    private TextView lServiceFeeMessage;
    private TextView lGoodsPrice;
    private Button bBuddy;
    private TextView lBuddyline;

    // Variables

    private Context context;
    /**
     * job and alertType are set only by the three-argument constructor, and every method that
     * fills the view reads them.
     */
    private PJob job;
    private EAlertType alertType;

    /********************************************************************************************************/

    public JobView(Context context, PJob job , EAlertType alertType) {
        super(context);
        this.context = context;
        this.job = job;
        this.alertType = alertType;
        bindViews();
    }

    /**
     * Inflates nothing and binds no widgets, so onClick, refresh and the filling methods depend on
     * the three-argument constructor having run instead.
     */
    public JobView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JobView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /********************************************************************************************************/

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBuddy:
                // The hosting Context must implement OnBuddyNotified, otherwise this cast throws
                // ClassCastException when the button is tapped.
                new BuddyPicker(context, alertType, job, (OnBuddyNotified)context);
            break;
        }
    }

    /********************************************************************************************************/

    private void bindViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout as children of this view and returns this
        // view itself, so root.findViewById searches this view's tree.
        View root = inflater.inflate(R.layout.job_view, this);

        lCategory = (TextView) root.findViewById(R.id.lblCategory);
        lAddress = (TextView) root.findViewById(R.id.lblAddress);
        // Adds 1.25 pixels of extra spacing and multiplies line height by 1.2 for the address
        // text.
        lAddress.setLineSpacing(1.25f, 1.2f);
        lJobTitle = (TextView) root.findViewById(R.id.lblJobTitle);
        lDescription = (TextView) root.findViewById(R.id.lblDescription);
        lPrice = (TextView) root.findViewById(R.id.lblPrice);
        lGoodsPrice = (TextView) root.findViewById(R.id.lblGoodsPrice);
        lCompletionDateTime = (TextView) root.findViewById(R.id.lblCompletionTime);
        lConversionMessage = (TextView) root.findViewById(R.id.lblConversion);
        lServiceFeeMessage = (TextView) root.findViewById(R.id.lblTotalFee);
        bBuddy = (Button) root.findViewById(R.id.btnBuddy);
        // onClick is the only listener and picks its action by the button id, so the id used here
        // must match its case.
        bBuddy.setOnClickListener(this);
        lBuddyline = (TextView) root.findViewById(R.id.super_top_line);
        // Runs last because setJobDetails writes into every field looked up above.
        setJobDetails(job);
    }

    /********************************************************************************************************/

    private void setJobDetails(PJob jobDetails) {

        lCategory.setText(CategoryService.nameForCategory(jobDetails.getCategory()));
        lJobTitle.setText(jobDetails.getTitle());
        lDescription.setText(jobDetails.getDescription());

        // Price and goods are read from the job through NumericParser and reused as floats for
        // both the formatted labels and the fee calculation.
        float jobPrice = NumericParser.getFloat(jobDetails.getPrice());
        float goodsPrice = NumericParser.getFloat(jobDetails.getGoods());

        displayBuddy();
        lPrice.setText(Format.formatPrice(jobPrice));
        lGoodsPrice.setText(Format.formatPrice(goodsPrice));
        float totalServiceFee = calculateTotalServiceFee(jobDetails, jobPrice, goodsPrice, alertType);
        // The resource string is a format pattern that receives the float fee as its single
        // argument.
        lServiceFeeMessage.setText(String.format(context.getResources().getString(R.string.common_service_fee_to_add), totalServiceFee));

        // Status is an int compared with EJobStatus ordinals, so reordering that enum's constants
        // changes which statuses these checks match.
        boolean isJobValid = jobDetails.getStatus() != EJobStatus.STATUS_FINISHED.ordinal();
        isJobValid = isJobValid & jobDetails.getStatus() != EJobStatus.STATUS_CANCELLED_BY_EMPLOYEE.ordinal();
        isJobValid = isJobValid & jobDetails.getStatus() != EJobStatus.STATUS_CANCELLED_BY_EMPLOYER.ordinal();
        isJobValid = isJobValid & jobDetails.getStatus() != EJobStatus.STATUS_WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION.ordinal();
        isJobValid = isJobValid & jobDetails.getStatus() != EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_CANCELATION.ordinal();
        if(!jobDetails.getUser().getUsername().equals(UserService.getLoggedInUser().getUsername()) && isJobValid){
        }
        isJobValid = isJobValid & jobDetails.getStatus() != EJobStatus.STATUS_WAITING_FOR_EMPLOYEE_RATING.ordinal();
        boolean isRatable = isJobValid & jobDetails.getStatus() != EJobStatus.STATUS_WAITING_FOR_EMPLOYER_RATING.ordinal();

        lConversionMessage.setVisibility(VISIBLE);
        lAddress.setText(Format.formatAddressForUI(jobDetails.getAddressText()));
        lCompletionDateTime.setText(Format.formatUIDate(jobDetails.getDateDue()));
    }

    /********************************************************************************************************/

    private void displayBuddy() {
        // alertType must be non-null because equals is called on it; the button and its line
        // appear for the two acceptance and the two cancellation alert types and are hidden for
        // every other type.
        if(    alertType.equals(EAlertType.JOB_EMPLOYER_ACCEPTANCE)
            || alertType.equals(EAlertType.JOB_CANCELLED_EMPLOYER)
            || alertType.equals(EAlertType.JOB_EMPLOYEE_ACCEPTANCE)
            || alertType.equals(EAlertType.JOB_CANCELLED_EMPLOYEE)

            ){
                bBuddy.setVisibility(VISIBLE);
                lBuddyline.setVisibility(VISIBLE);
        }else{
            bBuddy.setVisibility(GONE);
            lBuddyline.setVisibility(GONE);
        }
    }

    /********************************************************************************************************/

    static private float calculateTotalServiceFee(PJob job, float jobPrice, float goodsPrice , EAlertType alertType) {
        float totalServiceFee = 0;
        // A null alertType throws NullPointerException here, and alert types named in no case
        // return the starting 0.
        switch (alertType) {
            case JOB_COMPLETED:
            case JOB_OVER_DUE:
            case JOB_CANCELLED_EMPLOYEE:
            case JOB_EMPLOYEE_ACCEPTANCE:
            case JOB_EXPIRED:
                // With job price 50 and goods 20, JOB_COMPLETED returns the price fee for 50 plus
                // the goods fee for 20, while JOB_DUE below returns only the price fee for 50.
                totalServiceFee += Format.calculateServiceFeeAdd   (jobPrice);
                totalServiceFee += Format.calculateServiceGoodsFeeAdd(goodsPrice);
                break;
            case JOB_CANCELLATION:

                // Compares the job owner's username with the logged-in user's: the owner pays fees
                // on both price and goods, anyone else only on the job price.
                if (job.getUser().getUsername().equals(UserService.getLoggedInUser().getUsername()))	// job employer
                {
                    totalServiceFee += Format.calculateServiceFeeAdd   (jobPrice);
                    totalServiceFee += Format.calculateServiceGoodsFeeAdd(goodsPrice);
                }
                else	// job employee
                {
                    totalServiceFee += Format.calculateServiceFeeAdd   (jobPrice);
                }

                break;

            case JOB_EMPLOYER_ACCEPTANCE:
            case JOB_DUE:
            case JOB_DATE_OVER_DUE:
            case JOB_CANCELLED_EMPLOYER:
            case JOB_DELAY:
                totalServiceFee += Format.calculateServiceFeeAdd   (jobPrice);
                break;
        }
        return totalServiceFee;
    }

    /********************************************************************************************************/

    public void refresh(){
        // Reuses the PJob instance held since construction, so only changes made to that same
        // object show up.
        setJobDetails(job);
    }

}
