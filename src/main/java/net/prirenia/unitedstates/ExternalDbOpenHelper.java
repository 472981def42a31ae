/*
 * Ships a prebuilt SQLite database from the app's assets into the app's databases folder and keeps
 * one read-write handle to it. The constructor works out the folder paths and calls openDataBase,
 * which runs createDataBase only while no handle is held. createDataBase checks for the file and
 * copies the asset in if it is absent. Before copying, copyDataBase looks for an earlier database
 * file and reads each State row's guessed flags and saved game state for seven modes. After the
 * copy it writes the non-empty values into the fresh file by row number. Column names come from
 * Game.getMainGameModeString, so both files must agree on them.
 */
package net.prirenia.unitedstates;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ExternalDbOpenHelper extends SQLiteOpenHelper {
    /**
     * Folder used before Android 9, built from the package name. It is static, so every new helper
     * overwrites it in its constructor and the last one built wins for all instances.
     */
    public static String DB_PATH;
    /**
     * Folder taken from the platform's own database path. getFullDataBasePath picks between this
     * and DB_PATH by SDK level.
     */
    public static String DB_PATH_FOR_ANDROID_PIE_OR_NEWER;
    /**
     * Name of both the asset that is copied and the target file. The constructor sets it before
     * any path is built from it.
     */
    public static String DB_NAME;

    public final Context context;
    /**
     * Single handle opened by openDataBase. It is null until then and is closed by close().
     */
    public SQLiteDatabase database;

    public SQLiteDatabase getDb() {
        return database;
    }

    public ExternalDbOpenHelper(Context context, String databaseName) {
        // Version 1 with empty onCreate and onUpgrade means the base helper adds no schema work of
        // its own. Any file it creates is replaced by the asset copy.
        super(context, databaseName, null, 1);

        this.context = context;
        ExternalDbOpenHelper.DB_NAME = databaseName;

        // From API level 28 the databases folder is taken from getDatabasePath of a dummy name
        String dummyDatabaseName = "testname"; // the name could be something different
        // getDatabasePath returns a file inside the databases folder for any name, so cutting at
        // the last slash yields the folder itself. For example, ".../databases/testname" becomes
        // ".../databases/". The dummy name is never opened.
        String dummyDatabasePath = context.getDatabasePath(dummyDatabaseName).getAbsolutePath();

        // The doubled slashes are harmless because the file system treats repeated separators as
        // one.
        ExternalDbOpenHelper.DB_PATH = String.format("//data//data//%s//databases//", context.getPackageName());
        ExternalDbOpenHelper.DB_PATH_FOR_ANDROID_PIE_OR_NEWER = dummyDatabasePath.substring(0, dummyDatabasePath.lastIndexOf("/")) + "/";
        // Both path fields must be set before this call, since opening may trigger the asset copy
        // right here while the helper is being built.
        this.openDataBase();
    }

    // create DB: copy to external database if DB does not already exist
    public void createDataBase()  {
        boolean dbExist = checkDataBase();

        if (!dbExist) {
            // creates the empty database file before it is overwritten by the copy
            this.getReadableDatabase();
            try {
                copyDataBase();
            } catch (IOException e) {
                Log.e(this.getClass().toString(), "Copying error");
                // Error is unchecked and is not an Exception, so catch (Exception) blocks in
                // callers do not absorb it.
                throw new Error("Error copying database!");
            }
        } else {
            // the database is already there
            Log.i(this.getClass().toString(), "Database already exists");
        }
    }

    // This method checks for existence by opening and closing the database.
    private boolean checkDataBase() {
        SQLiteDatabase checkDb = null;
        try {
            // A missing or unreadable file throws SQLException and leaves checkDb null, which is
            // what makes the method return false.
            checkDb = SQLiteDatabase.openDatabase(getFullDataBasePath(DB_NAME), null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLException e) {
            Log.e(this.getClass().toString(), "Error while checking db");
        }

        if (checkDb != null) {
            checkDb.close();
        }

        return checkDb != null;
    }

    // copies your database from your local assets folders to the just created empty database in the system folder, from where it can be accessed and handled.
    private void copyDataBase() throws IOException {
        // These lists stay null unless an earlier database yields at least one State row. A
        // non-null stateMapGuessedList later is the signal to restore progress.
        ArrayList<Integer> stateMapGuessedList = null;
        ArrayList<Integer> capitalMapGuessedList = null;
        ArrayList<Integer> stateFlagGuessedList = null;
        ArrayList<Integer> capitalFlagGuessedList = null;
        ArrayList<Integer> stateCapitalGuessedList = null;
        ArrayList<Integer> capitalStateGuessedList = null;
        ArrayList<Integer> statePostCodeGuessedList = null;

        ArrayList<String> stateMapProgressList = null;
        ArrayList<String> capitalMapProgressList = null;
        ArrayList<String> stateFlagProgressList = null;
        ArrayList<String> capitalFlagProgressList = null;
        ArrayList<String> stateCapitalProgressList = null;
        ArrayList<String> capitalStateProgressList = null;
        ArrayList<String> statePostCodeProgressList = null;

        // Looking for a previous db
        SQLiteDatabase oldDataBase = null;
        Cursor cursor = null;
        try {
            // Tries each earlier file name in order and stops at the first one that opens. A
            // failure for one name is only logged, and the loop moves on.
            for (int i = 0; i < IConst.PREVIOUS_DB_NAMES.length; i++) {
                try {
                    oldDataBase = SQLiteDatabase.openDatabase(getFullDataBasePath(IConst.PREVIOUS_DB_NAMES[i]), null, SQLiteDatabase.OPEN_READWRITE);
                } catch (Exception e) {
                    Log.e(this.getClass().toString(), "Error while opening old db or There is no old db");
                }

                if (oldDataBase != null)
                    break;
            }

            // Reading all the progress if there is a previous DB
            if (oldDataBase != null) {
                // The select order fixes the cursor indices below: 0 to 6 are the seven guessed
                // flags and 7 to 13 the seven saved game states, in the same mode order. Rows come
                // ordered by s_id because the restore step writes list position p back to s_id
                // p+1, which lines up only while ids run 1, 2, 3 and so on.
                cursor = oldDataBase.rawQuery("select s_is_guessed_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_MAP) +
                        // if will be added one more pair here then the index after must be incremented for all the next strings

                        ", s_is_guessed_" + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_MAP) +
                        ", s_is_guessed_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_FLAG) +
                        ", s_is_guessed_" + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_FLAG) +
                        ", s_is_guessed_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_CAPITAL_NAME) +
                        ", s_is_guessed_" + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_STATE_NAME) +
                        ", s_is_guessed_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_POST_CODE) +

                        ", s_current_game_state_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_MAP) +
                        ", s_current_game_state_" + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_MAP) +
                        ", s_current_game_state_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_FLAG) +
                        ", s_current_game_state_" + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_FLAG) +
                        ", s_current_game_state_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_CAPITAL_NAME) +
                        ", s_current_game_state_" + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_STATE_NAME) +
                        ", s_current_game_state_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_POST_CODE) +
                        " from State order by s_id", null);
                // An empty State table leaves the cursor after the last row, so the lists stay
                // null and nothing is restored.
                cursor.moveToFirst();

                if (cursor.isAfterLast() == false) {
                    stateMapGuessedList = new ArrayList<Integer>();
                    capitalMapGuessedList = new ArrayList<Integer>();
                    stateFlagGuessedList = new ArrayList<Integer>();
                    capitalFlagGuessedList = new ArrayList<Integer>();
                    stateCapitalGuessedList = new ArrayList<Integer>();
                    capitalStateGuessedList = new ArrayList<Integer>();
                    statePostCodeGuessedList = new ArrayList<Integer>();

                    stateMapProgressList = new ArrayList<String>();
                    capitalMapProgressList = new ArrayList<String>();
                    stateFlagProgressList = new ArrayList<String>();
                    capitalFlagProgressList = new ArrayList<String>();
                    stateCapitalProgressList = new ArrayList<String>();
                    capitalStateProgressList = new ArrayList<String>();
                    statePostCodeProgressList = new ArrayList<String>();

                    do {
                        // index restarts at 0 for each row. Every getInt or getString call
                        // advances it, so the read order must match the select list exactly.
                        int index = 0;
                        stateMapGuessedList.add(cursor.getInt(index++));
                        capitalMapGuessedList.add(cursor.getInt(index++));
                        stateFlagGuessedList.add(cursor.getInt(index++));
                        capitalFlagGuessedList.add(cursor.getInt(index++));
                        stateCapitalGuessedList.add(cursor.getInt(index++));
                        capitalStateGuessedList.add(cursor.getInt(index++));
                        statePostCodeGuessedList.add(cursor.getInt(index++));

                        // The values could be null, so there should be no crash
                        stateMapProgressList.add(cursor.getString(index++));
                        capitalMapProgressList.add(cursor.getString(index++));
                        stateFlagProgressList.add(cursor.getString(index++));
                        capitalFlagProgressList.add(cursor.getString(index++));
                        stateCapitalProgressList.add(cursor.getString(index++));
                        capitalStateProgressList.add(cursor.getString(index++));
                        statePostCodeProgressList.add(cursor.getString(index++));
                    } while(cursor.moveToNext());
                }

                // The old database is only closed, not deleted, so it stays on disk next to the
                // new copy.
                cursor.close();
                oldDataBase.close();
            }
        } catch (Exception e) {
            // A failure while reading the old database is logged and its handles are closed. The fresh
            // copy still happens.
            Log.e(this.getClass().toString(), "Error while work with old db");
            if (cursor != null)
                cursor.close();
            if (oldDataBase != null)
                oldDataBase.close();
        }

        // Open local db as the input stream
        InputStream myInput = context.getAssets().open(DB_NAME);

        // Path to the just created empty db
        String outFileName = getFullDataBasePath(DB_NAME);

        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        // transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop. Each pass writes only the bytes
        // actually read into the 1 KB buffer.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.close();
        // The copy has overwritten the file that getReadableDatabase created at the same path.
        myInput.close();

        // Copying all the progress of the user into the new DB
        if (stateMapGuessedList != null) {
            // If the new file cannot be opened, the failure is logged and the restore is skipped,
            // while the fresh copy stays as shipped.
            SQLiteDatabase newDataBase = null;
            try {
                newDataBase = SQLiteDatabase.openDatabase(getFullDataBasePath(DB_NAME), null, SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception e) {
                Log.e(this.getClass().toString(), "Error while opening new db");
            }

            try {
                if (newDataBase != null) {
                    // The loop counter i is the s_id and i-1 the list position. All seven guessed
                    // lists have equal length because each cursor row adds one value to every
                    // list. Only non-zero flags are written; for example, stateMapGuessedList =
                    // [1, 0] updates s_id 1 and leaves s_id 2 as shipped.
                    for (int i = 1; i <= stateMapGuessedList.size(); i++) {
                        int index = i - 1;
                        if (stateMapGuessedList.get(index) != 0)
                            newDataBase.execSQL("update State set s_is_guessed_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_MAP) + " = " + stateMapGuessedList.get(index) + " where s_id = " + i);

                        if (capitalMapGuessedList.get(index) != 0)
                            newDataBase.execSQL("update State set s_is_guessed_" + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_MAP) + " = " + capitalMapGuessedList.get(index) + " where s_id = " + i);

                        if (stateFlagGuessedList.get(index) != 0)
                            newDataBase.execSQL("update State set s_is_guessed_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_FLAG) + " = " + stateFlagGuessedList.get(index) + " where s_id = " + i);

                        if (capitalFlagGuessedList.get(index) != 0)
                            newDataBase.execSQL("update State set s_is_guessed_" + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_FLAG) + " = " + capitalFlagGuessedList.get(index) + " where s_id = " + i);

                        if (stateCapitalGuessedList.get(index) != 0)
                            newDataBase.execSQL("update State set s_is_guessed_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_CAPITAL_NAME) + " = " + stateCapitalGuessedList.get(index) + " where s_id = " + i);

                        if (capitalStateGuessedList.get(index) != 0)
                            newDataBase.execSQL("update State set s_is_guessed_" + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_STATE_NAME) + " = " + capitalStateGuessedList.get(index) + " where s_id = " + i);

                        if (statePostCodeGuessedList.get(index) != 0)
                            newDataBase.execSQL("update State set s_is_guessed_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_POST_CODE) + " = " + statePostCodeGuessedList.get(index) + " where s_id = " + i);
                    }

                    // here indices are the same for all arrays
                    for (int i = 1; i <= stateMapProgressList.size(); i++) {
                        int index = i - 1;
                        // Saved states are bound as ? parameters, unlike the integer flags above,
                        // which are concatenated into the SQL. Null or empty states are skipped,
                        // leaving the shipped value in place.
                        if (stateMapProgressList.get(index) != null && !stateMapProgressList.get(index).equals(""))
                            newDataBase.execSQL("update State set s_current_game_state_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_MAP) + " = ? where s_id = " + i, new Object[]{stateMapProgressList.get(index)});

                        if (capitalMapProgressList.get(index) != null && !capitalMapProgressList.get(index).equals(""))
                            newDataBase.execSQL("update State set s_current_game_state_" + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_MAP) + " = ? where s_id = " + i, new Object[]{capitalMapProgressList.get(index)});

                        if (stateFlagProgressList.get(index) != null && !stateFlagProgressList.get(index).equals(""))
                            newDataBase.execSQL("update State set s_current_game_state_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_FLAG) + " = ? where s_id = " + i, new Object[]{stateFlagProgressList.get(index)});

                        if (capitalFlagProgressList.get(index) != null && !capitalFlagProgressList.get(index).equals(""))
                            newDataBase.execSQL("update State set s_current_game_state_" + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_FLAG) + " = ? where s_id = " + i, new Object[]{capitalFlagProgressList.get(index)});

                        if (stateCapitalProgressList.get(index) != null && !stateCapitalProgressList.get(index).equals(""))
                            newDataBase.execSQL("update State set s_current_game_state_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_CAPITAL_NAME) + " = ? where s_id = " + i, new Object[]{stateCapitalProgressList.get(index)});

                        if (capitalStateProgressList.get(index) != null && !capitalStateProgressList.get(index).equals(""))
                            newDataBase.execSQL("update State set s_current_game_state_" + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_STATE_NAME) + " = ? where s_id = " + i, new Object[]{capitalStateProgressList.get(index)});

                        if (statePostCodeProgressList.get(index) != null && !statePostCodeProgressList.get(index).equals(""))
                            newDataBase.execSQL("update State set s_current_game_state_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_POST_CODE) + " = ? where s_id = " + i, new Object[]{statePostCodeProgressList.get(index)});
                    }

                    // Each execSQL runs outside a transaction, so updates that ran before a logged
                    // failure stay in the file.
                    newDataBase.close();
                }
            } catch (Exception e) {
                Log.e(this.getClass().toString(), "Error while copying progress of the user in new db");
            }
        }
    }

    // Creates the database if it does not exist yet and opens it once.
    public SQLiteDatabase openDataBase() throws SQLException {
        // The path is built from the static DB_NAME, so the constructor must have set it first.
        String pathToDB = getFullDataBasePath(DB_NAME);
        // Later calls return the cached handle without checking the file or copying again.
        if (database == null) {
            createDataBase();
            database = SQLiteDatabase.openDatabase(pathToDB, null, SQLiteDatabase.OPEN_READWRITE);
        }

        return database;
    }

    @Override
    public synchronized void close() {
        // This handle was opened directly rather than by SQLiteOpenHelper, so it is closed here
        // before the base class closes any handle it opened itself.
        if (database != null)
            database.close();

        super.close();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // This runs only for databases opened through the helper, such as by getReadableDatabase
        // in createDataBase. The handle from openDataBase is opened directly and does not pass
        // through onOpen.
        db.disableWriteAheadLogging();
    }

    private String getFullDataBasePath(String dbName) {
        // Android 9 (P) and later use the folder derived from getDatabasePath, and earlier
        // versions use the package-name path. dbName is appended as given, whether it is DB_NAME
        // or an earlier file name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            return DB_PATH_FOR_ANDROID_PIE_OR_NEWER + dbName;
        else
            return DB_PATH + dbName;
    }

    // Required by SQLiteOpenHelper, not used.
    @Override
    public void onCreate(SQLiteDatabase db) {}

    // Required by SQLiteOpenHelper, not used.
    @Override
    public void onUpgrade(SQLiteDatabase oldDb, int oldVersion, int newVersion) {}
}
