/*
 * Plain holder of a level's id, name and icon file name.
 */
package com.tallafen.englishlearninglounge.utils;

/**
 * A level; thumbImage is the name of its icon under "Icon/" in the assets.
 */
public class Category {
    public int id;
    public String name;
    public String thumbImage;
}
