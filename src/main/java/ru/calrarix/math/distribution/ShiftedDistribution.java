/*
 * Linear ramp from 0 at startShift to 1 at endShift, clamped; with shifts 0.2 and 0.6, t=0.4 gives
 * 0.2/0.4=0.5.
 */
package ru.calrarix.math.distribution;

public class ShiftedDistribution extends DistributionFunction {

    private final double startShift;
    private final double endShift;

    public ShiftedDistribution(double startShift, double endShift) {
        this.startShift = startShift;
        this.endShift = endShift;
    }

    @Override
    protected double distibution(double t) {
        return (t - startShift) / (endShift - startShift);
    }
}
