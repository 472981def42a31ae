/*
 * Shows the question grid for the current main game mode. On each resume it reads one State row
 * per question number, builds a Question holding the guessed flag and either a small picture or a
 * text caption, packs the questions into fixed-width rows and gives the rows to a list adapter.
 * The database is opened once in onCreate and kept in a field for every later reload, and its
 * helper is closed in onDestroy. The header text, the columns queried and the assets read all
 * depend on the static Game.mainMode.
 */
package net.prirenia.unitedstates;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class QuestionListActivity extends AppCompatActivity implements IConst {

    private ImageButton backToLevelListImageButton;
    private TextView levelNameTextView;
    private ListView questionListListView;
    /**
     * Created in onCreate and closed in onDestroy, so it outlives every loadQuestionList call made
     * from onResume.
     */
    private ExternalDbOpenHelper dbOpenHelper;
    /**
     * Stays open for the whole life of the activity, which lets each reload skip reopening the
     * database.
     */
    private SQLiteDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below, since Android refuses
        // feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        // When there is no support action bar, the call throws and the catch lets the layout
        // continue without it.
        try {
            getSupportActionBar().hide();
        } catch (Exception ignored) {
        }
        setContentView(R.layout.activity_question_list);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        backToLevelListImageButton = findViewById(R.id.backToLevelListImageButton);
        backToLevelListImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Game.playButtonSound(SoundType.CLICK, getApplicationContext());
                // Closing this activity returns to the screen that started it.
                finish();
            }
        });

        levelNameTextView = findViewById(R.id.levelNameTextView);
        questionListListView = findViewById(R.id.questionListListView);

        // There is no default branch, so a mode not listed keeps whatever header text the layout
        // gives.
        switch (Game.mainMode) {
            case STATE_NAME_BY_MAP:
                levelNameTextView.setText(getString(R.string.names_of_states_by_maps));
                break;
            case CAPITAL_NAME_BY_MAP:
                levelNameTextView.setText(getString(R.string.names_of_capitals_by_maps));
                break;
            case STATE_NAME_BY_FLAG:
                levelNameTextView.setText(getString(R.string.names_of_states_by_flags));
                break;
            case CAPITAL_NAME_BY_FLAG:
                levelNameTextView.setText(getString(R.string.names_of_capitals_by_flags));
                break;
            case STATE_NAME_BY_CAPITAL_NAME:
                levelNameTextView.setText(getString(R.string.names_of_states_by_names_of_capitals));
                break;
            case CAPITAL_NAME_BY_STATE_NAME:
                levelNameTextView.setText(getString(R.string.names_of_capitals_by_names_of_states));
                break;
            case STATE_NAME_BY_POST_CODE:
                levelNameTextView.setText(getString(R.string.names_of_states_by_postal_codes));
                break;
        }

        dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
        // Every later query in loadQuestionList goes through this one open connection.
        database = dbOpenHelper.openDataBase();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here rather than in onCreate rebuilds the grid each time the screen comes back,
        // so guessed flags changed elsewhere in the database show up.
        loadQuestionList();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any failure while closing is ignored, so destruction always finishes.
            dbOpenHelper.close();
        } catch (Exception ignored) {}
    }


    @SuppressLint("DefaultLocale")
    private void loadQuestionList() {
        // Each entry is one list row, an array with NUMBER_OF_QUESTIONS_IN_ONE_ROW_LISTVIEW slots.
        ArrayList<Question[]> list = new ArrayList<>();
        Question[] questions;
        // 50 / 3 is about 16.67 in floating point, so i runs from 0 to 16, giving 17 rows. The last
        // row covers numbers 49, 50 and 51, and 51 is left null.
        for (int i = 0; i < (double) NUMBER_OF_QUESTIONS_IN_ONE_MAIN_GAME_MODE / NUMBER_OF_QUESTIONS_IN_ONE_ROW_LISTVIEW; i++) {
            questions = new Question[NUMBER_OF_QUESTIONS_IN_ONE_ROW_LISTVIEW];
            for (int k = 0; k < NUMBER_OF_QUESTIONS_IN_ONE_ROW_LISTVIEW; k++) {
                // Question numbers are 1-based and run row by row, so with three slots per row,
                // row i = 2 and slot k = 1 give 2 * 3 + 2 = 8.
                int currentQuestionNumberInQuiz = i * NUMBER_OF_QUESTIONS_IN_ONE_ROW_LISTVIEW + (1 + k);
                // Slots past the last question number get null, so the adapter must accept null
                // entries.
                if (currentQuestionNumberInQuiz <= NUMBER_OF_QUESTIONS_IN_ONE_MAIN_GAME_MODE) {
                    String additional = "";
                    // Text modes read a third column. Capital and state names take the language
                    // suffix from Game.getLanguage, while the postal code column has none.
                    if (Game.mainMode == MainGameMode.STATE_NAME_BY_CAPITAL_NAME) {
                        additional = ", s_capital_" + Game.getLanguage();
                    } else if (Game.mainMode == MainGameMode.CAPITAL_NAME_BY_STATE_NAME) {
                        additional = ", s_name_" + Game.getLanguage();
                    } else if (Game.mainMode == MainGameMode.STATE_NAME_BY_POST_CODE) {
                        additional = ", s_post_code";
                    }
                    // Column names carry the mode string, so each mode reads its own guessed flag
                    // and quiz numbering. The query expects one row per quiz number and reads only
                    // the first.
                    Cursor cursor = database.rawQuery("select s_id, s_is_guessed_" +
                            Game.getCurrentMainGameModeString() +
                            additional +
                            " from State where s_number_in_quiz_" + Game.getCurrentMainGameModeString() +
                            " = " + currentQuestionNumberInQuiz, null);

                    cursor.moveToFirst();
                    int s_id = cursor.getInt(0);
                    int s_is_guessed = cursor.getInt(1);

                    Drawable image = null;
                    String caption = null;
                    AssetManager am = getAssets();
                    // The four picture modes load a picture, chosen by id, from the small folder
                    // that matches the guessed flag.
                    if (Game.mainMode == MainGameMode.STATE_NAME_BY_MAP || Game.mainMode == MainGameMode.CAPITAL_NAME_BY_MAP || Game.mainMode == MainGameMode.STATE_NAME_BY_FLAG || Game.mainMode == MainGameMode.CAPITAL_NAME_BY_FLAG) {
                        try (InputStream stream = am.open("small/" + Game.getCurrentMainGameModeImageFolderString(s_is_guessed) + "/" + s_id + ".png")) {
                            image = Drawable.createFromStream(stream, null);
                        } catch (IOException e) {
                            // If the flag's folder has no such picture, the folder the method
                            // returns for flag 1 is tried instead.
                            try (InputStream stream = am.open("small/" +
                                        Game.getCurrentMainGameModeImageFolderString(1) +
                                        "/" + s_id + ".png")) {
                                image = Drawable.createFromStream(stream, null);
                            } catch (IOException e1) {
                                // If both loads fail, the image stays null and the question is
                                // built without a picture.
                                Log.e(TAG, "ОШИБКА ЗАГРУЗКИ ", e1);
                            }
                        }
                    } else {
                        // The third column exists only in the text modes, so this branch is the
                        // only place it is read.
                        caption = cursor.getString(2).trim();
                    }
                    // The cursor is closed inside the loop because a new one is opened for every
                    // question.
                    cursor.close();

                    Question question = new Question(
                            currentQuestionNumberInQuiz,
                            s_is_guessed == 1,
                            image,
                            caption
                    );
                    questions[k] = question;

                } else {
                    questions[k] = null;
                }
            }
            list.add(questions);

        }

        // The adapter gets the whole list at once, replacing any adapter set by an earlier resume.
        CustomAdapterForQuestionsListListView adapter = new CustomAdapterForQuestionsListListView(list, QuestionListActivity.this);
        questionListListView.setAdapter(adapter);

    }

}
