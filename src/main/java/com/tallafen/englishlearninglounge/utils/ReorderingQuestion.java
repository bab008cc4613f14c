/*
 * Holds one reordering quiz row and carries it across a Parcel: after the inherited fields through
 * super, only the choices list is written and read, so both sides must keep that list as the last
 * item.
 */
package com.tallafen.englishlearninglounge.utils;

import android.os.Parcel;

import java.util.ArrayList;

/**
 * A ZREORDERINGLIST row: choices holds the words of question, shuffled, and the words put back
 * in order, joined by spaces, give question.
 */
public class ReorderingQuestion extends PagedQuestion {
    public ArrayList<String> choices;

    public ReorderingQuestion() {
    }

    protected ReorderingQuestion(Parcel in) {
        super(in);
        // A null list written by writeStringList reads back as null.
        choices = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(choices);
    }

    public static final Creator<ReorderingQuestion> CREATOR = new Creator<ReorderingQuestion>() {
        @Override
        public ReorderingQuestion createFromParcel(Parcel in) {
            return new ReorderingQuestion(in);
        }

        @Override
        public ReorderingQuestion[] newArray(int size) {
            return new ReorderingQuestion[size];
        }
    };
}
