/*
 * Plain data holder with no behaviour; grade is kept as text and percent as a double.
 */
package com.tallafen.englishlearninglounge.utils;

/**
 * The progress of one level: the share of its lessons done and the grade of its average score.
 */
public class LevelProgress {
    public String name;
    public double percent;
    public String grade;
}
