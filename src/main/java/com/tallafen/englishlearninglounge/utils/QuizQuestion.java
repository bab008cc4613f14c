/*
 * Base of the quiz row models, holding the columns they share and the first part of their parcel
 * layout. The Parcel constructor reads six ints and then ten strings, in the same order that
 * writeToParcel writes them. Subclasses call both methods through super before handling their own
 * fields. A field added here must go at the same spot in both methods, or every subclass's fields
 * would be read from the wrong place.
 */
package com.tallafen.englishlearninglounge.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The columns every quiz row has, shared by the five question models: number is ZQUESTIONNO,
 * the answer key "Question_no_<number>". Each model parcels these first, then its own fields.
 */
public abstract class QuizQuestion implements Parcelable {
    public int number;
    public int questionTypeNO;
    public int quizWeighting;
    public int timeLimit;
    public int unitNO;
    public int bookMarked;
    public String audioFile;
    public String fullTextCode;
    public String imageCode;
    public String isActive;
    public String levelName;
    public String questionType;
    public String review;
    public String tagText;
    public String title;
    public String unitType;

    /**
     * Lets subclasses build a row field by field before it is ever parcelled.
     */
    protected QuizQuestion() {
    }

    protected QuizQuestion(Parcel in) {
        number = in.readInt();
        questionTypeNO = in.readInt();
        quizWeighting = in.readInt();
        timeLimit = in.readInt();
        unitNO = in.readInt();
        bookMarked = in.readInt();
        // The strings follow the ints; a null string written with writeString reads back as null.
        audioFile = in.readString();
        fullTextCode = in.readString();
        imageCode = in.readString();
        isActive = in.readString();
        levelName = in.readString();
        questionType = in.readString();
        review = in.readString();
        tagText = in.readString();
        title = in.readString();
        unitType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(number);
        dest.writeInt(questionTypeNO);
        dest.writeInt(quizWeighting);
        dest.writeInt(timeLimit);
        dest.writeInt(unitNO);
        dest.writeInt(bookMarked);
        dest.writeString(audioFile);
        dest.writeString(fullTextCode);
        dest.writeString(imageCode);
        dest.writeString(isActive);
        dest.writeString(levelName);
        dest.writeString(questionType);
        dest.writeString(review);
        dest.writeString(tagText);
        dest.writeString(title);
        dest.writeString(unitType);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
