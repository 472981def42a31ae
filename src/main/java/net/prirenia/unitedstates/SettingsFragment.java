/*
 * Loads the preferences screen from XML and wires the clear-progress entry to a yes/no dialog.
 * Confirming opens its own database helper. It zeroes the guessed flag and blanks the saved game
 * state column for each of the seven main game modes in every State row, then closes the helper.
 * It then resets the last-start value to -1 and the coin balance to the start amount in the app's
 * private shared preferences, and shows a toast. Choosing no only closes the dialog.
 */
package net.prirenia.unitedstates;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // The key must match an entry in R.xml.preferences, otherwise this returns null and
        // setting the listener fails.
        Preference button =
                findPreference("pref_clearAllProgressInMainGameMode");
        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The ContextThemeWrapper applies the myAlertDialog style to the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(getActivity(), R.style.myAlertDialog));
                builder.setMessage(getString(R.string.all_progress_in_the_main_game_mode_will_be_cleared_are_you_sure));
                // The listener is empty because the dialog dismisses itself when either button is
                // pressed.
                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A separate helper is opened for this reset and closed right after,
                        // independent of any connection another screen holds.
                        ExternalDbOpenHelper dbOpenHelper =
                                new ExternalDbOpenHelper(getActivity(), IConst.DB_NAME);
                        SQLiteDatabase database = dbOpenHelper.openDataBase();
                        // There is no where clause, so every row is reset. Column names come from
                        // getMainGameModeString, so each mode reached by the game needs its own
                        // pair of updates here.
                        database.execSQL("update State set s_is_guessed_" +
                                Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_MAP) + " = 0");
                        database.execSQL("update State set s_is_guessed_" +
                                Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_MAP) + " = 0");
                        database.execSQL("update State set s_is_guessed_" +
                                Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_FLAG) + " = 0");
                        database.execSQL("update State set s_is_guessed_" +
                                Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_FLAG) + " = 0");
                        database.execSQL("update State set s_is_guessed_" +
                                Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_CAPITAL_NAME) + " = 0");
                        database.execSQL("update State set s_is_guessed_" +
                                Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_STATE_NAME) + " = 0");
                        database.execSQL("update State set s_is_guessed_" +
                                Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_POST_CODE) + " = 0");
                        // The saved game state is cleared to an empty string rather than null.
                        database.execSQL("update State set s_current_game_state_" +
                                Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_MAP) + " = ''");
                        database.execSQL("update State set s_current_game_state_" +
                                Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_MAP) + " = ''");
                        database.execSQL("update State set s_current_game_state_" +
                                Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_FLAG) + " = ''");
                        database.execSQL("update State set s_current_game_state_" +
                                Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_FLAG) + " = ''");
                        database.execSQL("update State set s_current_game_state_" +
                                Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_CAPITAL_NAME) + " = ''");
                        database.execSQL("update State set s_current_game_state_" +
                                Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_STATE_NAME) + " = ''");
                        database.execSQL("update State set s_current_game_state_" +
                                Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_POST_CODE) + " = ''");
                        // A failed close is ignored so that the preference reset below still runs.
                        try {
                            dbOpenHelper.close();
                        } catch (Exception ignored) {}
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(IConst.APP_SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // -1 replaces any stored last-start value.
                        editor.putInt(IConst.USER_DATE_OF_LAST_GAME_START, -1);
                        editor.apply();
                        // The first apply already queued the first change, and this second apply
                        // writes the coin balance.
                        editor.putInt(IConst.USER_COINS_BALANCE, IConst.START_COINS_BALANCE);
                        editor.apply();
                        Toast.makeText(getActivity(), getString(R.string.cleared), Toast.LENGTH_LONG).show();
                    }
                });
                builder.show();
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

}
