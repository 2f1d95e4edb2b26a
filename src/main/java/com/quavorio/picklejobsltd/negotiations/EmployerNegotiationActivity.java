/*
 * Shows one job's price and due date and, when the signed-in user posted the job, lists the offers
 * made on it so the poster can accept or decline one. The job id comes from the launching intent,
 * and the job is read from the local database. A GET request for the offers is sent, and the list
 * is filled from the database right away and again after every successful response. Tapping a row
 * records that offer's username and turns the two buttons on or off. The buttons send an accept
 * (POST) or decline (DELETE) request for that username, and an accepted offer ends the screen with
 * RESULT_OK and the job id.
 */
package com.quavorio.picklejobsltd.negotiations;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.baseclasses.PickleActivity;
import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.enumeration.EHttp;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.job.JobInfoActivity;
import com.quavorio.picklejobsltd.model.ErrorCode;
import com.quavorio.picklejobsltd.model.Extra;
import com.quavorio.picklejobsltd.model.PJob;
import com.quavorio.picklejobsltd.model.PNegotiation;
import com.quavorio.picklejobsltd.networking.APIData;
import com.quavorio.picklejobsltd.networking.PickleAPI;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.utils.Format;
import com.quavorio.picklejobsltd.utils.Preferences;
import com.quavorio.picklejobsltd.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class EmployerNegotiationActivity extends PickleActivity implements AdapterView.OnItemClickListener {
    /**
     * Shared database singleton; refreshAdapter always rereads the offer list from it rather than
     * taking rows from a response object.
     */
    private static DBAdapter dbAdapter = DBAdapter.getInstance();

    /**
     * Read from the launching intent; 0 when the extra is missing.
     */
    private int jobId;
    private PJob job;
    /**
     * Created on the first refreshAdapter call and reused after that; it wraps the same
     * negotiations list object, so that list must be refilled in place, not replaced.
     */
    private NegotiationAdapter negotiationAdapter;

    //other info
    private ArrayList<PNegotiation> negotiations = new ArrayList<>();
    /**
     * Username of the last tapped offer; stays null until a row is clicked, and accept and decline
     * send nothing while it is null.
     */
    private String negotiationUserID;

    //View Layouts
    private RelativeLayout rNegotiationTitle;

    //Text
    private TextView lPrice, lCompletionDate, lNoNegotiation, lAcceptOrDecline;

    //Buttons
    private Button bDecline, bAccept;

    // Boolean selected values
    private boolean[] selectedItems;

    //List item
    private ListView lNegotiations;

    @Override  
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);

        // Analytics tag
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put(getString(R.string.negotiations_type), getString(R.string.negotiations_customer));
        PApplication.getInstance().sendAnalyticsAction(getString(R.string.negotiations));

        // bindViews must run after setContentView because its lookups search this layout; it also
        // loads the data through initViews.
        setContentView(R.layout.activity_employer_negotiation);
        bindViews();
    } 

    /**
     * Binding and initialization of all Views
     */
    public void bindViews(){
        rNegotiationTitle = (RelativeLayout) findViewById(R.id.relNegotiationTitle);

        lPrice = (TextView) findViewById(R.id.lblPrice);
        lCompletionDate = (TextView) findViewById(R.id.lblCompletionTime);
        lNoNegotiation = (TextView) findViewById(R.id.lblNoNegotiations);
        lNegotiations = (ListView) findViewById(R.id.listNegotiations);

        lAcceptOrDecline = (TextView) findViewById(R.id.lblAcceptOrDecline);
        bDecline = (Button) findViewById(R.id.btnDecline);
        bAccept = (Button) findViewById(R.id.btnAccept);

        // Single choice lets the list mark the tapped row, and NegotiationItem implements
        // Checkable so its background shows that state.
        lNegotiations.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        initViews();
    }

    /**
     * Initializes all relevant views
     */
    private void initViews(){
        jobId = getIntent().getIntExtra(getString(R.string.key_jobid), 0);

        // Loads the job with its posting user joined in; when nothing is found for the id, the
        // screen keeps its layout defaults and no offers are requested.
        job = dbAdapter.getJob().getJobInfoWithUser(jobId);
        if (job != null) {
            lPrice.setText(Format.formatPrice(job.getPrice()));
            // Jobs flagged as soon as possible show a fixed label instead of a due date.
            if (job.getAsap()) {
                lCompletionDate.setText(R.string.description_asap);
            }
            else {
                lCompletionDate.setText(Format.formatUIDate(job.getDateDue()));
            }
            // Only two cases act here. Private and posted by someone else shows the private
            // message. Posted by us, private or not, loads the offers. Public-and-not-ours leaves
            // the list and the message untouched. job.getUser() must be non-null here.
            if (job.isNegotiationPrivate() && !job.getUser().getUsername().equals(Preferences.getUserName())) { //Not ours and private
                lNoNegotiation.setText(getString(R.string.negotiation_private));
                lNoNegotiation.setVisibility(View.VISIBLE);
            }
            else if (job.getUser().getUsername().equals(Preferences.getUserName())) { //Ours
                // refreshAdapter right after the request shows the offers already in the database;
                // onConnectionSuccess refreshes the list again when the request succeeds.
                refreshNegotiations();
                refreshAdapter();
            }
        }
    }

    /**
     * Removes all entries in the negotiation array and refills them with the new ones
     * Handles adapter consistency and empty views as well
     */
    private void refreshAdapter() {
        // Clearing and refilling the same list object keeps the adapter's reference valid, so
        // notifyDataSetChanged below sees the new rows.
        negotiations.clear();
        negotiations.addAll(dbAdapter.getNegotiation().getNegotiations(jobId)); //Get data

        if (negotiationAdapter != null) { //Adapter already created
            ((BaseAdapter) lNegotiations.getAdapter()).notifyDataSetChanged();
        }
        else { //Create adapter
            negotiationAdapter = new NegotiationAdapter(this, negotiations);
            lNegotiations.setAdapter(negotiationAdapter);
        }
        // Registered again on every refresh; setting the same listener replaces the previous one
        // with itself.
        lNegotiations.setOnItemClickListener(this);

        if (negotiations.size() == 0) { //Empty adapter, show message to user
            lNoNegotiation.setVisibility(View.VISIBLE);
        }
        else { //Filled adapter, hide empty message
            // INVISIBLE keeps the message's space in the layout, unlike GONE.
            lNoNegotiation.setVisibility((View.INVISIBLE));
        }
    }

    /**
     * Requests the list of available negotiations for this job
     */
    private void refreshNegotiations() {
        Extra extra = new Extra();
        extra.setJobID(jobId);
        new VPAPIRequest(this, null).execute(new APIData(
                PickleAPI.postOrGetNegotiation(jobId),
                null,
                EHttp.GET,
                this,
                ERequest.REQUEST_JOB_NEGOTIATION, true, extra));
    }

    /**
     * Enables the accept and decline buttons
     */
    private void enableControls() {
        // Reached only for a valid, not-declined offer; hides the accept-or-decline hint label.
        bDecline.setEnabled(true);
        UIUtils.setBackgroundForButton(bDecline, R.drawable.red_btn);

        bAccept.setEnabled(true);
        UIUtils.setBackgroundForButton(bAccept, R.drawable.green_ready);

        lAcceptOrDecline.setVisibility(View.GONE);
    }

    /**
     * Disables the accept and decline buttons
     */
    private void disableControls() {
        // Greys both buttons and shows the hint label again; used for declined or invalid
        // selections and after a decline or accept succeeds.
        bDecline.setEnabled(false);
        UIUtils.setBackgroundForButton(bDecline, R.drawable.red_btn_not_ready);

        bAccept.setEnabled(false);
        UIUtils.setBackgroundForButton(bAccept, R.drawable.green_not_ready);

        lAcceptOrDecline.setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches on the clicked view's id, and ids not listed are ignored; the title row opens the
     * full job details for the same job id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            //Nav buttons
            case R.id.imBack:
                finish();
                break;
            case R.id.btnDecline:
                declineNegotiation();
                break;
            case R.id.btnAccept:
                acceptNegotiation();
                break;
            case R.id.relNegotiationTitle:
                Intent jobInfo = new Intent(this, JobInfoActivity.class);
                jobInfo.putExtra(getString(R.string.key_jobid), jobId);
                startActivity(jobInfo);
                break;
        }
    }

    /**
     * Declines a negotiation with a certain user
     */
    private void declineNegotiation() {
        // Nothing is sent until a row has been tapped.
        if (negotiationUserID != null) {
            Extra extra = new Extra();
            extra.setJobID(jobId);
            extra.setUserName(negotiationUserID);
            // DELETE on the decline endpoint for this job and username; success comes back to
            // onConnectionSuccess as REQUEST_JOB_DECLINE_NEGOTIATION.
            new VPAPIRequest(this, getString(R.string.negotiation_declining)).execute(new APIData(
                    PickleAPI.declineNegotiation(jobId, negotiationUserID),
                    null,
                    EHttp.DELETE,
                    this,
                    ERequest.REQUEST_JOB_DECLINE_NEGOTIATION, true, extra));
        }
    }

    /**
     * Accepts a negotiation with a certain user
     */
    private void acceptNegotiation() {
        if (negotiationUserID != null) {
            Extra extra = new Extra();
            extra.setJobID(jobId);
            extra.setUserName(negotiationUserID);
            // POST on the accept endpoint; success is handled as REQUEST_JOB_ACCEPT_NEGOTIATION,
            // which closes the screen.
            new VPAPIRequest(this, getString(R.string.negotiation_accepting)).execute(new APIData(
                    PickleAPI.acceptNegotiation(jobId, negotiationUserID),
                    null,
                    EHttp.POST,
                    this,
                    ERequest.REQUEST_JOB_ACCEPT_NEGOTIATION, true, extra));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter, so it is the same PNegotiation object held in
        // negotiations.
        PNegotiation negotiation = (PNegotiation)parent.getItemAtPosition(position);
        // The username is stored before the validity check. When it is not valid, the buttons are
        // disabled.
        negotiationUserID = negotiation.getUser().getUsername();
        // For example, a valid user whose offer is already declined still leaves both buttons
        // disabled, so a declined offer cannot be accepted or declined again from here.
        if (isValid(negotiationUserID)) { //Valid user selected
            if (!negotiation.isDeclined()) { //Not declined, show accept/decline options
                enableControls();
            }
            else { //Declined, hide options
                disableControls();
            }
        } else {
            disableControls();
        }
    }

    @Override
    public void onConnectionSuccess(Response response) {
        super.onConnectionSuccess(response);
        // Every successful response, including the initial offer GET, rereads the offer list from
        // the database before the request-specific handling below.
        refreshAdapter();
        switch (response.getRequest()) {
            case REQUEST_JOB_ACCEPT_NEGOTIATION:
                PApplication.getInstance().sendAnalyticsAction(getResources().getString(R.string.accept_negotiation_request));
                showToast(getString(R.string.negotiation_accepted));
                // The caller gets the job id with RESULT_OK, so it can tell which job had an offer
                // accepted.
                Intent data = new Intent();
                data.putExtra(getString(R.string.key_jobid), jobId);
                setResult(RESULT_OK, data);
                disableControls();
                finish();
                break;
            case REQUEST_JOB_DECLINE_NEGOTIATION:
                PApplication.getInstance().sendAnalyticsAction(getString(R.string.reject_negotiation_request));
                showToast(getString(R.string.negotiation_declined));
                // The screen stays open after a decline, and the buttons stay greyed until another
                // valid row is tapped.
                disableControls();
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(ErrorCode code) {
        // Errors get only the base class handling; the list and buttons stay as they were.
        super.onError(code);
    }

}
