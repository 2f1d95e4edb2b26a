/*
 * Static helpers for profile images. Two overloads load an image from a URL into an ImageView
 * through the Universal Image Loader singleton, and one encodes a Bitmap as a Base64 PNG string.
 */
package com.quavorio.picklejobsltd.services;

import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;

public class CommonService {

    /**
     * A null URL is skipped entirely, so the view keeps whatever it showed before and the listener
     * is never called.
     */
    public static void setProfileImage(String imageUrl, ImageView imageView, ImageLoadingListener listener) {
        if (imageUrl != null) {
            ImageLoader.getInstance().displayImage(imageUrl, imageView, listener);
        }
    }

    /**
     * The same null guard as above, without loading callbacks.
     */
    public static void setProfileImage(String imageUrl, ImageView imageView) {
        if (imageUrl != null) {
            ImageLoader.getInstance().displayImage(imageUrl, imageView);
        }
    }

    /**
     * Returns null for a null bitmap, otherwise the Base64 text of its PNG bytes.
     */
    public static String getBase64EncodedProfileString(Bitmap bitmapImg) {
        String encodedImage = null;
        if (bitmapImg != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmapImg.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream); // convert Bitmap to ByteArrayOutputStream

            byte[] b = byteArrayOutputStream.toByteArray();

            // DEFAULT mode inserts line breaks into longer output.
            encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        }
        return encodedImage;
    }
}
