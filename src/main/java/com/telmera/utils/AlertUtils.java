package com.telmera.utils;

import android.app.Activity;
import android.app.AlertDialog;

public class AlertUtils {

    public interface IAlertCallback {
        /**
         * Both values are the same in every answer showAlert gives.
         */
        void response(boolean positive, boolean now);
    }

    /**
     * Shows a dialog with OK and, when withCancel is set, Cancel. OK answers (true, true); Cancel
     * or dismissing the dialog answers (false, false).
     */
    public static void showAlert(Activity activity, String title, String message, boolean withCancel,
                                 final IAlertCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    // OK dismisses without cancelling, so only this answer is given; a null
                    // callback just closes the dialog.
                    if (callback != null) callback.response(true, true);
                });
        if (withCancel) {
            // Cancel goes through cancel(), so it shares the cancel listener's single answer with
            // back and outside touches.
            builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> dialog.cancel());
        }
        builder.setOnCancelListener(dialog -> {
            if (callback != null) callback.response(false, false);
        });
        builder.show();
    }
}
