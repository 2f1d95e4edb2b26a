/*
 * Full-screen popup that lets the user pick a job list type and job categories, then reports both
 * through OnFilterListener. The constructor inflates the layout, wires four type buttons and a
 * close button, and fills a multi-choice category list from the database. setFilters highlights
 * the button for a given type and shows the inner popup. Type buttons only change local state; the
 * choice reaches the listener when the close button or the back key is pressed. Selected
 * categories arrive from CategoryAdapter through OnCategorySelect.
 */
package com.quavorio.picklejobsltd.job;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.adapters.CategoryAdapter;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.enumeration.EFilterType;
import com.quavorio.picklejobsltd.interfaces.OnCategorySelectListener;
import com.quavorio.picklejobsltd.model.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Extends PopupWindow, but what appears on screen is the separate popupWindow built in setPopup
 * around filterView.
 */
public class FilterView extends PopupWindow implements View.OnClickListener,
		OnCategorySelectListener {

	private Context context;
	private EFilterType eFilterType;
	private OnFilterListener onFilterListener;
	/**
	 * Shared by every FilterView and obtained once when the class loads.
	 */
	private static DBAdapter dbAdapter = DBAdapter.getInstance();
	private ListView lCategory;
	private ArrayList<Category> categoryLists = new ArrayList<Category>();
	private Button bClose;
    private Button bNegotiations, bActiveJobs, bAvailableJobs, bPosted;
	private RelativeLayout filterView;
	private CategoryAdapter categoryAdapter;
	private PopupWindow popupWindow;
	/**
	 * Starts empty, so a filter closed without touching the list reports no categories and omits
	 * the categories analytics key.
	 */
	private Set<Category> selectedJobs = new HashSet<Category>();
	/**
	 * Filled in bindViews in the order available, active, posted, negotiation; selectJobType walks
	 * this list to set colours.
	 */
	private ArrayList<Button> jobTypeButtons = new ArrayList<Button>(4);
	private StringBuilder skillsBuilder;


	/**
	 * Receives the current type and category set when the popup is closed by button or back key,
	 * and on transLeft without closing.
	 */
	public interface OnFilterListener {
		public void OnFilterClick(EFilterType eFilterType,
				Set<Category> selectedJobs);
	}

	public FilterView(Context context, EFilterType eFilterType,
			OnFilterListener onFilterListener) {
		super(context);
		this.context = context;
		this.eFilterType = eFilterType;
		this.onFilterListener = onFilterListener;
		// Default value
		selectJobType(bAvailableJobs);
		this.eFilterType = EFilterType.AVAILABLE_JOBS;
		bindViews();
	}

	@SuppressLint("InflateParams")
	public void bindViews() {
        // Logs that the filter was opened before the layout is inflated with no parent, leaving
        // the popup to supply the size.
        PApplication.getInstance().sendAnalyticsAction(context.getString(R.string.filter));
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		filterView = (RelativeLayout) layoutInflater.inflate(
				R.layout.view_filter, null);
		
		// Focus in touch mode lets the root view receive key events, which the key listener below
		// needs in order to see back presses.
		filterView.setFocusableInTouchMode(true);
		filterView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						// Back closes the popup and still reports the current choice, like the
						// close button but without the analytics event; returning false leaves the
						// event unconsumed.
						popupWindow.dismiss();
						if (onFilterListener != null) {
							onFilterListener.OnFilterClick(eFilterType,
									selectedJobs);
						}
						return false;
					}
				}
				return false;
			}
		});

		lCategory = (ListView) filterView.findViewById(R.id.lJobTypes);
		bAvailableJobs = (Button) filterView.findViewById(R.id.btnAvailable);
		bAvailableJobs.setOnClickListener(this);
		bActiveJobs = (Button) filterView.findViewById(R.id.btnActive);
		bActiveJobs.setOnClickListener(this);
		bPosted = (Button) filterView.findViewById(R.id.btnPosted);
		bPosted.setOnClickListener(this);
        bNegotiations = (Button) filterView.findViewById(R.id.btnNegotiation);
        bNegotiations.setOnClickListener(this);
		bClose = (Button) filterView.findViewById(R.id.btnClose);
		bClose.setOnClickListener(this);

		// The popup is created once the root view exists; setFilters builds it again only if it is
		// null.
		setPopup();
		
		this.jobTypeButtons.add(bAvailableJobs);
		this.jobTypeButtons.add(bActiveJobs);
		this.jobTypeButtons.add(bPosted);
		this.jobTypeButtons.add(bNegotiations);
		
		initSkills();
	}

	private void setPopup() {
		popupWindow = new PopupWindow(filterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.popupfilterAnimation);
	}

	private void initSkills() {
		// Loads the default categories from the database; passing this view as listener routes
		// each selection change to OnCategorySelect.
		categoryLists = dbAdapter.getDefaultCategory().getDefaultCategory();
		categoryAdapter = new CategoryAdapter((Activity) context,
				categoryLists, this);
		lCategory.setAdapter(categoryAdapter);
		// Multiple choice lets several categories be ticked at the same time.
		lCategory.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lCategory.setItemsCanFocus(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reports the current choice but leaves the popup open.
		case R.id.transLeft:
			if (onFilterListener != null) {
				onFilterListener.OnFilterClick(eFilterType, selectedJobs);
			}
			break;
		case R.id.btnClose:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
            if (onFilterListener != null) {
                HashMap<String, String> parameters = new HashMap<>();
                // Maps the chosen type to its analytics value, for example POSTED_JOBS puts the
                // filter_type key with the posted value string.
                switch (eFilterType){
                    case AVAILABLE_JOBS: parameters.put(this.context.getString(R.string.filter_type),this.context.getString(R.string.filter_available_value));
                                break;
                    case ACTIVE_JOBS: parameters.put(this.context.getString(R.string.filter_type),this.context.getString(R.string.filter_active_value));
                                break;
                    case POSTED_JOBS: parameters.put(this.context.getString(R.string.filter_type),this.context.getString(R.string.filter_posted_value));
                                break;
                    case NEGOTIATION_JOBS: parameters.put(this.context.getString(R.string.filter_type),this.context.getString(R.string.filter_negotiating_value));
                                break;

                }
                // The categories key is added only when at least one category is selected, so an
                // empty selection sends just the type.
                if(selectedJobs.size() > 0){
                    parameters.put(this.context.getString(R.string.filter_categories), this.context.getString(R.string.value_yes));
                }
                PApplication.getInstance().sendAnalyticsAction(this.context.getString(R.string.selected_filter),parameters);
                // The listener is called after the analytics event, with the same set reference
                // that OnCategorySelect last stored.
                onFilterListener.OnFilterClick(eFilterType, selectedJobs);
            }
			break;
        case R.id.btnAvailable:
            // Type buttons update the stored type and the highlight only; nothing reaches the
            // listener until close or back.
            eFilterType = EFilterType.AVAILABLE_JOBS;
            selectJobType(bAvailableJobs);
            break;
        case R.id.btnActive:
            eFilterType = EFilterType.ACTIVE_JOBS;
            selectJobType(bActiveJobs);
            break;
		case R.id.btnPosted:
			eFilterType = EFilterType.POSTED_JOBS;
			selectJobType(bPosted);
			break;
        case R.id.btnNegotiation:
            eFilterType = EFilterType.NEGOTIATION_JOBS;
            selectJobType(bNegotiations);
            break;

		}
	}

	/**
	 * Shows the popup with the given type highlighted and stored as the current type.
	 */
	public void setFilters(EFilterType type, Set<Category> skills) {
		this.eFilterType = type;
		
		// Highlight the button of the selected job type
		switch (eFilterType) {
        case AVAILABLE_JOBS:
            selectJobType(bAvailableJobs);
            break;
        case ACTIVE_JOBS:
            selectJobType(bActiveJobs);
            break;
		case POSTED_JOBS:
			selectJobType(bPosted);
			break;
        case NEGOTIATION_JOBS:
            selectJobType(bNegotiations);
            break;
		}
		
		// Rebuilds the inner popup if needed, then anchors it to the bottom; setFocusable followed
		// by update applies focus to the already shown window so it can receive the back key.
		if (popupWindow == null){
			setPopup();
		}
		
		popupWindow.showAtLocation(filterView, Gravity.BOTTOM, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.update();
	}
	
	
	/**
	 * Highlights the given button and resets the rest. A button that is not in jobTypeButtons
	 * leaves all of them unhighlighted, and an empty list does nothing.
	 */
	private void selectJobType(Button button){
		for(Button b: jobTypeButtons){
			if(b.equals(button)){
				b.setBackgroundColor(context.getResources().getColor(R.color.pBlue));
				b.setTextColor(context.getResources().getColor(R.color.pWhite));
			}else{
				b.setBackgroundColor(context.getResources().getColor(R.color.pStatusWhite));
				b.setTextColor(context.getResources().getColor(R.color.pFontBlue));
			}
		}
	}


	@Override
	public void OnCategorySelect(Set<Category> selectedCategories) {
		// Keeps the set handed over by CategoryAdapter; later close or back events pass it
		// straight to the listener.
		this.selectedJobs = selectedCategories;		
	}

}
