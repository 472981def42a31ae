package net.prirenia.unitedstates;

public interface IConst {

    /**
     * Every screen opens the database under this file name, so changing it points the app at a
     * different file.
     */
    String DB_NAME = "states5.db";
    String[] PREVIOUS_DB_NAMES = new String[] {"states4.db", "states000.db"};

    String TAG = "UnitedStates";
    boolean IS_ADS_ON = true; //Flag which shows if we should show ads or hide exist ads

    /**
     * Also the default whenever the balance key is missing from preferences, so a first read of
     * the balance gives 100.
     */
    int START_COINS_BALANCE = 100;
    int DAILY_COINS_BONUS = 50;
    int PRICE_COINS_FOR_HINT_OPEN_FIRST_CLOSED_LETTER = 10;
    int PRICE_COINS_FOR_HINT_REMOVE_ALL_WRONG_BUTTONS = 20;
    int PRICE_COINS_FOR_HINT_OPEN_FULL_ANSWER = 50;
    /**
     * Must equal the number of MainGameMode values. With 50 questions each, the menu total is 7 *
     * 50 = 350.
     */
    int NUMBER_OF_MAIN_GAME_MODES = 7;
    int NUMBER_OF_QUESTIONS_IN_ONE_MAIN_GAME_MODE = 50;
    int NUMBER_OF_QUESTIONS_IN_ONE_ROW_LISTVIEW = 3;

    //Number of guessed questions in the main game mode after which we show ad. (e.g. 5 means each 5 guessed questions)
    int NUMBER_OF_GUESSED_QUESTIONS_IN_MAIN_GAME_MODE_TO_SHOW_INTERSTITIAL_AD = 8;

    //Number of guessed questions in the main game mode after which we show user a window with request for rating our app
    int NUMBER_OF_GUESSED_QUESTIONS_IN_MAIN_GAME_MODE_TO_SHOW_REQUEST_FOR_RATING_APP = 25;

    int NUMBER_OF_COINS_FOR_RIGHT_ANSWER = 10;
    int NUMBER_OF_COINS_FOR_WATCHING_ADS_VIDEO = 50;
    int NUMBER_OF_COINS_WHEN_SHOWING_OFFER_WITH_RATE_APP_FOR_FREE_COINS = 50;
    int NUMBER_OF_COINS_FOR_MONEY_PURCHASE1 = 400;
    int NUMBER_OF_COINS_FOR_MONEY_PURCHASE2 = 1500;
    int NUMBER_OF_COINS_FOR_MONEY_PURCHASE3 = 3000;
    int NUMBER_OF_COINS_FOR_RATING_APP_IN_GOOGLE_PLAY = 200;
    int ONE_MAIN_GAME_MODE_COMPLETE_COINS_BONUS = 100;

    /**
     * Renaming any preference key below orphans values already saved on devices, such as the coin
     * balance.
     */
    String APP_SHARED_PREFERENCES_NAME = "unitedstatessharedpreferences";
    String USER_DATE_OF_LAST_GAME_START = "unitedstatesuserdateoflastgamestart";
    String USER_WAS_OFFER_FOR_RATE_APP_IN_GOOGLE_PLAY_SHOW = "unitedstatesserwasofferforrateappingoogleplayshow";
    String USER_DO_NOT_SHOW_AGAIN_REQUEST_FOR_RATING_APP = "unitedstatesuserdonotshowagainrequestforratingapp";
    String USER_COINS_BALANCE = "unitedstatesusercurrentcoinsbalance";
    String USER_CURRENT_GAME_LANGUAGE = "unitedstatesusercurrentgamelanguage";

    /**
     * MainMenuActivity also writes the literal "State" in its SQL, so both must change together.
     */
    String TABLE_NAME_SUBJECT = "State";

    String SUBJECT_COLUMN_ID = "s_id";
    String SUBJECT_COLUMN_NAME = "s_name";
    String SUBJECT_COLUMN_WIKI = "s_wiki_en";
    String SUBJECT_COLUMN_AREA = "s_area";
    String SUBJECT_COLUMN_FOUNDATION = "s_foundation";
    String SUBJECT_COLUMN_CAPITAL = "s_capital";
    String SUBJECT_COLUMN_POST_CODE = "s_post_code";
    /**
     * Used as a prefix: the real column is this name, then "_", then the mode string from
     * Game.getMainGameModeString.
     */
    String SUBJECT_COLUMN_CURRENT_GAME_STATE = "s_current_game_state";
    String SUBJECT_COLUMN_IS_GUESSED = "s_is_guessed";
    String SUBJECT_COLUMN_NUMBER_IN_QUIZ = "s_number_in_quiz";

    String QUESTION_NUMBER = "question_number";
    /**
     * Same column name as SUBJECT_COLUMN_ID.
     */
    String STATE_ID = "s_id";
    String RIGHT_ANSWER = "right_answer";

    String FOLDER_NAME = "folder_name";
    String WEB_ADDRESS = "web_address";
}
