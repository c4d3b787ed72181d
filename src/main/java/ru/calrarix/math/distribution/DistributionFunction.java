/*
 * Base for easing curves that map progress t to an output held within [0, 1].
 */
package ru.calrarix.math.distribution;

public abstract class DistributionFunction {

    // clamps the distribution value to [0, 1]
    public double f(double t) {
        return Math.max(0, Math.min(distibution(t), 1));
    }

    protected abstract double distibution(double t);
}
