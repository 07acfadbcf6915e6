package com.garrivia.japaneserecipes.recipedetail;

import static com.garrivia.japaneserecipes.AppRun.click;
import static com.garrivia.japaneserecipes.AppRun.find;
import static com.garrivia.japaneserecipes.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;

import com.android.vending.billing.LocalBillingService;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.AppRun;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.ui.PremiumFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

// Native graphics, as AppStart: one sandbox, so one stand-in server on the test-server port.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecipePrintTest {

    /**
     * The PDFs are saved into this folder and read back from it.
     */
    File downloads;

    @Before
    public void setUp() throws Exception {
        AppRun.server();
        // The premium flag is static and outlives a test, so each test starts it at false.
        AppState.cookbookPremium = false;
        AppRun.prefs().edit().putBoolean("showFavTip", false).putBoolean("showCommentsTip", false).apply();
        // The device's Downloads folder.
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The saved PDFs are written into this folder, so it has to exist first.
        downloads.mkdirs();
    }

    @After
    public void tearDown() {
        // Without this, a purchase and the static premium flag would carry into the next test.
        LocalBillingService.clearPurchasesForTest();
        AppState.cookbookPremium = false;
    }

    @Test
    public void aPremiumUserSavesThePdfStraightAwayAndOpensIt() throws Exception {
        // The subscription is in place before launch; the flag is set some time after it, hence
        // the wait below.
        LocalBillingService.addPurchaseForTest("subs", "premium_monthly");
        MainActivity main = AppRun.launchMain(null);
        waitFor("the subscription", () -> AppState.cookbookPremium);
        RecipeScreenTest.open(main, "jr103");
        // Cleared so that the null check below proves no premium-feature dialog came up.
        ShadowAlertDialog.reset();
        click(RecipeScreenTest.row(main, "print"), "Save as PDF");
        // The saved-PDF dialog is a support AlertDialog, which ShadowAlertDialog does not track,
        // so it is found as the latest dialog.
        waitFor("the saved PDF", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog saved = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(find(saved.getWindow().getDecorView(), "Recipe Saved to Downloads."));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A premium save leaves the trial count at its starting 3.
        assertEquals(3, AppState.trialLeftPrint);

        // Title, time, servings, ingredients, then the directions, long lines cut at 70 characters.
        List<String> expected = new ArrayList<>(Arrays.asList("Chicken Teriyaki", "Duration - ", "25 min", "Serves   - ", "2",
                "Ingredients required", "2 chicken thighs", "3 tbsp soy sauce", "2 tbsp mirin", "1 tbsp sake", "1 tbsp sugar",
                "1 tsp vegetable oil", "Directions for Preparation",
                "Fry the chicken skin side down in the oil until crisp, about 6 minutes-", ".", "Turn and cook 4 minutes more.",
                "Mix the soy sauce, mirin, sake and sugar, pour into the pan and reduce-", " to a glaze.", "Slice and serve with rice.",
                "http://recipebox.example/recipe/jr103"));
        // Worked cut: "Fry the chicken ... about 6 minutes" is exactly 70 characters, so it gets a
        // "-" and the "." goes to its own line. The second cut keeps the leading space of " to a
        // glaze.". The recipe link comes last.
        assertEquals(expected, pdfText(new File(downloads, "Chicken Teriyaki.pdf")));

        saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's work run before the started activity is read.
        AppRun.settle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getData().getPath().endsWith("/Chicken Teriyaki.pdf"));
    }

    @Test
    public void withoutPremiumATryUsesOneTrialAndAtZeroTryIsDisabled() throws Exception {
        // One trial left, so a single try brings it to zero for the second half.
        AppRun.prefs().edit().putInt("trialLeftPrint", 1).apply();
        MainActivity main = AppRun.launchMain(null);
        RecipeScreenTest.open(main, "jr101");
        click(RecipeScreenTest.row(main, "print"), "Print");
        AlertDialog trial = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.premiumFeature), shadowOf(trial).getTitle().toString());
        // The spaces around the count make it match as a whole number.
        assertTrue(shadowOf(trial).getMessage().toString().contains(" 1 "));
        trial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        File pdf = new File(downloads, "Shoyu Ramen.pdf");
        // The PDF is written in the background.
        waitFor("the PDF", pdf::exists);
        assertEquals(0, AppState.trialLeftPrint);
        // The count is stored as well as held; the -1 default would show a missing key.
        assertEquals(0, AppRun.prefs().getInt("trialLeftPrint", -1));

        // No trial left: Try is off in both dialogs, and Upgrade leads to the premium screen.
        for (String button : new String[]{"Print", "Save as PDF"}) {
            // Reset so the checks read this button's dialog, not the previous one.
            ShadowAlertDialog.reset();
            click(RecipeScreenTest.row(main, "print"), button);
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(" 0 "));
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        }
        // The last dialog opened is the Save as PDF one; its negative button is Upgrade.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.settle();
        assertTrue(RecipeScreenTest.screen(main) instanceof PremiumFragment);
    }

    @Test
    public void printingAPdfThatIsMissingFailsTheJob() throws Exception {
        MainActivity main = AppRun.launchMain(null);
        RecipeDetailAdapter adapter = RecipeScreenTest.open(main, "jr102");
        // Deleted so that no earlier save of this recipe can be found.
        new File(downloads, "Miso Soup.pdf").delete();
        List<CharSequence> failed = new ArrayList<>();
        // The print framework asks for the document (the descriptor is left to it to close).
        ParcelFileDescriptor printer = ParcelFileDescriptor.open(File.createTempFile("print", ".pdf", downloads), ParcelFileDescriptor.MODE_READ_WRITE);
        new PdfPrintAdapter(adapter, "Miso Soup").onWrite(new PageRange[]{PageRange.ALL_PAGES}, printer, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFailed(CharSequence error) {
                        failed.add(error);
                    }
                });
        // Exactly one failure is reported.
        assertEquals(1, failed.size());
    }

    /** The text lines of a PDF, in the order they are written. */
    static List<String> pdfText(File pdf) throws Exception {
        List<String> lines = new ArrayList<>();
        // ISO-8859-1 maps each byte to one char, so binary streams decode without error. Only text
        // drawn with Tj in uncompressed streams is found, and the lazy group ends at the first ")
        // Tj".
        Matcher text = Pattern.compile("\\((.*?)\\) Tj").matcher(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1"));
        while (text.find())
            lines.add(text.group(1));
        return lines;
    }
}
