package com.quavorio.picklejobsltd.baseclasses;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.quavorio.picklejobsltd.BuildConfig;
import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.networking.PickleAPI;
import com.quavorio.picklejobsltd.networking.StripeAPI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;

import java.util.HashMap;

/**
 * The application. onCreate sets up what every screen relies on: the database, the API and Stripe
 * settings, the image loader and the push service. The database is opened first, because several
 * classes keep DBAdapter.getInstance() in static fields when they load.
 */
public class PApplication extends Application {

    private static final String TAG = "PApplication";

    private static PApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: Preferences reads getContext() in its static fields.
        instance = this;

        DBAdapter.init(this);
        DBAdapter.getInstance().open();

        PickleAPI.setup(this);
        StripeAPI.setup(this);

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // Release builds use the production keys.
        AirshipConfigOptions options = new AirshipConfigOptions();
        options.developmentAppKey = PickleAPI.URBAN_DEV_API_KEY;
        options.developmentAppSecret = PickleAPI.URBAN_DEV_SECRET;
        options.productionAppKey = PickleAPI.URBAN_API_KEY;
        options.productionAppSecret = PickleAPI.URBAN_SECRET;
        options.inProduction = !BuildConfig.DEBUG;
        options.gcmSender = options.inProduction ? PickleAPI.URBAN_GCM_SENDER : PickleAPI.URBAN_DEV_GCM_SENDER;
        UAirship.takeOff(this, options);
    }

    /**
     * Null until onCreate has run.
     */
    public static PApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static String getStringValue(int resId) {
        return instance.getString(resId);
    }

    public static void showToast(int resId) {
        Toast.makeText(instance, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows why a request failed. A code the client knows has its own text (0: no response
     * reached the app); any other code shows the given message, if there is one.
     *
     * @param code    HTTP status of the failed request, 0 if none arrived
     * @param message text for any other code
     */
    public static void showErrorMessage(int code, String message) {
        switch (code) {
            case 0:
                message = instance.getString(R.string.error_bad_connectivity);
                break;
            case 405:
                message = instance.getString(R.string.error_job_already_paid_for);
                break;
            case 406:
                message = instance.getString(R.string.error_job_not_exists);
                break;
            case 409:
                message = instance.getString(R.string.error_user_banned);
                break;
            case 410:
                message = instance.getString(R.string.error_job_already_assigned);
                break;
        }

        if (message != null && !message.isEmpty()) {
            Toast.makeText(instance, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * There is no analytics service: actions are only logged.
     */
    public void sendAnalyticsAction(String action) {
        Log.d(TAG, action);
    }

    public void sendAnalyticsAction(String action, HashMap<String, String> parameters) {
        Log.d(TAG, action + " " + parameters);
    }
}
