/*
 * Shows a dialog of six digit wheels (thousands, hundreds, tens, ones and two decimal places) for
 * picking a price from 0 to 9999.99, and reports the result to a PriceChangeListener. The
 * constructor builds and shows the dialog at once through showPrice. showPrice inflates the
 * layout, limits each wheel to 0–9, loads the starting price through setPrice and wires the Close
 * and Done buttons. Done joins the wheel digits into a number and checks it against minPrice: a
 * valid price goes to onPriceChange with the caller's viewId, otherwise a toast appears and the
 * dialog stays open. Close dismisses the dialog and calls onPriceCancel, and show reopens the same
 * dialog once it has been built.
 */
package com.quavorio.picklejobsltd.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.interfaces.PriceChangeListener;

import java.text.DecimalFormatSymbols;
import java.util.regex.Pattern;

public class PriceSelector {
	private Context context;
	/**
	 * The dialog never reads viewId itself; it only passes it back with onPriceChange, so one
	 * listener can tell which field the price belongs to.
	 */
	private int viewId;
	private float price;
	/**
	 * Inclusive lower bound used by isPriceValid; the only upper bound is what the wheels can
	 * show, 9999.99.
	 */
	private float minPrice;
	private AlertDialog alertDialog;
	private PriceChangeListener priceChangeListener;
	private NumberPicker thousandPicker, hundredPicker, tenPicker, onePicker,
			decimalOnePicker, decimalTwoPicker;

	public PriceSelector(PriceChangeListener priceChangeListener, int viewId,
			Context context, float price, float minPrice) {
		this.priceChangeListener = priceChangeListener;
		this.context = context;
		this.viewId = viewId;
		this.price = price;
		this.minPrice = minPrice;

		// Building the dialog here means the wheels exist before any outside call to setPrice,
		// which dereferences them without checks.
		showPrice();
	}

	/**
	 * Reusing the built dialog keeps the wheel positions the user left last time, instead of
	 * resetting to the constructor's price.
	 */
	public void show() {
		if (alertDialog != null) {
			alertDialog.show();
		} else
			showPrice();
	}

	public void setPrice(double price) {
		final String str = Format.formatPrice(price);
		if (str == null)
			return;
		// The separator is forced to '.' and then passed through Pattern.quote, because split
		// takes a regex in which a bare '.' would match every character.
		DecimalFormatSymbols dfs = NumericParser.getDefaultDecimalFormat();
		dfs.setDecimalSeparator('.');

		String[] priceList = str.split(Pattern.quote(String.format("%c",
				dfs.getDecimalSeparator())));

		String wholePart = null;
		String decimalPart = null;
		if (priceList != null && priceList.length > 0) {
			wholePart = priceList[0];
			decimalPart = priceList.length > 1 ? priceList[1] : null;
		}

		// Whole digits fill the wheels from the right: a formatted "125.50" gives hundreds 1, tens
		// 2, ones 5, then decimals 5 and 0, and leaves thousands untouched. Wheels the string does
		// not reach keep their current values, and a whole part longer than four digits changes
		// none of them.
		if (wholePart != null && wholePart.length() > 0) {
			switch (wholePart.length()) {
			case 1:
				onePicker.setValue(Integer.parseInt(wholePart.substring(0, 1)));
				break;

			case 2:
				tenPicker.setValue(Integer.parseInt(wholePart.substring(0, 1)));
				onePicker.setValue(Integer.parseInt(wholePart.substring(1, 2)));
				break;

			case 3:
				hundredPicker
						.setValue(Integer.parseInt(wholePart.substring(0, 1)));
				tenPicker.setValue(Integer.parseInt(wholePart.substring(1, 2)));
				onePicker.setValue(Integer.parseInt(wholePart.substring(2, 3)));
				break;

			case 4:
				thousandPicker.setValue(Integer
						.parseInt(wholePart.substring(0, 1)));
				hundredPicker
						.setValue(Integer.parseInt(wholePart.substring(1, 2)));
				tenPicker.setValue(Integer.parseInt(wholePart.substring(2, 3)));
				onePicker.setValue(Integer.parseInt(wholePart.substring(3, 4)));
				break;

			default:
			}

		}

		// A one-digit decimal part sets only the first decimal wheel, so the second keeps its
		// previous value.
		if (decimalPart != null && decimalPart.length() > 0) {
			switch (decimalPart.length()) {
			case 1:
				decimalOnePicker.setValue(Integer.parseInt(decimalPart.substring(0,
						1)));
				break;

			case 2:
				decimalOnePicker.setValue(Integer.parseInt(decimalPart.substring(0,
						1)));
				decimalTwoPicker.setValue(Integer.parseInt(decimalPart.substring(1,
						2)));
				break;

			default:
			}
		}
	}

	private void showPrice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.price_picker, null);

		thousandPicker = (NumberPicker) view.findViewById(R.id.thousandPicker);
		hundredPicker = (NumberPicker) view.findViewById(R.id.hundredPicker);
		tenPicker = (NumberPicker) view.findViewById(R.id.tenPicker);
		onePicker = (NumberPicker) view.findViewById(R.id.onePicker);
		decimalOnePicker = (NumberPicker) view
				.findViewById(R.id.decimalOnePicker);
		decimalTwoPicker = (NumberPicker) view
				.findViewById(R.id.decimalTwoPicker);

		thousandPicker.setMaxValue(9);
		thousandPicker.setMinValue(0);
		hundredPicker.setMaxValue(9);
		hundredPicker.setMinValue(0);
		tenPicker.setMaxValue(9);
		tenPicker.setMinValue(0);
		onePicker.setMaxValue(9);
		onePicker.setMinValue(0);
		decimalOnePicker.setMaxValue(9);
		decimalOnePicker.setMinValue(0);
		decimalTwoPicker.setMaxValue(9);
		decimalTwoPicker.setMinValue(0);

		setPrice(price);

		builder.setView(view);

		alertDialog = builder.create();
		alertDialog.show();

		ImageButton close = (ImageButton) view.findViewById(R.id.btnClose);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				priceChangeListener.onPriceCancel();
			}
		});

		ImageButton done = (ImageButton) view.findViewById(R.id.btnDone);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DecimalFormatSymbols dfs = NumericParser
						.getDefaultDecimalFormat();
				// The text always has four whole digits, the locale's separator and two decimals,
				// for example "0125.50", or "0125,50" where the separator is a comma, and
				// NumericParser.getFloat turns it back into a number.
				String price = String.valueOf(String
						.valueOf(thousandPicker.getValue())
						+ String.valueOf(hundredPicker.getValue())
						+ String.valueOf(tenPicker.getValue())
						+ String.valueOf(onePicker.getValue())
						+ dfs.getDecimalSeparator()
						+ String.valueOf(decimalOnePicker.getValue())
						+ String.valueOf(decimalTwoPicker.getValue()));

				if (price != null) {
					float p = NumericParser.getFloat(price);

					// With minPrice 10, wheels 0,0,0,9,9,9 give 9.99, which is rejected. The toast
					// shows and the dialog stays up so the user can correct the digits.
					if (isPriceValid(p)) {
						priceChangeListener.onPriceChange(p, viewId);
						alertDialog.dismiss();
					} else
						Toast.makeText(
								PApplication.getContext(),
								PApplication.getContext().getString(
										R.string.invalid_job_price),
								Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * A price exactly equal to minPrice passes.
	 */
	private boolean isPriceValid(float price) {
		return price >= minPrice;
	}
}
