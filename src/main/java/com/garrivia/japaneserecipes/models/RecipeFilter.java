/*
 * RecipeFilter is a serializable set of filter settings: category, cuisine, sort order, query text
 * and an on/off flag. It has no logic of its own. It starts switched off, with sort order "all"
 * and the other strings null.
 */
package com.garrivia.japaneserecipes.models;

import java.io.Serializable;

public class RecipeFilter implements Serializable {
    private String category;
    private String cuisine;
    /**
     * This default is returned until setSortOrder is called.
     */
    private String sortOrder = "all";
    private String query;
    /**
     * The filter starts off until setEnabled(true) is called.
     */
    private boolean enabled = false;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCuisine() {
        return cuisine;
    }

    public void setCuisine(String cuisine) {
        this.cuisine = cuisine;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

}
