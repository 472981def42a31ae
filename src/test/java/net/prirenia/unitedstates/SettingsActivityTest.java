/*
 * Robolectric tests of the settings screen, reached from the main menu's settings button, which
 * hosts a framework SettingsFragment. One test counts the MediaPlayer objects the app creates, to
 * show that the click sound follows the sound-mode preference. The other test fills the database
 * and coin balance with progress, then checks the clear-progress preference. It must ask first,
 * keep everything on cancel, and reset the database, the coins and the last-start date on confirm.
 * Both tests reach the screen through startSettings, which follows the intent the menu started.
 */
package net.prirenia.unitedstates;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Uses the platform getFragmentManager, not the support one, and takes the fragment placed in
     * the window's content root; the cast fails if any other type is there.
     */
    private SettingsFragment startSettings(MainMenuActivity menu) {
        menu.findViewById(R.id.settingsImageButton).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        return (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void aButtonPlaysTheClickSoundOnlyWhileTheSoundIsOn() {
        final List<MediaPlayer> players = new ArrayList<>();
        // Registers media info for the click resource as a 100 ms clip with no preparation delay,
        // so shadow players given that URI can be prepared and started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.click),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        // Collects every MediaPlayer created during the test, so the list size counts the sounds
        // requested.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        SettingsFragment settings = startSettings(menu);
        // Only the settings button click made a player: one sound for one click, while sound is on
        // by default.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());

        ListPreference soundMode = (ListPreference) settings.findPreference("pref_soundMode");
        assertEquals(context.getString(R.string.default_sound_mode), soundMode.getValue());
        // The test relies on the second entry value being the sound-off mode. setValue persists
        // it, so later clicks see the new mode.
        soundMode.setValue(soundMode.getEntryValues()[1].toString());
        menu.findViewById(R.id.playButton).performClick();
        // Still one: the play click created no player.
        assertEquals(1, players.size());
    }

    @Test
    public void clearingAllProgressAsksFirstAndResetsEveryModeAndTheCoins() {
        ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
        SQLiteDatabase database = SQLiteDatabase.openDatabase(
                context.getDatabasePath(IConst.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // s_id = s_id is a no-op head, so each mode's pair of columns can follow after a comma.
        // Every row is marked guessed and given a saved state in every mode.
        StringBuilder progress = new StringBuilder("update State set s_id = s_id");
        for (MainGameMode mode : MainGameMode.values()) {
            progress.append(", s_is_guessed_").append(Game.getMainGameModeString(mode)).append(" = 1, s_current_game_state_")
                    .append(Game.getMainGameModeString(mode)).append(" = 'AB|0,1|00|00'");
        }
        database.execSQL(progress.toString());
        SharedPreferences preferences = context.getSharedPreferences(IConst.APP_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // commit() writes synchronously, so the balance is stored before settings open.
        preferences.edit().putInt(IConst.USER_COINS_BALANCE, 500).commit();
        // Counts rows that still hold any guessed flag or any saved state. With ||, a NULL column
        // makes that half NULL, so such a row is counted only through its flags.
        String notCleared = "select count(*) from State where s_is_guessed_state_name_by_map + s_is_guessed_capital_name_by_map"
                + " + s_is_guessed_state_name_by_flag + s_is_guessed_capital_name_by_flag + s_is_guessed_state_name_by_capital_name"
                + " + s_is_guessed_capital_name_by_state_name + s_is_guessed_state_name_by_post_code > 0"
                + " or s_current_game_state_state_name_by_map || s_current_game_state_capital_name_by_map"
                + " || s_current_game_state_state_name_by_flag || s_current_game_state_capital_name_by_flag"
                + " || s_current_game_state_state_name_by_capital_name || s_current_game_state_capital_name_by_state_name"
                + " || s_current_game_state_state_name_by_post_code <> ''";

        SettingsFragment settings = startSettings(menu.get());
        Preference clear = settings.findPreference("pref_clearAllProgressInMainGameMode");
        // Calls the listener directly instead of clicking the preference inside a list view.
        clear.getOnPreferenceClickListener().onPreferenceClick(clear);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.all_progress_in_the_main_game_mode_will_be_cleared_are_you_sure),
                ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs anything the button posted to the main thread before the checks.
        ShadowLooper.idleMainLooper();
        // Cancel leaves all 50 rows as they were and the 500 coins in place.
        assertEquals(50, DatabaseUtils.longForQuery(database, notCleared, null));
        assertEquals(500, preferences.getInt(IConst.USER_COINS_BALANCE, 0));

        clear.getOnPreferenceClickListener().onPreferenceClick(clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, DatabaseUtils.longForQuery(database, notCleared, null));
        database.close();
        // Confirming resets the coins to 100 and the last-start date to -1, which differs from the
        // default of 0 used in the read.
        assertEquals(100, preferences.getInt(IConst.USER_COINS_BALANCE, 0));
        assertEquals(-1, preferences.getInt(IConst.USER_DATE_OF_LAST_GAME_START, 0));
        assertEquals(context.getString(R.string.cleared), ShadowToast.getTextOfLatestToast());

        // The test expects the menu to reread progress and balance on resume, now showing 0/350
        // and 100.
        menu.pause().resume();
        assertEquals("0/350", ((TextView) menu.get().findViewById(R.id.currentNumberOfGuessedQuestionsInGameTextView)).getText().toString());
        assertEquals("100", ((TextView) menu.get().findViewById(R.id.currentCoinsBalanceTextView)).getText().toString());
    }
}
