/*
 * Identity easing: output equals t, clamped to [0, 1] by the base.
 */
package ru.calrarix.math.distribution;

public class LinearDistribution extends DistributionFunction {

    @Override
    public double distibution(double t) {
        return t;
    }
}
