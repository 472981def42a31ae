/*
 * Fills each list row with up to three questions taken from one Question[] item. getView reuses
 * row views through a ViewHolder kept as the row's tag and first hides all nine widgets. Then, for
 * each non-null question, it shows either its image or its text, chosen by the shared static
 * Game.mainMode, plus a check mark when the question is already guessed. Every shown question
 * carries its number as a tag, and one shared listener reads that tag to open
 * GuessImageByLetterActivity for that question.
 */
package net.prirenia.unitedstates;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Специальный адаптер для ListView
 */

public class CustomAdapterForQuestionsListListView extends ArrayAdapter<Question[]> implements View.OnClickListener {
	
    // Специальный класс, хранящий ссылки на виджеты Layout’а 

    private class ViewHolder {
    	/**
    	 * Slot n of a row uses the nth image, text and check view; getView picks them by the
    	 * question's index in the Question[].
    	 */
    	ImageView question1InListRowDetailsImageView; 

    	ImageView question2InListRowDetailsImageView;
    			
    	ImageView question3InListRowDetailsImageView;
    				
    	TextView question1InListRowDetailsTextView;
    	
    	TextView question2InListRowDetailsTextView; 
    	
    	TextView question3InListRowDetailsTextView;

    	ImageView checkImage1InListRowDetailsImageView;
    	ImageView checkImage2InListRowDetailsImageView;
    	ImageView checkImage3InListRowDetailsImageView;
    }

    /**
     * Обработчик нажатия на вопрос в строке списка
     */
    private View.OnClickListener questionInListRowDetailsOnClickListener = new View.OnClickListener() {
        // The tapped view's tag holds the question number set in getView and is passed on as a
        // string extra, so this single listener instance serves every slot in every row.
        public void onClick(View v) {
        	Game.playButtonSound(SoundType.CLICK, getContext());

        	Intent intent = new Intent(getContext(), GuessImageByLetterActivity.class);
        	intent.putExtra(IConst.QUESTION_NUMBER, v.getTag().toString());
        	getContext().startActivity(intent);
        }
	};
	
	
    /**
     * The greyscale filter is built once here and shared by every unguessed image in every row,
     * instead of being created on each getView call.
     */
    public CustomAdapterForQuestionsListListView(ArrayList <Question[]> customQuestionList, Context context) {

        super(context, R.layout.listrow_details_questions, customQuestionList);
        
        /**
         * Устанавливаем черно-белый фильтр для неотгаданных вопросов (используем его не для всех ImageView, так как не во всех игровых режимах ImageView присутствует)
         */
		//создаем новую пустую матрицу
		matrix = new ColorMatrix();
		// устанавливаем матрице насыщенность в 0, т.е. в ноль...
		matrix.setSaturation(0);
		// создаем новую фильтр для изображений
		filter = new ColorMatrixColorFilter(matrix);
        
    }

	ColorMatrix matrix; 
	ColorMatrixColorFilter filter;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each item is one row's array of questions; a null entry marks an empty slot.
        Question[] questionsInRow = getItem(position);

        ViewHolder viewHolder;

        final View result;

// Если переиспользуемого представления нет, создаем новое

        if (convertView == null) {

            // A new row is inflated only when the list has none to recycle; the widget lookups
            // then run once and are kept in the holder, so later reuse skips findViewById.
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listrow_details_questions, parent, false);

            viewHolder.question1InListRowDetailsImageView = convertView.findViewById(R.id.question1InListRowDetailsImageView);
            viewHolder.question2InListRowDetailsImageView = convertView.findViewById(R.id.question2InListRowDetailsImageView);
            viewHolder.question3InListRowDetailsImageView = convertView.findViewById(R.id.question3InListRowDetailsImageView);
            viewHolder.question1InListRowDetailsTextView = convertView.findViewById(R.id.question1InListRowDetailsTextView);
            viewHolder.question2InListRowDetailsTextView = convertView.findViewById(R.id.question2InListRowDetailsTextView);
            viewHolder.question3InListRowDetailsTextView = convertView.findViewById(R.id.question3InListRowDetailsTextView);
            viewHolder.checkImage1InListRowDetailsImageView = convertView.findViewById(R.id.checkImage1InListRowDetailsImageView);
            viewHolder.checkImage2InListRowDetailsImageView = convertView.findViewById(R.id.checkImage2InListRowDetailsImageView);
            viewHolder.checkImage3InListRowDetailsImageView = convertView.findViewById(R.id.checkImage3InListRowDetailsImageView);
            
            result=convertView;

            convertView.setTag(viewHolder);
        }
        else
        {
            // A recycled row brings back the holder stored on it when it was first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }
        
       /**
        * Скрываем все элементы строки перед заполнением
        */
       viewHolder.question1InListRowDetailsImageView.setVisibility(View.INVISIBLE); 
       // Every widget is hidden first because a recycled row still shows the previous row's state;
       // without this, a slot that is null here, or a check mark from a guessed question, would
       // stay visible.
       viewHolder.question2InListRowDetailsImageView.setVisibility(View.INVISIBLE);
       viewHolder.question3InListRowDetailsImageView.setVisibility(View.INVISIBLE);
       viewHolder.question1InListRowDetailsTextView.setVisibility(View.INVISIBLE);
       viewHolder.question2InListRowDetailsTextView.setVisibility(View.INVISIBLE);
       viewHolder.question3InListRowDetailsTextView.setVisibility(View.INVISIBLE);
       viewHolder.checkImage1InListRowDetailsImageView.setVisibility(View.INVISIBLE);
       viewHolder.checkImage2InListRowDetailsImageView.setVisibility(View.INVISIBLE);
       viewHolder.checkImage3InListRowDetailsImageView.setVisibility(View.INVISIBLE);
        
       ImageView currentImageView = null;
       TextView currentTextView = null;
       ImageView currentCheckImageView = null;

        // For a row [q1, q2, null], slots 0 and 1 are filled and slot 2 stays hidden from the
        // reset above.
        for(int i=0; i< questionsInRow.length; i++) {
        	if (questionsInRow[i] != null) {
            	/**
            	* В соответствии с локальным номером совершаемого запроса в ListView заполняем элементы компоновки соответствующими данными
            	*/
        		switch (i) {
        			case 0: currentImageView = viewHolder.question1InListRowDetailsImageView; currentTextView = viewHolder.question1InListRowDetailsTextView; currentCheckImageView = viewHolder.checkImage1InListRowDetailsImageView; break;
        			case 1: currentImageView = viewHolder.question2InListRowDetailsImageView; currentTextView = viewHolder.question2InListRowDetailsTextView; currentCheckImageView = viewHolder.checkImage2InListRowDetailsImageView; break;
        			case 2: currentImageView = viewHolder.question3InListRowDetailsImageView; currentTextView = viewHolder.question3InListRowDetailsTextView; currentCheckImageView = viewHolder.checkImage3InListRowDetailsImageView; break;
        			default: currentImageView = null; currentTextView = null; currentCheckImageView = null; break;
        		}
            	
        		// The four map and flag modes show the question as an image; every other mode
        		// shows its text, and the widget of the other kind stays hidden.
        		if ((Game.mainMode == MainGameMode.STATE_NAME_BY_MAP) || 
            		(Game.mainMode == MainGameMode.CAPITAL_NAME_BY_MAP) ||
            		(Game.mainMode == MainGameMode.STATE_NAME_BY_FLAG) ||
            		(Game.mainMode == MainGameMode.CAPITAL_NAME_BY_FLAG)) { 
            
		        	/**
		        	 * В данном случае делаем видимой ImageView и делаем невидимой TextView
		        	 */
		        	currentImageView.setVisibility(View.VISIBLE);
		        	currentImageView.setImageDrawable(questionsInRow[i].getImage());
		        	if (!questionsInRow[i].isAlreadyGuessed()) {
		        		// An unguessed image is drawn in greyscale through the shared filter.
		        		currentImageView.setColorFilter(filter);
		        	}		        	
		        	else {
		        		// Clearing is needed because a recycled image view may still carry the
		        		// greyscale filter from an unguessed question it showed before.
		        		currentImageView.clearColorFilter();
		        		currentCheckImageView.setVisibility(View.VISIBLE);
		        	}
		        	// The tag is what the click listener reads to know which question to open.
		        	currentImageView.setTag(questionsInRow[i].getNumber());
		        	currentImageView.setOnClickListener(questionInListRowDetailsOnClickListener);
        		}
        		else {
		        	/**
		        	* В данном случае делаем видимой TextView и делаем невидимой ImageView
		        	*/
		            currentTextView.setVisibility(View.VISIBLE);
		            currentTextView.setText(questionsInRow[i].getText());
			        // In text modes a guessed question is marked only by the check image; the text
			        // itself is unchanged.
			        if (questionsInRow[i].isAlreadyGuessed()) {
			        	currentCheckImageView.setVisibility(View.VISIBLE);
			        }
		           	currentTextView.setTag(questionsInRow[i].getNumber());
		           	currentTextView.setOnClickListener(questionInListRowDetailsOnClickListener);	       
        		}
        	}
        }
        
        return result;
		
    }

    @Override
    public void onClick(View v) {

    }
    
}
