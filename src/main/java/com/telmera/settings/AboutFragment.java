/*
 * Shows the about page in an embedded WebView with a progress wheel, loading the URL from
 * Settings.getAboutURL once per fragment instance. onCreateView inflates the layout, enables
 * JavaScript and installs a client whose onPageFinished sets mIsCguLoaded and hides the wheel.
 * onResume loads the URL only while that flag is false, so coming back to the screen does not
 * reload it. Without a connection it marks the page loaded, hides the wheel and passes the URL to
 * WikoServicesUtils.openWebViewApp instead.
 */
package com.telmera.settings;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telmera.launcher.R;
import com.telmera.utils.NetworkUtils;
import com.telmera.wikotracking.TrackingUtils;
import com.telmera.wikoutils.WikoServicesUtils;

public class AboutFragment extends Fragment{


    private ProgressBar mProgressWheel;
    private WebView mWebViewAbout;

    /**
     * Set by the page-finished callback or by the offline branch; once true, onResume never loads
     * again.
     */
    private boolean mIsCguLoaded = false;



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_about, container, false);

        mProgressWheel = (ProgressBar) root.findViewById(R.id.progress_wheel);

        mWebViewAbout = (WebView) root.findViewById(R.id.webview_about);
        WebSettings webSettings = mWebViewAbout.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The wheel is shown by onResume before loadUrl and hidden here when the page completes.
        mWebViewAbout.setWebViewClient(new WebViewClient(){
            public void onPageFinished(WebView view, String url){
                mIsCguLoaded = true;
                mProgressWheel.setIndeterminate(true);
                mProgressWheel.setVisibility(View.GONE);
            }
        });
        updateToolbar();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The view must already exist, since onCreateView sets mWebViewAbout.
            if (mWebViewAbout != null && !mIsCguLoaded) {
                String URL = Settings.getAboutURL(getActivity().getApplicationContext());
                if (NetworkUtils.isInternetConnected(getActivity().getApplicationContext())) {
                    mProgressWheel.setIndeterminate(true);
                    mProgressWheel.setVisibility(View.VISIBLE);
                    mWebViewAbout.loadUrl(URL);
                } else {
                    // Marking the page loaded here stops the next resume from opening the external
                    // viewer a second time.
                    mIsCguLoaded = true;
                    mProgressWheel.setVisibility(View.GONE);
                    WikoServicesUtils.openWebViewApp(getActivity(), getString(R.string.cgu_title), Settings.getAboutURL(getActivity().getApplicationContext()));
                }
            }
        }catch(Exception e){
            // Any failure while resuming, such as a missing activity, is logged rather than
            // thrown.
            TrackingUtils.getInstance().logException(e);
        }
    }
    /**
     * Leaves the toolbar untouched when the activity has no action bar.
     */
    public void updateToolbar(){
        ActionBar actionBar = getActivity().getActionBar();
        if(actionBar != null) {
            actionBar.setTitle(getString(R.string.settings_about));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
