/*
 * Adds the page-level fields to QuizQuestion's parcel layout: the Parcel constructor and
 * writeToParcel each call super first, then handle audioState, imageFile and question in the same
 * order, so subclasses append their own fields after these.
 */
package com.tallafen.englishlearninglounge.utils;

import android.os.Parcel;

/**
 * A quiz row shown on a pager page of its own (all but the matching grid): its question text,
 * its image and audioState, the audio control state: 0 initial, 1 play, 2 pause, 3 stop.
 */
public abstract class PagedQuestion extends QuizQuestion {
    public int audioState;
    public String imageFile;
    public String question;

    protected PagedQuestion() {
    }

    protected PagedQuestion(Parcel in) {
        super(in);
        audioState = in.readInt();
        imageFile = in.readString();
        question = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(audioState);
        dest.writeString(imageFile);
        dest.writeString(question);
    }
}
