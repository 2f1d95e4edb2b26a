/*
 * Shows a one-off tip in a full-width, non-focusable popup inflated from popup_pinch_alert at a
 * fixed spot on screen. Closing it dismisses the popup and records through
 * Preferences.setJobInfo(true) that the tip has been seen, which Preferences.isTipsEnabled reads
 * back later.
 */
package com.quavorio.picklejobsltd.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavorio.picklejobsltd.R;

public class PicklePinchInView extends PopupWindow {

    private PopupWindow popupWindow;
    RelativeLayout view;
    private TextView infoView;
    private ImageButton bClose;

    public PicklePinchInView(Context context){
        super(context);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = (RelativeLayout) inflater.inflate(R.layout.popup_pinch_alert, null);

        infoView = (TextView)view.findViewById(R.id.txtInfo);
        bClose = (ImageButton) view.findViewById(R.id.imClose);

        bClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null)
                    popupWindow.dismiss();

                // Only the close button writes this flag; dismissing the popup any other way
                // leaves it unchanged.
                Preferences.setJobInfo(true);
            }
        });
        // Height wraps the message. This inner popup is the one shown and dismissed, not the
        // instance itself.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
    }

    public void setMessage(String message){
        infoView.setText(message);
    }

    public void show(View prnt){
        // Placed at the window's left edge, 340 pixels down, wherever the parent view sits; the
        // parent only supplies the window to attach to.
        popupWindow.showAtLocation(prnt, Gravity.NO_GRAVITY, 0, 340);
        popupWindow.setFocusable(false);
        popupWindow.update();
    }

}
