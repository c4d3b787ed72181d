/*
 * Draws the columns as a pie chart and lets a tap pop a sector out. Each draw clears the frame's
 * arc list and draws every visible column as a sector, with angles taken from the stacked
 * percentages of the view's StackedMinMaxCalculator. It records each sector as an ArcInfo, then
 * draws a legend box for any sector with a nonzero animation value. onTouch hit-tests presses
 * against the stored ArcInfos from the previous draw. selectedPos and prevSelectedPos each pair
 * with a 250 ms animator whose value drawGraph reads as t.
 */
package ru.calrarix.chart.vo.types;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.LinkedList;
import java.util.List;

import ru.calrarix.chart.ChartBigView;
import ru.calrarix.chart.utils.MinMaxCalculator;
import ru.calrarix.chart.utils.StackedMinMaxCalculator;
import ru.calrarix.chart.vo.ChartInfo;
import ru.calrarix.chart.vo.ChartSettings;
import ru.calrarix.chart.vo.Column;
import ru.calrarix.math.Path;
import ru.calrarix.math.Point;

public class CircleDiargam extends PercentageAreaChart implements View.OnTouchListener {

    /**
     * Sector geometry from the last frame: angles in radians, centre already shifted by the
     * selection offset, t the animation value and pos the column position. It is read by onTouch
     * and by the legend pass.
     */
    private class ArcInfo {
        float startAngle;
        float endAngle;
        float r;
        float cx;
        float cy;
        int color;
        float t;
        String text;
        String name;
        int pos;

        public ArcInfo(float r, float startAngle, float endAngle, float cx, float cy, String text, String name, int color, float t, int pos) {
            this.pos = pos;
            this.endAngle = endAngle;
            this.r = r;
            this.startAngle = startAngle;
            this.cx = cx;
            this.cy = cy;
            this.text = text;
            this.name = name;
            this.color = color;
            this.t = t;
        }
    }

    /**
     * Adds the per-frame sector list. generateLastFrameInfo makes the base class create this
     * subtype, which keeps the cast in getLastFrameInfo valid.
     */
    public class LastFrameInfo extends ChartTypeProcessor.LastFrameInfo {

        List<ArcInfo> arcInfos = new LinkedList<ArcInfo>();
    }

    /**
     * -1 means no sector; a nonnegative value is a column position, paired with the animator
     * declared beside it.
     */
    private int prevSelectedPos = -1;
    private int selectedPos = -1;
    private ValueAnimator selectedAnimatin;
    private ValueAnimator prevSelectedAnimatin;

    @Override
    public LastFrameInfo getLastFrameInfo() {
        return (LastFrameInfo) super.getLastFrameInfo();
    }

    public CircleDiargam(ChartBigView view, ChartInfo chart, ChartSettings settings) {
        super(view, chart, settings);
    }

    /**
     * Both overrides return the range unchanged, dropping the border margin and clamping of the
     * base versions.
     */
    @Override
    public int getStartXForGraph(int sX) {
        return sX;
    }

    @Override
    public int getEndXForGraph(int eX) {
        return eX;
    }

    @Override
    protected ChartTypeProcessor.LastFrameInfo generateLastFrameInfo() {
        return new LastFrameInfo();
    }

    /**
     * The pie has no axes, so the grid pass and both text passes do nothing.
     */
    protected void drawGrid(Canvas canvas) {
    }

    @Override
    protected void drawText(Canvas canvas) {
    }

    @Override
    public void drawOYText(Canvas canvas) {
    }

    /**
     * With maxAngle 2π this is π/2 minus 0.15 of the first share's angle, and π/2 points straight
     * down in screen coordinates. A first share of 20% gives π/2 - 0.06π = 0.44π.
     */
    public double startAngle(float value, double maxAngle, double startFromAngle) {
        return Math.PI / 2 - value * maxAngle / 100 * 0.15 + startFromAngle;
    }

    @Override
    public void drawGraph(Column column, Canvas canvas) {
        if (column.isVisible()) {
            // t stays 0 for unselected sectors, rises from 0 to 1 for the selected one and falls
            // from 1 to 0 for the one just deselected; onTouch assigns each position together with
            // its animator.
            float t = 0f;
            if (selectedPos == column.getPos()) {
                t = (float) selectedAnimatin.getAnimatedValue();
            } else if (prevSelectedPos == column.getPos()) {
                t = (float) prevSelectedAnimatin.getAnimatedValue();
            }


            paint.setColor(column.getColor());
            paint.setStyle(Paint.Style.FILL);

            // Sector sizes come only from a StackedMinMaxCalculator on the view's chart type; with
            // any other calculator the column draws nothing.
            MinMaxCalculator tempMinMax = view.chartType.settings.minMax;

            if (tempMinMax instanceof StackedMinMaxCalculator) {
                StackedMinMaxCalculator minMax = (StackedMinMaxCalculator) tempMinMax;

                Path[] paths = makePath(minMax.getPath());


                Path path = paths[column.getPos()];
                Path prevPath = column.getPos() == 0 ? null : paths[column.getPos() - 1];

                // Each path's first vertex y is the cumulative percentage through that column, so
                // a column spans from the previous value to its own. Cumulative values 20, 50 and
                // 100 give the middle column 20% to 50%, an angle of 0.6π.
                double start = startAngle(paths[0].getVertexAt(0).y, 2 * Math.PI, 0)
                        + (prevPath == null ? 0 : 2 * Math.PI * prevPath.getVertexAt(0).y / 100);
                double end = startAngle(paths[0].getVertexAt(0).y, 2 * Math.PI, 0)
                        + 2 * Math.PI * path.getVertexAt(0).y / 100;

                int cx = view.getMeasuredWidth() / 2;
                int cy = view.getMeasuredHeight() / 2;
                // Radius is 90% of the smaller half-dimension; the selection shift below adds at
                // most another 10% of r.
                int r = Math.min(cx * 9 / 10, cy * 9 / 10);

                // shift the selected sector outwards along its bisector
                cx = (int) (cx + r * t * 0.1f * Math.cos((end + start) / 2));
                cy = (int) (cy + r * t * 0.1f * Math.sin((end + start) / 2));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // drawArc takes degrees, so the radians are converted. This float-bounds
                    // overload needs API 21, so on older devices no sector is drawn.
                    canvas.drawArc(cx - r, cy - r, cx + r, cy + r, (float) (180 * start / Math.PI), (float) (180 * (end - start) / Math.PI), true, paint);
                }

                paint.setColor(view.getWindowColor());
                double x = r / 2 * Math.cos((end + start) / 2) + cx;
                double y = r / 2 * Math.sin((end + start) / 2) + cy;

                // After the loop dt holds the previous column's cumulative value, so the
                // subtraction leaves this column's own share in percent.
                float dt = 0;
                for (int i = 0; i < column.getPos(); i++) {
                    dt = paths[i].getVertexAt(0).y;
                }
                dt = path.getVertexAt(0).y - dt;
                // Arc length at half radius, where the label sits. With r 300 and a 10% share it
                // is about 94 px. Text size is capped at twice the view's size, otherwise it is
                // three quarters of the arc, and the label is skipped once it falls to 20% of the
                // view's size.
                float arcLen = (float) (2 * Math.PI * r / 2 * dt / 100);
                paint.setTextSize(arcLen > view.getTextSize() * 2 ? view.getTextSize() * 2 : 3 * arcLen / 4);

                if (paint.getTextSize() > view.getTextSize() * 0.2f) {
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(Math.round(dt) + "%", (float) x, (float) (y + paint.getTextSize() * 0.4), paint);
                }
                getLastFrameInfo().arcInfos.add(new ArcInfo(r, (float) start, (float) end, cx, cy, Math.round(dt) + "%", column.getName(), column.getColor(), t, column.getPos()));
            }
        }
    }

    /**
     * Box size scales with t, so the legend grows and shrinks with the animation. It is anchored
     * 1.25 r out along the bisector and clamped to stay 10 px inside the view.
     */
    private void drawLegend(Canvas canvas, float cx, float cy, float r, String percent, String name, int color, double angle, float t) {
        paint.setTextSize(1.4f*t * view.getTextSize());
        String s1 = name + "      " + percent;
        float width = t*(paint.measureText(s1) + view.getTextSize());
        float height = 2*t * view.getTextSize();
        float x = (float) (1.25*r * Math.cos(angle) + cx);
        float y = (float) (1.25*r * Math.sin(angle) + cy);

        x = Math.max(10, Math.min(x, view.getMeasuredWidth() - width - 10));
        y = Math.max(10, Math.min(y, view.getMeasuredHeight() - height - 10));

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(view.getWindowColor());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(x, y, x + width, y + height, 5, 5, paint);
        } else {
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(view.getGridColor());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(x, y, x + width, y + height, 5, 5, paint);
        } else {
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        // Forces the alpha byte to opaque so a translucent column color still gives readable text.
        paint.setColor(0xFF000000 | color);
        canvas.drawText(s1, x + 0.5f * width, y + t*paint.getTextSize(), paint);
    }

    /**
     * Reduces each path to one point whose y is the mean of its vertices' y, with the last forced
     * to 100; vertices 10, 20 and 30 give 20. Paths that already have one vertex are returned as
     * they are.
     */
    private Path[] makePath(Path[] paths) {
        if (paths[0].getVertexes().length != 1) {
            Path[] result = new Path[paths.length];
            for (int i = 0; i < result.length; i++) {
                if (i == result.length - 1) {
                    result[result.length - 1] = new Path(false, new Point(0, 100));
                } else {
                    Point p = new Point(0, 0);
                    for (int j = 0; j < paths[i].getVertexes().length; j++) {
                        p.y += paths[i].getVertexAt(j).y;
                    }
                    p.y /= paths[i].getVertexes().length;
                    result[i] = new Path(false, p);
                }
            }
            return result;
        } else {
            return paths;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (chart != null) {
            // Registers itself on every frame so that touches on the view reach this instance.
            view.setOnTouchListener(this);

            initAndDrawBG(canvas);

            getLastFrameInfo().arcInfos.clear();
            for (Column column : chart.getColumnList()) {
                drawGraph(column, canvas);
            }
            // Legends are drawn after all sectors so no later sector covers them.
            for (int i = 0; i < getLastFrameInfo().arcInfos.size(); i++) {
                ArcInfo a = getLastFrameInfo().arcInfos.get(i);
                if (a.t > 0){
                    drawLegend(canvas, a.cx, a.cy, a.r, a.text, a.name, a.color, (a.startAngle + a.endAngle) / 2, a.t);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only presses are handled, and every press is consumed by returning true.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            for (int pos = 0; pos < getLastFrameInfo().arcInfos.size(); pos++) {
                ArcInfo a = getLastFrameInfo().arcInfos.get(pos);
                // Hit test against the shifted centre and radius stored at draw time.
                double len = Math.hypot(event.getX() - a.cx, event.getY() - a.cy);
                if (len < a.r) {
                    double angle = Math.atan2(event.getY() - a.cy, event.getX() - a.cx);
                    // Moves the touch angle into the window just above startAngle, since atan2
                    // returns -π..π while sector angles can exceed 2π. For a sector from 5.0 to
                    // 6.0, a touch at -0.8 becomes 5.48 and hits.
                    while (angle >= a.endAngle) {
                        angle -= Math.PI * 2;
                    }
                    while (angle <= a.startAngle) {
                        angle += Math.PI * 2;
                    }
                    if (a.startAngle <= angle && angle <= a.endAngle) {
                        // A different sector becomes selected: the old one animates back while the
                        // new one pops out.
                        if (selectedPos != a.pos) {
                            if (selectedPos >= 0) {
                                prevSelectedPos = selectedPos;
                                prevSelectedAnimatin = ValueAnimator.ofFloat(1, 0);
                                prevSelectedAnimatin.setDuration(250);
                                prevSelectedAnimatin.setInterpolator(new AccelerateDecelerateInterpolator());
                                prevSelectedAnimatin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        view.invalidate();
                                    }
                                });
                                prevSelectedAnimatin.start();
                            }
                            selectedPos = a.pos;
                            selectedAnimatin = ValueAnimator.ofFloat(0, 1);
                            selectedAnimatin.setDuration(250);
                            selectedAnimatin.setInterpolator(new AccelerateDecelerateInterpolator());
                            selectedAnimatin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    view.invalidate();
                                }
                            });
                            selectedAnimatin.start();
                            return true;
                        }
                    }
                }
            }
            // Reached when the press selected no new sector, including a press on the already
            // selected one, so the current selection is cleared and animated back.
            if (selectedPos >= 0){
                prevSelectedPos = selectedPos;
                prevSelectedAnimatin = ValueAnimator.ofFloat(1, 0);
                prevSelectedAnimatin.setDuration(250);
                prevSelectedAnimatin.setInterpolator(new AccelerateDecelerateInterpolator());
                prevSelectedAnimatin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        view.invalidate();
                    }
                });
                prevSelectedAnimatin.start();
                selectedPos = -1;

            }

            return true;
        }
        return false;
    }
}
