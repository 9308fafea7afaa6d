/*
 * Lays out and paints a list of days as a weekly grid under a header row of weekday initials. The
 * first day's weekday sets its starting column, and each later day takes the next slot, wrapping
 * every seven. The height is half a cell for the header plus one 64dp cell per row. Subclasses
 * pass ready-made Day entries through setDays, each with its own background, text colour and
 * lines, spaced evenly down the cell.
 */
package au.com.garvilor.android.weatherzonefreeapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws days as a month-style grid: a row of weekday initials, then one row per week, each day in
 * the column of its weekday (Sunday first). Subclasses give each day its colours and lines of text.
 */
abstract class CalendarGridView extends View {
    private static final String[] WEEKDAYS = {"S", "M", "T", "W", "T", "F", "S"};
    private static final int COLUMNS = 7;

    protected final Paint mCellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHeaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mCellHeight;
    /**
     * Inset on each side of a cell's rectangle, so neighbouring cells show a 4dp gap between them.
     */
    private final float mGap;

    /** One day of the grid. */
    protected static class Day {
        final DateTime date;
        final int background;
        final int foreground;
        final String[] lines;

        Day(DateTime date, int background, int foreground, String... lines) {
            this.date = date;
            this.background = background;
            this.foreground = foreground;
            this.lines = lines;
        }
    }

    private List<Day> mDays = new ArrayList<>();

    CalendarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCellHeight = dp(64);
        mGap = dp(2);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(dp(12));
        mHeaderPaint.setTextAlign(Paint.Align.CENTER);
        mHeaderPaint.setTextSize(dp(12));
        mHeaderPaint.setColor(Color.DKGRAY);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Keeps the given list, not a copy. requestLayout is needed because the row count, and so the
     * height, can change.
     */
    protected void setDays(List<Day> days) {
        mDays = days;
        requestLayout();
        invalidate();
    }

    /** Column of the first day: its weekday, Sunday = 0. */
    private int firstColumn() {
        if (mDays.isEmpty() || mDays.get(0).date == null) {
            return 0;
        }
        // Joda weekdays run from Monday 1 to Sunday 7, so % 7 puts Sunday at 0 and Saturday at 6,
        // matching the header.
        return mDays.get(0).date.getDayOfWeek() % 7;
    }

    private int rows() {
        // Ceiling division of the slots in use: starting on a Wednesday (column 3) with 30 days
        // needs (3 + 30 + 6) / 7 = 5 rows.
        return (firstColumn() + mDays.size() + COLUMNS - 1) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is taken as offered; the height goes through resolveSize, so an exact or
        // at-most spec can override or cap it.
        int height = (int) (mCellHeight / 2 + rows() * mCellHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS;
        float top = getPaddingTop();
        for (int column = 0; column < COLUMNS; column++) {
            canvas.drawText(WEEKDAYS[column], getPaddingLeft() + (column + 0.5f) * cellWidth,
                    top + mCellHeight / 3, mHeaderPaint);
        }
        top += mCellHeight / 2;
        int firstColumn = firstColumn();
        for (int i = 0; i < mDays.size(); i++) {
            Day day = mDays.get(i);
            // slot % 7 gives the column and slot / 7 gives the row; slot 10 lands in column 3 of
            // the second row.
            int slot = firstColumn + i;
            float left = getPaddingLeft() + (slot % COLUMNS) * cellWidth;
            float cellTop = top + (slot / COLUMNS) * mCellHeight;
            mCellPaint.setColor(day.background);
            canvas.drawRect(left + mGap, cellTop + mGap, left + cellWidth - mGap, cellTop + mCellHeight - mGap, mCellPaint);
            mTextPaint.setColor(day.foreground);
            // With two lines each gets a third of the cell, with baselines at 1/3 and 2/3 of its
            // height; a null line leaves its place empty.
            float lineHeight = mCellHeight / (day.lines.length + 1);
            for (int line = 0; line < day.lines.length; line++) {
                if (day.lines[line] != null) {
                    canvas.drawText(day.lines[line], left + cellWidth / 2, cellTop + lineHeight * (line + 1), mTextPaint);
                }
            }
        }
    }
}
