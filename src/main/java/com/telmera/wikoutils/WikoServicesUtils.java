package com.telmera.wikoutils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

    /**
     * Opens a URL with a title extra, first through the custom WEBVIEW action and then through a
     * generic ACTION_VIEW. If the fallback also finds no activity, its ActivityNotFoundException
     * reaches the caller.
     */
    public class WikoServicesUtils {
        public static final String INTENT_WEBVIEW_WIKO = "com.telmera.setupwizard.WEBVIEW";
        public static final void openWebViewApp(final Activity activity, String title, String url) {
            try {
                Intent intent = new Intent(INTENT_WEBVIEW_WIKO);
                intent.setData(Uri.parse(url));
                intent.putExtra("EXTRA_POPUP_TITLE", title);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                // The fallback carries the same data and title extra, so a handler that reads
                // EXTRA_POPUP_TITLE sees it either way.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.putExtra("EXTRA_POPUP_TITLE", title);
                activity.startActivity(intent);
            }
        }
    }
