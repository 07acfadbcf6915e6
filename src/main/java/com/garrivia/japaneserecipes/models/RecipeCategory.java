/*
 * RecipeCategory is one named group of recipes, identified by a title and a slug, that carries its
 * recipe data as JSON text. Only setRecipesJson parses its input, turning it into Recipe objects.
 * The page and top-chip JSON are stored as they are given, for other code to use.
 */
package com.garrivia.japaneserecipes.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

public class RecipeCategory implements Serializable {

    private String title;
    private String slug;
    private String recipesJson;
    /**
     * Holds the recipes of one loaded page and is never parsed here.
     */
    private String pageRecipesJson;
    private String topChipsJson = "";
    /**
     * Stays null until setRecipesJson is first called.
     */
    private ArrayList<Recipe> recipes;



    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getSlug() {
        return slug;
    }
    public void setSlug(String slug) {
        this.slug = slug;
    }

    public ArrayList<Recipe> getRecipes() {
        return recipes;
    }

    public String getRecipesJson() {
        return recipesJson;
    }

    /**
     * Rebuilds the recipes list on every call. Each entry needs recipeCode, recipeName and
     * recipeImg, and the name is stored in recipeName. Parsing stops at the first bad entry
     * and keeps the recipes already added.
     */
    public void setRecipesJson(String recipesJson) {
        this.recipesJson = recipesJson;
        recipes = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(recipesJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                Recipe recipe = new Recipe();
                recipe.setRecipeCode(jsonArray.getJSONObject(i).getString("recipeCode"));
                recipe.setRecipeName(jsonArray.getJSONObject(i).getString("recipeName"));
                // Going through setImageUrl also sets each recipe's thumbnail URL when the image
                // URL has a size marker.
                recipe.setImageUrl(jsonArray.getJSONObject(i).getString("recipeImg"));
                recipes.add(recipe);
            }
        }catch (Exception error){
            error.printStackTrace();
        }
    }

    public String getPageRecipesJson() {
        return pageRecipesJson;
    }

    public void setPageRecipesJson(String pageRecipesJson) {
        this.pageRecipesJson = pageRecipesJson;
    }

    public String getTopChipsJson() {
        return topChipsJson;
    }

    public void setTopChipsJson(String topChipsJson) {
        this.topChipsJson = topChipsJson;
    }

}
