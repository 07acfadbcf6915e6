/*
 * Stores the reply to one request made by GCMIntentService, chosen by requestType. For category
 * and search, it saves the recipes array and the optional topChips array as JSON text in a
 * RecipeCategory under the requested name. For recipe, each entry becomes a Recipe and the list is
 * saved in one call. Any other type is ignored; all errors are logged and dropped, and onFailure
 * does nothing.
 */
package com.garrivia.japaneserecipes;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.models.Recipe;
import com.garrivia.japaneserecipes.models.RecipeCategory;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class RecipeResponseHandler extends AsyncHttpResponseHandler {
    final GCMIntentService service;
    final String requestType;
    RecipeResponseHandler(GCMIntentService service, String requestType) {
        this.service = service;
        this.requestType = requestType;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            // requestType is compared with equals, so a null type throws and lands in the outer
            // catch.
            if (requestType.equals("category") || requestType.equals("search")) {
                try {
                    RecipeCategory recipeCategory = new RecipeCategory();
                    String data = new String(responseBody);
                    JSONObject object = new JSONObject(data);
                    JSONArray recipeList = object.getJSONArray("recipes");
                    // topChips is optional
                    try {
                        // getJSONArray throws when topChips is missing, and the empty catch leaves
                        // the top chips unset in that case.
                        JSONArray topChips = object.getJSONArray("topChips");
                        if (topChips != null) {
                            recipeCategory.setTopChipsJson(topChips.toString());
                        }
                    } catch (Exception e) {
                    }
                    recipeCategory.setPageRecipesJson(recipeList.toString());
                    // Kept under the requested category or query, the name the service's cache check reads.
                    recipeCategory.setTitle(URLDecoder.decode(getRequestURI().getRawQuery().replaceAll("^(.*&)?page=([^&]*).*$", "$2"), "UTF-8"));
                    service.appState.database.saveCategory(recipeCategory, requestType, AppState.language,0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.equals("recipe")) {
                String data = new String(responseBody);
                ArrayList<Recipe> recipeList = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(data);
                    JSONArray recipes = object.getJSONArray("recipes");
                    // Parsing follows the same rules as RecipeListHandler: a required field
                    // failure skips the entry, and optional fields default to empty strings.
                    for (int i = 0; i < recipes.length(); i++) {
                        JSONObject recipeJson = recipes.getJSONObject(i);
                        Recipe recipe = new Recipe();
                        try {
                            recipe.setRecipeCode(recipeJson.getString("id"));
                            recipe.setRecipeName(recipeJson.getString("name"));
                            recipe.setIngredientsJson(recipeJson.getString("ingredients"));
                            recipe.setStepsFromJson(recipeJson.getString("directions"));
                            try {
                                recipe.setImageUrl(recipeJson.getString("img"));
                            } catch (Exception ex) {
                                recipe.setImageUrl("");
                                ex.printStackTrace();
                            }
                            try {
                                recipe.setDuration(recipeJson.getString("duration"));
                            } catch (Exception ex) {
                                recipe.setDuration("");
                                ex.printStackTrace();
                            }
                            try {
                                recipe.setServings(recipeJson.getString("serves"));
                            } catch (Exception ex) {
                                recipe.setServings("");
                                ex.printStackTrace();
                            }
                            try {
                                recipe.setCalories(recipeJson.getString("calorie"));
                            } catch (Exception ex) {
                                recipe.setCalories("");
                                ex.printStackTrace();
                            }
                            recipeList.add(recipe);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Reached only when the top-level JSON and its recipes array parsed; otherwise
                    // nothing is saved.
                    service.appState.database.saveRecipes(recipeList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

    }


    }
