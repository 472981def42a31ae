/*
 * Robolectric tests that drive the game screen through its real views and the real database. Each
 * starts the activity for a mode and question number, and finds slots and free letter buttons by
 * walking the layout rows. It then taps them and reads the results back from the State table and
 * from the coin balance in shared preferences. The tests cover a right answer, a wrong one, hint
 * prices and refusals, restoring a half-entered answer, slot width for a long name, and the
 * mode-completion bonus. A locale set by a test is reset to English after it.
 */
package net.prirenia.unitedstates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuessImageByLetterActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetLocale() {
        // Tests that switch to Russian or French must not leave the language set for the tests
        // after them.
        Locale.setDefault(Locale.ENGLISH);
    }

    private ActivityController<GuessImageByLetterActivity> startQuestion(MainGameMode mode) {
        return startQuestion(mode, "1");
    }

    private ActivityController<GuessImageByLetterActivity> startQuestion(MainGameMode mode, String number) {
        // Set before the activity is built, since loadQuestion reads Game.mainMode; setup() runs
        // it through create, start and resume.
        Game.mainMode = mode;
        Intent intent = new Intent(context, GuessImageByLetterActivity.class).putExtra(IConst.QUESTION_NUMBER, number);
        return Robolectric.buildActivity(GuessImageByLetterActivity.class, intent).setup();
    }

    private SQLiteDatabase database() {
        // A separate connection each time; callers close it.
        return SQLiteDatabase.openDatabase(context.getDatabasePath(IConst.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Reads a column of the row numbered 1 in the current mode.
     */
    private String questionOne(String column) {
        SQLiteDatabase database = database();
        String value = DatabaseUtils.stringForQuery(database, "select " + column + " from State where s_number_in_quiz_"
                + Game.getCurrentMainGameModeString() + " = 1", null);
        database.close();
        return value;
    }

    private boolean isQuestionOneGuessed() {
        return questionOne("s_is_guessed_" + Game.getCurrentMainGameModeString()).equals("1");
    }

    private int balance() {
        // Uses the same key and default as the activity, so an unset balance reads
        // START_COINS_BALANCE.
        return context.getSharedPreferences(IConst.APP_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getInt(IConst.USER_COINS_BALANCE, IConst.START_COINS_BALANCE);
    }

    /**
     * Walks rows and then their children, leaving out hyphen slots and anything that is not a
     * TextView, such as row fillers. With visibleOnly, placed and removed buttons, which are
     * INVISIBLE, drop out too.
     */
    private static List<TextView> children(Activity activity, int id, boolean visibleOnly) {
        List<TextView> views = new ArrayList<>();
        ViewGroup rows = activity.findViewById(id);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int k = 0; k < row.getChildCount(); k++) {
                View view = row.getChildAt(k);
                if (view instanceof TextView && !"-".contentEquals(((TextView) view).getText())
                        && (!visibleOnly || view.getVisibility() == View.VISIBLE)) {
                    views.add((TextView) view);
                }
            }
        }
        return views;
    }

    private static List<TextView> slots(Activity activity) {
        // Includes empty slots, in answer order without separators.
        return children(activity, R.id.answerLinearLayout, false);
    }

    private static List<TextView> freeLetterButtons(Activity activity) {
        return children(activity, R.id.lettersLinearLayout, true);
    }

    private static void tapLetter(Activity activity, char letter) {
        // Taps the first visible button with the letter and fails the test when there is none.
        for (TextView button : freeLetterButtons(activity)) {
            if (button.getText().charAt(0) == letter) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + letter);
    }

    private static String upperCaseLetters(String answer) {
        // Gives the letters in slot order, since separators take no slot.
        return answer.replace(" ", "").replace("-", "").toUpperCase(Locale.ROOT);
    }

    private static Drawable hintImage(Activity activity) {
        // The test reads the colour filter on this drawable to tell whether the hint buttons
        // turned grey.
        return ((ImageView) activity.findViewById(R.id.hintOpenFullAnswerImageButton)).getDrawable();
    }

    @Test
    public void aRightAnswerMarksTheQuestionGuessedAndOpensInfoAndArticle() {
        // A second open question in the same mode shows that greying one screen's hints leaves the
        // other's alone.
        GuessImageByLetterActivity other = startQuestion(MainGameMode.STATE_NAME_BY_MAP, "2").get();
        GuessImageByLetterActivity activity = startQuestion(MainGameMode.STATE_NAME_BY_MAP).get();
        String answer = questionOne("s_name_en");
        // Each tap fills the next empty slot, so tapping in answer order spells the answer.
        for (char letter : upperCaseLetters(answer).toCharArray()) {
            tapLetter(activity, letter);
        }
        assertTrue(isQuestionOneGuessed());
        // The right-answer reward is paid exactly once.
        assertEquals(IConst.START_COINS_BALANCE + IConst.NUMBER_OF_COINS_FOR_RIGHT_ANSWER, balance());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guessedQuestionLinearLayout).getVisibility());
        // Its hints turn grey, while those of another open question, with the same images, don't.
        assertNotNull(hintImage(activity).getColorFilter());
        assertNull(hintImage(other).getColorFilter());

        activity.findViewById(R.id.stateInfoButton).performClick();
        // The info screen gets the row's s_id.
        assertEquals(questionOne("s_id"), shadowOf(activity).getNextStartedActivity().getStringExtra(IConst.STATE_ID));
        activity.findViewById(R.id.wikiButton).performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(answer, article.getStringExtra(IConst.RIGHT_ANSWER));
        assertEquals(questionOne("s_wiki_en"), article.getStringExtra(IConst.WEB_ADDRESS));
    }

    @Test
    public void aWrongAnswerChangesNothingUntilALetterIsTakenBack() {
        // Russian columns are read: s_name_ru for the question text and s_capital_ru for the
        // answer.
        Locale.setDefault(new Locale("ru"));
        GuessImageByLetterActivity activity = startQuestion(MainGameMode.CAPITAL_NAME_BY_STATE_NAME).get();
        assertEquals(questionOne("s_name_ru"), ((TextView) activity.findViewById(R.id.questionTextView)).getText().toString());
        char first = upperCaseLetters(questionOne("s_capital_ru")).charAt(0);
        // Puts a letter other than the answer's first into slot 0, so the answer is bound to be
        // wrong.
        for (TextView button : freeLetterButtons(activity)) {
            if (button.getText().charAt(0) != first) {
                button.performClick();
                break;
            }
        }
        // Fills the remaining slots until the last one holds a letter.
        while (slots(activity).get(slots(activity).size() - 1).getText().length() == 0) {
            freeLetterButtons(activity).get(0).performClick();
        }
        assertTrue(!isQuestionOneGuessed());
        assertEquals(IConst.START_COINS_BALANCE, balance());
        int wrongColor = activity.getResources().getColor(R.color.wrong_answer_letter);
        // A full wrong answer shows every slot in the wrong colour.
        assertEquals(wrongColor, slots(activity).get(0).getCurrentTextColor());

        // Taking slot 0 back empties it, and since the answer is now incomplete slot 1 loses the
        // wrong colour.
        slots(activity).get(0).performClick();
        assertEquals("", slots(activity).get(0).getText().toString());
        assertTrue(wrongColor != slots(activity).get(1).getCurrentTextColor());
    }

    @Test
    public void hintsCostTheirPriceAndAreRefusedWithTooFewCoins() {
        GuessImageByLetterActivity activity = startQuestion(MainGameMode.CAPITAL_NAME_BY_FLAG).get();
        String answer = upperCaseLetters(questionOne("s_capital_en"));

        activity.findViewById(R.id.hintOpenFirstClosedLetterImageButton).performClick();
        // The balance falls to 90, 70 and 20 as the three hints are bought in turn.
        assertEquals(90, balance());
        assertEquals(String.valueOf(answer.charAt(0)), slots(activity).get(0).getText().toString());

        activity.findViewById(R.id.hintRemoveAllWrongButtonsImageButton).performClick();
        assertEquals(70, balance());
        // After the letter hint fills slot 0, only buttons for the letters still needed remain
        // free: one fewer than the answer's letters.
        assertEquals(answer.length() - 1, freeLetterButtons(activity).size());

        activity.findViewById(R.id.hintOpenFullAnswerImageButton).performClick();
        assertEquals(20, balance());
        assertTrue(isQuestionOneGuessed());

        // With too few coins each hint is refused and says so.
        ActivityController<GuessImageByLetterActivity> poor = startQuestion(MainGameMode.STATE_NAME_BY_FLAG);
        // commit writes synchronously, so the new balance is in place before the hints are tapped.
        context.getSharedPreferences(IConst.APP_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putInt(IConst.USER_COINS_BALANCE, 5).commit();
        int buttons = freeLetterButtons(poor.get()).size();
        for (int id : new int[]{R.id.hintOpenFirstClosedLetterImageButton, R.id.hintRemoveAllWrongButtonsImageButton,
                R.id.hintOpenFullAnswerImageButton}) {
            poor.get().findViewById(id).performClick();
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not enough coins"));
        }
        assertEquals(5, balance());
        // A refused hint changes nothing: the same free buttons, an empty first slot and an
        // unguessed question.
        assertEquals(buttons, freeLetterButtons(poor.get()).size());
        assertEquals("", slots(poor.get()).get(0).getText().toString());
        assertTrue(!isQuestionOneGuessed());
    }

    @Test
    public void aHalfEnteredAnswerIsRestoredWhenTheQuestionIsOpenedAgain() {
        ActivityController<GuessImageByLetterActivity> controller = startQuestion(MainGameMode.STATE_NAME_BY_POST_CODE);
        // Taps the fourth free button, then the first one left; they fill slots 0 and 1.
        freeLetterButtons(controller.get()).get(3).performClick();
        freeLetterButtons(controller.get()).get(0).performClick();
        String first = slots(controller.get()).get(0).getText().toString();
        String second = slots(controller.get()).get(1).getText().toString();
        int free = freeLetterButtons(controller.get()).size();
        // Destroying the activity forces the reopened screen to rebuild from the saved state.
        controller.pause().stop().destroy();

        GuessImageByLetterActivity again = startQuestion(MainGameMode.STATE_NAME_BY_POST_CODE).get();
        assertEquals(first, slots(again).get(0).getText().toString());
        assertEquals(second, slots(again).get(1).getText().toString());
        // The same buttons count as placed after the restore.
        assertEquals(free, freeLetterButtons(again).size());
    }

    @Test
    public void theLastSlotOfALongAnswerLiesWithinTheScreen() {
        Locale.setDefault(Locale.FRENCH);
        // Opening and closing the helper makes sure the database file exists before the test reads
        // it.
        new ExternalDbOpenHelper(context, IConst.DB_NAME).close();
        SQLiteDatabase database = database();
        // Finds the quiz number of a long hyphenated French name, laid out as a single row of
        // slots.
        String number = DatabaseUtils.stringForQuery(database,
                "select s_number_in_quiz_state_name_by_map from State where s_name_fr = ?", new String[]{"Virginie-Occidentale"});
        database.close();

        GuessImageByLetterActivity activity = startQuestion(MainGameMode.STATE_NAME_BY_MAP, number).get();
        TextView last = slots(activity).get(slots(activity).size() - 1);
        int[] location = new int[2];
        last.getLocationOnScreen(location);
        // The right edge of the last slot must not pass the screen's width.
        assertTrue(location[0] + last.getWidth() <= activity.getResources().getDisplayMetrics().widthPixels);
    }

    @Test
    public void theLastQuestionOfAModeAddsTheCompletionBonus() {
        Game.mainMode = MainGameMode.CAPITAL_NAME_BY_MAP;
        new ExternalDbOpenHelper(context, IConst.DB_NAME).close();
        SQLiteDatabase database = database();
        // Marks every other question of the mode guessed, so question 1 is the last one left.
        database.execSQL("update State set s_is_guessed_capital_name_by_map = 1 where s_number_in_quiz_capital_name_by_map <> 1");
        database.close();

        GuessImageByLetterActivity activity = startQuestion(MainGameMode.CAPITAL_NAME_BY_MAP).get();
        activity.findViewById(R.id.hintOpenFullAnswerImageButton).performClick();
        // The full-answer hint costs its price and, as the last question, adds the completion
        // bonus; a dialog announces it.
        assertEquals(IConst.START_COINS_BALANCE - IConst.PRICE_COINS_FOR_HINT_OPEN_FULL_ANSWER
                + IConst.ONE_MAIN_GAME_MODE_COMPLETE_COINS_BONUS, balance());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
