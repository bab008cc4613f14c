/*
 * Single-method callback that passes a code rather than the text itself.
 */
package com.tallafen.englishlearninglounge.utils;

/**
 * Told when the text of a question is to be read; code is its ZFULLTEXTCODE.
 */
public interface ReadTextListener {
    void onReadText(String code);
}
