/*
 * Holds a typed piece of text, a flag for whether it should be drawn, and the Blocks built from
 * it; type starts at -1 and visible at true unless a constructor sets them.
 */
package com.solsabex.coretext.utils;

import com.solsabex.coretext.render.Block;

import java.util.ArrayList;
import java.util.List;

public class Segment {
    private int type = -1;
    private String text;
    private boolean visible = true; // 是否需要渲染
    private List<Block> children = new ArrayList<Block>();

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

    /**
     * The blocks a piece of markup was built into.
     */
    public List<Block> getChildren() {
        // The live list is returned, so changes made by the caller show up in this segment.
        return children;
    }

    public void addChild(Block block) {
        children.add(block);
    }
}
