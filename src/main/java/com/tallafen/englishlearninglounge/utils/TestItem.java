/*
 * Plain data holder of three strings with no behaviour.
 */
package com.tallafen.englishlearninglounge.utils;

/**
 * One test of a unit: its question type, its title and the kind of exercise.
 */
public class TestItem {
    public String type;
    public String title;
    public String exerciseType;
}
