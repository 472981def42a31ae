/*
 * Robolectric tests of the database helper. One checks that a first open with no database file
 * copies the shipped database into place, with 50 states, no guesses and complete quiz numbering
 * in each mode. The other builds an older file named "states4.db" from the same asset, marks
 * progress in it, and checks that opening the current database carries the guessed flags and saved
 * game states over. Each test opens the database through ExternalDbOpenHelper.openDataBase and
 * closes the helper at its end.
 */
package net.prirenia.unitedstates;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExternalDbOpenHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartCopiesTheShippedDatabase() {
        // Asserts that no database file exists before the helper runs, so the copy is the helper's
        // doing.
        assertFalse(context.getDatabasePath(IConst.DB_NAME).exists());
        ExternalDbOpenHelper helper = new ExternalDbOpenHelper(context, IConst.DB_NAME);
        SQLiteDatabase database = helper.openDataBase();
        assertTrue(context.getDatabasePath(IConst.DB_NAME).exists());
        assertEquals(50, DatabaseUtils.queryNumEntries(database, "State"));
        for (MainGameMode mode : MainGameMode.values()) {
            assertEquals(0, Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, mode));
            // 1 + 2 + … + 50 = 50 × 51 / 2 = 1275, the sum that numbering the 50 questions 1 to 50
            // gives in each mode.
            assertEquals(1275, DatabaseUtils.longForQuery(database,
                    "select sum(s_number_in_quiz_" + Game.getMainGameModeString(mode) + ") from State", null));
        }
        helper.close();
    }

    @Test
    public void progressOfAnOlderDatabaseIsCarriedOver() throws Exception {
        // The older database's file name, placed where the helper looks for databases.
        File old = context.getDatabasePath("states4.db");
        old.getParentFile().mkdirs();
        // Copies the shipped asset in 4 KB chunks to serve as the older database.
        try (InputStream in = context.getAssets().open(IConst.DB_NAME); OutputStream out = new FileOutputStream(old)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        SQLiteDatabase oldDatabase = SQLiteDatabase.openDatabase(old.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Two guessed rows in one mode, and a saved state for another row in another mode, below.
        oldDatabase.execSQL("update State set s_is_guessed_state_name_by_flag = 1 where s_id in (3, 50)");
        oldDatabase.execSQL("update State set s_current_game_state_capital_name_by_map = 'saved' where s_id = 7");
        oldDatabase.close();

        ExternalDbOpenHelper helper = new ExternalDbOpenHelper(context, IConst.DB_NAME);
        // The <> '' test leaves out null and empty states, so only carried-over progress matches.
        Cursor cursor = helper.openDataBase().rawQuery("select s_id, s_is_guessed_state_name_by_flag, "
                + "s_current_game_state_capital_name_by_map from State where s_is_guessed_state_name_by_flag = 1 "
                + "or s_current_game_state_capital_name_by_map <> '' order by s_id", null);
        // Rows 3, 7 and 50 in id order: the two guessed ones and the one with the saved state.
        assertEquals(3, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(3, cursor.getInt(0));
        cursor.moveToNext();
        assertEquals("saved", cursor.getString(2));
        cursor.moveToNext();
        assertEquals(50, cursor.getInt(0));
        cursor.close();
        helper.close();
    }
}
