package com.garrivia.japaneserecipes.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.japaneserecipes.ImportWebViewClient;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The fork editor: shows the import page of the recipe in the "url" extra (its short code with
 * "&isnative=1" for a new fork, or "&edit" to edit one), or of a web page shared to the app as a
 * link, in a WebView; ImportWebViewClient acts on the page's result.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ImportActivity extends AppCompatActivity {

    /**
     * The import page; the "url" extra is its u parameter, as ImportWebViewClient expects.
     */
    static final String IMPORT_PAGE = "http://app-host.example/super/import.php?u=";

    WebView webView;
    ProgressWheel progressWheel;
    RelativeLayout failContainer;
    AppState appState;
    String importUrl;
    String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        setSupportActionBar((Toolbar) findViewById(R.id.import_toolbar));
        setTitle(getIntent().getStringExtra("title"));

        appState = new AppState(this, null);
        // "nativeImport" for a new fork; edits send no source.
        source = getIntent().getStringExtra("source");
        String shared = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        // The "url" extra is appended as given, so its "&isnative=1" or "&edit" become parameters
        // of their own. A shared link is encoded whole into u. The signed-in email and the common
        // query string follow.
        importUrl = AppState.mapUrl(IMPORT_PAGE + (shared == null ? getIntent().getStringExtra("url") : URLEncoder.encode(shared))
                + "&email=" + URLEncoder.encode(AppState.email) + appState.buildQueryStringAmp());

        webView = (WebView) findViewById(R.id.import_webview);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        failContainer = (RelativeLayout) findViewById(R.id.import_fail);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Unsupported pages show the failure prompt here; a shared page opens in the browser instead.
        webView.setWebViewClient(new ImportWebViewClient(this, importUrl, failContainer, webView,
                progressWheel, shared != null, appState, shared == null ? importUrl : shared));

        loadAndLogImport();
    }

    /**
     * Loads the import page, or offers to retry when there is no connection.
     */
    void loadAndLogImport() {
        if (AppState.isNetworkConnected(this, true)) {
            failContainer.setVisibility(View.GONE);
            progressWheel.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(importUrl);

            // A tracking failure must not stop the page, which is already loading.
            try {
                Map<String, String> importParams = new HashMap<String, String>();
                importParams.put("url", importUrl);
                importParams.put("source", source == null ? "edit" : source);
                FlurryAgent.logEvent("Import page loaded", importParams);
                AppState.trackEvent("Forking", "Import page loaded", getIntent().getStringExtra("url"), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The wheel is hidden so it doesn't spin behind the dialog.
            progressWheel.setVisibility(View.INVISIBLE);
            createNoConnectionDialog().show();
        }
    }

    private AlertDialog createNoConnectionDialog() {
        // The dialog is not cancelable: back can't dismiss it, so Retry or Cancel must be chosen.
        return new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.no_connection))
                .setMessage(getString(R.string.no_internet))
                .setPositiveButton(getString(R.string.retry), new ImportRetryListener(this))
                .setNegativeButton(getString(R.string.cancel), new ImportCancelListener(this))
                .create();
    }

    @Override
    protected void onDestroy() {
        // A failing destroy must not skip super.onDestroy.
        try {
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
