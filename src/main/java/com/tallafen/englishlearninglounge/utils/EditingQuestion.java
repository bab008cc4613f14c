package com.tallafen.englishlearninglounge.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A ZEDITINGLIST row. number is ZQUESTIONNO, the answer key "Question_no_<number>"; choices
 * holds the words of question and answer is the wrong word to tap. audioState is the audio
 * control state: 0 initial, 1 play, 2 pause, 3 stop.
 */
public class EditingQuestion implements Parcelable {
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
    public String answer;
    public String wrongWord2;
    public ArrayList<Choice> choices;

    public EditingQuestion() {
    }

    protected EditingQuestion(Parcel in) {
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
        answer = in.readString();
        wrongWord2 = in.readString();
        choices = in.createTypedArrayList(Choice.CREATOR);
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
        dest.writeString(answer);
        dest.writeString(wrongWord2);
        dest.writeTypedList(choices);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
