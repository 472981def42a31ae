/*
 * Shows the player's progress in seven main game modes and lets them start one. onCreate ties each
 * of seven rows (tinted background, progress bar, text, play button) to one MainGameMode and opens
 * the external database. onResume runs after onCreate and again whenever the screen returns to the
 * foreground. Each time, it asks Game for every mode's guessed count, passing the open database,
 * and redraws the rows. A play button stores its mode in the shared static Game.mainMode and
 * starts QuestionListActivity, and onDestroy closes the database helper.
 */
package net.prirenia.unitedstates;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public class ChooseMainGameModeActivity extends FragmentActivity implements IConst {

	/**
	 * Объект базы данных, с которой работаем.
	 */
	private SQLiteDatabase database;
		
	/**
	 * Внешний хелпер для работы с базой данных
	 */
	private ExternalDbOpenHelper dbOpenHelper;
	
	/**
	 * Метод жизненного цикла Activity - вызывается при создании Activity.
	 */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // The layout must be in place before initView, because initView looks up every row widget
        // by id and would get null without it.
        setContentView(R.layout.activity_choose_main_game_mode);
        
        // Locks the screen to portrait whatever the device rotation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        initView();
        
        /**
         * Используем уже готовую внешнюю БД
         */
        dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
        // The database is opened once here and kept for the activity's whole life:
        // loadCurrentGameProgress uses it on every resume, and onDestroy closes it through the
        // helper.
        database = dbOpenHelper.openDataBase();        
    }
    
    /**
     * Метод жизненного цикла Activity - вызывается, когда Activity выходит на передний план.
     */
    @Override
    protected void onResume() {
    	super.onResume();    
    	
        // Progress is reloaded on every resume, not only at creation, so counts that changed while
        // playing a mode show up as soon as the player comes back to this screen.
        loadCurrentGameProgress();
    }

	/**
     * Метод жизненного цикла Activity - вызывается при уничтожении Activity.
     */
	@Override 
    public void onDestroy() {
    	super.onDestroy();
    	
    	try {
    		// Closes the helper that opened the database in onCreate; any exception it throws is
    		// swallowed so destruction carries on.
    		dbOpenHelper.close();
    				
    	}
    	catch (Exception e){
    		
    	}
    	
    }

    /**
     * Tints the seven row backgrounds and binds the seven progress bars, texts and play buttons.
     * Index n of each group belongs to the same mode. The mode order here must match the order in
     * loadCurrentGameProgress, or a row would show one mode's progress while its button opens
     * another.
     */
    private void initView() {
    	/**
    	 * Устанавливаем цветовые фильтры фона для LinearLayout
    	 */    	
        LinearLayout linearLayout1 = this.findViewById(R.id.mainGameModeLinearLayout1);
        // SRC_ATOP paints the colour only over the opaque pixels of the background drawable, so
        // its shape and transparent areas remain while its colour is replaced. Each of these
        // layouts needs a background, since getBackground() returns null without one.
        linearLayout1.getBackground().setColorFilter(getResources().getColor(R.color.main_game_mode1_linearLayout_background_color), PorterDuff.Mode.SRC_ATOP);
        
        LinearLayout linearLayout2 = this.findViewById(R.id.mainGameModeLinearLayout2);
        linearLayout2.getBackground().setColorFilter(getResources().getColor(R.color.main_game_mode2_linearLayout_background_color), PorterDuff.Mode.SRC_ATOP);
        
        LinearLayout linearLayout3 = this.findViewById(R.id.mainGameModeLinearLayout3);
        linearLayout3.getBackground().setColorFilter(getResources().getColor(R.color.main_game_mode3_linearLayout_background_color), PorterDuff.Mode.SRC_ATOP);
        
        LinearLayout linearLayout4 = this.findViewById(R.id.mainGameModeLinearLayout4);
        linearLayout4.getBackground().setColorFilter(getResources().getColor(R.color.main_game_mode4_linearLayout_background_color), PorterDuff.Mode.SRC_ATOP);
        
        LinearLayout linearLayout5 = this.findViewById(R.id.mainGameModeLinearLayout5);
        linearLayout5.getBackground().setColorFilter(getResources().getColor(R.color.main_game_mode5_linearLayout_background_color), PorterDuff.Mode.SRC_ATOP);
        
        LinearLayout linearLayout6 = this.findViewById(R.id.mainGameModeLinearLayout6);
        linearLayout6.getBackground().setColorFilter(getResources().getColor(R.color.main_game_mode6_linearLayout_background_color), PorterDuff.Mode.SRC_ATOP);
        
        LinearLayout linearLayout7 = this.findViewById(R.id.mainGameModeLinearLayout7);
        linearLayout7.getBackground().setColorFilter(getResources().getColor(R.color.main_game_mode7_linearLayout_background_color), PorterDuff.Mode.SRC_ATOP);
        
        /**
         * Инициализируем ссылки на объекты на Activity
         */        
        numberOfGuessedQuestionsMainGameModeProgressBar1 = findViewById(R.id.numberOfGuessedQuestionsMainGameModeProgressBar1);
        numberOfGuessedQuestionsMainGameModeProgressBar2 = findViewById(R.id.numberOfGuessedQuestionsMainGameModeProgressBar2);
        numberOfGuessedQuestionsMainGameModeProgressBar3 = findViewById(R.id.numberOfGuessedQuestionsMainGameModeProgressBar3);
        numberOfGuessedQuestionsMainGameModeProgressBar4 = findViewById(R.id.numberOfGuessedQuestionsMainGameModeProgressBar4);
        numberOfGuessedQuestionsMainGameModeProgressBar5 = findViewById(R.id.numberOfGuessedQuestionsMainGameModeProgressBar5);
        numberOfGuessedQuestionsMainGameModeProgressBar6 = findViewById(R.id.numberOfGuessedQuestionsMainGameModeProgressBar6);
        numberOfGuessedQuestionsMainGameModeProgressBar7 = findViewById(R.id.numberOfGuessedQuestionsMainGameModeProgressBar7);
        
        // The view fields are filled here rather than at declaration because findViewById can only
        // find them after setContentView has run.
        percentageAndNumberOfGuessedQuestionsMainGameModeTextView1 = findViewById(R.id.percentageAndNumberOfGuessedQuestionsMainGameModeTextView1);
        percentageAndNumberOfGuessedQuestionsMainGameModeTextView2 = findViewById(R.id.percentageAndNumberOfGuessedQuestionsMainGameModeTextView2);
        percentageAndNumberOfGuessedQuestionsMainGameModeTextView3 = findViewById(R.id.percentageAndNumberOfGuessedQuestionsMainGameModeTextView3);
        percentageAndNumberOfGuessedQuestionsMainGameModeTextView4 = findViewById(R.id.percentageAndNumberOfGuessedQuestionsMainGameModeTextView4);
        percentageAndNumberOfGuessedQuestionsMainGameModeTextView5 = findViewById(R.id.percentageAndNumberOfGuessedQuestionsMainGameModeTextView5);
        percentageAndNumberOfGuessedQuestionsMainGameModeTextView6 = findViewById(R.id.percentageAndNumberOfGuessedQuestionsMainGameModeTextView6);
        percentageAndNumberOfGuessedQuestionsMainGameModeTextView7 = findViewById(R.id.percentageAndNumberOfGuessedQuestionsMainGameModeTextView7);
        
        playMainGameModeButton1 = findViewById(R.id.playMainGameModeButton1);              
        playMainGameModeButton2 = findViewById(R.id.playMainGameModeButton2);
        playMainGameModeButton3 = findViewById(R.id.playMainGameModeButton3);
        playMainGameModeButton4 = findViewById(R.id.playMainGameModeButton4);
        playMainGameModeButton5 = findViewById(R.id.playMainGameModeButton5);
        playMainGameModeButton6 = findViewById(R.id.playMainGameModeButton6);
        playMainGameModeButton7 = findViewById(R.id.playMainGameModeButton7);
        
        // All seven buttons share one listener factory; only the mode argument differs, and it
        // must be the mode of the row the button sits in.
        setOnClickListenerToPlayMainGameModeButton(playMainGameModeButton1, MainGameMode.STATE_NAME_BY_MAP);
        setOnClickListenerToPlayMainGameModeButton(playMainGameModeButton2, MainGameMode.CAPITAL_NAME_BY_MAP);
        setOnClickListenerToPlayMainGameModeButton(playMainGameModeButton3, MainGameMode.STATE_NAME_BY_FLAG);
        setOnClickListenerToPlayMainGameModeButton(playMainGameModeButton4, MainGameMode.CAPITAL_NAME_BY_FLAG);
        setOnClickListenerToPlayMainGameModeButton(playMainGameModeButton5, MainGameMode.STATE_NAME_BY_CAPITAL_NAME);
        setOnClickListenerToPlayMainGameModeButton(playMainGameModeButton6, MainGameMode.CAPITAL_NAME_BY_STATE_NAME);
        setOnClickListenerToPlayMainGameModeButton(playMainGameModeButton7, MainGameMode.STATE_NAME_BY_POST_CODE);
        
        
    }

    /**
     * Builds the click listener for one play button. The mode parameter is final so the anonymous
     * listener can capture it, and each listener keeps the mode fixed when initView ran.
     */
    private void setOnClickListenerToPlayMainGameModeButton(Button targetButton, final MainGameMode targetMainGameMode) {
        // Добавляем для кнопки обработчик нажатий с помощью метода setOnClickListener

        targetButton.setOnClickListener(new View.OnClickListener() {
        	
        	
            // Реализуем метод onClick для нашего слушателя 

            public void onClick(View v) {

                // Включаем звук нажатия на кнопку
            	
                Game.playButtonSound(SoundType.CLICK, ChooseMainGameModeActivity.this.getApplicationContext());

                // Запускаем главную игру с соответствующим игровым режимом
                    
            	Game.mainMode = targetMainGameMode;
                // The intent carries no extras, so the chosen mode is passed on through the static
                // Game.mainMode set just above; that assignment must stay before startActivity.
                // The question list adapter reads the same field to choose between images and
                // text.
                Intent intent = new Intent(ChooseMainGameModeActivity.this, QuestionListActivity.class);
                startActivity(intent);    
            }            
        });
    	
    }

	/**
	 * Gets the guessed count of each of the seven modes and hands it, with that mode's bar and
	 * text, to outputCurrentGameProgressInOneMainGameMode. It needs both the database and the
	 * views from onCreate, which the lifecycle runs before onResume.
	 */
	private void loadCurrentGameProgress() {		

        outputCurrentGameProgressInOneMainGameMode(Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, MainGameMode.STATE_NAME_BY_MAP), numberOfGuessedQuestionsMainGameModeProgressBar1, percentageAndNumberOfGuessedQuestionsMainGameModeTextView1);
        outputCurrentGameProgressInOneMainGameMode(Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, MainGameMode.CAPITAL_NAME_BY_MAP), numberOfGuessedQuestionsMainGameModeProgressBar2, percentageAndNumberOfGuessedQuestionsMainGameModeTextView2);
        outputCurrentGameProgressInOneMainGameMode(Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, MainGameMode.STATE_NAME_BY_FLAG), numberOfGuessedQuestionsMainGameModeProgressBar3, percentageAndNumberOfGuessedQuestionsMainGameModeTextView3);
        outputCurrentGameProgressInOneMainGameMode(Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, MainGameMode.CAPITAL_NAME_BY_FLAG), numberOfGuessedQuestionsMainGameModeProgressBar4, percentageAndNumberOfGuessedQuestionsMainGameModeTextView4);
        outputCurrentGameProgressInOneMainGameMode(Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, MainGameMode.STATE_NAME_BY_CAPITAL_NAME), numberOfGuessedQuestionsMainGameModeProgressBar5, percentageAndNumberOfGuessedQuestionsMainGameModeTextView5);
        outputCurrentGameProgressInOneMainGameMode(Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, MainGameMode.CAPITAL_NAME_BY_STATE_NAME), numberOfGuessedQuestionsMainGameModeProgressBar6, percentageAndNumberOfGuessedQuestionsMainGameModeTextView6);
        outputCurrentGameProgressInOneMainGameMode(Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, MainGameMode.STATE_NAME_BY_POST_CODE), numberOfGuessedQuestionsMainGameModeProgressBar7, percentageAndNumberOfGuessedQuestionsMainGameModeTextView7);

	}    
	
	/**
	 * Turns a guessed count into a whole-number percentage of the per-mode total and shows it in
	 * the bar and, together with the raw count, in the text.
	 */
	private void outputCurrentGameProgressInOneMainGameMode(int numberOfGuessedQuestionsInOneMainGameMode, ProgressBar targetProgressBar, TextView targetTextView) {
		// В каждом игровом режиме 50 вопросов
		int percentage = (numberOfGuessedQuestionsInOneMainGameMode*100)/NUMBER_OF_QUESTIONS_IN_ONE_MAIN_GAME_MODE;
		// The count is multiplied by 100 before dividing so integer division keeps precision;
		// dividing first would give 0 for any count below the total. The division truncates: with
		// a total of 30 and 7 guessed, 700/30 gives 23, so the bar gets 23 and the text reads 23%
		// (7/30).
		targetProgressBar.setProgress(percentage);
		targetTextView.setText(percentage+"% ("+numberOfGuessedQuestionsInOneMainGameMode+"/"+NUMBER_OF_QUESTIONS_IN_ONE_MAIN_GAME_MODE+")");
	}

	/**
	 * Индикаторы прогресса для 7 игровых режимов
	 */
	ProgressBar numberOfGuessedQuestionsMainGameModeProgressBar1, numberOfGuessedQuestionsMainGameModeProgressBar2, numberOfGuessedQuestionsMainGameModeProgressBar3, numberOfGuessedQuestionsMainGameModeProgressBar4, numberOfGuessedQuestionsMainGameModeProgressBar5, numberOfGuessedQuestionsMainGameModeProgressBar6, numberOfGuessedQuestionsMainGameModeProgressBar7;

	/**
	 * Создаем 7 объектов TextView
	 */
	TextView percentageAndNumberOfGuessedQuestionsMainGameModeTextView1, percentageAndNumberOfGuessedQuestionsMainGameModeTextView2, 
				percentageAndNumberOfGuessedQuestionsMainGameModeTextView3, percentageAndNumberOfGuessedQuestionsMainGameModeTextView4,
				percentageAndNumberOfGuessedQuestionsMainGameModeTextView5, percentageAndNumberOfGuessedQuestionsMainGameModeTextView6,
				percentageAndNumberOfGuessedQuestionsMainGameModeTextView7;

	/**
	 * Создаем 7 объектов Button
	 */
	Button playMainGameModeButton1, playMainGameModeButton2, playMainGameModeButton3, playMainGameModeButton4, playMainGameModeButton5, playMainGameModeButton6, playMainGameModeButton7;
	         
}
