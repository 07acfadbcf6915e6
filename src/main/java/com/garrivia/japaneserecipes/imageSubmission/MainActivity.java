package com.garrivia.japaneserecipes.imageSubmission;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The photo upload screen of a recipe: takes a photo (extra action "camera") or picks one
 * ("gallery"), uploads it to the image service for the recipe shortCode on behalf of userID,
 * reports the result and closes. Leaving the camera or the picker without a photo closes it too.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Tells the results apart in onActivityResult; any code other than CAMERA_REQUEST is read as a
     * gallery pick.
     */
    static final int CAMERA_REQUEST = 1;
    static final int GALLERY_REQUEST = 2;
    /**
     * The image service that the recipe page and ImageSubmissionFragment list the photos from.
     */
    static final String IMAGE_SERVICE = "https://recipes.example/testing/image_processor_aws.php";

    String shortCode, userId, action;
    ImageView preview;
    ProgressWheel progressWheel;
    AppState appState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_upload);
        preview = (ImageView) findViewById(R.id.upload_preview);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        appState = new AppState(this, null);

        shortCode = getIntent().getStringExtra("shortCode");
        userId = getIntent().getStringExtra("userID");
        // Any action other than "camera", null included, opens the picker.
        action = getIntent().getStringExtra("action");
        // After a restart the camera or picker is already open, and its result comes back here.
        if (savedInstanceState != null)
            return;
        // Starting the camera or picker throws ActivityNotFoundException when no app handles the
        // intent; the screen then reports a failure and closes.
        try {
            if ("camera".equals(action)) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
            } else {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, GALLERY_REQUEST);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showResult(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker closes the screen with no toast and no tracked event.
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        try {
            if (requestCode == CAMERA_REQUEST) {
                // Without an output file the camera returns the photo itself in "data".
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Quality 90 out of 100.
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                uploadImage(out.toByteArray(), "image/jpeg");
            } else {
                Uri uri = data.getData();
                // getType can return null, in which case the upload is labelled image/jpeg.
                String type = getContentResolver().getType(uri);
                // openInputStream failures land in the catch below and count as a failed upload.
                uploadImage(readAll(getContentResolver().openInputStream(uri)),
                        type == null ? "image/jpeg" : type);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showResult(false);
        }
    }

    /**
     * Posts the image as a multipart form with the user and the recipe, through AppState's
     * client.
     */
    void uploadImage(byte[] image, String type) {
        // Offline closes the screen without showResult, so no upload event is tracked.
        if (!AppState.isNetworkConnected(this, true)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // The preview stays empty when the bytes don't decode; the upload still goes ahead.
        preview.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        progressWheel.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();
        params.put("flag", "uploadimage");
        params.put("userid", userId);
        params.put("recipeid", shortCode);
        // The file name is shortCode plus the subtype: "ab12" with "image/png" gives "ab12.png". A
        // type without '/' gives indexOf -1, so the whole type is used, e.g. "ab12.jpeg".
        params.put("image", new ByteArrayInputStream(image), shortCode + "." + type.substring(type.indexOf('/') + 1), type);
        appState.getAsyncClient().post(this, IMAGE_SERVICE, params, new UploadResponseHandler(this));
    }

    /**
     * Always closes the screen; a failure in event tracking doesn't stop that.
     */
    void showResult(boolean uploaded) {
        progressWheel.setVisibility(View.GONE);
        Toast.makeText(this, uploaded ? R.string.photo_uploaded : R.string.photo_upload_failed,
                Toast.LENGTH_LONG).show();
        try {
            AppState.trackEvent("image upload", uploaded ? "image uploaded" : "image upload failed",
                    action + " #" + shortCode, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Holds the whole image in memory and closes the stream even when reading throws.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
