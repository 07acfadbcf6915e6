package com.garrivia.japaneserecipes.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MealPlannerDaoTest {

    @Test
    public void plansComeBackWithTheirTimeAndGoByTitle() {
        MealPlannerDao dao = new MealPlannerDao(RuntimeEnvironment.getApplication());
        dao.open();
        // Apostrophes are stripped from the title on save, yet removePlan accepts the title as
        // typed.
        dao.addPlannerEntry("Sunday's lunch", "Miso soup", "miso", "Sun, 3 May", "12:30", "http://img.example/miso.jpg");

        List<MealPlanItem> plans = dao.getPlans();
        assertEquals("Sundays lunch", plans.get(0).getPlannerTitle());
        assertEquals("miso", plans.get(0).getRecipeCode());
        assertEquals("12:30", plans.get(0).getTime());

        dao.removePlan("Sunday's lunch");
        assertFalse(dao.hasPlan("Sundays lunch"));
        dao.close();
    }
}
