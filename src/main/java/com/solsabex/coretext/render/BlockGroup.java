/*
 * Holds an ordered list of child blocks and forwards drawing and stopping to each child. Children
 * draw in the order they were added, so later ones paint over earlier ones where they overlap.
 * getChildren hands out the live list, so changes made through it affect later draws.
 */
package com.solsabex.coretext.render;

import android.graphics.Canvas;

import com.solsabex.coretext.PageStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含若干子Block的组合元素，命中任一子元素即视为命中整个组
 */
public class BlockGroup extends Block {
    private List<Block> mChildren = new ArrayList<Block>();

    public BlockGroup(PageStyle env, String content) {
        super(env, content);
    }

    public void addChild(Block child) {
        mChildren.add(child);
    }

    @Override
    public List<Block> getChildren() {
        return mChildren;
    }

    @Override
    public void draw(Canvas canvas) {
        for (int i = 0; i < mChildren.size(); i++) {
            mChildren.get(i).draw(canvas);
        }
    }

    @Override
    public void stop() {
        for (int i = 0; i < mChildren.size(); i++) {
            mChildren.get(i).stop();
        }
    }
}
