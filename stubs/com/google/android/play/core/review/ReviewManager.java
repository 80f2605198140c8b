// Stand-in for the Play Store's in-app review (a store service): the request succeeds and the
// launch is logged; no review dialog is shown.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class ReviewManager {
    private static final String TAG = "ReviewManager";

    public Task<ReviewInfo> requestReviewFlow() {
        Log.i(TAG, "requestReviewFlow");
        // The token comes back at once, without contacting the Play Store.
        return new Task<>(true, new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i(TAG, "launchReviewFlow for " + activity.getClass().getSimpleName());
        return new Task<>(true, null);
    }
}
