/*
 * Computes the range for stacked charts: one cumulative path per column across the graph's X
 * window, with the range running from 0 to the highest point of the top path. calc builds the
 * paths and then runs the base range calculation. animate builds new paths and, when hidding is
 * set, morphs the old paths into the new ones frame by frame while the base class animates the
 * range. startX and endX are shared with calcMinMax and subclasses. calc has to run before
 * animate, because animate reads the current paths.
 */
package ru.calrarix.chart.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import ru.calrarix.chart.ChartBigView;
import ru.calrarix.chart.vo.Column;
import ru.calrarix.chart.vo.types.ChartTypeProcessor;
import ru.calrarix.math.Path;
import ru.calrarix.math.Point;
import ru.calrarix.math.animator.PathAnimator;
import ru.calrarix.math.animator.SimplePathAnimator;

public class StackedMinMaxCalculator extends MinMaxCalculator {
    /**
     * Graph window from the last buildPath call, adjusted by the chart type; calcMinMax and
     * subclasses index vertices relative to startX.
     */
    protected int startX;
    protected int endX;
    /**
     * Current paths indexed by column position; during a morph they hold the frame being drawn.
     */
    private Path[] path;
    private ValueAnimator hideAnimator;

    protected Path[] buildPath(int sX, int eX, ChartBigView chartView) {
        ChartTypeProcessor chartType = chartView.chartType;

        startX = chartType.getStartXForGraph(sX);
        endX = chartType.getEndXForGraph(eX);

        // Indexed by getPos, so column positions are taken to cover 0..size-1.
        Path[] path = new Path[chartType.getChart().getColumnList().size()];

        int x;
        Point[] points = new Point[endX + 1 - startX];
        for (x = startX; x <= endX; x++)
            points[x - startX] = new Point(x, 0);

        Path zeros = new Path(false, points);

        int prevVisible = -1;
        for (Column column : chartType.getChart().getColumnList()) {
            if (!column.isVisible()) {
                // A hidden column gets a path made from the previous visible column's path, or
                // flat zeros if none lies below. This keeps it at zero height on the stack so it
                // can morph in or out.
                path[column.getPos()] = prevVisible == -1 ? zeros : Path.fromPath(path[prevVisible], new Point(0, 0));
                continue;
            }
            points = new Point[endX + 1 - startX];
            for (x = startX; x <= endX; x++) {
                // The first visible column starts from zero, and each later one adds its value to
                // the previous visible column. For A = {3, 5}, B hidden and C = {1, 2}, this gives
                // A {3, 5}, B matching A, and C {4, 7}.
                if (column.getPos() == 0 || prevVisible == -1)
                    points[x - startX] = new Point(x, column.getData()[x]);
                else
                    points[x - startX] = new Point(x, path[prevVisible].getVertexAt(x - startX).y + column.getData()[x]);
            }
            path[column.getPos()] = new Path(false, points);
            prevVisible = column.getPos();
        }
        return path;
    }

    public Path[] getPath() {
        return path;
    }

    @Override
    public void animate(int startX, int endX, long duration, boolean hidding, final ChartBigView chartView) {
        final Path[] newPath = buildPath(startX, endX, chartView);

        // Each morph runs from the paths currently held, which may be a mid-morph frame, to the
        // newly built ones.
        final PathAnimator pathAnimators[] = new SimplePathAnimator[newPath.length];
        for (int i = 0; i < newPath.length; i++) {
            pathAnimators[i] = new SimplePathAnimator(path[i], newPath[i]);
        }
        // The morph still running stops here, after its frame became the start of the new one.
        if (hideAnimator != null) hideAnimator.cancel();

        final Path[] buffer = path;
        // The new paths are set before super.animate, because calcMinMax here reads path to find
        // the target range.
        path = newPath;
        super.animate(startX, endX, duration, hidding, chartView);

        // Without hidding the paths switch at once while only the range animates. With it, the old
        // paths stay in place and each frame replaces them with interpolated ones.
        if (hidding) {
            this.path = buffer;
            ValueAnimator animator = hideAnimator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(duration);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = (float) animation.getAnimatedValue();
                    int i = 0;
                    for (PathAnimator pathAnimator : pathAnimators) {
                        pathAnimator.update(t);
                        StackedMinMaxCalculator.this.path[i++] = new Path(false, pathAnimator.getAnimatedPoints());
                    }
                    chartView.invalidate();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Whether the morph ends or is cancelled, the final paths are left in place.
                    path = newPath;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    path = newPath;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            animator.start();
        }
    }

    @Override
    public void calc(int startX, int endX, ChartBigView chartView) {
        this.path = buildPath(startX, endX, chartView);
        super.calc(startX, endX, chartView);
    }

    @Override
    protected MinMax calcMinMax(int sX, int eX) {
        MinMax minMax = new MinMax(0, Math.round(path[path.length - 1].getVertexAt(0).y));
        for (int x = startX; x <= endX; x++) {
            Point p = path[path.length - 1].getVertexAt(x - startX);
            if (p.y > minMax.max)
                minMax.max = Math.round(p.y);
        }
        return minMax;
    }
}
