package com.garrivia.japaneserecipes.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrivia.japaneserecipes.models.Recipe;
import com.garrivia.japaneserecipes.models.RecipeCategory;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecipeStoreTest {

    RecipeDatabase store;

    @Before
    public void setUp() {
        store = new RecipeDatabase(RuntimeEnvironment.getApplication());
        store.open();
    }

    @After
    public void tearDown() {
        store.close();
    }

    /**
     * Fills every stored field, so a read-back can check each one; the image URL carries the code.
     */
    static Recipe recipe(String code, String name) {
        Recipe recipe = new Recipe();
        recipe.setRecipeCode(code);
        recipe.setRecipeName(name);
        recipe.setDuration("20 min");
        recipe.setServings("2");
        recipe.setCalories("350");
        recipe.setIngredientsJson("[\"1 cup rice\",\"2 cups water\"]");
        recipe.setStepsFromJson("[\"Wash\",\"Boil\"]");
        recipe.setImageUrl("http://img.example/" + code + "-m.jpg");
        return recipe;
    }

    @Test
    public void homePageIsKeptPerLanguage() throws Exception {
        // The home page is stored per language: "ja" has none, and clearCache removes "en".
        store.saveHome(new JSONObject("{\"categories\":[\"soups\"]}"), "v3", "en");
        assertEquals("soups", new JSONObject(store.getHomeJson("en")).getJSONArray("categories").getString(0));
        assertEquals("v3", store.getHomeVersion("en"));
        assertNull(store.getHomeJson("ja"));
        store.clearCache();
        assertNull(store.getHomeJson("en"));
    }

    @Test
    public void categoriesComeBackInTheOrderAskedWithTheirRecipes() {
        ArrayList<RecipeCategory> saved = new ArrayList<>();
        for (String slug : new String[]{"soups", "rice"}) {
            RecipeCategory category = new RecipeCategory();
            category.setTitle(slug);
            category.setSlug(slug.toUpperCase());
            category.setRecipesJson("[{\"recipeCode\":\"" + slug + "1\",\"recipeName\":\"A " + slug + "\",\"recipeImg\":\"i\"}]");
            saved.add(category);
        }
        store.saveCategories(saved);

        // Results follow the order asked, not the order saved. "noodles" was never saved and is
        // skipped, so two come back.
        ArrayList<RecipeCategory> read = store.getCategories(new ArrayList<>(Arrays.asList("rice", "noodles", "soups")));
        assertEquals(2, read.size());
        assertEquals("RICE", read.get(0).getSlug());
        assertEquals("A soups", read.get(1).getRecipes().get(0).getRecipeName());
    }

    @Test
    public void recipesKeepTheirFieldsAndOnlyMissingCodesAreFetched() throws Exception {
        store.saveRecipes(new ArrayList<>(Arrays.asList(recipe("miso", "Miso soup"), recipe("oni", "Onigiri"))));

        Recipe read = store.getRecipe("miso");
        assertEquals("Miso soup", read.getRecipeName());
        assertEquals("20 min", read.getDuration());
        assertEquals("2", read.getServings());
        assertEquals("350", read.getCalories());
        assertEquals("2 cups water", read.getIngredients().get(1));
        assertEquals(Arrays.asList("Wash", "Boil"), read.getSteps());
        assertNull(store.getRecipe("udon"));
        // Only codes with no stored recipe are returned, comma-joined in the order asked.
        assertEquals("udon,ramen", store.getMissingRecipeCodes(new ArrayList<>(Arrays.asList("miso", "udon", "oni", "ramen"))));

        // Related recipes are saved as codes. Only the stored one ("oni") comes back, with its
        // name; "udon" is dropped.
        store.saveRelatedRecipes("miso", new JSONObject().put("recipeCodes", new JSONArray(Arrays.asList("oni", "udon"))));
        JSONArray related = new JSONObject(store.getRelatedRecipesJson("miso")).getJSONArray("relatedRecipes");
        assertEquals(1, related.length());
        assertEquals("Onigiri", related.getJSONObject(0).getString("name"));
    }

    @Test
    public void favouritesOutliveRefreshesAndClearing() {
        Recipe miso = recipe("miso", "Miso soup");
        // Setting a favourite also bookmarks its code.
        store.setFavourite(miso, 1, 0);
        assertTrue(store.isFavourite(miso));
        assertTrue(store.isBookmarked("miso"));

        store.saveRecipes(new ArrayList<>(Arrays.asList(recipe("miso", "Miso soup (new)"), recipe("oni", "Onigiri"))));
        // clear keeps a favourite's recipe, with the refreshed name, and removes the rest.
        store.clear();
        assertTrue(store.isFavourite(miso));
        assertEquals("Miso soup (new)", store.getRecipe("miso").getRecipeName());
        assertNull(store.getRecipe("oni"));

        // A flag of 0 removes the favourite.
        store.updateFavourite(miso, 0, 1);
        assertFalse(store.isFavourite(miso));
    }
}
