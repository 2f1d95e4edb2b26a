/*
 * A popup window that shows an editable share message, centred over an activity's window, as soon
 * as the object is constructed. The constructor stores the context, message and callback, then
 * setShareMessage inflates the layout, fills the text field, builds an inner PopupWindow and
 * displays it. The callback interface is declared here for share results and authorisation
 * failures.
 */
package com.quavorio.picklejobsltd.services;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.quavorio.picklejobsltd.R;

/**
 * Although this class extends PopupWindow, the window actually displayed is the inner popupWindow
 * field, not this instance.
 */
public class SocialShareView extends PopupWindow {

    /**
     * Created and shown inside setShareMessage, so it is non-null once the constructor returns.
     */
    private PopupWindow popupWindow;
    private String message;
    private Context context;
    private OnSocialShareListener onSocialShareListener;

    public SocialShareView(Context context, String message, OnSocialShareListener onSocialShareListener) {
        super(context);
        this.context = context;
        this.message = message;
        this.onSocialShareListener = onSocialShareListener;

        setShareMessage();
    }

    private void setShareMessage() {
        // Uses the stored context, which must already be set before this method runs.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing a null parent means any layout params on the layout's root element are ignored;
        // the popup's own width and height given below apply instead.
        View popupView = inflater.inflate(R.layout.dialog_share_message, null);

        EditText shareMessage = (EditText) popupView.findViewById(R.id.edtShareMessage);
        shareMessage.setText(this.message);

        ImageButton btnShareMessage = (ImageButton) popupView.findViewById(R.id.imShareMessage);

        btnShareMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Full screen width, with the height set by the inflated content.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The context must be an Activity, otherwise the cast throws ClassCastException. Its decor
        // view must also already be attached to a window for showAtLocation to work.
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // Set after the window is already showing, so it only takes effect through the update()
        // call that follows.
        popupWindow.setFocusable(true);

        popupWindow.setAnimationStyle(R.style.popupWindowAnimation);

        // Applies the focusable and animation changes to the popup that is already on screen.
        popupWindow.update();


    }

    /**
     * Callback contract for share outcomes; implementations receive either a success flag or an
     * authorisation failure.
     */
    public interface OnSocialShareListener {
        void onSuccessFullShare(boolean result);

        void onAuthorisationFailure();
    }
}
