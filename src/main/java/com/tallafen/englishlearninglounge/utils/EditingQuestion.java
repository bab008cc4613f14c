/*
 * Holds an editing question's words as Choice objects together with answer and wrongWord2. All are
 * carried through a Parcel after the fields of PagedQuestion.
 */
package com.tallafen.englishlearninglounge.utils;

import android.os.Parcel;

import java.util.ArrayList;

/**
 * A ZEDITINGLIST row: choices holds the words of question and answer is the wrong word to tap.
 */
public class EditingQuestion extends PagedQuestion {
    public String answer;
    public String wrongWord2;
    public ArrayList<Choice> choices;

    public EditingQuestion() {
    }

    protected EditingQuestion(Parcel in) {
        // Fields are read in the order writeToParcel writes them, superclass fields first. A new
        // field must go at the same place in both methods.
        super(in);
        answer = in.readString();
        wrongWord2 = in.readString();
        // The list is rebuilt with Choice.CREATOR, keeping each word's selected mark, and a null
        // list comes back as null.
        choices = in.createTypedArrayList(Choice.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(answer);
        dest.writeString(wrongWord2);
        dest.writeTypedList(choices);
    }

    /**
     * Its own CREATOR makes unparceling return an EditingQuestion rather than a superclass object.
     */
    public static final Creator<EditingQuestion> CREATOR = new Creator<EditingQuestion>() {
        @Override
        public EditingQuestion createFromParcel(Parcel in) {
            return new EditingQuestion(in);
        }

        @Override
        public EditingQuestion[] newArray(int size) {
            return new EditingQuestion[size];
        }
    };
}
