/*
 * Bottom popup offering a share action and an ignore button, shown as soon as it is constructed.
 * Sharing opens a ShareHelper dialog and, when posting succeeds, logs an analytics event and POSTs
 * a promotion entry for the logged-in user. The ignore button and dismiss both close the inner
 * popup and notify the OnDismissListener supplied by the caller.
 */
package com.quavorio.picklejobsltd.job;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.baseclasses.PickleFragmentActivity;
import com.quavorio.picklejobsltd.enumeration.EHttp;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.model.requests.PromotionEnter;
import com.quavorio.picklejobsltd.networking.APIData;
import com.quavorio.picklejobsltd.networking.PickleAPI;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.utils.DeviceUtils;
import com.quavorio.picklejobsltd.utils.ShareHelper;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * As in FilterView, the visible window is the inner popupWindow, not this PopupWindow itself.
 */
public class FixerView extends PopupWindow implements View.OnClickListener{

	private PickleFragmentActivity activity;
	private Button ignoreNow;
	private ImageButton bShare;
    private PopupWindow popupWindow;
    private OnDismissListener mOnDismissListener;

	/**
	 * Construction both builds and displays the popup, so callers make no separate show call.
	 */
	public FixerView(PickleFragmentActivity activity, OnDismissListener onDismissListener) {
		super(activity);
		this.activity = activity;
        mOnDismissListener = onDismissListener;
		bindViews();
	}

	private void bindViews() {
		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout proView = (RelativeLayout) layoutInflater.inflate(R.layout.popup_fixerforthreday, null);
		ignoreNow = (Button) proView.findViewById(R.id.btnIngoreFixerForTheDay);
		ignoreNow.setOnClickListener(this);
        bShare = (ImageButton) proView.findViewById(R.id.imShare);
        bShare.setOnClickListener(this);
        // Height comes from DeviceUtils, and the y offset below lifts the popup above the bottom
        // navigation area.
        popupWindow = new PopupWindow(proView, ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.getPopUpHeight());
        popupWindow.showAtLocation(proView,Gravity.BOTTOM , 0, DeviceUtils.getBottomNavigationHeight(activity));
        // Focusability is set after showing, and update applies it to the live window.
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.popupWindowAnimation);
        popupWindow.update();
	}

    @Override
    public void dismiss(){
        super.dismiss();
        if(popupWindow != null){
            popupWindow.dismiss();
            mOnDismissListener.onDismiss();
        }
    }

	/**
	 * Returns a new Gson instance on each call.
	 */
	public Gson GSON(){
		return new Gson();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imShare:
            ShareHelper helper = new ShareHelper(activity);
            // All work happens in the success callback; onError leaves the popup and its state as
            // they were.
            helper.showShareDialogFixerForTheDay(new ShareHelper.OnPostingCompleteListener() {
                @Override
                public void onPostSuccessfully(final String medium, final String username) {
                    // The medium and username from the share result become the JSON body of the
                    // request.
                    PromotionEnter promotionEnter = new PromotionEnter(medium, username);
                    String jsonData = promotionEnter.toJsonString();
                    HashMap<String, String> parameters = new HashMap<>();
                    // The analytics event records which medium the user shared through.
                    parameters.put(FixerView.this.activity.getResources().getString(R.string.fixer_type), medium);
                    PApplication.getInstance().sendAnalyticsAction(FixerView.this.activity.getString(R.string.label_job_fixer_for_the_day), parameters);
                    // Posts to the enterPromotion endpoint built from the logged-in user's
                    // username, tagged REQUEST_ENTER_PROMOTION for the response handler.
                    new VPAPIRequest(FixerView.this.activity,null).execute(new APIData(PickleAPI.enterPromotion("2", UserService.getLoggedInUser().getUsername())
                            , jsonData,
                            EHttp.POST,
                            activity,
                            ERequest.REQUEST_ENTER_PROMOTION,
                            true));
                }

                @Override
                public void onError(String errorMessage) {

                }
            });
			break;
		case R.id.btnIngoreFixerForTheDay:
            // Ignoring closes only the inner popup, unlike dismiss, which also closes this window,
            // and then notifies the listener.
            popupWindow.dismiss();
            mOnDismissListener.onDismiss();
			break;
		default:
			break;
		}

	}

}
