/*
 * Lets the user turn job alerts on or off and choose a distance, a price range and the job
 * categories to be alerted about, then sends these settings with a PUT request. setUpForUser fills
 * the controls from the logged-in user, the tracked-job table and the default category list. The
 * listener callbacks keep isTracked, trackKm, priceFrom, priceTo and selectedCategories current as
 * the user edits. The done button builds the request from those fields. Only after a successful
 * response is the tracked-job table rewritten and the screen closed with RESULT_OK.
 */
package com.quavorio.picklejobsltd.profile;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.adapters.CategoryAdapter;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.baseclasses.PickleActivity;
import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.enumeration.EHttp;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.interfaces.OnCategorySelectListener;
import com.quavorio.picklejobsltd.interfaces.PriceChangeListener;
import com.quavorio.picklejobsltd.model.Category;
import com.quavorio.picklejobsltd.model.requests.UserTracking;
import com.quavorio.picklejobsltd.networking.APIData;
import com.quavorio.picklejobsltd.networking.PickleAPI;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.utils.Format;
import com.quavorio.picklejobsltd.utils.PriceSelector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class JobTrackerActivity extends PickleActivity implements PriceChangeListener, CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemSelectedListener, OnCategorySelectListener {

    /**
     * A single shared database adapter held statically. It supplies the tracked job types and the
     * default categories, and it receives the new selection after a successful save.
     */
    private final static DBAdapter dbAdapter = DBAdapter.getInstance();
    private boolean isTracked;
    private Button bFromPrice, bToPrice;
    private Spinner sDistance;
    private Switch sJobTracker;
    private RelativeLayout rJobTracker;
    private float priceFrom, priceTo;
    /**
     * Replaced in setUpForUser by the stored tracked types, then replaced again whenever the
     * category adapter reports a new set through OnCategorySelect. onConnectionSuccess stores
     * whichever set is current at that moment.
     */
    private Set<Category> selectedCategories = new HashSet<>();
    private ArrayList<Integer> toSendCategory = new ArrayList<>();
    private int trackKm;
    private ListView lInterestedJobs;
    private CategoryAdapter categoryAdapter;
    private final ArrayList<Category> categories = new ArrayList<>();
    private final ArrayList<String> kmLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_tracker);
        bindViews();
        setUpForUser();
    }

    public void bindViews() {
        sDistance = (Spinner) findViewById(R.id.spnDistance);
        sDistance.setOnItemSelectedListener(this);
        bFromPrice = (Button) findViewById(R.id.btnFromPrice);
        bToPrice = (Button) findViewById(R.id.btnToPrice);
        rJobTracker = (RelativeLayout) findViewById(R.id.relJobTracker);
        lInterestedJobs = (ListView) findViewById(R.id.listInterestedJobs);
        sJobTracker = (Switch) findViewById(R.id.sJobTracker);
        sJobTracker.setOnCheckedChangeListener(this);
    }

    private void setUpForUser() {
        // The switch state comes from the intent extra and defaults to off when the extra is
        // absent. After that, isTracked follows the switch through onCheckedChanged.
        isTracked = getIntent().getBooleanExtra(getString(R.string.key_job_tracker), false);
        if (isTracked)
            sJobTracker.setChecked(true);
        else
            sJobTracker.setChecked(false);
        selectedCategories = new HashSet<>(dbAdapter.getTrackedJob().getTrackedJobTypes());
        float minPrice = getMinPrice();
        float maxPrice = getMaxPrice();
        // A stored distance of zero or less falls back to 1 km, so the spinner index computed
        // below is never negative.
        trackKm = UserService.getLoggedInUser().getJobAlertDistance() > 0 ? UserService.getLoggedInUser().getJobAlertDistance() : 1;
        // A stored from-price is used only when it is above the minimum, and a stored to-price
        // whenever one is set; otherwise the bound is used.
        priceFrom = UserService.getLoggedInUser().getJobAlertMinPrice() > minPrice ? UserService.getLoggedInUser().getJobAlertMinPrice() : minPrice;
        priceTo = UserService.getLoggedInUser().getJobAlertMaxPrice() > 0 ? UserService.getLoggedInUser().getJobAlertMaxPrice() : maxPrice;
        bFromPrice.setText(Format.formatPriceWithSymbol(priceFrom));
        bToPrice.setText(Format.formatPriceWithSymbol(priceTo));
        // Builds labels for 1 to 100 km, so index i-1 holds distance i.
        for (int i = 1; i < 101; i++)
            kmLists.add(String.format(getString(R.string.tracker_km), i));
        ArrayAdapter<String> distanceAdapter = new ArrayAdapter<>(this, R.layout.spinner_distance, kmLists);
        distanceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sDistance.setAdapter(distanceAdapter);
        // The index is the distance minus one, capped at the last entry. For example, a stored 250
        // km selects index 99, the 100 km label.
        sDistance.setSelection(Math.min(kmLists.size() - 1, trackKm - 1));
        ArrayList<Category> defaultCategories = dbAdapter.getDefaultCategory().getDefaultCategory();
        // Every default category is added to the list. A category is pre-marked as selected when
        // its type equals the type of any stored tracked category, so matching is by type, not by
        // object identity.
        for (Category category : defaultCategories) {
            for (Category selectedCategory : selectedCategories) {
                if (category.getType() == selectedCategory.getType())
                    category.setSelected(true);
            }
            categories.add(category);
        }
        // The activity is passed as the category-select listener, so ticking rows in the list
        // updates selectedCategories.
        categoryAdapter = new CategoryAdapter(this, categories, this);
        lInterestedJobs.setAdapter(categoryAdapter);
        lInterestedJobs.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lInterestedJobs.setItemsCanFocus(false);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imClose:
                finish();
                setResult(RESULT_CANCELED);
                break;
            case R.id.imDone:
                // The list is rebuilt from the current selection on each tap, so repeated taps do
                // not pile up entries. Each type is shifted down by one before sending: type 3
                // goes out as 2.
                toSendCategory = new ArrayList<>();
                for (Category category : selectedCategories)
                    toSendCategory.add(category.getType() - 1);
                // When tracking is off, the distance and both prices are sent as 0, but the
                // categories are still sent. The result arrives in onConnectionSuccess.
                new VPAPIRequest(this, getString(R.string.popup_updating_user_settings)).execute(new APIData(PickleAPI.updateUserTracking(), GSON().toJson(new UserTracking(isTracked ? trackKm : 0,
                        isTracked ? priceFrom : 0, isTracked ? priceTo : 0, toSendCategory)).toString(), EHttp.PUT, JobTrackerActivity.this, ERequest.REQUEST_USER_TRACKING_TYPES, true));
                break;
            case R.id.btnFromPrice:
                // The from-picker starts at the current from-price and is given the resource
                // minimum. The to-picker below is given priceFrom in that same argument position.
                new PriceSelector(this, R.id.btnFromPrice, this, priceFrom, getMinPrice());
                break;
            case R.id.btnToPrice:
                new PriceSelector(this, R.id.btnToPrice, this, priceTo, priceFrom);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the resource value into a TypedValue, resolving references, and returns its float. The
     * application context is used, not this activity's.
     */
    public float getMinPrice() {
        TypedValue minJobPrice = new TypedValue();
        PApplication.getContext().getResources().getValue(R.fraction.min_job_price, minJobPrice, true);
        return minJobPrice.getFloat();
    }

    public float getMaxPrice() {
        TypedValue maxJobPrice = new TypedValue();
        PApplication.getContext().getResources().getValue(R.fraction.max_job_price, maxJobPrice, true);
        return maxJobPrice.getFloat();
    }

    @Override
    public void onPriceChange(float price, int viewId) {
        switch (viewId) {
            case R.id.btnFromPrice:
                // Choosing a from-price also sets the to-price to the same value, so both buttons
                // are refreshed. Choosing a to-price changes only the to-price.
                priceFrom = priceTo = price;
                bFromPrice.setText(Format.formatPriceWithSymbol(priceFrom));
                bToPrice.setText(Format.formatPriceWithSymbol(priceTo));
                break;
            case R.id.btnToPrice:
                priceTo = price;
                bToPrice.setText(Format.formatPriceWithSymbol(priceTo));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPriceCancel() {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String km = parent.getSelectedItem().toString();
        // Drops the last three characters of the selected label and parses the rest as the
        // distance. This depends on the tracker_km label having exactly three characters after the
        // number.
        trackKm = Integer.parseInt(km.substring(0, km.length() - 3));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void OnCategorySelect(Set<Category> categories) {
        selectedCategories = categories;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sJobTracker:
                if (isChecked) {
                    isTracked = true;
                    // The settings panel is visible only while tracking is on.
                    rJobTracker.setVisibility(View.VISIBLE);
                } else {
                    rJobTracker.setVisibility(View.GONE);
                    isTracked = false;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConnectionSuccess(Response response) {
        // The table is emptied before the selection is added, so it holds only the set just sent.
        dbAdapter.getTrackedJob().emptyTable();
        dbAdapter.getTrackedJob().addTrackedJobTypes(selectedCategories);
        setResult(RESULT_OK);
        finish();
    }
}
