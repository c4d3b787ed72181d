/*
 * Draws a bar chart in which each point index i owns the slot from i to i+1 on the x axis, and
 * every column is traced as a stepped, filled outline recorded in the frame info. When the info
 * box is visible, the selected index's bar is redrawn opaque over each visible column.
 * StackedBarChart subclasses skip that overlay.
 */
package ru.calrarix.chart.vo.types;

import android.graphics.Canvas;
import android.graphics.Paint;

import ru.calrarix.chart.ChartBigView;
import ru.calrarix.chart.vo.ChartInfo;
import ru.calrarix.chart.vo.ChartSettings;
import ru.calrarix.chart.vo.Column;

public class BarChart extends ChartTypeProcessor {
    public BarChart(ChartBigView view, ChartInfo chart, ChartSettings settings) {
        super(view, chart, settings);
    }

    @Override
    protected float calcDeltaX() {
        // Divides the usable width by the bar count: with width 1000, border 20, startX 0 and endX
        // 9, each bar is 960 / 10 = 96 pixels wide. The 1f also keeps the division in floating
        // point.
        return (view.getMeasuredWidth() - view.borderX * 2) / (settings.endX - settings.startX + 1f);
    }

    @Override
    public void draw(Canvas canvas) {
        if (chart==null)return;
        initAndDrawBG(canvas);


        // Cleared first so the frame info holds only this frame's graphs, which ChartReplacer
        // later reads.
        lastFrameInfo.graphInfos.clear();
        for (Column column : chart.getColumnList()) {
            drawGraph(column, canvas);
        }
        drawGrid(canvas);
        drawText(canvas);
        settings.pointInfoBox.draw(canvas);


    }

    @Override
    protected void drawGraph(long[] data,int pos) {
        LastGraphInfo g = new LastGraphInfo();
        g.color = paint.getColor();
        g.closed=true;
        paint.setStyle(Paint.Style.FILL);

        int startX = getStartXForGraph();
        int endX = getEndXForGraph();
        // Starts at the baseline, adds the top-left and top-right corners of each bar, then drops
        // to the baseline after endX and returns to the start, giving a closed outline that is
        // filled.
        g.addFirstPoint(path, chartXToPixelX(startX), scale(0));
        for (int i = startX; i <= endX; i++) {
            float y = scale(data[i]);
            g.addPoint(path, chartXToPixelX(i), y);
            g.addPoint(path, chartXToPixelX(i + 1), y);

        }
        g.addPoint(path, chartXToPixelX(endX + 1), scale(0));
        g.addPoint(path, chartXToPixelX(startX), scale(0));
        lastFrameInfo.graphInfos.add(g);
    }

    @Override
    public void drawGraph(Column column, Canvas canvas) {
        super.drawGraph(column, canvas);

        if (!(this instanceof StackedBarChart)) {
            int selected = settings.pointInfoBox.getSelectedPoint();
            if (settings.pointInfoBox.isVisible() && column.isVisible()) {
            	// OR-ing in 0xff000000 sets the alpha byte to 255, so the selected bar is fully
            	// opaque.
            	paint.setColor(column.getColor() |0xff000000);
            	paint.setStyle(Paint.Style.FILL);
            	path.reset();
            	path.moveTo(chartXToPixelX(selected), scale(0));
            	float y = scale(column.getData()[selected]);
            	path.lineTo(chartXToPixelX(selected), y);
            	path.lineTo(chartXToPixelX(selected+1), y);
            	path.lineTo(chartXToPixelX(selected+1), scale(0));
            	canvas.drawPath(path, paint);
            }
        }
    }

    @Override
    public int getAlpha() {
        return 127;
    }
}
