/*
 * Scores a finished test from the answers kept in SharedPreferences, shows the totals, and for
 * unit tests stores the best score and shows unit and level averages. onCreate reads the test type
 * and question list from the intent extras and compares each question's stored answer with its
 * key, counting into correctCount. For every type except "level_test", percentage then sets a
 * letter grade and is written to the ZSCORELIST table through DatabaseManager. A level test
 * instead shows a proficiency message on its own layout and is not saved. The review button passes
 * the same list on to ReviewActivity.
 */
package com.tallafen.englishlearninglounge;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallafen.englishlearninglounge.utils.AppConfig;
import com.tallafen.englishlearninglounge.utils.ColumnQuestion;
import com.tallafen.englishlearninglounge.utils.DatabaseManager;
import com.tallafen.englishlearninglounge.utils.EditingQuestion;
import com.tallafen.englishlearninglounge.utils.GapFillQuestion;
import com.tallafen.englishlearninglounge.utils.MultipleChoiceQuestion;
import com.tallafen.englishlearninglounge.utils.ReorderingQuestion;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ResultActivity extends AppCompatActivity {
    /**
     * Static handle set in onCreate so ReviewActivity's unit page button can finish this screen
     * from outside.
     */
    public static Activity currentActivity;
    private ArrayList<MultipleChoiceQuestion> multipleChoiceQuestions;
    private ArrayList<GapFillQuestion> gapFillQuestions;
    private ArrayList<EditingQuestion> editingQuestions;
    private ArrayList<ReorderingQuestion> reorderingQuestions;
    private ArrayList<ColumnQuestion> matchingQuestions;
    private RelativeLayout scoreBoardLayout;
    private RelativeLayout levelTestLayout;
    private Button unitPageButton, reviewButton;
    private TextView totalQuestionText, correctAnswerText, wrongAnswerText, percentageText, gradeText, averageUnitPercentageText, averageLevelPercentageText;
    private DatabaseManager scoreDatabase;
    /**
     * Incremented by whichever type branch runs, then reused for the wrong count, the proficiency
     * band and the stored ZCORRECTANSNUM and ZWRONGANSNUM columns.
     */
    private int correctCount = 0;
    /**
     * Set only by the unit-test branches; a level test leaves it at 0.0 because grading and saving
     * are skipped for that type.
     */
    private double percentage;
    private String levelName, unitName, questionType;
    /**
     * Stays 0.0 unless an existing score row is read, so a first attempt at any percentage above
     * zero counts as higher.
     */
    private double previousScore;
    private Bundle extras;
    private int totalQuestions;
    private SharedPreferences preferences;

    /**
     * Finishes the static TestActivity instance as well, so going back returns past the finished
     * test instead of into it.
     */
    @Override
    public void onBackPressed() {
        TestActivity.currentActivity.finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = ResultActivity.this;
        setContentView(R.layout.activity_result);

        scoreBoardLayout = (RelativeLayout) findViewById(R.id.layout_score_board);
        levelTestLayout = (RelativeLayout) findViewById(R.id.layout_score_board_level_test);
        unitPageButton = (Button) findViewById(R.id.button_unit_page);
        reviewButton = (Button) findViewById(R.id.button_review);
        totalQuestionText = (TextView) findViewById(R.id.tv_total_question);
        correctAnswerText = (TextView) findViewById(R.id.tv_correct_answer);
        wrongAnswerText = (TextView) findViewById(R.id.tv_wrong_answer);
        percentageText = (TextView) findViewById(R.id.tv_percentage);
        gradeText = (TextView) findViewById(R.id.tv_grade);
        averageUnitPercentageText = (TextView) findViewById(R.id.tv_average_unit_percentage);
        averageLevelPercentageText = (TextView) findViewById(R.id.tv_average_level_percentage);

        // The same "learning_app" preferences the answers are read from, keyed "Question_no_" plus
        // the question number.
        preferences = getSharedPreferences("learning_app", Context.MODE_PRIVATE);
        // get input data from last intent
        extras = getIntent().getExtras();

        // Level, unit and question type together select the single score row that is read, updated
        // or inserted below.
        levelName = extras.getString("level_name");
        unitName = extras.getString("unit_name");
        questionType = extras.getString("question_type");
        scoreDatabase = DatabaseManager.getInstance(getApplicationContext());
        if (AppConfig.debug) {
            Log.e("ResultActivity", "Test Type "+extras.getString("test_type"));
            Log.e("ResultActivity", "Level name " + levelName);
            Log.e("ResultActivity", "Unit name " + unitName);
        }
        // The "test_type" extra picks the question class and the rule used to compare answers; an
        // unknown type leaves every count at zero.
        if (extras.getString("test_type").equals("Multiple choice")) {
            multipleChoiceQuestions = new ArrayList<>();
            multipleChoiceQuestions = extras.getParcelableArrayList("arraylist");
            totalQuestions = multipleChoiceQuestions.size();
            totalQuestionText.setText(String.valueOf(multipleChoiceQuestions.size()));
            for (int i = 0; i < multipleChoiceQuestions.size(); i++) {
                MultipleChoiceQuestion item = multipleChoiceQuestions.get(i);
                // A question with no stored answer reads as "", which counts as wrong unless the
                // key itself is empty.
                String selectedAnswer = preferences.getString("Question_no_" + item.number, "");
                if (item.answer.equals(selectedAnswer)) {
                    correctCount++;
                }
            }
            correctAnswerText.setText(String.valueOf(correctCount));
            wrongAnswerText.setText(String.valueOf(totalQuestions - correctCount));
            // Multiplying by 100.0 forces floating point division, so 7 of 10 gives 70.0 rather
            // than an integer result; with no questions the division gives NaN and no grade branch
            // below matches.
            percentage = (correctCount * 100.0) / totalQuestions;

            // Display only: 2 of 3 is 66.67 and shows as "67 %", while the unrounded value is
            // graded and stored.
            percentageText.setText(String.valueOf(Math.round(percentage))+" %");
        } else if (extras.getString("test_type").equals("Gap fill")) {
            gapFillQuestions = new ArrayList<>();
            gapFillQuestions = extras.getParcelableArrayList("arraylist");
            totalQuestions = gapFillQuestions.size();
            totalQuestionText.setText(String.valueOf(gapFillQuestions.size()));
            for (int i = 0; i < gapFillQuestions.size(); i++) {
                GapFillQuestion item = gapFillQuestions.get(i);
                // Gap fill answers are typed, so surrounding spaces are trimmed and case is
                // ignored before comparing.
                String selectedAnswer = preferences.getString("Question_no_" + item.number, "").trim();
                // The alternative is checked only when it is non-empty, so an unanswered question
                // ("") cannot match a blank alternative.
                if (item.answer.equalsIgnoreCase(selectedAnswer)||(!item.alternativeAnswer.equals("")&&item.alternativeAnswer.equalsIgnoreCase(selectedAnswer))) {
                    correctCount++;
                }
            }
            correctAnswerText.setText(String.valueOf(correctCount));
            wrongAnswerText.setText(String.valueOf(totalQuestions - correctCount));
            percentage = (correctCount * 100.0) / totalQuestions;

            percentageText.setText(String.valueOf(Math.round(percentage))+" %");
        } else if (extras.getString("test_type").equals("Editing")) {
            editingQuestions = new ArrayList<>();
            editingQuestions = extras.getParcelableArrayList("arraylist");
            totalQuestions = editingQuestions.size();
            totalQuestionText.setText(String.valueOf(editingQuestions.size()));
            for (int i = 0; i < editingQuestions.size(); i++) {
                EditingQuestion item = editingQuestions.get(i);
                String selectedAnswer = preferences.getString("Question_no_" + item.number, "");
                // Editing answers ignore case but are not trimmed, so a trailing space makes an
                // answer wrong.
                if (item.answer.equalsIgnoreCase(selectedAnswer)) {
                    correctCount++;
                }
            }
            correctAnswerText.setText(String.valueOf(correctCount));
            wrongAnswerText.setText(String.valueOf(totalQuestions - correctCount));
            percentage = (correctCount * 100.0) / totalQuestions;

            percentageText.setText(String.valueOf(Math.round(percentage))+" %");
        } else if (extras.getString("test_type").equals("Reordering")) {
            reorderingQuestions = new ArrayList<>();
            reorderingQuestions = extras.getParcelableArrayList("arraylist");

            totalQuestions = reorderingQuestions.size();
            totalQuestionText.setText(String.valueOf(reorderingQuestions.size()));
            for (int i = 0; i < reorderingQuestions.size(); i++) {
                ReorderingQuestion item = reorderingQuestions.get(i);
                String selectedAnswer = preferences.getString("Question_no_" + item.number, "");
                // A reordering answer is correct only when the stored text equals the question's
                // own text exactly.
                if (item.question.equals(selectedAnswer)) {
                    correctCount++;
                }
            }
            correctAnswerText.setText(String.valueOf(correctCount));
            wrongAnswerText.setText(String.valueOf(totalQuestions - correctCount));
            percentage = (correctCount * 100.0) / totalQuestions;

            percentageText.setText(String.valueOf(Math.round(percentage))+" %");
        } else if (extras.getString("test_type").equals("Matching")) {
            matchingQuestions = new ArrayList<>();
            matchingQuestions = extras.getParcelableArrayList("arraylist");

            totalQuestions = matchingQuestions.size();
            totalQuestionText.setText(String.valueOf(matchingQuestions.size()));
            for (int i = 0; i < matchingQuestions.size(); i++) {
                ColumnQuestion item = matchingQuestions.get(i);
                String selectedAnswer = preferences.getString("Question_no_" + item.number, "");
                // Matching compares the stored choice with the right-column text of the pair,
                // case-sensitively.
                if (item.rightText.equals(selectedAnswer)) {
                    correctCount++;
                }
            }
            correctAnswerText.setText(String.valueOf(correctCount));
            wrongAnswerText.setText(String.valueOf(totalQuestions - correctCount));
            percentage = (correctCount * 100.0) / totalQuestions;

            percentageText.setText(String.valueOf(Math.round(percentage))+" %");
        } else if (extras.getString("test_type").equals("level_test")) {
            // A level test uses its own score board, which has no grade or average fields.
            scoreBoardLayout.setVisibility(View.GONE);
            levelTestLayout.setVisibility(View.VISIBLE);

            // Rebinding these fields makes the setText calls below write to the level-test views
            // rather than the hidden unit board.
            totalQuestionText = (TextView) findViewById(R.id.tv_total_question_level_test);
            correctAnswerText = (TextView) findViewById(R.id.tv_correct_answer_level_test);
            wrongAnswerText = (TextView) findViewById(R.id.tv_wrong_answer_level_test);
            TextView proficiencyLevel = (TextView) findViewById(R.id.tv_user_level);

            // From a level test this button leads back to the app's main screen rather than a unit
            // page, so its label changes.
            unitPageButton.setText(getResources().getString(R.string.my_app));

            gapFillQuestions = new ArrayList<>();
            gapFillQuestions = extras.getParcelableArrayList("arraylist");
            totalQuestions = gapFillQuestions.size();
            totalQuestionText.setText(String.valueOf(gapFillQuestions.size()));
            for (int i = 0; i < gapFillQuestions.size(); i++) {
                GapFillQuestion item = gapFillQuestions.get(i);
                String selectedAnswer = preferences.getString("Question_no_" + item.number, "").trim();
                if (item.answer.equalsIgnoreCase(selectedAnswer)||(!item.alternativeAnswer.equals("")&&item.alternativeAnswer.equalsIgnoreCase(selectedAnswer))) {
                    correctCount++;
                }
            }
            correctAnswerText.setText(String.valueOf(correctCount));
            wrongAnswerText.setText(String.valueOf(totalQuestions - correctCount));


            // the number of correct answers decides the proficiency level shown
            if (correctCount < 12) {
                proficiencyLevel.setText(getResources().getString(R.string.beginner_message));
            } else if (correctCount < 18 && correctCount > 11) {
                proficiencyLevel.setText(getResources().getString(R.string.elementary_message));
            } else if (correctCount < 22 && correctCount > 17) {
                proficiencyLevel.setText(getResources().getString(R.string.pre_intermediate_message));
            } else if (correctCount < 26 && correctCount > 21) {
                proficiencyLevel.setText(getResources().getString(R.string.intermediate_message));
            } else if (correctCount < 31 && correctCount > 25) {
                proficiencyLevel.setText(getResources().getString(R.string.upper_intermediate_message));
            } else if (correctCount > 30) {
                proficiencyLevel.setText(getResources().getString(R.string.advanced_message));
            }
        }


        // Grading and saving apply only to unit tests.
        if(!extras.getString("test_type").equals("level_test")) {
            // Grade bands on the unrounded percentage: below 40 E, 40–49.99 D, 50–59.99 C,
            // 60–74.99 B, 75–100 A; 70.0 gives B and 74.9 also gives B.
            if (percentage < 40) {
                gradeText.setText("E");
            } else if (percentage >= 40 && percentage < 50) {
                gradeText.setText("D");
            } else if (percentage >= 50 && percentage < 60) {
                gradeText.setText("C");
            } else if (percentage >= 60 && percentage < 75) {
                gradeText.setText("B");
            } else if (percentage >= 75 && percentage <= 100) {
                gradeText.setText("A");
            }


            // The database must be open for the score query, the write and the two average
            // lookups, and is closed only after all of them.
            scoreDatabase.open();
            if (scoreDatabase.hasScore(levelName, unitName, questionType)) {
                // Reads the stored row for this level, unit and lesson type so the new percentage
                // can be compared with it.
                Cursor cursor = scoreDatabase.database.rawQuery("Select * from ZSCORELIST  where ZLEVELNAME=? and  ZUNITNAME=? and ZLESSONTYPE=?",
                        new String[]{String.valueOf(levelName), String.valueOf(unitName), String.valueOf(questionType)});
                if (!cursor.isLast()) {
                    // If several rows match, the loop leaves previousScore holding the last row's
                    // value.
                    while (cursor.moveToNext()) {
                        previousScore = cursor.getDouble(cursor.getColumnIndex("ZSCOREVALUE"));
                    }
                }
                cursor.close();
                // only a better score replaces the stored one
                if (percentage > previousScore) {

                    // The timestamp uses a fixed US locale, so month names and the AM/PM marker
                    // are English on every device.
                    DateFormat df = new SimpleDateFormat("MMM dd, yyyy - hh:mm:ss aaa", Locale.US);
                    Calendar cal = Calendar.getInstance();
                    String reportDate = df.format(cal.getTime());
                    if (AppConfig.debug) {
                        Log.e("ResultActivity", reportDate);
                    }
                    try {
                        // Percentage, timestamp and counts are written into the SQL text, while
                        // the row key is passed as bound arguments.
                        String updateQuery = "Update ZSCORELIST  set ZSCOREVALUE= " + percentage + ", ZTIMESTAMP='" + reportDate
                                + "',ZCORRECTANSNUM=" + correctCount + ",ZWRONGANSNUM=" + (totalQuestions - correctCount)
                                + "  where  ZLEVELNAME=? and  ZUNITNAME=? and ZLESSONTYPE=?";
                        scoreDatabase.database.execSQL(updateQuery,
                                new Object[]{String.valueOf(levelName), String.valueOf(unitName), String.valueOf(questionType)});
                    } catch (SQLiteException se) {
                        // A failed update is only logged, and the screen goes on to show the
                        // averages.
                        Log.e("error", String.valueOf(se));
                    }
                }

            } else {
                // First attempt for this level, unit and lesson type: a new row is inserted with
                // the full result.
                DateFormat df = new SimpleDateFormat("MMM dd, yyyy - hh:mm:ss aaa", Locale.US);
                Calendar cal = Calendar.getInstance();
                String reportDate = df.format(cal.getTime());
                if (AppConfig.debug) {
                    Log.e("ResultActivity", reportDate);
                }
                ContentValues initialValues = new ContentValues();
                initialValues.put("ZTIMESTAMP", reportDate);
                // The unit number comes from the intent extras, read as 0 if it was not sent.
                initialValues.put("ZUNITNO", extras.getInt("unit_no"));
                initialValues.put("ZCORRECTANSNUM", correctCount);
                initialValues.put("ZLESSONTYPE", questionType);
                initialValues.put("ZLEVELNAME", levelName);
                initialValues.put("ZSCOREVALUE", percentage);
                initialValues.put("ZUNITNAME", unitName);
                initialValues.put("ZWRONGANSNUM", (totalQuestions - correctCount));

                DatabaseManager.log("tableName: " + "ZSCORELIST");

                try {
                    scoreDatabase.database.insert("ZSCORELIST", null, initialValues);
                } catch (SQLiteException se) {
                    se.printStackTrace();
                }

            }

            if (AppConfig.debug) {
                Log.e("ResultActivity", "Previous Score " + previousScore);
            }

            // The averages are read after the write, so they include this attempt when it was
            // saved; null and 0.0 both show "0 %".
            if (scoreDatabase.getUnitAverage(levelName, unitName) != null && !scoreDatabase.getUnitAverage(levelName, unitName).equals(0.0)) {
                averageUnitPercentageText.setText(Math.round(scoreDatabase.getUnitAverage(levelName, unitName)) + " %");
            } else {
                averageUnitPercentageText.setText("0 %");
            }

            // Same rule for the level-wide average, using only the level name.
            if (scoreDatabase.getLevelAverage(levelName) != null && !scoreDatabase.getLevelAverage(levelName).equals(0.0)) {
                averageLevelPercentageText.setText(Math.round(scoreDatabase.getLevelAverage(levelName)) + " %");
            } else {
                averageLevelPercentageText.setText("0 %");
            }

            scoreDatabase.close();
        }

        // Leaves through onBackPressed, so TestActivity is finished too.
        unitPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Forwards the test type and the same question list so ReviewActivity can pick the
        // matching pager adapter.
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Bundle sendBundle = new Bundle();

                sendBundle.putString("test_type", extras.getString("test_type"));
                if (extras.getString("test_type").equals("Multiple choice")) {
                    sendBundle.putParcelableArrayList("arraylist", multipleChoiceQuestions);
                } else if (extras.getString("test_type").equals("Gap fill")) {
                    sendBundle.putParcelableArrayList("arraylist", gapFillQuestions);
                } else if (extras.getString("test_type").equals("Editing")) {
                    sendBundle.putParcelableArrayList("arraylist", editingQuestions);
                } else if (extras.getString("test_type").equals("Reordering")) {
                    sendBundle.putParcelableArrayList("arraylist", reorderingQuestions);
                } else if (extras.getString("test_type").equals("Matching")) {
                    sendBundle.putParcelableArrayList("arraylist", matchingQuestions);
                } else if (extras.getString("test_type").equals("level_test")) {
                    // A level test is built from gap fill questions, so that list is what gets
                    // reviewed.
                    sendBundle.putParcelableArrayList("arraylist", gapFillQuestions);

                }

                Intent intent = new Intent(ResultActivity.this, ReviewActivity.class);
                intent.putExtras(sendBundle);
                startActivity(intent);
            }
        });
    }
}
