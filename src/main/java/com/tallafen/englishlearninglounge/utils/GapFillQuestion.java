/*
 * Holds one gap-fill quiz row and carries it across a Parcel: the Parcel constructor reads back
 * exactly what writeToParcel writes. It reads the PagedQuestion and QuizQuestion fields first
 * through super, then answer, alternativeAnswer and userCorrect, in that order.
 */
package com.tallafen.englishlearninglounge.utils;

import android.os.Parcel;

/**
 * A ZGAPFILLLIST or ZLEVELTEST row: the word of question holding "xxx" is the gap, answered by
 * answer or, when not empty, alternativeAnswer.
 */
public class GapFillQuestion extends PagedQuestion {
    public String answer;
    public String alternativeAnswer;
    public boolean userCorrect;

    public GapFillQuestion() {
    }

    protected GapFillQuestion(Parcel in) {
        super(in);
        answer = in.readString();
        alternativeAnswer = in.readString();
        // userCorrect travels as a single byte, 1 for true and 0 for false; any non-zero byte
        // reads back as true.
        userCorrect = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(answer);
        dest.writeString(alternativeAnswer);
        dest.writeByte((byte) (userCorrect ? 1 : 0));
    }

    public static final Creator<GapFillQuestion> CREATOR = new Creator<GapFillQuestion>() {
        @Override
        public GapFillQuestion createFromParcel(Parcel in) {
            return new GapFillQuestion(in);
        }

        @Override
        public GapFillQuestion[] newArray(int size) {
            return new GapFillQuestion[size];
        }
    };
}
