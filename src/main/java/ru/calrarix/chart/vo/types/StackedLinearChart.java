/*
 * Stacked line chart type that keeps all ChartTypeProcessor drawing and only forwards its
 * constructor arguments.
 */
package ru.calrarix.chart.vo.types;

import ru.calrarix.chart.ChartBigView;
import ru.calrarix.chart.vo.ChartInfo;
import ru.calrarix.chart.vo.ChartSettings;

public class StackedLinearChart extends ChartTypeProcessor {

    public StackedLinearChart(ChartBigView view, ChartInfo chart, ChartSettings settings) {
        super(view, chart, settings);
    }


}
