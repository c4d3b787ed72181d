/*
 * Draws a floating box for one selected X index and handles the touches that move it. Each draw
 * places a vertical line (unless the first column is a bar), rings on the visible line columns, a
 * box with the X label and a ">" mark, one row per visible column and, for stacked non-percentage
 * charts, an "All" total row. draw stores the box bounds in x, y, width and height, and onTouch
 * hit-tests against those last drawn bounds. A down or move outside the box shows it and selects
 * the point under the finger. A down inside calls onInfoClick, and an up outside reports
 * onSelectPoint. Fractions passed to animate scale the row of hidingColumn. setChartView has to
 * come before setSelectedCoef, draw or any touch.
 */
package ru.calrarix.chart.utils;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ru.calrarix.chart.ChartBigView;
import ru.calrarix.chart.vo.Column;
import ru.calrarix.chart.vo.ColumnType;

public class PointInfoBox implements View.OnTouchListener {

    private final Paint paint = new Paint();
    /**
     * Data index shown in the box; -1 until setSelectedCoef runs.
     */
    private int selectedPoint = -1;
    private boolean visible;
    private float width, height, x, y;
    /**
     * Position of the last ACTION_DOWN, used to judge drag direction.
     */
    private float lx, ly;
    private ChartPointInfoListener listener;
    private ChartBigView chartView;
    /**
     * Latest fraction reported by each running animator; recalcAnimation reads and prunes it.
     */
    private Map<Animator, Float> animators = new HashMap<>();
    private float animateT = 0;
    private Column hidingColumn;
    /**
     * Fraction of the visible X window where the selection sits.
     */
    private float selectedCoef = 0.5f;

    public void setListener(ChartPointInfoListener listener) {
        this.listener = listener;
    }

    public void setChartView(ChartBigView chartView) {
        this.chartView = chartView;
    }

    public void setSelectedCoef(float selectedCoef) {
        this.selectedCoef = selectedCoef;
        // Maps the fraction onto the window: startX 10, endX 30 and 0.5 give point 20.
        this.selectedPoint = Math.round(chartView.getStartX() + (chartView.getEndX() - chartView.getStartX()) * selectedCoef);
    }

    public float getSelectedCoef() {
        return selectedCoef;
    }

    public int getSelectedPoint() {
        return selectedPoint;
    }

    public boolean isVisible() {
        return visible;
    }

    public void draw(Canvas canvas) {
        if (!visible)
            return;

        animateT = recalcAnimation();

        paint.setAntiAlias(true);
        // Multipliers of the text size: sizes are the label, name and value text heights; between
        // holds padding and row gaps.
        float[] sizes = new float[]{1.4f, 1.3f, 1.2f};
        float[] between = new float[]{.3f, .6f, .3f, .5f};
        float selX = chartView.chartType.chartXToPixelX(selectedPoint);
        if (chartView.getChart().getColumnList().get(0).getType() != ColumnType.BAR)
            drawVerticalLine(canvas, selX);
        int windowColor = chartView.getWindowColor();
        int textColor = chartView.getTextColor();
        int textSize = chartView.getTextSize();
        y = chartView.getBorderY() / 2;
        int gridLineWidth = chartView.getGridLineWidth();

        width = calcWidth(sizes, between);

        // One row per column, plus the "All" row for stacked charts that are not percentage
        // charts.
        int count = chartView.getChart().getColumnList().size() + (chartView.getChart().isStacked() && !chartView.getChart().isPercentage() ? 1 : 0);
        // With text size 10 and two columns that are not stacked: 10 * (1.4 + 2.6 + 0.3 + 0.6 +
        // 0.6 + 0.5) = 60, and each hidden column then removes (1.3 + 0.3) * 10 = 16.
        height = chartView.getTextSize() * (sizes[0] + count * sizes[1] + between[0] + between[1] + count * between[2] + between[3]);
        for (Column column : chartView.getChart().getColumnList())
            if (!column.isVisible())
                height -= (sizes[1] + between[2]) * chartView.getTextSize();

        // The box starts 30 grid widths left of the selection. If it would cross the right edge
        // less 15 grid widths, it is pinned to the right, also clearing borderX. If it would start
        // within 15 grid widths of the left, it is pinned there.
        x = selX - gridLineWidth * 30 + width > chartView.getMeasuredWidth() - gridLineWidth * 15 ? chartView.getMeasuredWidth() - width - chartView.getBorderX() - gridLineWidth * 15 : selX - gridLineWidth * 30 < gridLineWidth * 15 ? gridLineWidth * 15 : selX - gridLineWidth * 30;
        drawCircles(selX, windowColor, canvas);
        drawBox(x, y, width, height, gridLineWidth, windowColor, canvas);
        drawDate(x, y, width, between, sizes, textSize, textColor, canvas);
        drawColumnValues(x, y, between, sizes, textSize, textColor, width, canvas);
    }

    /**
     * A single animator gives its own fraction, and several give the sum of theirs. A finished
     * animator is read once more, then removed. When none are left, the row is shown at full size
     * and hidingColumn is cleared. The result is clamped to 0..1.
     */
    private float recalcAnimation() {
        float t = 0;
        int size = animators.size();
        Iterator<Animator> iterator = animators.keySet().iterator();
        while (iterator.hasNext()) {
            Animator animator = iterator.next();
            if (size > 1) {
                t += animators.get(animator);
            } else {
                t = animators.get(animator);
            }
            if (!animator.isRunning()) {
                iterator.remove();
            }
        }
        if (animators.isEmpty()) {
            t = 1;
            hidingColumn = null;
        }
        t = Math.max(0, Math.min(t, 1));
        return t;
    }

    /**
     * The box width comes from the X label measured at label size, plus (3 * 0.3 + 3) = 3.9 text
     * sizes of padding.
     */
    private float calcWidth(float[] sizes, float[] between) {
        int textSize = chartView.getTextSize();
        paint.setTextSize(textSize * sizes[0]);
        String name = chartView.getChart().getX().getBigData(selectedPoint);
        return paint.measureText(name) + (3 * between[0] + 3) * textSize;
    }

    private void drawColumnValues(float x, float y, float[] between, float[] sizes, int textSize, int textColor, float width, Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        x = x + textSize * between[0];
        y = y + textSize * (between[0] + between[1] + sizes[0] + sizes[1] + between[2]);
        float total = 0;
        boolean percent = chartView.getChart().isPercentage();
        // The total of the visible values at this point is needed for the percentages and for the
        // "All" row.
        if (percent || chartView.getChart().isStacked()) {
            for(Column column : chartView.getChart().getColumnList())
                if (column.isVisible())
                    total += column.getData()[selectedPoint];
        }

        for (Column column : chartView.getChart().getColumnList()) {
            if (!column.isVisible())
                continue;
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(sizes[1] * textSize * (column == hidingColumn ? animateT : 1));
            paint.setColor(0xff000000 | column.getColor());
            canvas.drawText(column.getName(), x, y, paint);

            paint.setTextSize(sizes[2] * textSize * (column == hidingColumn ? animateT : 1));

            paint.setTextAlign(Paint.Align.RIGHT);
            float value = column.getData()[selectedPoint];
            if (percent) {
                // Share of the visible total: values 30 and 10 show 75% and 25%.
                value *= 100 / total;
            }
            String data = addSpaces(Math.round(value)) + (percent ? "%" : "");
            canvas.drawText(data, x + width - textSize * between[3], y, paint);
            paint.setTextAlign(Paint.Align.LEFT);

            // The hiding column's row shrinks together with its text, so the rows below move up
            // smoothly.
            y += (column == hidingColumn ? animateT : 1) * textSize * (between[2] + sizes[1]);
        }

        if (chartView.getChart().isStacked() && !percent) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(sizes[1] * textSize);
            paint.setColor(textColor);
            canvas.drawText("All", x, y, paint);

            paint.setTextSize(sizes[2] * textSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            String data = addSpaces(Math.round(total)) + (percent ? "%" : "");
            canvas.drawText(data, x + width - textSize * between[3], y, paint);
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }

    /**
     * Splits the digits into groups of three with spaces. For 1234567 the mask rises to 1000000,
     * giving "1", "234" and "567", so "1 234 567". For zero the loop does not run and "0" is
     * appended.
     */
    private String addSpaces(long value) {
        StringBuilder sb = new StringBuilder();
        long mask = 1;
        while (mask <= value / 1000)
            mask *= 1000;

        boolean first = true;
        // Once started, every group down to the units is written, so 9000 gives "9 000".
        while (mask > 0 && (value > 0 || !first)) {
            long v = value / mask;
            // Inner groups are padded to three digits, so 1005 gives "1 005".
            if (v < 10 && !first)
                sb.append("00");
            else if (v < 100 && !first)
                sb.append("0");
            sb.append(v);
            first = false;
            value = value % mask;
            mask /= 1000;
            if (mask > 0)
                sb.append(" ");
        }
        if (sb.length() == 0)
            sb.append("0");

        return sb.toString();
    }

    private void drawVerticalLine(Canvas canvas, float x) {
        paint.setColor(chartView.getGridColor());
        paint.setStrokeWidth(chartView.getGridLineWidth() * 2);
        // Runs from the pixel height of the chart's minimum value up to the top of the view.
        canvas.drawLine(x, chartView.chartType.scale(chartView.getMinValue()), x, 0, paint);
    }

    /**
     * Only visible line columns get a ring: a filled circle of radius 4 grid widths in the window
     * color, then an outline in the column color.
     */
    private void drawCircles(float selX, int windowColor, Canvas canvas) {
        for (Column column : chartView.getChart().getColumnList()) {
            if (column.getType() == ColumnType.LINE && column.isVisible()) {
                long data = column.getData()[selectedPoint];
                float cy = chartView.chartType.scale(data, column.getPos());
                int glWidth = chartView.getGridLineWidth();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(windowColor);
                canvas.drawCircle(selX, cy, glWidth * 4, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(column.getColor());
                paint.setStrokeWidth(chartView.getLineWidth());
                canvas.drawCircle(selX, cy, glWidth * 4, paint);
            }
        }
    }

    private void drawBox(float x, float y, float width, float height, int gridLineWidth, int windowColor, Canvas canvas) {
        // drawRoundRect with float coordinates needs API 21, so older devices get square corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(gridLineWidth);
            // The mask limits the alpha to at most 0xdf, so the chart shows faintly through the
            // box.
            paint.setColor(0xdfffffff & windowColor);
            canvas.drawRoundRect(x, y, x + width, y + height, 10, 10, paint);
            paint.setColor(chartView.getGridColor());
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(x, y, x + width, y + height, 10, 10, paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(gridLineWidth);
            paint.setColor(0xdfffffff & windowColor);
            canvas.drawRect(x, y, x + width, y + height, paint);
            paint.setColor(chartView.getGridColor());
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
    }

    private void drawDate(float x, float y, float width, float[] between, float[] sizes, int textSize, int textColor, Canvas canvas) {
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(textSize * sizes[0]);
        paint.setStyle(Paint.Style.FILL);
        y = y + textSize * (sizes[0] + between[0]);
        x = x + textSize * between[0];
        canvas.drawText(chartView.getChart().getX().getBigData(selectedPoint), x, y, paint);

        // The ">" mark is right-aligned at the inner right edge, one padding in from the border.
        x += width - textSize * 2 * between[0];
        paint.setColor(0xFF9F9F9F);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(textSize * sizes[0] * 1.5f);
        canvas.drawText(">", x, y, paint);
        // The paint is shared, so alignment is reset for the next text.
        paint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN ||
                event.getAction() == MotionEvent.ACTION_MOVE) {
            if (x <= event.getX() && event.getX() <= x + width &&
                    y <= event.getY() && event.getY() <= y + height && visible) {
                //box click
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    listener.onInfoClick();
                }
                return true;
            }
            visible = true;

            // The touch's share of the view width, clamped so drags past the edges stay on the
            // first or last point.
            float t = Math.max(0, Math.min(event.getX() / chartView.getMeasuredWidth(), 1));
            setSelectedCoef(t);

            chartView.invalidate();

            float cx = event.getX();
            float cy = event.getY();
            // After a move of more than 10 px from the down point that is mostly horizontal, the
            // parent is asked not to take the gesture, so a scrolling container keeps vertical
            // scrolls but leaves horizontal drags to the chart.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (v.getParent() != null && Math.hypot(cx - lx, cy - ly) > 10) {
                    if (Math.abs(cx - lx) >= Math.abs(cy - ly))
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                }
            } else {
                lx = cx;
                ly = cy;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Uses the bounds from the last draw, so a lift over the box does not report a point.
            if (!(x <= event.getX() && event.getX() <= x + width &&
                    y <= event.getY() && event.getY() <= y + height && visible))
                listener.onSelectPoint(selectedPoint);
        }

        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    public void setHidingColumn(Column hidingColumn) {
        this.hidingColumn = hidingColumn;
    }

    /**
     * A later call with the same animator replaces its stored fraction.
     */
    public void animate(Animator animator, float t) {
        this.animators.put(animator, t);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
