/*
 * Shows the current user's uploaded images in a grid. onCreateView picks the column count from the
 * screen size, then either starts UserImagesTask or shows a no-connection dialog whose buttons use
 * the sibling listener classes. UserImagesTask posts the user id to a server, parses the returned
 * JSON array into parallel per-image arrays held in this fragment's fields, and builds a
 * SubmissionAdapter from them. After each parse attempt, ReloadTask starts an ImageRefreshThread
 * and, if an "imageurl" argument was given, showImageByUrl opens that image's popup. Each parse
 * replaces the arrays wholesale, and showImageByUrl reads them by index.
 */
package com.garrivia.japaneserecipes.imageSubmission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ImageSubmissionFragment extends Fragment {

    private GridLayoutManager layoutManager;
    RecyclerView recyclerView;
    ProgressWheel progressWheel;
    Context context;
    /**
     * Written by postRequest on the task's worker thread and returned as the task result.
     */
    String responseBody = null;
    /**
     * Parallel arrays with one slot per image, in the server's order, allocated at length
     * itemCount by parseImages; index i in each refers to the same image.
     */
    String[] imageUrls = null;
    String[] statuses = null;
    String[] userImages;
    String[] usernames;
    String[] likeCounts;
    String[] likeFlags;
    String[] recipeCodes;
    int[] counts;
    String screenSizeName;
    /**
     * Number of images from the last JSON parse; 0 until a parse succeeds.
     */
    int itemCount = 0;
    int columnCount = 0;
    SubmissionAdapter adapter;
    /**
     * Filled from the "imageurl" argument; empty or null means there is no image to open after
     * loading.
     */
    String imageUrl = "";
    /**
     * itemCount is 0 when fields initialise, so both lists start empty with capacity 0;
     * parseImages replaces them.
     */
    ArrayList<String> imageList, statusList = new ArrayList<String>(itemCount), imageUrlList = new ArrayList<String>(itemCount);
    AsyncTask currentTask = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stag_grid_fragment_layout, container,false);

        progressWheel=((ProgressWheel) view.findViewById(R.id.progress_wheel));
        // Must run before the GridLayoutManager below is created, because that takes columnCount
        // as its span count.
        configureColumns();
        // The task starts before recyclerView and imageUrl are set, but onPostExecute is posted to
        // the main thread and so runs after this method returns, when both are assigned.
        if(AppState.isNetworkConnected(getContext(), true))
            new UserImagesTask().execute(new Void[0]);
        else {
            createNoConnectionDialog().show();
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        layoutManager = new GridLayoutManager(getContext(), columnCount);
        recyclerView.setLayoutManager(layoutManager);
        try {
            // Without arguments getArguments() is null; the exception is caught and imageUrl keeps
            // "". A missing key yields null, which reloadIfUrlSet accepts.
            imageUrl = getArguments().getString("imageurl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AppState.trackEvent("image upload", "My images page", AppState.simCountry, false);
        } catch (Exception e){
            e.printStackTrace();
        }


        return view;
    }

    public void configureColumns(){

        // Only the size bits of screenLayout are compared; for example, a normal phone gets 2
        // columns and a large tablet gets 3.
        switch(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                columnCount = 2; screenSizeName = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                columnCount = 2; screenSizeName = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                columnCount = 3; screenSizeName = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                columnCount = 3; screenSizeName = "xlarge";
                break;
            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                columnCount = 3; screenSizeName = "undefined";
                break;
            default:
                break;
        }

    }

    /**
     * Retry checks the network again; Cancel and dismissing the dialog both leave the screen
     * through onBackPressed.
     */
    public AlertDialog createNoConnectionDialog() {
        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(R.string.no_connection))
                .setMessage(getString(R.string.no_internet))
                .setPositiveButton(getString(R.string.retry), new RetryClickListener(this))
                .setNegativeButton(getString(R.string.cancel), new BackOnClickListener(this))
                .setOnCancelListener(new BackOnCancelListener(this))
                .create();
    }

    /**
     * Copies the first length entries and also stores the result in the imageList field; if source
     * is shorter, the index exception is printed and the partial list is returned (source of 3
     * with length 5 gives 3 items).
     */
    private ArrayList copyToImageList(String[] source, int length) {
        imageList = new ArrayList<String>();
        try {
            for(int i = 0; i < length; i++)
                imageList.add(source[i]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageList;
    }

    /**
     * Same copy as copyToImageList, but it leaves imageList unchanged.
     */
    private ArrayList copyToList(String[] source, int length) {
        ArrayList list = new ArrayList<String>();
        try {
            for(int i = 0; i < length; i++)
                list.add(source[i]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Starts a fetch without the network check that onCreateView and the retry button perform.
     */
    public void reloadImages(){
        new UserImagesTask().execute(new Void[0]);
    }

    /**
     * Linear search with exact equals, where the first match wins; before any load imageUrls is
     * null, so the exception is caught and nothing is shown. On a match it wraps that image's
     * fields in one-element lists and opens the popup through the adapter's last bound holder,
     * which must already exist.
     */
    public void showImageByUrl(String imageUrl){
        try {
            // -1 marks "not found".
            int position = -1;
            for(int i=0; i<imageUrls.length; i++){
                if(imageUrls[i].equals(imageUrl)) {
                    position = i;
                    break;
                }
            }

            if(position != -1) {
                ArrayList<String> url = new ArrayList<>();
                url.add(imageUrls[position]);
                ArrayList<String> userImage = new ArrayList<>();
                userImage.add(userImages[position]);
                ArrayList<String> username = new ArrayList<>();
                username.add(usernames[position]);
                ArrayList<String> likeCount = new ArrayList<>();
                likeCount.add(likeCounts[position]);
                adapter.lastHolder.showPopup(url, context, userImage, username, likeCount, position);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // UserImagesTask to fetch user images
    class UserImagesTask extends AsyncTask {

        /**
         * Outer fragment exposed as a field so the error-dialog listeners can reach its activity.
         */
        final ImageSubmissionFragment fragment = ImageSubmissionFragment.this;

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because each caller passes new Void[0], which the raw varargs execute
            // passes on as the params array itself.
            return fetchUserImages((Void[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread; a null body from a network failure, or the non-JSON error
            // string, makes the JSONArray parse fail and takes the error-dialog path.
            parseImages((String)o);

        }

        @Override
        protected void onPreExecute() {
            try {
                progressWheel.setVisibility(View.VISIBLE);
            } catch(Exception e){
                e.printStackTrace();
            }
            super.onPreExecute();
        }

        protected String fetchUserImages(Void... params){
            // Posts the logged-in user id with the flag "getuserimages".
            return postRequest(AppState.userId, "getuserimages");
        }

        private String postRequest(String userid, String flag) {
            responseBody = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(AppState.mapUrl("https://recipes.example/testing/image_processor_aws.php"));

                List<NameValuePair> data = new ArrayList<NameValuePair>(2);
                data.add(new BasicNameValuePair("userid", userid));
                data.add(new BasicNameValuePair("flag", flag));

                // Sends both pairs as a form-encoded body.
                httppost.setEntity(new UrlEncodedFormEntity(data));

                HttpResponse response = httpclient.execute(httppost);

                int statusCode = response.getStatusLine().getStatusCode();
                // A non-200 status replaces the body with a plain message, which parseImages
                // cannot read as a JSON array.
                if (statusCode == 200) {
                    HttpEntity entity = response.getEntity();
                    // responseBody is cleared above, so a network exception returns null and not
                    // an earlier run's result.
                    responseBody = EntityUtils.toString(entity);
                } else {
                    responseBody = "Error occurred! Http Status Code: "+statusCode;
                }
                httpclient.getConnectionManager().shutdown();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseBody;
        }

        protected void parseImages(String result) {
            try {
                JSONArray images = new JSONArray(result);
                // For example, a two-element array gives itemCount 2, and every array below has
                // length 2.
                itemCount = images.length();
                imageUrls = new String[itemCount];
                statuses = new String[itemCount];
                userImages = new String[itemCount];
                usernames = new String[itemCount];
                likeCounts = new String[itemCount];
                counts = new int[itemCount];
                likeFlags = new String[itemCount];
                recipeCodes = new String[itemCount];
                for(int i = 0; i<itemCount; i++){
                    // getString throws on a missing key, which abandons the loop for the error
                    // dialog after the arrays have already been reallocated and partly filled.
                    JSONObject jsonResponse = images.getJSONObject(i);
                    imageUrls[i] = jsonResponse.getString("img");
                    statuses[i] = jsonResponse.getString("status");
                    userImages[i] = jsonResponse.getString("userimage");
                    usernames[i] = jsonResponse.getString("username");
                    likeCounts[i] = jsonResponse.getString("likes");
                    recipeCodes[i] = jsonResponse.getString("recipecode");
                    likeFlags[i] = jsonResponse.getString("likeflag");
                }
                // the adapter is only built when the response was parsed
                try {
                    // The adapter receives both the list copies and the raw arrays.
                    imageUrlList = copyToImageList(imageUrls, itemCount);
                    statusList = copyToList(statuses, itemCount);
                    adapter = new SubmissionAdapter(getActivity(), imageUrlList, statusList,
                            imageUrls, userImages, usernames, likeCounts, likeFlags, screenSizeName,counts,
                            recipeCodes, ImageSubmissionFragment.this);
                    recyclerView.setAdapter(adapter);
                }catch (Exception ex){}
            } catch (final Exception e) {
                try {
                    // Passing this task lets both listeners go back through task.fragment.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.no_image_uploads)
                            .setMessage(R.string.hint_image_upload)
                            .setOnCancelListener(new ErrorCancelListener(this))
                            .setPositiveButton(getString(R.string.ok_button), new ErrorOkClickListener(this))
                            .show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            try {
                // The spinner is hidden whether or not the parse succeeded.
                progressWheel.setVisibility(View.GONE);
            } catch(Exception e){
                e.printStackTrace();
            }
            try{
                // Runs after every parse attempt, so a requested image is looked up even when
                // nothing loaded, and showImageByUrl then shows nothing.
                new ReloadTask().execute();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * doInBackground only starts an ImageRefreshThread and returns at once; onPostExecute then
     * opens the requested image on the main thread without waiting for that thread.
     */
    class ReloadTask extends AsyncTask<Void, Void, String> {

        private ReloadTask() {}

        @Override
        protected String doInBackground(Void... params) {
            return runRefreshThread(params);
        }

        @Override
        protected void onPostExecute(String s) {
            reloadIfUrlSet(s);
        }

        protected String runRefreshThread (Void... params) {
            // The thread receives this task and runs independently of the task's own completion.
            new ImageRefreshThread(this).start();
            return "";
        }

        protected void reloadIfUrlSet(String result) {
            // The null check covers a missing "imageurl" key; the empty string is the field's
            // default.
            if (imageUrl!= null && !imageUrl.equals(""))
                showImageByUrl(imageUrl);
        }
    }

    @Override
    public void onResume() {
        // The casts require the host to be MainActivity; any failure stops the rest of the block,
        // so later steps such as the title are skipped.
        try {
            ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
            ((MainActivity) getActivity()).navigationView.getMenu().findItem(R.id.nav_imageUploads).setChecked(true);
            getActivity().setTitle(getString(R.string.imageupload_title));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

}
