/*
 * Robolectric tests cover the mode cards and the question list. They check each card's progress
 * text and play button, the list each card opens, a text-mode row leading into its question, and
 * how a guessed question changes its row. Activities are chained by building each one from the
 * intent its predecessor started. Game.mainMode is static shared state: clicking a card sets it,
 * and a QuestionListActivity built with no intent still shows the list for whatever mode that
 * field holds.
 */
package net.prirenia.unitedstates;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionListActivityTest {

    /**
     * Ordered like MainGameMode.values(): the first test asserts that the i-th button sets the
     * i-th mode.
     */
    private static final int[] PLAY_BUTTONS = {R.id.playMainGameModeButton1, R.id.playMainGameModeButton2,
            R.id.playMainGameModeButton3, R.id.playMainGameModeButton4, R.id.playMainGameModeButton5,
            R.id.playMainGameModeButton6, R.id.playMainGameModeButton7};
    /**
     * Same order as PLAY_BUTTONS; each text shows the percentage and guessed count of one mode.
     */
    private static final int[] PROGRESS_TEXTS = {R.id.percentageAndNumberOfGuessedQuestionsMainGameModeTextView1,
            R.id.percentageAndNumberOfGuessedQuestionsMainGameModeTextView2,
            R.id.percentageAndNumberOfGuessedQuestionsMainGameModeTextView3,
            R.id.percentageAndNumberOfGuessedQuestionsMainGameModeTextView4,
            R.id.percentageAndNumberOfGuessedQuestionsMainGameModeTextView5,
            R.id.percentageAndNumberOfGuessedQuestionsMainGameModeTextView6,
            R.id.percentageAndNumberOfGuessedQuestionsMainGameModeTextView7};

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for row 0 directly, so the result does not depend on the ListView having
     * laid out its children.
     */
    private static View firstRow(QuestionListActivity activity) {
        ListView list = activity.findViewById(R.id.questionListListView);
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void eachModeCardOpensTheListOfItsQuestions() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.playButton).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        ChooseMainGameModeActivity cards = Robolectric.buildActivity(ChooseMainGameModeActivity.class, intent).setup().get();

        for (int i = 0; i < PLAY_BUTTONS.length; i++) {
            // With nothing guessed, every card reads 0% of 50.
            assertEquals("0% (0/50)", text(cards.getWindow().getDecorView(), PROGRESS_TEXTS[i]));
            cards.findViewById(PLAY_BUTTONS[i]).performClick();
            assertEquals(MainGameMode.values()[i], Game.mainMode);
            QuestionListActivity activity = Robolectric.buildActivity(QuestionListActivity.class,
                    shadowOf(cards).getNextStartedActivity()).setup().get();
            // Each list is built from the intent its card click started, and every mode's list is
            // expected to have 17 rows.
            assertEquals(17, ((ListView) activity.findViewById(R.id.questionListListView)).getAdapter().getCount());
        }
        // No intent is given here, so the list follows Game.mainMode, which the loop left at the
        // last mode; the level title confirms this is the postal-code mode.
        QuestionListActivity last = Robolectric.buildActivity(QuestionListActivity.class).setup().get();
        assertEquals(cards.getString(R.string.names_of_states_by_postal_codes), text(last.getWindow().getDecorView(), R.id.levelNameTextView));

        // A text mode shows the postal code; tapping it opens that question.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath(IConst.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // This is question 2 of the postal-code quiz, and its postal code is what the first row
        // shows as text.
        String code = android.database.DatabaseUtils.stringForQuery(database,
                "select s_post_code from State where s_number_in_quiz_state_name_by_post_code = 2", null);
        database.close();
        View row = firstRow(last);
        assertEquals(code, text(row, R.id.question2InListRowDetailsTextView));
        row.findViewById(R.id.question2InListRowDetailsTextView).performClick();
        Intent game = shadowOf(last).getNextStartedActivity();
        assertEquals(GuessImageByLetterActivity.class.getName(), game.getComponent().getClassName());
        // The number travels as a String extra, so it is compared with "2", not with 2.
        assertEquals("2", game.getStringExtra(IConst.QUESTION_NUMBER));

        last.findViewById(R.id.backToLevelListImageButton).performClick();
        // The back button only finishes the list.
        assertTrue(last.isFinishing());
    }

    @Test
    public void aGuessedQuestionShowsInColourWithItsCheckMark() {
        // The mode is set directly instead of by a card click. The cards are built first so they
        // can be resumed later to show the new count.
        Game.mainMode = MainGameMode.STATE_NAME_BY_FLAG;
        ActivityController<ChooseMainGameModeActivity> cards = Robolectric.buildActivity(ChooseMainGameModeActivity.class).setup();
        ActivityController<QuestionListActivity> controller = Robolectric.buildActivity(QuestionListActivity.class).setup();
        View row = firstRow(controller.get());
        ImageView image = row.findViewById(R.id.question1InListRowDetailsImageView);
        // A colour filter on the image marks a question that has not been guessed; both the filter
        // and the hidden check mark flip once it is guessed.
        assertNotNull(image.getColorFilter());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.checkImage1InListRowDetailsImageView).getVisibility());

        SQLiteDatabase database = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath(IConst.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Marks question 1 of the flag mode as guessed straight in the database, bypassing the
        // game screens.
        database.execSQL("update State set s_is_guessed_state_name_by_flag = 1 where s_number_in_quiz_state_name_by_flag = 1");
        database.close();

        // The test expects pausing and resuming to make the list reread the database. The old row
        // view is stale, so row 0 is fetched again.
        controller.pause().resume();
        row = firstRow(controller.get());
        image = row.findViewById(R.id.question1InListRowDetailsImageView);
        assertNull(image.getColorFilter());
        assertEquals(View.VISIBLE, row.findViewById(R.id.checkImage1InListRowDetailsImageView).getVisibility());
        cards.pause().resume();
        // By the first test's order, index 2 is the card for STATE_NAME_BY_FLAG; 1 guessed out of
        // 50 is 2%.
        assertEquals("2% (1/50)", text(cards.get().getWindow().getDecorView(), PROGRESS_TEXTS[2]));
    }
}
