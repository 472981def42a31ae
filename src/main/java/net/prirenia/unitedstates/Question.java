/*
 * Holds one quiz entry: its number, whether it was already guessed, an image and a text. All four
 * fields are set once in the constructor, never reassigned, and read only through getters.
 */
package net.prirenia.unitedstates;

import android.graphics.drawable.Drawable;

public class Question {
    private int number;
    private boolean isAlreadyGuessed;
    private Drawable image;
    private String text;

    public Question(int number, boolean isAlreadyGuessed, Drawable image, String text) {
        this.number = number;
        this.isAlreadyGuessed = isAlreadyGuessed;
        this.image = image;
        this.text = text;
    }

    public int getNumber() {
        return number;
    }

    public boolean isAlreadyGuessed() {
        return isAlreadyGuessed;
    }

    public Drawable getImage() {
        return image;
    }

    public String getText() {
        return text;
    }
}
