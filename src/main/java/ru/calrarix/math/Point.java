package ru.calrarix.math;

/**
 * A point of a curve, in pixels or chart units.
 */
public class Point {
    public float x;
    public float y;

    /**
     * Narrowed to float, which keeps about seven significant digits, so epoch milliseconds lose
     * precision here.
     */
    public Point(double x, double y) {
        this.x = (float) x;
        this.y = (float) y;
    }

    public Point(Point point) {
        this(point.x, point.y);
    }

    /**
     * Returns the sum as a new point; this point is left as it is.
     */
    public Point add(Point point) {
        return new Point(x + point.x, y + point.y);
    }

    @Override
    public String toString() {
        return "Point{" + "x=" + x + ", y=" + y + '}';
    }
}
