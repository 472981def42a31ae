/*
 * Runs one guessing question: it reads a State row for the current mode and the question number,
 * then builds answer slots and shuffled letter buttons. The player fills the slots left to right,
 * takes letters back, or buys hints with coins kept in shared preferences. The game in progress
 * lives in letters, slotButtons, openedSlots and removedButtons. Each action changes them and then
 * writes them through saveGameState into the row, so reopening the question restores them.
 * onCreate needs initView before loadQuestion, which uses the views it finds, and updateView last,
 * once slot and button views exist; a right answer or the full-answer hint ends in
 * completeQuestion.
 */
package net.prirenia.unitedstates;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

/**
 * The game screen: one question of Game.mainMode, chosen by the "question_number" extra, is
 * guessed letter by letter. The answer in progress is saved in s_current_game_state_<mode>.
 */
public class GuessImageByLetterActivity extends AppCompatActivity implements IConst {

    /**
     * Decoy letters added to the answer's own; "OHIO" gives 4 + 6 = 10 letter buttons.
     */
    private static final int NUMBER_OF_EXTRA_LETTERS = 6;
    /**
     * With 10 buttons this makes a row of 8 and a row of 2, the latter padded out by fillers in
     * createAnswerAndLetterViews.
     */
    private static final int NUMBER_OF_LETTER_BUTTONS_IN_ONE_ROW = 8;

    private ExternalDbOpenHelper dbOpenHelper;
    private SQLiteDatabase database;
    private SharedPreferences sharedPreferences;

    /**
     * Key of the State row: used in the update statements, as the asset image file name and as the
     * extra for StateInfoActivity.
     */
    private String s_id;
    /**
     * Read from the row and set by completeQuestion; while true, putLetter, takeLetterBack and
     * payForHint do nothing, and updateView shows the letters of answer instead of the placed
     * buttons.
     */
    private boolean isGuessed;
    /**
     * True when the mode has an image folder; completeQuestion then reloads the image from the
     * guessed folder.
     */
    private boolean isImageMode;
    /**
     * The answer column's value trimmed but in its stored case, handed to the article screen.
     */
    private String rightAnswer;
    /**
     * Taken from s_wiki_en whatever the language.
     */
    private String webAddress;

    /**
     * The answer in upper case. Each position is one slot; spaces and hyphens are shown and never
     * guessed.
     */
    private String answer;
    /**
     * One letter per letter button, in the shuffled order of the buttons.
     */
    private String letters;
    /**
     * For each answer position the index of the button whose letter stands there, or -1.
     */
    private int[] slotButtons;
    /**
     * Per answer position, true once the letter hint has filled it; takeLetterBack refuses such
     * slots and updateView colours them until the question is guessed.
     */
    private boolean[] openedSlots;
    /**
     * Per button, true once removeAllWrongButtons has taken it away; such a button stays invisible
     * and the letter hint skips it.
     */
    private boolean[] removedButtons;

    private TextView coinsBalanceTextView;
    private ImageView questionImageView;
    private LinearLayout lettersLinearLayout;
    private LinearLayout guessedQuestionLinearLayout;
    /**
     * Index 0 opens a letter, 1 removes wrong buttons, 2 opens the full answer; the listeners
     * below are attached by these indexes.
     */
    private CustomImageButton[] hintImageButtons;
    /**
     * One view per answer position, spaces included, so an index here is an answer position; space
     * views are never added to a row.
     */
    private TextView[] slotTextViews;
    /**
     * Index i shows letters.charAt(i), matching the values stored in slotButtons.
     */
    private Button[] letterButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        // getSupportActionBar can return null; the exception is swallowed so the screen still
        // opens.
        try {
            getSupportActionBar().hide();
        } catch (Exception ignored) {
        }
        setContentView(R.layout.activity_guess_image_by_letter);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sharedPreferences = getSharedPreferences(APP_SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
        // The connection stays open for the activity's whole life and is closed through the helper
        // in onDestroy.
        database = dbOpenHelper.openDataBase();

        // loadQuestion needs the views found in initView, and updateView needs the slot and button
        // views loadQuestion creates.
        initView();
        loadQuestion();
        updateView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // A failure while closing is ignored so onDestroy completes.
            dbOpenHelper.close();
        } catch (Exception ignored) {}
    }

    private void initView() {
        ImageButton backImageButton = findViewById(R.id.backFromGuessImageByLetterActivityImageButton);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Game.playButtonSound(SoundType.CLICK, getApplicationContext());
                // Closes this screen; the answer in progress is already saved after each change.
                finish();
            }
        });
        coinsBalanceTextView = findViewById(R.id.coinsBalanceTextView);
        questionImageView = findViewById(R.id.questionImageView);
        lettersLinearLayout = findViewById(R.id.lettersLinearLayout);
        guessedQuestionLinearLayout = findViewById(R.id.guessedQuestionLinearLayout);

        findViewById(R.id.stateInfoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Game.playButtonSound(SoundType.CLICK, getApplicationContext());
                Intent intent = new Intent(GuessImageByLetterActivity.this, StateInfoActivity.class);
                // s_id is set by loadQuestion, which runs before any click can arrive.
                intent.putExtra(STATE_ID, s_id);
                startActivity(intent);
            }
        });
        findViewById(R.id.wikiButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Game.playButtonSound(SoundType.CLICK, getApplicationContext());
                Intent intent = new Intent(GuessImageByLetterActivity.this, WebViewActivity.class);
                intent.putExtra(RIGHT_ANSWER, rightAnswer);
                intent.putExtra(WEB_ADDRESS, webAddress);
                startActivity(intent);
            }
        });

        // Each hint button shows its price under it.
        ((TextView) findViewById(R.id.hintOpenFirstClosedLetterPriceTextView)).setText(String.valueOf(PRICE_COINS_FOR_HINT_OPEN_FIRST_CLOSED_LETTER));
        ((TextView) findViewById(R.id.hintRemoveAllWrongButtonsPriceTextView)).setText(String.valueOf(PRICE_COINS_FOR_HINT_REMOVE_ALL_WRONG_BUTTONS));
        ((TextView) findViewById(R.id.hintOpenFullAnswerPriceTextView)).setText(String.valueOf(PRICE_COINS_FOR_HINT_OPEN_FULL_ANSWER));
        // Order matters: the listeners below are attached by index.
        hintImageButtons = new CustomImageButton[]{
                findViewById(R.id.hintOpenFirstClosedLetterImageButton),
                findViewById(R.id.hintRemoveAllWrongButtonsImageButton),
                findViewById(R.id.hintOpenFullAnswerImageButton)};
        // openFirstClosedLetter takes the price itself before changing anything.
        hintImageButtons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFirstClosedLetter();
            }
        });
        // removeAllWrongButtons charges only when it finds something to remove.
        hintImageButtons[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAllWrongButtons();
            }
        });
        hintImageButtons[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the question without NUMBER_OF_COINS_FOR_RIGHT_ANSWER, which only
                // afterLetterChange pays.
                if (payForHint(PRICE_COINS_FOR_HINT_OPEN_FULL_ANSWER)) {
                    completeQuestion();
                }
            }
        });
    }

    private void loadQuestion() {
        // Suffix of the per-mode columns: s_is_guessed_, s_current_game_state_ and
        // s_number_in_quiz_.
        String mode = Game.getCurrentMainGameModeString();
        // Suffix of the per-language name and capital columns.
        String language = Game.getLanguage();
        // The answer is the state's name in the STATE_NAME_* modes and its capital in the
        // CAPITAL_NAME_* modes.
        String answerColumn = Game.mainMode.name().startsWith("STATE_NAME") ? "s_name_" + language : "s_capital_" + language;
        // Columns by index: 0 id, 1 guessed flag, 2 answer, 3 article address, 4 saved state, 5
        // state name, 6 capital, 7 post code; the question number is bound as an argument.
        Cursor cursor = database.rawQuery("select s_id, s_is_guessed_" + mode + ", " + answerColumn +
                ", s_wiki_en, s_current_game_state_" + mode + ", s_name_" + language + ", s_capital_" + language +
                ", s_post_code from State where s_number_in_quiz_" + mode + " = ?",
                new String[]{getIntent().getStringExtra(QUESTION_NUMBER)});
        // Only the first matching row is read.
        cursor.moveToFirst();
        s_id = cursor.getString(0);
        isGuessed = cursor.getInt(1) == 1;
        // Trimmed so stray outer spaces never become slots.
        rightAnswer = cursor.getString(2).trim();
        webAddress = cursor.getString(3);
        // Null or empty for a question not yet started.
        String currentGameState = cursor.getString(4);

        // The map and flag modes show an image, the text modes the same text as the question list.
        TextView questionTextView = findViewById(R.id.questionTextView);
        // A mode whose guessed-image folder string is empty counts as a text mode.
        isImageMode = !Game.getCurrentMainGameModeImageFolderString(1).isEmpty();
        questionImageView.setVisibility(isImageMode ? View.VISIBLE : View.GONE);
        questionTextView.setVisibility(isImageMode ? View.GONE : View.VISIBLE);
        switch (Game.mainMode) {
            case STATE_NAME_BY_CAPITAL_NAME:
                // Asking for the state's name, the question shows its capital; the next case is
                // the reverse.
                questionTextView.setText(cursor.getString(6).trim());
                break;
            case CAPITAL_NAME_BY_STATE_NAME:
                questionTextView.setText(cursor.getString(5).trim());
                break;
            case STATE_NAME_BY_POST_CODE:
                questionTextView.setText(cursor.getString(7).trim());
                break;
            default:
                loadQuestionImage();
                break;
        }
        // Every column has been read by now.
        cursor.close();

        // Upper-cased one character at a time so answer keeps rightAnswer's length and positions:
        // a whole-string toUpperCase can turn one character into two, as with ß becoming SS.
        StringBuilder upperCaseAnswer = new StringBuilder();
        for (int i = 0; i < rightAnswer.length(); i++) {
            upperCaseAnswer.append(Character.toUpperCase(rightAnswer.charAt(i)));
        }
        answer = upperCaseAnswer.toString();

        // A missing state, or one restoreGameState rejects, starts a fresh shuffle.
        if (currentGameState == null || currentGameState.isEmpty() || !restoreGameState(currentGameState)) {
            startNewGame(answerColumn);
        }
        // Runs after letters and slotButtons exist, since the views are sized from them.
        createAnswerAndLetterViews();
    }

    private void loadQuestionImage() {
        // The covered flag is shown until the question is guessed.
        try (InputStream stream = getAssets().open(
                Game.getCurrentMainGameModeImageFolderString(isGuessed ? 1 : 0) + "/" + s_id + ".png")) {
            Drawable image = Drawable.createFromStream(stream, null);
            questionImageView.setImageDrawable(image);
        } catch (IOException e) {
            // On failure the image view keeps whatever it showed before.
            Log.e(TAG, "Error while loading the question image", e);
        }
    }

    /**
     * Separator positions never take a button and count as right in every check.
     */
    private boolean isSeparator(int position) {
        return answer.charAt(position) == ' ' || answer.charAt(position) == '-';
    }

    /**
     * The buttons hold the answer's letters and some extra letters taken from the other answers
     * in the same language, shuffled.
     */
    private void startNewGame(String answerColumn) {
        // One entry per non-separator character, duplicates kept: "OHIO" gives O, H, I, O.
        ArrayList<Character> buttonLetters = new ArrayList<>();
        for (int i = 0; i < answer.length(); i++) {
            if (!isSeparator(i)) {
                buttonLetters.add(answer.charAt(i));
            }
        }
        StringBuilder otherLetters = new StringBuilder();
        // The pool holds the letters of every answer in the same column, repeats included, so
        // frequent letters are drawn more often.
        Cursor cursor = database.rawQuery("select " + answerColumn + " from State", null);
        while (cursor.moveToNext()) {
            for (char c : cursor.getString(0).toCharArray()) {
                if (Character.isLetter(c)) {
                    otherLetters.append(Character.toUpperCase(c));
                }
            }
        }
        cursor.close();
        Random random = new Random();
        for (int i = 0; i < NUMBER_OF_EXTRA_LETTERS; i++) {
            // Drawn with replacement, so an extra may repeat an answer letter;
            // removeAllWrongButtons later treats such a surplus copy as wrong.
            buttonLetters.add(otherLetters.charAt(random.nextInt(otherLetters.length())));
        }
        // Shuffling mixes the answer's letters among the extras, so their order gives nothing
        // away.
        Collections.shuffle(buttonLetters, random);

        StringBuilder lettersBuilder = new StringBuilder();
        for (char c : buttonLetters) {
            lettersBuilder.append(c);
        }
        letters = lettersBuilder.toString();
        // A new game starts with every slot empty (-1), nothing opened and nothing removed.
        slotButtons = new int[answer.length()];
        Arrays.fill(slotButtons, -1);
        openedSlots = new boolean[answer.length()];
        removedButtons = new boolean[letters.length()];
    }

    /**
     * The saved state is "letters|button index of each slot|opened slots|removed buttons", the
     * last two as 0 and 1. Returns false when it does not fit this answer.
     */
    private boolean restoreGameState(String currentGameState) {
        try {
            // The -1 limit keeps trailing empty parts. For OHIO with 10 buttons a state looks like
            // "OHXIOABOCD|0,1,-1,-1|0000|0000000000".
            String[] parts = currentGameState.split("\\|", -1);
            // One comma-separated button index per answer position, separators included.
            String[] slots = parts[1].split(",");
            // Lengths must match this answer and the letter string; a missing part or a
            // non-numeric index throws and is caught below.
            if (slots.length != answer.length() || parts[2].length() != answer.length() || parts[3].length() != parts[0].length()) {
                return false;
            }
            letters = parts[0];
            slotButtons = new int[answer.length()];
            openedSlots = new boolean[answer.length()];
            removedButtons = new boolean[letters.length()];
            for (int i = 0; i < answer.length(); i++) {
                // Indexes are taken as stored; -1 means an empty slot.
                slotButtons[i] = Integer.parseInt(slots[i]);
                openedSlots[i] = parts[2].charAt(i) == '1';
            }
            for (int i = 0; i < letters.length(); i++) {
                removedButtons[i] = parts[3].charAt(i) == '1';
            }
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "Error while restoring the game state", e);
            return false;
        }
    }

    /**
     * Writes the format restoreGameState reads, with the four parts joined by "|".
     */
    private void saveGameState() {
        StringBuilder slots = new StringBuilder();
        StringBuilder opened = new StringBuilder();
        StringBuilder removed = new StringBuilder();
        for (int i = 0; i < answer.length(); i++) {
            // Commas go between the indexes only, so four slots give "0,1,-1,-1".
            slots.append(i == 0 ? "" : ",").append(slotButtons[i]);
            opened.append(openedSlots[i] ? '1' : '0');
        }
        for (boolean isRemoved : removedButtons) {
            removed.append(isRemoved ? '1' : '0');
        }
        // Both the state and the id are bound; only the mode suffix is concatenated into the SQL.
        database.execSQL("update State set s_current_game_state_" + Game.getCurrentMainGameModeString() + " = ? where s_id = ?",
                new Object[]{letters + "|" + slots + "|" + opened + "|" + removed, s_id});
    }

    /**
     * One row of slots a word; a row of letter buttons each NUMBER_OF_LETTER_BUTTONS_IN_ONE_ROW.
     * The slots are at most 32dp, and small enough for the longest word to fit the screen's width.
     */
    private void createAnswerAndLetterViews() {
        LinearLayout answerLinearLayout = findViewById(R.id.answerLinearLayout);
        LinearLayout row = null;
        int longestWord = 0;
        // Splitting on spaces only keeps a hyphenated name as one word, since it sits on one row.
        for (String word : answer.split(" ")) {
            longestWord = Math.max(longestWord, word.length());
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Each slot also takes 2 px of margin, and 16dp of width is left free. At density 1 on a
        // 360 px screen, a 20-letter word gives (360 - 16) / 20 - 2 = 15 px, and 20 × 17 = 340 px
        // fits.
        int slotSize = Math.min((int) (32 * metrics.density), (int) ((metrics.widthPixels - 16 * metrics.density) / longestWord) - 2);
        slotTextViews = new TextView[answer.length()];
        for (int i = 0; i < answer.length(); i++) {
            // A new row begins at the start and at each space; the space's own view is never
            // added, so each word gets its own row.
            if (row == null || answer.charAt(i) == ' ') {
                row = new LinearLayout(this);
                answerLinearLayout.addView(row);
            }
            TextView slot = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(slotSize, slotSize);
            params.setMargins(1, 1, 1, 1);
            slot.setLayoutParams(params);
            slot.setGravity(Gravity.CENTER);
            // The letter fills three quarters of the slot's height, in pixels.
            slot.setTextSize(TypedValue.COMPLEX_UNIT_PX, slotSize * 0.75f);
            if (!isSeparator(i)) {
                slot.setBackgroundResource(R.color.answer_slot_background);
                // A final copy of the loop index for the listener.
                final int slotIndex = i;
                slot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        takeLetterBack(slotIndex);
                    }
                });
                row.addView(slot);
            } else if (answer.charAt(i) == '-') {
                slot.setText("-");
                row.addView(slot);
            }
            // Stored even for spaces so indexes stay aligned with answer positions.
            slotTextViews[i] = slot;
        }

        letterButtons = new Button[letters.length()];
        for (int i = 0; i < letters.length(); i++) {
            // A new row starts every NUMBER_OF_LETTER_BUTTONS_IN_ONE_ROW buttons.
            if (i % NUMBER_OF_LETTER_BUTTONS_IN_ONE_ROW == 0) {
                row = new LinearLayout(this);
                lettersLinearLayout.addView(row);
            }
            Button button = new Button(this);
            // Zero width with weight 1 makes the buttons of a row share its width equally.
            button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            // Clears the default minimum width, which would otherwise override the narrow weighted
            // width.
            button.setMinWidth(0);
            button.setText(String.valueOf(letters.charAt(i)));
            final int buttonIndex = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    putLetter(buttonIndex);
                }
            });
            row.addView(button);
            letterButtons[i] = button;
        }
        // The last row keeps the width of a full one.
        while (letters.length() % NUMBER_OF_LETTER_BUTTONS_IN_ONE_ROW != 0 && row.getChildCount() < NUMBER_OF_LETTER_BUTTONS_IN_ONE_ROW) {
            // Each filler has weight 1 like a button: 10 buttons leave 2 in the last row and get 6
            // fillers, so those two keep a full row's width.
            View space = new View(this);
            space.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1));
            row.addView(space);
        }
    }

    /**
     * True when any slot holds the button; updateView hides such buttons.
     */
    private boolean isButtonPlaced(int buttonIndex) {
        for (int slotButton : slotButtons) {
            if (slotButton == buttonIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty slot is never right; otherwise the button's letter must equal the answer's at that
     * position.
     */
    private boolean isSlotRight(int position) {
        return slotButtons[position] != -1 && letters.charAt(slotButtons[position]) == answer.charAt(position);
    }

    /**
     * Returns -1 once all letter slots are filled, which callers also use as the sign that the
     * answer is complete.
     */
    private int getFirstEmptySlot() {
        for (int i = 0; i < answer.length(); i++) {
            if (!isSeparator(i) && slotButtons[i] == -1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Letters always fill the first empty slot; the player cannot pick the slot.
     */
    private void putLetter(int buttonIndex) {
        int slot = getFirstEmptySlot();
        if (isGuessed || slot == -1) {
            return;
        }
        Game.playButtonSound(SoundType.CLICK, getApplicationContext());
        slotButtons[slot] = buttonIndex;
        // The tapped button disappears in updateView because it is now placed.
        afterLetterChange();
    }

    private void takeLetterBack(int slot) {
        // Slots opened by the hint stay fixed, and an empty slot has nothing to give back.
        if (isGuessed || openedSlots[slot] || slotButtons[slot] == -1) {
            return;
        }
        Game.playButtonSound(SoundType.CLICK, getApplicationContext());
        // The button becomes visible again in updateView.
        slotButtons[slot] = -1;
        afterLetterChange();
    }

    /**
     * Saves the answer in progress and checks it once every slot is filled.
     */
    private void afterLetterChange() {
        // Saving comes first, so a full but wrong answer is kept too.
        saveGameState();
        if (getFirstEmptySlot() == -1) {
            boolean isRight = true;
            for (int i = 0; i < answer.length(); i++) {
                // A single wrong slot makes isRight false.
                isRight &= isSeparator(i) || isSlotRight(i);
            }
            if (isRight) {
                changeCoinsBalance(NUMBER_OF_COINS_FOR_RIGHT_ANSWER);
                completeQuestion();
                // completeQuestion already refreshes the view.
                return;
            }
            // The wrong letters stay in place; updateView colours them until one is taken back.
            Game.playButtonSound(SoundType.WRONG, getApplicationContext());
        }
        updateView();
    }

    /**
     * Marks the question guessed and shows the answer whole; the 50th question of a mode adds
     * ONE_MAIN_GAME_MODE_COMPLETE_COINS_BONUS.
     */
    private void completeQuestion() {
        // Set first so loadQuestionImage picks the open image and updateView shows the answer.
        isGuessed = true;
        Game.playButtonSound(SoundType.RIGHT, getApplicationContext());
        database.execSQL("update State set s_is_guessed_" + Game.getCurrentMainGameModeString() + " = 1 where s_id = ?", new Object[]{s_id});
        if (isImageMode) {
            loadQuestionImage();
        }
        // The count is read after the update above, so the bonus comes with the question that
        // brings the mode up to NUMBER_OF_QUESTIONS_IN_ONE_MAIN_GAME_MODE.
        if (Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, Game.mainMode) == NUMBER_OF_QUESTIONS_IN_ONE_MAIN_GAME_MODE) {
            changeCoinsBalance(ONE_MAIN_GAME_MODE_COMPLETE_COINS_BONUS);
            // Passed false, so only the dialog's close button dismisses it.
            showDialogWindowWithCaptionAndTextAndCloseButton(this, getString(R.string.congratulations),
                    getString(R.string.you_have_completed_the_game_mode, ONE_MAIN_GAME_MODE_COMPLETE_COINS_BONUS),
                    getResources().getDrawable(R.drawable.ic_coins), false);
        }
        updateView();
    }

    private int getCoinsBalance() {
        // An unset balance reads as START_COINS_BALANCE.
        return sharedPreferences.getInt(USER_COINS_BALANCE, START_COINS_BALANCE);
    }

    private void changeCoinsBalance(int change) {
        // Reads the balance and writes it back with the change; apply puts the new value in memory
        // at once, so the next getCoinsBalance sees it.
        sharedPreferences.edit().putInt(USER_COINS_BALANCE, getCoinsBalance() + change).apply();
    }

    /**
     * Takes the price from the balance; with too few coins it takes nothing and says so.
     */
    private boolean payForHint(int price) {
        // A guessed question refuses every hint silently, with no sound or message.
        if (isGuessed) {
            return false;
        }
        Game.playButtonSound(SoundType.CLICK, getApplicationContext());
        // A balance equal to the price is enough; 10 coins pay a price of 10 and leave 0.
        if (getCoinsBalance() < price) {
            Toast.makeText(this, getString(R.string.not_enough_coins, price), Toast.LENGTH_SHORT).show();
            return false;
        }
        changeCoinsBalance(-price);
        return true;
    }

    /**
     * Puts the right letter into the first slot that is empty or holds a wrong one, and fixes it.
     */
    private void openFirstClosedLetter() {
        if (!payForHint(PRICE_COINS_FOR_HINT_OPEN_FIRST_CLOSED_LETTER)) {
            return;
        }
        // A question not yet guessed has a slot that is empty or wrong, since a fully right answer
        // ends the question in afterLetterChange. With OHIO and slots O, I, empty, empty, this
        // stops at slot 1.
        int slot = 0;
        while (isSeparator(slot) || isSlotRight(slot)) {
            slot++;
        }
        // Cleared first so the wrong letter's button counts as free in the search below.
        slotButtons[slot] = -1;
        int button = -1;
        // A free, unremoved button with the needed letter is preferred.
        for (int i = 0; i < letters.length() && button == -1; i++) {
            if (letters.charAt(i) == answer.charAt(slot) && !removedButtons[i] && !isButtonPlaced(i)) {
                button = i;
            }
        }
        // Every button with that letter stands somewhere: one of them stands in a wrong slot.
        for (int i = 0; i < answer.length() && button == -1; i++) {
            if (!isSeparator(i) && !isSlotRight(i) && slotButtons[i] != -1 && letters.charAt(slotButtons[i]) == answer.charAt(slot)) {
                button = slotButtons[i];
                slotButtons[i] = -1;
            }
        }
        // Placing and marking the slot opened fixes it there, since takeLetterBack skips opened
        // slots.
        slotButtons[slot] = button;
        openedSlots[slot] = true;
        // Saves and, if this was the last missing letter, completes the question.
        afterLetterChange();
    }

    /**
     * Removes each free button whose letter has more buttons than the answer needs.
     */
    private void removeAllWrongButtons() {
        ArrayList<Integer> wrongButtons = new ArrayList<>();
        // The letters still needed: the answer less those of the placed buttons.
        StringBuilder neededLetters = new StringBuilder(answer);
        for (int i = 0; i < letters.length(); i++) {
            int position = neededLetters.indexOf(String.valueOf(letters.charAt(i)));
            // A placed button uses up one copy of its letter, whether its slot is right or not.
            if (isButtonPlaced(i) && position != -1) {
                neededLetters.setCharAt(position, ' ');
            }
        }
        for (int i = 0; i < letters.length(); i++) {
            if (!removedButtons[i] && !isButtonPlaced(i)) {
                // Each free button also claims one needed copy; a button that finds none left is
                // surplus. For OHIO with free buttons O, H, I, O, X, O and none placed, X and the
                // third O are removed.
                int position = neededLetters.indexOf(String.valueOf(letters.charAt(i)));
                if (position == -1) {
                    wrongButtons.add(i);
                } else {
                    neededLetters.setCharAt(position, ' ');
                }
            }
        }
        // With nothing to remove no coins are taken, and the hint does nothing.
        if (wrongButtons.isEmpty() || !payForHint(PRICE_COINS_FOR_HINT_REMOVE_ALL_WRONG_BUTTONS)) {
            return;
        }
        for (int i : wrongButtons) {
            removedButtons[i] = true;
        }
        // The removed buttons are saved so they stay gone when the question is reopened.
        saveGameState();
        updateView();
    }

    private void updateView() {
        coinsBalanceTextView.setText(String.valueOf(getCoinsBalance()));
        // All slots filled but not guessed can only mean a wrong answer, since a right one
        // completes at once.
        boolean isAnswerWrong = !isGuessed && getFirstEmptySlot() == -1;
        for (int i = 0; i < answer.length(); i++) {
            if (isSeparator(i)) {
                continue;
            }
            if (isGuessed) {
                // Shows the full answer even where no button stands, as after the full-answer
                // hint.
                slotTextViews[i].setText(String.valueOf(answer.charAt(i)));
            } else {
                slotTextViews[i].setText(slotButtons[i] == -1 ? "" : String.valueOf(letters.charAt(slotButtons[i])));
            }
            // Wrong colour wins over the opened colour, which wins over plain black.
            int color = isAnswerWrong ? R.color.wrong_answer_letter
                    : (openedSlots[i] && !isGuessed ? R.color.opened_answer_letter : android.R.color.black);
            slotTextViews[i].setTextColor(getResources().getColor(color));
        }
        for (int i = 0; i < letters.length(); i++) {
            // INVISIBLE rather than GONE keeps the remaining buttons in their places.
            letterButtons[i].setVisibility(removedButtons[i] || isButtonPlaced(i) ? View.INVISIBLE : View.VISIBLE);
        }
        // After a right answer the letter area gives way to the layout with the info and article
        // buttons.
        lettersLinearLayout.setVisibility(isGuessed ? View.GONE : View.VISIBLE);
        guessedQuestionLinearLayout.setVisibility(isGuessed ? View.VISIBLE : View.GONE);
        // A guessed question needs no hints: their buttons turn grey.
        for (CustomImageButton hintImageButton : hintImageButtons) {
            hintImageButton.setClickable(!isGuessed);
        }
    }

    /**
     * Shows a dialog with a caption, an image, a text and a button that closes it. When it is not
     * cancelable, only that button closes it.
     */
    public static void showDialogWindowWithCaptionAndTextAndCloseButton(Activity activity, String caption, String text,
                                                                      Drawable drawable, boolean isCancelable) {
        // Static, so any activity can show it.
        final Dialog dialog = new Dialog(activity, R.style.myAlertDialogLight);
        dialog.setContentView(R.layout.dialog_caption_text_close_button);
        ((TextView) dialog.findViewById(R.id.dialogCaptionTextView)).setText(caption);
        ((ImageView) dialog.findViewById(R.id.dialogImageView)).setImageDrawable(drawable);
        ((TextView) dialog.findViewById(R.id.dialogTextView)).setText(text);
        // A final copy for the click listener.
        final Activity dialogActivity = activity;
        dialog.findViewById(R.id.dialogCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Game.playButtonSound(SoundType.CLICK, dialogActivity.getApplicationContext());
                dialog.dismiss();
            }
        });
        dialog.setCancelable(isCancelable);
        dialog.show();
    }
}
