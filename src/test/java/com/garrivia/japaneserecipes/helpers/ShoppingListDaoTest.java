package com.garrivia.japaneserecipes.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListDaoTest {

    @Test
    public void itemsAreGroupedPerRecipeWithTheirTicksAndStrippedOfQuotesAndCommas() {
        ShoppingListDao dao = new ShoppingListDao(RuntimeEnvironment.getApplication());
        dao.open();
        dao.addItem("salt, pepper", "Miso soup", "miso-url");
        dao.addItem("tofu", "Miso soup", "miso-url");
        // A blank item is not stored, so Miso soup lists only two items.
        dao.addItem(" ", "Miso soup", "miso-url");
        dao.addItem("rice", "Chef's onigiri", "onigiri-url");
        // Ticks are set by recipe name and item.
        dao.updateCheckBool("Miso soup", "tofu", "1");

        List<ShoppingItem> items = dao.getShoppingItems();
        // One entry per recipe, holding its items as one list.
        assertEquals(2, items.size());
        assertEquals("Chefs onigiri", items.get(0).getRecipeName());
        // Commas inside an item are removed because commas separate items; the ticks list runs
        // parallel, one per item.
        assertEquals("salt pepper,tofu", items.get(1).getList());
        assertEquals("0,1", items.get(1).getCheckBool());
        // Lookups take the item as typed, comma and all.
        assertTrue(dao.hasRecipeInList("salt, pepper", "Miso soup"));

        dao.removeItem("Miso soup", "tofu");
        assertFalse(dao.hasRecipeInList("tofu", "Miso soup"));
        dao.removeRecipe("Miso soup");
        assertFalse(dao.hasRecipe("Miso soup"));
        // Removal also takes the name as typed, apostrophe and all.
        dao.removeRecipe("Chef's onigiri");
        assertFalse(dao.hasRecipe("Chef's onigiri"));
        dao.close();
    }
}
