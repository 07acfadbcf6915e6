/*
 * Handles GCM push events for the app. onMessage picks a branch from the extras the message
 * carries: it either refreshes the cached home page, or reads the text, image and priority, logs a
 * Flurry event and posts a notification. showNotification respects the push_toggle preference,
 * prefetches deep-linked category, recipe or search pages not yet in the local database, and
 * builds a rich or legacy notification that reopens MainActivity with the link. Registration and
 * unregistration go to DeviceRegistrationHelper. handleDeepLink and refreshHomePage each replace
 * the shared appState field with a fresh AppState, which fetchUrl then uses.
 */
package com.garrivia.japaneserecipes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMBaseIntentService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.helpers.AppConfig;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.helpers.UrlPatterns;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class GCMIntentService extends GCMBaseIntentService {
  /**
   * Shared by handleDeepLink, refreshHomePage and fetchUrl; the first two each assign a new
   * AppState before using it.
   */
  AppState appState;

  /**
   * Set from ImageLoader.getInstance() the first time a deeplink push carries an image URL, then
   * reused.
   */
  ImageLoader imageLoader;

  public GCMIntentService() {
    super("YOUR_GCM_SENDER_ID");
  }

  /**
   * Returns true once the URL is built and any needed fetch has been started, and false if any
   * step throws. The type stays empty when the page is already cached, so a cached page sends no
   * request at all.
   */
  private boolean handleDeepLink(Context context, String deepLink) {
    try {
      appState=new AppState(context,null);
      String url="";
      String type="";
      //try category
      if(deepLink.contains("/recipecategory/")){
        // Element 1 of the split is taken as the category name; if the pattern does not split the
        // link, indexing [1] throws and the method returns false.
        String category=UrlPatterns.categoryPattern.split(deepLink)[1];

        // The category is URL-encoded before it goes into the page parameter, and appState's query
        // string follows it.
        url=new String (Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT))+"?type=category&page="+ URLEncoder.encode(category)+appState.buildQueryStringAmp();
        //not cached?
        if(!appState.database.isCached(category)){
          type="category";
        }
      }else if(deepLink.contains("/recipe/")){
        // Recipe links are split the same way, and the recipe id is appended to the URL as it
        // stands.
        String recipe=UrlPatterns.recipePattern.split(deepLink)[1];

        url=new String (Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT))+"?type=recipes&page="+recipe+appState.buildQueryStringAmp();
        //not cached?
        if(appState.database.getCachedRecipe(recipe)==null){
          type="recipe";
        }
      }else if(deepLink.contains("/recipesearch/")){
        String query=UrlPatterns.searchPattern.split(deepLink)[1];
        // Search URLs also carry the current language. The cache key checked next joins "search-",
        // the language and the raw query, so language en and query ramen give search-enramen.
        url=new String (Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT))+"?type=search&lang="+AppState.language+"&page="+ URLEncoder.encode(query)+appState.buildQueryStringAmp();
        //not cached?
        if(!appState.database.isCached("search-"+AppState.language+query)){
          type="search";
        }
      }

      //fetch and cache the recipes
      if(!type.isEmpty()) {
        // Only uncached pages are fetched; RecipeResponseHandler is given the type, which is
        // category, recipe or search.
        appState.getSyncClient().get(url, new RecipeResponseHandler(this, type));
      }
      // The database is flushed whether or not a fetch was started.
      appState.database.flush();

      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }


  private void showNotification(Context context, String msg, String url, Bitmap bitmap, String title, String priority) {
    // Notifications are shown by default if the preference cannot be read.
    boolean pushSetting=true;

    try {
      // Reads push_toggle from the preferences file named after the package; a missing key counts
      // as true.
      pushSetting=context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("push_toggle", true);
    } catch (Exception e) {
      e.printStackTrace();
    }


    if(pushSetting) {
      try {
        // A missing priority counts as normal ("1"). Only "0" lowers the priority and leaves out
        // sound and vibration below.
        if (priority == null) {
          priority = "1";
        }

        //is deep link?
        if(url!=null&&(url.contains("/recipesearch/")||url.contains("/recipecategory/")||url.contains("/recipe/"))){
          //download the search/ category/ recipe pages
          handleDeepLink(context,url);
        }

        int icon = R.mipmap.ic_launcher;
        // Only the pre-Jelly Bean branch uses this timestamp and the icon above.
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
            context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // MainActivity receives the link, message and title, plus the id 112 that is also passed
        // to notify at the end.
        notificationIntent.putExtra("deeplinkURL", url);
        notificationIntent.putExtra("message", msg);
        notificationIntent.putExtra("tag", title);
        notificationIntent.putExtra("notifyID", 112);
        // NEW_TASK is required to start an activity from a service context, and CLEAR_TOP removes
        // any activities above an existing MainActivity instead of stacking a new one.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every push reuse one PendingIntent, whose
        // extras are replaced by those of the latest push.
        PendingIntent intent =
            PendingIntent.getActivity(context, 0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = null;
        //android 4.1 +
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

          Notification.Builder builder = new Notification.Builder(context);
          // The title starts as the app name; only the image branch replaces it with the push
          // title.
          builder.setContentTitle(context.getString(R.string.app_name))
              .setContentText(msg)
              .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                  R.mipmap.ic_launcher))
              .setSmallIcon(R.drawable.ic_stat_notification_bar_icon_coobook)
              .setAutoCancel(true)
              .setContentIntent(intent);

          if (priority.equals("0")) { //low priority
            builder.setPriority(Notification.PRIORITY_LOW);
          } else {
            builder.setPriority(Notification.PRIORITY_HIGH);
          }

          //has image
          if (bitmap != null) {
            builder.setContentTitle(title);
            notification = new Notification.BigPictureStyle(builder)
                .bigPicture(bitmap)
                .setBigContentTitle(title)
                .setSummaryText(msg)
                .build();

          } else {
            // Without an image, an action button labelled with the title opens the same intent,
            // and the expanded view shows the full message text.
            builder.addAction(R.drawable.ic_stat_notification_bar_icon_coobook, title, intent);
            notification = new Notification.BigTextStyle(builder)
                .bigText(msg).build();

          }
          notification.flags |= Notification.FLAG_AUTO_CANCEL;
          // Sound and vibration are added for every priority except "0", the same rule as in the
          // older branch.
          if (!priority.equals("0")) {
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
          }

        } else {
          // Pre-16 path: the notification carries icon, text and time, and its content shows the
          // app name and message and opens the same intent.
          notification = new Notification(icon, msg, when);
          notification.setLatestEventInfo(context, context.getString(R.string.app_name), msg, intent);
          notification.flags |= Notification.FLAG_AUTO_CANCEL;

          if (!priority.equals("0")) {
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
          }
        }
        // Because the id is fixed at 112, each new push replaces the notification left from the
        // previous one.
        notificationManager.notify(112, notification);

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  /**
   * The id is logged once before the null check. Only a non-null id is announced through AppConfig
   * and sent to DeviceRegistrationHelper.
   */
  @Override
  protected void onRegistered(Context context, String id) {
    try{
      Log.i("GCMIntentService","gcm Device registered: regId = " + id);
      if (id != null) {
        Log.i("GCMIntentService", "Device registered: regId = " + id);
        AppConfig.broadcastMessage(context,"Your device registred with GCM");
        DeviceRegistrationHelper.registerDevice(context, id);
      }
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  @Override
  protected void onUnregistered(Context context, String id) {
    try {
      Log.i("GCMIntentService", "Device unregistered");
      // Passes the old registration id to DeviceRegistrationHelper; any failure is only logged.
      DeviceRegistrationHelper.unregisterDevice(context, id);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Branches are tested in a fixed order, so a message with several keys is handled by the first
   * one that matches: killswitch, then updatehomepage, deeplink, chat, and anything else as the
   * old format.
   */
  @Override
  protected void onMessage(Context context, Intent intent) {
    try {

      Log.i("GCMIntentService", "Received message");
      if(intent.hasExtra("killswitch")){
        try {
          // killswitch clears the whole cache before it refetches the home page; updatehomepage
          // keeps the cache.
          refreshHomePage(context,true);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }else if(intent.hasExtra("updatehomepage")){
        try {
          refreshHomePage(context,false);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }else if(intent.hasExtra("deeplink")){
        //parse the deeplink
        String deeplink= intent.getExtras().getString("deeplink");
        Log.i("GCMIntentService", "Received deeplink push");
        // Optional extras keep their defaults when they are absent: an empty display category and
        // priority "1".
        String categoryDisplay="";
        if(intent.hasExtra("category_display")){
          try {
            categoryDisplay= intent.getExtras().getString("category_display");
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        String priority="1";
        if(intent.hasExtra("priority")){
          try {
            priority= intent.getExtras().getString("priority");
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        // message and imgURL are read without a hasExtra check, so either can come back null; the
        // image test below checks for null first.
        String message="";
        try {
          message=intent.getExtras().getString("message");
        } catch (Exception e) {
          e.printStackTrace();
        }
        String img="";
        try {
          img=intent.getExtras().getString("imgURL");
        } catch (Exception e) {
          e.printStackTrace();
        }
        AppConfig.broadcastMessage(context, "");

        try {
          Map<String, String> params = new HashMap<>();
          params.put("push message", message);
          params.put("push category", categoryDisplay);

          // Flurry failures are caught here so that the notification is still shown.
          FlurryAgent.logEvent("push notification received", params);
        } catch (Exception e) {
          e.printStackTrace();
        }
        if(img!=null && !img.isEmpty()){
          try {
            if(imageLoader==null) {
              imageLoader=ImageLoader.getInstance();
            }
            // Loads the image synchronously, sized for about 400x300 pixels. If loading throws,
            // the catch shows the same notification without a picture.
            Bitmap bitmap = imageLoader.loadImageSync(img,new ImageSize(400, 300));
            showNotification(context, message, deeplink, bitmap, categoryDisplay, priority);
          } catch (Exception e) {
            e.printStackTrace();
            showNotification(context, message, deeplink, null, categoryDisplay, priority);
          }
        }else{
            showNotification(context, message, deeplink, null, categoryDisplay, priority);
        }


      }else if(intent.hasExtra("chat")){
        //cookbook chat
        Log.i("GCMIntentService", "Received chat push");


        // Chat pushes carry their text in the price extra and always link to the feedback page,
        // with normal priority and no title.
        String message = intent.getExtras().getString("price");
        showNotification(context, message, "deeplink-host.example/feedback", null, "", "1");
      }else{
        //old method
        Log.i("GCMIntentService", "Received old push");

        // Old-format pushes also carry their text in the price extra.
        String message = intent.getExtras().getString("price");

        Integer pushType=0;

        if(intent.hasExtra("pushtype")){
          try {
            pushType=Integer.parseInt(intent.getExtras().getString("pushtype"));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        String category="";
        if(intent.hasExtra("category")){
          try {
            category=intent.getExtras().getString("category");
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        String priority="1";
        if(intent.hasExtra("priority")){
          try {
            priority= intent.getExtras().getString("priority");
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        String img="";
        if(intent.hasExtra("img")){
          try {
            img=intent.getExtras().getString("img");
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        String categoryDisplay="";
        if(intent.hasExtra("category_display")){
          try {
            categoryDisplay=intent.getExtras().getString("category_display");
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        AppConfig.broadcastMessage(context, "");
        try {


          Map<String, String> params = new HashMap<>();
          params.put("push message", message);
          params.put("push category", categoryDisplay);

          FlurryAgent.logEvent("push notification received", params);
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Old-format pushes show a notification only when they name a category, which becomes a
        // recipecategory deep link; for example, category sushi gives
        // deeplink-host.example/recipecategory/sushi.
        if (category != null && !category.isEmpty()) {

          showNotification(context, message, "deeplink-host.example/recipecategory/" + category, null, categoryDisplay, priority);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onDeletedMessages(Context context, int total) {
    Log.i("GCMIntentService", "Received deleted messages notification");
  }

  @Override
  public void onError(Context context, String errorId) {
    Log.i("GCMIntentService", "Received error: " + errorId);
  }

  @Override
  protected boolean onRecoverableError(Context context, String errorId) {
    Log.i("GCMIntentService", "Received recoverable error: " + errorId);
    // Logs the error, then returns the base class's answer to whether GCM should retry.
    return super.onRecoverableError(context, errorId);
  }
  /**
   * With remove true the cache is cleared first. The stored home version for the current language
   * is added as hversion when it is present, giving ...?page=home&type=home&hversion=7 for version
   * 7, followed by appState's query string. HomeDataHandler receives the same version.
   */
  private boolean refreshHomePage(Context context,Boolean remove){
    try {
      appState=new AppState(context,null);
      if(remove){
        appState.database.clearCache();
      }
      String homeVersion=appState.database.getHomeVersion(AppState.language);
      //download home-page
      String url=new String (Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT))+"?page=home&type=home";
      if(homeVersion!=null&&!homeVersion.isEmpty()){
        url+="&hversion="+homeVersion;
      }
      url+=appState.buildQueryStringAmp();
      appState.getSyncClient().get(url,new HomeDataHandler(this,homeVersion));
      appState.database.flush();
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }
  /**
   * Requests the URL with RecipeListHandler through the appState set by the latest handleDeepLink
   * or refreshHomePage call; any exception is only logged.
   */
  final void fetchUrl(String url) {
    try {
      appState.getSyncClient().get(url, new RecipeListHandler(this));
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

}
