package com.tallafen.englishlearninglounge.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A ZMATCHING row: one pair of the matching grid. number is ZQUESTIONNO, the answer key
 * "Question_no_<number>"; leftText is matched to rightText, the right answer.
 */
public class ColumnQuestion implements Parcelable {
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
    public String leftText;
    public String rightText;

    public ColumnQuestion() {
    }

    protected ColumnQuestion(Parcel in) {
        number = in.readInt();
        questionTypeNO = in.readInt();
        quizWeighting = in.readInt();
        timeLimit = in.readInt();
        unitNO = in.readInt();
        bookMarked = in.readInt();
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
        leftText = in.readString();
        rightText = in.readString();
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
        dest.writeString(leftText);
        dest.writeString(rightText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
