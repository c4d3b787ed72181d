/*
 * Plays several path animators one after another over a single timeline. Update splits t into
 * equal slices, drives the part owning the current slice with a local t, and exposes that part's
 * points. Parts passed over since the last call are finished or rewound. With three parts, t=0.5
 * gives part 1 at local 0.5, and t=1 gives part 2 at local 1.
 */
package ru.calrarix.math.animator;

import ru.calrarix.math.Point;

public class CompositePathAnimator implements PathAnimator {

    private final PathAnimator[] animator;
    private Point[] animated;
    private boolean closed;
    
    int lastN=0;
    
    public CompositePathAnimator(PathAnimator ... animator) {
        this.animator = animator;
        this.closed=true;
        for(PathAnimator anim : animator)
            closed = closed && anim.isClosed();
    }
    
    @Override
    public void update(double t) {
        int parts=animator.length;
        if (parts == 0) return;
        int n=(int)Math.floor(parts*t);
        if (n>=parts) n=parts-1;
        
        // finish or rewind the parts skipped since the last update
        while (lastN<n) animator[lastN++].update(1.0);
        while (lastN>n) animator[lastN--].update(0.0);
        
        animator[n].update(parts*t-n);
        animated = animator[n].getAnimatedPoints();
        
        
        lastN=n;
    }

    public PathAnimator[] getAnimator() {
        return animator;
    }
    
    @Override
    public Point[] getAnimatedPoints() {
        return animated;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }
}
