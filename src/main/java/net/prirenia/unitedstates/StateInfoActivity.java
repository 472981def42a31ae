/*
 * Shows one state's facts: flag and map pictures from assets, plus name, capital, postal code,
 * area and founding date read from the State table for the STATE_ID extra. onCreate binds the
 * views and click handlers, then loadData fills them. Tapping the flag or the map opens
 * ScaledImageViewer with the same id and the matching image folder. loadData opens its own
 * database helper and closes it before returning.
 */
package net.prirenia.unitedstates;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StateInfoActivity extends AppCompatActivity implements IConst {

    /**
     * Set from the intent in onCreate and shared by loadData and both click listeners.
     */
    private String s_id;
    private ImageButton backFromCountryInfoActivityImageButton;
    private ImageView flagOfStateImageView;
    private TextView stateNameTextView;
    private TextView capitalNameTextView;
    private TextView postalCodeTextView;
    private TextView areaTextView;
    private TextView establishedTextView;
    private ImageView mapOfStateImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features are requested before setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        try {
            getSupportActionBar().hide();
        } catch (Exception ignored) {
        }
        setContentView(R.layout.activity_state_info);

        backFromCountryInfoActivityImageButton = findViewById(R.id.backFromCountryInfoActivityImageButton);
        backFromCountryInfoActivityImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Game.playButtonSound(SoundType.CLICK, getApplicationContext());
                finish();
            }
        });


        // Read before the listeners are attached, and the listeners read the field when clicked.
        s_id = getIntent().getStringExtra(STATE_ID);
        flagOfStateImageView = findViewById(R.id.flagOfStateImageView);
        flagOfStateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Game.playButtonSound(SoundType.CLICK, getApplicationContext());
                Intent i = new Intent(StateInfoActivity.this, ScaledImageViewer.class);
                i.putExtra(STATE_ID, s_id);
                // The flag-mode folder for flag 1 is the same folder loadData loads the flag from,
                // so the zoomed picture matches the thumbnail.
                i.putExtra(FOLDER_NAME, Game.getMainGameModeImageFolderString(MainGameMode.STATE_NAME_BY_FLAG, 1));
                startActivity(i);
            }
        });
        mapOfStateImageView = findViewById(R.id.mapOfStateImageView);
        mapOfStateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Game.playButtonSound(SoundType.CLICK, getApplicationContext());
                Intent i = new Intent(StateInfoActivity.this, ScaledImageViewer.class);
                i.putExtra(STATE_ID, s_id);
                // The map-mode folder for flag 1 likewise matches the map that loadData shows.
                i.putExtra(FOLDER_NAME, Game.getMainGameModeImageFolderString(MainGameMode.STATE_NAME_BY_MAP, 1));
                startActivity(i);
            }
        });
        stateNameTextView = findViewById(R.id.stateNameTextView);
        capitalNameTextView = findViewById(R.id.capitalNameTextView);
        postalCodeTextView = findViewById(R.id.postalCodeTextView);
        areaTextView = findViewById(R.id.areaTextView);
        establishedTextView = findViewById(R.id.establishedTextView);

        // Runs after every findViewById above because it writes into all of these views.
        this.loadData();

    }

    @SuppressLint("DefaultLocale")
    private void loadData() {
        AssetManager am = getAssets();

        // If the flag asset is missing, the error is logged and the view stays empty while the
        // rest still loads.
        try (InputStream stream = am.open(Game.getMainGameModeImageFolderString(MainGameMode.STATE_NAME_BY_FLAG, 1) + "/" + s_id + ".png")) {
            Drawable flag = Drawable.createFromStream(stream, null);
            flagOfStateImageView.setImageDrawable(flag);
        } catch (IOException e) {
            Log.e(TAG, "ОШИБКА ЗАГРУЗКИ ФЛАГА", e);
        }

        try (InputStream stream = am.open(Game.getMainGameModeImageFolderString(MainGameMode.STATE_NAME_BY_MAP, 1) + "/" + s_id + ".png")) {
            Drawable map = Drawable.createFromStream(stream, null);
            mapOfStateImageView.setImageDrawable(map);
        } catch (IOException e) {
            Log.e(TAG, "ОШИБКА ЗАГРУЗКИ КАРТЫ", e);
        }

        // Empty defaults mean that when no row matches, the labels show with blank values.
        String stateName = "";
        String capitalName = "";
        String postalCode = "";
        String area = "";
        String established = "";
        ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
        SQLiteDatabase database = dbOpenHelper.openDataBase();
        // The column array holds one comma-joined string, which SQLite reads as five columns. The
        // id is bound as a selection argument, and the name and capital columns carry the language
        // suffix.
        Cursor cursor = database.query("State",
                new String[]{"s_name_" + Game.getLanguage() + ", s_capital_" + Game.getLanguage() + ", s_post_code, s_area, s_foundation"}, "s_id = ?",
                new String[]{s_id}, null, null, null);
        cursor.moveToFirst();
        // If more than one row matched, the last one's values would win; with none, the loop body
        // never runs.
        while (!cursor.isAfterLast()) {
            stateName = cursor.getString(0).trim();
            capitalName = cursor.getString(1).trim();
            postalCode = cursor.getString(2).trim();
            area = cursor.getString(3).trim();
            established = cursor.getString(4).trim();
            cursor.moveToNext();
        }
        cursor.close();

        stateNameTextView.setText(stateName);
        // Each label is the localized caption, a space, then the value.
        capitalNameTextView.setText(getString(R.string.capital) + " " + capitalName);
        postalCodeTextView.setText(getString(R.string.postal_code) + " " + postalCode);
        areaTextView.setText(getString(R.string.area) + " " + area + " " + getString(R.string.km_square));
        // Expects a two-digit day, two-digit month and four-digit year separated by dots. The
        // pattern uses the default locale and lenient parsing.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        Date date;
        try {
            date = sdf.parse(established);
            // Parsed dates are shown in the device's long date style.
            establishedTextView.setText(getString(R.string.established) + " " + DateFormat.getDateInstance(DateFormat.LONG).format(date));
        } catch (ParseException e) {
            // Text that does not parse is shown as stored.
            establishedTextView.setText(getString(R.string.established) + " " + established);
        }
        // Closed after the cursor, so the helper never outlives this call.
        dbOpenHelper.close();
     }

}
