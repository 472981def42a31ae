/*
 * Opens the main menu at once and finishes, so pressing back from the menu never lands on this
 * screen.
 */
package net.prirenia.unitedstates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        startActivity(new Intent(this, MainMenuActivity.class));
        finish();
        
    }

}
