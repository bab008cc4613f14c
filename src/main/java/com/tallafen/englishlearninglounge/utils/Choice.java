/*
 * Holds a word or cell text and whether it is picked. It is parcelable so lists of choices can
 * travel in a Bundle or Intent.
 */
package com.tallafen.englishlearninglounge.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One word of an editing question, or one cell of the matching grid; selected marks it as
 * picked.
 */
public class Choice implements Parcelable {
    public String text;
    public boolean selected;

    public Choice() {
    }

    protected Choice(Parcel in) {
        text = in.readString();
        // Fields are read in the order writeToParcel writes them: text, then selected as one byte,
        // 1 for true.
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors, so no special content flags are needed.
        return 0;
    }

    public static final Creator<Choice> CREATOR = new Creator<Choice>() {
        @Override
        public Choice createFromParcel(Parcel in) {
            return new Choice(in);
        }

        @Override
        public Choice[] newArray(int size) {
            return new Choice[size];
        }
    };
}
