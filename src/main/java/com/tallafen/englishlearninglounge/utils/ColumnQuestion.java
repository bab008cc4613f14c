/*
 * Adds the left and right text of a matching pair to QuizQuestion. Both are carried through a
 * Parcel after the fields QuizQuestion writes.
 */
package com.tallafen.englishlearninglounge.utils;

import android.os.Parcel;

/**
 * A ZMATCHING row: one pair of the matching grid; leftText is matched to rightText, the right
 * answer.
 */
public class ColumnQuestion extends QuizQuestion {
    public String leftText;
    public String rightText;

    public ColumnQuestion() {
    }

    protected ColumnQuestion(Parcel in) {
        // super(in) must read first because writeToParcel writes the superclass fields before
        // leftText and rightText. Changing either order garbles the fields read after the change.
        super(in);
        leftText = in.readString();
        rightText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(leftText);
        dest.writeString(rightText);
    }

    /**
     * Without its own CREATOR, Parcel would use an inherited one, if any, and rebuild the wrong
     * type.
     */
    public static final Creator<ColumnQuestion> CREATOR = new Creator<ColumnQuestion>() {
        @Override
        public ColumnQuestion createFromParcel(Parcel in) {
            return new ColumnQuestion(in);
        }

        @Override
        public ColumnQuestion[] newArray(int size) {
            return new ColumnQuestion[size];
        }
    };
}
