package com.garrivia.japaneserecipes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garrivia.japaneserecipes.models.Recipe;
import com.garrivia.japaneserecipes.models.RecipeCategory;

import org.json.JSONArray;
import org.json.JSONException;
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

    /**
     * Both open the same writable file; each call adds to the open count, so each needs its own
     * close().
     */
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
        // A Recipe holding only the code is enough, since isFavourite looks the row up by code
        // alone.
        Recipe recipe = new Recipe();
        recipe.setRecipeCode(code);
        return isFavourite(recipe);
    }

    public void insertRecipes(ArrayList<Recipe> recipes) {
        saveRecipes(recipes);
    }

    /**
     * Keeps the related-recipes response (its "recipeCodes") for getRelatedRecipesJson.
     */
    public void saveRelatedRecipes(String code, JSONObject response) {
        // Replaces any earlier response for the code; deleteRecipe removes it under the same name.
        putDocument("related-" + code, response.toString());
    }

    public String getMissingRecipeCodes(ArrayList<String> codes) {
        return missingCodes(codes);
    }

    /**
     * Drops a deleted fork's stored copy, and takes it out of the stored My forks pages.
     */
    public void deleteRecipe(String code) {
        db().delete("recipes", "code = ?", new String[]{code});
        db().delete("documents", "name = ?", new String[]{"related-" + code});
        // Every stored My forks page is written back without the deleted code.
        Cursor cursor = db().query("lists", new String[]{"name", "page", "recipes"}, "type = ?", new String[]{"forks"}, null, null, null);
        while (cursor.moveToNext()) {
            JSONArray kept = new JSONArray();
            try {
                JSONArray all = new JSONArray(cursor.getString(2));
                for (int i = 0; i < all.length(); i++)
                    if (!code.equals(all.getJSONObject(i).optString("recipeCode")))
                        kept.put(all.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ContentValues values = new ContentValues();
            values.put("recipes", kept.toString());
            // name and page together are the key of a stored page.
            db().update("lists", values, "name = ? and page = ?", new String[]{cursor.getString(0), cursor.getString(1)});
        }
        cursor.close();
    }

    /**
     * Drops the stored copy of a fork about to be edited on the server, so the recipe page
     * fetches the edited version.
     */
    public void prepareEdit(String code) {
        db().delete("recipes", "code = ?", new String[]{code});
    }

    /**
     * One stored page of a list as saveCategory keeps it (its recipes and top chips), or null when
     * that page is not stored.
     */
    public RecipeCategory getCategoryPage(RecipeCategory category, String listType, String lang, int page) {
        // Must build the name just as saveCategory does, or stored pages are never found: a search
        // for "ramen" in "en" is "search-enramen".
        String name = "search".equals(listType) ? "search-" + lang + category.getTitle() : String.valueOf(category.getTitle());
        Cursor cursor = db().query("lists", new String[]{"title", "recipes", "chips"}, "name = ? and page = ?",
                new String[]{name, String.valueOf(page)}, null, null, null);
        RecipeCategory stored = null;
        if (cursor.moveToFirst()) {
            stored = new RecipeCategory();
            // The slug comes from the caller's category, as the lists table does not keep one.
            stored.setSlug(category.getSlug());
            stored.setTitle(cursor.getString(0));
            stored.setPageRecipesJson(cursor.getString(1));
            stored.setTopChipsJson(cursor.getString(2));
        }
        cursor.close();
        return stored;
    }

    /**
     * The favourite recipes, in the order they were stored.
     */
    public ArrayList<Recipe> getFavourites() {
        ArrayList<Recipe> favourites = new ArrayList<>();
        // rowid orders by when the recipe row was first stored, not by when it became a favourite,
        // since putRecipe updates rows in place.
        Cursor cursor = db().query("recipes", new String[]{"code"}, "fav = ?", new String[]{"1"}, null, null, "rowid");
        while (cursor.moveToNext())
            favourites.add(getCachedRecipe(cursor.getString(0)));
        cursor.close();
        return favourites;
    }

    /**
     * Keeps a category list (the catlist screen's JSON array) whole under its name.
     */
    public void saveCategoryList(String name, String json) {
        // The "catlist-" prefix keeps these apart from the other documents.
        putDocument("catlist-" + name, json);
    }

    public String getCategoryList(String name) {
        return getDocument("catlist-" + name);
    }
}
