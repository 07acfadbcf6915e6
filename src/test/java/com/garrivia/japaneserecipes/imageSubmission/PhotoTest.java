package com.garrivia.japaneserecipes.imageSubmission;

import static com.garrivia.japaneserecipes.AppRun.click;
import static com.garrivia.japaneserecipes.AppRun.find;
import static com.garrivia.japaneserecipes.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.AppRun;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.models.Recipe;
import com.garrivia.japaneserecipes.ui.HomeFragment;
import com.garrivia.japaneserecipes.ui.RecipeFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.RecipeServer;

// Native graphics, as AppStart: one sandbox, so one stand-in server on the test-server port.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    @After
    public void tearDown() {
        // The Facebook sign-in outlives a test, so each test ends signed out.
        LoginManager.getInstance().logOut();
    }

    @Test
    public void aSignedInCookUploadsPhotosOfARecipeThatMyPhotosLists() throws Exception {
        RecipeServer server = AppRun.server();
        MainActivity main = AppRun.launchMain(null);
        View window = main.getWindow().getDecorView();
        String upload = main.getString(R.string.uploadPhoto);
        MainActivity.openDeepLink("http://recipes-app.example/recipe/jr101", "", main.getSupportFragmentManager(), false);
        // The photo row shows only once the linked recipe has loaded.
        waitFor("the photo row", () -> find(main, upload) != null);

        // Signed out, the upload asks for a sign-in; the sign-up gives the user's id.
        click(window, upload);
        // Signed out, the latest dialog is the sign-in prompt.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Log in with Facebook");
        // cookBookId stays "default" until the sign-in completes.
        waitFor("the user's id", () -> !"default".equals(AppState.cookBookId));
        String user = AppState.cookBookId;

        // The camera answers with a bitmap in the "data" extra; the gallery answers with a file
        // URI.
        uploadFrom(main, R.string.camera, picker -> {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, picker.getAction());
            return new Intent().putExtra("data", photo(Color.RED));
        }, user);
        uploadFrom(main, R.string.gallery, picker -> {
            assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return new Intent().setData(Uri.fromFile(file));
        }, user);
        // Each upload must reach the server as one request with the signed-in user, the recipe and
        // a non-empty image.
        assertEquals(2, server.requests().stream().filter(r -> "uploadimage".equals(r.param("flag")) && user.equals(r.param("userid"))
                && "jr101".equals(r.param("recipeid")) && r.files.get("image").length > 0).count());

        // My photos: both, awaiting review. A link to one opens its popup; a tapped photo's popup opens its recipe.
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_imageUploads, 0);
        ImageSubmissionFragment photos = (ImageSubmissionFragment) screen(main);
        // The adapter stays null until the uploads list has loaded.
        waitFor("my photos", () -> photos.adapter != null);
        assertEquals(2, photos.adapter.getItemCount());
        // A deep link to "imageuploads/" plus a photo's URL opens that photo's popup.
        MainActivity.openDeepLink("imageuploads/" + photos.imageUrls[1], "", main.getSupportFragmentManager(), false);
        waitFor("the linked photo", () -> latestPopup() != null && latestPopup().isShowing());
        View shown = latestPopup().getContentView();
        assertEquals("Local Cook", ((TextView) shown.findViewById(R.id.username)).getText().toString());
        // A fresh upload has no likes.
        assertEquals("0", ((TextView) shown.findViewById(R.id.likeButtonText)).getText().toString());
        shown.findViewById(R.id.closepopup).performClick();
        assertFalse(latestPopup().isShowing());

        // Photos awaiting review are labelled "pending".
        click(window, "pending");
        assertTrue(latestPopup().isShowing());
        latestPopup().getContentView().findViewById(R.id.overflow_button).performClick();
        Fragment recipe = screen(main);
        assertTrue(recipe instanceof RecipeFragment);
        assertEquals("jr101", ((Recipe) recipe.getArguments().getSerializable("recipe")).getRecipeCode());
    }

    static PopupWindow latestPopup() {
        // The app shadow tracks the latest popup from any screen.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void myPhotosOfflineOffersARetryAndWithoutUploadsSaysSo() throws Exception {
        MainActivity main = AppRun.launchMain(null);
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network is kept so it can be restored later.
        NetworkInfo online = network.getActiveNetworkInfo();
        // No active network means offline.
        shadowOf(network).setActiveNetworkInfo(null);
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_imageUploads, 0);
        AppRun.settle();
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.no_connection), shadowOf(offline).getTitle().toString());
        // Retrying while still offline must show a new dialog, not leave the old one showing.
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(offline, again);
        assertTrue(again.isShowing());

        shadowOf(network).setActiveNetworkInfo(online);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new user has no approved uploads, so the list answers with this dialog; confirming
        // it returns home.
        waitFor("the no-uploads dialog", () -> main.getString(R.string.no_image_uploads)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertTrue(screen(main) instanceof HomeFragment);
    }

    interface Picker {
        /**
         * May throw, so an answer can write a file.
         */
        Intent answer(Intent picker) throws Exception;
    }

    /** Upload a photo, from the recipe's photo row, through the upload screen, answering its picker. */
    static void uploadFrom(MainActivity main, int source, Picker picker, String user) throws Exception {
        click(main.getWindow().getDecorView(), main.getString(R.string.uploadPhoto));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(source));
        // The upload screen is only asked for, not started, so the test builds it from that
        // intent.
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(user, start.getStringExtra("userID"));
        com.garrivia.japaneserecipes.imageSubmission.MainActivity screen =
                Robolectric.buildActivity(com.garrivia.japaneserecipes.imageSubmission.MainActivity.class, start).setup().get();
        // Its picker request is answered as if the user chose a photo.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, picker.answer(asked));
        // The screen finishes once the upload is done.
        waitFor("the upload", screen::isFinishing);
        assertEquals(main.getString(R.string.photo_uploaded), ShadowToast.getTextOfLatestToast());
    }

    static Bitmap photo(int colour) {
        // A small single-colour bitmap is enough to upload.
        Bitmap photo = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        photo.eraseColor(colour);
        return photo;
    }

    static Fragment screen(MainActivity main) throws Exception {
        // Pending fragment changes are run first, so the container holds the current screen.
        AppRun.settle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }
}
