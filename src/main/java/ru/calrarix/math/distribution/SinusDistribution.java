/*
 * Ease-in-out half sine wave mapping 0 to 0, 0.5 to 0.5, 1 to 1.
 */
package ru.calrarix.math.distribution;

public class SinusDistribution extends DistributionFunction {

    @Override
    protected double distibution(double t) {
        return (Math.sin(Math.PI * t - Math.PI/2) + 1) / 2;
    }
}
