/*
 * Holder for one recipe's shopping entry as built by ShoppingListDao.toItem; toString yields the
 * list text.
 */
package com.garrivia.japaneserecipes.helpers;

public class ShoppingItem {
    private long id;
    /**
     * After getShoppingItems this is every item of the recipe joined with commas, such as
     * rice,nori; checkBool joins the matching check values the same way, such as 0,1.
     */
    private String list;
    private String recipeName;
    private String checkBool;
    private String url;

    public void setId(long id) {
        this.id = id;
    }

    public String getCheckBool() {
        return checkBool;
    }

    public void setCheckBool(String checkBool) {
        this.checkBool = checkBool;
    }
    
    public String getUrl() {
        return url;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }
    
    public String getRecipeName() {
    	return recipeName;
    }

    public void setRecipeName(String recipeName) {
        this.recipeName = recipeName;
    }

    @Override
    public String toString() {
        return list;
    }
    
   
}
