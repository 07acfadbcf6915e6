/*
 * Drives a RecyclerView that shows one recipe's detail screen, where each adapter position has its
 * own row kind taken from viewTypes and bound by a string switch. Binding a row lazily starts the
 * background work that row needs: comments, attributes, nutrition, user-uploaded images and
 * related recipes. Each load writes into shared adapter fields and then refreshes the list, but
 * skips that refresh while a showcase tip is on screen. Shopping-list ticks live in
 * ingredientChecked, which the constructor fills from ShoppingListDao and which bulk-add and
 * per-row toggles update later. The rest of the class handles export and sharing: a drawn A4 PDF
 * that is saved, printed or opened, wearable notifications, a share chooser, and a popup with
 * likes for user images.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.database.RecipeStore;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.helpers.ShoppingListDao;
import com.garrivia.japaneserecipes.ui.RecipeFragment;
import com.garrivia.japaneserecipes.models.Recipe;
import com.garrivia.japaneserecipes.models.SearchHistory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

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

import showcase.tips.TapTarget;
import showcase.tips.TapTargetSequence;
import showcase.tips.TapTargetStyle;

/**
 * All screen state is kept in mutable fields that bind calls, the AsyncTask inner classes, click
 * listeners and the likes popup all share. Only doInBackground bodies run off the main thread, and
 * some of them also write these fields, such as relatedRecipes and serverResponse.
 */
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final Pattern dotPattern = Pattern.compile(".", Pattern.LITERAL);
    private static final Pattern dotSpacePattern = Pattern.compile(". ", Pattern.LITERAL);
    /**
     * Apostrophes are stripped from ingredient text before every shopping-list lookup and insert
     * here, so lookups and stored items agree on the same text.
     */
    static final Pattern apostrophePattern = Pattern.compile("'", Pattern.LITERAL);
    /**
     * Splits a duration at the literal "**". In multi-title mode only the trimmed part before the
     * first "**" is shown, so "30 min**x" shows "30 min".
     */
    private static final Pattern doubleStarPattern = Pattern.compile("\\*\\*");
    private final Typeface bodyTypeface;
    private final Typeface titleTypeface;
    /**
     * Kept from the constructor. The row count reported to RecyclerView comes from
     * viewTypes.size() instead.
     */
    final int itemCount;
    /**
     * Maps an adapter position to an index into recipe.getIngredients(). It is read only for
     * "ingredients" rows, so each of those positions must map to a valid ingredient index.
     */
    final ArrayList<Integer> ingredientIndices;
    /**
     * Holds one row kind per adapter position. Its size is the item count, and each entry picks
     * both the layout to inflate and the bind branch.
     */
    final ArrayList<String> viewTypes;
    final Recipe recipe;
    final AppState appState;
    final ShoppingListDao shoppingListDao;
    final FragmentManager fragmentManager;
    final FloatingActionButton fab;
    RecipeFragment recipeFragment;
    ArrayList<Recipe> relatedRecipes;
    /**
     * When true, header rows hide the favourite button and show only the part of the duration
     * before "**".
     */
    Boolean showMultiTitle;
    Context context;
    /**
     * Starts as 100-slot arrays. parseImageList replaces them with arrays sized to the server's
     * image count, and imageCount bounds every loop over them.
     */
    String[] imageUrls = new String[100];
    int imageCount = 0;
    String[] userImages = new String[100];
    String[] userNames = new String[100];
    RecipeStore recipeStore;
    TextView likeCountText;
    /**
     * Set together with tipShown when a tip is shown, so the comments tip cannot appear after the
     * favourite tip in the same adapter.
     */
    boolean favTipShown = false;
    /**
     * While true, finished background loads skip notifyDataSetChanged and the main image is not
     * reloaded, so rebinding does not disturb the showcase that is up.
     */
    boolean tipShown = false;
    /**
     * Guards NutritionTask so it starts only on the first bind of the "options" row.
     */
    boolean nutritionLoaded = false;
    /**
     * True only when every ingredient is in the shopping list. It picks the add-all or remove-all
     * action on the ingredients heading.
     */
    Boolean allIngredientsChecked = false;
    /**
     * Has one flag per ingredient, in ingredient order. "ingredients" rows read it through
     * ingredientIndices, and saveAllIngredients sets entries to true.
     */
    ArrayList<Boolean> ingredientChecked = new ArrayList<>();
    Boolean isSaved = false;
    /**
     * Makes recipeFragment.showNativeAd run only on the first bind of the directions heading.
     */
    boolean directionsLoaded = false;
    /**
     * relatedAdapter is attached to the grid only once. RelatedLoadTask clears this flag when it
     * has to create the adapter itself.
     */
    boolean relatedAdapterSet = false;
    /**
     * 0 means related recipes have not been requested; 1 means RelatedLoadTask has been started.
     * It never goes back to 0 here, so the load runs once.
     */
    int relatedLoadState = 0;
    RelatedAdapter relatedAdapter;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    /**
     * Keeps RelatedLoadTask from refreshing the list more than once.
     */
    Boolean relatedShown = false;
    /**
     * When set, the next bind of the comments row clears it and starts a new CommentsLoadTask.
     */
    boolean commentsPending = false;
    boolean extraFlag = false;
    /**
     * Shared reply buffer for FetchImagesTask, LikeTask and UnlikeTask. A request that throws
     * returns whatever an earlier request left here.
     */
    String serverResponse = null;
    Boolean extraBoolean = false;
    /**
     * JSON key read for each uploaded image's URL in parseImageList.
     */
    String imageJsonKey = "img";
    /**
     * imageIndex is the loop counter of showImageThumbs, kept as a field rather than a local.
     */
    int imageIndex = 0, unusedIndex = 0, unusedCount = 0;
    ArrayList<String> pendingImageKeys = new ArrayList<>(2);
    /**
     * Set by getScreenSize. showLikesPopup uses the small, normal and large values to choose the
     * regular popup layout, and any other value gets the large-screen layout.
     */
    String screenSize = "normal";
    Boolean reportFlag = false;
    int totalImages = 0;
    /**
     * pendingFetch means a user-image request is out and its reply should be parsed. imagesReady
     * and fetchFailed record the outcome. imagesRequested keeps the request to one per adapter.
     */
    Boolean pendingFetch = false;
    Boolean imagesReady = false;
    Boolean imagesRequested = false;
    Boolean fetchFailed = false;
    String[] imagesArray = null;
    /**
     * Per-image like flag ("0" or "1") and like count as strings, indexed like imageUrls.
     * selectedIndex picks the image that the popup and the like actions update.
     */
    String[] likeFlags;
    String[] likeCounts;
    int selectedIndex, newLikeCount = 0, likeCountBase = 0;
    String latestLikeCount = null;
    /**
     * URLs sent by LikeTask and UnlikeTask, one "img" form field each.
     */
    ArrayList<String> likedImageUrls = new ArrayList<>(2);
    /**
     * Records each count produced by a like or unlike, in order.
     */
    ArrayList<String> likeHistory = new ArrayList<>(21);
    Boolean cachedFlag = false;
    /**
     * Bound by showLikesPopup. likeRecipe and unlikeRecipe need it and likeCountText set before
     * they run.
     */
    ImageView likeButton;
    /**
     * Ensures thumbnails are added to the image row only once, since showImageThumbs appends views
     * without clearing the row.
     */
    boolean imagesShown = false;
    /**
     * Filled through CommentsLoadTask. The comments row shows entries only once it reports
     * isChanged().
     */
    SearchHistory commentsList = null;
    View rootView;
    /**
     * The running tip sequence started by showTip.
     */
    public TapTargetSequence showcaseView;
    /**
     * Paused by RecipeFragment.onPause when set; nothing sets it.
     */
    public Fragment pauseListener;

    /**
     * Stores the collaborators, builds the per-ingredient flags from the shopping list, and starts
     * the comments and attributes loads when online. viewTypes and ingredientIndices must line up
     * position by position, because every bind indexes both by adapter position.
     */
    public RecipeDetailAdapter(Context context, Recipe recipe,
                               ArrayList<Integer> ingredientIndices,
                               ArrayList<String> viewTypes,
                               int itemCount,
                               AppState appState, Boolean showMultiTitle,
                               FloatingActionButton fab,
                               Typeface titleTypeface,
                               Typeface bodyTypeface,
                               FragmentManager fragmentManager,
                               ImageLoader imageLoader,
                               View root, RecipeFragment recipeFragment) {
        this.context = context;
        this.itemCount = itemCount;
        this.showMultiTitle = showMultiTitle;
        this.ingredientIndices = ingredientIndices;
        this.viewTypes = viewTypes;
        this.appState = appState;
        this.recipe = recipe;
        this.bodyTypeface = bodyTypeface;
        this.titleTypeface = titleTypeface;
        this.fragmentManager = fragmentManager;
        this.fab = fab;
        this.relatedRecipes = new ArrayList<>();
        this.imageLoader = imageLoader;
        rootView = root;
        this.recipeFragment = recipeFragment;

        // The DAO is opened only for the lookups below and closed before the constructor returns.
        // saveAllIngredients opens it again for its own writes.
        shoppingListDao = new ShoppingListDao(this.context);
        shoppingListDao.open();
        recipeStore = appState.recipeStore;
        // The recipe's getRecipeName() value is used as the key in the shopping-list store, both here
        // and when adding ingredients.
        isSaved = shoppingListDao.hasRecipe(recipe.getRecipeName());
        // In the normal paths ingredientChecked gets exactly one entry per ingredient, in
        // ingredient order, which is the indexing that "ingredients" rows and saveAllIngredients
        // depend on.
        int count = recipe.getIngredients().size();
        if (isSaved) {
            Boolean anyMissing = false;
            try {
                for (int x = 0; x < count; x++) {
                    // The apostrophe-free text is used for the lookup so it matches the form
                    // saveAllIngredients stores.
                    String ingredient = apostrophePattern.matcher(recipe.getIngredients().get(x)).replaceAll("");
                    if (shoppingListDao.hasRecipeInList(ingredient, recipe.getRecipeName())) {
                        ingredientChecked.add(x, true);
                    } else {
                        ingredientChecked.add(x, false);
                        anyMissing = true;
                    }
                }
                // All-checked only when the recipe is saved and every ingredient was found. For
                // example, three ingredients with one missing leave it false, so the heading
                // offers add-all.
                if (!anyMissing) allIngredientsChecked = true;
            } catch (Exception e) {
                e.printStackTrace();
                // If a lookup throws, count false entries are added so that later reads by
                // ingredient index still find a value.
                for (int y = 0; y < count; y++) {
                    ingredientChecked.add(false);
                }
            }
        } else {
            for (int y = 0; y < count; y++) {
                ingredientChecked.add(false);
            }
        }
        shoppingListDao.close();

        try {
            // Images are cached in memory and on disk and fade in over 800 ms. The default recipe
            // drawable stands in while loading, for an empty URL and on failure. A failure here
            // leaves displayOptions null.
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true).cacheInMemory(true)
                    .displayer(new FadeInBitmapDisplayer(800, true, false, false))
                    .resetViewBeforeLoading(true)
                    .showImageForEmptyUri(R.drawable.recipe_default2)
                    .showImageOnFail(R.drawable.recipe_default2)
                    .showImageOnLoading(R.drawable.recipe_default2)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // initialize necessary data requests asynchronously when the internet is available.
        if (AppState.isNetworkConnected(this.context, false)) {

            // Runs on the thread-pool executor, so the comments and attributes loads are not
            // queued behind each other on AsyncTask's serial default.
            try {
                new CommentsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                new AttributesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws the recipe onto one or more A4 pages and returns the document unwritten; the caller
     * must write and close it. Returns null below API 19 (KitKat), where PdfDocument is not
     * available.
     */
    static PdfDocument createPdf(String title, String duration, String serves, String source, Bitmap image, ArrayList<String> ingredientsList, ArrayList<String> directionsList, Context context) {
        PdfDocument document = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // create a new document
            if (serves == null || serves.equals("-")) {
                serves = " ";
            }
            if (duration == null || duration.equals("-")) {
                duration = " ";
            }

            // Colour A4 at 300 dpi with no minimum margins. The resolution id and label are only
            // names handed to the framework.
            PrintAttributes pa = new PrintAttributes.Builder()
                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(new PrintAttributes.Resolution("Examplesoft", "print", 300, 300))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                    .build();

            document = new PrintedPdfDocument(context, pa);
            // create a page description
            int pageHeight = Math.round(pa.getMediaSize().getHeightMils() * 72 / 1000f);
            int pageWidth = Math.round(pa.getMediaSize().getWidthMils() * 72 / 1000f);
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);

            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            // Baseline of the title when there is no image. The heading lines below are placed
            // relative to it.
            int startY = 80;

            // Without an image the text starts near the top of the page; with one it starts below
            // the picture.
            if (image != null) {
                // crop the image to a centered square
                Bitmap finalImg;
                // Takes a centred square crop. A 400x300 landscape image gives x = 200 - 150 = 50,
                // a 300x300 square from (50,0). A 300x400 portrait image gives y = 50 instead.
                if (image.getWidth() >= image.getHeight()) {
                    finalImg = Bitmap.createBitmap(image,
                            image.getWidth() / 2 - image.getHeight() / 2, 0,
                            image.getHeight(), image.getHeight()
                    );
                } else {

                    finalImg = Bitmap.createBitmap(image,
                            0, image.getHeight() / 2 - image.getWidth() / 2,
                            image.getWidth(), image.getWidth()
                    );
                }
                // The rectangle ends up as (50,20)-(500,360), a 450 by 340 box, and the square
                // crop is scaled to fill it.
                Rect rect = new Rect(50, 0, 800, 400);
                rect.set(50, 20, 500, 360);
                canvas.drawBitmap(finalImg, null, rect, paint);
                // Moves the title baseline below the picture, whose box ends at y 360 on the
                // canvas.
                startY = 280;
            }
            paint.setTextSize(18f);
            // The font is loaded from the app assets on every call. Nothing in createPdf catches a
            // failure here, so it reaches the caller.
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf"));
            // Title at startY, duration line at +40, serves line at +70 and the ingredients
            // heading at +110. With an image that puts them at 280, 320, 350 and 390.
            canvas.drawText(title, 50, startY, paint);

            paint.setTextSize(14.0f);
            canvas.drawText("Duration - ", 50, startY + 40, paint);
            paint.setTextSize(14.0f);
            canvas.drawText(duration, 120, startY + 40, paint);

            paint.setTextSize(14.0f);
            canvas.drawText("Serves   - ", 50, startY + 70, paint);
            paint.setTextSize(12.0f);
            canvas.drawText(serves, 120, startY + 70, paint);

            paint.setTextSize(16.0f);
            canvas.drawText("Ingredients required", 50, startY + 110, paint);

            String lastString;
            int heightSpace;
            int maxWidth;

            // Ingredients and steps go into one list with the directions heading as a marker
            // string between them, so a single loop handles page breaks for both.
            ArrayList<String> textList = new ArrayList<>();
            textList.addAll(ingredientsList);
            textList.add("Directions for Preparation");
            textList.addAll(directionsList);
            // The running baseline starts 10 below the ingredients heading. Each short line adds
            // 28 before drawing, so the first ingredient sits at startY + 148, for example 428
            // with an image.
            heightSpace = startY + 100 + 20;
            for (int h = 0; h < textList.size(); h++) {
                try {
                    // start a new page when the text reaches the bottom area
                    if (!(textList.get(h).equals("Directions for Preparation"))
                            && (heightSpace > 690 || (heightSpace > 635 && textList.size() == h + 1))) {
                        document.finishPage(page);

                        page = document.startPage(pageInfo);
                        canvas = page.getCanvas();
                        heightSpace = 30;
                    }
                    // The heading gets 44 of space above it and 10 below, so the first step after
                    // it lands 38 below the heading baseline.
                    if (textList.get(h).equals("Directions for Preparation")) {
                        paint.setTextSize(16.0f);
                        heightSpace += 44;
                        canvas.drawText("Directions for Preparation", 50, heightSpace, paint);
                        heightSpace += 10;
                    } else {
                        // Lines longer than 70 characters are cut every 70 characters, with a
                        // hyphen on every slice but the last.
                        if (textList.get(h).length() > 70) {
                            // wrap long lines in 70 character slices
                            maxWidth = 70;
                            lastString = textList.get(h);
                            String slicedString;
                            int a = 0;
                            int b = 70;
                            // A 150-character line gives 150 / 70 + 1 = 3 slices: 0-70 and 70-140
                            // each with "-", then 140-150. The first slice is 28 below the
                            // previous line and the others 20 apart.
                            int times = lastString.length() / maxWidth + 1;
                            for (int j = 0; j < times; j++) {
                                if (j == 0) {
                                    heightSpace += 28;
                                } else {
                                    heightSpace += 20;
                                }
                                if (j + 1 == times) {
                                    slicedString = lastString.substring(a, lastString.length());
                                } else {
                                    slicedString = lastString.substring(a, b) + "-";
                                }
                                paint.setTextSize(14.0f);
                                canvas.drawText(slicedString, 50, heightSpace, paint);
                                b = b + 70;
                                a = a + 70;
                            }
                        } else {
                            heightSpace = heightSpace + 28;
                            paint.setTextSize(14.0f);
                            canvas.drawText(textList.get(h), 50, heightSpace, paint);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            // The source link and the launcher icon are drawn only on the final page, at fixed
            // positions near its bottom.
            paint.setTextSize(14.0f);
            canvas.drawText(source, 155, 770, paint);

            Bitmap bm = null;

            try {
                // Failing to decode or draw the icon is caught, so the page is still finished
                // without it.
                bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                Rect rect = new Rect(260, 690, 320, 750);
                canvas.drawBitmap(bm, null, rect, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // finish the page
            document.finishPage(page);
        }
        return document;
    }

    /**
     * Inflates the layout for the row kind at this position. Because getItemViewType returns the
     * position itself, viewType is a position, and the kind string is looked up from it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        View view;
        switch (viewTypes.get(viewType)) {
            case "mainImg":
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.detailed_img_layout, parent, false);
                viewHolder = new ImageHolder(view);
                break;
            case "mainVideo":
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.detailed_img_layout_video, parent, false);
                viewHolder = new VideoHolder(view);
                break;
            case "mealPlan":
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mealplanner_layout, parent, false);
                viewHolder = new MealPlanHolder(view);
                break;
            case "info":
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recipeinfo_layout, parent, false);
                viewHolder = new InfoHolder(view);
                break;
            case "dmca":
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.report_layout, parent, false);
                viewHolder = new ReportHolder(view);
                break;
            case "imageUploads":
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.imageslide, parent, false);
                viewHolder = new ImagesHolder(view);
                break;
            // The "options" and "print" rows share NutritionHolder but use different layouts. The
            // holder's fields are looked up by id, so each layout must contain the ids the binder
            // uses for that kind.
            case "options":
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.combined_nutritional_wear, parent, false);
                viewHolder = new NutritionHolder(view);
                break;
            case "print":
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.print_layout, parent, false);
                viewHolder = new NutritionHolder(view);
                break;
            case "nativead":
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.nativead_popuplike, parent, false);
                viewHolder = new NativeAdHolder(view);
                break;
            case "related":
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.relatedscroll, parent, false);
                viewHolder = new RelatedGridHolder(view);
                break;
            case "share":
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.share_recipe, parent, false);
                viewHolder = new ShareHolder(view);
                break;
            case "comments":
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.comments_layout, parent, false);
                viewHolder = new CommentsHolder(view);
                break;
            case "ingredientsTitle":
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ingredients_list, parent, false);
                viewHolder = new IngredientTitleHolder(view);
                break;
            case "directionsTitle":
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.directions_list, parent, false);
                viewHolder = new DirectionTitleHolder(view);
                break;
            case "RelatedTitle":
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.related_title, parent, false);
                viewHolder = new TitleHolder(view);
                break;
            case "ingredients":
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ingredient_text_layout, parent, false);
                viewHolder = new IngredientHolder(view);
                break;
            case "directions":
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.directions_text_layout, parent, false);
                viewHolder = new DirectionTextHolder(view);
                break;
            // An unknown kind string produces a null holder.
            default:
                viewHolder = null;
        }
        return viewHolder;
    }

    /**
     * Each position is its own view type, so RecyclerView never reuses a holder from one position
     * for another, and the per-row state bound below stays with its row.
     */
    @Override
    public int getItemViewType(int position) {
            return position;
    }

    /**
     * Fills a row by its kind string. Several kinds start their background load on the first bind,
     * guarded by a field flag, and show the data when that load later calls notifyDataSetChanged.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecipeDetailAdapter adapter = this;
        try {
            // Falls back to the shared ImageLoader if the constructor got null.
            if(imageLoader==null) imageLoader = ImageLoader.getInstance();
        }catch (Exception e){
            e.printStackTrace();
        }
        switch (viewTypes.get(position)) {
            case "mainImg":
                ImageHolder thisHolder = (ImageHolder) holder;
                thisHolder.titleText.setTypeface(titleTypeface);
                thisHolder.titleText.setText(recipe.getRecipeName());
                thisHolder.timeText.setTypeface(titleTypeface);
                // In multi-title mode the favourite button is hidden and the duration is shortened
                // to its part before "**".
                if (showMultiTitle) {
                    thisHolder.favouriteButton.setVisibility(View.GONE);
                    String[] nameParts;
                    try {
                        nameParts = doubleStarPattern.split(recipe.getDuration());
                        if(nameParts!=null && nameParts.length>0) thisHolder.timeText.setText(nameParts[0].trim());
                        else thisHolder.timeText.setText(recipe.getDuration());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    thisHolder.timeText.setText(recipe.getDuration());
                }
                // The recipe store is opened and closed around each favourite check on every bind
                // of this row.
                recipeStore.open();
                if (recipeStore.isFavourite(recipe)) {
                    thisHolder.favouriteButton.setImageResource(R.drawable.favred);
                } else {
                    thisHolder.favouriteButton.setImageResource(R.drawable.favwhite);
                }
                recipeStore.close();
                try {
                    // The favourite tip is shown at most once: once per adapter through
                    // favTipShown, and across runs through the stored preference set right after.
                    if (!favTipShown && AppState.shouldShowTip("fav")) {
                        favTipShown = true;
                        tipShown = true;
                        showTip(thisHolder.favouriteButton, "fav");
                        AppState.preferences.edit().putBoolean("showFavTip", false).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Besides the tag, the click goes to MainImageFavouriteClickListener, which gets
                // this adapter and the holder.
                thisHolder.favouriteButton.setTag("favfav");
                thisHolder.favouriteButton.setOnClickListener(new MainImageFavouriteClickListener(this, thisHolder));
                try {
                    // The image view's tag remembers which URL it holds, so rebinding skips a
                    // reload of the same image, and nothing loads while a tip is shown.
                    if ((thisHolder.mainImage.getTag() == null || !thisHolder.mainImage.getTag().equals(recipe.getImageUrl())) && !tipShown) {
                        // The full image is loaded when online or already on disk; otherwise the
                        // thumbnail URL is used, and the tag records whichever URL was chosen.
                        if (AppState.isNetworkConnected(context, false) || DiskCacheUtils.findInCache(recipe.getImageUrl(), imageLoader.getDiscCache()) != null) {
                            imageLoader.displayImage(recipe.getImageUrl(), thisHolder.mainImage, displayOptions);
                            thisHolder.mainImage.setTag(recipe.getImageUrl());
                        } else {
                            imageLoader.displayImage(recipe.getThumbnailUrl(), thisHolder.mainImage, displayOptions);
                            thisHolder.mainImage.setTag(recipe.getThumbnailUrl());
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Binds the same title, duration and favourite state as "mainImg" but loads no picture
            // and uses FavouriteClickListener.
            case "mainVideo":
                VideoHolder thisVideoHolder = (VideoHolder) holder;

                thisVideoHolder.titleText.setTypeface(titleTypeface);
                thisVideoHolder.titleText.setText(recipe.getRecipeName());
                thisVideoHolder.timeText.setTypeface(titleTypeface);
                if (showMultiTitle) {
                    thisVideoHolder.favouriteButton.setVisibility(View.GONE);
                    String[] nameParts;
                    try {
                        nameParts = doubleStarPattern.split(recipe.getDuration());
                        if(nameParts!=null && nameParts.length>0) thisVideoHolder.timeText.setText(nameParts[0].trim());
                        else thisVideoHolder.timeText.setText(recipe.getDuration());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    thisVideoHolder.timeText.setText(recipe.getDuration());
                }
                recipeStore.open();
                if (recipeStore.isFavourite(recipe)) {
                    thisVideoHolder.favouriteButton.setImageResource(R.drawable.favred);
                } else {
                    thisVideoHolder.favouriteButton.setImageResource(R.drawable.favwhite);
                }
                recipeStore.close();
                thisVideoHolder.favouriteButton.setOnClickListener(new FavouriteClickListener(this, thisVideoHolder));
                break;
            case "ingredientsTitle":
                IngredientTitleHolder ingredientsTitleHolder = (IngredientTitleHolder) holder;
                ingredientsTitleHolder.subtitleText.setTypeface(bodyTypeface);
                // The heading's label, icon and click handler all follow allIngredientsChecked, so
                // they change only when that flag changes and the list is rebound.
                if (allIngredientsChecked) {
                    ingredientsTitleHolder.addAllText.setText(context.getString(R.string.remove_all_ing));
                    ingredientsTitleHolder.addAllImage.setImageResource(R.drawable.tick);
                    ingredientsTitleHolder.addAllLayout.setOnClickListener(new RemoveAllShoppingDialogListener(this, ingredientsTitleHolder));
                } else {
                    ingredientsTitleHolder.addAllText.setText(context.getString(R.string.add_all_ing));
                    ingredientsTitleHolder.addAllImage.setImageResource(R.drawable.plus);
                    ingredientsTitleHolder.addAllLayout.setOnClickListener(new AddAllShoppingDialogListener(this, ingredientsTitleHolder));
                }
                break;
            case "options":
                NutritionHolder thisNutritionHolder = (NutritionHolder) holder;
                // Calories count as missing when null, "-", empty or the text "null" in any case.
                // In those cases the calorie block is hidden.
                if (recipe.getCalories() == null || recipe.getCalories().equals("-") || recipe.getCalories().isEmpty() || recipe.getCalories().toLowerCase().equals("null")) {
                    thisNutritionHolder.calorieLayout.setVisibility(View.GONE);
                } else {
                    thisNutritionHolder.nutritionTitle.setText(recipe.getCalories() + " Calories");
                    thisNutritionHolder.nutritionTitle.setTypeface(bodyTypeface);
                    thisNutritionHolder.calorieLayout.setOnClickListener(new CalorificValueListener(adapter));
                    thisNutritionHolder.calorieLayout.setVisibility(View.VISIBLE);
                }
                // The nutrition request is started on the first bind of this row only, whatever
                // the calorie value is.
                if(!nutritionLoaded) {
                    new NutritionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    nutritionLoaded = true;
                }

                // Servings use the same four missing-value tests as calories.
                if (recipe.getServings() == null || recipe.getServings().equals("-") || recipe.getServings().isEmpty() || recipe.getServings().toLowerCase().equals("null")) {
                    thisNutritionHolder.servingLayout.setVisibility(View.GONE);
                } else {
                    thisNutritionHolder.servingsTitle.setText("Serves " + recipe.getServings());
                    thisNutritionHolder.servingsTitle.setTypeface(bodyTypeface);
                    thisNutritionHolder.servingLayout.setOnClickListener(new ServingSizeListener(adapter));
                }

                thisNutritionHolder.wearText.setTypeface(bodyTypeface);
                thisNutritionHolder.shareText.setTypeface(bodyTypeface);

                // Both action slots get listeners on every bind; ShareClickListener and
                // AndroidWearListener get this adapter.
                thisNutritionHolder.wearLayout.setOnClickListener(new AndroidWearListener(adapter));
                thisNutritionHolder.shareLayout.setOnClickListener(new ShareClickListener(adapter));

                break;
            // In the print layout the share slot saves a PDF and the wear slot prints.
            case "print":
                NutritionHolder thisPrintHolder = (NutritionHolder) holder;
                thisPrintHolder.wearText.setTypeface(bodyTypeface);
                thisPrintHolder.shareText.setTypeface(bodyTypeface);

                    thisPrintHolder.shareLayout.setOnClickListener(new SaveAsPdfClickListener(adapter));
                thisPrintHolder.wearLayout.setOnClickListener(new PrintClickListener(adapter));

                break;
            case "dmca":
                try {
                    ReportHolder thisReportHolder = (ReportHolder) holder;
                    thisReportHolder.reportText.setTypeface(bodyTypeface);
                    thisReportHolder.reportLayout.setOnClickListener(new ReportClickListener(adapter));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "nativead":
                try {
                    NativeAdHolder thisNativeAdHolder = (NativeAdHolder) holder;

                    imageLoader.displayImage(appState.nativeAdImageUrl, thisNativeAdHolder.adImage, displayOptions);
                    thisNativeAdHolder.adLayout.setOnClickListener(new CookingModeClickListener(adapter));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Each of title, name and desc is shown only when present. JSONObject.getString throws
            // on a missing key, and the inner catch absorbs that so the next field is still tried.
            // A null raw JSON leaves the row as it was inflated.
            case "info":
                InfoHolder infoHolder = (InfoHolder) holder;
                try {
                    Boolean descAvailable = false;
                    if (recipe.getRawJson() == null) {
                        break;
                    }

                    try {
                        if (recipe.getRawJson().getString("title") != null) {
                            infoHolder.infoTitle.setText(recipe.getRawJson().getString("title"));
                            infoHolder.infoContainer.setVisibility(View.VISIBLE);
                            infoHolder.infoTitle.setVisibility(View.VISIBLE);
                            descAvailable = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (recipe.getRawJson().getString("name") != null) {
                            infoHolder.infoName.setText(recipe.getRawJson().getString("name"));
                            infoHolder.infoContainer.setVisibility(View.VISIBLE);
                            infoHolder.infoName.setVisibility(View.VISIBLE);
                            descAvailable = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (recipe.getRawJson().getString("desc") != null) {
                            infoHolder.infoDesc.setText(recipe.getRawJson().getString("desc"));
                            infoHolder.infoContainer.setVisibility(View.VISIBLE);
                            infoHolder.infoDesc.setVisibility(View.VISIBLE);
                            descAvailable = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The container is clickable and the divider shows only when at least one of
                    // the three fields was set.
                    if (descAvailable) {
                        // attach the click only when some info is shown.
                        try {
                            infoHolder.infoContainer.setOnClickListener(new DeeplinkClickListener(this));
                            infoHolder.divider.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The upload card always gets its click handler. The rest of the row depends on the
            // network and on the state of the image fetch.
            case "imageUploads":
                ImagesHolder thisImagesHolder = (ImagesHolder) holder;
                try {
                    thisImagesHolder.uploadText.setTypeface(bodyTypeface);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                thisImagesHolder.uploadCard.setOnClickListener(new AddImageCardClickListener(this));

                try {
                    if (AppState.isNetworkConnected(context, false)) {
                        // The first online bind records the screen size and starts
                        // FetchImagesTask, whose parse step refreshes the list and brings control
                        // back here.
                        if (!imagesRequested) {
                            getScreenSize();
                            pendingFetch = true;
                            imagesRequested = true;
                            new FetchImagesTask().execute();
                        }

                        // After a successful parse the card is swapped for the thumbnail strip,
                        // filled only once because of imagesShown. After a failed parse the card
                        // is shown again. While the request is still out, the row is left as is.
                        if (imagesReady) {
                            if (imagesShown == false) {
                                thisImagesHolder.uploadCard.setVisibility(View.GONE);
                                thisImagesHolder.imagesTitle.setVisibility(View.VISIBLE);
                                thisImagesHolder.imageScroll.setVisibility(View.VISIBLE);
                                showImageThumbs(imageUrls, userImages, userNames, thisImagesHolder);
                            }
                        } else if(fetchFailed) {
                            thisImagesHolder.uploadCard.setVisibility(View.VISIBLE);
                            thisImagesHolder.imageScroll.setVisibility(View.GONE);
                            thisImagesHolder.imagesTitle.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // All steps are shown in one row as the recipe's combined steps text.
            case "directions":
                DirectionTextHolder directionsHolder = (DirectionTextHolder) holder;
                directionsHolder.directionsText.setText(recipe.getStepsText());
                directionsHolder.directionsText.setTypeface(bodyTypeface);
                break;
            case "share":
                ShareHolder thisShareHolder = (ShareHolder) holder;
                thisShareHolder.shareText.setTypeface(bodyTypeface);

                thisShareHolder.shareLayout.setOnClickListener(new ShareButtonListener(adapter));
                break;
            // Starts RelatedLoadTask once when there are no related recipes yet, and attaches the
            // grid adapter once. The grid fills in when the task notifies relatedAdapter.
            case "related":
                RelatedGridHolder thisRelGridHolder = (RelatedGridHolder) holder;
                if(relatedRecipes==null || relatedRecipes.size()==0) {
                    if(relatedLoadState==0) {
                        relatedLoadState = 1;
                        new RelatedLoadTask().execute();
                    }
                }
                if (!relatedAdapterSet) {
                    relatedAdapter = new RelatedAdapter();
                    thisRelGridHolder.relatedGrid.setAdapter(relatedAdapter);
                    thisRelGridHolder.relatedGrid.setOnItemClickListener(new RelatedRecipeClickListener(adapter));
                    relatedAdapterSet = true;
                }
                break;
            // The related heading is visible only once related recipes exist, so an empty result
            // hides it.
            case "RelatedTitle":
                TitleHolder thisTitleHolder = (TitleHolder) holder;
                if (relatedRecipes != null && relatedRecipes.size() > 0) {
                    thisTitleHolder.titleText.setVisibility(View.VISIBLE);
                } else {
                    thisTitleHolder.titleText.setVisibility(View.GONE);
                }
                break;
            case "mealPlan":
                MealPlanHolder thisMealPlanHolder = (MealPlanHolder) holder;
                try {
                    thisMealPlanHolder.plannerText.setTypeface(bodyTypeface);
                    thisMealPlanHolder.plannerLayout.setOnClickListener(new MealPlanClickListener(adapter));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            // The comments row is filled only when online; offline it keeps its inflated look.
            case "comments":
                CommentsHolder thisCommentsHolder = (CommentsHolder) holder;
                if (AppState.isNetworkConnected(context, false)) {
                    try {
                        thisCommentsHolder.commentsContainer.setVisibility(View.VISIBLE);
                        thisCommentsHolder.writeNew.setTypeface(titleTypeface);
                        try {
                            // The comments tip shows only if no other tip has been shown by this
                            // adapter, and its preference is cleared so it is not offered again.
                            if (!favTipShown && !tipShown && AppState.shouldShowTip("comments")) {
                                favTipShown = true;
                                tipShown = true;
                                showTip(thisCommentsHolder.commentsContainer, "comments");
                                AppState.preferences.edit().putBoolean("showCommentsTip", false).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        thisCommentsHolder.commentsContainer.setOnClickListener(new ViewCommentsListener(adapter));
                        try {
                            // Comment slots are filled only after the load reports a change. Up to
                            // three are shown, and each needs a non-empty value. The header text
                            // puts commentsList.getSearchText() between two string resources.
                            if (commentsList != null && commentsList.isChanged()) {
                                thisCommentsHolder.comment1.setTypeface(titleTypeface);
                                thisCommentsHolder.comment2.setTypeface(titleTypeface);
                                thisCommentsHolder.comment3.setTypeface(titleTypeface);
                                thisCommentsHolder.user1.setTypeface(bodyTypeface);
                                thisCommentsHolder.user2.setTypeface(bodyTypeface);
                                thisCommentsHolder.user3.setTypeface(bodyTypeface);
                                thisCommentsHolder.header.setTypeface(titleTypeface);
                                try {
                                    if (commentsList.getValue(0) != null && !commentsList.getValue(0).isEmpty()) {
                                        thisCommentsHolder.comment1.setText(commentsList.getValue(0));
                                        thisCommentsHolder.user1.setText(commentsList.getName(0));
                                        thisCommentsHolder.commentLayout1.setVisibility(View.VISIBLE);
                                        thisCommentsHolder.header.setVisibility(View.VISIBLE);
                                        thisCommentsHolder.header.setText(context.getString(R.string.comments_viewall) + commentsList.getSearchText() + context.getString(R.string.comments));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The second and third slots are checked against the list size
                                // first, so short lists leave those layouts hidden.
                                if (commentsList.size() > 1) {
                                    try {
                                        if (commentsList.getValue(1) != null && !commentsList.getValue(1).isEmpty()) {
                                            thisCommentsHolder.comment2.setText(commentsList.getValue(1));
                                            thisCommentsHolder.user2.setText(commentsList.getName(1));
                                            thisCommentsHolder.commentLayout2.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (commentsList.size() > 2) {
                                    try {
                                        if (commentsList.getValue(2) != null && !commentsList.getValue(2).isEmpty()) {
                                            thisCommentsHolder.comment3.setText(commentsList.getValue(2));
                                            thisCommentsHolder.user3.setText(commentsList.getName(2));
                                            thisCommentsHolder.commentLayout3.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Clearing the flag before starting the task lets a pending reload run
                        // once, no matter how many binds follow.
                        if (commentsPending) {
                            commentsPending = false;
                            new CommentsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // The heading text is always the directions string. The native ad call is tied to the
            // first bind only.
            case "directionsTitle":
                DirectionTitleHolder directionsTitleHolder = (DirectionTitleHolder) holder;
                directionsTitleHolder.subtitleText.setText(context.getString(R.string.direrctions_list));
                directionsTitleHolder.subtitleText.setTypeface(bodyTypeface);
                try {
                    // showNativeAd is called on the first bind of the directions heading
                    // only.
                    if(!directionsLoaded) {
                        recipeFragment.showNativeAd();
                        directionsLoaded = true;
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            // Shows a tick or a plus from ingredientChecked, looked up at the ingredient index for
            // this position rather than at the position itself.
            case "ingredients":
                IngredientHolder ingredientHolder = (IngredientHolder) holder;
                if (ingredientChecked.get(ingredientIndices.get(position))) {
                    ingredientHolder.checkImage.setImageResource(R.drawable.tick);
                } else {
                    ingredientHolder.checkImage.setImageResource(R.drawable.plus);
                }
                ingredientHolder.ingredientText.setTypeface(bodyTypeface);
                ingredientHolder.ingredientText.setText(recipe.getIngredients().get(ingredientIndices.get(position)));
                // Rows for even ingredient indices get a grey background; odd rows keep the
                // layout's background.
                if (ingredientIndices.get(position) % 2 == 0) {
                    ingredientHolder.ingredientLayout.setBackgroundColor(Color.parseColor("#e5e5e5"));
                }
                // The toggle gets the adapter position and the holder so it can update this row.
                ingredientHolder.ingredientLayout.setOnClickListener(new ShoppingToggleListener(adapter,position,ingredientHolder));
                break;
        }
    }

    /**
     * Matches the size of viewTypes, so the type list alone decides how many rows exist.
     */
    @Override
    public int getItemCount() {
        return viewTypes.size();
    }

    /**
     * Builds a share chooser with a separate explicit intent for every app that handles
     * ACTION_SEND. Some apps get different text or a subject line, and some are moved to the
     * front. All failures, including having no app left, are caught, and then nothing is shown.
     */
    public void shareRecipe() {
        try {
            Resources resources = context.getResources();
            // The link is a fixed recipe page address followed by the recipe code. It is appended
            // to the share text below.
            final String deeplink = "http://recipebox.example/recipe/" + recipe.getRecipeCode();
            String title = recipe.getRecipeName() + " \n" + context.getString(R.string.share_recipe_message) + " " + context.getString(R.string.app_name) + " \n" + deeplink + " \n #recipebox";

            // The English text replaces the localized message with a quoted recipe name and puts
            // the link last.
            if (AppState.language.equals("en")) {
                title = "Enjoy '" + recipe.getRecipeName() + "' from " + context.getString(R.string.app_name) + ".  #recipebox \n" + deeplink;
            }

            // The subject line is used only by the mail apps matched below.
            String subject = recipe.getRecipeName() + " " + context.getString(R.string.app_name) + " #recipebox";
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            PackageManager pm = context.getPackageManager();
            // Lists every activity that can receive a plain-text ACTION_SEND.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
            List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
            try {
                DiskCacheUtils.findInCache(recipe.getImageUrl(), imageLoader.getDiscCache());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            for (int i = 0; i < resInfo.size(); i++) {

                ResolveInfo ri = resInfo.get(i);

                String packageName = ri.activityInfo.packageName;
                // Packages containing "garrivia", "translate" or "nfc" are left out of the chooser.
                if (packageName.contains("garrivia") || packageName.contains("translate") || packageName.contains("nfc")) {
                    continue;
                }

                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);

                // Two social apps get plain text only. The two mail apps matched next also get the
                // subject and use the message/rfc822 type.
                if (packageName.contains("facebook") || packageName.contains("twitter")) {
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, title);
                } else if ((packageName.contains("android.apps.inbox") || packageName.contains("android.gm"))) {
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, title);
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.setType("message/rfc822");
                } else {
                    try {
                        intent.setType("text/plain");
                    } catch (Exception e) {
                        intent.setType("text/plain");
                        e.printStackTrace();
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, title);
                }
                // Bluetooth entries go to the front. Messaging apps go to the second slot, but
                // only once the list has at least one entry. Everything else is appended.
                if (packageName.contains("bluetooth")) {
                    intentList.add(0, new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                } else if (intentList.size() > 0 && (packageName.contains("messaging") || packageName.contains("whatsapp") || packageName.contains("android.talk") || packageName.contains("com.facebook.orca") || packageName.contains("telegram.messenger") || packageName.contains("com.bsb.hike") || packageName.contains("viber.voip") || packageName.contains("com.tencent.mm") || packageName.contains("line.android") || packageName.contains(".android.talk"))) {
                    intentList.add(1, new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                } else {
                    intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                }
            }

            String chooserTitle = resources.getString(R.string.share_Recipe);
            // The first entry becomes the chooser's main target and is removed, so the rest can be
            // passed as initial intents without listing it twice.
            Intent chooser = Intent.createChooser(intentList.get(0), chooserTitle);
            intentList.remove(0);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
            context.startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sends the favourite state for a recipe to the server. SaveResponseHandler gets the adapter,
     * the recipe and the status to handle the reply.
     */
    void setFavourite(final int favStatus, Recipe currentRecipe) {
        String page = currentRecipe.getRecipeCode();
        // The base address is kept Base64-encoded and decoded at run time. The query carries the
        // action, the recipe code as page, favStatus, and then the app's common parameters.
        String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + "?type=setFavourite" + "&page=" + page + "&favstatus=" + favStatus + appState.getUrlParams();
        appState.getHttpClient().get(url, new SaveResponseHandler(this, currentRecipe, favStatus));
    }

    /**
     * Posts one notification whose wearable pages are the recipe steps followed by a page with a
     * share action. A snackbar then tells the user it is on the watch.
     */
    final void showWearNotification() {
        try {
            // Uses the same id 1 as showWearStepNotifications, so either call replaces the
            // notification the other posted.
            int notificationId = 1;
            String thumbnailUrl = recipe.getThumbnailUrl();
            ArrayList<String> steps = recipe.getSteps();
            String question = "Short message";

            NotificationCompat.Builder firstPage = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_stat_notification_bar_icon_coobook)
                    .setContentTitle(recipe.getRecipeName())
                    .setContentText(question);
            try {
                // The large icon is the first thumbnail bitmap found in the memory cache. If none
                // is cached, get(0) throws and the icon is skipped.
                firstPage.setLargeIcon(MemoryCacheUtils.findCachedBitmapsForImageUri(thumbnailUrl, ImageLoader.getInstance().getMemoryCache()).get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }

            Notification stepPage;
            ArrayList<Notification> pages = new ArrayList<Notification>();

            // Builds one page per step, titled "Step i of n". Three steps give "Step 1 of 3" to
            // "Step 3 of 3".
            for (int i = 0; i < steps.size(); i++) {
                NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
                textStyle.setBigContentTitle("Step " + (i + 1) + " of " + (steps.size())).bigText(steps.get(i));
                stepPage = new NotificationCompat.Builder(context)
                        .setStyle(textStyle)
                        .build();
                pages.add(stepPage);
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "#cookbook https://bitly.com/recipebox #recipebox");

            // FLAG_ONE_SHOT lets the pending intent be used only once.
            PendingIntent shareAction =
                    PendingIntent.getActivity(context,
                            0,
                            shareIntent,
                            PendingIntent.FLAG_ONE_SHOT);
            Notification sharePage =
                    new NotificationCompat.Builder(context)
                            .addAction(R.drawable.share_middle, "share", shareAction)
                            .build();

            // The share page is added after the step pages, so it is always the last page.
            pages.add(sharePage);

            NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender().addPages(pages);
            Notification notification = firstPage.extend(wearableExtender).build();

            NotificationManagerCompat notificationManager =
                    NotificationManagerCompat.from(context);
            notificationManager.notify(notificationId, notification);
            Snackbar.make(fab, context.getString(R.string.available_on_watch), Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the steps as wearable pages under a cover that vibrates and, from API 16 (Jelly Bean),
     * has high priority. Unlike showWearNotification, it adds no share page and the cover has no
     * content text.
     */
    final void showWearStepNotifications() {
        try {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            ArrayList<Notification> notificationPages = new ArrayList<Notification>();
            final int stepCount = recipe.getSteps().size();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "#cookbook https://bitly.com/recipebox #recipebox");

            PendingIntent.getActivity(context,
                    0,
                    new Intent(),
                    PendingIntent.FLAG_ONE_SHOT);

            Notification notification;

            for (int i = 0; i < stepCount; i++) {
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.bigText(recipe.getSteps().get(i));
                // Positional format arguments give the same "Step i of n" titles as
                // showWearNotification.
                style.setBigContentTitle(String.format("Step %1$d of %2$d", i + 1, stepCount));
                style.setSummaryText("");

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setStyle(style);
                notification = builder.build();

                notificationPages.add(notification);
            }

            NotificationCompat.Builder coverBuilder = new NotificationCompat.Builder(context);
            // The pattern waits 0 ms, then vibrates for 500 ms.
            coverBuilder.setVibrate(new long[]{0L, 500L});
            String imgUrl = recipe.getThumbnailUrl();
            try {
                coverBuilder.setLargeIcon(MemoryCacheUtils.findCachedBitmapsForImageUri(imgUrl, ImageLoader.getInstance().getMemoryCache()).get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            coverBuilder.setContentTitle(recipe.getRecipeName());
            coverBuilder.setSmallIcon(R.drawable.ic_stat_notification_bar_icon_coobook);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                coverBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            }

            NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender().addPages(notificationPages);
            // Notification id 1 again, so a later post from either method replaces this one.
            notificationManager.notify(1, coverBuilder.extend(wearableExtender)
                    .build());
            Snackbar.make(fab, context.getString(R.string.available_on_watch), Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds every unticked ingredient to the shopping list under the recipe name and code, ticks
     * it, then marks all as checked and refreshes every row.
     */
    public void saveAllIngredients() {
        try {
            shoppingListDao.open();
            int u = 0;
            // u walks ingredientChecked in step with the ingredient list, which relies on the
            // constructor having built one flag per ingredient in the same order.
            for (String ingredient : recipe.getIngredients()) {
                // Ticked ingredients are skipped, so running this twice does not add the same item
                // again from this adapter.
                if (!ingredientChecked.get(u)) {
                    ingredient = apostrophePattern.matcher(ingredient).replaceAll("");
                    shoppingListDao.addItem(ingredient, recipe
                            .getRecipeName(), recipe.getRecipeCode());
                    ingredientChecked.set(u, true);
                }
                u++;
            }
            shoppingListDao.close();

            // Set only after the loop, so the heading switches to remove-all on the refresh below.
            allIngredientsChecked = true;

            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands a print job to the system print service, rendered by PdfPrintAdapter. Below API 19
     * (KitKat) it does nothing.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void printPdf(Context context, String jobName) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
                // The job name shown to the user is the app name, a space, and jobName.
                printManager.print(context.getString(R.string.app_name) + " " + jobName, new PdfPrintAdapter(this, jobName), null);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The argument is the export action that PdfExportTask acts on ("print", "save" or "save1"),
     * and it is also used as the analytics label. Below API 19 the user is told the feature is not
     * available.
     */
    public void generatePdf(String title) {
        try {
            AppState.trackEvent("Improvements", title + " pdf generated", recipe.getRecipeName(), false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Snackbar.make(fab, context.getString(R.string.pleasewait), Snackbar.LENGTH_SHORT).show();
                // Runs the drawing and file write on a background thread; the follow-up (print or
                // open prompt) happens after the task ends.
                new PdfExportTask(title).execute();

            } else {
                Snackbar.make(fab, context.getString(R.string.featurenotavailable), Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the document to "<title>.pdf" in the public Downloads folder and closes it. Returns
     * false below API 19 or if any step throws; in that case the document is not closed here.
     */
    public boolean savePdfToDownloads(String title, PdfDocument document) {
        boolean saved = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // A file with the same name is overwritten, so exporting the same recipe again
                // replaces the earlier PDF.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), title + ".pdf");

                // write the document content
                FileOutputStream fos = new FileOutputStream(file);
                document.writeTo(fos);
                fos.close();
                // close the document
                document.close();
                saved = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return saved;
    }

    /**
     * Asks whether to open the saved PDF. Yes goes to ConfirmClickListener and no to
     * NoOpClickListener, and any failure to show the dialog is swallowed.
     */
    public void askOpenSavedPdf() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                // set title
                alertDialogBuilder.setTitle("Recipe Saved to Downloads.");
                // set dialog message
                alertDialogBuilder
                        .setMessage("Do you want to open the file ?");
                alertDialogBuilder.setPositiveButton("yes",
                        new ConfirmClickListener(this));
                alertDialogBuilder.setNegativeButton("No",
                        new NoOpClickListener(this));
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Opens "<recipe name>.pdf" from the download folder with an external viewer.
     * FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack.
     */
    public void openPdf() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // The name must match the file PdfExportTask saved, which it also names after the
                // recipe.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), recipe.getRecipeName() + ".pdf");

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows a dialog with a spinner, requests the full nutrition data, and fills the dialog's list
     * once the task finishes with resultCode 0.
     */
    public class NutritionDialogTask extends AsyncTask<Void, Void, Void> {

        /**
         * Filled by NutritionResponseHandler through this task. count must not exceed the size of
         * either list, because NutritionAdapter reads both up to count.
         */
        final ArrayList<String> nutritionNames = new ArrayList<>();
        final ArrayList<String> nutritionValues = new ArrayList<>();
        Dialog dialog;
        ProgressWheel progressWheel;
        int count = 0;
        int resultCode = 0;

        @Override
        protected void onPreExecute() {
            try {
                // The dialog is built and shown before the request, so the spinner is visible
                // while it runs.
                dialog = new Dialog(context);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.full_nutrition);
                dialog.setTitle("Detailed Nutritional Data");
                progressWheel = (ProgressWheel) dialog.findViewById(R.id.progress_wheel);
                progressWheel.setVisibility(View.VISIBLE);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Any non-zero resultCode leaves the dialog showing its spinner.
            if (resultCode == 0) {
                try {
                    progressWheel.setVisibility(View.INVISIBLE);
                    ListView listView = (ListView) dialog.findViewById(R.id.listView_nutrition);
                    listView.setAdapter(new NutritionAdapter(context, 1, nutritionNames, nutritionValues, count));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The encoded address is decoded at run time and ends in a url= parameter, to which
            // the recipe code is appended.
            appState.getRequestClient().get
                    (new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va3JlY2lwZXMuaW4vc2VjdXJlLnBocD9zcmNsb2M9ZnVsbF9udXRyaXRpb25hbF91cmwmdXJsPQ==", Base64.DEFAULT))
                            + recipe.getRecipeCode(), new NutritionResponseHandler(NutritionDialogTask.this));
            return null;
        }
    }

    //comments records fetch
    public class CommentsLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Gives the response handler, which receives this task, a way back to the adapter.
         */
        final RecipeDetailAdapter recipeScreen = RecipeDetailAdapter.this;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Refreshes every row so the comments row can show what loaded, unless a tip is on
                // screen.
                if(!tipShown) notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A fresh empty list is installed before each request, so the comments row shows
                // nothing until the new data reports a change.
                commentsList = new SearchHistory();
                // The request carries the recipe code and the app's common parameters.
                // CommentsResponseHandler gets this task.
                String commentsUrl = "https://recipeapp.example/api/comments.php?type=json&code=" + recipe.getRecipeCode() + appState.getUrlParams();
                appState.getRequestClient().get(commentsUrl, new CommentsResponseHandler(CommentsLoadTask.this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    //nutrition fetch
    public class NutritionTask extends AsyncTask<Void, Void, Void> {
        /**
         * Gives CalorieResponseHandler, which receives this task, a route back to the adapter.
         */
        final RecipeDetailAdapter adapter = RecipeDetailAdapter.this;
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Refreshes the rows when done unless a tip is shown, the same rule as the other
                // loaders.
                if(!tipShown) notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String serverAddress = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va3JlY2lwZXMuaW4vc2VjdXJlLnBocD9zcmNsb2M9bnV0cml0aW9uYWxfdXJsJnVybD0=", Base64.DEFAULT));
                // The decoded address ends in a url= parameter, to which the recipe code is
                // appended.
                appState.getRequestClient().get(serverAddress + recipe.getRecipeCode(),new CalorieResponseHandler(NutritionTask.this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


    }

    //attributes fetch
    public class AttributesTask extends AsyncTask<Void, Void, Void> {
        /**
         * Reference to the adapter for RecipeAttributesResponseHandler, which receives this task.
         */
        final RecipeDetailAdapter recipeScreen = RecipeDetailAdapter.this;
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if(!tipShown) notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Same base address as setFavourite; here the recipe code goes in as page with
                // type=attr.
                String serverAddress = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT));
                String urlAttr = serverAddress + "?page=" + recipe
                        .getRecipeCode() + "&type=attr" + appState.getUrlParams();
                appState.getRequestClient().get
                        (urlAttr,new RecipeAttributesResponseHandler(AttributesTask.this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    //related
    public class RelatedLoadTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {

        }

        /**
         * Creates relatedAdapter if the grid never got one, and clears relatedAdapterSet so the
         * next bind attaches it. It refreshes the grid and the list only once, only when recipes
         * were found, and not while a tip is up.
         */
        @Override
        protected void onPostExecute(Void result) {
            try {
                if (relatedAdapter == null) {
                    relatedAdapter = new RelatedAdapter();
                    relatedAdapterSet = false;
                }
                if(relatedRecipes!=null && relatedRecipes.size()>0 && !relatedShown && !tipShown) {
                    relatedShown = true;
                    relatedAdapter.notifyDataSetChanged();
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Recipes that are already present are kept and nothing is read again.
            if (relatedRecipes != null && relatedRecipes.size() > 0) {

            } else {
                try {
                    recipeStore.open();
                    // read up to four related recipes from the stored recipe data.
                    String raw = recipeStore.getRelatedRecipesJson(recipe.getRecipeCode());
                    recipeStore.close();
                    // Stored JSON that is null, empty or the text "null" leaves the related list
                    // as it was.
                    if (raw != null && !raw.isEmpty() && !raw.equals("null")) {
                        JSONObject jsonObj = new JSONObject(raw);
                        JSONArray rawArray = jsonObj.getJSONArray("relatedRecipes");
                        relatedRecipes = new ArrayList<Recipe>();

                        // Each entry needs a code and a name, and entries missing either are
                        // skipped. A missing image becomes an empty URL, which the image options
                        // show as the default drawable.
                        for (int u = 0; u < rawArray.length(); u++) {
                            JSONObject relObj = rawArray.getJSONObject(u);
                            Recipe newRec = new Recipe();
                            try {
                                newRec.setRecipeCode(relObj.getString("code"));
                                newRec.setRecipeName(relObj.getString("name"));
                                try {
                                    newRec.setImageUrl(relObj.getString("img"));
                                } catch (Exception ex) {
                                    newRec.setImageUrl("");
                                    ex.printStackTrace();
                                }
                                relatedRecipes.add(newRec);
                                // Stops after four recipes. For example, if the second of six
                                // entries has no name, the first, third, fourth and fifth are
                                // kept.
                                if (relatedRecipes.size() == 4) break;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Draws the recipe PDF off the main thread, saves it to Downloads and then, depending on the
     * action, prints it or offers to open it.
     */
    public class PdfExportTask extends AsyncTask<Void, Void, Void> {
        PdfDocument document;
        boolean saved = false;
        /**
         * "print" prints the saved file, "save" asks to open it, and "save1" adds the cached main
         * image to the PDF. Any other value saves the PDF with no follow-up.
         */
        String action;

        public PdfExportTask(String action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * A failed save shows the not-saved snackbar whatever the action was.
         */
        protected void onPostExecute(Void result) {
            try {
                if (saved) {
                    // Only "print" and "save" have follow-ups, and only when the file was saved; a
                    // PDF that was not saved is reported.
                    if (action.equals("print")) {
                        printPdf(context, recipe.getRecipeName());
                    } else if (action.equals("save")) {
                        askOpenSavedPdf();
                    }
                } else {
                    Snackbar.make(fab, context.getString(R.string.pdf_not_saved), Snackbar.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected Void doInBackground(Void... params) {
            try {
                Bitmap bitmap = null;
                // Only "save1" puts the main image in the PDF, taken from the memory cache. If it
                // is not cached, the PDF is drawn without an image.
                if (action.equals("save1")) {
                    try {
                        bitmap = MemoryCacheUtils.findCachedBitmapsForImageUri(recipe.getImageUrl(), ImageLoader.getInstance().getMemoryCache()).get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                document = createPdf
                        (recipe.getRecipeName(), recipe.getDuration(), recipe.getServings(),
                                "http://recipebox.example/recipe/" + recipe.getRecipeCode()
                                , bitmap, recipe.getIngredients(), recipe.getSteps(), context);
                // createPdf returns null below API 19, in which case saved stays false.
                if (document != null) {
                    saved = savePdfToDownloads(recipe.getRecipeName(), document);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Fetches the user-uploaded images for this recipe and parses them into the image arrays,
     * which the "imageUploads" row then shows.
     */
    private class FetchImagesTask extends AsyncTask<Void, Void, String> {

        protected String doInBackground(Void... urls) {
            return postImageRequest(recipe
                    .getRecipeCode(), "getrecipeimages", AppState.userId);
        }

        protected void onPostExecute(String result) {
            parseImageList(result);
        }

        /**
         * Posts the recipe id, flag and user id as a form to the decoded address, which
         * AppState.mapUrl may map first. The reply body, or an error string on non-200, goes to
         * serverResponse and is returned.
         */
        private String postImageRequest(String recipeCode, String flag, String identity) {

            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(AppState.mapUrl(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5yaWFmeS5pbi90ZXN0aW5nL2ltYWdlX3Byb2Nlc3Nvcl9hd3MucGhw", Base64.DEFAULT))));
                String[] imgFlags = likedImageUrls.toArray(new String[likedImageUrls.size()]);
                // The form body is attached only while a fetch is pending, which is always the
                // case on the single request the bind path starts.
                if (pendingFetch) {
                    List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                    params.add(new BasicNameValuePair("recipeid", recipeCode));
                    params.add(new BasicNameValuePair("flag", flag));
                    params.add(new BasicNameValuePair("userid", identity));
                    httpPost.setEntity(new UrlEncodedFormEntity(params));
                }
                HttpResponse httpResp = httpClient.execute(httpPost);
                int statusCode = httpResp.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    HttpEntity responseEntity = httpResp.getEntity();
                    serverResponse = EntityUtils.toString(responseEntity);
                } else {
                    // A non-200 reply becomes plain text, which then fails to parse as a JSON
                    // array and sets fetchFailed.
                    serverResponse = "Error occurred! Http Status Code: " + statusCode;
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return serverResponse;
        }

        /**
         * Parses a JSON array of image objects into parallel arrays sized exactly to the array. It
         * then refreshes the list so the image row can switch to thumbnails or back to the upload
         * card.
         */
        protected void parseImageList(String result) {

            if (pendingFetch) {
                try {
                    // A null result, error text or a row missing any key throws here and sets
                    // fetchFailed. Arrays already replaced keep whatever rows were parsed, and
                    // pendingFetch stays true.
                    JSONArray jsonArray = new JSONArray(result);
                    imageCount = jsonArray.length();
                    totalImages = jsonArray.length();
                    imageUrls = new String[imageCount];
                    userImages = new String[imageCount];
                    userNames = new String[imageCount];

                    likeCounts = new String[imageCount];
                    likeFlags = new String[imageCount];
                    for (int t = 0; t < imageCount; t++) {
                        JSONObject rows = jsonArray.getJSONObject(t);
                        imageUrls[t] = rows.getString(imageJsonKey);
                        userImages[t] = rows.getString("userimage");
                        userNames[t] = rows.getString("username");

                        likeCounts[t] = rows.getString("likes");
                        likeFlags[t] = rows.getString("likeflag");
                        // A row that reports zero likes but is liked by this user shows one, so
                        // "0" with likeflag "1" becomes "1".
                        if (likeCounts[t].equals("0") && likeFlags[t].equals("1")) {
                            likeCounts[t] = "1";
                        }
                    }
                    // Success clears the pending flag and marks the images ready, which makes the
                    // next bind show the thumbnails.
                    pendingFetch = false;
                    imagesReady = true;
                } catch (Exception ex) {
                    fetchFailed = true;
                }
            }
            try {
                // The refresh runs on both success and failure, so the row always rebinds with the
                // result.
                notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a like action for every URL in likedImageUrls; the reply is stored in serverResponse,
     * and onPostExecute does nothing with it.
     */
    private class LikeTask extends AsyncTask<Void, Void, String> {

        protected String doInBackground(Void... urls) {
            return postLikeAction("51mmv30fsarsm", "getrecipeimages");
        }

        protected void onPostExecute(String result) {
        }

        private String postLikeAction(String name, String flag) {

            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(AppState.mapUrl(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5yaWFmeS5pbi90ZXN0aW5nL2ltYWdlX3Byb2Nlc3Nvcl9hd3MucGhw", Base64.DEFAULT))));
                String identity = AppState.userId;
                String[] imgFlags = likedImageUrls.toArray(new String[likedImageUrls.size()]);
                int y = 0, statusCode;
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                // Sends one "img" form field per liked URL, then the action flag and the user id.
                for (y = 0; y < imgFlags.length; y++) {
                    list.add(new BasicNameValuePair("img", imgFlags[y]));
                }
                list.add(new BasicNameValuePair("flag", "likeaction"));
                list.add(new BasicNameValuePair("userid", identity));
                httpPost.setEntity(new UrlEncodedFormEntity(list));
                HttpResponse httpResp = httpClient.execute(httpPost);
                statusCode = httpResp.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    HttpEntity responseEntity = httpResp.getEntity();
                    serverResponse = EntityUtils.toString(responseEntity);
                } else {
                    serverResponse = "Error occurred! Http Status Code: " + statusCode;
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return serverResponse;
        }
    }

    /**
     * Posts the same form as LikeTask: one "img" field per entry of likedImageUrls, the
     * "likeaction" flag and the user id. The reply is ignored.
     */
    private class UnlikeTask extends AsyncTask<Void, Void, String> {

        protected String doInBackground(Void... urls) {
            return postLikeAction("51mmv30fsarsm", "getrecipeimages");
        }

        protected void onPostExecute(String result) {
        }

        private String postLikeAction(String name, String flag) {

            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(AppState.mapUrl(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5yaWFmeS5pbi90ZXN0aW5nL2ltYWdlX3Byb2Nlc3Nvcl9hd3MucGhw", Base64.DEFAULT))));
                String identity = AppState.userId;
                String[] imgFlags = likedImageUrls.toArray(new String[likedImageUrls.size()]);
                int y = 0, statusCode;
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                for (y = 0; y < imgFlags.length; y++) {
                    list.add(new BasicNameValuePair("img", imgFlags[y]));
                }
                list.add(new BasicNameValuePair("flag", "likeaction"));
                list.add(new BasicNameValuePair("userid", identity));
                httpPost.setEntity(new UrlEncodedFormEntity(list));
                HttpResponse httpResp = httpClient.execute(httpPost);
                statusCode = httpResp.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    HttpEntity responseEntity = httpResp.getEntity();
                    serverResponse = EntityUtils.toString(responseEntity);
                } else {
                    serverResponse = "Error occurred! Http Status Code: " + statusCode;
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return serverResponse;
        }
    }

    /**
     * Shows a one-step tap-target tip on the given view for "comments" (rectangle) or "fav"
     * (circle). A null view returns early, and any failure is caught and logged.
     */
    public void showTip(View view, String type) {
        if (view == null) {
            return;
        }
        try {
            String title = "";
            String description = "";
            Animation imgMove = null;
            TapTarget tapTarget = null;
            TapTargetStyle tapStyle = null;
            // The tip slides in from 200 px below to its resting place over one second with a
            // bounce, and stays in its final position.
            imgMove = new TranslateAnimation(0f, 0f, 200f, 0f);
            imgMove.setDuration(1000l);
            imgMove.setFillAfter(true);
            imgMove.setInterpolator(new BounceInterpolator());
            // Only "comments" and "fav" build a target and style. Any other type leaves tapStyle
            // null, and the call below then throws into the catch.
            switch (type) {
                case "comments":
                    title = "Introducing comments!";
                    description = "Be a part of the community by sharing your tips, cooking experience and more " +
                            "with comments;";
                    tapTarget = new TapTarget().setTitle(title)
                            .setDescription(description)
                            .setShadow(true)
                            .setGravity(Gravity.BOTTOM)
                            .setEnterAnimation(imgMove);
                    tapStyle = new TapTargetStyle()
                            .setCancelable(true)
                            .setShape(TapTargetStyle.TapTargetShape.Rectangle);
                    break;
                case "fav":
                    title = "Add to favourites";
                    description = "Tap to add recipes to favourites and access them offline.";
                    tapTarget = new TapTarget().setTitle(title)
                            .setDescription(description)
                            .setShadow(true)
                            .setGravity(Gravity.BOTTOM)
                            .setEnterAnimation(imgMove);
                    tapStyle = new TapTargetStyle()
                            .setCancelable(true)
                            .setShape(TapTargetStyle.TapTargetShape.Circle);

                    break;
            }
            assert tapStyle != null;
            // Clicks on the tip go to ActionClickListener with this adapter.
            tapStyle.setOnClickListener(new ActionClickListener(this));
            // The context must be an Activity for the cast. Otherwise the cast throws, the catch
            // logs it, and showcaseView stays unchanged.
            showcaseView = TapTargetSequence.init((Activity) context)
                    .with(TapTargetSequence.Trigger.Click)
                    .setTapTarget(tapTarget).setStyle
                            (tapStyle).playOn(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the screen size class from the configuration, stores its name in the screenSize field
     * and returns it. An unmatched value or an error leaves the previous value, which starts as
     * "normal".
     */
    public String getScreenSize() {
        try {
            // Masking screenLayout with SCREENLAYOUT_SIZE_MASK keeps only the size bits and drops
            // the other layout flags in the same integer.
            int screenSize = context.getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK;
            switch (screenSize) {
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    this.screenSize = "large";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    this.screenSize = "normal";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    this.screenSize = "small";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    this.screenSize = "xlarge";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                    this.screenSize = "undefined";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.screenSize;
    }

    /**
     * Appends an upload tile and one tappable thumbnail per image to the row, and marks the
     * thumbnails as shown so later binds do not add them again.
     */
    public void showImageThumbs(String[] imageUrls,String[] userImages,String[] userNames,
                                ImagesHolder thisImagesHolder) {
        imagesShown = true;
        Resources resources = context.getResources();
        LinearLayout layout = thisImagesHolder.imageRow;

        // The loop runs imageCount times, so with no images nothing is added, not even the upload
        // tile.
        for (imageIndex = 0; imageIndex < imageCount; ++imageIndex) {

            // The upload tile is placed before the first thumbnail, so it is the leftmost view.
            if (imageIndex == 0) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View uploadTile = inflater.inflate(R.layout.upload_small_icon, null);
                layout.addView(uploadTile);

                try {
                    TextView uploadTxt = (TextView) uploadTile.findViewById(R.id.share_txt);
                    uploadTxt.setTypeface(bodyTypeface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uploadTile.setOnClickListener(new AddImageClickListener(this));
            }

            final ImageView imageView = new ImageView(context);
            final int j = imageIndex;

            try {
                imageLoader.displayImage(imageUrls[imageIndex], imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            HorizontalScrollView scroll = thisImagesHolder.imageScroll;
            // Each thumbnail's view id is its index in the image arrays, which ImageClickListener
            // can use to tell which image was tapped.
            imageView.setId(j);

            imageView.setOnClickListener(new ImageClickListener(this,imageUrls,userImages,userNames));
            imageView.setPadding(4, 4, 4, 4);
            // The 250x250 parameters are replaced right away with 350x350, so each thumbnail ends
            // up 350 px square, padded by 4 and centre-cropped.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(250, 250));
            imageView.setAdjustViewBounds(true);
            try {
                imageView.getLayoutParams().width = 350;
                imageView.getLayoutParams().height = 350;
            } catch (Exception ex) {

            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layout.addView(imageView);
        }
    }

    /**
     * Shows a full-screen popup for a tapped user image with the uploader's avatar, the photo, the
     * name, the like count and a like button. It also stores the like state in this adapter's
     * arrays at selectedIndex.
     */
    public void showLikesPopup(Context context, final ArrayList<String> avatarUrls,
                               final ArrayList<String> imageUrls,
                               final ArrayList<String> userNames,
                               final ArrayList<String> likeCounts,
                               final ArrayList<String> likeFlags) {
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflate the custom layout/view
            View customView;
            // Small, normal and large screens use the regular popup layout; xlarge and undefined
            // use the large-screen one.
            if (screenSize == "small" || screenSize == "normal" || screenSize == "large")
                customView = inflater.inflate(R.layout.popupmenu,
                        (ViewGroup) ((Activity) context).findViewById(R.id.popup_element));
            else
                customView = inflater.inflate(R.layout.popupmenu_large_screen,
                        (ViewGroup) ((Activity) context).findViewById(R.id.popup_element));
            // Kept in a field so likeRecipe and unlikeRecipe can update the count text inside this
            // popup.
            likeCountText = (TextView) customView
                    .findViewById(R.id.likeButtonText);
            // Making width and height of the popupwindow
            final PopupWindow popupWindow = new PopupWindow(customView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

            ImageView avatarView = (ImageView) customView
                    .findViewById(R.id.imgView2);
            ImageView photoView = (ImageView) customView
                    .findViewById(R.id.imgView3);
            String[] avatarUrlsArray = new String[avatarUrls.size()];
            String[] imageUrlsArray = new String[imageUrls.size()];
            String[] usernamesArray = new String[userNames.size()];
            try {
                // Copies the lists into arrays. Every pass writes the same slot at selectedIndex,
                // so the last entry's count and flag end up there and decide whether the button
                // shows liked or not.
                for (int x = 0; x < avatarUrls.size(); x++) {
                    avatarUrlsArray[x] = avatarUrls.get(x);
                    imageUrlsArray[x] = imageUrls.get(x);
                    usernamesArray[x] = userNames.get(x);
                    this.likeCounts[selectedIndex] = likeCounts.get(x);
                    this.likeFlags[selectedIndex] = likeFlags.get(x);
                    if (this.likeFlags[selectedIndex].equals("0")) {
                        likeButton = (ImageView) customView

                                .findViewById(R.id.likeButton);
                        likeButton.setImageResource(R.drawable.favwhite);
                    } else {
                        likeButton = (ImageView) customView
                                .findViewById(R.id.likeButton);
                        likeButton.setImageResource(R.drawable.liked);
                    }
                }
            } catch (Exception ex) {

            }
            // Each pass overwrites the same views, so with several entries the last one is what
            // stays on screen.
            for (int k = 0; k < avatarUrls.size(); k++) {
                try {
                    imageLoader.displayImage(avatarUrlsArray[k], avatarView);
                    try {
                        imageLoader.displayImage(imageUrlsArray[k], photoView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TextView userNameView = (TextView) customView
                            .findViewById(R.id.username);
                    userNameView.setText(usernamesArray[k]);

                    TextView likeCountView = (TextView) customView
                            .findViewById(R.id.likeButtonText);
                    likeCountView.setText(likeCounts.get(k));
                } catch (Exception e) {

                }
            }
            ImageView likeButtonView = (ImageView) customView

                    .findViewById(R.id.likeButton);
            // LikeToggleListener gets the adapter, which has the like state and the like and
            // unlike methods.
            likeButtonView.setOnClickListener(new LikeToggleListener(this));
            ImageView overflowButton = (ImageView) customView.findViewById(R.id.overflow_button);
            // The overflow button is hidden but keeps its space in the layout.
            overflowButton.setVisibility(View.INVISIBLE);

            ImageView closePopup = (ImageView) customView
                    .findViewById(R.id.closepopup);

            // Both the close button and the touch interceptor pass the popup to their listeners so
            // they can dismiss it.
            closePopup
                    .setOnClickListener(new PopupDismissClickListener(this,popupWindow));
            ShapeDrawable shapeDrawable = new ShapeDrawable();
            // Outside touches reach the popup only when a background drawable is set, which is why
            // an empty ShapeDrawable is set here.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(shapeDrawable);
            popupWindow.setTouchInterceptor(new PopupDismissTouchListener(this,popupWindow));
            popupWindow.showAtLocation(customView, Gravity.CENTER_VERTICAL, 0, 0);
            popupWindow.showAsDropDown(customView);
            popupWindow.setFocusable(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the selected image as liked with a count of likeCountBase + 1 and records that count.
     * likeCountBase itself is not changed; with a base of 4 the popup shows 5 and likeHistory gets
     * "5".
     */
    public void likeRecipe() {
        newLikeCount = likeCountBase + 1;
        likeCountText.setText(String.valueOf(newLikeCount));
        likeFlags[selectedIndex] = "1";
        likeButton.setImageResource(R.drawable.liked);
        latestLikeCount = String.valueOf(newLikeCount);
        likeCounts[selectedIndex] = latestLikeCount;
        likeHistory.add(likeCounts[selectedIndex]);

        // The server request runs in the background after the screen is already updated.
        new LikeTask().execute();
        try {
            Toast.makeText(context, R.string.image_liked, Toast.LENGTH_SHORT).show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lowers likeCountBase itself by one and shows it; a base of 4 becomes 3. The selected image
     * is marked unliked and the count is recorded before the request is sent.
     */
    public void unlikeRecipe() {
        likeCountBase = likeCountBase - 1;
        likeCountText.setText(String.valueOf(likeCountBase));
        likeFlags[selectedIndex] = "0";
        likeButton.setImageResource(R.drawable.favwhite);
        latestLikeCount = String.valueOf(likeCountBase);
        likeCounts[selectedIndex] = latestLikeCount;
        likeHistory.add(likeCounts[selectedIndex]);

        new UnlikeTask().execute();
    }

    /**
     * Asks for storage write permission if it is not granted, then shows a dialog with a camera
     * and a gallery option either way.
     */
    public void showUploadDialog() {

        try {
            // The permission request is asynchronous, and its result goes to the Activity under
            // request code 331. The dialog below appears without waiting for that result.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat
                        .requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                331);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each button's listener gets the dialog, so choosing an option can dismiss it.
        try {
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.setCancelable(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popupmenu2);
            dialog.setTitle(context.getString(R.string.uploadPhoto));
            // The camera option is the view with id btn_upload, and the gallery option is the view
            // with id btn_cancel.
            Button cameraButton = (Button) dialog.findViewById(R.id.btn_upload);
            cameraButton.setOnClickListener(new CameraUploadListener(this,dialog));

            Button galleryButton = (Button) dialog.findViewById(R.id.btn_cancel);
            galleryButton.setOnClickListener(new GalleryUploadListener(this,dialog));
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds the header row with an image: title, duration, favourite button and the main picture.
     * The picture's tag records the URL it currently shows.
     */
    public static class ImageHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public TextView titleText;
        public ImageView mainImage;
        public ImageView shareImage;
        public ImageView favouriteButton;

        public ImageHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.maintitle);
            mainImage = (ImageView) itemView.findViewById(R.id.mainimg);
            shareImage = (ImageView) itemView.findViewById(R.id.recipeshareimg);
            favouriteButton = (ImageView) itemView.findViewById(R.id.imagefav1sd);
            timeText = (TextView) itemView.findViewById(R.id.timetext);
        }
    }

    /**
     * Holds the video header row, which has the same ids as the image header except for the
     * picture.
     */
    public static class VideoHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ImageView shareImage;
        public ImageView favouriteButton;
        public TextView timeText;

        public VideoHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.maintitle);
            shareImage = (ImageView) itemView.findViewById(R.id.recipeshareimg);
            favouriteButton = (ImageView) itemView.findViewById(R.id.imagefav1sd);
            timeText = (TextView) itemView.findViewById(R.id.timetext);
        }
    }

    /**
     * Holds the meal-planner row; only its text and layout are used when binding.
     */
    public static class MealPlanHolder extends RecyclerView.ViewHolder {
        public TextView plannerText;
        public ImageView plannerButton;
        public RelativeLayout plannerLayout;

        public MealPlanHolder(View itemView) {
            super(itemView);
            plannerText = (TextView) itemView.findViewById(R.id.mealplanner_text);
            plannerButton = (ImageView) itemView.findViewById(R.id.mealplanner_button);
            plannerLayout = (RelativeLayout) itemView.findViewById(R.id.rel_mealplanner);
        }
    }

    /**
     * Holds the ingredients heading, whose add-all label, icon and layout switch between adding
     * and removing everything.
     */
    public static class IngredientTitleHolder extends RecyclerView.ViewHolder {
        public TextView subtitleText;
        public TextView addAllText;
        public ImageView addAllImage;

        public LinearLayout addAllLayout;

        public IngredientTitleHolder(View itemView) {
            super(itemView);
            subtitleText = (TextView) itemView.findViewById(R.id.subtitle);
            addAllText = (TextView) itemView.findViewById(R.id.add_all_txt);
            addAllImage = (ImageView) itemView.findViewById(R.id.add_all_img);
            addAllLayout = (LinearLayout) itemView.findViewById(R.id.add_all);
        }
    }

    public static class DirectionTitleHolder extends RecyclerView.ViewHolder {
        public TextView subtitleText;

        public DirectionTitleHolder(View itemView) {
            super(itemView);
            subtitleText = (TextView) itemView.findViewById(R.id.subtitledir);
        }
    }

    /**
     * Holds one ingredient row: tick or plus icon, ingredient text, and the clickable layout that
     * toggles it in the shopping list.
     */
    public static class IngredientHolder extends RecyclerView.ViewHolder {
        public ImageView checkImage;
        public TextView ingredientText;
        public RelativeLayout ingredientLayout;

        public IngredientHolder(View itemView) {
            super(itemView);
            checkImage = (ImageView) itemView.findViewById(R.id.imagePlus);
            ingredientText = (TextView) itemView.findViewById(R.id.ingretextPOP);
            ingredientLayout = (RelativeLayout) itemView.findViewById(R.id.rel_ingretext);
        }
    }

    /**
     * Holds the single directions row that shows the recipe's full steps text.
     */
    public static class DirectionTextHolder extends RecyclerView.ViewHolder {
        public TextView directionsText;

        public DirectionTextHolder(View itemView) {
            super(itemView);
            directionsText = (TextView) itemView.findViewById(R.id.ingretextPOP1212);
        }
    }

    /**
     * Used for both the "options" and "print" layouts. Fields whose id is missing from the
     * inflated layout are left null.
     */
    public static class NutritionHolder extends RecyclerView.ViewHolder {
        TextView nutritionTitle, servingsTitle, shareText, wearText;
        RelativeLayout calorieLayout, servingLayout, wearLayout, shareLayout;

        public NutritionHolder(View itemView) {
            super(itemView);

            nutritionTitle = (TextView) itemView.findViewById(R.id.Nutrition_title);
            servingsTitle = (TextView) itemView.findViewById(R.id.Servings_title);
            shareText = (TextView) itemView.findViewById(R.id.share_txt);
            wearText = (TextView) itemView.findViewById(R.id.wear_txt);
            calorieLayout = (RelativeLayout) itemView.findViewById(R.id.lin_calorie);
            servingLayout = (RelativeLayout) itemView.findViewById(R.id.lin_serving);
            wearLayout = (RelativeLayout) itemView.findViewById(R.id.lin_wear);
            shareLayout = (RelativeLayout) itemView.findViewById(R.id.lin_share);
        }
    }

    public static class ShareHolder extends RecyclerView.ViewHolder {
        public TextView shareText;
        public RelativeLayout shareLayout;

        public ShareHolder(View itemView) {
            super(itemView);


            shareText = (TextView) itemView.findViewById(R.id.sharerecipe_1);
            shareLayout = (RelativeLayout) itemView.findViewById(R.id.shareView);
        }
    }

    /**
     * Holds three preview slots, each with a comment and a user name, plus the header, the
     * write-new text and the clickable container.
     */
    public static class CommentsHolder extends RecyclerView.ViewHolder {
        public TextView comment1, user1, comment2, user2, comment3, user3, header, writeNew;
        public RelativeLayout commentLayout1, commentLayout2, commentLayout3;
        LinearLayout commentsContainer;

        public CommentsHolder(View itemView) {
            super(itemView);
            comment1 = (TextView) itemView.findViewById(R.id.commentscomment1);
            user1 = (TextView) itemView.findViewById(R.id.commentsUser1);

            comment2 = (TextView) itemView.findViewById(R.id.commentscomment2);
            user2 = (TextView) itemView.findViewById(R.id.commentsUser2);

            comment3 = (TextView) itemView.findViewById(R.id.commentscomment3);
            user3 = (TextView) itemView.findViewById(R.id.commentsUser3);

            header = (TextView) itemView.findViewById(R.id.commentsHeader);
            writeNew = (TextView) itemView.findViewById(R.id.commentsWriteNew);

            commentLayout1 = (RelativeLayout) itemView.findViewById(R.id.comments_layout1);
            commentLayout2 = (RelativeLayout) itemView.findViewById(R.id.comments_layout2);
            commentLayout3 = (RelativeLayout) itemView.findViewById(R.id.comments_layout3);
            commentsContainer = (LinearLayout) itemView.findViewById(R.id.comment_rel);
        }
    }

    /**
     * Holds the info row. It reuses ids also found in the comments layout, but looks them up in
     * the info layout passed in.
     */
    public static class InfoHolder extends RecyclerView.ViewHolder {
        public TextView infoTitle, infoName, infoDesc;
        LinearLayout infoContainer;
        View divider;

        public InfoHolder(View itemView) {
            super(itemView);
            infoTitle = (TextView) itemView.findViewById(R.id.commentsTitle);
            infoName = (TextView) itemView.findViewById(R.id.commentsWriteNew);
            infoDesc = (TextView) itemView.findViewById(R.id.infoTitleDesc);
            infoContainer = (LinearLayout) itemView.findViewById(R.id.comment_rel);
            divider = itemView.findViewById(R.id.cus_view_dir);
        }
    }

    /**
     * Holds the user-image row: the upload card for when there are no images, and the scroll strip
     * with its heading and the row that thumbnails are added to.
     */
    public static class ImagesHolder extends RecyclerView.ViewHolder {
        public LinearLayout imageRow;
        public CardView uploadCard;
        public HorizontalScrollView imageScroll;
        public TextView uploadText, imagesTitle;

        public ImagesHolder(View itemView) {
            super(itemView);
            imageRow = (LinearLayout) itemView.findViewById(R.id.linear);
            uploadCard = (CardView) itemView.findViewById(R.id.card_view);
            uploadText = (TextView) itemView.findViewById(R.id.textView);
            imagesTitle = (TextView) itemView.findViewById(R.id.imagesTitle);
            imageScroll = (HorizontalScrollView) itemView.findViewById(R.id.horizontal_scroll);
        }
    }


    /**
     * Holds the report row; its text id is the same one DirectionTextHolder uses, looked up in the
     * report layout.
     */
    public static class ReportHolder extends RecyclerView.ViewHolder {
        public TextView reportText;
        public RelativeLayout reportLayout;

        public ReportHolder(View itemView) {
            super(itemView);
            reportText = (TextView) itemView.findViewById(R.id.ingretextPOP1212);
            reportLayout = (RelativeLayout) itemView.findViewById(R.id.report_rel);

        }
    }

    /**
     * Holds the native ad row's clickable layout and its image.
     */
    public static class NativeAdHolder extends RecyclerView.ViewHolder {
        public RelativeLayout adLayout;
        public ImageView adImage;

        public NativeAdHolder(final View itemView) {
            super(itemView);
            adLayout = (RelativeLayout) itemView.findViewById(R.id.relTapNativeAd);
            adImage = (ImageView) itemView.findViewById(R.id.nativeAdImg);
        }
    }

    /**
     * Holds the related-recipes heading, which uses the subtitle id also used by
     * DirectionTitleHolder.
     */
    public static class TitleHolder extends RecyclerView.ViewHolder {
        public TextView titleText;

        public TitleHolder(final View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.subtitledir);
        }
    }

    /**
     * Holds the grid that shows up to four related recipes through RelatedAdapter.
     */
    public static class RelatedGridHolder extends RecyclerView.ViewHolder {
        public GridView relatedGrid;

        public RelatedGridHolder(final View itemView) {
            super(itemView);
            relatedGrid = (GridView) itemView.findViewById(R.id.related_grid);
        }
    }

    /**
     * Shows name and value pairs in the nutrition dialog. The row count comes from the count
     * argument, not the list size.
     */
    public class NutritionAdapter extends ArrayAdapter<String> {

        final int count;
        ArrayList<String> nutrition;
        ArrayList<String> values;

        public NutritionAdapter(Context context, int resource, ArrayList<String> names, ArrayList<String> values, int count) {
            super(context, resource, names);
            this.count = count;
            nutrition = names;
            this.values = values;
        }

        /**
         * If count is larger than either list, getView throws for the rows past its end.
         */
        @Override
        public int getCount() {
            return this.count;
        }

        /**
         * Inflates a fresh row for every position and does not reuse the recycled view. It sets
         * the name and value with the body typeface.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = new View(context);
            View gridView = inflater.inflate(R.layout.nutritional_text_layout, null);
            TextView nutritionText = (TextView) gridView.findViewById(R.id.nut_name_text);
            TextView valText = (TextView) gridView.findViewById(R.id.nut_val_text);

            nutritionText.setTypeface(bodyTypeface);
            nutritionText.setText(nutrition.get(position));
            valText.setTypeface(bodyTypeface);
            valText.setText(values.get(position));
            // Even positions get the grey background, so rows alternate.
            if (position % 2 == 0) {
                gridView.setBackgroundColor(Color.parseColor("#e5e5e5"));
            }
            return gridView;
        }
    }

    /**
     * Feeds the related grid from relatedRecipes, which RelatedLoadTask may replace. A null list
     * counts as empty.
     */
    public class RelatedAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return relatedRecipes != null ? relatedRecipes.size() : 0;
        }

        /**
         * The grid's click handling gets only positions, so no item object or id is provided.
         */
        @Override
        public Object getItem(final int position) {
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        /**
         * Sets the upper-cased recipe name and loads its image into a row. A failure in either
         * part is logged, and the row is still returned.
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View baseView = convertView;

            // Only a missing convertView is inflated; text and image are set on a recycled one too.
            if (baseView == null) {
                View grid = new View(context);
                baseView = inflater.inflate(R.layout.related, null);
            }
            TextView textView = (TextView) baseView.findViewById(R.id.relatedname);
            try {
                textView.setText(relatedRecipes.get(position).getRecipeName().toUpperCase());
                textView.setTypeface(titleTypeface);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            ImageView imgView = (ImageView) baseView.findViewById(R.id.relatedimg);
            try {
                imageLoader.displayImage(relatedRecipes.get(position).getImageUrl(), imgView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return baseView;
        }
    }
}
