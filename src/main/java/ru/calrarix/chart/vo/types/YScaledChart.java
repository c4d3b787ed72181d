/*
 * Chart with a second Y range kept in settings.minMax2Y: the series at pos 0 uses the base scale,
 * and the other series are mapped through the second range. calcMinMax refreshes both ranges,
 * initAndDrawBG then derives the second scale factor, and scale relies on that factor, so this
 * order must hold each frame.
 */
package ru.calrarix.chart.vo.types;

import android.graphics.Canvas;
import android.graphics.Paint;

import ru.calrarix.chart.ChartBigView;
import ru.calrarix.chart.vo.ChartInfo;
import ru.calrarix.chart.vo.ChartSettings;
import ru.calrarix.chart.vo.Column;

public class YScaledChart extends ChartTypeProcessor {
    private float y2yScaleFactor;

    public YScaledChart(ChartBigView view, ChartInfo chart, ChartSettings settings) {
        super(view, chart, settings);
    }

    public void calcMinMax(boolean animate, boolean hidding) {
        super.calcMinMax(animate, hidding);
        // The second range is animated over the same x window and duration as the base range, or
        // recomputed at once.
        if (animate) {
            settings.minMax2Y.animate(view.getStartX(), view.getEndX(),
                    view.showHideAnimationDuration, hidding, view);
        } else  {
            settings.minMax2Y.calc(view.getStartX(), view.getEndX(), view);
        }

    }

    public void initAndDrawBG(Canvas canvas) {
        super.initAndDrawBG(canvas);
        long minValue = settings.minMax2Y.getMinValue();
        long maxValue = settings.minMax2Y.getMaxValue();


        // Pixels per unit of the second range; for example, a range of 0..200 in a 400 px graph
        // gives 2.
        y2yScaleFactor = lastFrameInfo.graphHeight / (maxValue - minValue);
    }

    public float scale(long v, int pos) {
        if (pos == 0) {
            return super.scale(v, pos);
        } else {
            long minValue = settings.minMax2Y.getMinValue();
            // Larger values sit higher: with min 0, factor 2 and v 50, y = 400 - 100 + borderY.
            return lastFrameInfo.graphHeight - (v - minValue) * y2yScaleFactor + view.borderY;
        }
    }

    public void drawOYText(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);

        long minValue = settings.minMax.getMinValue();
        long maxValue = settings.minMax.getMaxValue();
        long minValue2y = chart.isyScaled() ? settings.minMax2Y.getMinValue() : 0;
        long maxValue2y = chart.isyScaled() ? settings.minMax2Y.getMaxValue() : 0;
        int gridCoef = calculateGridCoef(maxValue, 0);
        for (long value = minValue; value < maxValue; value += gridCoef) {
            float y = scale(value);
            paint.setTextAlign(Paint.Align.LEFT);
            // Left labels use the first column's color and right labels the second's, so at least
            // two columns are needed.
            paint.setColor(chart.getColumnList().get(0).getColor());
            // If y - 10 is less than the text size, the label is drawn below the grid line
            // instead.
            canvas.drawText(round(value), chartXToPixelX(settings.startX),
                    paint.getTextSize() > y - 10 ? paint.getTextSize() + y : y - 10, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(chart.getColumnList().get(1).getColor());

            // The right label shows the second range at the same fraction: value 25 in 0..100
            // gives t 0.25, so 0..1000 reads 250.
            float t = (value - minValue + 0.0f) / (maxValue - minValue);
            float v =  minValue2y + (maxValue2y - minValue2y) * t;
            canvas.drawText(round(v), chartXToPixelX(settings.endX),
                    paint.getTextSize() > y - 10 ? paint.getTextSize() + y : y - 10, paint);
        }
        // Alignment is reset to LEFT so later text is not drawn right-aligned.
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
