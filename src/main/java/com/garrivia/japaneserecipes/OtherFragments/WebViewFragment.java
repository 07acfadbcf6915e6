/*
 * Shows a web page inside the app. onCreateView reads the url and flags from the fragment
 * arguments and appends AppState's query string when asked. It derives saveInstance, hideToolbar
 * and offlineCacheEnabled from markers in the url and rewrites the url for the feedback and
 * referral cases. It then hands the page to RecipeWebViewClient and either loads it or shows a
 * no-connection dialog. That dialog's RetryClickListener reads webView, progressWheel, url and
 * offlineCacheEnabled, so these are set before it can appear. The lifecycle overrides pass resume,
 * pause and destroy on to the web view and restore the toolbar and title.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.RecipeWebViewClient;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewFragment extends Fragment {
    WebView webView;
    View rootView;
    ProgressWheel progressWheel;
    /**
     * Final address after the arguments, query string and feedback or referral rewrites;
     * RetryClickListener reloads exactly this value.
     */
    String url;
    AppState appState;
    String title;
    /**
     * All three start false and are only ever set to true, from markers in the url; hideToolbar is
     * applied in onResume, and offlineCacheEnabled lets the page load with no network.
     */
    boolean saveInstance = false, hideToolbar = false, offlineCacheEnabled = false;

    // lets the retry listener build the error dialog
    static AlertDialog errorDialogFor(WebViewFragment fragment, String errorMsg) {
        return fragment.createErrorDialog(errorMsg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With saveInstance set by an earlier pass, the same rootView, web view and loaded page
        // are returned as they are, so coming back to the fragment does not reload the page.
        if (rootView == null || !saveInstance) {
            rootView = inflater.inflate(R.layout.webview_fragment, container,
                    false);
            // Outside MainActivity, or if the cast fails, a fresh AppState is built so appState is
            // never left null for the steps below.
            try {
                if (getActivity() instanceof MainActivity)
                    appState = ((MainActivity) getActivity()).appState;
                else appState = new AppState(getActivity(), null);
            } catch (Exception ex) {
                appState = new AppState(getActivity(), null);
            }
            try {
                // Without arguments, url stays null; each later url check then throws inside its
                // own try block and is printed.
                url = getArguments().getString("url");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // When the params argument is true, a url that already has a "?" gets
                // buildQueryStringAmp appended, for example "page.php?a=1"; one without a "?",
                // such as "page.php", gets buildQueryString.
                if (getArguments().getBoolean("params"))
                    if (url.contains("?"))
                        url += appState.buildQueryStringAmp();
                    else url += appState.buildQueryString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            webView = (WebView) rootView.findViewById(R.id.webView_main);
            progressWheel = (ProgressWheel) rootView
                    .findViewById(R.id.progress_wheel);

            try {
                // Pages that ask for offline categories get the offline cache's slugs as an
                // offlineCats cookie for that url, set before loading so the first request already
                // carries it.
                if (url.contains("requestofflinecats=true")) {

                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setCookie(url, "offlineCats=" + appState.offlineCache.getOfflineSlugs());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // JavaScript, the chrome client and the cache settings are applied here, ahead of
                // the loadUrl below, so they are in effect for the first load.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebChromeClient(new WebViewChromeClient(this));
                configureWebView(webView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (getArguments().containsKey("title"))
                    title = getArguments().getString("title");
                else title = getString(R.string.app_name);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                try {
                    // Markers are plain substring checks anywhere in the url:
                    // "x.php?saveinstance=true&hidetoolbar=true" sets both flags.
                    if (url.contains("saveinstance=true"))
                        saveInstance = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (url.contains("hidetoolbar=true"))
                        hideToolbar = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }



                try {
                    // Offline mode needs both the url marker and the offline cache accepting this
                    // url.
                    if (url.contains("enableappcache=true") && appState.offlineCache.isEnabledFor(url))
                        offlineCacheEnabled = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                /* load the help/support chat page for feedback */
                try {
                    if (getArguments().getBoolean("feedback")) {
                        // The feedback case replaces the url entirely with a Base64-stored base
                        // address, the account email and AppState's query string, so any url from
                        // the arguments is dropped.
                        byte[] data = Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9jb29rYm9va3Byby9jaGF0LnBocD9zZW5kZXI9",
                                Base64.DEFAULT);
                        url = new String(data) + AppState.email + appState.buildQueryStringAmp();
                        try {
                            AppState.trackEvent("Settings", "Feedback page loaded", "Language- " + AppState.language + " Country- " + AppState.simCountry,
                                    false);
                            Map<String, String> params = new HashMap<>();
                            params.put("url", url);
                            params.put("country", AppState.simCountry);
                            params.put("language", AppState.language);
                            params.put("email", AppState.userEmail + " " + AppState.email);
                            FlurryAgent.logEvent("Chat - Help/Support", params);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        getActivity().setTitle(getString(R.string.helpCenterChatTitle));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    boolean ref = getArguments().getBoolean("referal");
                    // When no referral key is known yet, MainActivity is asked to fetch one; the
                    // key is read just below, so whatever fetchReferral has stored by then is what
                    // the url gets.
                    if (ref && AppState.referralKey.isEmpty()) {
                        ((MainActivity) getActivity()).fetchReferral();
                    }
                    if (ref) {
                        try {
                            AppState.trackEvent("Referral", "User opened referal webview page", AppState.simCountry,
                                    false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Parameters are appended with "&": "ref.php?x=1" with key abc becomes
                        // "ref.php?x=1&refKey=abc&social=".
                        url += "&refKey=" + AppState.referralKey;
                        url += "&social=";
                        try {
                            AppState.trackEvent("Referral", "Referal page loaded", "Language- " + AppState.language + " Country- " + AppState.simCountry,
                                    false);
                            Map<String, String> params = new HashMap<>();
                            params.put("url", url);
                            params.put("country", AppState.simCountry);
                            params.put("language", AppState.language);
                            params.put("email", AppState.userEmail + " " + AppState.email);
                            FlurryAgent.logEvent("Referal", params);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        getActivity().setTitle(getString(R.string.helpCenterChatTitle));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Created after every url rewrite above, because the client takes the final url
                // together with the progress wheel and the offline flag.
                webView.setWebViewClient(new RecipeWebViewClient(getActivity(),
                        url, webView, progressWheel, offlineCacheEnabled, appState));

                // With no network and no offline cache, the wheel is hidden and the retry dialog
                // appears instead of a load.
                if (!AppState.isNetworkConnected(getActivity(), true) && !offlineCacheEnabled) {
                    progressWheel.setVisibility(View.INVISIBLE);
                    createErrorDialog(getString(R.string.no_internet)).show();
                } else {
                    progressWheel.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(url);
                }
            } catch (Exception e) {
                try {
                    // Any failure not caught by an inner try block leaves the screen through back
                    // navigation.
                    getActivity().onBackPressed();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                e.printStackTrace();
            }
        }
        return rootView;
    }

    /**
     * Non-cancelable, so the user must choose: retry goes through RetryClickListener and cancel
     * goes back through NavigateBackListener. Each call builds a new dialog.
     */
    private AlertDialog createErrorDialog(String errorMsg) {

        return new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(getString(R.string.no_connection))
                .setMessage(errorMsg)
                .setPositiveButton(getString(R.string.retry),
                        new RetryClickListener(this))
                .setNegativeButton(getString(R.string.cancel),
                        new NavigateBackListener(this))
                .create();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        try {
            // Resumes the web view paused in onPause; each step here is guarded so that a null web
            // view or a host other than MainActivity still lets super.onResume run.
            webView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (!hideToolbar)
                ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
            else
                ((MainActivity) getActivity()).toolbar.setVisibility(View.GONE);
            ((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // title comes from the title argument or the app name, and is null if the arguments
            // could not be read.
            getActivity().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    /**
     * Called when the fragment is no longer in use. This is called after
     * {@link #onStop()} and before {@link #onDetach()}.
     */
    @Override
    public void onDestroy() {
        try {
            // Guarded because webView is null when the view was never created.
            webView.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Called when the Fragment is no longer resumed. This is generally tied to
     * {@link Activity#onPause() Activity.onPause()} of the containing
     * Activity's lifecycle.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onPause() {
        try {
            // Pauses the web view's processing while the fragment is not resumed; onResume undoes
            // this.
            webView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    /**
     * Turns on DOM storage and the application cache, sized 1024 * 16 * 1024 = 16,777,216 bytes
     * and kept under the app's data directory, along with file and content access and the default
     * cache mode. If one call throws, the settings applied before it remain and the rest are
     * skipped.
     */
    private void configureWebView(WebView webObject) {
        try {
            webObject.getSettings().setDomStorageEnabled(true);
            webObject.getSettings().setAppCacheMaxSize(1024 * 16 * 1024);
            webObject.getSettings().setAppCachePath(
                    "/data/data/" + getContext().getPackageName() + "/cache");
            webObject.getSettings().setAllowFileAccess(true);
            webObject.getSettings().setAppCacheEnabled(true);
            webObject.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webObject.getSettings().setAllowContentAccess(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
