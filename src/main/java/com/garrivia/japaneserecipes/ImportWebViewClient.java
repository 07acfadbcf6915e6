/*
 * Drives a WebView that runs a recipe import and reacts to where the import page redirects. A URL
 * containing super/unsupported.php counts as failure and super/success.php as success. Any other
 * URL besides the starting one or about:blank counts as an unknown outcome. Each case logs a
 * Flurry event and an AppState event keyed by the imported address. Success reopens MainActivity
 * on a deep link, unknown closes the activity, and failure either shows the fallback container or,
 * when redirectToBrowser is set, opens the tag in a browser and closes.
 */
package com.garrivia.japaneserecipes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.util.HashMap;
import java.util.Map;

public class ImportWebViewClient extends WebViewClient {

    FragmentActivity activity;
    WebView webView;
    String url;
    RelativeLayout container;
    /**
     * Chooses how an unsupported import is handled: false shows the in-app failure prompt, and
     * true hands the tag to the browser and finishes the activity.
     */
    Boolean redirectToBrowser;
    ProgressWheel progressWheel;
    AppState appState;
    /**
     * Passed to AppState.openUrl when an unsupported import is sent to the browser.
     */
    String tag;

    public ImportWebViewClient(FragmentActivity activity, String url, final RelativeLayout container, WebView webView, ProgressWheel progressWheel, Boolean redirectToBrowser, AppState appState, String tag) {
        this.activity = activity;
        this.url = url;
        this.container = container;
        this.webView = webView;
        this.progressWheel = progressWheel;
        this.redirectToBrowser = redirectToBrowser;
        this.appState = appState;
        this.tag = tag;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The wheel is hidden after every page finish, including intermediate pages loaded before
        // any outcome URL.
        progressWheel.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The checks use contains, so these markers match anywhere in the URL, query string
        // included.
        if (url.contains("super/unsupported.php")) {
            if (!redirectToBrowser) {
                /* UX prompt for import fail */
                container.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);

                /* Flurry: Logging import success/failure */
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put("success/failure", "failure");
                articleParams.put("url", this.url);
                FlurryAgent.logEvent("Import Success/Failure", articleParams);
                /* Flurry: End of flurry code */


                try {
                    String failedImport = this.url;
                    try {
                        // Takes the address between .php?u= and &email from the starting URL; for
                        // x.php?u=abc&email=y that gives abc. Without the marker, split yields one
                        // element, index 1 throws, and the whole starting URL is logged instead.
                        failedImport = this.url.split("\\.php\\?u=")[1].split("&email")[0];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppState.trackEvent("Forking", "Import failed", failedImport, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this.activity, "Unsupported url, redirecting to browser!", Toast.LENGTH_SHORT).show();
                AppState.openUrl(tag, this.activity);
                this.activity.finish();
            }
            return true;
        } else if (url.contains("super/success.php")) {
            progressWheel.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.GONE);
            Intent i = new Intent(activity, MainActivity.class);
            // CLEAR_TOP removes activities above an existing MainActivity. The extras ask it to
            // open the forks deep link for the selected tag.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("deeplinkURL", "app.example/viewforks");
            i.putExtra("tag", AppState.selectedTag);
            this.activity.finish();
            this.activity.startActivity(i);

            /* Flurry: Logging import success/failure */
            Map<String, String> articleParams2 = new HashMap<String, String>();
            articleParams2.put("success/failure", "success");
            articleParams2.put("url", this.url);
            FlurryAgent.logEvent("Import Success/Failure", articleParams2);
            /* Flurry: End of flurry code */


            try {
                String importedUrl = this.url;
                try {
                    importedUrl = this.url.split("\\.php\\?u=")[1].split("&email")[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppState.trackEvent("Forking", "Import success", importedUrl, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        } else if (!this.url.equals(url) && !url.equals("about:blank")) {
            /* Flurry: Logging import success/failure */
            Map<String, String> articleParams2 = new HashMap<String, String>();
            articleParams2.put("success/failure", "unknown");
            articleParams2.put("url", this.url);
            FlurryAgent.logEvent("Import Success/Failure", articleParams2);
            /* Flurry: End of flurry code */


            try {
                String importedUrl = this.url;
                try {
                    importedUrl = this.url.split("\\.php\\?u=")[1].split("&email")[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppState.trackEvent("Forking", "Import status unknown", importedUrl, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.activity.finish();
        } else {
            // Only the starting URL and about:blank reach here; their loading is left to the WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        return true;
    }
}
