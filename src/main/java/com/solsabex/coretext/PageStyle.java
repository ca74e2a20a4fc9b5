/*
 * Holds the style shared by a page's layout: text size and colour, padding, width, maximum height,
 * wrapping, vertical alignment and scale, with a Paint whose size and colour follow the matching
 * setters. Setters return this so they chain, as PageBuilder's constructor does. It also keeps a
 * map from integer ids to Segment objects, reporting additions and text changes to an optional
 * ElementListener, plus an event dispatcher. onBuild is an empty hook that subclasses such as
 * PageBuilder override.
 */
package com.solsabex.coretext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;

import com.solsabex.coretext.builder.ElementFactory;
import com.solsabex.coretext.listener.PageEventDispatcher;
import com.solsabex.coretext.utils.Segment;

/**
 * 排版页面样式
 *
 */
public class PageStyle {
    private Context context;
    private ElementFactory elementFactory;
    private int textSize = 50;

    public enum VerticalAlign {
        TOP, CENTER, BOTTOM
    }

    private int textColor = Color.BLACK;
    private int padding = 0;
    private int width = 0;
    private int maxHeight = 0;
    private boolean wrapEnabled = true;
    private VerticalAlign verticalAlign = VerticalAlign.BOTTOM;
    private float scale = 1;
    /**
     * Shared paint used for measuring and drawing; its size and colour change only through
     * setTextSize and setTextColor.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private PageEventDispatcher eventDispatcher = new PageEventDispatcher();
    /**
     * Segments keyed by integer id; putting an id that already exists replaces its segment.
     */
    private SparseArray<Segment> elementMap = new SparseArray<Segment>();
    private String text = "";
    /**
     * Set through setEditable(false); locked blanks take no input.
     */
    private boolean locked = false;
    private ElementListener listener = null;

    public PageStyle(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public int getTextSize() {
        return textSize;
    }

    public PageStyle setTextSize(int textSize) {
        this.textSize = textSize;
        // Keeping the paint in step means text measured with getPaint uses the same size the
        // layout was asked for.
        paint.setTextSize(textSize);
        return this;
    }

    public String getText() {
        return text;
    }

    public PageStyle setElementFactory(ElementFactory factory) {
        this.elementFactory = factory;
        return this;
    }

    public ElementFactory getElementFactory() {
        return this.elementFactory;
    }

    public PageStyle setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public float getScale() {
        return scale;
    }

    public int getTextColor() {
        return textColor;
    }

    public PageStyle setTextColor(int textColor) {
        this.textColor = textColor;
        paint.setColor(textColor);
        return this;
    }

    public int getPadding() {
        return padding;
    }

    public PageStyle setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public PageStyle setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public PageStyle setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public boolean isWrapEnabled() {
        return wrapEnabled;
    }

    public PageStyle setWrapEnabled(boolean wrapEnabled) {
        this.wrapEnabled = wrapEnabled;
        return this;
    }

    public VerticalAlign getVerticalAlign() {
        return verticalAlign;
    }

    public PageStyle setVerticalAlign(VerticalAlign verticalAlign) {
        this.verticalAlign = verticalAlign;
        return this;
    }

    public Paint getPaint() {
        return paint;
    }

    public PageEventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    /**
     * For a new id the order is: empty Segment created, put into the map (firing onElementAdded
     * while its text is still unset), text set, then onElementTextChanged.
     */
    public void setElementText(int id, String text) {
        Segment element = getElement(id);
        if (element == null) {
            element = new Segment();
            putElement(id, element);
        }
        element.setText(text);
        if (listener != null) {
            listener.onElementTextChanged(id, text);
        }
    }

    public PageStyle putElement(int id, Segment text) {
        if (elementMap != null) {
            elementMap.put(id, text);
            if (listener != null) {
                listener.onElementAdded(id, text);
            }
        }
        return this;
    }

    public Segment getElement(int id) {
        return elementMap != null ? elementMap.get(id) : null;
    }

    public SparseArray<Segment> getElementMap() {
        return elementMap;
    }

    public boolean isLocked() {
        return locked;
    }

    public PageStyle setEditable(boolean editable) {
        this.locked = !editable;
        return this;
    }

    /**
     * Hook called to build the page; PageBuilder overrides it to parse, lay out and notify the
     * dispatcher.
     */
    public void onBuild() {
        //do nothing
    }

    public void setElementListener(ElementListener listener) {
        this.listener = listener;
    }

    public interface ElementListener {
        void onElementTextChanged(int id, String text);

        void onElementAdded(int id, Segment text);
    }
}
