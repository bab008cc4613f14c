package com.tallafen.englishlearninglounge.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A ZREORDERINGLIST row. number is ZQUESTIONNO, the answer key "Question_no_<number>";
 * choices holds the words of question, shuffled, and the words put back in order, joined by
 * spaces, give question. audioState is the audio control state: 0 initial, 1 play, 2 pause,
 * 3 stop.
 */
public class ReorderingQuestion implements Parcelable {
    public int number;
    public int questionTypeNO;
    public int quizWeighting;
    public int timeLimit;
    public int unitNO;
    public int bookMarked;
    public int audioState;
    public String audioFile;
    public String fullTextCode;
    public String imageCode;
    public String imageFile;
    public String isActive;
    public String levelName;
    public String question;
    public String questionType;
    public String review;
    public String tagText;
    public String title;
    public String unitType;
    public ArrayList<String> choices;

    public ReorderingQuestion() {
    }

    protected ReorderingQuestion(Parcel in) {
        number = in.readInt();
        questionTypeNO = in.readInt();
        quizWeighting = in.readInt();
        timeLimit = in.readInt();
        unitNO = in.readInt();
        bookMarked = in.readInt();
        audioState = in.readInt();
        audioFile = in.readString();
        fullTextCode = in.readString();
        imageCode = in.readString();
        imageFile = in.readString();
        isActive = in.readString();
        levelName = in.readString();
        question = in.readString();
        questionType = in.readString();
        review = in.readString();
        tagText = in.readString();
        title = in.readString();
        unitType = in.readString();
        choices = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(number);
        dest.writeInt(questionTypeNO);
        dest.writeInt(quizWeighting);
        dest.writeInt(timeLimit);
        dest.writeInt(unitNO);
        dest.writeInt(bookMarked);
        dest.writeInt(audioState);
        dest.writeString(audioFile);
        dest.writeString(fullTextCode);
        dest.writeString(imageCode);
        dest.writeString(imageFile);
        dest.writeString(isActive);
        dest.writeString(levelName);
        dest.writeString(question);
        dest.writeString(questionType);
        dest.writeString(review);
        dest.writeString(tagText);
        dest.writeString(title);
        dest.writeString(unitType);
        dest.writeStringList(choices);
    }

    @Override
    public int describeContents() {
        return 0;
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
