/*
 * Plain data holder with no behaviour; score is a double, while the answer counts are whole
 * numbers.
 */
package com.tallafen.englishlearninglounge.utils;

/**
 * One saved score of a lesson.
 */
public class LessonItem {
    public String timestamp;
    public String lessonType;
    public String level;
    public String unitName;
    public int unitNO;
    public int correctAnswers;
    public int wrongAnswers;
    public double score;
}
