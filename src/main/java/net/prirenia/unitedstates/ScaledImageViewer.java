/*
 * Shows one asset picture full screen in a zoomable PhotoView, with a back button that plays a
 * click and closes the screen. The path is built as folder/id.png from the FOLDER_NAME and
 * STATE_ID intent extras. If that asset cannot be opened, it retries with the current main game
 * mode's folder for flag 1, and if that also fails it logs the error and leaves the view empty.
 */
package net.prirenia.unitedstates;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.IOException;
import java.io.InputStream;

public class ScaledImageViewer extends AppCompatActivity implements IConst {

    /**
     * Package-private, unlike the button, and set once in onCreate.
     */
    PhotoView photoView;
    private ImageButton backFromScaledImageViewerImageButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        try {
            getSupportActionBar().hide();
        } catch (Exception ignored) {
        }
        setContentView(R.layout.activity_scaled_image_viewer);

        backFromScaledImageViewerImageButton = findViewById(R.id.backFromScaledImageViewerImageButton);
        backFromScaledImageViewerImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Game.playButtonSound(SoundType.CLICK, getApplicationContext());
                finish();
            }
        });

        // The id is read as a string extra and used only to build the file name.
        String s_id = getIntent().getStringExtra(STATE_ID);
        photoView = findViewById(R.id.photoView);

        AssetManager am = getAssets();
        try (InputStream stream = am.open(getIntent().getStringExtra(FOLDER_NAME) + "/" + s_id + ".png")) {
            Drawable image = Drawable.createFromStream(stream, null);
            photoView.setImageDrawable(image);
        } catch (IOException e) {
            // The fallback ignores the folder extra and uses the folder tied to Game's current
            // main mode, so it depends on that static state.
            try (InputStream stream = am.open(Game.getCurrentMainGameModeImageFolderString(1) + "/" + s_id + ".png")) {
                Drawable image = Drawable.createFromStream(stream, null);
                photoView.setImageDrawable(image);
            } catch (IOException e1) {
                Log.e(TAG, "ОШИБКА ЗАГРУЗКИ ", e1);
            }
        }

    }
}
