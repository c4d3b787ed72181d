/*
 * Morphs one path into another vertex by vertex while shifting the whole shape along a separate
 * move path. Each update interpolates every vertex pair at distribution.f(t). It then adds the
 * current position on the move path, advanced by its length times the change in t. So one t
 * sequence drives both the morph and the travel.
 */
package ru.calrarix.math.animator;

import ru.calrarix.math.Path;
import ru.calrarix.math.Point;
import ru.calrarix.math.distribution.DistributionFunction;
import ru.calrarix.math.distribution.LinearDistribution;

public class SimplePathAnimator implements PathAnimator {

    private final Path start;
    private final Path finish;
    private final Point[] animated;
    private final boolean closed; 
    
    private Path animateMovePath;
    private Path.Intersect animateMoveIntersect;

    
    private DistributionFunction distribution=new LinearDistribution();
    
    private double lastT=0;
    /**
     * True while t has been increasing; flips on the first update where t goes back.
     */
    private boolean directMove=true;
    
    public SimplePathAnimator(Path start, Path finish) {
        closed=start.isClosed() && finish.isClosed();
        this.start = Path.fromPath(start,new Point(0,0));
        this.finish = Path.fromPath(finish,new Point(0,0));
        animated = new Point[start.getVertexes().length];
        setAnimateMovePath(new Path(false,new Point(0,0)));
    }

    /**
     * Resamples both paths to the given vertex count so the vertex pairs line up even when the
     * inputs differ in size.
     */
    public SimplePathAnimator(Path start, Path finish, int vertex) {
        closed=start.isClosed() && finish.isClosed();
        this.start = Path.fromPathOptimized(start, vertex, closed);
        this.finish = Path.fromPathOptimized(finish, vertex, closed);
        animated = new Point[vertex];
        setAnimateMovePath(new Path(false,new Point(0,0)));
    }

    /**
     * Replaces the tracked position with a new Intersect built from the new path, discarding the
     * old position.
     */
    public final void setAnimateMovePath(Path animateMovePath) {
        this.animateMovePath = animateMovePath;
        this.animateMoveIntersect = new Path.Intersect(animateMovePath);
    }

    public void setDistribution(DistributionFunction distribution) {
        this.distribution = distribution;
    }

    @Override
    public void update(double t) {
        double dt=t-lastT;
        // on a change of direction, restart the move path from the matching end
        if (dt<0 && directMove) {
            animateMoveIntersect = animateMovePath.getEndOfPath();
            directMove=false;
        } 
        else if (dt>0 && !directMove) {
            animateMoveIntersect = animateMovePath.getStartOfPath();
            directMove=true;
        }
        
        int alen = animated.length;
        
        // Movement is proportional to dt, so t going from 0.2 to 0.5 advances 0.3 of the path
        // length; a negative dt moves backwards.
        animateMoveIntersect = animateMovePath.move(animateMoveIntersect, animateMovePath.getLen()*dt);
        
        for(int pos=0;pos<alen;pos++) {
            Point s = new Point(start.getVertexAt(pos));
            Point f = new Point(finish.getVertexAt(pos));
            animated[pos] = Path.pointAtLine(s, f, distribution.f(t)).add(animateMoveIntersect.intersect);
        }
        lastT=t;
    }

    
    @Override
    public Point[] getAnimatedPoints() {
        return animated;
    }
    
    public Path getStart() {
        return start;
    }

    public Path getFinish() {
        return finish;
    }
    
    @Override
    public boolean isClosed() {
        return closed;
    }
    
}
