/*
 * Main menu screen: on creation it opens the quiz database through ExternalDbOpenHelper, grants a
 * once-per-calendar-day coin bonus and, if the game language changed since the last start, wipes
 * the saved per-mode game state. Each time the screen comes to the front it recomputes overall
 * progress from the seven main game modes and shows the coin balance stored in shared preferences.
 * Buttons lead to mode selection and settings, to a rating dialog, and to a dialog listing other
 * store apps. Both dialogs open the store app and fall back to a web link when no activity can
 * handle the store request.
 */
package net.prirenia.unitedstates;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;

public class MainMenuActivity extends FragmentActivity implements IConst {

    /**
     * Opened in onCreate and shared by the progress and language checks; it belongs to
     * dbOpenHelper, which onDestroy closes.
     */
    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;

    /**
     * Holds the coin balance, the last-start day and the stored language; it must be set before
     * the bonus and language checks in onCreate run.
     */
    private SharedPreferences sharedPreferences;

    /**
     * These views are bound in initView and refreshed by loadCurrentGameProgress, so they are null
     * until onCreate has run initView.
     */
    ProgressBar numberOfGuessedQuestionsInGameProgressBar;
    TextView percentageOfGuessedQuestionsInGameTextView;
    TextView currentNumberOfGuessedQuestionsInGameTextView;
    TextView currentCoinsBalanceTextView;
    Button playButton;
    ImageButton rateImageButton;
    ImageButton otherAppsButton;
    ImageButton settingsImageButton;

    ImageView backgroundImageMainMenuImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            backgroundImageMainMenuImageView = findViewById(R.id.backgroundImageMainMenuImageView);
            backgroundImageMainMenuImageView.setVisibility(View.GONE); // Hide the background image on versions before Lollipop
        }

        // Preferences and views come first, then the database, because both checks below read
        // preferences and the language check also writes to the database.
        sharedPreferences = getSharedPreferences(APP_SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        initView();

        dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
        database = dbOpenHelper.openDataBase();

        // Both checks run only on creation, so a new day or a language change while this screen
        // stays alive is picked up at the next creation, not on resume.
        checkDailyCoinsBonus();
        checkGameLanguageChanging();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume so that returning from a game or settings screen shows
        // current counts and balance; onResume follows onCreate, so the database is already open.
        loadCurrentGameProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from closing is swallowed so destruction still completes.
        try {
            dbOpenHelper.close();
        } catch (Exception e){}
    }

    private void initView() {
        numberOfGuessedQuestionsInGameProgressBar = this.findViewById(R.id.numberOfGuessedQuestionsInGameProgressBar);
        percentageOfGuessedQuestionsInGameTextView = this.findViewById(R.id.percentageOfGuessedQuestionsInGameTextView);
        currentNumberOfGuessedQuestionsInGameTextView = this.findViewById(R.id.currentNumberOfGuessedQuestionsInGameTextView);
        currentCoinsBalanceTextView = this.findViewById(R.id.currentCoinsBalanceTextView);
        playButton = this.findViewById(R.id.playButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Game.playButtonSound(SoundType.CLICK, getApplicationContext());
                Intent i = new Intent(MainMenuActivity.this, ChooseMainGameModeActivity.class);
                startActivity(i);
            }
        });
        rateImageButton = this.findViewById(R.id.rateImageButton);
        rateImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Game.playButtonSound(SoundType.CLICK, getApplicationContext());
                // A new dialog is built on each tap, so the rating starts again at the preset
                // value every time.
                final Dialog rankDialog = new Dialog(MainMenuActivity.this, R.style.myAlertDialogLight);
                rankDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                rankDialog.setContentView(R.layout.rank_dialog);

                final RatingBar ratingBar = rankDialog.findViewById(R.id.dialogRatingBar);
                // Preset to five stars; leaving it unchanged counts as a high rating and leads to
                // the store.
                ratingBar.setRating(5);

                Button button = rankDialog.findViewById(R.id.rankDialogButton);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Game.playButtonSound(SoundType.CLICK, getApplicationContext());

                        // Four or more stars sends the user to this app's store page; anything
                        // lower only shows a thank-you toast.
                        if (ratingBar.getRating() >= 4) {
                            Uri uri = Uri.parse("market://details?id=" + getBaseContext().getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            // These flags keep the store page out of this app's history and open
                            // it as a separate document task.
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                // No activity handled the market scheme, so the same page is
                                // opened through its web address instead.
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + getBaseContext().getPackageName())));
                            }
                        } else {
                            Toast.makeText(MainMenuActivity.this, R.string.thanks_for_rate, Toast.LENGTH_SHORT).show();
                        }
                        // Dismissed for both outcomes, after any store page has been started.
                        rankDialog.dismiss();
                    }
                });
                rankDialog.show();
            }
        });

        otherAppsButton = this.findViewById(R.id.otherAppsButton);
        otherAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Game.playButtonSound(SoundType.CLICK, getApplicationContext());

                Dialog dialog = new Dialog(MainMenuActivity.this);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.other_our_apps_dialog);

                // Each of the five apps has a logo view and a name view; all ten share one
                // listener, which maps the pair to the same store package.
                ImageView capitalsOfCountriesAppLogoImageView = dialog
                        .findViewById(R.id.capitalsOfCountriesAppLogoImageView);
                capitalsOfCountriesAppLogoImageView.setOnClickListener(otherAppsElementOnClickListener);

                TextView capitalsOfCountriesAppNameTextView = dialog
                        .findViewById(R.id.capitalsOfCountriesAppNameTextView);
                capitalsOfCountriesAppNameTextView.setOnClickListener(otherAppsElementOnClickListener);

                ImageView carLogoQuizAppLogoImageView = dialog
                        .findViewById(R.id.carLogoQuizAppLogoImageView);
                carLogoQuizAppLogoImageView.setOnClickListener(otherAppsElementOnClickListener);

                TextView carLogoQuizAppNameTextView = dialog
                        .findViewById(R.id.carLogoQuizAppNameTextView);
                carLogoQuizAppNameTextView.setOnClickListener(otherAppsElementOnClickListener);

                ImageView footballClubsQuizAppLogoImageView = dialog
                        .findViewById(R.id.footballClubsQuizAppLogoImageView);
                footballClubsQuizAppLogoImageView.setOnClickListener(otherAppsElementOnClickListener);

                TextView footballClubsQuizAppNameTextView = dialog
                        .findViewById(R.id.footballClubsQuizAppNameTextView);
                footballClubsQuizAppNameTextView.setOnClickListener(otherAppsElementOnClickListener);

                ImageView famousPeopleQuizAppLogoImageView = dialog
                        .findViewById(R.id.famousPeopleQuizAppLogoImageView);
                famousPeopleQuizAppLogoImageView.setOnClickListener(otherAppsElementOnClickListener);

                TextView famousPeopleQuizAppNameTextView = dialog
                        .findViewById(R.id.famousPeopleQuizAppNameTextView);
                famousPeopleQuizAppNameTextView.setOnClickListener(otherAppsElementOnClickListener);

                ImageView movieQuizAppLogoImageView = dialog
                        .findViewById(R.id.movieQuizAppLogoImageView);
                movieQuizAppLogoImageView.setOnClickListener(otherAppsElementOnClickListener);

                TextView movieQuizAppNameTextView = dialog
                        .findViewById(R.id.movieQuizAppNameTextView);
                movieQuizAppNameTextView.setOnClickListener(otherAppsElementOnClickListener);

                dialog.show();
            }
        });

        settingsImageButton = this.findViewById(R.id.settingsImageButton);
        settingsImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Game.playButtonSound(SoundType.CLICK, getApplicationContext());
                Intent i = new Intent(MainMenuActivity.this, SettingsActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Created as a field initializer, so it exists before any dialog is built and is reused by
     * every opening of the other-apps dialog.
     */
    View.OnClickListener otherAppsElementOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Game.playButtonSound(SoundType.CLICK, getApplicationContext());

            // The starting value equals the movie quiz branch, so a view id outside the switch
            // still opens that store page.
            String packageNameOfSelectedApp = "com.example.moviequiz";

            switch (v.getId()) {
                case R.id.capitalsOfCountriesAppLogoImageView:
                case R.id.capitalsOfCountriesAppNameTextView:
                    packageNameOfSelectedApp = "com.example.capitalsofcountries";
                    break;
                case R.id.carLogoQuizAppLogoImageView:
                case R.id.carLogoQuizAppNameTextView:
                    packageNameOfSelectedApp = "com.example.carlogoquiz";
                    break;
                case R.id.footballClubsQuizAppLogoImageView:
                case R.id.footballClubsQuizAppNameTextView:
                    packageNameOfSelectedApp = "com.example.footballclubsquiz";
                    break;
                case R.id.famousPeopleQuizAppLogoImageView:
                case R.id.famousPeopleQuizAppNameTextView:
                    packageNameOfSelectedApp = "com.example.famouspeoplequiz";
                    break;
                case R.id.movieQuizAppLogoImageView:
                case R.id.movieQuizAppNameTextView:
                    packageNameOfSelectedApp = "com.example.moviequiz";
                    break;
            }

            // Same store-then-web fallback as the rating dialog, using the chosen package instead
            // of this app's own.
            Uri uri = Uri.parse("market://details?id=" + packageNameOfSelectedApp);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + packageNameOfSelectedApp)));
            }
        }
    };

    private void checkDailyCoinsBonus() {
        // The year and the day of the year make one number. The default of -1 never matches, so
        // the first start always pays.
        Calendar calendar = Calendar.getInstance();
        // Day of year is at most 366, so it never reaches the thousands place: day 45 of year Y
        // gives Y*1000 + 45 and day 1 of the next year gives (Y+1)*1000 + 1, so each calendar day
        // has its own number. Only equality is tested, so any difference pays, including a clock
        // moved backwards.
        int today = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        int lastGameDate = sharedPreferences.getInt(USER_DATE_OF_LAST_GAME_START, -1);

        if (today != lastGameDate) {
            // The day is stored before paying, so a second creation on the same day finds a match
            // and skips the bonus.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(USER_DATE_OF_LAST_GAME_START, today);
            editor.apply();

            // The earlier apply has already updated the in-memory preferences and did not touch
            // the balance key, so this read sees the current balance; a player with none stored
            // gets 100 + 50 = 150.
            int newBalance = sharedPreferences.getInt(USER_COINS_BALANCE, START_COINS_BALANCE)
                    + DAILY_COINS_BONUS;
            // The same editor is reused, so apply has to be called again to commit the new
            // balance.
            editor.putInt(USER_COINS_BALANCE, newBalance);
            editor.apply();

            // The notice appears only on the path where the bonus is paid.
            GuessImageByLetterActivity.showDialogWindowWithCaptionAndTextAndCloseButton(this,
                    getString(R.string.congratulations),
                    getString(R.string.you_have_received_the_daily_coin_bonus, DAILY_COINS_BONUS),
                    getResources().getDrawable(R.drawable.ic_coins), false);
        }
    }

    private void loadCurrentGameProgress() {
        // Each mode contributes its own guessed count; all seven MainGameMode values are summed
        // here.
        int guessedQuestions = Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, MainGameMode.STATE_NAME_BY_MAP)
                + Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, MainGameMode.CAPITAL_NAME_BY_MAP)
                + Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, MainGameMode.STATE_NAME_BY_FLAG)
                + Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, MainGameMode.CAPITAL_NAME_BY_FLAG)
                + Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, MainGameMode.STATE_NAME_BY_CAPITAL_NAME)
                + Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, MainGameMode.CAPITAL_NAME_BY_STATE_NAME)
                + Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, MainGameMode.STATE_NAME_BY_POST_CODE);

        // Multiplying before dividing keeps integer precision, but the result still truncates:
        // with 7 * 50 = 350 questions, 175 guessed gives 17500 / 350 = 50, while 3 guessed gives
        // 300 / 350 = 0, so the display stays at zero until 4 are guessed (400 / 350 = 1).
        int percentageOfGuessedQuestionsInGame = guessedQuestions * 100 /
                (IConst.NUMBER_OF_MAIN_GAME_MODES * IConst.NUMBER_OF_QUESTIONS_IN_ONE_MAIN_GAME_MODE);

        numberOfGuessedQuestionsInGameProgressBar.setProgress(percentageOfGuessedQuestionsInGame);

        percentageOfGuessedQuestionsInGameTextView.setText(percentageOfGuessedQuestionsInGame + "%");

        // Shows the raw count against the total, e.g. 175/350.
        currentNumberOfGuessedQuestionsInGameTextView.setText(guessedQuestions + "/"
                + (IConst.NUMBER_OF_MAIN_GAME_MODES * IConst.NUMBER_OF_QUESTIONS_IN_ONE_MAIN_GAME_MODE));

        // Falls back to the starting balance when none is stored, the same default the daily bonus
        // uses.
        currentCoinsBalanceTextView.setText(String.valueOf(sharedPreferences.getInt(IConst.USER_COINS_BALANCE, IConst.START_COINS_BALANCE)));
    }

    private void checkGameLanguageChanging() {
        // A null result means no language was ever stored; that first start only records the
        // current language and resets nothing.
        String previousLanguage = sharedPreferences.getString(USER_CURRENT_GAME_LANGUAGE, null);
        if (previousLanguage == null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(USER_CURRENT_GAME_LANGUAGE, Game.getLanguage());
            editor.apply();
        } else if (!previousLanguage.equals(Game.getLanguage())) {
            // Each column name is SUBJECT_COLUMN_CURRENT_GAME_STATE, an underscore and the mode
            // string; with no WHERE clause, each statement empties that column on every row of the
            // State table. Only these seven columns are written here.
            database.execSQL("update State set " + SUBJECT_COLUMN_CURRENT_GAME_STATE + "_"
                    + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_MAP) + " = ''");
            database.execSQL("update State set " + SUBJECT_COLUMN_CURRENT_GAME_STATE + "_"
                    + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_MAP) + " = ''");
            database.execSQL("update State set " + SUBJECT_COLUMN_CURRENT_GAME_STATE + "_"
                    + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_FLAG) + " = ''");
            database.execSQL("update State set " + SUBJECT_COLUMN_CURRENT_GAME_STATE + "_"
                    + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_FLAG) + " = ''");
            database.execSQL("update State set " + SUBJECT_COLUMN_CURRENT_GAME_STATE + "_"
                    + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_CAPITAL_NAME) + " = ''");
            database.execSQL("update State set " + SUBJECT_COLUMN_CURRENT_GAME_STATE + "_"
                    + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_STATE_NAME) + " = ''");
            database.execSQL("update State set " + SUBJECT_COLUMN_CURRENT_GAME_STATE + "_"
                    + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_POST_CODE) + " = ''");

            // The new language is stored after the reset, so the reset runs once per change rather
            // than on every start.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(USER_CURRENT_GAME_LANGUAGE, Game.getLanguage());
            editor.apply();
        }
    }
}
