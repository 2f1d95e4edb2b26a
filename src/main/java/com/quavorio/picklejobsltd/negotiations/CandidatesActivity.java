/*
 * Lets the owner of a job review its candidates and accept or decline one. onCreate binds the
 * views, then initViews loads the job from the local database using the job id in the intent. If
 * the viewer owns the job, it starts a network request for candidates and fills the list at once
 * from stored data. Tapping a row calls onItemClicked, which stores that candidate's username and
 * enables the buttons; accept and decline then send requests keyed by jobId and that username.
 * Every successful response rebuilds the list from the database, and an accepted candidate returns
 * the job id to the caller and closes the screen.
 */
package com.quavorio.picklejobsltd.negotiations;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.baseclasses.PickleActivity;
import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.job.JobInfoActivity;
import com.quavorio.picklejobsltd.model.ErrorCode;
import com.quavorio.picklejobsltd.model.Extra;
import com.quavorio.picklejobsltd.model.PJob;
import com.quavorio.picklejobsltd.model.PJobCandidate;
import com.quavorio.picklejobsltd.networking.PickleAPI;
import com.quavorio.picklejobsltd.networking.Request;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.utils.Format;
import com.quavorio.picklejobsltd.utils.Preferences;
import com.quavorio.picklejobsltd.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity that shows to the customer a list of candidates willing to do the job and negotiate a price
 */
public class CandidatesActivity extends PickleActivity
        implements
        CandidatesAdapter.CandidatesAdapterCallBack {

    /**
     * Held statically and obtained once per class load, then used for every local read of jobs and
     * candidates.
     */
    private static DBAdapter dbAdapter = DBAdapter.getInstance();

    /**
     * Set in initViews from the intent; it is 0 when the extra is missing, and the job lookup then
     * runs with 0.
     */
    private int jobId;

    private ArrayList<PJobCandidate> candidates;
    /**
     * Username of the last tapped candidate. It is null until a row is tapped, which keeps accept
     * and decline from sending anything.
     */
    private String userId;
    private PJob job;

    private TextView lPrice;
    private TextView lCompletionDate;
    private TextView lNoCandidates;
    private ListView lCandidates;

    private TextView lAcceptOrDecline;

    private Button bDecline;
    private Button bAccept;

    /**
     * Created on the first refreshAdapter call and reused for every later refresh.
     */
    private CandidatesAdapter candidatesAdapter;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put( getString( R.string.negotiations_type ), getString( R.string.negotiations_customer ) );
        PApplication.getInstance().sendAnalyticsAction( getString( R.string.candidates ) );
        setContentView( R.layout.activity_candidates );
        // bindViews finishes by calling initViews, so every view field is assigned before the job
        // is read.
        bindViews();
    }

    /**
     * Bind the views so they can be referenced
     */
    public void bindViews() {
        lPrice = (TextView) findViewById( R.id.lblPrice );
        lCompletionDate = (TextView) findViewById( R.id.lblCompletionTime );
        lNoCandidates = (TextView) findViewById( R.id.lblNoCandidates );
        lCandidates = (ListView) findViewById( R.id.listCandidates );

        lAcceptOrDecline = (TextView) findViewById( R.id.lblAcceptOrDecline );

        bDecline = (Button) findViewById( R.id.btnDecline );
        bAccept = (Button) findViewById( R.id.btnAccept );

        initViews();
    }

    /**
     * Setup initial layout
     */
    private void initViews() {
        jobId = getIntent().getIntExtra( getString( R.string.key_jobid ), 0 );
        // If no job with this id is stored locally, the block below is skipped and the screen
        // keeps its layout defaults.
        job = dbAdapter.getJob().getJobInfoWithUser( jobId );

        if ( job != null ) {

            lPrice.setText( Format.formatPrice( job.getPrice() ) );
            // An ASAP job shows a fixed label instead of its due date.
            if ( job.getAsap() )
                lCompletionDate.setText( R.string.description_asap );
            else {
                lCompletionDate.setText( Format.formatUIDate( job.getDateDue() ) );
            }

            // Private negotiations are hidden from anyone but the job owner
            if ( job.isNegotiationPrivate() && !job.getUser().getUsername().equals( Preferences.getUserName() ) ) {
                lNoCandidates.setText( getString( R.string.negotiation_private ) );
                lNoCandidates.setVisibility( View.VISIBLE );
            }

            // Candidates load only when the viewer owns the job, private or not. Otherwise the list
            // is never filled.
            if ( job.getUser().getUsername().equals( Preferences.getUserName() ) ) {
                refreshCandidates();
                refreshAdapter();
            }

        }
    }

    /**
     * Refresh the {@link CandidatesAdapter}
     */
    private void refreshAdapter() {
        // Candidates are read from local storage, not from the response object. An empty result
        // makes the no-candidates label visible; otherwise the label turns INVISIBLE and still
        // takes up its space.
        candidates = dbAdapter.getJobCandidate().getCandidates( jobId );

        // If the adapter is null, then create a new one
        if ( candidatesAdapter == null ) {

            // Passing this as the callback works because the adapter casts the activity to
            // CandidatesAdapterCallBack, which this class implements.
            candidatesAdapter = new CandidatesAdapter( this, candidates, this );
            lCandidates.setAdapter( candidatesAdapter );

        } else { // Or else update the adapter

            // Contents are replaced in place, so the ListView keeps its existing adapter instead
            // of receiving a new one.
            candidatesAdapter.clear();
            candidatesAdapter.addAll( candidates );
            candidatesAdapter.notifyDataSetChanged();
        }

        // Check if the candidates list is empty
        if ( candidates.size() == 0 )
            lNoCandidates.setVisibility( View.VISIBLE );
        else
            lNoCandidates.setVisibility( View.INVISIBLE );
    }

    /**
     * Request all the candidates for the selected job
     */
    private void refreshCandidates() {
        Extra extra = new Extra();
        extra.setJobID( jobId );
        // The response is handled in onConnectionSuccess, where REQUEST_JOB_CANDIDATES refreshes
        // the list from storage.
        Request.getInstance().pJobCandidatesRequest( jobId, this, this, extra, null );
    }

    /**
     * Enable the control buttons
     */
    private void enableControls() {
        // Called only after a candidate row is tapped; it also hides the prompt asking the user to
        // pick one.
        bDecline.setEnabled( true );
        UIUtils.setBackgroundForButton( bDecline, R.drawable.red_btn );

        bAccept.setEnabled( true );
        UIUtils.setBackgroundForButton( bAccept, R.drawable.green_ready );

        lAcceptOrDecline.setVisibility( View.GONE );
    }

    /**
     * Disable the control buttons
     */
    private void disableControls() {
        // Used after a decline: both buttons are greyed out and the prompt is shown again until
        // another row is tapped.
        bDecline.setEnabled( false );
        UIUtils.setBackgroundForButton( bDecline, R.drawable.red_btn_not_ready );

        bAccept.setEnabled( false );
        UIUtils.setBackgroundForButton( bAccept, R.drawable.green_not_ready );

        lAcceptOrDecline.setVisibility( View.VISIBLE );
    }

    /*
         * Action handlers ----------------------------------------------------------------------------------------------
         */

    /**
     * Handles the back button, the title (opens the job details screen) and the decline and accept buttons
     *
     * @param v
     *         The view that was pressed
     */
    public void onClick( View v ) {
        Intent i;
        // Clicks on any id not listed here do nothing.
        switch ( v.getId() ) {

            case R.id.imBack:
                finish();
                break;

            case R.id.relCandidatesTitle:
                // Opens the details screen for the same job.
                i = new Intent( CandidatesActivity.this, JobInfoActivity.class );
                i.putExtra( getString( R.string.key_jobid ), jobId );
                startActivity( i );

                break;

            case R.id.btnDecline:
                declineCandidate();
                break;

            case R.id.btnAccept:
                acceptCandidate();
                break;
        }
    }

    private void declineCandidate() {
        // With no row tapped, userId is null and no request is sent.
        if ( userId != null ) {
            Extra extra = new Extra();
            extra.setJobID( jobId );
            extra.setUserName( userId );
            // The API value is built from both the job id and the username, and Extra carries the
            // same pair alongside the request.
            Request.getInstance().pRejectJobCandidateRequest( PickleAPI.getRejectJobCandidate( jobId, userId ), this, this, extra );
        }
    }

    private void acceptCandidate() {
        if ( userId != null ) {
            Extra extra = new Extra();
            extra.setJobID( jobId );
            extra.setUserName( userId );
            Request.getInstance().pAcceptJobCandidateRequest( PickleAPI.getAcceptJobCandidate( jobId, userId ), this, this, extra );
        }
    }

    /*
         * Request handlers -----------------------------------------------------------------------------------------------
     */

    @Override
    public void onConnectionSuccess( Response response ) {
        super.onConnectionSuccess( response );
        // This runs for every successful response, before the switch. A REQUEST_JOB_CANDIDATES
        // response therefore refreshes the list twice.
        refreshAdapter();
        Intent data;
        switch ( response.getRequest() ) {

            case REQUEST_ACCEPT_JOB_CANDIDATE:
                PApplication.getInstance().sendAnalyticsAction( getResources().getString( R.string.accept_candidate_request ) );
                showToast( getString( R.string.candidate_accepted ) );
                // The caller receives RESULT_OK together with the job id, and the screen closes.
                data = new Intent();
                data.putExtra( getString( R.string.key_jobid ), jobId );
                setResult( RESULT_OK, data );
                finish();
                break;

            case REQUEST_REJECT_JOB_CANDIDATE:
                PApplication.getInstance().sendAnalyticsAction( getString( R.string.reject_candidate_request ) );
                showToast( getString( R.string.candidate_declined ) );
                // Controls are disabled and candidates are fetched again. That fetch's response
                // then redraws the list through REQUEST_JOB_CANDIDATES.
                disableControls();
                refreshCandidates();
                break;

            case REQUEST_JOB_CANDIDATES:

                refreshAdapter();

                break;
        }
    }

    @Override
    public void onError( ErrorCode errorCode ) {
        super.onError( errorCode );
    }

    @Override
    public void onItemClicked( PJobCandidate jobCandidate ) {
        // The username is stored before it is checked, and the controls are enabled only when
        // isValid accepts it.
        userId = jobCandidate.getUser().getUsername();
        if ( isValid( userId ) ) {
            enableControls();
        }
    }
}
