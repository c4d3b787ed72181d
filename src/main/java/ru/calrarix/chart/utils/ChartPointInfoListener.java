/*
 * Receives the chosen point index and taps on the point info box.
 */
package ru.calrarix.chart.utils;

public interface ChartPointInfoListener {

    void onSelectPoint(int n);

    void onInfoClick();
}
