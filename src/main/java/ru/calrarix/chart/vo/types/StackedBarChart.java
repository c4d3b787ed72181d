/*
 * Draws stacked bars: each series becomes one filled polygon of flat steps from x to x + 1, built
 * from the cumulative paths of a StackedMinMaxCalculator. Each polygon is bounded below by the
 * baseline or by the series beneath it. A second drawGraph overload runs after the base bar
 * drawing and, while the point info box is visible, repaints only the selected column of one
 * series as an opaque rectangle. Both overloads read vertex i - startX for chart x i, so the paths
 * start at the first visible x.
 */
package ru.calrarix.chart.vo.types;

import android.graphics.Canvas;
import android.graphics.Paint;

import ru.calrarix.chart.ChartBigView;
import ru.calrarix.chart.utils.MinMaxCalculator;
import ru.calrarix.chart.utils.StackedMinMaxCalculator;
import ru.calrarix.chart.vo.ChartInfo;
import ru.calrarix.chart.vo.ChartSettings;
import ru.calrarix.chart.vo.Column;
import ru.calrarix.math.Path;
import ru.calrarix.math.Point;

public class StackedBarChart extends BarChart {
    public StackedBarChart(ChartBigView view, ChartInfo chart, ChartSettings settings) {
        super(view, chart, settings);
    }


    @Override
    protected void drawGraph(long[] data, int pos) {
        LastGraphInfo g = new LastGraphInfo();
        g.color = paint.getColor();
        g.closed = true;
        // The record is added before the calculator check, so any other calculator leaves it with
        // no points.
        lastFrameInfo.graphInfos.add(g);
        MinMaxCalculator tempMinMax = view.chartType.settings.minMax;
        if (tempMinMax instanceof StackedMinMaxCalculator) {
            StackedMinMaxCalculator minMax = (StackedMinMaxCalculator) tempMinMax;
            Path[] paths = minMax.getPath();
            int startX = getStartXForGraph();
            int endX = getEndXForGraph();

            paint.setStyle(Paint.Style.FILL);
            Path path = paths[pos];
            Point point = path.getVertexAt(0);
            g.addFirstPoint(this.path, chartXToPixelX(point.x), scale(Math.round(point.y)));

            float y;
            //left to right

            for (int i = startX; i <= endX; i++) {
                point = path.getVertexAt(i - startX);
                y = scale(Math.round(point.y));
                g.addPoint(this.path, chartXToPixelX(point.x), y);
                g.addPoint(this.path, chartXToPixelX(point.x + 1), y);
            }
            // The bottom series closes at the baseline, from endX + 1 back to startX.
            if (pos == 0) {
                g.addPoint(this.path, chartXToPixelX(endX + 1), scale(0));
                g.addPoint(this.path, chartXToPixelX(startX), scale(0));
            }

            //right to left
            if (pos != 0) {
                path = paths[pos - 1];
                for (int i = endX; i >= startX; i--) {
                    point = path.getVertexAt(i - startX);
                    y = scale(Math.round(point.y));
                    g.addPoint(this.path, chartXToPixelX(point.x + 1), y);
                    g.addPoint(this.path, chartXToPixelX(point.x), y);
                }
            }
        }
    }

    @Override
    public void drawGraph(Column column, Canvas canvas) {
        super.drawGraph(column, canvas);
        // selected is a chart x; it maps to vertex selected - startX of the stacked path.
        int selected = settings.pointInfoBox.getSelectedPoint();
        if (settings.pointInfoBox.isVisible()) {
            MinMaxCalculator tempMinMax = view.chartType.settings.minMax;
            if (tempMinMax instanceof StackedMinMaxCalculator) {
                StackedMinMaxCalculator minMax = (StackedMinMaxCalculator) tempMinMax;
                if (column.isVisible()) {
                    float y;
                    int startX = getStartXForGraph();
                    Path[] paths = minMax.getPath();
                    paint.setStyle(Paint.Style.FILL);
                    // OR-ing 0xFF000000 sets the alpha byte to 255, so the highlight is opaque
                    // even when the column color is translucent.
                    paint.setColor(column.getColor() | 0xFF000000);
                    int pos = column.getPos();
                    Path path = paths[pos];
                    Point point = path.getVertexAt(selected - startX);
                    // The shared path object is reset before it is reused for this one-column
                    // rectangle.
                    this.path.reset();
                    this.path.moveTo(chartXToPixelX(selected), scale(Math.round(point.y)));

                    y = scale(Math.round(point.y));
                    this.path.lineTo(chartXToPixelX(selected + 1), y);
                    if (pos == 0) {
                        this.path.lineTo(chartXToPixelX(selected + 1), scale(0));
                        this.path.lineTo(chartXToPixelX(selected), scale(0));
                    }

                    //right to left
                    if (pos != 0) {
                        path = paths[pos - 1];
                        y = scale(Math.round(path.getVertexAt(selected - startX).y));
                        this.path.lineTo(chartXToPixelX(selected + 1), y);
                        this.path.lineTo(chartXToPixelX(selected), y);
                    }

                    canvas.drawPath(this.path, paint);
                }
            }
        }
    }
}
