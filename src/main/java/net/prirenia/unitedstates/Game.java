/*
 * Holds shared static helpers for the quiz. It maps each game mode to the string used in State
 * column names (s_is_guessed_<mode>, s_current_game_state_<mode>) and to an image folder, and
 * picks a content language code from the device locale. It also plays feedback sounds and counts
 * guessed rows for a mode. The current mode lives in the static mainMode field, which the
 * getCurrent methods read, so they follow whatever was last assigned to it.
 */
package net.prirenia.unitedstates;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import java.util.Locale;

public class Game {
    /**
     * Starts as STATE_NAME_BY_MAP, and any code may reassign it.
     */
    public static MainGameMode mainMode = MainGameMode.STATE_NAME_BY_MAP;

    /**
     * The returned strings are spliced into SQL column names here and in ExternalDbOpenHelper, so
     * renaming one changes every query on that column. The default branch yields an empty string
     * for unlisted modes.
     */
    public static String getMainGameModeString(MainGameMode mode) {
        switch (mode) {
            case STATE_NAME_BY_MAP:
                return "state_name_by_map";

            case CAPITAL_NAME_BY_MAP:
                return "capital_name_by_map";

            case STATE_NAME_BY_FLAG:
                return "state_name_by_flag";

            case CAPITAL_NAME_BY_FLAG:
                return "capital_name_by_flag";

            case STATE_NAME_BY_CAPITAL_NAME:
                return "state_name_by_capital_name";

            case CAPITAL_NAME_BY_STATE_NAME:
                return "capital_name_by_state_name";

            case STATE_NAME_BY_POST_CODE:
                return "state_name_by_post_code";

            default:
                return "";
        }
    }

    public static String getCurrentMainGameModeString() {
        return getMainGameModeString(Game.mainMode);
    }

    /**
     * Both map modes share one folder. Flag modes pick full flags only when flagSize is exactly 1;
     * any other value gives the covered set. Modes without images get an empty string.
     */
    public static String getMainGameModeImageFolderString(MainGameMode mode, int flagSize) {
        switch (mode) {
            case STATE_NAME_BY_MAP:
            case CAPITAL_NAME_BY_MAP:
                return "maps";

            case STATE_NAME_BY_FLAG:
            case CAPITAL_NAME_BY_FLAG:
                if (flagSize == 1)
                    return "flags";
                else
                    return "coveredflags";

            default:
                return "";
        }
    }

    public static String getCurrentMainGameModeImageFolderString(int flagSize) {
        return getMainGameModeImageFolderString(Game.mainMode, flagSize);
    }

    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        // Russian is also chosen for Ukrainian, Belarusian, Kazakh and Uzbek. Any language not
        // listed falls back to English.
        if (language.equals(new Locale("en").getLanguage())) {
            return "en";
        } else if (language.equals(new Locale("ru").getLanguage()) || language.equals(new Locale("uk").getLanguage()) ||
                    (language.equals(new Locale("be").getLanguage())) || language.equals(new Locale("kk").getLanguage()) ||
                    (language.equals(new Locale("uz").getLanguage()))) {
            return "ru";
        } else if (language.equals(new Locale("fr").getLanguage())) {
            return "fr";
        } else if (language.equals(new Locale("it").getLanguage())) {
            return "it";
        } else if (language.equals(new Locale("de").getLanguage())) {
            return "de";
        } else if (language.equals(new Locale("es").getLanguage())) {
            return "es";
        } else if (language.equals(new Locale("pt").getLanguage())) {
            return "pt";
        } else if (language.equals(new Locale("tr").getLanguage())) {
            return "tr";
        } else if (language.equals(new Locale("sv").getLanguage())) {
            return "sv";
        } else if (language.equals(new Locale("nl").getLanguage())) {
            return "nl";
        } else if (language.equals(new Locale("pl").getLanguage())) {
            return "pl";
        } else if (language.equals(new Locale("cs").getLanguage())) {
            return "cs";
        } else if (language.equals(new Locale("ro").getLanguage())) {
            return "ro";
        } else if (language.equals(new Locale("hu").getLanguage())) {
            return "hu";
        } else if (language.equals(new Locale("ja").getLanguage())) {
            return "ja";
        } else if (language.equals(new Locale("ko").getLanguage())) {
            return "ko";
        } else {
            return "en";
        }
    }

    public static void playButtonSound(SoundType soundType, Context context) {
        // Sounds play only when the stored pref_soundMode equals the default sound mode string. A
        // missing preference reads as the default, so sound is on until the user changes it.
        if (PreferenceManager.getDefaultSharedPreferences(context).getString("pref_soundMode", context.getString(R.string.default_sound_mode)).equals(context.getString(R.string.default_sound_mode))) {
            MediaPlayer player = null;

            try {
                switch (soundType) {
                    case CLICK:
                        player = MediaPlayer.create(context, R.raw.click);
                        break;

                    case RIGHT:
                        player = MediaPlayer.create(context, R.raw.right);
                        break;

                    case WRONG:
                        player = MediaPlayer.create(context, R.raw.wrong);
                        break;

                    default:
                        break;
                }

            // Release each player once it finishes so quickly repeated sounds don't keep consuming memory
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer gameSound) {
                    gameSound.reset();
                    gameSound.release();
                }
            });

                // Any exception while creating, wiring or starting the player is caught and
                // printed, so it does not propagate to the caller.
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static int getNumberOfGuessedQuestionsInOneMainGameMode(SQLiteDatabase sqliteHelperRef, MainGameMode currentGameMode) {
        // count(*) always returns exactly one row, so reading column 0 after moveToFirst is valid.
        // Only rows whose flag equals exactly 1 are counted.
        Cursor cursor = sqliteHelperRef.rawQuery("select count(*) from State where s_is_guessed_" + Game.getMainGameModeString(currentGameMode) + " = 1", null);
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();
        return result;
    }
}
