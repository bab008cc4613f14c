/*
 * Holds one multiple-choice quiz row and carries it across a Parcel. The Parcel constructor reads
 * fields back in exactly the order writeToParcel writes them. It reads the inherited PagedQuestion
 * and QuizQuestion fields through super first, then numberOfWrong, answer, the four wrong choices
 * and the choices list last.
 */
package com.tallafen.englishlearninglounge.utils;

import android.os.Parcel;

import java.util.ArrayList;

/**
 * A ZMULTIPLECHOICELIST row: answer is the correct choice and choices holds it with the
 * non-empty wrong choices, shuffled.
 */
public class MultipleChoiceQuestion extends PagedQuestion {
    public int numberOfWrong;
    public String answer;
    public String wrongChoice1;
    public String wrongChoice2;
    public String wrongChoice3;
    public String wrongChoice4;
    /**
     * Parcelled as a string list, so its order survives the trip; neither constructor here builds
     * or shuffles it.
     */
    public ArrayList<String> choices;

    public MultipleChoiceQuestion() {
    }

    protected MultipleChoiceQuestion(Parcel in) {
        super(in);
        numberOfWrong = in.readInt();
        answer = in.readString();
        wrongChoice1 = in.readString();
        wrongChoice2 = in.readString();
        wrongChoice3 = in.readString();
        wrongChoice4 = in.readString();
        // createStringArrayList gives back a new list, or null when a null list was written.
        choices = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(numberOfWrong);
        dest.writeString(answer);
        dest.writeString(wrongChoice1);
        dest.writeString(wrongChoice2);
        dest.writeString(wrongChoice3);
        dest.writeString(wrongChoice4);
        dest.writeStringList(choices);
    }

    public static final Creator<MultipleChoiceQuestion> CREATOR = new Creator<MultipleChoiceQuestion>() {
        @Override
        public MultipleChoiceQuestion createFromParcel(Parcel in) {
            return new MultipleChoiceQuestion(in);
        }

        @Override
        public MultipleChoiceQuestion[] newArray(int size) {
            return new MultipleChoiceQuestion[size];
        }
    };
}
