package com.tallafen.englishlearninglounge.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A ZMULTIPLECHOICELIST row. number is ZQUESTIONNO, the answer key "Question_no_<number>";
 * answer is the correct choice and choices holds it with the non-empty wrong choices, shuffled.
 * audioState is the audio control state: 0 initial, 1 play, 2 pause, 3 stop.
 */
public class MultipleChoiceQuestion implements Parcelable {
    public int number;
    public int questionTypeNO;
    public int quizWeighting;
    public int timeLimit;
    public int unitNO;
    public int bookMarked;
    public int numberOfWrong;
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
    public String wrongChoice1;
    public String wrongChoice2;
    public String wrongChoice3;
    public String wrongChoice4;
    public ArrayList<String> choices;

    public MultipleChoiceQuestion() {
    }

    protected MultipleChoiceQuestion(Parcel in) {
        number = in.readInt();
        questionTypeNO = in.readInt();
        quizWeighting = in.readInt();
        timeLimit = in.readInt();
        unitNO = in.readInt();
        bookMarked = in.readInt();
        numberOfWrong = in.readInt();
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
        wrongChoice1 = in.readString();
        wrongChoice2 = in.readString();
        wrongChoice3 = in.readString();
        wrongChoice4 = in.readString();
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
        dest.writeInt(numberOfWrong);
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
        dest.writeString(wrongChoice1);
        dest.writeString(wrongChoice2);
        dest.writeString(wrongChoice3);
        dest.writeString(wrongChoice4);
        dest.writeStringList(choices);
    }

    @Override
    public int describeContents() {
        return 0;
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
