/*
 * Robolectric tests of the main menu cover the splash hand-off, the daily coin bonus, the rating
 * dialog, the other-apps dialog and the wiping of saved answers after a language change. Each test
 * starts the menu through startMainMenu, clicks views, and reads texts, dialogs, toasts and
 * started intents through Robolectric shadows. Two tests read or write the app's SQLite file
 * directly. The default locale is JVM-wide state, so it is set back to English after every test so
 * that a Russian run cannot leak into later tests.
 */
package net.prirenia.unitedstates;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    @After
    public void resetLocale() {
        Locale.setDefault(Locale.ENGLISH);
    }

    /**
     * setup() runs create, start and resume, so everything the menu does on entry, such as showing
     * the bonus dialog, has already happened when this returns.
     */
    private static MainMenuActivity startMainMenu() {
        return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }

    private static String text(MainMenuActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void splashOpensMainMenuWhichGrantsTheDailyBonusOncePerDay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainMenuActivity menu = startMainMenu();
        assertEquals("0%", text(menu, R.id.percentageOfGuessedQuestionsInGameTextView));
        // 350 is the total over all modes; with nothing guessed, the percentage above is 0%.
        assertEquals("0/350", text(menu, R.id.currentNumberOfGuessedQuestionsInGameTextView));
        // 150 is the balance the first start of the day leaves, bonus included.
        assertEquals("150", text(menu, R.id.currentCoinsBalanceTextView));
        Dialog bonus = ShadowDialog.getLatestDialog();
        assertTrue(bonus.isShowing());
        bonus.findViewById(R.id.dialogCloseButton).performClick();
        assertFalse(bonus.isShowing());

        // A second start on the same day grants nothing more.
        MainMenuActivity second = startMainMenu();
        assertEquals("150", text(second, R.id.currentCoinsBalanceTextView));
        // getShownDialogs lists every dialog shown during this test, so a size of one proves the
        // second start showed no new bonus dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rateDialogOpensTheStoreFromFourStarsAndThanksBelow() {
        MainMenuActivity menu = startMainMenu();
        menu.findViewById(R.id.rateImageButton).performClick();
        Dialog rank = ShadowDialog.getLatestDialog();
        // The rating is left at the dialog's initial value, which the test expects to be high
        // enough to send the user to the store.
        rank.findViewById(R.id.rankDialogButton).performClick();
        assertEquals("market://details?id=net.prirenia.unitedstates",
                shadowOf(menu).getNextStartedActivity().getData().toString());
        assertFalse(rank.isShowing());

        menu.findViewById(R.id.rateImageButton).performClick();
        rank = ShadowDialog.getLatestDialog();
        ((RatingBar) rank.findViewById(R.id.dialogRatingBar)).setRating(3);
        rank.findViewById(R.id.rankDialogButton).performClick();
        // getNextStartedActivity removes what it returns, so null here means the three-star submit
        // started nothing new.
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals(menu.getString(R.string.thanks_for_rate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachOtherAppOpensTheStorePageOfItsPackage() {
        MainMenuActivity menu = startMainMenu();
        menu.findViewById(R.id.otherAppsButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each pair is the logo view and the name view of one app; both must open the same store
        // page.
        int[][] logoAndName = {
                {R.id.capitalsOfCountriesAppLogoImageView, R.id.capitalsOfCountriesAppNameTextView},
                {R.id.carLogoQuizAppLogoImageView, R.id.carLogoQuizAppNameTextView},
                {R.id.footballClubsQuizAppLogoImageView, R.id.footballClubsQuizAppNameTextView},
                {R.id.famousPeopleQuizAppLogoImageView, R.id.famousPeopleQuizAppNameTextView},
                {R.id.movieQuizAppLogoImageView, R.id.movieQuizAppNameTextView}};
        Set<String> pages = new HashSet<>();
        for (int[] app : logoAndName) {
            dialog.findViewById(app[0]).performClick();
            // Read right after each click, because every call pops exactly one started intent.
            String page = shadowOf(menu).getNextStartedActivity().getData().toString();
            dialog.findViewById(app[1]).performClick();
            assertEquals(page, shadowOf(menu).getNextStartedActivity().getData().toString());
            assertTrue(page.startsWith("market://details?id="));
            pages.add(page);
        }
        // Five distinct pages for five apps shows that no two entries share a package.
        assertEquals(5, pages.size());
    }

    @Test
    public void changedLanguageBlanksTheSavedAnswersOfEveryMode() {
        startMainMenu();
        // Opened without the create flag, so the test relies on the first menu start having made
        // the database file.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath(IConst.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Setting s_id to itself gives a harmless head, so each mode's column can be appended
        // after a comma. Every row of every mode gets the same saved state.
        StringBuilder saved = new StringBuilder("update State set s_id = s_id");
        for (MainGameMode mode : MainGameMode.values()) {
            saved.append(", s_current_game_state_").append(Game.getMainGameModeString(mode)).append(" = 'AB|0,1|00|00'");
        }
        database.execSQL(saved.toString());

        startMainMenu();
        // A start under the unchanged locale keeps the answers: 50 rows times 7 modes gives 350,
        // counting one per non-blank column.
        assertEquals(50 * 7, countSavedAnswers(database));

        Locale.setDefault(new Locale("ru"));
        // The first start under a different language must clear every mode's saved state.
        startMainMenu();
        assertEquals(0, countSavedAnswers(database));
        database.close();
    }

    /**
     * Sums, over all modes, the rows whose saved-state column is not blank. A NULL column does not
     * count, since NULL <> '' is not true in SQL.
     */
    private static int countSavedAnswers(SQLiteDatabase database) {
        int count = 0;
        for (MainGameMode mode : MainGameMode.values()) {
            count += (int) android.database.DatabaseUtils.queryNumEntries(database, "State",
                    "s_current_game_state_" + Game.getMainGameModeString(mode) + " <> ''");
        }
        return count;
    }
}
