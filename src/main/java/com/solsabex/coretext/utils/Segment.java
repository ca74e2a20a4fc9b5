package com.solsabex.coretext.utils;

/**
 * A piece of text with a type; type is -1 until set.
 */
public class Segment {
    private int type = -1;
    private String text;
    /**
     * Defaults to true; only the three-argument constructor can change it.
     */
    private boolean visible = true; // 是否需要渲染

    public Segment() {
    }

    public Segment(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public Segment(int type, String text, boolean visible) {
        this.type = type;
        this.text = text;
        this.visible = visible;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isVisible() {
        return visible;
    }

}
