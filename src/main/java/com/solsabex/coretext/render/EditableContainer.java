package com.solsabex.coretext.render;

/**
 * 内部包含可编辑Cell的Block
 */
public interface EditableContainer {
    /**
     * x, y 相对于容器的左上角
     */
    Cell findEditable(int x, int y);

    Cell getFocusEditable();
}
