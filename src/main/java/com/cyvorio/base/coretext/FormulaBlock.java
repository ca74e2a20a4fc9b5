/*
 * Parses a formula tag into a horizontal expression and an optional vertical column layout,
 * measures both into one block, draws them, and exposes the column blanks as editable cells. The
 * constructor turns each item into either plain text or a FormulaCell box, and onMeasure turns
 * each row entry into a FillInPairCell. onMeasure positions everything relative to the block's
 * top-left corner, and draw translates the canvas there before painting. The editing calls go to
 * the pair cells, while taps select the horizontal boxes.
 */
package com.cyvorio.base.coretext;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.solsabex.coretext.PageStyle;
import com.solsabex.coretext.render.Block;
import com.solsabex.coretext.render.Cell;
import com.solsabex.coretext.render.EditableContainer;
import com.solsabex.coretext.render.Style;
import com.solsabex.coretext.utils.DensityConstants;
import com.solsabex.coretext.utils.TextMeasurer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 算式标签：
 * {"type":"formula","items":["3","+","#{...}#","=","5"],"op":"+","rows":[["2","5"],["","7"],["blank1|blank3","blank2"]]}
 * items 为一行横式，含标签的项显示在圆角答题框(FormulaCell)中，点击可选中；
 * rows 为竖式，每行右对齐，每项 "上|下"，上为数字或 blankN（填空），下为进位/退位标记，
 * 最后一行是结果，上方画横线，运算符写在倒数第二行左侧
 */
public class FormulaBlock extends Block implements EditableContainer {
    private List<String> mItems = new ArrayList<String>();
    private List<List<String>> mRows = new ArrayList<List<String>>();
    private OperatorSymbols.OperatorType mOperator = OperatorSymbols.OperatorType.Plus;

    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mBoxFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mBoxStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private List<FormulaCell> mBoxes = new ArrayList<FormulaCell>();
    /**
     * Runs in parallel with mItems: entry i is either the FormulaCell built for item i or that
     * same string.
     */
    private List<Object> mItemViews = new ArrayList<Object>();
    private List<Point> mItemPositions = new ArrayList<Point>();
    private List<FillInPairCell> mPairCells = new ArrayList<FillInPairCell>();
    /**
     * The cell size the pair cells were built for; -1 forces the first build.
     */
    private int mCellSize = -1;
    /**
     * Layout results from onMeasure, in block coordinates: the height of the expression line, the
     * top of the column rows, the y of the operator row, the y of the rule and the right edge of
     * the column.
     */
    private int mItemsHeight;
    private int mRowsTop;
    private int mOperatorRowY;
    private int mRuleY;
    private int mRowsRight;
    /**
     * The highlighted box, or null.
     */
    private FormulaCell mSelected;

    public FormulaBlock(PageStyle env, String json) {
        super(env, json);
        try {
            JSONObject object = new JSONObject(json);
            JSONArray items = object.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                mItems.add(items.optString(i));
            }
            JSONArray rows = object.optJSONArray("rows");
            for (int i = 0; rows != null && i < rows.length(); i++) {
                List<String> row = new ArrayList<String>();
                JSONArray cols = rows.optJSONArray(i);
                for (int j = 0; cols != null && j < cols.length(); j++) {
                    row.add(cols.optString(j));
                }
                mRows.add(row);
            }
            // A parse error keeps whatever was read before it, and the operator stays Plus if op
            // was never reached.
            mOperator = OperatorSymbols.parse(object.optString("op"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mBoxFillPaint.setStyle(Paint.Style.FILL);
        mBoxStrokePaint.setStyle(Paint.Style.STROKE);
        mBoxStrokePaint.setStrokeWidth(DensityConstants.ONE_DP);
        for (int i = 0; i < mItems.size(); i++) {
            String item = mItems.get(i);
            // Items containing a tag start become boxes, which are also listed in mBoxes for touch
            // handling; all other items stay plain strings.
            if (item.contains("#{")) {
                FormulaCell box = new FormulaCell(this, env.getWidth(), i, env.isLocked(), !env.isLocked(),
                        mBoxFillPaint, mBoxStrokePaint, Color.WHITE, 0xffe6f7e6, 0xffcccccc, 0xff4caf50);
                mBoxes.add(box);
                mItemViews.add(box);
            } else {
                mItemViews.add(item);
            }
        }
        onMeasure();
    }

    @Override
    public void onMeasure() {
        Style style = getStyle();
        mTextPaint.set(getTextEnv().getPaint());
        mTextPaint.setTextSize(style != null ? style.getTextSize() : getTextEnv().getTextSize());
        mTextPaint.setColor(style != null ? style.getTextColor() : getTextEnv().getTextColor());
        mMarkPaint.set(mTextPaint);
        // Marks are drawn at half the text size.
        mMarkPaint.setTextSize(mTextPaint.getTextSize() / 2);
        int lineHeight = TextMeasurer.getInstance().getLineHeight(mTextPaint);
        int gap = 4 * DensityConstants.ONE_DP;

        // 横式：依次排列文字和答题框，垂直居中
        int x = 0;
        // Starts at one text line, so the line is never shorter than plain text, and then grows to
        // the tallest box.
        mItemsHeight = mItems.isEmpty() ? 0 : lineHeight;
        List<Point> sizes = new ArrayList<Point>();
        for (int i = 0; i < mItemViews.size(); i++) {
            Object view = mItemViews.get(i);
            Point size;
            if (view instanceof FormulaCell) {
                ((FormulaCell) view).setAvailableWidth(getTextEnv().getWidth());
                size = ((FormulaCell) view).measure(mItems.get(i));
            } else {
                size = new Point((int) TextMeasurer.getInstance().measureText(mTextPaint, (String) view), lineHeight);
            }
            sizes.add(size);
            mItemsHeight = Math.max(mItemsHeight, size.y);
        }
        mItemPositions.clear();
        for (int i = 0; i < mItemViews.size(); i++) {
            Point size = sizes.get(i);
            // Each item is centred vertically in the line: a 30px box in a 50px line gets a top of
            // 10.
            int top = (mItemsHeight - size.y) / 2;
            mItemPositions.add(new Point(x, top));
            Object view = mItemViews.get(i);
            if (view instanceof FormulaCell) {
                ((FormulaCell) view).layoutContent(mItems.get(i), new RectF(x, top, x + size.x, top + size.y));
            }
            x += size.x + gap;
        }
        // After the loop, x includes one gap after the last item, which is removed here. Widths
        // 20, 30 and 20 with an 8px gap place the items at 0, 28 and 66; x ends at 94, and the
        // width is 86.
        int width = Math.max(0, x - gap);

        // 竖式：每格cellSize，标记格为一半
        int cellSize = lineHeight + gap;
        int markSize = cellSize / 2;
        // A gap separates the column from the expression only when both exist.
        mRowsTop = mItemsHeight > 0 && !mRows.isEmpty() ? mItemsHeight + gap : mItemsHeight;
        int columns = 0;
        for (int i = 0; i < mRows.size(); i++) {
            columns = Math.max(columns, mRows.get(i).size());
        }
        // For Plus and Multiplication, the pair cells get a mark offset of 0 and the operator row
        // is not shifted; for other operators, both move down by markSize.
        boolean markBelow = mOperator == OperatorSymbols.OperatorType.Plus
                || mOperator == OperatorSymbols.OperatorType.Multiplication;
        // Each row is one digit cell plus a half-height band for marks.
        int rowHeight = cellSize + markSize;
        // Pair cells are rebuilt only when the cell size changes, so remeasuring at the same text
        // size keeps the existing cells and whatever they hold.
        if (cellSize != mCellSize) {
            mCellSize = cellSize;
            mPairCells.clear();
            for (int r = 0; r < mRows.size(); r++) {
                List<String> row = mRows.get(r);
                int top = mRowsTop + r * rowHeight;
                for (int c = 0; c < row.size(); c++) {
                    // Rows are right-aligned, and column 0 is kept for the operator. With cellSize
                    // 40, 3 columns and a row of 2 entries, the entries start at x 80 and 120 and
                    // end at mRowsRight, 160.
                    int left = cellSize + (columns - row.size() + c) * cellSize;
                    // A limit of -1 keeps empty trailing parts, so "5|" gives an empty lower part;
                    // an entry without a bar has only parts[0], and its lower part is empty.
                    String[] parts = row.get(c).split("\\|", -1);
                    String bottom = parts.length > 1 ? parts[1] : "";
                    Rect bounds = new Rect(left, top, left + cellSize, top + rowHeight);
                    mPairCells.add(new FillInPairCell(getTextEnv(), bounds, mOperator, parts[0], bottom,
                            parts[0].length(), bottom.length(), mTextPaint, mMarkPaint, mTextPaint,
                            markBelow ? 0 : markSize, 0, cellSize, markSize));
                }
            }
        }
        // The operator sits on the second-to-last row and the rule at the top of the last (result)
        // row. With 3 rows, mRowsTop 0 and rowHeight 60, the operator row starts at 60 (plus
        // markSize for other operators), the rule is at 120, and the height is 180; with a single
        // row, both are at mRowsTop.
        mOperatorRowY = mRowsTop + Math.max(0, mRows.size() - 2) * rowHeight + (markBelow ? 0 : markSize);
        mRuleY = mRowsTop + Math.max(0, mRows.size() - 1) * rowHeight;
        mRowsRight = cellSize * (columns + 1);
        int height = mRowsTop + mRows.size() * rowHeight;
        // The block is as wide as the wider of its two parts; without rows, the column adds no
        // width.
        setSize(Math.max(width, mRows.isEmpty() ? 0 : mRowsRight), height);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // All positions from onMeasure are relative to the block, so drawing starts from the
        // block's place on the line.
        canvas.translate(getX(), getLineY());
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        for (int i = 0; i < mItemViews.size(); i++) {
            Object view = mItemViews.get(i);
            Point position = mItemPositions.get(i);
            if (view instanceof FormulaCell) {
                ((FormulaCell) view).draw(canvas, 0, 0);
            } else {
                // This baseline centres the text's ascent-to-descent height in the line: with
                // mItemsHeight 50, ascent -30 and descent 10, it is 5 + 30 = 35.
                float baseLine = (mItemsHeight - (metrics.descent - metrics.ascent)) / 2 - metrics.ascent;
                canvas.drawText((String) view, position.x, baseLine, mTextPaint);
            }
        }
        if (!mRows.isEmpty()) {
            if (mRows.size() > 1) {
                // Drawn only when there are at least two rows, in the reserved left column,
                // centred vertically in one cell height below mOperatorRowY.
                canvas.drawText(mOperator.getSymbol(), 0, mOperatorRowY + mCellSize / 2f
                        - (metrics.ascent + metrics.descent) / 2, mTextPaint);
            }
            // The rule runs from the operator column to mRowsRight.
            canvas.drawLine(0, mRuleY, mRowsRight, mRuleY, mTextPaint);
            for (int i = 0; i < mPairCells.size(); i++) {
                mPairCells.get(i).draw(canvas, 0);
            }
        }
        canvas.restore();
    }

    @Override
    public void findAllEditable(List<Cell> cells) {
        // Collects every part of every pair cell; getFocusEditable scans this same list.
        for (int i = 0; i < mPairCells.size(); i++) {
            cells.addAll(mPairCells.get(i).getParts());
        }
    }

    @Override
    public Cell findEditable(int x, int y) {
        for (int i = 0; i < mPairCells.size(); i++) {
            // Returns the first pair-cell part found at the point, in row order.
            Cell cell = mPairCells.get(i).findBlankAt(x, y);
            if (cell != null) {
                return cell;
            }
        }
        return null;
    }

    @Override
    public Cell getFocusEditable() {
        List<Cell> cells = new ArrayList<Cell>();
        findAllEditable(cells);
        for (int i = 0; i < cells.size(); i++) {
            if (cells.get(i).hasFocus()) {
                return cells.get(i);
            }
        }
        return null;
    }

    /**
     * 点击可编辑的答题框时选中它
     */
    @Override
    public boolean onTouchEvent(int action, int x, int y) {
        // Events other than finger-up are consumed but ignored.
        if (action != MotionEvent.ACTION_UP) {
            return true;
        }
        for (int i = 0; i < mBoxes.size(); i++) {
            FormulaCell box = mBoxes.get(i);
            if (box.isEditable() && box.hitTest(x, y) != null) {
                if (mSelected != null) {
                    mSelected.setHighlighted(false);
                }
                // Tapping the selected box again clears the selection, and tapping another box
                // moves the highlight to it; only editable boxes respond.
                mSelected = box == mSelected ? null : box;
                if (mSelected != null) {
                    mSelected.setHighlighted(true);
                }
                postInvalidateThis();
            }
        }
        return true;
    }

    @Override
    public void stop() {
        for (int i = 0; i < mPairCells.size(); i++) {
            List<Cell> parts = mPairCells.get(i).getParts();
            for (int j = 0; j < parts.size(); j++) {
                parts.get(j).stop();
            }
        }
    }
}
