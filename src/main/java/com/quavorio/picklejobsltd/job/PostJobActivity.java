/*
 * Collects the fields of a new job posting (title, description, category, job price, optional
 * goods price, completion date or ASAP, and negotiation and phone-call switches) and sends them as
 * a PPostJob through Request. Every input path (text watcher callbacks, switch toggles, price
 * selector callbacks, dialog picks and clicks) ends in isReadyToPost, which re-reads the text
 * fields and enables or disables the post row and its summary line. The state lives in activity
 * fields that listeners and dialogs write and the post click reads. On network success the server
 * message goes back to the caller as the job id with RESULT_OK; on error a message is shown.
 */
package com.quavorio.picklejobsltd.job;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.baseclasses.PickleActivity;
import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.interfaces.OnSkillSelectListener;
import com.quavorio.picklejobsltd.interfaces.PriceChangeListener;
import com.quavorio.picklejobsltd.model.Category;
import com.quavorio.picklejobsltd.model.ErrorCode;
import com.quavorio.picklejobsltd.model.PPostJob;
import com.quavorio.picklejobsltd.model.Skill;
import com.quavorio.picklejobsltd.networking.Request;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.utils.DeviceUtils;
import com.quavorio.picklejobsltd.utils.Format;
import com.quavorio.picklejobsltd.utils.PTextWatcher;
import com.quavorio.picklejobsltd.utils.PickleInfoView;
import com.quavorio.picklejobsltd.utils.Preferences;
import com.quavorio.picklejobsltd.utils.PriceSelector;
import com.quavorio.picklejobsltd.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

/**
 * The activity is its own listener for clicks, switch changes, text edits and price changes, and
 * each handler dispatches on the view id it receives.
 */
public class PostJobActivity extends PickleActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnSkillSelectListener, PTextWatcher.OnTextChangeListener, 
PriceChangeListener {
	
	private Button				bJobPrice, bGoodsPrice, bCategory, bCompletionDate;
	private ImageButton			bInfo;
	private Switch				sAsap, sInGoods, sNegotiations;
	private TextView			tAsap, txtAddInGoods, tFillDetails;
	private RelativeLayout		relAsap, relGoods, rPostJob;
	private TextView			tPriceConversion, tJobFee, tGoodsFee, tPostJob;
	/**
	 * Each selector is built on the first tap of its button and reused on later taps.
	 */
	private PriceSelector		priceSelector, goodsPriceSelector;

	/**
	 * Mirrors the ASAP switch; when true, calculateDateIfAsap fills dateDue at post time.
	 */
	private boolean 			asap;
	/**
	 * Set from the picked category's type minus one, so type 3 is sent as 2.
	 */
	private int 				categoryID;

	/**
	 * dateDue holds a UTC-formatted string, set by the date dialog's Done button or by
	 * calculateDateIfAsap; jobTitle and jobDescription are refreshed from the edit texts on every
	 * readiness check.
	 */
	private String 				dateDue, jobCategory, jobTitle, jobDescription, addressText;
	private boolean 			canNegotiate, isNegotiationPrivate, allowPhoneCalls;
	/**
	 * totalJobPrice is recomputed whenever a price or the goods switch changes, and it is shown in
	 * the summary line under the post row.
	 */
	private float 				jobPrice, jobGoodsPrice, totalJobPrice;
	/**
	 * Stays 0 when the launching intent carries no coordinate extras.
	 */
	private double				latitude = 0, longitude = 0;
	private ArrayList<Category> categoryLists = new ArrayList<Category>();

	private SpinnerCategoryAdapter  categoryAdapter;

	private DBAdapter 			dbAdapter = DBAdapter.getInstance();
	private EditText 			eJobTitle, eJobDescription;
	/**
	 * Date and time parts edited live by the completion dialog; the month is 0-based, as Calendar
	 * uses it.
	 */
	private int pYear, pMonth, pDay, pHour, pMinute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_job);
		
		// bindViews chains into initViews, so every view field exists before the initial state is
		// applied.
		bindViews();	
	}

	public void bindViews() {
		bJobPrice  =  (Button) findViewById(R.id.btnPrice);
		bGoodsPrice  =  (Button) findViewById(R.id.btnGoodsPrice);
		bCategory  =  (Button) findViewById(R.id.btnCategory);
		bInfo  =  (ImageButton)findViewById(R.id.imInfo);
		bCompletionDate = (Button) findViewById(R.id.btnCompletionTime);

		tPriceConversion =  (TextView) findViewById(R.id.txtConversionMessage);
		txtAddInGoods =  (TextView)findViewById(R.id.txtAddInGoods);
		tJobFee = (TextView) findViewById(R.id.txtChargeMessage);
		tGoodsFee = (TextView) findViewById(R.id.txtChargeMessageGoods);
		tPostJob = (TextView) findViewById(R.id.lblPostJob);

		rPostJob = (RelativeLayout) findViewById(R.id.rel_post_job);
		// The post row stays disabled until isReadyToPost finds every required field filled.
		rPostJob.setEnabled(false);
		tFillDetails = (TextView) findViewById(R.id.lbl_alert_message);

		relAsap = (RelativeLayout) findViewById(R.id.asapField);
		relAsap.setOnClickListener(this);
		relGoods = (RelativeLayout) findViewById(R.id.goodsLabel);
		relGoods.setOnClickListener(this);

		eJobTitle = (EditText) findViewById(R.id.edt_jobtitle);
		// Each watcher calls back into OnTextTyped, so every keystroke in title or description
		// rechecks readiness.
		eJobTitle.addTextChangedListener(new PTextWatcher(this, R.id.edt_jobtitle));
		eJobDescription  = (EditText) findViewById(R.id.edt_job_description);
		eJobDescription.addTextChangedListener(new PTextWatcher(this, R.id.edt_job_description));

		sNegotiations  =  (Switch) findViewById(R.id.sAllowNegotiations);
		// These two switches are kept only as locals because their state is copied into booleans
		// by onCheckedChanged.
		Switch sKeepNegotiations  =  (Switch) findViewById(R.id.sKeepPrivateNotifications);
		Switch sPhoneCalls  =  (Switch) findViewById(R.id.sAllowPhoneCalls);

		sNegotiations.setOnCheckedChangeListener(this);
		sKeepNegotiations.setOnCheckedChangeListener(this);
		sPhoneCalls.setOnCheckedChangeListener(this);

		sInGoods  =  (Switch) findViewById(R.id.sAddInGoods);
		sInGoods.setOnCheckedChangeListener(this);
		sAsap = (Switch) findViewById(R.id.sAsap);
		sAsap.setOnCheckedChangeListener(this);
		tAsap = (TextView) findViewById(R.id.txtAsap);

		initViews();
	}

	public void initViews() {
		latitude = getIntent().getDoubleExtra(getString(R.string.key_latitude), 0);
		longitude = getIntent().getDoubleExtra(getString(R.string.key_longitude), 0);
		addressText = getIntent().getStringExtra(getString(R.string.key_address));

		// The category list comes from DBAdapter; the adapter built here is the one the category
		// dialog shows.
		categoryLists = dbAdapter.getDefaultCategory().getDefaultCategory();
		categoryAdapter = new SpinnerCategoryAdapter(this, 0, categoryLists);

		// Seeds the picker fields with the current time plus one hour.
		setJobDate();
		// Negotiation starts allowed; afterwards only the negotiation switch, directly or through
		// the private switch, changes it.
		canNegotiate = true;
		// Applies the goods switch's initial state to the goods views and runs the first readiness
		// check, which also writes the summary text.
		handleAddInGoodsSwitch(sInGoods.isChecked());

		// The conversion message is hidden only when the Stripe currency is exactly "gbp".
		tPriceConversion.setVisibility(Preferences.getStripeCurrency().equals("gbp") ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		
		// Readiness is rechecked before dispatch, which also refreshes the title and description
		// that the post branch sends.
		isReadyToPost();
		
		switch (v.getId()) {
		case R.id.rel_post_job:
			// Must run before the PPostJob is built, so an ASAP job carries a due date.
			calculateDateIfAsap();
			
			// The outcome arrives through onNetworkListener in onConnectionSuccess or onError.
			Request.getInstance().pPostJobRequest(this, 
					new PPostJob(addressText, allowPhoneCalls, canNegotiate, categoryID, dateDue, 
							jobDescription, isNegotiationPrivate, latitude, longitude, jobTitle, jobPrice, jobGoodsPrice, asap), onNetworkListener);
			break;
		case R.id.btnClose:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.asapField: 
			sAsap.toggle();
			break;
		case R.id.btnCompletionTime:
			showDateTime();
			break;
		case R.id.imInfo:
			PickleInfoView infoView = new PickleInfoView(this);
			infoView.setMessage(getString(R.string.post_job_completion_date_info));
			infoView.show(bInfo);
			break;
		case R.id.btnPrice: 
			// The first tap builds the selector with the current price and the minimum; later taps
			// reset it to jobPrice before showing it. Changes come back to onPriceChange tagged
			// with btnFromPrice.
			if (priceSelector == null) 
				priceSelector = new PriceSelector(this, R.id.btnFromPrice, this, jobPrice, getMinPrice());
			else {
				priceSelector.setPrice(jobPrice);
				priceSelector.show();
			}
			break;
		case R.id.goodsLabel:
			sInGoods.toggle();
			break;
		case R.id.btnGoodsPrice:
			// Same pattern for the goods price, tagged with btnGoodsPrice so onPriceChange can
			// tell the two apart.
			if (goodsPriceSelector == null) 
				goodsPriceSelector = new PriceSelector(this, R.id.btnGoodsPrice, this, jobGoodsPrice, getMinGoodsPrice());
			else {
				goodsPriceSelector.setPrice(jobGoodsPrice);
				goodsPriceSelector.show();
			}
			break;
		case R.id.btnCategory:
			showCategory();
			break;
		}
	}

	/**
	 * Reads the min_job_price fraction resource through the application context; isPriceValid
	 * compares the job price against this value.
	 */
	public float getMinPrice() {
		TypedValue minJobPrice = new TypedValue();
		PApplication.getContext().getResources().getValue(R.fraction.min_job_price, minJobPrice, true);
		return minJobPrice.getFloat();
	}

	/**
	 * Same lookup for min_goods_price, which is used only as the goods selector's floor.
	 */
	public float getMinGoodsPrice() {
		TypedValue minJobPrice = new TypedValue();
		PApplication.getContext().getResources().getValue(R.fraction.min_goods_price, minJobPrice, true);
		return minJobPrice.getFloat();
	}

	/**
	 * ASAP due date is now plus 24*60*60*1000 = 86,400,000 ms, one day, formatted as UTC; without
	 * ASAP the dialog's dateDue is kept.
	 */
	private  void calculateDateIfAsap() {
		if (asap) { 
			long oneDayLater = System.currentTimeMillis() + ( 24 * 60 * 60 * 1000 ); // in milliseconds
			dateDue = Format.formatUTCDate(new Date(oneDayLater));
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		switch (buttonView.getId()) {
		case R.id.sAsap:
			handleAsapSwitch(isChecked);
			isReadyToPost();
			// calculateDateIfAsap reads this field when the job is posted.
			asap = isChecked;
			break;
		case R.id.sAddInGoods:
			handleAddInGoodsSwitch(isChecked);
			break;
		case R.id.sAllowNegotiations:
			canNegotiate = isChecked;
			break;
		case R.id.sKeepPrivateNotifications:
			// Turning private negotiation on also forces the negotiation switch on, which through
			// this same listener sets canNegotiate true; turning it off leaves negotiation as it
			// was.
			if (isChecked) {
				sNegotiations.setChecked(true);
				isNegotiationPrivate = true;
			} else {
				isNegotiationPrivate = false;
			}
			break;
		case R.id.sAllowPhoneCalls:
			allowPhoneCalls = isChecked;
			break;
		}		
	}

	/**
	 * Switches the goods section between an active look (bold, black, enabled price button, fee
	 * line shown) and an inactive grey one.
	 */
	private void handleAddInGoodsSwitch(boolean isChecked) {
		bGoodsPrice.setEnabled(isChecked);
		if (isChecked) { 
			txtAddInGoods.setTypeface(txtAddInGoods.getTypeface(), Typeface.BOLD);
			txtAddInGoods. setCompoundDrawablesWithIntrinsicBounds (R.drawable.ic_trolley_black, 0, 0, 0);
			bGoodsPrice.setVisibility(View.VISIBLE);
			tGoodsFee.setVisibility(View.VISIBLE);
			bGoodsPrice. setCompoundDrawablesWithIntrinsicBounds (R.drawable.ic_pound_black, 0, 0, 0);
			txtAddInGoods.setTextColor(Color.BLACK);
			bGoodsPrice.setTextColor(Color.BLACK);
			tGoodsFee.setTextColor(getResources().getColor(R.color.pLightGreen));
		}
		else {
			txtAddInGoods.setTypeface(txtAddInGoods.getTypeface(), Typeface.NORMAL);
			txtAddInGoods.setTextColor(getResources().getColor(R.color.pFontGray));
			bGoodsPrice.setTextColor(getResources().getColor(R.color.pFontGray));
			tGoodsFee.setTextColor(getResources().getColor(R.color.pFontGray));
			txtAddInGoods. setCompoundDrawablesWithIntrinsicBounds (R.drawable.ic_trolley_grey, 0, 0, 0);
			bGoodsPrice. setCompoundDrawablesWithIntrinsicBounds (R.drawable.ic_pound_grey, 0, 0, 0);
			// Clearing the goods price when the section is turned off keeps it out of the total
			// and the posted job.
			jobGoodsPrice = 0;
			bGoodsPrice.setText("");
		}

		// The prompt is restored whenever no goods price is set, including right after clearing it
		// above.
		if(jobGoodsPrice == 0) tGoodsFee.setText(getResources().getString(R.string.post_jon_enter_goods_price));
		
		// The total must be recomputed before the readiness check, because both post-row states
		// print totalJobPrice.
		calculateTotalJobPrice();
		isReadyToPost();
	}

	/**
	 * Only changes the look and enables or disables controls; asap itself is assigned by the
	 * caller.
	 */
	private void handleAsapSwitch(boolean isChecked) {
		if (isChecked) {
			tAsap.setTextColor(Color.BLACK);
			tAsap.setTypeface(txtAddInGoods.getTypeface(), Typeface.BOLD);
			// While ASAP is on, the completion date button and its info icon cannot be tapped.
			bCompletionDate.setEnabled(false);
			bCompletionDate.setCompoundDrawablesWithIntrinsicBounds (R.drawable.ic_time_grey, 0, 0, 0);
			bCompletionDate.setHintTextColor(getResources().getColor(R.color.pLine));
			bInfo.setEnabled(false);
		} else {
			tAsap.setTypeface(txtAddInGoods.getTypeface(), Typeface.NORMAL);
			tAsap.setTextColor(getResources().getColor(R.color.pLine));
			bCompletionDate.setEnabled(true);
			bCompletionDate.setCompoundDrawablesWithIntrinsicBounds (R.drawable.ic_time_black, 0, 0, 0);
			bCompletionDate.setHintTextColor(getResources().getColor(R.color.pDarkGrey));
			bInfo.setEnabled(true);
		}
	}
	
	/**
	 * Inclusive floor: if the minimum were 5.0, 5.0 passes and 4.99 fails.
	 */
	private boolean isPriceValid(float price) {
		return price >= getMinPrice();
	}

	@Override
	public void OnSkillSelect(Set<Skill> skillList) {
	}

	/**
	 * Posting needs title, description and category to pass isValid, a job price at or above the
	 * minimum, and either a chosen due date or ASAP on; the goods price is not checked. It reads
	 * the ASAP switch directly, so it already sees the new state when called before asap is
	 * assigned in onCheckedChanged.
	 */
	private void isReadyToPost() {
		jobTitle  =  eJobTitle.getText().toString();
		jobDescription  =  eJobDescription.getText().toString();

		if (isValid(jobTitle) && isValid(jobDescription) && (isValid(dateDue) || sAsap.isChecked()) && isPriceValid(jobPrice) && isValid(jobCategory))
			enablePostButton();
		else
			disablePostButton();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void disablePostButton() {
		// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
		if (DeviceUtils.getAPILevel() > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			rPostJob.setBackground(getResources().getDrawable(R.drawable.green_not_ready));
		} 
		else {
			rPostJob.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_not_ready));
		} 
		rPostJob.setEnabled(false);
		tPostJob.setCompoundDrawablesWithIntrinsicBounds (R.drawable.ic_tick_grey, 0, 0, 0);
		tFillDetails.setText(String.format(getString(R.string.post_job_hint), totalJobPrice));
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void enablePostButton() {
		if (DeviceUtils.getAPILevel() > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			rPostJob.setBackground(getResources().getDrawable(R.drawable.dark_green_btn));
		} else {
			rPostJob.setBackgroundDrawable(getResources().getDrawable(R.drawable.dark_green_btn));
		}
		rPostJob.setEnabled(true);
		tPostJob.setCompoundDrawablesWithIntrinsicBounds (R.drawable.ic_tick_white, 0, 0, 0);
		// The total is appended with two decimals, so 12.5 shows as "12.50".
		tFillDetails.setText(String.format(getString(R.string.post_total_to_payout) + String.format("%.2f", totalJobPrice)));
	}

	@Override
	public void OnTextTyped(boolean textChanged, int view) {
		isReadyToPost();
	}

	@Override
	public void onPriceChange(float price, int viewId) {

		switch (viewId) {
		// The job price selector was built with btnFromPrice, so its changes arrive under that id
		// rather than the price button's own id.
		case R.id.btnFromPrice:
			jobPrice = price;
			bJobPrice.setText(Format.formatPrice(jobPrice));
			tJobFee.setText(Format.formatServiceFeeAdd(jobPrice));
			break;
		case R.id.btnGoodsPrice:
			jobGoodsPrice = price;
			bGoodsPrice.setText(Format.formatPrice(jobGoodsPrice));
			tGoodsFee.setText(Format.formatServiceGoodsFeeAdd(jobGoodsPrice));
			break;
		}
		// Each price change updates the total and then the post row.
		calculateTotalJobPrice();
		isReadyToPost();
	}

	private void calculateTotalJobPrice() {
		totalJobPrice = Format.calculateTotalJobPrice(jobPrice, jobGoodsPrice);
	}

	@Override
	public void onPriceCancel() {
	}
	
	@Override
	public void onConnectionSuccess(Response responseData) {
		super.onConnectionSuccess(responseData);
		Intent data = new Intent();
		// The server's message string is handed back as the new job's id extra.
		data.putExtra(getString(R.string.key_jobid), responseData.getMessage());
		setResult(RESULT_OK, data);
		finish();
	}
	
	@Override
	public void onError(ErrorCode errorCode) {
		showErrorMessage(errorCode.getCode(), getString(R.string.error_job_posting));
	}

	/**
	 * Opens the completion date dialog: the pickers write pYear to pMinute live and update a
	 * preview label, and only Done, after validation, commits dateDue and the button text.
	 */
	public void showDateTime() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View view =((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.completion_date_picker, null);
		final TextView tDate = (TextView) view.findViewById(R.id.lbl_completiondate);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		datePicker.setCalendarViewShown(false);
		tDate.setText(Format.formatUIDate(getJobDate()));

		// The picker starts from the stored fields, and picker edits persist in them even if the
		// dialog is cancelled; only dateDue stays untouched.
		datePicker.init(pYear, pMonth, pDay, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,  int dayOfMonth) {
				pYear = year;
				pMonth = monthOfYear;
				pDay = dayOfMonth;

				tDate.setText(Format.formatUIDate(getJobDate()));
			}
		});

		TimePicker tp = (TimePicker) view.findViewById(R.id.timePicker);
		tp.setCurrentHour(pHour);
		tp.setCurrentMinute(pMinute);

		tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener(){

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				pHour = hourOfDay;
				pMinute = minute;

				tDate.setText(Format.formatUIDate(getJobDate()));
			}
		});

		builder.setView(view);
		final AlertDialog alertDialog = builder.create();

		ImageButton bDone = (ImageButton) view.findViewById(R.id.btnDone);
		bDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Two checks in order: the Utils rule, then the date must be more than an hour
				// away; only when both pass is the dialog closed and dateDue set.
				if (!Utils.isValidJobPostDate(getJobDate()))
					showToast(getString(R.string.invalid_job_date));
				else if (!isDateValid(getJobDate()))
					showToast(getString(R.string.invalid_job_date2));
				else {
					alertDialog.dismiss();
					bCompletionDate.setText(Format.formatUIDate(getJobDate()));
					dateDue = Format.formatUTCDate(getJobDate());
					isReadyToPost();
				}
			}
		});

		ImageButton bCancel = (ImageButton) view.findViewById(R.id.btnClose);
		bCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

	/**
	 * Builds on the current instant, so seconds and milliseconds come from now; a lenient Calendar
	 * rolls over out-of-range values such as hour 24 into the next day.
	 */
	private Date getJobDate() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, pYear);
		c.set(Calendar.MONTH, pMonth);
		c.set(Calendar.DAY_OF_MONTH, pDay);
		c.set(Calendar.HOUR_OF_DAY, pHour);
		c.set(Calendar.MINUTE, pMinute);

		return c.getTime();
	}

	/**
	 * Strictly later than now plus one hour, so a date exactly one hour ahead is rejected.
	 */
	private boolean isDateValid(Date setDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.HOUR, 1);

		Date oneHourLater = cal.getTime();
		return setDate.after(oneHourLater);
	}

	private void setJobDate() {
		Calendar c = Calendar.getInstance();
		pYear =  c.get(Calendar.YEAR );
		pMonth  =  c.get(Calendar.MONTH  );
		pDay = c.get(Calendar.DAY_OF_MONTH);
		// Starts one hour ahead, so 14:30 becomes 15:30; at 23:xx this gives 24, which getJobDate
		// rolls into 00:xx the next day.
		pHour =	c.get(Calendar.HOUR_OF_DAY) + 1;
		pMinute  =  c.get(Calendar.MINUTE );
	}

	private void showCategory() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View view = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.category_picker, null);

		categoryLists = dbAdapter.getDefaultCategory().getDefaultCategory();

		builder.setView(view);
		final AlertDialog alertDialog = builder.create();

		final ListView listView  =  (ListView) view.findViewById(R.id.list_category);
		listView.setAdapter(categoryAdapter);
		listView.setItemsCanFocus(false);

		if (categoryAdapter != null) 
			listView.setAdapter(categoryAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Category category = categoryAdapter.getItem(position);
				jobCategory = category.getName();
				bCategory.setText(jobCategory);
				// Type 1 becomes categoryID 0; the name is also stored so isReadyToPost can see
				// that a category was picked.
				categoryID = category.getType() - 1;
				alertDialog.dismiss();
				isReadyToPost();
			}
		});
		alertDialog.show();
	}

	/**
	 * Adapter for user Categories
	 */
	public static class SpinnerCategoryAdapter extends ArrayAdapter<Category> {

		/**
		 * A single holder field is reassigned on each getView call, and each row keeps its own
		 * holder in its tag.
		 */
		private ViewHolder viewHolder;

		public SpinnerCategoryAdapter(Context context, int textViewResourceId, ArrayList<Category> items) {
			super(context, textViewResourceId, items);
		}

		/**
		 * Recycled rows reuse the holder stored in their tag, so the text view is looked up once
		 * per inflated row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.itemView = (TextView) convertView.findViewById(android.R.id.text1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Category item = getItem(position);
			// A null item leaves the recycled row showing its previous text.
			if (item != null) {
				viewHolder.itemView.setText(item.getName());
			}
			return convertView;
		}

		private static class ViewHolder {
			private TextView itemView;
		}
	}

}
