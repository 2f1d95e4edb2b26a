/*
 * Shows the user's jobs as pins on a Google map and runs the flows that start from it: filtering
 * jobs, picking a location and address for a new job, opening a job's card, and showing alerts for
 * jobs that need action. onCreate binds the views and sets up the map, then checks location
 * services; that check builds the location client, which onStart connects. onConnected stores the
 * device position and calls updateJobs. updateJobs sends a job request and redraws pins from the
 * local database, and every successful network reply comes back through onConnectionSuccess and
 * redraws them again. In address mode, map drags move the address pin and start a GetAddressTask
 * that geocodes in the background, and the confirm button hands the coordinates to
 * PostJobActivity. checkStatusForJobs posts checkJobStatus, which shows at most one alert per
 * call; dismissing an alert starts the next check.
 */
package com.quavorio.picklejobsltd.job;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.baseclasses.PickleFragmentActivity;
import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.enumeration.EAlertType;
import com.quavorio.picklejobsltd.enumeration.EFilterType;
import com.quavorio.picklejobsltd.enumeration.EHttp;
import com.quavorio.picklejobsltd.enumeration.EJobAction;
import com.quavorio.picklejobsltd.enumeration.EJobStatus;
import com.quavorio.picklejobsltd.enumeration.ELocationType;
import com.quavorio.picklejobsltd.enumeration.EMapUI;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.events.Events;
import com.quavorio.picklejobsltd.fragments.wrappers.TouchableWrapper;
import com.quavorio.picklejobsltd.interfaces.OnBuddyNotified;
import com.quavorio.picklejobsltd.interfaces.OnJobViewClickListener;
import com.quavorio.picklejobsltd.interfaces.OnLocationListener;
import com.quavorio.picklejobsltd.model.Buddy;
import com.quavorio.picklejobsltd.model.Category;
import com.quavorio.picklejobsltd.model.ErrorCode;
import com.quavorio.picklejobsltd.model.PJob;
import com.quavorio.picklejobsltd.model.requests.Jobs;
import com.quavorio.picklejobsltd.networking.APIData;
import com.quavorio.picklejobsltd.networking.PickleAPI;
import com.quavorio.picklejobsltd.networking.Request;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.notifications.JobFeedActivity;
import com.quavorio.picklejobsltd.profile.BriefMyBuddyActivity;
import com.quavorio.picklejobsltd.profile.ProfileActivity;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.utils.Constants;
import com.quavorio.picklejobsltd.utils.Format;
import com.quavorio.picklejobsltd.utils.Key;
import com.quavorio.picklejobsltd.utils.PicklePinchInView;
import com.quavorio.picklejobsltd.utils.Preferences;
import com.quavorio.picklejobsltd.wallet.MyWalletActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The activity is its own listener for filters, network replies, marker taps, alerts, ratings, map
 * touches, location-client callbacks and popup dismissal; bindViews copies this reference into the
 * listener fields.
 */
@SuppressLint("InflateParams")
public class JobMapActivity extends PickleFragmentActivity implements FilterView.OnFilterListener,
		VPAPIRequest.OnNetworkListener, GoogleMap.OnMarkerClickListener, OnLocationListener, RatingAlertView.OnRatingListener,
		OnJobViewClickListener, JobAlertView.OnJobAlertClickListener, TouchableWrapper.UpdateMapAfterUserInterection,
		GoogleApiClient.OnConnectionFailedListener,
		GoogleApiClient.ConnectionCallbacks,
		LocationListener, PopupWindow.OnDismissListener, OnBuddyNotified {

    public static String ACTION_UPDATE_CHANNEL = "com.urbanairship.push.sample.ACTION_UPDATE_CHANNEL"; 


	/**
	 * Static, so it is shared by every instance; updateJobs overwrites it before each request, so
	 * the starting value is never sent.
	 */
	private static double jobRadius = 2.0;
	/**
	 * Static, so it survives the activity being recreated in the same process; onCreate resets it
	 * to AVAILABLE_JOBS. Its ordinal is sent with job requests and picks the filter icon.
	 */
	private static EFilterType filterType = EFilterType.AVAILABLE_JOBS;

	/**
	 * One database adapter shared by all instances, taken once when the class loads.
	 */
	private static DBAdapter dbAdapter = DBAdapter.getInstance();

	/**
	 * Holds the last task started from the post button or a map drag, so killAddressTask can
	 * cancel it; the task started from the address editor is not stored here.
	 */
	private GetAddressTask getAddressTask;
	/**
	 * Set by each updateJobs call; checkIfJobRefreshNeeded measures the time since this moment.
	 */
	private Date lastMapUpdate;

	private Button bFilterJobs, bPostJob, bNotification;

	/**
	 * Address parts come from geocoding or from the address editor. A null line one means "not
	 * resolved yet", which is what makes doInBackground run a reverse lookup.
	 */
	private String addressLineOne, addressLineTwo, city, postCode, flatNumber;

	/**
	 * Non-null only while an address pin is on the map; updateMapPins uses this to add the pin
	 * again after clearing the map.
	 */
	private Marker addressMarker;

	private ImageButton bClose, bCurrentLocation;

	private RelativeLayout rAddressDetails, mapContainer, rJobDescription;

	private RelativeLayout rFilterOptions, rPostControls;

	/**
	 * Set true by the map's loaded callback and reset to false in bindViews.
	 */
	private boolean isMapLoaded = false;

	/**
	 * Camera saved by backupCurrentMapView before the camera moves to a job or an address, and
	 * restored by animateMapBack.
	 */
	private CameraUpdate lastCenter;

	private MarkerOptions markerOptions;

	private LinearLayout lControls;
	
	
	/**
	 * Volatile because the background loop in doInBackground reads these while the UI thread
	 * writes them, and getAddress and checkAddress write them off the UI thread.
	 */
	private volatile double jobLatitude, jobLongitude;

	private ProgressBar pLocationProgress;

	private TextView tAddress;

	private View transparentView;

	private FilterView filterView;

	private JobAlertView jobAlertView;

	private JobInformationView jobInformationView;

	private RatingAlertView ratingAlertView;

	private FixerView fixerView;

	/**
	 * These listener fields all point at this activity once bindViews has run.
	 */
	private VPAPIRequest.OnNetworkListener onNetworkListener;

	private RatingAlertView.OnRatingListener onRatingListener;

	private FilterView.OnFilterListener onFilterListener;

	private JobAlertView.OnJobAlertClickListener onJobAlertClickListener;

	/**
	 * isAddAddress chooses the GetAddressTask mode: when true, the task looks up the address at
	 * the map point; when false, it looks up the coordinates of the typed address. isValidAddress
	 * holds the result of checkAddress.
	 */
	private boolean isAddAddress = false, isValidAddress = false;

	private boolean isFilterViewVisible;

	/**
	 * isJobZoom is a one-shot flag. Only the first camera change after animateMapToShowJob
	 * recentres the map and opens the job card.
	 */
	private boolean isDraggedForAddress = false, isJobZoom = false;

	/**
	 * Categories chosen in the filter view; updateMapPins passes them to the job query.
	 */
	private Set<Category> selectedCategory = new HashSet<Category>();

	private ArrayList<PJob> jobLists = new ArrayList<PJob>();

	/**
	 * Replaced with an empty list on every updateJobs call before it is serialised into the
	 * request.
	 */
	private ArrayList<String> jobCategories = new ArrayList<String>();
	
	private ArrayList<PJob> alertJobLists = new ArrayList<PJob>();

	/**
	 * Gates the map-touch callbacks so the address pin follows drags only in address mode;
	 * checkForPostingJob sets and clears it.
	 */
	private boolean isDuringAddressSettingProcess = false;

	/**
	 * Set once the user drags in address mode; addAddressMarker then leaves the camera where the
	 * user put it instead of recentring.
	 */
	private boolean isUserInteractWithMap = false;

	/**
	 * mapCenter is the camera target captured during a drag; lCurrentLocation is the latest known
	 * device position.
	 */
	private LatLng mapCenter, lCurrentLocation, lCenterLocation;

	/**
	 * Set by checkAddress when a typed address is found, so addAddressMarker places the pin at the
	 * looked-up coordinates and flies the camera there.
	 */
	private boolean isAddressChangedByUser = false;

	/**
	 * Kept so the SMS can be built after the email chooser returns.
	 */
	private String smsBody;




	// Google Stuff
	private UiSettings uiSettings;

	private GoogleMap mMap;


    /**
     * When the popup closes, the next pending job alert, if any, gets its turn.
     */
    @Override
    public void onDismiss() {
        checkStatusForJobs();
    }

	/**
	 * Recipient kept for sendSMSToBuddy, which may run later from onActivityResult.
	 */
	private Buddy currentBuddy;

	/**
	 * When both channels are chosen, the email goes first and the SMS follows once the email
	 * chooser returns (SEND_MAIL in onActivityResult). The SMS is sent directly only when email is
	 * not chosen.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onSuccess(boolean sendSMS, boolean sendEmail, String subject, String body, Buddy buddy) {
		currentBuddy = buddy;
		smsBody = body;
		if (sendEmail) {
			isBuddySmsChecked = sendSMS;
			Intent i = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type limits the chooser to apps that handle email.
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_EMAIL,
					new String[] { buddy.getEmail() });
			i.putExtra(Intent.EXTRA_SUBJECT, subject);
			i.putExtra(Intent.EXTRA_TEXT, body);
			try {
				// Started for a result so onActivityResult can send the SMS afterwards; if no app
				// matches, nothing is sent.
				startActivityForResult(
						Intent.createChooser(i, getString(R.string.buddy_email_chooser_hint)), Constants.SEND_MAIL);
			} catch (ActivityNotFoundException ex) {
			}
		} else {
			if (sendSMS) {
				sendSMSToBuddy();
			}
		}
	}


	/**
	 * Opens the buddy screen with an empty list when the user has no buddies to notify.
	 */
	@Override
	public void onBuddyListEmpty() {
		Intent buddyIntent = new Intent(this, BriefMyBuddyActivity.class);
		buddyIntent.putParcelableArrayListExtra("user_buddies", new ArrayList<Buddy>());
		startActivity(buddyIntent);

	}


	/**
	 * Only builds the client. It connects in onStart, or after the location-settings screen
	 * returns. The method runs only when a location provider is on, so the client can stay null.
	 */
	protected synchronized void buildGoogleApiClient() {
		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
	}


	/**
	 * Null until checkIfLocationServicesEnabled finds a provider enabled; the lifecycle methods
	 * check for null before using it.
	 */
	private GoogleApiClient googleApiClient;

	private LocationRequest locationRequest;


	/**
	 * Device coordinates used for job and location requests; they stay 0.0 until the first fix
	 * arrives.
	 */
	private double currentLatitude;
	private double currentLongitude;
	/**
	 * Ensures the map zooms to the device position only once; it is also set when the screen was
	 * opened for a specific job, so that zoom is skipped.
	 */
	private boolean isMapZoomed;

	@SuppressLint("InlinedApi")
	protected void createLocationRequest() {
		// Asks for updates about every 10 s, at most every 5 s, and only after the device has
		// moved at least 100 m.
		locationRequest = new LocationRequest();
		locationRequest.setInterval(10000L);
		locationRequest
				.setFastestInterval(5000L);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setSmallestDisplacement(100.0F);
	}

	/**
	 * Needs a connected client; callers check isConnected or call from onConnected.
	 */
	protected void startLocationUpdates() {
		LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
				locationRequest, this);
	}

	protected void stopLocationUpdates() {
		// Skipped when the client was never built (location services off) or is not connected.
		if (googleApiClient != null && googleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registration lets onEventMainThread receive notification-count events while the screen
		// is started; onStop unregisters.
		EventBus.getDefault().register(this);
		// Null when location services were off at creation. After the settings screen returns,
		// that path connects the client itself.
		if (googleApiClient != null) {
			googleApiClient.connect();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (jobAlertView != null) {
            // Closes the alert's external popup before the activity leaves the foreground.
            jobAlertView.dismissExternalPopup();
        }
        stopLocationUpdates();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first resume the client is usually still connecting, so onConnected starts the
		// updates instead.
		if (googleApiClient != null && googleApiClient.isConnected()) {
			startLocationUpdates();
		}
		// Tried again here because the map fragment may not return a map during onCreate.
		setUpMapIfNeeded();
		// Runs on every resume, using the last stored coordinates, which are 0.0 before the first
		// fix.
		updateJobs();
	}

	@Override
	public void onBackPressed() {
		// In address mode, Back cancels the lookup, removes the pin and restores the normal
		// controls instead of leaving the screen.
		if (isAddAddress) {
			killAddressTask();
			checkForPostingJob(EMapUI.NORMAL);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before checkIfLocationServicesEnabled, which reads the logged-in user.
		UserService.init(this);
		setContentView(R.layout.activity_home_screen);
		bindViews();
		setUpMapIfNeeded();
		filterType = EFilterType.AVAILABLE_JOBS;
		// Without the extra, only a launch that carries intent data (the Stripe redirect) reads
		// the Stripe code from it.
		if (getIntent().getBooleanExtra(Key.IS_INTENT_FILTER, getIntent().getData() != null)) {
			parseStripeRegistrationCode();
		}
		// Runs in onCreate, before onStart, so the client it builds exists by the time onStart
		// connects it.
		checkIfLocationServicesEnabled();
		checkCurrency();
	}

	/**
	 * Compares the stored promotions date with today by year and day of year. On a different day
	 * it requests promotions, and the reply decides between the promotions view and the job-status
	 * check; on the same day it goes straight to the status check. A stored value of 0 gives a
	 * 1970 date, so the request is always sent.
	 */
	private void checkForPromotions() {
		long lastNotificationDate = Preferences.getPromotionsLastDate();
		Timestamp stamp = new Timestamp(lastNotificationDate);
		Date date = new Date(stamp.getTime());
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();

        Date now = new Date();
        cal1.setTime(now);
        cal2.setTime(date);
        boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2
                .get(Calendar.DAY_OF_YEAR);
		if (!sameDay) {
			new VPAPIRequest(this, null).execute(new APIData(PickleAPI
					.getFixerForDay(), null, EHttp.POST, this,
					ERequest.REQUEST_PROMOTIONS, true));
		} else {
			checkStatusForJobs();
		}
	}

	/**
	 * Returns false and opens the system location settings when both GPS and network providers are
	 * off; the settings screen returns as LOCATION_SETTING_ACTIVITY, where this check runs again.
	 */
	private boolean checkIfLocationServicesEnabled() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean result = true;
		if (!gpsProvider && !networkProvider) {
			Toast toast = Toast.makeText(this,
					"Enable Localization",
					Toast.LENGTH_LONG);
			toast.show();
			final Intent intent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivityForResult(intent, Constants.LOCATION_SETTING_ACTIVITY);
			result = false;
		} else {
			// A user with no profile image is sent to the profile screen, which opens on top of
			// the map.
			if (UserService.getLoggedInUser().getProfileImageUrl() == null) {
				startActivity(new Intent(this, ProfileActivity.class));
			}
			createLocationRequest();
			buildGoogleApiClient();
            checkForPromotions();
		}
		return result;
	}


	/**
	 * Looks up the screen's views and sets the notification badge from the unread count in the
	 * database.
	 */
	public void bindViews() {
		transparentView = findViewById(R.id.transParentView);
		bPostJob = (Button) findViewById(R.id.btnPostJob);
		bFilterJobs = (Button) findViewById(R.id.btnFilter);
		bNotification = (Button) findViewById(R.id.btnNotify);
		rFilterOptions = (RelativeLayout) findViewById(R.id.relFilterMenu);
		rPostControls = (RelativeLayout) findViewById(R.id.relPostJobControls);
		rAddressDetails = (RelativeLayout) findViewById(R.id.rel_post_job);
		lControls = (LinearLayout) findViewById(R.id.lin_controls);
		bClose = (ImageButton) findViewById(R.id.imClose);
		tAddress = (TextView) findViewById(R.id.txtAddress);
		bCurrentLocation = (ImageButton) findViewById(R.id.btnCurrentLocation);
		pLocationProgress = (ProgressBar) findViewById(R.id.locationProgress);
		mapContainer = (RelativeLayout) findViewById(R.id.job_container);
		rJobDescription = (RelativeLayout) findViewById(R.id.relJobDescription);

		// The pinch-gesture hint is posted so it runs after layout, and it is skipped if the
		// window has gone away by then.
		if (!Preferences.isTipsEnabled()) {
			findViewById(R.id.job_container).post(new Runnable() {
				@Override
				public void run() {

					if (!isWindowDetached()) {
						PicklePinchInView picklePinchInView = new PicklePinchInView(
								JobMapActivity.this);
						picklePinchInView
								.setMessage(getString(R.string.home_user_guide));
						picklePinchInView.show(mapContainer);
					}
				}
			});

		}
		if (bNotification != null) {
			bNotification.setText(String.valueOf(dbAdapter.getNotification().unReadNotifications()));
		}
		isMapLoaded = false;

		onJobAlertClickListener = this;
		onNetworkListener = this;
		onRatingListener = this;
		onFilterListener = this;
	}

	/**
	 * True when the activity is finishing, has no window, or its decor view's window is GONE;
	 * posted runnables use it before showing any view.
	 */
	private boolean isWindowDetached() {
		return isFinishing() || getWindow() == null
				|| getWindow().getDecorView().getWindowVisibility() == View.GONE;
	}

	// custom methods
	private boolean isUpdateJobsCalled = false;

	/**
	 * Sends the job query with the current coordinates, the radius, the filter ordinal and an
	 * empty category list. The pins are redrawn at once from the stored jobs and again in
	 * onConnectionSuccess when the reply arrives. The notification count is also refreshed.
	 */
	public void updateJobs() {
		jobRadius = 1.375755324672439E06;
		lastMapUpdate = new Date();
		jobCategories = new ArrayList<String>();
		Jobs jobData = new Jobs(currentLongitude, currentLatitude, jobRadius, filterType.ordinal(), jobCategories);
		new VPAPIRequest(this, null).execute(new APIData(PickleAPI.getJobDetails(),
				GSON().toJson(jobData).toString(), EHttp.POST, this,
				ERequest.REQUEST_JOBS_DETAILS, true));
		updateMapPins();
		Request.getInstance().pGlobalNotificationsRequest(this, null, onNetworkListener);
	}

	/**
	 * Reports the user's position by a GET request; it runs on connect and on every location
	 * change.
	 */
	private void updateUserLocation() {
			new VPAPIRequest(this, null).execute(new APIData(
					PickleAPI.updateUserLocation(UserService.getLoggedInUser()
							.getUsername(), new LatLng(currentLatitude, currentLongitude)),
					null, EHttp.GET, this, ERequest.REQUEST_USER_UPDATE_LOCATION, true));
	}

	/**
	 * Posting to the container's message queue delays the check until pending UI work is done.
	 */
	public void checkStatusForJobs() {
		findViewById(R.id.job_container).post(new Runnable() {
			@Override
			public void run() {

				if (!isWindowDetached()) {
					checkJobStatus();
				}
			}
		});
	}

	/**
	 * clear() removes every marker, the address pin included. That is why the address pin is added
	 * again at the end, through addAddressMarker, which also sets address mode and may move the
	 * camera.
	 */
	public void updateMapPins() {
		if (mMap != null) {
			mMap.clear();
		}
		jobLists = dbAdapter.getJob().getJobs(filterType, selectedCategory);

		for (PJob job : jobLists) {

			addJobMarker(job);
		}

		if (addressMarker != null) {
			addAddressMarker();
		}
	}

	/**
	 * Handles the screen's buttons by view id.
	 */
	@SuppressWarnings("incomplete-switch")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imClose:
			// Closing address mode also clears the drag flag, so a later post starts with camera
			// recentring.
			isDuringAddressSettingProcess = false;
			isUserInteractWithMap = false;
			killAddressTask();
			checkForPostingJob(EMapUI.NORMAL);
			break;
		case R.id.btnPostJob:
			
			PApplication.getInstance().sendAnalyticsAction(getString(R.string.post_job_location));
			// Clearing the address first matters because the background task geocodes only when
			// line one is null.
			resetAddress();
			// Must be set before execute, because onPreExecute reads it to capture the camera
			// target as the job point.
			isAddAddress = true;
			isUserInteractWithMap = false;
			getAddressTask = new GetAddressTask();
			getAddressTask.execute();
			// Switching the UI sets isDuringAddressSettingProcess, which turns on the drag
			// callbacks that move the pin.
			checkForPostingJob(EMapUI.SET_ADDRESS);
			break;
		case R.id.btnEdit:
			editAddress();
			break;
        case R.id.btnConfirmJobAddress:
        	System.out.println("Latitude"+jobLatitude+" Longitude"+jobLongitude);
            if (jobLatitude != 0 && jobLatitude != 0.0) {
                // The posting screen gets the coordinates and the formatted address; its result
                // comes back as REQUEST_POST_JOB.
                Intent postJob = new Intent(this, PostJobActivity.class);
                postJob.putExtra(getString(R.string.key_latitude), jobLatitude);
                postJob.putExtra(getString(R.string.key_longitude), jobLongitude);
                postJob.putExtra(getString(R.string.key_address), Format.formatAddress(flatNumber, addressLineOne, addressLineTwo,
                        city));
                startActivityForResult(postJob, Constants.REQUEST_POST_JOB);

			}
			break;
		case R.id.btnNotify:
			startActivityForResult(new Intent(this, JobFeedActivity.class),
					Constants.REQUEST_JOB_FEED);
			break;
		case R.id.btnProfile:
			startActivity(new Intent(this, ProfileActivity.class));
			break;
		case R.id.btnWallet:
			startActivity(new Intent(this, MyWalletActivity.class));
			break;

		case R.id.btnFilter:
			// The filter view is created once and reused with the current choices; the user's
			// selection returns through OnFilterClick.
			isFilterViewVisible = true;
			if (filterView == null) {
				filterView = new FilterView(this, filterType, onFilterListener);
			}

			filterView.setFilters(filterType, selectedCategory);
			break;
		case R.id.btnCurrentLocation:
			if (mMap != null) {
				// Uses the map's own my-location layer, which is null until it has a fix; in that
				// case the button does nothing.
				Location location = mMap.getMyLocation();
				if (location != null) {
					lCurrentLocation = new LatLng(location.getLatitude(),
							location.getLongitude());
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							lCurrentLocation, Constants.MAP_INITIAL_ZOOM));
				}
			}
			break;
		}
	}

	/**
	 * Leaves address mode. cancel(true) interrupts the polling sleep in doInBackground, and
	 * nulling the pin keeps updateMapPins from adding it back.
	 */
	private void killAddressTask() {
		isAddAddress = false;
		if (getAddressTask != null) {
			getAddressTask.cancel(true);
		}
		if (addressMarker != null) {
			addressMarker.remove();
			addressMarker = null;
		}
	}
	
	/**
	 * Runs a blocking Geocoder lookup off the UI thread. When isAddAddress is true, it looks up
	 * the address for the job point; otherwise it looks up the typed address. The results land in
	 * the activity's fields and are shown in onPostExecute.
	 */
	private class GetAddressTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isAddAddress) {
				// The camera target is read here because onPreExecute runs on the UI thread, and
				// the map must be used from that thread.
				jobLatitude = mMap.getCameraPosition().target.latitude;
				jobLongitude = mMap.getCameraPosition().target.longitude;
			}
			pLocationProgress.setVisibility(View.VISIBLE);
			tAddress.setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pLocationProgress.setVisibility(View.GONE);
			// setAddress shows either the formatted address or the not-found text; in the
			// not-found case it also turns address mode back on.
			setAddress();
			if (!isDraggedForAddress) {
				// Typed-address path: a failed lookup shows not-found, and a successful one
				// replaces an existing pin. addAddressMarker then moves the camera to the
				// looked-up point.
				if (isAddAddress == false) {
					if (isValidAddress == false) {
						tAddress.setText(getString(R.string.address_not_found));
					} else if (addressMarker != null) {
						addressMarker.remove();
						addAddressMarker();
					}
				} else {
					// Map-pick path: the pin is always replaced at the camera target.
					if (addressMarker != null) {
						addressMarker.remove();
					}
					addAddressMarker();
				}
			} else {
				isDraggedForAddress = false;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (isAddAddress) {
				// Waits for the map to be placed (a move sets the coordinates) or for cancel(true),
				// which interrupts the sleep and ends the loop.
				while (jobLatitude == 0.0 && jobLongitude == 0.0 && !isCancelled()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
				// If the loop ended because of cancel, the point is still unset and no lookup
				// runs; a point with exactly 0 latitude or longitude is also never looked up.
				if (jobLatitude != 0.0 && jobLongitude != 0.0) {
					// A line one already present, for example from the editor, is kept rather than
					// overwritten by a reverse lookup.
					if (addressLineOne == null) {
						getAddress();
					}
				}
			} else {
				checkAddress();

			}
			return null;
		}
	}

	// custom methods
	@Override
	public void OnFilterClick(EFilterType type, Set<Category> selectedJobs) {

		// Applies the chosen filter and categories, relabels the button, requests jobs for the new
		// filter and checks for pending alerts again.
		if (filterView != null) {
			filterView.dismiss();
		}
		isFilterViewVisible = false;
		filterType = type;
		selectedCategory = selectedJobs;
		setFilterButton(type);
		updateJobs();
        checkStatusForJobs();
	}

	/**
	 * Available jobs get a blue label; active, posted and negotiation jobs get red.
	 */
	private void setFilterButton(EFilterType type) {
		if (filterType != null) {
			switch (type) {
			case AVAILABLE_JOBS:
				setFilterButton(getString(R.string.home_available_jobs),getResources().getColor(R.color.pFontBlue));
				break;

			case ACTIVE_JOBS:
				setFilterButton(getString(R.string.home_active_jobs),getResources().getColor(R.color.pFontRed));
				break;

			case POSTED_JOBS:
				setFilterButton(getString(R.string.home_posted_jobs),getResources().getColor(R.color.pFontRed));
				break;

			case NEGOTIATION_JOBS:
				setFilterButton(getString(R.string.home_negotiated_jobs),getResources().getColor(R.color.pFontRed));
				break;
			}
		}
	}

	/**
	 * The icon follows the filterType field rather than the color argument: the first enum
	 * constant gets the blue icon, every later one the red icon.
	 */
	public void setFilterButton(String name, int color) {
		bFilterJobs.setTextColor(color);
		bFilterJobs.setText(name);
		if (filterType.ordinal() > 0) {
			bFilterJobs.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.job_filter_red, 0, 0);
		} else {
			bFilterJobs.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.job_filter_blue, 0, 0);
		}
	}

	// interface methods

	@Override
	public void onConnectionSuccess(Response response) {
		// Whichever request succeeded, the method ends with updateMapPins, so the pins reflect
		// whatever the reply stored.
		switch (response.getRequest()) {
		case REQUEST_NOTIFICATION_GLOBAL:
			if (bNotification != null) {
				bNotification.setText(String.valueOf(dbAdapter.getNotification()
						.unReadNotifications()));
			}
			break;
		case REQUEST_STRIPE_AUTHORIZE_USER:
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put(getString(R.string.stripe_authorise_success), getString(R.string.value_yes));
			PApplication.getInstance().sendAnalyticsAction(getString(R.string.stripe_authorize_user),parameters);
			// The follow-up request runs only when the authorisation reply carried account
			// details.
			if(response.getStripeDetails() != null){
				Request.getInstance().pUpdateStripeUserRequest(this, response.getStripeDetails(), onNetworkListener);
			}
			break;

			case REQUEST_PROMOTIONS:
				// The promotions view opens only when the stored flag says promotions are active
				// and the window is still attached; otherwise the job-status check runs instead.
				if (isFixerViewRequired() && !isWindowDetached()) {
					fixerView = new FixerView(this, this);
				} else {
					checkStatusForJobs();
				}
				break;
			case REQUEST_ENTER_PROMOTION:
				// A successful promotion entry closes the promotions view.
				fixerView.dismiss();
			break;


		default:
			break;
		}
		updateMapPins();
	}

	/**
	 * Only a failed payment-account authorisation is recorded, with the "no" value; other errors
	 * are ignored.
	 */
	@Override
	public void onError(ErrorCode errorCode) {
		switch (errorCode.getRequest()) {
		case REQUEST_STRIPE_AUTHORIZE_USER:
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put(getString(R.string.stripe_authorise_success), getString(R.string.value_no));
			PApplication.getInstance().sendAnalyticsAction(getString(R.string.stripe_authorize_user),parameters);
		default:
			break;
		}
	}

	/**
	 * True when the stored promotions flag reads as true.
	 */
	private boolean isFixerViewRequired() {
		return Boolean.valueOf(Preferences.getPromotionsActive());
	}

	@Override
	public void onLocationFoundListener(ELocationType locationType,
			Location location) {
		switch (locationType) {
		default:
			break;
		}
	}

	/**
	 * Refreshes the map or the open job card according to which screen returned.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Constants.REQUEST_POST_JOB:
			// The new job is shown under the posted filter and the
			// stored job coordinates are zeroed, so the next posting starts clean.
			if (resultCode == RESULT_OK && data != null) {
				isDuringAddressSettingProcess = false;
				if (addressMarker != null) {
					addressMarker.remove();
					addressMarker = null;
				}
				checkForPostingJob(EMapUI.NORMAL);
				filterType = EFilterType.POSTED_JOBS;
				setFilterButton(filterType);
				String jobID = data.getStringExtra(getString(R.string.key_jobid));
				// The returned job id is a string and is parsed to look up the stored job together
				// with its user.
				PJob job = dbAdapter.getJob().getJobInfoWithUser(
						Integer.parseInt(jobID));
				jobLatitude=0;
				jobLongitude=0;
				if(job!=null){
					// The new job's pin is added directly, and the camera flies to it, which opens
					// its card.
					Marker marker = addJobMarker(job);
					animateMapToShowJob(jobID,marker);
				}

			}

			break;

		case Constants.REQUEST_EMPLOYER_NEGOTIATION:

			if (resultCode == RESULT_OK && data != null) {
				// The open card is refreshed from the stored job before the new fetch; with no
				// card open, nothing happens.
				if (jobInformationView != null) {
					jobInformationView.setJobDetails(dbAdapter.getJob()
							.getJobInfoWithUser(
									data.getIntExtra(Key.JOB_ID, 0)), this);
					// An accepted offer is answered with the worker only, so the card shows the
					// assigned job once it has been fetched again.
					Request.getInstance().pGetJobRequest(data.getIntExtra(Key.JOB_ID, 0), null, this, jobInformationView);
				}
			}
			break;

		case Constants.REQUEST_CANDIDATE:

			if (resultCode == RESULT_OK && data != null) {
				if (jobInformationView != null) {
					jobInformationView.setJobDetails(dbAdapter.getJob()
							.getJobInfoWithUser(
									data.getIntExtra(Key.JOB_ID, 0)), this);
				}
			}
			break;

		case 1004:
			if (resultCode == RESULT_OK && data != null) {
				if (jobInformationView != null) {
					jobInformationView.setJobDetails(dbAdapter.getJob()
							.getJobInfoWithUser(
									data.getIntExtra(Key.JOB_ID, 0)), this);
				}
			}
			break;
		case Constants.REQUEST_JOB_FEED:
			PJob job=null;
			if (resultCode == RESULT_OK) {

				// A missing filter extra keeps the current filter. Then no refresh happens and job
				// stays null, so no marker is drawn.
				EFilterType returnedFilter = (EFilterType) data.getSerializableExtra(Key.FILTER_TYPE);
				if (returnedFilter != null) {
					filterType = returnedFilter;
					updateJobs();
					job = dbAdapter.getJob()
							.getJobInfoWithUser(
									data.getIntExtra(Key.JOB_ID, 0)) ;
					
				}
				// The status arrives as an EJobStatus ordinal, with 0 used when the extra is
				// missing.
				EJobStatus jobStatus = EJobStatus.values()[data.getIntExtra(Key.JOB_STATUS, 0)];
				switch (jobStatus) {
				// For this status the alert check runs instead of zooming to the job.
				case STATUS_WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_ACCEPTANCE:
					checkStatusForJobs();
                    break;
		
				default:
					if(job!=null){
						Marker marker = addJobMarker(job);
						animateMapToShowJob(String.valueOf(data.getIntExtra(Key.JOB_ID, 0)),marker);

					}
				}
					

			} else {
				// A cancelled feed screen still triggers the alert check.
				checkStatusForJobs();
			}
			break;
		case Constants.SEND_MAIL:
			// The email app has returned; the SMS follows if the user also chose it.
			if (isBuddySmsChecked) {
				sendSMSToBuddy();
			}
			break;
		case Constants.LOCATION_SETTING_ACTIVITY:
			// onStart has run without a client; connect the one built now.
			if (checkIfLocationServicesEnabled()) {
				// The client was built inside the check that just passed.
				googleApiClient.connect();
			}
			break;
        default:
            break;
		}

	}

	/**
	 * Opens an editor prefilled with the current address parts. Done needs line one, post code and
	 * city to be valid. It then leaves map-pick mode, so the new task looks up the typed address;
	 * otherwise a toast is shown and the dialog stays open.
	 */
	public void editAddress() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.address_editor, null);

		final EditText eFlatNo = (EditText) view
				.findViewById(R.id.edtEmailAddress), eAddressOne = (EditText) view
				.findViewById(R.id.edtPassword), eAddressTwo = (EditText) view
				.findViewById(R.id.edtAddressLineTwo), eCity = (EditText) view
				.findViewById(R.id.edtCity), ePostCode = (EditText) view
				.findViewById(R.id.edtPostCode);

		if (isValid(flatNumber))
			eFlatNo.setText(flatNumber);
		if (isValid(addressLineOne))
			eAddressOne.setText(addressLineOne);
		if (isValid(addressLineTwo))
			eAddressTwo.setText(addressLineTwo);
		if (isValid(city))
			eCity.setText(city);
		if (isValid(postCode))
			ePostCode.setText(postCode);

		builder.setView(view);
		final AlertDialog alertDialog = builder.create();
		ImageButton bClose = (ImageButton) view.findViewById(R.id.imClose);
		bClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		ImageButton bDone = (ImageButton) view.findViewById(R.id.imDone);
		bDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isAddAddress = false;
				flatNumber = eFlatNo.getText().toString();
				addressLineOne = eAddressOne.getText().toString();
				addressLineTwo = eAddressTwo.getText().toString();
				postCode = ePostCode.getText().toString();
				city = eCity.getText().toString();
				if (isValid(addressLineOne) && isValid(postCode)
						&& isValid(city)) {
					alertDialog.dismiss();
					setAddress();
					// This task is not stored in getAddressTask, so killAddressTask cannot cancel
					// it.
					new GetAddressTask().execute();
				} else {
					showToast(getString(R.string.address_mandatory_required));
				}
			}
		});
		// The keyboard opens together with the dialog.
		alertDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		alertDialog.show();
	}

	/**
	 * Switches between three layouts. NORMAL restores the posting controls and animates the camera
	 * back to the saved view. SET_ADDRESS hides them and shows the address panel. JOB_DESCRIPTION
	 * hides all controls for the job card. The location button is anchored above whichever bottom
	 * panel is visible.
	 */
	public void checkForPostingJob(EMapUI mapUI) {
		switch (mapUI) {
		case NORMAL:
			isDuringAddressSettingProcess = false;
			bClose.setVisibility(View.GONE);
			lControls.setVisibility(View.VISIBLE);
			bCurrentLocation.setVisibility(View.VISIBLE);
			rPostControls.setVisibility(View.VISIBLE);
			bPostJob.setVisibility(View.VISIBLE);
			rAddressDetails.setVisibility(View.GONE);
			RelativeLayout.LayoutParams backRP = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			backRP.setMargins((int) getResources().getDimension(
					R.dimen.home_margin), 0, 0,
					(int) getResources().getDimension(R.dimen.home_margin));
			backRP.addRule(RelativeLayout.ABOVE, R.id.relPostJobControls);
			bCurrentLocation.setLayoutParams(backRP);
			animateMapBack();
			break;
		case SET_ADDRESS:
			isDuringAddressSettingProcess = true;
			bPostJob.setVisibility(View.GONE);
			bClose.setVisibility(View.VISIBLE);
			lControls.setVisibility(View.GONE);
			rPostControls.setVisibility(View.GONE);
			rAddressDetails.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams backRPSETAddress = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			
			// In address mode, the location button sits above the address panel instead of the
			// posting controls.
			backRPSETAddress.addRule(RelativeLayout.ABOVE, R.id.rel_post_job);
			backRPSETAddress.setMargins((int) getResources().getDimension(
					R.dimen.home_margin), 0, 0, (int) getResources()
					.getDimension(R.dimen.home_margin));

			bCurrentLocation.setLayoutParams(backRPSETAddress);
			break;
		// This case leaves isDuringAddressSettingProcess unchanged.
		case JOB_DESCRIPTION:
			bPostJob.setVisibility(View.GONE);
			bClose.setVisibility(View.GONE);
			lControls.setVisibility(View.GONE);
			rPostControls.setVisibility(View.GONE);
			rAddressDetails.setVisibility(View.GONE);
			bCurrentLocation.setVisibility(View.GONE);
			break;
		}
	}

	// Google code
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			// The map can still be null if the fragment is not ready; onResume calls this again.
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	/**
	 * Hides the built-in zoom, compass and location buttons, since the screen has its own location
	 * button. It shows the location dot and routes marker taps here.
	 */
	@SuppressWarnings("deprecation")
	private void setUpMap() {
		uiSettings = mMap.getUiSettings();
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setCompassEnabled(false);
		uiSettings.setMyLocationButtonEnabled(false);
		mMap.setMyLocationEnabled(true);
		mMap.setOnMarkerClickListener(this);
		mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				isMapLoaded = true;
				// When the screen was opened for a job, it zooms there only once the tiles have
				// loaded; onConnected then skips its zoom to the device position.
				if (getIntent().hasExtra(Key.JOB_ID)) {
					isUserInteractWithMap = true;
					animateMapToShowJob("" + getIntent().getIntExtra(Key.JOB_ID, 0),null);
				}
			}
		});
	}

	private void moveAddressMarker(LatLng latLng) {
		if (addressMarker != null) {
			addressMarker.setPosition(latLng);
		}
	}

	/**
	 * Keeps the pin on the camera target captured during a drag.
	 */
	private void moveAddressMarker() {
		if (addressMarker != null) {
			addressMarker.setPosition(mapCenter);
		}
	}

	/** Address Methods */

	/* Method to add marker to address position */
	public void addAddressMarker() {
		// Saves the camera, then places the pin at the looked-up coordinates (typed address, with
		// the camera animating there) or at the current camera target. If the user neither dragged
		// nor typed, the camera then zooms to the target; after a drag the map is left where the
		// user put it.
		if (mMap != null) {
			isAddAddress = true;
			backupCurrentMapView();

			LatLng lCenterLocation = mMap.getCameraPosition().target;
			CameraUpdate cameraUpdate;
			if (isAddressChangedByUser) {
				markerOptions = new MarkerOptions().position(
						new LatLng(jobLatitude, jobLongitude)).icon(
						BitmapDescriptorFactory
								.fromResource(R.drawable.ic_address_pin));
				cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(
						jobLatitude, jobLongitude), Constants.MAP_ZOOM);
				mMap.animateCamera(cameraUpdate);
			} else {

				markerOptions = new MarkerOptions().position(lCenterLocation)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_address_pin));
				
				}
			addressMarker = mMap.addMarker(markerOptions);


			if (!isUserInteractWithMap && !isAddressChangedByUser) {
				cameraUpdate = CameraUpdateFactory.newLatLngZoom(
						lCenterLocation, Constants.MAP_ZOOM);
				mMap.animateCamera(cameraUpdate);
				isAddressChangedByUser = false;
			}

		}
	}

	/**
	 * Zero coordinates mark the point as unset, which the background loop waits on; a null line
	 * one triggers the reverse lookup.
	 */
	private void resetAddress() {
		jobLatitude = 0;
		jobLongitude = 0;
		addressLineOne = null;
		addressLineTwo = null;
		city = null;
		postCode = null;
		flatNumber = null;
	}

	/* Method to add marker to job postion */
	public Marker addJobMarker(PJob job) {
		// The marker title holds the job id as text, and onMarkerClick reads it back; null is
		// returned while the map is not ready.
		Marker marker = null;
		if (mMap != null) {
			MarkerOptions markerOptions = new MarkerOptions().position(
					new LatLng(job.getLocationLatitude(), job
							.getLocationLongitude())).icon(
					BitmapDescriptorFactory.fromResource(job.getPinImage()))
					.title(String.valueOf(job.getJobId()));
			marker = mMap.addMarker(markerOptions);
		}
		return marker;

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		PApplication.getInstance().sendAnalyticsAction(getString(R.string.pin_tapped));
		animateMapToShowJob(marker.getTitle(),marker);
		// Returning true consumes the tap, so the map does not run its default centring and info
		// window.
		return true;
	}
	
	/**
	 * Takes the position from the marker, or from the stored job when no marker is given. It saves
	 * the camera and animates to the job, then installs a camera listener that replaces any
	 * earlier one. Only the first change after this call shifts the map and opens the job card;
	 * later changes do nothing because isJobZoom is then false.
	 */
	private void animateMapToShowJob(final String jobId,Marker marker){
		double  latitude,longitude;
		
		if(marker ==null){
			PJob job = dbAdapter.getJob().getJobInfoWithUser(Integer.parseInt(jobId));
			 latitude = job.getLocationLatitude();
			 longitude = job.getLocationLongitude();
				
		}else{
		     latitude = marker.getPosition().latitude;
		     longitude = marker.getPosition().longitude;
		}
		  float zoomLevel = Constants.MAP_ZOOM;
		  
		    final double lat = latitude;
		    final double lng = longitude;
		    CameraUpdate jobLocation = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoomLevel);

		    backupCurrentMapView();
		    mMap.animateCamera(jobLocation);
		    
		    isJobZoom = true;
		    
		    mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

				
				@SuppressLint("NewApi")
				@Override
				public void onCameraChange(CameraPosition cameraPosition) {
					if(isJobZoom == true){
						isJobZoom = false;

		    ////Below Java code will adjust CameraPosition to match Marker placement.

			    // Get the height of the view that will act as an offset.
			    RelativeLayout mapContainer = (RelativeLayout) findViewById(R.id.job_container);

			    final int container_height = mapContainer.getHeight();
				    Projection projection = mMap.getProjection();

			    LatLng markerLatLng = new LatLng(lat,lng);

			    Point markerScreenPosition = projection.toScreenLocation(markerLatLng);

			    // Example: with a 1000 px container, the marker at y = 500 and a distance value
			    // of, say, 100, the point is at y = 500 − 500 + 100 = 100. Centring on it puts the
			    // marker 400 px below the centre, near y = 900.
			    Point pointHalfScreenAbove = new 
			    Point(markerScreenPosition.x,(markerScreenPosition.y - (container_height /2) + 
			    		getResources().getInteger(R.integer.home_marker_distance)));

			    LatLng aboveMarkerLatLng = projection.fromScreenLocation(pointHalfScreenAbove);

			    CameraUpdate center = CameraUpdateFactory
			        .newLatLng(aboveMarkerLatLng);

			    // moveCamera jumps without animating; the camera change it causes finds isJobZoom
			    // already false.
			    mMap.moveCamera(center);
			    
			    showJobDescription(jobId);
					}
		    
				}
		    });
		  

	}


	private void backupCurrentMapView() {
		CameraPosition cameraPosition = mMap.getCameraPosition();
		lastCenter = CameraUpdateFactory.newCameraPosition(cameraPosition);
	}

	// custom methods

	public void showJobDescription(String jobId) {
		// A null id does nothing. The card is created for the job and then filled with the same
		// stored job, and the map controls are hidden while it shows.
		if (jobId != null) {
			
			showJobInfoView(dbAdapter.getJob().getJobInfoWithUser(
					Integer.parseInt(jobId)));
			if (jobInformationView != null) {

				jobInformationView.setJobDetails(dbAdapter.getJob()
						.getJobInfoWithUser(Integer.parseInt(jobId)), this);
			}
			checkForPostingJob(EMapUI.JOB_DESCRIPTION);
			rJobDescription.setVisibility(View.GONE);
		}
	}

	private void moveMapToNormal() {
		animateMapBack();
		checkForPostingJob(EMapUI.NORMAL);
	}

	/**
	 * With no saved camera, it falls back to the current target at zoom level 6.
	 */
	private void animateMapBack() {
		if (mMap != null) {
			if (lastCenter == null) {
				lastCenter = CameraUpdateFactory.newLatLngZoom(mMap
						.getCameraPosition().target, 6);
			}
			mMap.animateCamera(lastCenter);
		}

	}

	// code to check for address
	private void getAddress() {
		Geocoder gcd = new Geocoder(JobMapActivity.this, Locale.getDefault());
		List<Address> addresses;
		try {
			addresses = gcd.getFromLocation(jobLatitude, jobLongitude, 1);

			if (addresses.size() > 0) {
				addressLineOne = addresses.get(0).getAddressLine(0);
				city = addresses.get(0).getAddressLine(1);
				postCode = addresses.get(0).getPostalCode();
				jobLatitude = addresses.get(0).getLatitude();
				jobLongitude = addresses.get(0).getLongitude();
			}
		} catch (IOException e) {
			e.printStackTrace();

		}

	}

	/*
	 * Reads the authorisation code from the Stripe redirect link and sends it
	 * to the server
	 */
	private void parseStripeRegistrationCode() {
		Uri uri = getIntent().getData();

		// The redirect also carries the state and scope; the code is the parameter named so.
		String code = uri.getQueryParameter("code");
		Request.getInstance().pStripeAuthorizeUserRequest(this, code, onNetworkListener);

	}

	/**
	 * Forward lookup of line one and city joined with no separator. A match overwrites line one,
	 * city, post code and coordinates, and keeps the flat number and line two. An exception leaves
	 * isValidAddress unchanged.
	 */
	private void checkAddress() {
		Geocoder gcd = new Geocoder(JobMapActivity.this, Locale.getDefault());
		List<Address> geoResults;
		try {
			geoResults = gcd.getFromLocationName(addressLineOne + city, 1);

			if (geoResults.size() > 0) {
				isValidAddress = true;
				isAddressChangedByUser = true;
				Address addressDetails = geoResults.get(0);
				addressLineOne = addressDetails.getAddressLine(0);
				city = addressDetails.getAddressLine(1);
				postCode = addressDetails.getPostalCode();
				jobLatitude = addressDetails.getLatitude();
				jobLongitude = addressDetails.getLongitude();
			} else {
				isValidAddress = false;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Shows the address built from the flat number, the two lines and the city; the post code is
	 * not part of the shown text.
	 */
	private void setAddress() {
		tAddress.setVisibility(View.VISIBLE);
		if (addressLineOne != null) {
			tAddress.setText(Format.formatAddress(flatNumber, addressLineOne,
					addressLineTwo, city));
		} else {
			tAddress.setText(getString(R.string.address_not_found));
			// With no address, the screen stays in map-pick mode.
			isAddAddress = true;
			addressLineOne = null;
		}
	}

	/**
	 * Handles actions from the job card: completion opens the completed alert, while hide and
	 * payment refresh jobs and return the map to normal.
	 */
	@SuppressWarnings("incomplete-switch")
	@Override
	public void onJobAction(EJobAction jobAction, PJob job) {
		switch (jobAction) {
		case JOB_COMPLETE:
			showJobCompleteAlert(job);
			break;
		case JOB_HIDE:
			moveMapToNormal();
			updateJobs();
			break;
		case JOB_PAYMENT:
			updateJobs();
			moveMapToNormal();
			break;
		}
	}

	/**
	 * Every button hides the overlay, dismisses the alert and refreshes jobs; Show Job also pins
	 * the job and zooms to it.
	 */
	@Override
	public void onJobAlertClick(View view, PJob job) {
		switch (view.getId()) {
		case R.id.imClose:
			transparentView.setVisibility(View.GONE);
			break;
		case R.id.btnShowJob:
			transparentView.setVisibility(View.GONE);
			if (job != null) {
				Marker marker = addJobMarker(job);
				animateMapToShowJob(String.valueOf(job.getJobId()),marker);
				
			}
			break;
		case R.id.btnConfirmAndPay:
			transparentView.setVisibility(View.GONE);

			break;

		default:
			transparentView.setVisibility(View.GONE);
			break;
		}

		if (jobAlertView != null) {
			jobAlertView.dismiss();
		}
		updateJobs();
	}

	/**
	 * After a payment the next pending alert, if any, is shown.
	 */
	@Override
	public void onPaymentSuccess(boolean onPayment) {
		transparentView.setVisibility(View.GONE);
		if (jobAlertView != null) {
			jobAlertView.dismiss();
		}
		updateJobs();
		checkStatusForJobs();
	}

	@Override
	public void OnRatingAlertClick(View view) {
		transparentView.setVisibility(View.GONE);
	}

	/**
	 * A new card is created on every call, attached to the map container.
	 */
	private void showJobInfoView(PJob job) {

		if (mapContainer != null) {
			jobInformationView = new JobInformationView(this, job, mapContainer, getMinGoodsPrice());
		}
	}

	private void showJobCompleteAlert(PJob job) {
		showAlertView(job, EAlertType.JOB_COMPLETED);
	}
	
	private void showJobDueForEmployer(PJob job) {
		showAlertView(job, EAlertType.JOB_DUE);
	}
	
	private void showJobOverDueEmployer(PJob job) {
		showAlertView(job, EAlertType.JOB_OVER_DUE);
	}
	
	private void showJobDateOverDueEmployee(PJob job) {
		showAlertView(job, EAlertType.JOB_DATE_OVER_DUE);
	}

	/**
	 * Rating prompts use RatingAlertView; every other alert goes through showAlertView and
	 * JobAlertView. Both show the dimming overlay first.
	 */
	private void showForPendingEmployeeRating(PJob job) {
		transparentView.setVisibility(View.VISIBLE);
		ratingAlertView = new RatingAlertView(this, job,
				EAlertType.JOB_PENDING_EMPLOYEE_RATING, onRatingListener);
	}

	private void showForPendingEmployerRating(PJob job) {
		transparentView.setVisibility(View.VISIBLE);
		ratingAlertView = new RatingAlertView(this, job,
				EAlertType.JOB_PENDING_EMPLOYER_RATING, onRatingListener);
	}
	
	private void showForPendingJobsCancelledByEmployee(PJob job) {
		showAlertView(job, EAlertType.JOB_CANCELLED_EMPLOYEE);

	}
	
	private void showForPendingJobsCancelledByEmployer(PJob job) {
		showAlertView(job, EAlertType.JOB_CANCELLED_EMPLOYER);
	}
	
	private void showForPendingExpiredJobs(PJob job){
		showAlertView(job, EAlertType.JOB_EXPIRED);
	}
	
	private void showForConfirmDelayJob(PJob job){
		showAlertView(job, EAlertType.JOB_DELAY);
	}
	
	private void showForEmployerJobAcceptance(PJob job){
		showAlertView(job, EAlertType.JOB_EMPLOYER_ACCEPTANCE);
	}
	
	private void showForEmployeeJobAcceptance(PJob job){
		showAlertView(job, EAlertType.JOB_EMPLOYEE_ACCEPTANCE);
	}


	/**
	 * The overlay is shown even when the container is missing and no alert is built.
	 */
	private void showAlertView(PJob job, EAlertType alertType) {
		transparentView.setVisibility(View.VISIBLE);
		if (mapContainer != null) {
			jobAlertView = new JobAlertView(this, job, mapContainer,
					onJobAlertClickListener,
                    alertType, getMinGoodsPrice());
        }
	}

	/**
	 * Reads a fraction resource as a float through TypedValue; resolving follows any resource
	 * reference.
	 */
	public  float getMinPrice() {
		  TypedValue          outValue = new TypedValue();
		  PApplication.getContext().getResources().getValue(R.fraction.min_job_price, outValue, true);
         return outValue.getFloat();

	}

	public  float getMaxPrice() {
		  TypedValue          outValue = new TypedValue();
		  PApplication.getContext().getResources().getValue(R.fraction.max_job_price, outValue, true);
		return outValue.getFloat();
	}

    public float getMinGoodsPrice() {
        TypedValue outValue = new TypedValue();
        PApplication.getContext().getResources().getValue(R.fraction.min_goods_price, outValue, true);
        return outValue.getFloat();
    }


	/**
	 * Runs the stored-job queries in a fixed priority order and shows an alert only for the first
	 * job of the first non-empty list, so each call shows at most one alert. The dismiss and
	 * payment callbacks call it again for the next one.
	 */
	private void checkJobStatus() {

		ArrayList<PJob> jobs = dbAdapter.getJob().checkForDateDueJobs();

		if (!jobs.isEmpty()) {
			showJobDueForEmployer(jobs.get(0));
			
			return;
		}

		jobs = dbAdapter.getJob().checkForEmployerDateOverDueJobs();

		if (!jobs.isEmpty()) {
			showJobOverDueEmployer(jobs.get(0));
			return;
		}

		jobs = dbAdapter.getJob().checkForEmployeeDateOverDueJobs();

		if (!jobs.isEmpty()) {
			showJobDateOverDueEmployee(jobs.get(0));
			return;
		}


		jobs = dbAdapter.getJob().checkForPendingEmployeeRatingJobs();
		if (!jobs.isEmpty()) {
			showForPendingEmployerRating(jobs.get(0));
			return;
		}

		jobs = dbAdapter.getJob().checkForPendingEmployerRatingJobs();
		if (!jobs.isEmpty()) {
			PJob job = jobs.get(0);
			// A job with a receipt also triggers a receipt request before the rating prompt.
			if (job.getReceipt() != null) {
				Request.getInstance().pUserReceiptRequest(null, this, this);
			}
			showForPendingEmployeeRating(jobs.get(0));
			return;
		}
		
		jobs = dbAdapter.getJob().checkForPendingJobCancelledByEmployeeJobs();
		if (!jobs.isEmpty()) {
			showForPendingJobsCancelledByEmployee(jobs.get(0));
			return;
		}
		
		jobs = dbAdapter.getJob().checkForPendingJobCancelledByEmployerJobs();
		if (!jobs.isEmpty()) {
			showForPendingJobsCancelledByEmployer(jobs.get(0));
			return;
		}
		
		
		jobs = dbAdapter.getJob().checkForPendingExpiredJobs();
		if (!jobs.isEmpty()) {
			showForPendingExpiredJobs(jobs.get(0));
			return;
		}
		
		jobs = dbAdapter.getJob().checkForConfirmDelayJobs();
		if (!jobs.isEmpty()) {
			showForConfirmDelayJob(jobs.get(0));
			return;
		}

		jobs = dbAdapter.getJob().checkForConfirmEmployerJobAcceptance();
		if (!jobs.isEmpty()) {
			showForEmployerJobAcceptance(jobs.get(0));
			return;
		}
		
		jobs = dbAdapter.getJob().checkForConfirmEmployeeJobAcceptance();
		if (!jobs.isEmpty()) {
			showForEmployeeJobAcceptance(jobs.get(0));
			return;
		}

	}

	// events
	@SuppressWarnings("UnusedDeclaration")
	public void onEventMainThread(Events.OnNotificationNumberChanged event) {
		// The reply updates the badge in onConnectionSuccess.
		Request.getInstance().pGlobalNotificationsRequest(this, null, onNetworkListener);
	}


	@Override
	public void onUpdateMapDuringUserInteraction() {
		/** move the address marker with the map while the user sets the job address */
		if (isDuringAddressSettingProcess) {
			// The drag flag stops addAddressMarker from recentring the camera later.
			isUserInteractWithMap = true;
			mapCenter = mMap.getCameraPosition().target;
			moveAddressMarker();
		}
	}

	@Override
	public void onUpdateMapAfterUserInteraction() {
		/** look up the address at the new map center while the user sets the job address */
		if (isDuringAddressSettingProcess) {

			// The old address is dropped so the new task geocodes the new centre; the point is set
			// from the camera just before the task starts.
			resetAddress();
			mapCenter = mMap.getCameraPosition().target;
			moveAddressMarker();
			jobLatitude = mapCenter.latitude;
			jobLongitude = mapCenter.longitude;
			getAddressTask = new GetAddressTask();
			getAddressTask.execute();
		}

        // Runs after every map interaction, whether or not the screen is in address mode.
        checkIfJobRefreshNeeded();

    }

	/**
	 * Example: with a refresh frequency of, say, 60000 ms, a drag 70 s after the last update calls
	 * updateJobs, and one after 30 s does nothing.
	 */
	private void checkIfJobRefreshNeeded(){
		Date currentTime = new Date();

		long diffInMillies = currentTime.getTime() - lastMapUpdate.getTime();
		jobRefreshFreequency = getResources().getInteger(R.integer.map_refresh_frequency);

				if(diffInMillies > jobRefreshFreequency) {
					updateJobs();

		}
	}
	private int  jobRefreshFreequency;

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	/**
	 * Stores the last known position and requests jobs for it. It zooms there unless the screen
	 * was opened for a job, then starts location updates and reports the position.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		Location lastLocation = LocationServices.FusedLocationApi
				.getLastLocation(googleApiClient);
		if (lastLocation != null) {
            lCurrentLocation = new LatLng(lastLocation.getLatitude(),lastLocation.getLongitude());
            currentLongitude = lastLocation.getLongitude();
			currentLatitude = lastLocation.getLatitude();
			// The jobs sent for onResume were asked for before the location was known.
			updateJobs();

            if (!getIntent().hasExtra(Key.JOB_ID)) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lCurrentLocation, Constants.MAP_INITIAL_ZOOM));
            } else {
                isMapZoomed = true;
            }
		}

		// Started here because on the first resume the client was not yet connected.
		startLocationUpdates();
		updateUserLocation();
	}

	@Override
	public void onConnectionSuspended(int arg0) {

	}

	/**
	 * The first fix zooms the map once if onConnected had no last location; every change is
	 * reported to the server.
	 */
	@Override
	public void onLocationChanged(Location location) {

		lCurrentLocation = new LatLng(location.getLatitude(),
				location.getLongitude());
		currentLongitude = location.getLongitude();
		currentLatitude = location.getLatitude();
		if (!isMapZoomed) {
			isMapZoomed = true;
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					lCurrentLocation, Constants.MAP_INITIAL_ZOOM));
		}
		updateUserLocation();
	}

	/**
	 * Opens the messaging app with the buddy's number and the saved body.
	 */
	private void sendSMSToBuddy() {
		Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
		smsIntent.putExtra("address", currentBuddy.getPhoneNumber());
		smsIntent.putExtra("sms_body", smsBody);

		smsIntent.setType("vnd.android-dir/mms-sms");
		smsIntent.setData(Uri.parse("smsto:"+currentBuddy.getPhoneNumber()));
		startActivity(smsIntent);
	}

	private boolean isBuddySmsChecked = false;

    /**
     * Asks the server for the currency check when the screen is created.
     */
    private void checkCurrency() {
		new VPAPIRequest(this, null).execute(new APIData(PickleAPI.getCurrency(),
                 null, EHttp.GET, this,
                ERequest.REQUEST_STRIPE_CHECK_CURRENCY, true));
}

}
