/*
 * Spinner adapter for dialing codes that shows only the code when closed and the code with its
 * country name in the drop-down. The constructor puts a given code in slot 0 in place of the first
 * entry so the closed spinner shows it; the first time the drop-down is built, the saved entry is
 * put back and slot 0 is never swapped again.
 */
package com.quavorio.picklejobsltd.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavorio.picklejobsltd.R;

public class CountryCodeAdapter extends ArrayAdapter<String> {
    private Context context;
    String[] codeList;
    private String[] countryLists;
    String firstElement;
    /**
     * True until the drop-down is first drawn; it gates the one-time restore of slot 0.
     */
    boolean isFirstTime;

    public CountryCodeAdapter(Context ctx, int txtViewResourceId, String[] objects,String[] countryLists,String code) {
        super(ctx, txtViewResourceId, objects);
        this.codeList = objects;
        isFirstTime = true;
        context = ctx;
        this.countryLists = countryLists;
        setDefaultText(code);
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        // The restore runs before the row is built, so even the first drop-down row at position 0
        // shows the saved entry.
        if(isFirstTime){
            resetDefaultText();
        }
        return getCustomView(position, prnt, true);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        notifyDataSetChanged();
        return getCustomView(pos, prnt, false);
    }

    /**
     * Inflates a new view on every call, since no convertView is passed in. countryLists must be
     * at least as long as codeList, or the lookup at a later position throws.
     */
    public View getCustomView(int position, ViewGroup parent,boolean isSelected) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mySpinner = inflater.inflate(R.layout.spinner_country_code, parent, false);

        TextView tCode = (TextView) mySpinner.findViewById(R.id.txtCode);
        tCode.setText(codeList[position]);

        TextView tCountry = (TextView) mySpinner.findViewById(R.id.txtCountry);
        tCountry.setText(countryLists[position]);

        // The closed spinner: the country name is hidden and the code shown alone; a code equal to
        // the hint string is drawn in the hint color, any other in white.
        if(!isSelected){
            tCountry.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            tCode.setLayoutParams(lp);
            if(tCode.getText().equals(context.getString(R.string.signup_hint_country_code))){
                tCode.setTextColor(context.getResources().getColor(R.color.pFiledHintBlue));
            }else{
                tCode.setTextColor(context.getResources().getColor(R.color.pWhite));
            }
            tCode.setGravity(Gravity.CENTER_HORIZONTAL);
            tCode.setGravity(Gravity.CENTER_VERTICAL);
        }
        return mySpinner;
    }

    /**
     * codeList is the array given to super, which ArrayAdapter wraps with Arrays.asList, so this
     * write changes what the adapter shows and the caller's array too. For example {"A","B"} with
     * code "X" becomes {"X","B"}, and firstElement keeps "A".
     */
    public void setDefaultText( String code){
        firstElement = codeList[0];
        codeList[0]=code;
    }

    public void resetDefaultText(){
        codeList[0]=firstElement;
        isFirstTime = false;
    }
}
