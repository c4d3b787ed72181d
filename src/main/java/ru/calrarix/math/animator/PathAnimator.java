/*
 * Contract for objects whose point set follows a timeline t.
 */
package ru.calrarix.math.animator;

import ru.calrarix.math.Point;

public interface PathAnimator {

    void update(double t);
    
    Point[] getAnimatedPoints();
    
    boolean isClosed();
}
