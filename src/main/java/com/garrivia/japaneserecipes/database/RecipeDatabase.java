package com.garrivia.japaneserecipes.database;

import android.content.Context;

import com.garrivia.japaneserecipes.models.Recipe;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The recipe store under the names the recipe page uses. AppState keeps one instance for all its
 * store fields.
 */
public class RecipeDatabase extends RecipeStore {

    public RecipeDatabase(Context context) {
        super(context);
    }

    public void openWritable() {
        open();
    }

    public void openReadable() {
        open();
    }

    public Recipe getRecipe(String code) {
        return getCachedRecipe(code);
    }

    /**
     * Favourite recipes keep their related recipes offline.
     */
    public boolean isBookmarked(String code) {
        Recipe recipe = new Recipe();
        recipe.setRecipeCode(code);
        return isFavourite(recipe);
    }

    public void insertRecipes(ArrayList<Recipe> recipes) {
        saveRecipes(recipes);
    }

    /**
     * Keeps the related-recipes response (its "recipeCodes") for getRecipeJson.
     */
    public void saveRelatedRecipes(String code, JSONObject response) {
        putDocument("related-" + code, response.toString());
    }

    public String getMissingRecipeCodes(ArrayList<String> codes) {
        return missingCodes(codes);
    }

    public void deleteRecipe(String code) {
        db().delete("recipes", "code = ?", new String[]{code});
        db().delete("documents", "name = ?", new String[]{"related-" + code});
    }

    /**
     * Drops the stored copy of a fork about to be edited on the server, so the recipe page
     * fetches the edited version.
     */
    public void prepareEdit(String code) {
        db().delete("recipes", "code = ?", new String[]{code});
    }
}
