package com.garrivia.japaneserecipes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.models.Recipe;
import com.garrivia.japaneserecipes.models.RecipeCategory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The offline copy of the server's data in one SQLite file: recipes with their favourite flag,
 * the home categories, the pages of recipe lists (categories and searches), the categories made
 * offline, and documents kept whole (the home page per language, related recipes per recipe, the
 * premium features per language). Opens are counted, so a store shared by several screens is
 * closed by the last close(); methods called without open() open the file themselves.
 */
public class RecipeStore {

    private final Helper helper;
    /**
     * How many open() calls are not yet matched by a close(); the file closes only when it reaches
     * 0.
     */
    private int opens = 0;

    public RecipeStore(Context context) {
        helper = new Helper(context);
    }

    public synchronized void open() {
        opens++;
        // Opens, and on first use creates, the file with its tables.
        helper.getWritableDatabase();
    }

    public synchronized void close() {
        // The count never drops below 0, and a close() with no open() still closes the file, which
        // is what flush relies on.
        if (opens > 0)
            opens--;
        if (opens == 0)
            helper.close();
    }

    public void openDatabase() {
        open();
    }

    public void closeDatabase() {
        close();
    }

    /**
     * Ends a run of calls made without open(), such as a push message's prefetch.
     */
    public void flush() {
        close();
    }

    SQLiteDatabase db() {
        // getWritableDatabase reopens the file after a close, so any method works without open();
        // the file then stays open until the next close().
        return helper.getWritableDatabase();
    }

    // ---- documents

    String getDocument(String name) {
        Cursor cursor = db().query("documents", new String[]{"json"}, "name = ?", new String[]{name}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    void putDocument(String name, String json) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("json", json);
        // A document with the same name is replaced whole.
        db().insertWithOnConflict("documents", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveHome(JSONObject home, String version, String lang) {
        putDocument("home-" + lang, home.toString());
        // The home page and its version are two documents; clearCache removes both.
        putDocument("homeVersion-" + lang, version);
    }

    /**
     * Null when no home page is stored for the language.
     */
    public String getHomeJson(String lang) {
        return getDocument("home-" + lang);
    }

    public String getHomeVersion(String lang) {
        return getDocument("homeVersion-" + lang);
    }

    public void save(String json, String lang) {
        putDocument("premium-" + lang, json);
    }

    public void savePremiumInfo(String json, String lang) {
        save(json, lang);
    }

    /**
     * The premium features document for the language, or null.
     */
    public String read(String lang) {
        return getDocument("premium-" + lang);
    }

    /**
     * Stores the home page's recipe list and returns the codes in it that are not stored yet.
     */
    public String saveHomeRecipes(ArrayList<String> codes) {
        // The stored list is replaced each time; storing codes stores no recipes, so the missing
        // ones are still returned.
        putDocument("homeRecipes", new JSONArray(codes).toString());
        return missingCodes(codes);
    }

    // ---- home categories, kept per language as the home page is (AppState.language)

    public void saveCategories(ArrayList<RecipeCategory> categories) {
        for (RecipeCategory category : categories) {
            ContentValues values = new ContentValues();
            // The language is read at save time; getCategories reads with AppState.language too,
            // so rows saved under another language stay hidden.
            values.put("lang", AppState.language);
            values.put("slug", category.getSlug());
            values.put("title", category.getTitle());
            values.put("recipes", category.getRecipesJson());
            // (title, lang) is the key: saving a category key again in the same language replaces
            // its row.
            db().insertWithOnConflict("categories", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * The stored categories among the keys, in the keys' order; keys not stored are left out. The
     * home page's savers keep the server's category key in title and its name in slug.
     */
    public ArrayList<RecipeCategory> getCategories(ArrayList<String> keys) {
        ArrayList<RecipeCategory> categories = new ArrayList<>();
        for (String key : keys) {
            Cursor cursor = db().query("categories", new String[]{"slug", "recipes"}, "title = ? and lang = ?", new String[]{key, AppState.language}, null, null, null);
            if (cursor.moveToFirst()) {
                RecipeCategory category = new RecipeCategory();
                category.setTitle(key);
                category.setSlug(cursor.getString(0));
                category.setRecipesJson(cursor.getString(1));
                categories.add(category);
            }
            cursor.close();
        }
        return categories;
    }

    // ---- pages of recipe lists

    /**
     * Stores one page of a list: the category's page recipes and top chips. A search is kept under "search-" + lang + query, anything else under its title (the
     * category's key, whatever name it is shown under).
     */
    public void saveCategory(RecipeCategory category, String listType, String lang, int page) {
        ContentValues values = new ContentValues();
        values.put("name", "search".equals(listType) ? "search-" + lang + category.getTitle() : String.valueOf(category.getTitle()));
        values.put("page", page);
        values.put("type", listType);
        values.put("lang", lang);
        values.put("title", category.getTitle());
        values.put("recipes", category.getPageRecipesJson());
        values.put("chips", category.getTopChipsJson());
        // (name, page) is the key: saving the same page again replaces it.
        db().insertWithOnConflict("lists", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveCategoryRecipes(RecipeCategory category, String listType, String lang, int page) {
        saveCategory(category, listType, lang, page);
    }

    /**
     * Whether a list is stored under the name saveCategory gives it.
     */
    public boolean isCached(String name) {
        Cursor cursor = db().query("lists", new String[]{"name"}, "name = ?", new String[]{name}, null, null, null);
        // Any stored page of the name counts.
        boolean cached = cursor.getCount() > 0;
        cursor.close();
        return cached;
    }

    public void saveOfflineCategory(String slug, String title) {
        ContentValues values = new ContentValues();
        values.put("slug", slug);
        values.put("title", title);
        // Making a category offline again only replaces its title.
        db().insertWithOnConflict("offline", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteOfflineCategory(String slug) {
        db().delete("offline", "slug = ?", new String[]{slug});
    }

    /**
     * The slugs of the categories made offline, comma-separated (the offlineCats cookie).
     */
    public String getOfflineSlugs() {
        StringBuilder slugs = new StringBuilder();
        Cursor cursor = db().query("offline", new String[]{"slug"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            if (slugs.length() > 0)
                slugs.append(',');
            slugs.append(cursor.getString(0));
        }
        cursor.close();
        return slugs.toString();
    }

    /**
     * A page may be kept for offline reading when it is about a category made offline.
     */
    public boolean isEnabledFor(String url) {
        // Any URL containing a slug counts; "".split gives one empty part, skipped so that no
        // offline categories match nothing.
        for (String slug : getOfflineSlugs().split(",")) {
            if (!slug.isEmpty() && url.contains(slug))
                return true;
        }
        return false;
    }

    // ---- recipes

    static ContentValues recipeValues(Recipe recipe) {
        // Columns follow the server's keys.
        ContentValues values = new ContentValues();
        values.put("name", recipe.getRecipeName());
        values.put("duration", recipe.getDuration());
        values.put("serves", recipe.getServings());
        values.put("calorie", recipe.getCalories());
        values.put("ingredients", recipe.getIngredientsJson());
        values.put("directions", recipe.getStepsText());
        values.put("img", recipe.getImageUrl());
        return values;
    }

    /**
     * Writes the values into the recipe's row, adding the row with the recipe's data if it is
     * missing; favourite flags of stored rows are kept.
     */
    void putRecipe(Recipe recipe, ContentValues values) {
        String[] code = {recipe.getRecipeCode()};
        // Update first: a stored row keeps its fav and synced, which recipeValues never sets.
        if (db().update("recipes", values, "code = ?", code) == 0) {
            ContentValues row = recipeValues(recipe);
            // The given values win over the recipe's own data; a new row without flags gets fav 0
            // and synced 1 from the column defaults.
            row.putAll(values);
            row.put("code", recipe.getRecipeCode());
            db().insert("recipes", null, row);
        }
    }

    public void saveRecipes(ArrayList<Recipe> recipes) {
        for (Recipe recipe : recipes)
            putRecipe(recipe, recipeValues(recipe));
    }

    /**
     * The stored recipe, or null.
     */
    public Recipe getCachedRecipe(String code) {
        Cursor cursor = db().query("recipes", new String[]{"name", "duration", "serves", "calorie", "ingredients", "directions", "img"},
                "code = ?", new String[]{code}, null, null, null);
        Recipe recipe = null;
        if (cursor.moveToFirst()) {
            recipe = new Recipe();
            recipe.setRecipeCode(code);
            recipe.setRecipeName(cursor.getString(0));
            recipe.setDuration(cursor.getString(1));
            recipe.setServings(cursor.getString(2));
            recipe.setCalories(cursor.getString(3));
            recipe.setIngredientsJson(cursor.getString(4));
            recipe.setStepsText(cursor.getString(5));
            recipe.setImageUrl(cursor.getString(6));
        }
        cursor.close();
        return recipe;
    }

    /**
     * The codes not stored yet, comma-separated as the "page" of a recipes request; "" when all
     * are stored.
     */
    String missingCodes(ArrayList<String> codes) {
        StringBuilder missing = new StringBuilder();
        for (String code : codes) {
            // One query per code. E.g. codes a, b and c with only b stored give "a,c".
            Cursor cursor = db().query("recipes", new String[]{"code"}, "code = ?", new String[]{code}, null, null, null);
            if (cursor.getCount() == 0) {
                if (missing.length() > 0)
                    missing.append(',');
                missing.append(code);
            }
            cursor.close();
        }
        return missing.toString();
    }

    public String getNextPageCodes(ArrayList<String> codes) {
        return missingCodes(codes);
    }

    public String buildRecipesQuery(ArrayList<String> codes) {
        return missingCodes(codes);
    }

    public String getPendingRecipeIds(ArrayList<String> codes) {
        return missingCodes(codes);
    }

    /**
     * The stored related recipes of a recipe, as "relatedRecipes" entries (code, name, img) added
     * to the related response saved for it; null when none was saved.
     */
    public String getRelatedRecipesJson(String code) {
        try {
            String saved = getDocument("related-" + code);
            if (saved == null)
                return null;
            JSONObject related = new JSONObject(saved);
            JSONArray codes = related.getJSONArray("recipeCodes");
            JSONArray recipes = new JSONArray();
            for (int i = 0; i < codes.length(); i++) {
                Recipe recipe = getCachedRecipe(codes.getString(i));
                // Related recipes that are not stored are left out.
                if (recipe != null)
                    recipes.put(new JSONObject().put("code", recipe.getRecipeCode()).put("name", recipe.getRecipeName()).put("img", recipe.getImageUrl()));
            }
            // Only the returned text gains relatedRecipes; the saved document is not changed.
            return related.put("relatedRecipes", recipes).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---- favourites

    public boolean isFavourite(Recipe recipe) {
        Cursor cursor = db().query("recipes", new String[]{"fav"}, "code = ?", new String[]{recipe.getRecipeCode()}, null, null, null);
        // A recipe that is not stored is not a favourite.
        boolean favourite = cursor.moveToFirst() && cursor.getInt(0) == 1;
        cursor.close();
        return favourite;
    }

    /**
     * fav is 1 for a favourite; synced is 0 for a change the server has not confirmed yet.
     */
    public void updateFavourite(Recipe recipe, int fav, int synced) {
        ContentValues values = new ContentValues();
        values.put("fav", fav);
        values.put("synced", synced);
        // A recipe not yet stored gets a row with its data and the flags, so the favourite is kept
        // before its recipe is saved.
        putRecipe(recipe, values);
    }

    public void setFavourite(Recipe recipe, int fav, int synced) {
        updateFavourite(recipe, fav, synced);
    }

    /**
     * The favourite changes the server has not confirmed yet: recipe code to fav flag.
     */
    public LinkedHashMap<String, Integer> getUnsyncedFavourites() {
        LinkedHashMap<String, Integer> changes = new LinkedHashMap<>();
        // A row stays here until synced is stored as 1 for it.
        Cursor cursor = db().query("recipes", new String[]{"code", "fav"}, "synced = 0", null, null, null, null);
        while (cursor.moveToNext())
            changes.put(cursor.getString(0), cursor.getInt(1));
        cursor.close();
        return changes;
    }

    // ---- clearing

    /**
     * Drops the stored recipes that are not favourites, but those listed in a category made
     * offline or in My forks.
     */
    public void clear() {
        // A recipe is kept when "recipeCode":"code" appears, with no spaces, in the recipes text
        // of a forks page or of a list named after an offline slug.
        db().delete("recipes", "fav = 0 and not exists (select 1 from lists where (lists.name in (select slug from offline) or lists.type = ?)"
                + " and lists.recipes like '%\"recipeCode\":\"' || recipes.code || '\"%')", new String[]{"forks"});
    }

    /**
     * Drops the cached home pages, home categories and recipes that are not favourites, so the
     * next home load fetches everything again.
     */
    public void clearCache() {
        clear();
        // LIKE 'home%' also removes the homeVersion- and homeRecipes documents, as they share the
        // prefix.
        db().delete("documents", "name LIKE 'home%'", null);
        db().delete("categories", null, null);
    }

    static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            // onUpgrade does nothing, so raising this version leaves the existing tables as they
            // are.
            super(context, "recipes.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table recipes (code text primary key, name text, duration text, serves text, calorie text, "
                    + "ingredients text, directions text, img text, fav integer not null default 0, synced integer not null default 1)");
            db.execSQL("create table categories (title text, lang text, slug text, recipes text, primary key (title, lang))");
            db.execSQL("create table lists (name text not null, page integer not null, type text, lang text, title text, "
                    + "recipes text, chips text, primary key (name, page))");
            db.execSQL("create table offline (slug text primary key, title text)");
            db.execSQL("create table documents (name text primary key, json text)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
