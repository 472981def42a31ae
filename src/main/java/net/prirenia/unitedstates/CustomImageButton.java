/*
 * An image button that shows its image in colour while clickable and in greyscale while not,
 * applied each time setClickable is called. A drawable must be set before that call, since
 * getDrawable() is used without a null check.
 */
package net.prirenia.unitedstates;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class CustomImageButton extends AppCompatImageButton {
	
	public CustomImageButton(Context context) {
		super(context);
	}

	public CustomImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	ColorMatrix matrix = null; 
	ColorMatrixColorFilter filter = null;

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		
		// mutate() gives this button its own drawable state, so other views with the same image
		// keep their colours.
		Drawable d = getDrawable().mutate();
		if (clickable) {
			d.setColorFilter(null);
		}
		else {
			
			// The greyscale filter is built on first use and reused afterwards.
			if (matrix == null) {
				matrix = new ColorMatrix();
				matrix.setSaturation(0);
				filter = new ColorMatrixColorFilter(matrix);
			}			
		    d.setColorFilter(filter);
		}
		
	}
	
}
