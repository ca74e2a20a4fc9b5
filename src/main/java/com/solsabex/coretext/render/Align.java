/*
 * Three horizontal alignment choices for a paragraph's lines.
 */
package com.solsabex.coretext.render;

/**
 * 段落的水平对齐方式
 */
public enum Align {
    LEFT, CENTER, RIGHT
}
