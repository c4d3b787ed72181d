/*
 * Fills one band of a stacked area chart as a closed polygon. The band's tops come from the
 * StackedMinMaxCalculator paths, where path vertex 0 sits at the first visible x. Each call
 * records a LastGraphInfo in lastFrameInfo and adds its points to the shared this.path, so
 * calcDeltaX and drawGraph must agree on column width.
 */
package ru.calrarix.chart.vo.types;

import android.graphics.Paint;

import ru.calrarix.chart.ChartBigView;
import ru.calrarix.chart.utils.MinMaxCalculator;
import ru.calrarix.chart.utils.StackedMinMaxCalculator;
import ru.calrarix.chart.vo.ChartInfo;
import ru.calrarix.chart.vo.ChartSettings;
import ru.calrarix.math.Path;
import ru.calrarix.math.Point;

public class PercentageAreaChart extends StackedLinearChart {

    public PercentageAreaChart(ChartBigView view, ChartInfo chart, ChartSettings settings) {
        super(view, chart, settings);
    }

    @Override
    protected float calcDeltaX() {
        // At length 7 the usable width is split into endX - startX + 1 columns, leaving room for
        // the extra step that ends at endX + 1. For example, x 0..6 over 700 px gives 100 px per
        // column.
        if (chart.getLength() == 7) {
            return (view.getMeasuredWidth() - view.borderX * 2) / ((settings.endX - settings.startX) + 1.0f);
        } else {
            return super.calcDeltaX();
        }
    }


    @Override
    protected void drawGraph(long[] data, int pos) {
        LastGraphInfo g = new LastGraphInfo();
        g.color = paint.getColor();
        g.closed = true;
        lastFrameInfo.graphInfos.add(g);
        MinMaxCalculator tempMinMax = view.chartType.settings.minMax;
        // With any other calculator no points are added, but the empty LastGraphInfo stays
        // registered.
        if (tempMinMax instanceof StackedMinMaxCalculator) {
            StackedMinMaxCalculator minMax = (StackedMinMaxCalculator) tempMinMax;
            Path[] paths = minMax.getPath();
            int startX = getStartXForGraph();
            int endX = getEndXForGraph();

            paint.setStyle(Paint.Style.FILL);
            Path path = paths[pos];
            Point point = path.getVertexAt(0);
            g.addFirstPoint(this.path, chartXToPixelX(point.x), scale(Math.round(point.y)));

            //left to right

            for (int i = startX; i <= endX; i++) {
                point = path.getVertexAt(i - startX);
                float y = scale(Math.round(point.y));
                g.addPoint(this.path, chartXToPixelX(point.x), y);
                // At length 7 each value is held flat out to x + 1, which draws steps instead of
                // slopes.
                if (chart.getLength() == 7) {
                    g.addPoint(this.path, chartXToPixelX(point.x + 1), y);
                }
            }
            // The lowest band (pos 0) closes down to the baseline value 0 and then back to startX.
            if (pos == 0) {
                if (chart.getLength() == 7) {
                    g.addPoint(this.path, chartXToPixelX(endX + 1), scale(0));
                } else {
                    g.addPoint(this.path, chartXToPixelX(endX), scale(0));
                }
                g.addPoint(this.path, chartXToPixelX(startX), scale(0));
            }

            //right to left
            if (pos != 0) {
                path = paths[pos - 1];
                for (int i = endX; i >= startX; i--) {
                    point = path.getVertexAt(i - startX);
                    float y = scale(Math.round(point.y));
                    if (chart.getLength() == 7) {
                        g.addPoint(this.path, chartXToPixelX(point.x + 1), y);
                    }
                    g.addPoint(this.path, chartXToPixelX(point.x), y);
                }
            }
        }
    }
}
