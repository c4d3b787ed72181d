/*
 * Tests for the path geometry, walking, resampling, animator and distribution classes of this
 * package, checking each against coordinates worked out by hand on small shapes. Most tests build
 * on a ten-unit square, so expected lengths, walk positions and resampled points follow from
 * simple arithmetic on its sides.
 */
package ru.calrarix.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ru.calrarix.math.animator.CompositePathAnimator;
import ru.calrarix.math.animator.SimplePathAnimator;
import ru.calrarix.math.distribution.LinearDistribution;
import ru.calrarix.math.distribution.ShiftedDistribution;
import ru.calrarix.math.distribution.SinusDistribution;

/**
 * Paths, walks along them, resampling and morphing.
 */
public class MathTest {
    /**
     * Closed square of side 10, visited (0,0), (10,0), (10,10), (0,10), so its length is 40 and
     * its centre is (5,5).
     */
    private static final Path SQUARE = new Path(true, new Point(0, 0), new Point(10, 0), new Point(10, 10), new Point(0, 10));

    /**
     * Checks both coordinates to within 0.01, which absorbs rounding from trigonometry and floats.
     */
    private static void assertPoint(double x, double y, Point point) {
        assertEquals(x, point.x, 0.01);
        assertEquals(y, point.y, 0.01);
    }

    @Test
    public void arcsAndOvalsSpreadAVertexPerUnitFromStartToEndAngle() {
        // A half circle of radius 10 about (5,5) is about 31.4 long, giving 31 arc vertices from
        // (15,5) to (-5,5); with the last flag set, a 32nd vertex at the centre is expected.
        Path sector = Path.fromArc(Math.PI, 10, 5, 5, 0, true);
        assertEquals(32, sector.getVertexes().length);
        assertPoint(15, 5, sector.getVertexAt(0));
        assertPoint(-5, 5, sector.getVertexAt(30));
        assertPoint(5, 5, sector.getVertexAt(31));
        assertEquals(31, Path.fromArc(Math.PI, 10, 5, 5, 0, false).getVertexes().length);
        // The test expects a quarter oval with radii 10 and 5 to run from (10,0) on the x radius
        // to (0,5) on the y radius.
        Path oval = Path.fromOval(Math.PI / 2, 10, 5, 0, 0, 0, false);
        assertEquals(15, oval.getVertexes().length);
        assertPoint(10, 0, oval.getVertexAt(0));
        assertPoint(0, 5, oval.getVertexAt(14));
    }

    @Test
    public void linePathsGoOutAlongOneLineAndBackAlongTheOther() {
        float[] direct = {0, 1, 2};
        float[] reverse = {5, 6, 7};
        // Three values spread x from 0 to 4 in steps of 2; the closed path goes out along direct,
        // then back from x 4 to 0 along reverse, so vertex 3 is (4,7) and vertex 5 is (0,5).
        Path closed = Path.fromHorizontalLines(direct, reverse, 0, 4, true);
        assertEquals(6, closed.getVertexes().length);
        assertPoint(4, 2, closed.getVertexAt(2));
        assertPoint(4, 7, closed.getVertexAt(3));
        assertPoint(0, 5, closed.getVertexAt(5));
        assertEquals(3, Path.fromHorizontalLines(direct, reverse, 0, 4, false).getVertexes().length);
        // The vertical form swaps the axes, so the line values become x and the span 0..4 becomes
        // y; the test expects six vertices here even with the flag false.
        Path vertical = Path.fromVerticalLines(direct, reverse, 0, 4, false);
        assertEquals(6, vertical.getVertexes().length);
        assertPoint(2, 4, vertical.getVertexAt(2));
        assertPoint(7, 4, vertical.getVertexAt(3));
        // The second argument is an offset, so vertex 2 moves from (2,4) to (3,4).
        assertPoint(3, 4, Path.fromPath(vertical, new Point(1, 0)).getVertexAt(2));
    }

    @Test
    public void lengthCentreAndRayCrossing() {
        assertEquals(40, SQUARE.getLen(), 0.001);
        assertPoint(5, 5, SQUARE.getCenter());
        // Opening the square drops the closing side, leaving 30; a null offset is expected to
        // leave the points unchanged.
        assertEquals(30, Path.fromPath(new Path(false, SQUARE.getVertexes()), null).getLen(), 0.001);
        // A ray from the centre towards smaller y meets the first side at its midpoint, hence t
        // 0.5 on edge 0.
        Path.Intersect up = SQUARE.findIntersect(new Point(5, 5), new Point(5, 4));
        assertPoint(5, 0, up.intersect);
        assertEquals(0, up.startVertexIndex);
        assertEquals(0.5, up.t, 0.001);
        // A ray that starts outside and points away meets no side, which is reported as start
        // index -1.
        assertEquals(-1, SQUARE.findIntersect(new Point(20, 20), new Point(21, 20)).startVertexIndex);
    }

    @Test
    public void walksCrossVerticesAndStopAtTheEndsOfAnOpenPath() {
        Path open = new Path(false, SQUARE.getVertexes());
        // Ten units cover the first side and five more go down the second, ending at (10,5) on
        // edge 1.
        Path.Intersect at = open.move(open.getStartOfPath(), 15);
        assertPoint(10, 5, at.intersect);
        assertEquals(1, at.startVertexIndex);
        // Going back ten from (10,5) passes the corner (10,0) and stops five units along the first
        // side.
        assertPoint(5, 0, open.move(at, -10).intersect);
        // Distances past either end clamp to that end of an open path.
        assertPoint(0, 10, open.move(at, 100).intersect);
        assertPoint(0, 0, open.move(at, -100).intersect);
        // A closed path goes round.
        assertPoint(0, 5, SQUARE.move(SQUARE.getStartOfPath(), -5).intersect);
    }

    @Test
    public void resamplingStartsAtTheTopAndGoesTheSameWayRoundWhateverTheOrder() {
        Path reversed = new Path(true, new Point(0, 0), new Point(0, 10), new Point(10, 10), new Point(10, 0));
        // Eight points on a length of 40 are five apart, starting at (5,0), the middle of the top
        // side.
        Path even = Path.fromPathOptimized(SQUARE, 8, true);
        Path evenReversed = Path.fromPathOptimized(reversed, 8, true);
        assertPoint(5, 0, even.getVertexAt(0));
        // Eight points half a side apart round the square: the last is not the first again.
        assertPoint(10, 0, even.getVertexAt(1));
        assertPoint(0, 0, even.getVertexAt(7));
        for (int i = 0; i < 8; i++) {
            assertPoint(even.getVertexAt(i).x, even.getVertexAt(i).y, evenReversed.getVertexAt(i));
        }
        // An open path keeps both ends, so four points on length 30 are ten apart, landing on the
        // corners.
        Path open = Path.fromPathOptimized(new Path(false, SQUARE.getVertexes()), 4, false);
        assertPoint(0, 0, open.getVertexAt(0));
        assertPoint(10, 0, open.getVertexAt(1));
        assertPoint(0, 10, open.getVertexAt(3));
    }

    @Test
    public void simpleAnimatorMorphsBothWaysAndFollowsItsMovePath() {
        Path from = new Path(false, new Point(0, 0), new Point(10, 0));
        Path to = new Path(false, new Point(0, 10), new Point(10, 20));
        SimplePathAnimator animator = new SimplePathAnimator(from, to);
        animator.update(1);
        assertPoint(10, 20, animator.getAnimatedPoints()[1]);
        animator.update(0.25);
        // At 0.25, the second point moves a quarter of the way from (10,0) to (10,20).
        assertPoint(10, 5, animator.getAnimatedPoints()[1]);
        animator.update(0);
        assertPoint(0, 0, animator.getAnimatedPoints()[0]);

        SimplePathAnimator moved = new SimplePathAnimator(from, to);
        moved.setAnimateMovePath(new Path(false, new Point(0, 0), new Point(4, 0)));
        moved.setDistribution(new SinusDistribution());
        moved.update(0.5);
        // Halfway, the morph gives (0,5) and the move path adds half of its 4-unit run along x;
        // the sinus distribution gives 0.5 at 0.5.
        assertPoint(2, 5, moved.getAnimatedPoints()[0]);

        SimplePathAnimator resampled = new SimplePathAnimator(SQUARE, Path.fromPath(SQUARE, new Point(10, 0)), 8);
        assertEquals(8, resampled.getAnimatedPoints().length);
        assertTrue(resampled.isClosed());
        resampled.update(1);
        // The target is the square shifted by 10 in x, so resampled point (5,0) ends at (15,0).
        assertPoint(15, 0, resampled.getAnimatedPoints()[0]);
    }

    @Test
    public void compositeAnimatorRunsItsPartsInTurn() {
        Path a = new Path(true, new Point(0, 0));
        Path b = new Path(true, new Point(10, 0));
        SimplePathAnimator first = new SimplePathAnimator(a, b);
        SimplePathAnimator second = new SimplePathAnimator(b, a);
        CompositePathAnimator composite = new CompositePathAnimator(first, second);
        assertTrue(composite.isClosed());
        composite.update(0.75);
        // At 0.75, the first part has finished and the second is halfway from 10 back to 0.
        assertPoint(5, 0, composite.getAnimatedPoints()[0]);
        assertPoint(10, 0, first.getAnimatedPoints()[0]);
        composite.update(0.1);
        // Going back to 0.1 puts the first part at 0.2 and is expected to set the second part back
        // to its start.
        assertPoint(2, 0, composite.getAnimatedPoints()[0]);
        assertPoint(10, 0, second.getAnimatedPoints()[0]);
        composite.update(1);
        assertPoint(0, 0, composite.getAnimatedPoints()[0]);
        // The composite is closed only when every part is closed.
        assertFalse(new CompositePathAnimator(first, new SimplePathAnimator(new Path(false, new Point(0, 0)), b)).isClosed());
    }

    @Test
    public void distributionsRiseFromZeroToOneAndClamp() {
        assertEquals(1, new LinearDistribution().f(2), 0);
        ShiftedDistribution shifted = new ShiftedDistribution(0.2, 0.6);
        // 0.4 lies halfway between 0.2 and 0.6, so it maps to 0.5; values outside that range clamp
        // to 0 or 1.
        assertEquals(0.5, shifted.f(0.4), 0.001);
        assertEquals(0, shifted.f(0.1), 0);
        assertEquals(1, shifted.f(0.9), 0);
        SinusDistribution sinus = new SinusDistribution();
        assertEquals(0, sinus.f(0), 0.001);
        assertEquals(0.5, sinus.f(0.5), 0.001);
        assertEquals(1, sinus.f(1), 0.001);
    }
}
