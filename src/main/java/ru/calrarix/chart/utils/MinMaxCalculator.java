/*
 * Computes the vertical value range of the chart's visible columns over an inclusive X window,
 * either at once through calc or animated through animate, which moves minValue and maxValue from
 * the current range to the new one over a ValueAnimator and invalidates the view each frame.
 * calcMinMax takes each column's extremes from the chart's per-column cache when an entry exists
 * and otherwise scans the data. Its protected hooks let subclasses choose which columns count, how
 * the bounds are adjusted and which column stands in when none counts. In this class calc has to
 * run before animate, because only calc sets the chart that calcMinMax reads.
 */
package ru.calrarix.chart.utils;

import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import ru.calrarix.chart.ChartBigView;
import ru.calrarix.chart.vo.ChartInfo;
import ru.calrarix.chart.vo.Column;

public class MinMaxCalculator {
    private ChartInfo chart;
    /**
     * Current range returned by the getters; during an animation these hold the interpolated frame
     * values.
     */
    private long maxValue;
    private long minValue;
    /**
     * End points of the running animation: the target range and the range at the moment it
     * started.
     */
    private MinMax newExtra;
    private MinMax oldExtra;
    private ValueAnimator animator;

    public long getMaxValue() {
        return maxValue;
    }

    public long getMinValue() {
        return minValue;
    }

    public void calc(int startX, int endX, ChartBigView chartView) {
        chart = chartView.getChart();
        MinMax minMax = calcMinMax(startX, endX);

        minValue = minMax.min;
        maxValue = minMax.max;
        chart.fillMaxCache();
    }

    /**
     * The sentinels are replaced by the first counted column. Later columns replace a bound only
     * if they go past it. With the default hooks, ranges [3,10] and [-2,8] give min 0 (recalcMin
     * always returns 0) and max 10.
     */
    protected MinMax calcMinMax(int startX, int endX) {
        MinMax minMax = new MinMax(Long.MAX_VALUE, Long.MIN_VALUE);
        boolean first = true;
        for (Column column : chart.getColumnList()) {
            if (skipColumn(column))
                continue;

            MinMax extremum = getMinMaxFromCache(startX, endX, column.getPos());
            if (extremum == null)
                extremum = recallMinMaxValues(startX, endX, column);

            if (first || extremum.min < minMax.min)
                minMax.min = recalcMin(extremum.min);
            if (first || extremum.max > minMax.max)
                minMax.max = recalcMax(extremum.max);
            first = false;
        }
        // No column was counted, for example when all are hidden, so one column's data is used to
        // avoid returning the sentinel values.
        if (first) {
            minMax = recallMinMaxValues(startX, endX, chart.getColumnList().get(getEmptyGraphColumnIndex()));
            minMax.min = recalcMin(minMax.min);
            minMax.max = recalcMax(minMax.max);
        }
        return minMax;
    }

    protected boolean skipColumn(Column column) {
        return !column.isVisible();
    }

    protected long recalcMin(long min) {
        return 0;
    }

    protected long recalcMax(long max) {
        return max;
    }

    protected int getEmptyGraphColumnIndex() {
        return 0;
    }

    private MinMax getMinMaxFromCache(int startX, int endX, int pos) {
        MinMax[][] v = chart.getCache(pos);
        // The cached entry is cloned because callers change min and max in place. A one-point
        // window (startX == endX) has no cached entry, so its range is recalculated.
        return v == null || v[startX][endX] == null ? null : v[startX][endX].clone();
    }

    /**
     * Scans data[startX..endX] inclusive: for data {5, 2, 9} and window 0..2 it returns min 2 and
     * max 9.
     */
    public static MinMax recallMinMaxValues(int startX, int endX, Column column) {
        MinMax minMax = new MinMax(Long.MAX_VALUE, Long.MIN_VALUE);
        long[] data = column.getData();
        for (int i = startX; i <= endX; i++) {
            long value = data[i];
            if (minMax.max < value)
                minMax.max = value;
            if (minMax.min > value)
                minMax.min = value;
        }
        return minMax;
    }

    /**
     * Linear blend of the two ranges: from max 100 toward 200, t = 0.5 gives 150.
     */
    private void animate(float t) {
        this.minValue = Math.round(oldExtra.min + (newExtra.min - oldExtra.min) * t);
        this.maxValue = Math.round(oldExtra.max + (newExtra.max - oldExtra.max) * t);
    }

    public void animate(int startX, int endX, long duration, boolean hidding, final ChartBigView chartView) {
        // A range animation still running stops, so only this one writes min and max.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0f, 1f);

        newExtra = calcMinMax(startX, endX);
        // The start is the value currently shown, so a cancelled animation continues from its last
        // frame instead of jumping.
        oldExtra = new MinMax(minValue, maxValue);

        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                animate(t);
                chartView.invalidate();
            }
        });

        animator.start();
    }

    /**
     * Mutable pair; the constructor takes min first, and clone gives a separate copy.
     */
    public static class MinMax {
        long max, min;

        MinMax(long min, long max) {
            this.max = max;
            this.min = min;
        }

        @Override
        public MinMax clone() {
            return new MinMax(min, max);
        }
    }
}
