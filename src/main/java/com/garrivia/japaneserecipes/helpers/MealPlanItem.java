/*
 * Plain holder for one meal-planner row, filled column by column by MealPlannerDao.toPlan and read
 * back through its getters. toString yields the planner title, so anything that turns an item into
 * text shows only that title.
 */
package com.garrivia.japaneserecipes.helpers;

public class MealPlanItem {
    /**
     * Row key from the _id column; it has a setter but no getter, so callers cannot read it back
     * from the item.
     */
    private long id;
    private String plannerTitle;
    private String recipeName;
    /**
     * Holds the value stored in the table's url column.
     */
    private String recipeCode;
    private String time;
	private String imgUrl;
	private String date;

    public void setId(long id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
    
    public String getRecipeCode() {
        return recipeCode;
    }
    
    public void setRecipeCode(String recipeCode) {
        this.recipeCode = recipeCode;
    }
    
    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPlannerTitle() {
        return plannerTitle;
    }

    public void setPlannerTitle(String plannerTitle) {
        this.plannerTitle = plannerTitle;
    }
    
    public String getRecipeName() {
    	return recipeName;
    }

    public void setRecipeName(String recipeName) {
        this.recipeName = recipeName;
    }
    
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return plannerTitle;
    }
    
   
}
