/*
 * Lays out and paints a pair of small cells, a top one and a bottom one, each holding either plain
 * text or an editable fill-in blank. The constructor does the layout: it resolves "blankN"
 * placeholders through the page style's elements, computes each square, and centres the text in
 * it. Where a placeholder stays unresolved, it creates a FillInBlank instead. draw paints the text
 * or hands off to the blank, and records the horizontal offset that findBlankAt later subtracts,
 * so hit tests are only meaningful after a draw. isTabChanged and updateTab compare and replace
 * the resolved text and colour by tab id.
 */
package com.cyvorio.base.coretext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.solsabex.coretext.PageStyle;
import com.solsabex.coretext.utils.DensityConstants;
import com.solsabex.coretext.utils.Segment;
import com.solsabex.coretext.utils.TextMeasurer;
import com.solsabex.coretext.render.Cell;

import java.util.ArrayList;
import java.util.List;

public class FillInPairCell {
    private String topText;
    private String bottomText;
    private String topBlankJson;
    private String bottomBlankJson;
    private Rect bounds;
    private int cellSize;
    private int blankSize;
    private Paint topPaint,bottomPaint;
    private float topTextX, topTextY, bottomTextX, bottomTextY;
    private Rect topRect,bottomRect;
    private int topTabId,bottomTabId;
    private FillInBlank bottomBlank, topBlank;
    private int drawOffsetX;
    /**
     * Half the width difference between "0" and a backslash, so the backslash drawn for "del0"
     * lands centred over the zero; e.g. widths 12 and 6 give a gap of 3.
     */
    private float zeroSlashGap;
    /**
     * Holds the created blanks, top before bottom; it is filled once at the end of the constructor
     * and getParts returns it as-is.
     */
    List<Cell> blocks = new ArrayList<>();

    public FillInPairCell(PageStyle env, Rect rect, OperatorSymbols.OperatorType operator,
                          String topString, String bottomString, int topCount, int bottomCount,
                          Paint topPaint, Paint bottomPaint, Paint textPaint, int cellY, int cellX,
                          int cellSize, int blankSize) {
        this.bounds = rect;
        this.topText = topString;
        this.bottomText = bottomString;
        this.cellSize = cellSize;
        this.blankSize = blankSize;

        this.topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.topPaint.set(topPaint);
        this.bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bottomPaint.set(bottomPaint);
        // These offsets centre a blankSize square in a cellX- or cellY-wide span and stay 0 when
        // the span is no larger; e.g. cellX 50 and blankSize 30 give 10.
        int blankOffsetX = 0;
        int blankOffsetY = 0;
        if (cellX > blankSize) {
            blankOffsetX = (cellX - blankSize) / 2;
        }
        if (cellY > blankSize) {
            blankOffsetY = (cellY - blankSize) / 2;
        }
        zeroSlashGap = (TextMeasurer.getInstance().measureText(this.topPaint, "0")
                - TextMeasurer.getInstance().measureText(this.topPaint, "\\")) / 2f;

        if (!TextUtils.isEmpty(bottomText)) {
            Rect bound = new Rect();
            // Only the first character is measured, and before any placeholder replacement, so the
            // centring offsets below are based on that glyph.
            this.bottomPaint.getTextBounds(bottomText, 0, 1, bound);
            if (this.bottomText.contains("blank")) {
                // "blank12" splits into "blan" and "12"; a missing or non-numeric part leaves
                // tabId at -1 and the text unchanged.
                String[] id = bottomText.split("k");
                int tabId = -1;
                try{
                    tabId = Integer.valueOf(id[1]);
                }catch (Exception e){
                    tabId = -1;
                }
                // A resolved element replaces the placeholder text and colour, so the later
                // contains("blank") check fails and no editable blank is created for it.
                if(tabId > 0) {
                    Segment element = env.getElement(tabId);
                    if(element != null) {
                        bottomTabId = tabId;
                        this.bottomPaint.setColor(element.getType());
                        this.bottomText = element.getText();
                    }
                }
            }
            if (!TextUtils.isEmpty(this.bottomText)) {
                // For Plus and Multiplication the bottom square sits at the lower edge, 1dp above
                // it, at the blank offset; otherwise it is centred in the cellSize column after
                // cellX, e.g. cellX 30, cellSize 40, blankSize 20 give a left edge of bounds.left
                // + 40.
                if (operator == OperatorSymbols.OperatorType.Plus || operator == OperatorSymbols.OperatorType.Multiplication) {
                    this.bottomRect = new Rect(bounds.left + blankOffsetX, bounds.bottom - blankSize - DensityConstants.ONE_DP,
                            bounds.left + blankOffsetX + blankSize, bounds.bottom - DensityConstants.ONE_DP);
                } else {
                    this.bottomRect = new Rect(bounds.left + cellX + (cellSize - blankSize) / 2, bounds.top + blankOffsetY,
                            bounds.left + cellX + (cellSize + blankSize) / 2, bounds.top + blankOffsetY + blankSize);
                }
                // Half the spare space on each axis; draw uses it as the left inset and as the
                // baseline's distance above the bottom, e.g. square width 40 and glyph width 10
                // give 15.
                bottomTextX = (bottomRect.width() - bound.width()) / 2f;
                bottomTextY = (bottomRect.height() - bound.height()) / 2f;
                // The raw placeholder reaches here only when the lookup failed or the id was 0 or
                // less; "blank0" still yields a blank, because any parsable id counts here.
                if (bottomText.contains("blank")) {
                    String[] id = bottomText.split("k");
                    boolean hasId = false;
                    try {
                        bottomTabId = Integer.valueOf(id[1]);
                        hasId = true;
                    } catch (Exception e) {
                    }
                    if (hasId) {
                        // The bottom blank is built with size "flag", while the top one below uses
                        // "number".
                        bottomBlankJson = "{\"type\":\"blank\",\"class\":\"fillin\",\"size\":\"flag\",\"id\": " + id[1] + "}";
                        this.bottomBlank = new FillInBlank(env, bottomBlankJson);
                        this.bottomBlank.setTabId(Integer.valueOf(id[1]));
                        this.bottomBlank.setFocusable(true);
                        this.bottomBlank.setFocus(false);
                        this.bottomBlank.setEditable(true);
                        // The blank is placed at the square's left edge with its line at the
                        // square's vertical middle.
                        this.bottomBlank.setX(bottomRect.left);
                        this.bottomBlank.setLineY(bottomRect.top + bottomRect.height() / 2);
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(this.topText)) {
            Rect bound = new Rect();
            this.topPaint.getTextBounds(topText, 0, 1, bound);
            if (this.topText.contains("blank")) {
                String[] id = topText.split("k");
                int tabId = -1;
                try{
                    tabId = Integer.valueOf(id[1]);
                }catch (Exception e){
                    tabId = -1;
                }
                if(tabId > 0) {
                    Segment element = env.getElement(tabId);
                    if(element != null) {
                        topTabId = tabId;
                        this.topPaint.setColor(element.getType());
                        this.topText = element.getText();
                    }
                }
            }
            if (!TextUtils.isEmpty(this.topText)) {
                // Unlike the bottom square, the top one always fills the full cellSize square at
                // (cellX, cellY) inside bounds.
                this.topRect = new Rect(bounds.left + cellX, bounds.top + cellY,
                        bounds.left + cellX + cellSize, bounds.top + cellY + cellSize);
                topTextX = (topRect.width() - bound.width()) / 2f;
                topTextY = (topRect.height() - bound.height()) / 2f;
                if (topText.contains("blank")) {
                    String[] id = topText.split("k");
                    boolean hasId = false;
                    try {
                        topTabId = Integer.valueOf(id[1]);
                        hasId = true;
                    } catch (Exception e) {
                    }
                    if (hasId) {
                        topBlankJson = "{\"type\":\"blank\",\"class\":\"fillin\",\"size\":\"number\",\"id\": " + id[1] + "}";
                        topBlank = new FillInBlank(env, topBlankJson);
                        topBlank.setTabId(Integer.valueOf(id[1]));
                        topBlank.setFocusable(true);
                        topBlank.setFocus(false);
                        topBlank.setEditable(true);
                        topBlank.setX(topRect.left);
                        topBlank.setLineY(topRect.top + topRect.height() / 2);
                    }
                }
            }
        }
        blocks.clear();
        if(topBlank != null){
            blocks.add(topBlank);
        }
        if(bottomBlank !=  null){
            blocks.add(bottomBlank);
        }
    }

    public void draw(Canvas canvas, int offsetX) {
        drawOffsetX = offsetX;
        if (topRect != null) {
            if (topBlank != null) {
                topBlank.draw(canvas);
            } else {
                // "del0" is drawn as a zero with a backslash over it, shifted right by
                // zeroSlashGap.
                if("del0".equals(topText)){
                    canvas.drawText("0", topRect.left+topTextX, topRect.bottom-topTextY, topPaint);
                    canvas.drawText("\\", topRect.left+topTextX+zeroSlashGap, topRect.bottom-topTextY, topPaint);
                }else{
                    canvas.drawText(topText, topRect.left + topTextX, topRect.bottom - topTextY, topPaint);
                }
            }
        }
        if (bottomRect != null) {
            if (bottomBlank != null) {
                bottomBlank.draw(canvas);
            } else {
                canvas.drawText(bottomText, bottomRect.left + bottomTextX, bottomRect.bottom - bottomTextY, bottomPaint);
            }
        }
    }

    /**
     * Returns the blank whose rectangle holds the point once the last draw's offset is removed;
     * the bottom blank is checked first, and null means no hit.
     */
    public Cell findBlankAt(float x, float y) {
        if (bottomBlank != null && bottomBlank.getBlockRect().contains((int)(x - drawOffsetX),(int)y)) {
            return bottomBlank;
        } else if (topBlank != null && topBlank.getBlockRect().contains((int)(x -drawOffsetX), (int)y)) {
            return topBlank;
        }
        return null;
    }

    public List<Cell> getParts() {
        return blocks;
    }

    /**
     * True when the tab id matches a side whose current colour or text differs from the segment;
     * the top side is checked first.
     */
    public boolean isTabChanged(int tabId, Segment tab) {
        if(tabId == topTabId && (topPaint.getColor() != tab.getType() || topText != tab.getText())) {
            return true;
        }
        return tabId == bottomTabId && (bottomPaint.getColor() != tab.getType() || bottomText != tab.getText());
    }

    /**
     * A matching top id updates the top side; every other id updates the bottom side.
     */
    public void updateTab(int tabId, String tabText, int tabColor) {
        if(tabId == topTabId) {
            topText = tabText;
            topPaint.setColor(tabColor);
        } else {
            bottomText = tabText;
            bottomPaint.setColor(tabColor);
        }
    }

}
