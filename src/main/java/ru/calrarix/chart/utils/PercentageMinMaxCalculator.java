package ru.calrarix.chart.utils;

import ru.calrarix.chart.ChartBigView;
import ru.calrarix.math.Path;
import ru.calrarix.math.Point;

/**
 * Scales each stacked layer so the top layer becomes 100 at every X.
 */
public class PercentageMinMaxCalculator extends StackedMinMaxCalculator {

    @Override
    protected Path[] buildPath(int sX, int eX, ChartBigView chartView) {
        Path[] path = super.buildPath(sX, eX, chartView);

        for (int x = startX; x <= endX; x++) {
            // The last path is the top of the stack, so its height is the total at this X; a zero
            // total leaves every layer at zero.
            float norma = path[path.length - 1].getVertexAt(x - startX).y;
            if (norma == 0) continue;
            for (Path p : path) {
                Point vertex = p.getVertexAt(x - startX);
                vertex.y *= 100f / norma;
            }
        }

        return path;
    }

    @Override
    protected MinMax calcMinMax(int startX, int endX) {
        return new MinMax(0, 100);
    }
}
