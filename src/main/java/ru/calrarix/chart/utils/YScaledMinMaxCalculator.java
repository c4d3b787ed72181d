/*
 * Computes the range only for the column whose position equals graphNumber, keeping its real
 * minimum instead of 0. When that column is hidden, it falls back to the column at list index
 * graphNumber.
 */
package ru.calrarix.chart.utils;

import ru.calrarix.chart.vo.Column;

public class YScaledMinMaxCalculator extends MinMaxCalculator {
    private int graphNumber;

    public YScaledMinMaxCalculator(int graphNumber) {
        this.graphNumber = graphNumber;
    }

    @Override
    protected boolean skipColumn(Column column) {
        return super.skipColumn(column) || column.getPos() != graphNumber;
    }

    @Override
    protected long recalcMin(long min) {
        return min;
    }

    @Override
    protected int getEmptyGraphColumnIndex() {
        return graphNumber;
    }
}
