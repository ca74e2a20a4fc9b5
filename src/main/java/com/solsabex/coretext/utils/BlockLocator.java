/*
 * Hit-tests a point against a Column's top-level blocks in list order and returns the first one
 * that contains it, or null for a null column, an empty column or a miss.
 */
package com.solsabex.coretext.utils;

import com.solsabex.coretext.render.Block;
import com.solsabex.coretext.render.BlockGroup;
import com.solsabex.coretext.render.Column;

import java.util.List;

/**
 * 根据坐标，找到相对应的Block
 */
public class BlockLocator {
    public static Block findBlockAt(Column column, int x, int y) {
        if (column == null) {
            return null;
        }

        List<Block> blocks = column.getBlocks();
        if (blocks == null || blocks.isEmpty()) {
            return null;
        }

        for (int i = 0; i < blocks.size(); i++) {
            Block block = blocks.get(i);
            // A BlockGroup is matched through its children's rectangles, not its own, and the
            // group itself is returned rather than the child that was hit.
            if (block instanceof BlockGroup) {
                List<Block> children = block.getChildren();
                if (children != null && !children.isEmpty()) {
                    for (int j = 0; j < children.size(); j++) {
                        Block child = children.get(j);
                        if (child.getBlockRect().contains(x, y)) {
                            return block;
                        }
                    }
                }
            } else {
                if (block.getBlockRect().contains(x, y)) {
                    return block;
                }
            }
        }

        return null;
    }
}
