/*
 * Holds the joined cells twice: as an ordered list for the listener and for drawing, and as a 3x3
 * boolean grid for membership tests. addCell keeps the two in step, and clearPattern resets both.
 * Touch events feed detectAndAddHit, which maps a point to a dot and also joins a cell passed over
 * midway. onDraw then paints the path and the dots from that state. Callers can switch to error
 * colours, hide the pattern in stealth mode, preset cells from a digit string or schedule a clear.
 */
package tech.belnevex.core.weexsupport.component.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern lock drawn on a canvas. The finger joins cells; when it lifts, the listener gets
 * the cells in the order they were joined.
 */
public class LockPatternView extends View {

    /** One of the nine cells, indexed 0 to 8 row by row. */
    public static class Cell {
        final int row;
        final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Row 2, column 1 gives 7.
         */
        public int getIndex() {
            return row * 3 + column;
        }
    }

    /** DEFAULT draws the pattern in the select colour, ERROR in the error colour. */
    public enum DisplayMode {
        DEFAULT, ERROR
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternComplete(List<Cell> pattern);
    }

    /**
     * Built once in the constructor, so each position has exactly one Cell object, shared by every
     * pattern list.
     */
    private final Cell[][] cells = new Cell[3][3];
    /**
     * Replaced rather than wiped by clearPattern; it must agree with the pattern list.
     */
    private boolean[][] selected = new boolean[3][3];
    private final ArrayList<Cell> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept as a field so removeCallbacks finds the same instance that postDelayed queued.
     */
    private final Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    private OnPatternListener onPatternListener;
    private DisplayMode displayMode = DisplayMode.DEFAULT;
    private int defaultColor = Color.parseColor("#CCCCCC");
    private int selectColor = Color.parseColor("#1E88E5");
    private int errorColor = Color.parseColor("#E53935");
    private float lineWidth = 8f;
    private boolean inStealthMode;
    /**
     * With 0.5, a dot's radius is a quarter of the smaller cell side.
     */
    private float ratio = 0.5f;
    private boolean patternInProgress;
    /**
     * Last touch point and end of the line that follows the finger; -1 until the first touch.
     */
    private float inProgressX = -1;
    private float inProgressY = -1;

    public LockPatternView(Context context) {
        super(context);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                cells[row][column] = new Cell(row, column);
            }
        }
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public List<Cell> getPattern() {
        // A copy, so callers and the listener cannot change the view's own list.
        return new ArrayList<>(pattern);
    }

    /**
     * Changes only the colour mode; the joined cells stay.
     */
    public void setPattern(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidateView();
    }

    public void invalidateView() {
        invalidate();
    }

    public void postClearPatternRunnable(long delay) {
        // Only one clear is pending at a time; delay is in milliseconds.
        removePostClearPatternRunnable();
        postDelayed(clearPatternRunnable, delay);
    }

    public void removePostClearPatternRunnable() {
        removeCallbacks(clearPatternRunnable);
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
        invalidateView();
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
        invalidateView();
    }

    public void setErrorColor(int errorColor) {
        this.errorColor = errorColor;
        invalidateView();
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidateView();
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidateView();
    }

    /** The dot's radius as a share of half a cell. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        invalidateView();
    }

    /** Shows the cells given as digits, such as "048", as the pattern. */
    public void setDefaultSelectedCell(String indices) {
        clearPattern();
        for (int i = 0; i < indices.length(); i++) {
            // Character.digit gives -1 for a non-digit, so such characters and the digit 9 are
            // skipped, and addCell drops repeats. The midway rule does not apply here, so "02"
            // joins 0 and 2 but not 1; '4' maps to row 1, column 1.
            int index = Character.digit(indices.charAt(i), 10);
            if (index >= 0 && index < 9) {
                addCell(cells[index / 3][index % 3]);
            }
        }
        setPattern(DisplayMode.DEFAULT);
    }

    public void clearPattern() {
        pattern.clear();
        selected = new boolean[3][3];
        displayMode = DisplayMode.DEFAULT;
        invalidateView();
    }

    private void addCell(Cell cell) {
        if (!selected[cell.row][cell.column]) {
            selected[cell.row][cell.column] = true;
            pattern.add(cell);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Squares the view on its smaller side, so 600 by 900 becomes 600 by 600.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        // Width 300 with no padding gives cells 100 wide, so column 2 centres at 250.
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    private float radius() {
        // Cells of 100 with ratio 0.5 give a radius of 25.
        return Math.min(cellWidth(), cellHeight()) / 2f * ratio;
    }

    /** The cell whose dot holds the point, or null. */
    private Cell hitCell(float x, float y) {
        float radius = radius();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                // Squared distances avoid a square root; the first dot in row order wins, which
                // matters only if a ratio above 1 lets dots overlap.
                if (dx * dx + dy * dy <= radius * radius) {
                    return cells[row][column];
                }
            }
        }
        return null;
    }

    private void detectAndAddHit(float x, float y) {
        Cell cell = hitCell(x, y);
        if (cell == null || selected[cell.row][cell.column]) {
            return;
        }
        if (!pattern.isEmpty()) {
            // A straight line over a cell in between joins that cell too.
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // Even steps on both axes mean a cell lies exactly midway: (0,0) to (2,2) joins (1,1)
            // first, (0,0) to (0,2) joins (0,1), and (0,0) to (2,1) joins nothing between. A
            // midway cell already joined stays where it is.
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                addCell(cells[last.row + dRow / 2][last.column + dColumn / 2]);
            }
        }
        // Added after the midway cell, so the list keeps the order in which the stroke passed
        // them.
        addCell(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled view leaves the touch unconsumed for others to handle.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new stroke discards the last pattern and any error colour.
                clearPattern();
                patternInProgress = true;
                if (onPatternListener != null) {
                    onPatternListener.onPatternStart();
                }
                detectAndAddHit(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (patternInProgress) {
                    // Batched points since the last event are checked too, so a fast swipe does
                    // not skip a dot between samples.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    detectAndAddHit(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (patternInProgress) {
                    detectAndAddHit(x, y);
                    patternInProgress = false;
                    // A stroke that touched no dot is not reported.
                    if (!pattern.isEmpty() && onPatternListener != null) {
                        onPatternListener.onPatternComplete(getPattern());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is cleared without telling the listener.
                patternInProgress = false;
                clearPattern();
                break;
            default:
                // Other actions are not consumed and cause no redraw.
                return false;
        }
        inProgressX = x;
        inProgressY = y;
        invalidateView();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int patternColor = displayMode == DisplayMode.ERROR ? errorColor : selectColor;
        // Stealth hides lines and joined dots except in ERROR mode, where the pattern is always
        // shown.
        boolean showPattern = !inStealthMode || displayMode == DisplayMode.ERROR;
        float radius = radius();

        if (showPattern && !pattern.isEmpty()) {
            Path path = new Path();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(cell.column), centerY(cell.row));
                } else {
                    path.lineTo(centerX(cell.column), centerY(cell.row));
                }
            }
            if (patternInProgress) {
                path.lineTo(inProgressX, inProgressY);
            }
            // The paint is shared by both passes, so style and colour are set again before each.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);
            paint.setColor(patternColor);
            canvas.drawPath(path, paint);
        }

        // Dots are drawn after the path, so they cover its corners.
        paint.setStyle(Paint.Style.FILL);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean on = showPattern && selected[row][column];
                paint.setColor(on ? patternColor : defaultColor);
                // Joined dots get the full radius and the others half, so a radius of 25 gives 25
                // and 12.5.
                canvas.drawCircle(centerX(column), centerY(row), on ? radius : radius / 2, paint);
            }
        }
    }
}
