/*
 * Shows one stored job to a user who may make an offer on it, and posts that offer to the server.
 * On start the job is read from the local database by the id in the launching intent. For a public
 * job the stored offer list is shown at once while a GET refreshes it, and each successful
 * response reloads the list and resets the form. Price and date pickers report back through the
 * listener callbacks, and each callback re-runs checkToPost so the submit button is only enabled
 * while the offer passes the same checks postNegotiation applies.
 */
package com.quavorio.picklejobsltd.negotiations;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.baseclasses.PickleActivity;
import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.enumeration.EHttp;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.interfaces.OnCompletionDateListener;
import com.quavorio.picklejobsltd.interfaces.PriceChangeListener;
import com.quavorio.picklejobsltd.job.JobInfoActivity;
import com.quavorio.picklejobsltd.model.Extra;
import com.quavorio.picklejobsltd.model.PJob;
import com.quavorio.picklejobsltd.model.PNegotiation;
import com.quavorio.picklejobsltd.networking.APIData;
import com.quavorio.picklejobsltd.networking.PickleAPI;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.services.CommonService;
import com.quavorio.picklejobsltd.utils.CompletionDateSelector;
import com.quavorio.picklejobsltd.utils.DeviceUtils;
import com.quavorio.picklejobsltd.utils.Format;
import com.quavorio.picklejobsltd.utils.NumericParser;
import com.quavorio.picklejobsltd.utils.Preferences;
import com.quavorio.picklejobsltd.utils.PriceSelector;

import java.util.ArrayList;
import java.util.HashMap;

public class UserNegotiationActivity extends PickleActivity implements PriceChangeListener, OnCompletionDateListener {

    /**
     * One shared adapter instance, fetched once when the class loads and used by every instance of
     * this screen.
     */
    private static DBAdapter dbAdapter = DBAdapter.getInstance();

    private RatingBar rRating;
    private RelativeLayout rJobInfo, rProfile;
    private TextView lName, lPrice, lCompletionDate, lNoNegotiation, lJobStatus;
    private ImageView iProfileImage, iVerificationIcon;
    private Button bCompletionDate, bPrice, bClear, bSubmit;

    private LinearLayout lNegotiationControls;

    /**
     * Read from the intent in initViews; 0 when the extra is absent.
     */
    private int jobId;

    private ArrayList<PNegotiation> negotiations;

    private PriceSelector priceSelector;
    private CompletionDateSelector completionDateSelector;

    /**
     * Due date in the format sent to the server; null until a date is picked and after each clear.
     */
    private String completionDate;
    /**
     * Offered price; 0 until picked and after each clear, which fails isPriceValid unless the
     * minimum price is 0 or less.
     */
    private float negotiationPrice;

    private ListView lNegotiations;

    private PJob job;

    private NegotiationAdapter negotiationAdapter;

    /**
     * Tracks whether the profile panel is shown so the info button can toggle it.
     */
    private boolean isInfoDisplayed = false;

    public void bindViews() {
	lName = (TextView) findViewById(R.id.lblName);
	iProfileImage = (ImageView) findViewById(R.id.imProfilePicture);
	rJobInfo = (RelativeLayout) findViewById(R.id.relJobInfo);
	rRating = (RatingBar) findViewById(R.id.rUserRating);
	lPrice = (TextView) findViewById(R.id.lblPrice);
	lJobStatus = (TextView) findViewById(R.id.lblJobStatus);
	lCompletionDate = (TextView) findViewById(R.id.lblCompletionTime);
	lNoNegotiation = (TextView) findViewById(R.id.lblNoNegotiations);
	bCompletionDate = (Button) findViewById(R.id.btnCompletionDate);
	rProfile = (RelativeLayout) findViewById(R.id.relProfile);
	bPrice = (Button) findViewById(R.id.btnPrice);
	bClear = (Button) findViewById(R.id.btnClear);
	bSubmit = (Button) findViewById(R.id.btnSubmitOffer);
	lNegotiations = (ListView) findViewById(R.id.listNegotiations);
	lNegotiationControls = (LinearLayout) findViewById(R.id.linPostNegotiations);
	iVerificationIcon = (ImageView) findViewById(R.id.verificationIcon);

	// Views must be bound before initViews, which writes to them.
	initViews();
    }

    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.imBack:
	    finish();
	    break;
	case R.id.imInfo:
	    if (isInfoDisplayed) {
		isInfoDisplayed = false;
		rProfile.setVisibility(View.GONE);
	    } else {
		isInfoDisplayed = true;
		rProfile.setVisibility(View.VISIBLE);
	    }

	    break;

	case R.id.btnPrice:
	    // The first tap builds the selector with the current price and the minimum; later taps
	    // reuse it, resetting it to the current price before showing it again.
	    if (priceSelector == null) {
		priceSelector = new PriceSelector(this, R.id.btnPrice, this, negotiationPrice, getMinPrice());
	    } else {
		priceSelector.setPrice(negotiationPrice);
		priceSelector.show();
	    }
	    break;
	case R.id.relJobInfo:
	    Intent jobInfo = new Intent(this, JobInfoActivity.class);
	    jobInfo.putExtra(getString(R.string.key_jobid), jobId);
	    startActivity(jobInfo);
	    break;
	case R.id.btnCompletionDate:
	    if (completionDateSelector == null) {
		completionDateSelector = new CompletionDateSelector(this, R.id.btnCompletionDate, this);
	    } else {
		completionDateSelector.show();
	    }
	    break;
	case R.id.btnClear:
	    clearForNewNegotiation();
	    break;
	case R.id.btnSubmitOffer:
	    postNegotiation();
	default:
	    break;
	}
    }

    /**
     * Reads the min_job_price fraction resource, resolving references, so the selector's lower
     * bound and the validity check use the same value.
     */
    public float getMinPrice() {
	TypedValue minJobPrice = new TypedValue();
	PApplication.getContext().getResources().getValue(R.fraction.min_job_price, minJobPrice, true);
	return minJobPrice.getFloat();
    }

    @Override
    public void onPriceChange(float price, int viewId) {
	switch (viewId) {
	case R.id.btnPrice:
	    negotiationPrice = price;
	    // Shows two decimals in the device's default locale, e.g. 12.5 becomes "12.50".
	    bPrice.setText(String.format("%.2f", negotiationPrice));
	    checkToPost();
	    break;
	default:
	    break;
	}
    }

    @Override
    public void onPriceCancel() {
	// do nothing
    }

    @Override
    public void onDateChange(int viewId, String uiDate, String dueDate) {
	switch (viewId) {
	case R.id.btnCompletionDate:
	    // The server-format date is stored for posting, while the display-format date goes on the
	    // button.
	    completionDate = dueDate;
	    bCompletionDate.setText(uiDate);
	    checkToPost();
	    break;
	default:
	    break;
	}
    }

    @Override
    public void onDateCancel() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState); // Always call the superclass first
	setContentView(R.layout.activity_user_negotiation);

	HashMap<String, String> parameters = new HashMap<String, String>();
	parameters.put(getString(R.string.candidates_type), getString(R.string.candidates_customer));
	PApplication.getInstance().sendAnalyticsAction(getString(R.string.negotiations));

	bindViews();

    }

    @Override
    public void onConnectionSuccess(Response response) {
	// Send the result to the parent to process.
	super.onConnectionSuccess(response);

	refreshAdapter();
	clearForNewNegotiation();

    }

    private void initViews() {

	jobId = getIntent().getIntExtra(getString(R.string.key_jobid), 0);
	negotiationPrice = 0;
	// Load the job stored on the device.
	job = dbAdapter.getJob().getJobInfoWithUser(jobId);

	if (job != null) {
	    // If job is private then we don't display negotiations and therefore
	    // no need to request the negotiations.
	    if (!job.isNegotiationPrivate()) {

		// The GET runs asynchronously, so refreshAdapter first shows what is already stored;
		// onConnectionSuccess refreshes it again when the response arrives.
		refreshNegotiations();
		refreshAdapter();
	    } else {
		// For a private job the list is not requested; the job and the offer controls are set
		// up, and the status says the offers are private.
		setUpForTheJob();
		lJobStatus.setText(getString(R.string.negotiation_private));
	    }

	}

    }

    private void setUpForTheJob() {

	if (job != null) {
	    lNoNegotiation.setVisibility(job.getNegotiationCount() > 0 ? View.GONE : View.VISIBLE);
	    // Worked out once before the branches, since both the negotiated and the declined case
	    // depend on it.
	    boolean isNegotiationRejected = dbAdapter.getNegotiation().isNegotiationRejected(Preferences.getUserName(),
		    jobId);
	    lPrice.setText(Format.formatPrice(job.getPrice()));

	    if (job.getAsap()) {
		lCompletionDate.setText(R.string.description_asap);
	    } else {
		lCompletionDate.setText(Format.formatUIDate(job.getDateDue()));
	    }

	    // Status precedence: an existing application hides the offer controls; otherwise an
	    // unrejected offer, a declined offer or no offer each set their own status, and the
	    // controls stay visible in all three.
	    if (job.hasCandidatesForUser(Preferences.getUserName())) {
		// User has applied for this job
		setTextWithColor(lJobStatus, getString(R.string.negotiation_you_already_applied),
			getResources().getColor(R.color.pFontRed));
		wantToShowNegotiationController(false);
	    } else {
		// job is available for negotiation
		if (job.hasNegotiationsForUser(Preferences.getUserName()) && !isNegotiationRejected) {

		    setTextWithColor(lJobStatus, getString(R.string.negotiation_you_already_negotiated),
			    getResources().getColor(R.color.pFontRed));
		    lNoNegotiation.setVisibility(View.GONE);
		    wantToShowNegotiationController(true);

		} else {

		    if (job.hasNegotiationsForUser(Preferences.getUserName()) && isNegotiationRejected) {
			// User has posted previous negotiations but it has been
			// declined
			setTextWithColor(lJobStatus, getString(R.string.negotiation_your_previous_negotiation_declined),
				getResources().getColor(R.color.pFontRed));

		    } else {
			// First time negotiation
			setTextWithColor(lJobStatus, getString(R.string.negotiation_job_available),
				getResources().getColor(R.color.pFontGreen));
		    }
		    wantToShowNegotiationController(true);

		}

	    }

	    if (job.getUser() != null) {
		lName.setText(job.getUser().getFirstName());

		CommonService.setProfileImage(job.getUser().getProfileImageUrl(), iProfileImage);

		iVerificationIcon.setVisibility(job.getUser().isVerified() ? View.VISIBLE : View.GONE);

		rRating.setRating(job.getUser().getRating());
	    }

	}

    }

    private void refreshAdapter() {
	// A new adapter is built on each call from the stored rows, not updated in place.
	negotiations = dbAdapter.getNegotiation().getNegotiations(jobId);
	negotiationAdapter = new NegotiationAdapter(this, negotiations);
	lNegotiations.setAdapter(negotiationAdapter);

	// update the info about the job such as rejected status and others
	setUpForTheJob();

    }

    private void refreshNegotiations() {
	Extra extra = new Extra();
	extra.setJobID(jobId);
	(new VPAPIRequest(this, null)).execute(new APIData(PickleAPI.postOrGetNegotiation(jobId), null, EHttp.GET,
		this, ERequest.REQUEST_JOB_NEGOTIATION, true, extra));

    }

    private void setTextWithColor(TextView textView, String value, int color) {

	textView.setTextColor(color);
	textView.setText(value);
    }

    private void wantToShowNegotiationController(boolean wantToShow) {
	if (wantToShow) {
	    lNegotiationControls.setVisibility(View.VISIBLE);
	} else {
	    lNegotiationControls.setVisibility(View.GONE);
	}
    }

    private boolean isPriceValid(float price) {
	return price >= getMinPrice();
    }

    private void postNegotiation() {

	// Same checks as checkToPost, so a click that somehow arrives while the button is disabled
	// still sends nothing.
	if (isValid(completionDate) && isPriceValid(negotiationPrice)) {
	    HashMap<String, String> negotiation = new HashMap<String, String>();
	    // The body is a JSON object of price and date under resource-defined keys.
	    negotiation.put(getString(R.string.key_price), NumericParser.formatStringPrice(negotiationPrice));
	    negotiation.put(getString(R.string.key_date_available), completionDate);

	    Extra extra = new Extra();
	    extra.setJobID(jobId);

	    (new VPAPIRequest(this, getString(R.string.negotiation_submitting))).execute(new APIData(PickleAPI
		    .postOrGetNegotiation(jobId), GSON().toJson(negotiation).toString(), EHttp.PUT, this,
		    ERequest.REQUEST_JOB_NEGOTIATION_SUBMIT, true, extra));

	}

    }

    private void clearForNewNegotiation() {
	bCompletionDate.setText("");
	bPrice.setText("");
	// Disabled straight away; checkToPost then applies the matching background for the emptied
	// fields.
	bSubmit.setEnabled(false);
	completionDate = null;
	negotiationPrice = 0;
	checkToPost();

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void checkToPost() {
	// Example: with a date picked but the price still 0 after a clear, the price check fails
	// (unless the minimum is 0 or less), so the button stays disabled with the not-ready
	// background.
	if (isValid(completionDate) && isPriceValid(negotiationPrice)) {
	    bSubmit.setEnabled(true);
	    // setBackground only exists from Jelly Bean, so older devices fall back to
	    // setBackgroundDrawable.
	    if (DeviceUtils.getAPILevel() > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
		bSubmit.setBackground(getResources().getDrawable(R.drawable.dark_green_btn));
	    } else {
		bSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.dark_green_btn));
	    }

	} else {
	    bSubmit.setEnabled(false);
	    if (DeviceUtils.getAPILevel() > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
		bSubmit.setBackground(getResources().getDrawable(R.drawable.green_not_ready));
	    } else {
		bSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_not_ready));
	    }
	}

    }

}
