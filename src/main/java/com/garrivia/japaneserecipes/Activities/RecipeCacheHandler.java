/*
 * Replaces the stored recipes with the set from a server response. The store is cleared, and the
 * array under "recipes" is parsed into a new list. The list is saved and the store closed. Only
 * after that, and only if the handler was built with loadImages, is each collected image URL
 * handed to the activity's imageLoader. The retry, start and failure callbacks do nothing.
 */
package com.garrivia.japaneserecipes.Activities;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.japaneserecipes.models.Recipe;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTTP response handler for parsing the server's JSON response containing
 * recipe data. Deserializes each recipe into a {@link Recipe}
 * object, hands the full collection to the recipe store, and optionally
 * kicks off image loading for each recipe.
 */
public class RecipeCacheHandler extends AsyncHttpResponseHandler {

  final MainActivity activity;
  /**
   * When this is false, recipes are saved but no image loads start.
   */
  final boolean loadImages;

  public RecipeCacheHandler(MainActivity activity, boolean loadImages) {
    this.activity = activity;
    this.loadImages = loadImages;
  }

  @Override
  public void onRetry(int retryNo) {
  }

  @Override
  public void onStart() {
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, byte[] response) {
    try {
      // The bytes are decoded with the platform default charset.
      String response_string = new String(response);

      ArrayList<Recipe> recipes = new ArrayList<Recipe>();
      activity.appState.recipeStore.clear();

      JSONObject jsono = new JSONObject(response_string);
      JSONArray recipesArray = jsono.getJSONArray("recipes");

      ArrayList<String> imgList = new ArrayList<>();

      for (int i = 0; i < recipesArray.length(); i++) {
        Recipe recipe = new Recipe();
        try {
          // A recipe whose id cannot be read is skipped entirely. Every other field is optional
          // and has its own catch, so once the id is read the recipe is always added.
          JSONObject recipeObject = recipesArray.getJSONObject(i);
          recipe.setRecipeCode(recipeObject.getString("id"));

          try {
            recipe.setRecipeName(recipeObject.getString("name"));
          } catch (Exception e) {
            e.printStackTrace();
          }
          try {
            recipe.setIngredientsJson(recipeObject.getString("ingredients"));
          } catch (Exception e) {
            e.printStackTrace();
          }
          try {
            recipe.setStepsFromJson(recipeObject.getString("directions"));
          } catch (Exception e) {
            e.printStackTrace();
          }
          try {
            // The URL joins imgList only if reading img succeeded. Otherwise the recipe keeps an
            // empty image URL and no load is queued for it.
            recipe.setImageUrl(recipeObject.getString("img"));
            imgList.add(recipeObject.getString("img"));
          } catch (Exception e) {
            recipe.setImageUrl("");
            e.printStackTrace();
          }

          try {
            // duration, serves and calorie default to empty strings when absent, while name,
            // ingredients and directions are simply left unset.
            recipe.setDuration(recipeObject.getString("duration"));
          } catch (Exception e) {
            recipe.setDuration("");
            e.printStackTrace();
          }

          try {
            recipe.setServings(recipeObject.getString("serves"));
          } catch (Exception e) {
            recipe.setServings("");
            e.printStackTrace();
          }

          try {
            recipe.setCalories(recipeObject.getString("calorie"));
          } catch (Exception e) {
            recipe.setCalories("");
            e.printStackTrace();
          }
          recipes.add(recipe);

        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      // The whole list is saved in one call and the store is closed afterwards, before any image
      // load begins.
      activity.appState.recipeStore.saveRecipes(recipes);
      activity.appState.recipeStore.close();
      try {
        // Loads start in response order, with a new callback for each one. An exception stops the
        // rest of the loop but leaves the saved recipes intact.
        if (loadImages)
          for (int i = 0; i < imgList.size(); i++)
            activity.imageLoader.loadImage(imgList.get(i), new ImageLoadCallback(this));
      } catch (Exception e) {
        e.printStackTrace();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                        Throwable error) {
  }

}
