/*
 * Single-method callback that carries only the tapped image's name.
 */
package com.tallafen.englishlearninglounge.utils;

/**
 * Told when the image of a question is tapped; imageName is its file under "Images/".
 */
public interface ImageClickListener {
    void onImageClick(String imageName);
}
