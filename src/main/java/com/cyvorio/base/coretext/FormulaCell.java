/*
 * Represents one answer cell of a formula block: it turns a JSON description into a laid-out
 * column, reports its size, and paints it in a rounded, coloured box. measure and layoutContent
 * each keep their own lazily created page style. Sizing uses an unbounded height and displayBlock,
 * while painting uses the given bounds and contentBlock. Once an image has been seen, hasImage
 * stays true and both methods reuse the column built earlier instead of rebuilding it. draw paints
 * nothing until layoutContent has produced contentBlock.
 */
package com.cyvorio.base.coretext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solsabex.coretext.PageStyle;
import com.solsabex.coretext.builder.ElementBuilder;
import com.solsabex.coretext.listener.RectListener;
import com.solsabex.coretext.layout.LineLayouter;
import com.solsabex.coretext.utils.DensityConstants;
import com.solsabex.coretext.render.Block;
import com.solsabex.coretext.render.Column;
import com.solsabex.coretext.render.env.TextPageStyle;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FormulaCell {

    private int index;
    private int availableWidth;
    private RectF bounds = new RectF();
    private boolean highlighted;
    private boolean wrong;
    private boolean locked;
    private boolean editable;
    private boolean marked;
    private float offsetX, offsetY;
    private int cornerRadius = 7 * DensityConstants.ONE_DP;
    private Paint fillPaint;
    private Paint strokePaint;
    private int correctColor, wrongColor, highlightColor, normalColor;
    private FormulaBlock host;
    private PageStyle measureEnv;
    private PageStyle layoutEnv;
    private Column contentBlock;
    private Column displayBlock;
    /**
     * Set by measure the first time an image entry is parsed, and never cleared.
     */
    private boolean hasImage = false;

    public FormulaCell(FormulaBlock host, int width, int index, boolean locked, boolean editable, Paint fillPaint, Paint strokePaint,
                       int normalColor, int correctFillColor, int wrongFillColor, int highlightColor) {
        this.index = index;
        this.host = host;
        this.availableWidth = width;
        this.locked = locked;
        this.editable = editable;
        this.fillPaint = fillPaint;
        this.strokePaint = strokePaint;
        this.normalColor = normalColor;
        this.correctColor = correctFillColor;
        this.wrongColor = wrongFillColor;
        this.highlightColor = highlightColor;
    }

    public void setAvailableWidth(int width) {
        this.availableWidth = width;
    }

    public Point measure(String blankJson) {
        if (measureEnv == null) {
            measureEnv = new TextPageStyle(host.getTextEnv());
        }

        try {
            // '#' characters are removed only for this parse; the build below still receives them.
            // Any parse failure is swallowed, and the JSON is built unchanged.
            String jsonTmp = blankJson.replaceAll("#", "");
            JSONObject jsonObject = new JSONObject(jsonTmp);
            if(jsonObject.optString("type").equals("img")){
                jsonObject.put("src","");
                hasImage = true;

                // strip the image source from the json before building the blocks
                String regexPattern ="\"src\":\"(.*?)\"";
                Pattern pattern=Pattern.compile(regexPattern);
                // Matching runs on the unstripped string, and each captured source is removed
                // wherever it occurs, leaving "src":"".
                Matcher matcher=pattern.matcher(blankJson);
                while(matcher.find()){
                    blankJson = blankJson.replace(matcher.group(1),"");
                }
            }
        } catch (Exception e) {
        }

        measureEnv.setWidth(availableWidth);
        // Height is unbounded so the measurement covers the full content height.
        measureEnv.setMaxHeight(Integer.MAX_VALUE);
        List<Block> blocks = ElementBuilder.getInstance().build(measureEnv, blankJson);
        // With an image, a column from an earlier call is kept, so a later JSON change is not laid
        // out again here.
        if((displayBlock == null || hasImage == false) && blocks != null && !blocks.isEmpty()) {
            LineLayouter layouter = new LineLayouter(measureEnv, blocks);
            List<Column> cols = layouter.layout();
            if (cols != null && cols.size() > 0) {
                displayBlock = cols.get(0);
                // The 20dp left and right and 10dp top and bottom padding is part of the reported
                // size.
                displayBlock.setPadding(20 * DensityConstants.ONE_DP, 10 * DensityConstants.ONE_DP, 20 * DensityConstants.ONE_DP, 10 * DensityConstants.ONE_DP);
            }
        }
        if (displayBlock != null) {
            // Width is capped at availableWidth while height is not; with no column the result is
            // (0, 0).
            int width = Math.min(displayBlock.getWidth(), availableWidth);
            int height = displayBlock.getHeight();
            return new Point(width, height);
        } else {
            return new Point();
        }
    }

    public void layoutContent(String blankJson, RectF bounds) {
        this.bounds = bounds;
        if (layoutEnv == null) {
            layoutEnv = new TextPageStyle(host.getTextEnv());
            // The listener is registered once, together with the environment; bounds changes
            // repaint the host and selection changes ask it to lay out again.
            layoutEnv.getEventDispatcher().addListener(new RectListener() {
                @Override
                public void onReset() {

                }

                @Override
                public void onBoundsChanged(Rect bounds) {
                    if (host != null) {
                        host.postInvalidateThis();
                    }
                }

                @Override
                public void onSelectedChanged(boolean selected) {
                    if (host != null) {
                        host.requestLayout();
                    }
                }
            });
        }

        layoutEnv.setWidth((int) bounds.width());
        layoutEnv.setMaxHeight((int) bounds.height());
        if(contentBlock == null || hasImage == false) {
            List<Block> blocks = ElementBuilder.getInstance().build(layoutEnv, blankJson);
            // An empty build returns early and leaves any previous contentBlock in place.
            if (blocks == null || blocks.isEmpty()) {
                return;
            }
            LineLayouter layouter = new LineLayouter(layoutEnv, blocks);
            List<Column> cols = layouter.layout();
            if (cols != null && cols.size() > 0) {
                contentBlock = cols.get(0);
            }
        } else{
            // Image content is only measured again, keeping its existing blocks.
            contentBlock.onMeasure();
        }
    }

    public FormulaCell hitTest(float x, float y) {
        // bounds is in the cell's own coordinates; the draw offsets are not applied here.
        return bounds.contains(x, y) ? this : null;
    }

    public int getIndex() {
        return index;
    }

    public boolean isEditable() {
        return editable;
    }

    public RectF getBounds() {
        return bounds;
    }

    public void setBounds(RectF rect) {
        this.bounds = rect;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }


    public void setWrong(boolean wrong) {
        this.wrong = wrong;
    }

    public boolean isWrong() {
        // A locked cell never reports wrong, whatever setWrong stored.
        return locked ? false : wrong;
    }

    public void setMarked(boolean mark) {
        marked = mark;
    }

    public void draw(Canvas canvas, int offsetX, int offsetY) {
        if (contentBlock != null) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            // Highlighted cells get the highlight stroke, marked and normal cells the wrong colour
            // as stroke, and only the normal case fills with normalColor. The shared paints are
            // recoloured on every draw.
            if (highlighted) {
                fillPaint.setColor(correctColor);
                strokePaint.setColor(highlightColor);
            } else if (marked) {
                fillPaint.setColor(correctColor);
                strokePaint.setColor(wrongColor);
            } else {
                fillPaint.setColor(normalColor);
                strokePaint.setColor(wrongColor);
            }
            // save and restore keep both translations from carrying into later drawing.
            canvas.save();
            canvas.translate(this.offsetX, this.offsetY);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);
            // This centres the content in bounds, e.g. bounds 100 wide at left 10 with content 60
            // wide translates by 10 + 20 = 30.
            canvas.translate(bounds.left + (bounds.width() - contentBlock.getWidth()) * 1f / 2, bounds.top + (bounds.height() - contentBlock.getHeight()) * 1f / 2);
            contentBlock.draw(canvas);
            canvas.restore();
        }
    }
}
