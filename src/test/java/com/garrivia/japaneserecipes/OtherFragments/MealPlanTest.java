package com.garrivia.japaneserecipes.OtherFragments;

import static com.garrivia.japaneserecipes.AppRun.click;
import static com.garrivia.japaneserecipes.AppRun.find;
import static com.garrivia.japaneserecipes.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.AppRun;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.helpers.MealPlanItem;
import com.garrivia.japaneserecipes.helpers.MealPlannerDao;
import com.garrivia.japaneserecipes.helpers.ShoppingItem;
import com.garrivia.japaneserecipes.helpers.ShoppingListDao;
import com.garrivia.japaneserecipes.ui.RecipeFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import stubserver.RecipeServer;

// Native graphics, as AppStart: one sandbox, so one stand-in server on the test-server port.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MealPlanTest {

    /**
     * Set by launch, which every test calls first.
     */
    MainActivity main;
    View root;

    @After
    public void tearDown() {
        // LoginManager is a singleton, so a session from one test would otherwise carry into the
        // next.
        LoginManager.getInstance().logOut();
    }

    MainActivity launch(boolean signedIn) throws Exception {
        // Written before the activity is built, so it is in place when the activity starts.
        AppRun.prefs().edit().putBoolean("logged_in", signedIn).apply();
        main = AppRun.launchMain(null);
        root = main.getWindow().getDecorView();
        return main;
    }

    Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Opens Shoyu Ramen and taps its meal-plan row. */
    void tapPlanRow() throws Exception {
        MainActivity.openDeepLink("http://recipes-app.example/recipe/jr101", "", main.getSupportFragmentManager(), false);
        // The recipe loads asynchronously, so its row may not exist yet.
        waitFor("the recipe's meal-plan row", () -> main.findViewById(R.id.rel_mealplanner) != null);
        main.findViewById(R.id.rel_mealplanner).performClick();
        AppRun.settle();
    }

    /** Types the title on the plan screen and taps its save button. */
    void save(String title) throws Exception {
        ((EditText) main.findViewById(R.id.planner_title)).setText(title);
        main.findViewById(R.id.planner_save).performClick();
        AppRun.settle();
    }

    /** Picks the date so many days on from the picker's date button; returns the plan's date. */
    Calendar pickDay(int days) throws Exception {
        MealPlanFragment plan = (MealPlanFragment) screen();
        ((ViewGroup) main.findViewById(R.id.planner_date)).getChildAt(0).performClick();
        // A copy, so adding days leaves plannerDate as it was until the picker confirms.
        Calendar day = (Calendar) plan.plannerDate.clone();
        day.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, like Calendar.MONTH, so they are passed through
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        // Only the day is compared. The returned calendar is the plan's own, with the time of day
        // the screen set.
        assertEquals(day.get(Calendar.DAY_OF_YEAR), plan.plannerDate.get(Calendar.DAY_OF_YEAR));
        return plan.plannerDate;
    }

    List<MealPlanItem> plans() {
        // A fresh DAO per call, opened and closed around the read, so every call reads what is
        // saved now.
        MealPlannerDao dao = new MealPlannerDao(main);
        dao.open();
        List<MealPlanItem> plans = dao.getPlans();
        dao.close();
        return plans;
    }

    @Test
    public void aSignedInUserPlansARecipeGetsTheRemindersAndItsIngredientsListed() throws Exception {
        RecipeServer server = AppRun.server();
        // Launched signed out so that tapping the row shows the login dialog.
        launch(false);
        tapPlanRow();
        // Signed out: the login dialog; signed in there, the row opens the plan screen.
        assertTrue(screen() instanceof RecipeFragment);
        // The login dialog is over the recipe. Once signed in, the row is tapped again to reach
        // the plan screen.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Log in with Facebook");
        waitFor("the sign-in", () -> AppState.loggedIn);
        main.findViewById(R.id.rel_mealplanner).performClick();
        AppRun.settle();
        Calendar when = pickDay(2);
        save("Sunday lunch");

        // Saved with its date and time in their places; back on the recipe with "View plans".
        assertTrue(screen() instanceof RecipeFragment);
        MealPlanItem saved = plans().get(0);
        // Joined with "|" so a single assertion reports all three fields.
        assertEquals("Sunday lunch|Shoyu Ramen|jr101", saved.getPlannerTitle() + "|" + saved.getRecipeName() + "|" + saved.getRecipeCode());
        // The date and time are stored as text in the default locale, e.g. "Sun, 3 May 2026" and
        // "12:30".
        assertEquals(new SimpleDateFormat("EEE, d MMM yyyy").format(when.getTime()), saved.getDate());
        assertEquals(new SimpleDateFormat("HH:mm").format(when.getTime()), saved.getTime());
        waitFor("the message", () -> find(root, main.getString(R.string.planner_confirmed)) != null);

        // All the recipe's ingredients are on the shopping list.
        Map<?, ?> ramen = (Map<?, ?>) ((List<?>) server.data().get("recipes")).get(0);
        ShoppingListDao list = new ShoppingListDao(main);
        list.open();
        ShoppingItem listed = list.getShoppingItems().get(0);
        list.close();
        assertEquals("Shoyu Ramen", listed.getRecipeName());
        assertEquals(String.join(",", (List<String>) ramen.get("ingredients")), listed.getList());
        // The usage event reaches the server asynchronously.
        waitFor("the plan's usage event", () -> server.events().stream().anyMatch(e ->
                e.containsKey("mealplanner") && "Sunday lunch".equals(e.get("event")) && "jr101".equals(e.get("code"))));

        // A plan whose title differs only in case is another plan, with its own reminder.
        tapPlanRow();
        // A different day, so the two reminders can be told apart by trigger time.
        Calendar later = pickDay(4);
        save("sunday lunch");
        // "sunday lunch" did not match "Sunday lunch", so two plans are saved.
        assertEquals(2, plans().size());

        // Each reminder is due an hour before its meal; when it goes off, the publisher posts it.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> due = alarms.getScheduledAlarms();
        assertEquals(2, due.size());
        // Sorted by trigger time, so the order in which they were scheduled does not matter.
        due.sort(Comparator.comparingLong(ShadowAlarmManager.ScheduledAlarm::getTriggerAtMs));
        // An hour before the meal: a 12:30 meal triggers at 11:30.
        assertEquals(when.getTimeInMillis() - 60 * 60 * 1000L, due.get(0).getTriggerAtMs());
        assertEquals(later.getTimeInMillis() - 60 * 60 * 1000L, due.get(1).getTriggerAtMs());
        for (ShadowAlarmManager.ScheduledAlarm alarm : due)
            alarm.operation.send();
        AppRun.settle();
        List<Notification> shown = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Sorted, so posting order does not matter. "S" sorts before "s", so the "Sunday" reminder
        // comes first.
        assertEquals("[Planned meal is up in 1 Hour: Sunday lunch, Planned meal is up in 1 Hour: sunday lunch]",
                shown.stream().map(n -> n.extras.getString(Notification.EXTRA_TITLE) + ": "
                        + n.extras.getString(Notification.EXTRA_TEXT)).sorted().collect(Collectors.toList()).toString());

        click(root, main.getString(R.string.view_plans));
        assertTrue(screen() instanceof MealPlannerFragment);
    }

    @Test
    public void aPlanNeedsATitleThatNoPlanHasYet() throws Exception {
        launch(true);
        tapPlanRow();
        MealPlannerDao dao = new MealPlannerDao(main);
        dao.open();
        // "Sundays lunch" is what "Sunday's lunch" becomes once its quote is stripped.
        dao.addPlannerEntry("Sundays lunch", "Miso Soup", "jr102", "Sun, 3 May 2026", "12:30", "");
        // This title's comma is kept, so entering it again must be refused.
        dao.addPlannerEntry("Sunday lunch, family", "Miso Soup", "jr102", "Sun, 3 May 2026", "12:30", "");
        dao.close();

        // Quotes and commas alone are no title; quotes don't make another title.
        for (String title : new String[]{"", "',,'"}) {
            // A refused title keeps the plan screen open and saves nothing.
            save(title);
            waitFor("the message", () -> find(root, main.getString(R.string.planner_name_empty)) != null);
        }
        // A saved title is refused again, its quotes stripped as on saving and its commas kept.
        for (String title : new String[]{"Sunday's lunch", "Sunday lunch, family"}) {
            save(title);
            waitFor("the message", () -> find(root, main.getString(R.string.planner_exists)) != null);
            assertTrue(title, screen() instanceof MealPlanFragment);
        }
        assertEquals(2, plans().size());
        // No refused save sets mealPlanAdded.
        assertFalse(AppState.mealPlanAdded);
    }

    @Test
    public void thePlannerListsPlansOpensTheirRecipesAndDeletesThem() throws Exception {
        RecipeServer server = AppRun.server();
        launch(false);
        MealPlannerDao dao = new MealPlannerDao(main);
        dao.open();
        // The image URL is on the test server, so the row's thumbnail can load.
        dao.addPlannerEntry("Sunday lunch", "Shoyu Ramen", "jr101", "Sun, 3 May 2026", "12:30", server.url() + "/img/b5651d.png");
        dao.close();
        // Selected through the listener directly; no drawer is opened.
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_mealplan));
        AppRun.settle();

        View row = main.findViewById(R.id.grid_card);
        assertEquals("Sunday lunch", ((TextView) row.findViewById(R.id.plannetTitle)).getText().toString());
        // Trimmed, so only the text itself is compared.
        assertEquals("Shoyu Ramen", ((TextView) row.findViewById(R.id.dishname)).getText().toString().trim());
        assertEquals("12:30", ((TextView) row.findViewById(R.id.time_text_grid)).getText().toString().trim());
        waitFor("the plan's image", () -> ((ImageView) row.findViewById(R.id.thumb1)).getDrawable() != null);

        row.performClick();
        // Tapping a row opens a dialog, and Edit in it opens the plan's recipe.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.edit));
        assertEquals("jr101", ((RecipeFragment) screen()).recipe.getRecipeCode());
        main.onBackPressed();
        AppRun.settle();

        // Deleted: the list shows again, empty, with its hint and the tutorial link.
        main.findViewById(R.id.grid_card).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.delete));
        // Read right after the click: the deletion is not awaited.
        assertTrue(plans().isEmpty());
        assertTrue(screen() instanceof MealPlannerFragment);
        waitFor("the message", () -> find(root, main.getString(R.string.mealplan_deleted)) != null);
        assertNotNull(find(root, main.getString(R.string.mealplan_empty)));
        // With no plans left, the empty list offers the tutorial, which opens in a
        // WebViewFragment.
        click(root, main.getString(R.string.view_tutorial));
        assertTrue(screen() instanceof WebViewFragment);
        assertEquals("http://cookbook.example/stories/meal-planner-walkthrough", screen().getArguments().getString("url"));
    }
}
