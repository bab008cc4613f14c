/*
 * Plain data holder for one grammar page, with no behaviour of its own.
 */
package com.tallafen.englishlearninglounge.utils;

/**
 * One page of a unit's grammar explanation; content is HTML.
 */
public class GrammarExplanation {
    public String title;
    public String content;
    public int pageNo;
}
