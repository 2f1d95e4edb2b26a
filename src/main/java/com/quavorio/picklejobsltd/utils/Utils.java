/*
 * Static helpers used across the app: checks for email input and job dates, file locations under
 * the app's internal storage for images and receipts, PNG writing of bitmaps, and small wrappers
 * around system services for calls, keyboard hiding and connectivity. The path helpers go through
 * the directory helpers, which create their folder when it is missing, so callers get a File under
 * Images or Receipts without making folders themselves. The methods keep no state of their own.
 */
package com.quavorio.picklejobsltd.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quavorio.picklejobsltd.model.PUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class Utils {
	
	public static final int getAPILevel() {
	     return Build.VERSION.SDK_INT;
	}
	
	/**
	 * Null or empty input returns false before the pattern runs, and matches() needs the whole
	 * sequence to be an address, so a trailing space fails.
	 */
	public static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	
	/**
	 * Null returns false, and the date must be strictly later than the moment of the call, so a
	 * date equal to now fails.
	 */
	public static final boolean isValidJobPostDate(Date date) {
		Date currentDate = new Date();
		return (date != null && date.after(currentDate));
	}
	
	public static File getImageDirectory(Context con) {
		
		// The folder is created here, so the image path helpers can hand back a location inside an
		// existing directory.
		File dir = new File(con.getFilesDir()+"/Images");

		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		return dir;
	}
	
	public static File getReceiptDirectory(Context con) {
		
		File dir = new File(con.getFilesDir()+"/Receipts");

		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		return dir;
	}
	
	/**
	 * Builds the path only and does not create the file.
	 */
	public static File getReceiptPath(Context con, String imageName) {
		
		return new File(getReceiptDirectory(con) + "/" + imageName);
	}

	
	public static File getImagePath(Context con, String imageName) {
		
		return new File(getImageDirectory(con) + "/" + imageName);
	}
	
	/**
	 * Looks only in the Images folder, never in Receipts.
	 */
	public static boolean isFileExists(Context con, String imageName) {
		File imagePath = new File(getImageDirectory(con) + "/" + imageName);
		return imagePath.exists();
	}

	/**
	 * ACTION_CALL starts the call at once rather than opening the dialer. Country code and number
	 * are joined with no separator. The method returns true whenever startActivity does not throw.
	 */
	public static boolean callPhone(PUser user, Context context) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+user.getPhoneCountryCode()+user.getPhoneNumber()));
        context.startActivity(intent);
		return true;
	}

	
	/**
	 * A null file is logged and skipped, and an existing file is overwritten. A file that does not
	 * exist yet is left unwritten. PNG is lossless, so the quality value of 100 has no effect.
	 */
	public static void saveImage(File image, Bitmap bmp){

		if (image == null){
			Log.d("Utils",
					"Error creating media file, check storage permissions: ");
			return;
		}

		try {
			if (image.exists()) {
				FileOutputStream fos = new FileOutputStream(image);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();

			}
		} catch (FileNotFoundException e) {
			Log.d("Utils", "File not found: " + e.getMessage());
		} catch (IOException e) {
			Log.d("Utils", "Error accessing file: " + e.getMessage());
		}

	}
	
	/**
	 * Unlike saveImage, this creates the file in the cache directory first (createNewFile does
	 * nothing if it already exists) and then writes the bitmap into it.
	 */
	public static void createCachedImage(Context con, String fileName, Bitmap bmp) {
		try {
			File file = new File(con.getCacheDir() + File.separator + fileName);
			file.createNewFile();
			
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			
		} catch (FileNotFoundException e) {
			Log.d("Utils", "File not found: " + e.getMessage());
		} catch (IOException e) {
			Log.d("Utils", "Error accessing file: " + e.getMessage());
		}
	}
	
	public static void hideKeyboard(Activity context) {
		View v = context.getCurrentFocus();
		// With no focused view there is no window token to pass, so nothing is hidden.
		if(v != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	public static boolean checkNetworkStatus(Activity context) {
		ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
	    // True only when there is an active network and it reports itself connected.
	    return networkInfo != null && networkInfo.isConnected();
	}

}
