/*
 * Shows a short text message in a non-focusable popup inflated from popup_info_alert, with a close
 * button that dismisses it. The constructor inflates the layout and builds an inner PopupWindow
 * around it. setMessage fills the text, and show places that inner popup relative to an anchor
 * view.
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

public class PickleInfoView extends PopupWindow {

    private ImageButton bClose;

    /**
     * The popup that show displays and the close button dismisses; the instance's own PopupWindow
     * state is not used by either.
     */
    private PopupWindow popupWindow;
    private TextView infoView;

    RelativeLayout view;

    public PickleInfoView(Context context){
        super(context);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = (RelativeLayout) inflater.inflate(R.layout.popup_info_alert, null);

        infoView = (TextView) view.findViewById(R.id.txtInfo);
        bClose = (ImageButton) view.findViewById(R.id.imClose);

        bClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null)
                    popupWindow.dismiss();
            }
        });
        // The popup is full width, and its height comes from DeviceUtils.getInfoMessageWidth().
        // Making it non-focusable leaves key focus with the window underneath.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, DeviceUtils.getInfoMessageWidth());
        popupWindow.setFocusable(false);
    }

    /**
     * Set your popup message
     * @param message - message
     */
    public void setMessage(String message){
        infoView.setText(message);
    }

    /**
     * Show info
     * @param view
     */
    public void show(View view){
        // The offsets are the anchor's position relative to its parent, moved 5 pixels up and
        // left, and are applied with top gravity in the anchor's window. The update call then
        // applies the current settings to the open popup.
        popupWindow.showAtLocation(view, Gravity.TOP, (int)(view.getX() - 5), (int)(view.getY() - 5));
        popupWindow.update();
    }

}
