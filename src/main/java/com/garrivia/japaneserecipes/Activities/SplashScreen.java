package com.garrivia.japaneserecipes.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;

import com.garrivia.japaneserecipes.R;

/**
 * The launcher: shows the splash until SplashTimer finishes, then the terms dialog until they are
 * accepted, then the main activity.
 */
public class SplashScreen extends Activity {

    /**
     * True while the terms dialog is up, so SplashTimer does not show a second one.
     */
    boolean termsDialogShown = false;
    private SplashTimer splashTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        splashTimer = new SplashTimer(this, 2000, 1000);
        splashTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so it cannot show the terms dialog or start the main activity after the
        // splash is destroyed.
        splashTimer.cancel();
        super.onDestroy();
    }

    /**
     * SplashTimer and TermsAcceptListener start the main activity through here; the splash is done
     * then. The links open through the application context and leave it in place.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every start through this activity also finishes it, so Back never returns to the splash.
        finish();
    }

    /**
     * Stays up until the terms are accepted: it can't be cancelled.
     */
    void showTermsDialog() {
        try {
            // Set before the dialog is built, so the timer does not try again even if building it
            // throws.
            termsDialogShown = true;
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back and outside taps cannot dismiss it; the accept button is the only way on.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.terms_dialog);
            CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.terms_check);
            dialog.findViewById(R.id.terms_accept).setOnClickListener(new TermsAcceptListener(this, checkBox, dialog));
            dialog.findViewById(R.id.terms_text).setOnClickListener(new TermsClickListener(this));
            dialog.findViewById(R.id.terms_link).setOnClickListener(new TermsLinkClickListener(this));
            dialog.findViewById(R.id.privacy_link).setOnClickListener(new PrivacyPolicyClickListener(this));
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The context may be the application's, so the browser starts in a new task.
     */
    void openLinkWithBrowser(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
