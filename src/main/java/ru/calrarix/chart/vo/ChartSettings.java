/*
 * Bundles the per-view drawing state of one chart: the range calculator, the visible index range,
 * the x step and the point info box. The constructor picks the info box by view type and the
 * calculator by chart flags, checking the y-scaled flag first, then percentage, then stacked.
 */
package ru.calrarix.chart.vo;

import android.animation.Animator;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.io.Serializable;

import ru.calrarix.chart.ChartBigView;
import ru.calrarix.chart.ChartPreviewView;
import ru.calrarix.chart.utils.MinMaxCalculator;
import ru.calrarix.chart.utils.PercentageMinMaxCalculator;
import ru.calrarix.chart.utils.PointInfoBox;
import ru.calrarix.chart.utils.StackedMinMaxCalculator;
import ru.calrarix.chart.utils.YScaledMinMaxCalculator;

public class ChartSettings implements Serializable {
    public final MinMaxCalculator minMax;
    /**
     * Set only for y-scaled charts, where it serves the second axis; it stays null otherwise.
     */
    public MinMaxCalculator minMax2Y;
    public boolean inited=false;
    public int startX=Integer.MIN_VALUE;
    public int endX=Integer.MAX_VALUE;
    public float deltaX;
    public final PointInfoBox pointInfoBox;

    public ChartSettings(ChartBigView view, ChartInfo chart) {
        if (view instanceof ChartPreviewView){
            // Preview views get an info box whose drawing, touch, animation and selection methods
            // do nothing, so the preview never shows or reacts to point details.
            pointInfoBox =new PointInfoBox(){
                @Override
                public void draw(Canvas canvas) {

                }

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return false;
                }

                @Override
                public void animate(Animator animation, float v) {

                }

                @Override
                public void setHidingColumn(Column hidingColumn) {

                }

                @Override
                public void setSelectedCoef(float v) {

                }
            };

        }else {
            pointInfoBox =new PointInfoBox();
        }
        // The arguments 0 and 1 select which y axis each calculator works on.
        if (chart.isyScaled()) {
            minMax2Y = new YScaledMinMaxCalculator(1);
            minMax = new YScaledMinMaxCalculator(0);
        } else if (chart.isPercentage()) {
            minMax = new PercentageMinMaxCalculator();
        } else
            if (chart.isStacked()) {
            minMax = new StackedMinMaxCalculator();
        } else {
            minMax = new MinMaxCalculator();
        }
    }
}
