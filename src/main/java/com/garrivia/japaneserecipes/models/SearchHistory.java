/*
 * SearchHistory keeps search entries as two parallel lists, names and values, that share indexes
 * because insert adds to both at the same position. Index and size reads catch their errors and
 * return null or 0 instead of throwing. The changed flag turns true once any insert succeeds and
 * is never reset here.
 */
package com.garrivia.japaneserecipes.models;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchHistory implements Serializable {
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> values = new ArrayList<>();

    boolean changed = false;
    /**
     * Starts as a single space, and any text that is set is padded on both sides.
     */
    String searchText = " ";

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        if (searchText != null && !searchText.isEmpty()) {
            // "ramen" is stored as " ramen ". Null or empty input keeps the previous value.
            this.searchText = " " + searchText + " ";
        }
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * An out-of-range index is caught and gives null.
     */
    public String getValue(int index) {
        String val = null;
        try {
            val = values.get(index);
        } catch (Exception ok) {
            ok.printStackTrace();
        }
        return val;
    }

    public int size() {
        int size = 0;
        try {
            size = values.size();
        } catch (Exception ok) {
            ok.printStackTrace();
        }
        return size;
    }

    public String getName(int index) {
        String val = null;
        try {
            val = names.get(index);
        } catch (Exception ok) {
            ok.printStackTrace();
        }
        return val;
    }

    public void insert(String name, String value, int index) {
        try {
            // A blank name, or the text "null", is recorded as "user".
            if (name == null || name.isEmpty() || name.equals("null"))
                name = "user";
            // Names are added before values, so an out-of-range index throws at this step. Neither
            // list then changes and changed keeps its old value.
            names.add(index, name);
            values.add(index, value);
            changed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
