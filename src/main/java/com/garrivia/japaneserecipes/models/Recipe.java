/*
 * Recipe holds one recipe's data as strings, filled through setters from JSON or from other
 * models. Several setters turn missing values into the placeholders "-" or "", and the getters for
 * duration, calories and tips report those placeholders as "". Steps are kept as one text block
 * joined by "\r\n\n" and split again on that separator when read. The ingredient list is parsed
 * from a JSON array at the moment its JSON is set, and setting the image URL can also set the
 * thumbnail URL.
 */
package com.garrivia.japaneserecipes.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Recipe implements Serializable {

    private String recipeCode;
    private String duration;
    private String calories;
    private String stepsText;
    private String ingredientsJson;
    private String servings;
    private String recipeName = "";
    private String imageUrl;
    /**
     * An empty value here makes getThumbnailUrl fall back to imageUrl.
     */
    private String thumbnailUrl = "";
    private String tips;
    private String type = "category";
    private String subtitle = "";
    private String description = "";
    /**
     * While this is null, getSourceUrl returns description.
     */
    private JSONObject rawJson = null;

    /**
     * Stays null until setIngredientsJson runs, and is replaced by a new list on each call.
     */
    ArrayList<String> ingredients;

    public String getRecipeCode() {
        return recipeCode;
    }

    public void setRecipeCode(String recipeCode) {
        this.recipeCode = recipeCode;
    }

    public String getDuration() {
        // The filter matches exact text only, because setDuration stores its input unchanged. "-",
        // "null" and null give "", but "NULL" is returned as it is.
        if (duration != null && !duration.equals("null") && !duration.equals(null) && !duration.equals("-"))
            return duration;
        else
            return "";
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCalories() {
        if (calories != null && !calories.equals("null") && !calories.equals(null) && !calories.equals("-"))
            return calories;
        else
            return "";
    }

    /**
     * Null, empty, or "null" in any letter case is stored as "-", which getCalories then reports as
     * "".
     */
    public void setCalories(String calories) {
        if (calories == null || calories.equals("") || calories.toLowerCase().equals("null"))
            calories = "-";
        this.calories = calories;
    }

    public String getStepsText() {
        return stepsText;
    }

    public void setStepsText(String stepsText) {
        this.stepsText = stepsText;
    }

    /**
     * Each array element is followed by the separator, so ["Boil","Serve"] becomes
     * "Boil\r\n\nServe\r\n\n".
     */
    public void setStepsFromJson(String jsonStr) {
        try {
            this.stepsText = "";
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {

                this.stepsText = this.stepsText + jsonArray.getString(i) + "\r\n\n";
            }

        } catch (Exception ex) {
            // A parse failure or a non-string element, even after some steps were appended, leaves
            // the text empty and not partial.
            this.stepsText = "";
            ex.printStackTrace();
        }
    }

    public ArrayList<String> getSteps() {
        ArrayList<String> steps = null;
        try {
            // split drops trailing empty strings, so the example above reads back as
            // ["Boil","Serve"]. An empty text gives [""], and a null text is caught, so null is
            // returned.
            steps = new ArrayList<String>(Arrays.asList(this.stepsText.split("\r\n\n")));
        } catch (Exception ex) {

            ex.printStackTrace();

        }
        return steps;
    }

    public String getIngredientsJson() {
        return ingredientsJson;
    }

    public void setIngredientsJson(String jsonStr) {
        // The raw JSON is kept even when it does not parse.
        this.ingredientsJson = jsonStr;
        ingredients = new ArrayList<>();
        try {

            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {

                // Every apostrophe is removed, so "chef's knife" becomes "chefs knife". If one
                // element fails, the elements added before it stay in the list.
                ingredients.add(APOSTROPHE.matcher(jsonArray.getString(i)).replaceAll(""));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ArrayList<String> getIngredients() {

        return ingredients;
    }

    public String getServings() {
        return servings;
    }

    /**
     * A missing serving count is stored as "-", and getServings returns it unchanged.
     */
    public void setServings(String servings) {
        if (servings == null || servings.isEmpty() || servings.equals("null")) {
            servings = "-";
        }
        this.servings = servings;
    }

    public String getRecipeName() {
        return recipeName;
    }

    public void setRecipeName(String recipeName) {
        this.recipeName = recipeName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        try {
            // small variant of a medium or large image
            if (imageUrl != null && (imageUrl.contains("-m") || imageUrl.contains("-l"))) {
                // Every occurrence of each marker is replaced, so "dish-l.jpg" becomes
                // "dish-s.jpg".
                thumbnailUrl = imageUrl.replace("-m", "-s").replace("-l", "-s");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getTips() {
        // "null" is ignored in any letter case here, and setTips stores null as "", which also
        // reads back as "".
        if (tips != null && !tips.toLowerCase().equals("null") && !tips.equals("-"))
            return tips;
        else
            return "";
    }

    public void setTips(String tips) {
        if (tips != null) this.tips = tips;
        else this.tips = "";
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getThumbnailUrl() {
        // Returns null when neither URL was set.
        if (thumbnailUrl != null && !thumbnailUrl.isEmpty())
            return thumbnailUrl;
        else
            return imageUrl;
    }

    /**
     * The address a fork was made from: the description in its attributes; empty when it has none.
     */
    public String getSourceUrl() {
        return rawJson == null ? description : rawJson.optString("desc", description);
    }

    public JSONObject getRawJson() {
        return rawJson;
    }

    public void setRawJson(JSONObject rawJson) {
        this.rawJson = rawJson;
    }

    /**
     * LITERAL makes the quote match only as plain text.
     */
    private static final Pattern APOSTROPHE = Pattern.compile("'", Pattern.LITERAL);

}
