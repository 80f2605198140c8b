package org.cocos2dx.cpp;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import dev.axmol.lib.AxmolActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Although it extends AxmolActivity, every member is static and works through
 * AppActivity.getsActivity() or AxmolActivity.getContext(), not through an instance of this class.
 */
public class ApplicationManager extends AxmolActivity {
    private static final String TAG = ApplicationManager.class.getSimpleName();

    public ApplicationManager() {
    }

    public static String getApplicationPackageName() {
        Log.v(TAG, "getApplicationPackageName");
        return "com.example.dinowater";
    }

    // Maps the mobile country code of the CDMA home operator to an ISO country code
    @SuppressLint("PrivateApi")
    private static String getCDMACountryIso() {
        try {
            // SystemProperties.get is a hidden static method, so it is reached by reflection; for
            // a static method, invoke ignores the receiver argument.
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = systemProperties.getMethod("get", String.class);
            String operatorNumeric = (String)getMethod.invoke(systemProperties, "ro.cdma.home.operator.numeric");
            // Only the first three characters are used: for "310260" the prefix 310 falls into the
            // US case. Shorter strings skip the switch, and a non-numeric prefix throws
            // NumberFormatException, which the RuntimeException catch absorbs.
            if (operatorNumeric != null && operatorNumeric.length() >= 3) {
                int mobileCountryCode = Integer.parseInt(operatorNumeric.substring(0, 3));
                switch(mobileCountryCode) {
                    case 204:
                        return "NL";
                    case 232:
                        return "AT";
                    case 247:
                        return "LV";
                    case 255:
                        return "UA";
                    case 262:
                        return "DE";
                    case 283:
                        return "AM";
                    case 310:
                    case 311:
                    case 312:
                    case 316:
                        return "US";
                    case 330:
                        return "PR";
                    case 414:
                        return "MM";
                    case 434:
                        return "UZ";
                    case 450:
                        return "KR";
                    case 455:
                        return "MO";
                    case 460:
                        return "CN";
                    case 619:
                        return "SL";
                    case 634:
                        return "SD";
                }
            }
        } catch (RuntimeException | IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {

        }
        // An unlisted code, a missing property or any reflection failure all end here with null,
        // which the caller treats as no answer.
        return null;
    }

    /**
     * Tries the SIM country, then either the CDMA home operator or the network country, then the
     * first configured locale, and takes the first two-letter value in lower case. For example,
     * SIM "" and network "DE" give "de". If no source qualifies, the literal "01" is returned.
     */
    private static String getDeviceCountryCode(Context context) {
        String country;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            country = telephonyManager.getSimCountryIso();
            if (country != null && country.length() == 2) {
                return country.toLowerCase();
            }
            // CDMA devices use the home-operator property instead of the network country.
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                country = getCDMACountryIso();
            } else {
                country = telephonyManager.getNetworkCountryIso();
            }
            if (country != null && country.length() == 2) {
                return country.toLowerCase();
            }
        }
        // A null TelephonyManager skips straight to this locale check; getLocales() requires API
        // 24.
        country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        if (country != null && country.length() == 2) {
            return country.toLowerCase();
        }
        return "01";
    }

    public static String getDeviceName() {
        Log.v(TAG, "getDeviceName");
        // Joined with a hyphen, so BRAND "google" and MODEL "Pixel 7" give "google-Pixel 7".
        return Build.BRAND + "-" + Build.MODEL;
    }

    public static String getDeviceOSVersion() {
        Log.v(TAG, "getDeviceOSVersion");
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceUDID() {
        Log.v(TAG, "getDeviceUDID");
        // Uses AxmolActivity's context rather than AppActivity.
        return Settings.Secure.getString(AxmolActivity.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Passes the application context of the current AppActivity; see getDeviceCountryCode for the
     * fallback order and the "01" result.
     */
    public static String getUserCountryCode() {
        return getDeviceCountryCode(AppActivity.getsActivity().getApplicationContext());
    }

    public static int getVersionCode() {
        try {
            // Reads the int versionCode of this app's own package; 0 is returned if the package
            // lookup throws.
            return AppActivity.getsActivity().getPackageManager().getPackageInfo(AppActivity.getsActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getVersionName() {
        try {
            // Same lookup as getVersionCode, but yields versionName, or "0.0" when the lookup
            // fails.
            return AppActivity.getsActivity().getPackageManager().getPackageInfo(AppActivity.getsActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "0.0";
        }
    }

    /**
     * Works in two asynchronous steps: requestReviewFlow fetches a ReviewInfo, and only on success
     * is launchReviewFlow started with it. The method returns at once, and neither outcome reaches
     * the caller.
     */
    public static void inAppReview()
    {
        Log.v(TAG, "FPG test inAppReview start");
        ReviewManager manager = ReviewManagerFactory.create(AppActivity.getsActivity());
        Task<ReviewInfo>   task = manager.requestReviewFlow();

        // listen for task completion
        task.addOnCompleteListener(new OnCompleteListener<ReviewInfo>()
        {
            @Override
            public void onComplete(Task<ReviewInfo> requestTask)
            {
                if (requestTask.isSuccessful())
                {
                    Log.v(TAG, "FPG test inAppReview requestTask successfull");
                    ReviewInfo reviewInfo = requestTask.getResult();
                    Task<Void> flow = manager.launchReviewFlow(AppActivity.getsActivity(), reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>()
                    {
                        @Override
                        public void onComplete(Task<Void> launchTask)
                        {
                            // Runs when the launch task completes, whatever its result, and only
                            // logs.
                            Log.v(TAG, "FPG test inAppReview launchTask successfull reviewInfo: " + reviewInfo.describeContents());
                        }
                    });
                }
                else
                {
                    Log.v(TAG, "FPG test inAppReview requestTask failed");
                }
            }
        });
    }

    public static boolean isConnectedToInternet() {
        // No active network gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager)AppActivity.getsActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // isConnected() must also be true, so a network that exists but is still connecting gives
        // false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns true when getPackageInfo finds the package and false when it throws
     * NameNotFoundException.
     */
    public static boolean isGameInstalledWithPackageName(String gameAppPackageName)
    {
        PackageManager pm  = AppActivity.getsActivity().getPackageManager();
        try {
            pm.getPackageInfo(gameAppPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static boolean isLowRamDevice() {
        try {
            ActivityManager am = (ActivityManager) AppActivity.getsActivity().getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) return false;
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // Either the system low-RAM flag or total memory at or below 3 GiB (3221225472 bytes)
            // counts as low RAM. The long literals keep the product from overflowing int.
            return am.isLowRamDevice() || mi.totalMem <= 3L * 1024L * 1024L * 1024L;
        } catch (Exception e) {
            Log.w(TAG, "isLowRamDevice check failed", e);
            // Any failure, including a missing activity, reports not-low-RAM.
            return false;
        }
    }

    /**
     * Formats the text as "E/<tag>: <message>" before passing it on: tag "Net" and message
     * "timeout" give "E/Net: timeout".
     */
    public static void log(String message, String tag) {
        FirebaseManager.crashlyticsLog("E/" + tag + ": " + message);
    }

    public static void openPlayStoreOption1(String fullPackageName, String source)
    {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + fullPackageName + "&referrer=utm_source%3D" + source));

            boolean marketFound = false;

            // find all applications able to handle our marketIntent
            final List<ResolveInfo> otherApps = AppActivity.getsActivity().getPackageManager().queryIntentActivities(marketIntent, 0);
            for (ResolveInfo otherApp: otherApps)
            {
                // look for Google Play application
                if (otherApp.activityInfo.applicationInfo.packageName.equals ("com.android.vending"))
                {
                    final ActivityInfo otherAppActivity = otherApp.activityInfo;
                    final ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                    );
                    // make sure it does NOT open in the stack of your activity
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // task reparenting if needed
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    // if the Google Play was already open in a search result
                    //  this make sure it still go to the app page you requested
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // this make sure only the Google Play app is allowed to
                    // intercept the intent
                    marketIntent.setComponent(componentName);

                    // intent is set so we do not to continue to look for other apps
                    // able to handle the market intent (loop)
                    marketFound = true;

                    // Android 8.0 and 8.1 open the web page instead of Google Play
                    if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                            || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1)
                        marketFound = false;
                    // The break ends the search even when the version check has cleared
                    // marketFound, so only the first matching entry is considered.
                    break;
                }
            }

            // prepare the http fallback intent
            final Intent httpIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + fullPackageName + "&referrer=utm_source%3D" + source));
            //
            // first try to open Google Play application
            //  then open web browser
            // if both fail just log that.
            if (marketFound)
            {
                try
                {
                    AppActivity.getsActivity().startActivity (marketIntent);
                    // Returning here skips the web fallback once the market intent has started.
                    return;
                }
                catch (Exception e)
                {
                    Log.v(TAG, "openPlayStoreOption1: market intent failed for " + fullPackageName);
                }
            }
            // Reached when no Play activity matched, on API 26 or 27, or when starting the market
            // intent threw.
            try
            {
                AppActivity.getsActivity().startActivity (httpIntent);
            }
            catch (Exception e)
            {
                Log.v(TAG, "openPlayStoreOption1: no activity for " + fullPackageName);
            }
        }

    /**
     * Unlike option 1, no specific component is chosen, so the system picks the handler. Only
     * ActivityNotFoundException triggers the web fallback; any other exception from the first
     * start propagates to the caller.
     */
    public static void openPlayStoreOption2(String fullPackageName, String source)
    {

        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + fullPackageName + "&referrer=utm_source%3D" + source));
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   // make sure it does NOT open in the stack of your activity
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); // task reparenting if needed
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // if the Google Play was already open in a search result this make sure it still go to the app page you requested
            AppActivity.getsActivity().startActivity(marketIntent);
        }
        catch (ActivityNotFoundException anfe)
        {
            try
            {
                AppActivity.getsActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + fullPackageName + "&referrer=utm_source%3D" + source)));
            }
            catch (Exception e)
            {
                Log.v(TAG, "openPlayStoreOption2: no activity for " + fullPackageName);
            }
        }
    }

    /**
     * Same market-then-web pattern, applied to this app's own page; the id comes from
     * getApplicationPackageName(), and the web fallback uses https.
     */
    public static void rateApp() {
        try {
            Intent intent = rateIntentForUrl("market://details");
            AppActivity.getsActivity().startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = rateIntentForUrl("https://play.google.com/store/apps/details");

            try {
                AppActivity.getsActivity().startActivity(intent);
            } catch (Exception e) {
                Log.v(TAG, "rateApp: no activity for the store page");
            }
        }
    }

    private static Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getApplicationPackageName())));
        // NO_HISTORY keeps the store page out of the back stack once the user leaves it, and
        // NEW_DOCUMENT with MULTIPLE_TASK opens it as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }

    public static void recordNonFatal(String domain, int code, String message) {
        // Flattens the error to "domain/code: message": domain "net", code 404 and message
        // "missing" give "net/404: missing".
        FirebaseManager.crashlyticsRecordException(domain + "/" + code + ": " + message);
    }

    /**
     * Forwards any key/value pair to crashlyticsSetKey; setUserEmail and setUserName below are the
     * same call with the fixed keys "email" and "username".
     */
    public static void setString(String key, String value) {
        Log.v(TAG, "setString");
        FirebaseManager.crashlyticsSetKey(key, value);
    }

    public static void setUserEmail(String email) {
        Log.v(TAG, "setUserEmail");
        FirebaseManager.crashlyticsSetKey("email", email);
    }

    public static void setUserIdentifier(String identifier) {
        Log.v(TAG, "setUserIdentifier");
        // Unlike the other user setters, this goes to crashlyticsSetUserId rather than to a custom
        // key.
        FirebaseManager.crashlyticsSetUserId(identifier);
    }

    public static void setUserName(String userName) {
        Log.v(TAG, "setUserName");
        FirebaseManager.crashlyticsSetKey("username", userName);
    }

    public static void showPopUpRate()
    {
        // Only logs and delegates to rateApp; no popup is built here.
        Log.v(TAG, "showPopUpRate");
        rateApp();
    }

    public static void showToast(final String msg) {
        // The toast is posted with runOnUiThread, so this method can return before it appears; msg
        // is final so the Runnable can capture it.
        AppActivity.getsActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppActivity.getsActivity(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void startGameFromPlayStoreWithPackageName(String gameAppPackageName, String source)
    {
        Log.v(TAG, "FPG test gpsOpenType: 1");
        // Always takes the component-resolving path of openPlayStoreOption1.
        openPlayStoreOption1(gameAppPackageName, source);
    }

    public static void startInstalledGameWithPackageName(String gameAppPackageName)
    {
        Intent appIntent = null;
        try
        {
            // First search for the launch Intent.
            PackageManager manager = AppActivity.getsActivity().getPackageManager();
            // getLaunchIntentForPackage returns null when the package has no launcher entry or is
            // absent; an exception also leaves appIntent null.
            appIntent = manager.getLaunchIntentForPackage(gameAppPackageName);
        }
        catch (Exception e)
        {
        }

        if (appIntent == null)
        {
            // If there is no launch Intent then redirect the user to Play Store.
            appIntent = new Intent(Intent.ACTION_VIEW);
            String gameAppPlayStoreUrl = "market://details?id=" + gameAppPackageName;
            appIntent.setData(Uri.parse(gameAppPlayStoreUrl));

        }
        // NEW_TASK starts the target outside this activity's task, for both the launch intent and
        // the store fallback.
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try
        {
            AppActivity.getsActivity().startActivity(appIntent);
        }
        catch (Exception e)
        {
            Log.v(TAG, "startInstalledGameWithPackageName: no activity for " + gameAppPackageName);
        }
    }

    /**
     * Integer division truncates: 3.5 GiB total (3758096384 bytes) / 1048576 gives 3584. A failure
     * or a missing ActivityManager yields 0.
     */
    public static int totalMemoryMB() {
        try {
            ActivityManager am = (ActivityManager) AppActivity.getsActivity().getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) return 0;
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            return (int) (mi.totalMem / (1024L * 1024L));
        } catch (Exception e) {
            Log.w(TAG, "totalMemoryMB failed", e);
            return 0;
        }
    }
}
