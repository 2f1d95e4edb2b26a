/*
 * Shows a bottom popup with camera, library and cancel buttons, and starts the chosen image source
 * for a result from the hosting activity. The class extends PopupWindow but builds and shows a
 * separate PopupWindow held in popupWindow, and every dismissal goes through that field. The
 * context is cast to Activity to anchor the popup and to ProfileActivity on the camera path, so it
 * must be one. Results return to that activity under the Constants request codes.
 */
package com.quavorio.picklejobsltd.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.utils.Constants;
import com.quavorio.picklejobsltd.utils.DeviceUtils;

import java.io.File;
import java.io.IOException;

public class ProfileImageSelectorView extends PopupWindow implements View.OnClickListener {
    private Context context;
    private PopupWindow popupWindow;
    private Button bCamera, bLibrary, bCancel;

    public ProfileImageSelectorView(Context context) {
        super(context);
        this.context = context;
        // The popup is shown during construction, so creating the object is enough to display it.
        setSelector();
    }

    private void setSelector() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_profile_image, null);
        // Focus in touch mode lets the root view receive key events, so the back-key listener
        // below can fire.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
                    popupWindow.dismiss();
                // Returning false leaves the back-key event unconsumed after the dismiss.
                return false;
            }
        });
        bCamera = (Button) view.findViewById(R.id.btnCamera);
        bCamera.setOnClickListener(this);
        bLibrary = (Button) view.findViewById(R.id.btnLibrary);
        bLibrary.setOnClickListener(this);
        bCancel = (Button) view.findViewById(R.id.btnCancel);
        bCancel.setOnClickListener(this);
        popupWindow = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Anchored at the bottom of the activity's decor view. The y offset lifts the popup by the
        // height that DeviceUtils reports.
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, DeviceUtils.getBottomNavigationHeight(context));
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.popupWindowAnimation);
        // Focusable is set after the popup is shown, and update() applies that change to the popup
        // already on screen.
        popupWindow.update();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCamera:
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile = null;
                try {
                    // ProfileActivity creates the file before the camera starts. Its URI becomes
                    // EXTRA_OUTPUT, so the camera writes the full image to that file.
                    photoFile = ProfileActivity.createImageFile((ProfileActivity) context);
                } catch (IOException ex) {
                    // No file for the photo: the camera is not started.
                    break;
                }
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                // request code for a camera capture
                ((ProfileActivity) context).startActivityForResult(intentCamera, Constants.PROFILE_PICTURE_CAMERA);
                if (popupWindow != null)
                    popupWindow.dismiss();
                break;
            case R.id.btnLibrary:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // request code for a gallery pick
                ((Activity) context).startActivityForResult(Intent.createChooser(intent, PApplication.getStringValue(R.string.profile_select_profile_picture)), Constants.PROFILE_PICTURE_LIBRARY);
                if (popupWindow != null)
                    popupWindow.dismiss();
                break;
            case R.id.btnCancel:
                if (popupWindow != null)
                    popupWindow.dismiss();
                break;
            default:
                break;
        }
    }
}
