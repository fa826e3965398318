/*
 * Wraps the Play in-app review API: launchReviewFlow first requests a ReviewInfo from a lazily
 * created ReviewManager, then, on success, launches the review flow over the MainActivity instance
 * and reports the outcome to an optional listener. The test-mode flag passed to the constructor
 * decides both whether a fake manager is used and whether log messages are written.
 */
package com.evvobex.alchemyclassic.support;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.android.play.core.tasks.Task;
import com.evvobex.alchemyclassic.MainActivity;

import org.apache.cordova.LOG;

public class AppRate {
    /**
     * Receives one of the two outcomes for each review attempt; onRateFailed gets a message built
     * from the failing task's exception.
     */
    public interface AppRateListener {
        public void onRateSuccess();
        public void onRateFailed(String error);
    }

    private static final String TAG = "AppRate";
    private ReviewManager reviewManager;
    private Boolean isTestMode;

    public AppRate(Boolean isTestMode) {
        this.isTestMode = isTestMode;
    }

    /**
     * Runs as a two-stage asynchronous chain, because launching needs the ReviewInfo that the
     * request returns. The second task therefore starts only inside the first task's completion
     * listener. The callback may be null, in which case outcomes are only logged.
     */
    public void launchReviewFlow(AppRateListener callback) {
        Task<ReviewInfo> request = getReviewManager().requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object time to launch the flow
                log("request review success");
                final ReviewInfo reviewInfo = task.getResult();
                // Both stages go through getReviewManager, so they share the same cached manager.
                Task<Void> flow = getReviewManager().launchReviewFlow(MainActivity.getInstance(), reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    if (task2.isSuccessful()) {
                        log("launch review success");
                        if (callback != null)
                            callback.onRateSuccess();
                    } else {
                        Exception ex = task2.getException();
                        log("Failed to launch review - " + ex.getMessage());
                        if (callback != null)
                            callback.onRateFailed("Failed to launch review - " + ex.getMessage());
                    }
                });
            } else {
                // There was some problem, continue regardless of the result.
                Exception ex = task.getException();
                log("Failed to launch review" + ex.getMessage());

                if (callback != null)
                    callback.onRateFailed("Failed to launch review flow - " + ex.getMessage());
            }
        });
    }

    public Boolean getTesMode() {
        return isTestMode;
    }

    /**
     * The manager is created on first use rather than in the constructor, so
     * MainActivity.getInstance() is read when a review is first requested. isTestMode is unboxed
     * here, so a null flag would throw a NullPointerException.
     */
    private ReviewManager getReviewManager() {
        if (reviewManager == null) {
            MainActivity activity = MainActivity.getInstance();
            if (isTestMode) {
                /*
                * Dummy implementation to test the review flow without calling Google Play.
                */
                reviewManager = new FakeReviewManager(activity);
            } else {
                /*
                 * Use Google Play in-app review API to implement the flow.
                 */
                reviewManager = ReviewManagerFactory.create(activity);
            }
        }

        return reviewManager;
    }

    /**
     * Messages are written only in test mode, so in production this method does nothing.
     */
    private void log(String message) {
        if (isTestMode) {
            LOG.d(TAG, message);
        }
    }

    /**
     * Returns true without querying the review manager.
     */
    public boolean isAppReviewAvailable() {
        return true;
    }
}
