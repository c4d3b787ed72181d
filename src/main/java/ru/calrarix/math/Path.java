/*
 * Holds a polyline, or a polygon when closed, as an array of Points, and lets callers build,
 * resample and walk along it. Static factories make arcs, oval arcs, curves from rows of values
 * and evenly resampled copies; length and centroid are computed lazily once. A position on the
 * path is an Intersect, made by findIntersect or at the path ends and advanced by moveForward and
 * moveBack, which fromPathOptimized chains to place its points. On an open path the last vertex's
 * next vertex is itself, which is how walks detect the end.
 */
package ru.calrarix.math;

/**
 * Это моя структура данных для представления кривой.
 * Кривая может быть незакрытой и тогда это ломанная Кривая не должна иметь самопересечений
 *
 * реализованы несколько возможностей генерации кривых:
 * - кривая из дуги окружности
 *   - кривая из дуги овала
 * - кривая из горизонтальных линий
 *   - кривая из вертикальных линий
 *
 **/
public class Path {
    /**
     * Cached perimeter; calc adds into it, so it is valid only because calc runs once, guarded by
     * parameterCalculated.
     */
    private double len;
    private boolean parameterCalculated = false;
    /**
     * Holds the array that was passed in, not a copy, and getVertexes exposes that same array.
     */
    private final Point[] vertexes;
    private final boolean closed;
    private Point center;

    public Path(boolean closed, Point... vertexes) {
        this.vertexes = vertexes;
        this.closed = closed;
    }


    private static int getCirclePathSize(double arcAngle, float radius, boolean closed) {
        // Roughly one point per unit of arc length, plus one for the centre when closed: a quarter
        // turn of radius 10 gives floor(15.7) = 15 points when open and 16 when closed.
        return (int) Math.floor(Math.abs(arcAngle) * radius + (closed ? 1 : 0));
    }


    public static Path fromArc(double arcAngle, float radius, float cx, float cy, double startAngle, boolean closed) {
        int points = getCirclePathSize(arcAngle, radius, closed);
        Point[] p = new Point[points];
        int arcPoints = points - (closed ? 1 : 0);
        // Dividing by arcPoints - 1 puts the first and last points exactly on the arc ends.
        double da = arcAngle / (arcPoints - 1);
        for (int k = 0; k < arcPoints; k++) {
            p[k] = new Point(radius * Math.cos(k * da + startAngle) + cx, radius * Math.sin(k * da + startAngle) + cy);
        }
        if (closed) {
            // A closed arc ends at the centre, which makes a pie slice.
            p[arcPoints] = new Point(cx, cy);
        }
        return new Path(closed, p);
    }

    public static Path fromOval(double arcAngle, float ar, float br, float cx, float cy, double startAngle, boolean closed) {
        // The larger half-axis sets the point count, as if the whole arc lay on the bigger circle.
        int points = getCirclePathSize(arcAngle, Math.max(ar, br), closed);
        Point[] p = new Point[points];
        int arcPoints = points - (closed ? 1 : 0);
        double da = arcAngle / (arcPoints - 1);
        for (int k = 0; k < arcPoints; k++) {
            p[k] = new Point(ar * Math.cos(k * da + startAngle) + cx, br * Math.sin(k * da + startAngle) + cy);
        }
        if (closed) {
            p[arcPoints] = new Point(cx, cy);
        }
        return new Path(closed, p);
    }

    public static Path fromHorizontalLines(float[] direct, float[] reverse, float sx, float width, boolean closed) {
        int points = direct.length + (closed ? reverse.length : 0);
        Point[] p = new Point[points];
        int cx = 0;
        int size = direct.length - 1;
        for (int i = 0; i <= size; i++) {
            // direct holds y values spread evenly over width from sx: three values over width 100
            // give x = sx, sx + 50 and sx + 100.
            p[cx + i] = new Point(sx + i * (width + 0.0) / size, direct[i]);
        }
        if (closed) {
            cx = size + 1;
            size = reverse.length - 1;
            // reverse is appended from its last entry down, so a closed path comes back from right
            // to left.
            for (int i = size; i >= 0; i--) {
                int x = size - i;
                p[cx + x] = new Point(sx + i * (width + 0.0) / size, reverse[i]);
            }
        }
        return new Path(closed, p);
    }

    public static Path fromVerticalLines(float[] direct, float[] reverse, float sy, float height, boolean closed) {
        // Unlike fromHorizontalLines, the reverse column is appended whatever closed is.
        int points = direct.length + reverse.length;
        Point[] p = new Point[points];
        int cx = 0, size = direct.length - 1;
        for (int i = 0; i <= size; i++) {
            // Mirrors fromHorizontalLines with x and y swapped: the values become x, spread evenly
            // down height from sy.
            p[cx + i] = new Point(direct[i], sy + i * (height + 0.0) / size);
        }
        cx = size + 1;
        size = reverse.length - 1;
        for (int i = size; i >= 0; i--) {
            int x = size - i;
            p[cx + x] = new Point(reverse[i], sy + i * (height + 0.0) / size);
        }
        return new Path(closed, p);

    }

    /// Перестраивает кривую в vertexCount точек, равномерно распределённых по её длине.
    /// Для закрытой кривой обход начинается с пересечения кривой с лучом из центра вверх,
    /// для незакрытой - с первой вершины.
    public static Path fromPathOptimized(Path source, int vertexCount, boolean closed) {
        Point[] destination = new Point[vertexCount];
        Point c = new Point(0, 0);
        Point[] vertex = source.vertexes;
        int alen = vertex.length;
        double pathLen= 0;
        // Same sum as calc; for an open source the last vertex's next vertex is itself, so only
        // closed sources count the closing edge.
        for (int pos = 0; pos < alen; pos++) {
            c.x += vertex[pos].x;
            c.y += vertex[pos].y;
            Point p0 = vertex[pos];
            Point p1 = source.getNextVertex(pos);
            pathLen += Math.hypot(p0.x - p1.x, p0.y - p1.y);
        }
        c.x /= alen;
        c.y /= alen;

        // A point one average segment length from the centroid at angle -π/2; the ray from the
        // centroid through it chooses the start.
        Point n = new Point(pathLen / alen * Math.cos(- Math.PI / 2),
                pathLen / alen * Math.sin(-Math.PI / 2)).add(c);

        Intersect info;
        if (closed) {
            info = source.findIntersect(c, n);
        }
        else {
            info = new Intersect(source.getVertexAt(0), 0, 0, 0);
        }

        destination[0] = info.intersect;

        // Takes one trial step each way from the start. The sign of their cross product about the
        // centroid gives the winding, and when it is negative a closed path is walked backwards.
        Intersect goBack = source.moveBack(info, pathLen/(vertexCount - 1));
        Intersect goForward = source.moveForward(info, pathLen/(vertexCount - 1));
        Point b = goBack.intersect, f = goForward.intersect;
        boolean revers = (b.x - c.x)*(f.y - c.y) - (b.y - c.y)*(f.x - c.x) < 0;
        // An open path ends on its last vertex; a closed one stops a step before coming round.
        double step = pathLen / (closed ? vertexCount : vertexCount - 1);
        for (int i = 1; i <= vertexCount - 1; i++)
        {
            if (revers && closed) {
                info = source.moveBack(info, step);
            }
            else {
                info = source.moveForward(info, step);
            }
            destination[i] = info.intersect;
        }
        return new Path(closed, destination);
    }


    public static Path fromPath(Path source, Point moveTo) {
        Point[] destination = new Point[source.vertexes.length];
        for (int i = 0; i < destination.length; i++) {
            // Each vertex becomes a new Point, so moving the copy leaves the source unchanged; a
            // null moveTo gives a plain copy.
            destination[i] = new Point(source.vertexes[i]);
            if (moveTo != null) {
                destination[i] = destination[i].add(moveTo);
            }
        }
        return new Path(source.closed, destination);
    }

    private void calc() {
        int alen = vertexes.length;
        center = new Point(0, 0);
        for (int pos = 0; pos < alen; pos++) {
            center.x += vertexes[pos].x;
            center.y += vertexes[pos].y;
            Point p0 = vertexes[pos];
            Point p1 = getNextVertex(pos);
            // For an open path the last term is 0, since the last vertex's next vertex is itself.
            len += Math.hypot(p0.x - p1.x, p0.y - p1.y);
        }
        center.x /= alen;
        center.y /= alen;
        parameterCalculated = true;
    }

    public double getLen() {
        if (!parameterCalculated) {
            calc();
        }
        return len;
    }

    public Point getCenter() {
        if (!parameterCalculated) {
            calc();
        }
        return center;
    }

    public boolean isClosed() {
        return closed;
    }

    public Point getVertexAt(int vertexIndex) {
        return vertexes[vertexIndex];
    }

    public int getNextVertexIndex(int vertexIndex) {
        // The last vertex of an open path has no successor and returns its own index.
        if (vertexIndex  < vertexes.length - 1) {
            vertexIndex++;
        } else {
            if (closed) {
                vertexIndex = 0;
            }
        }
        return vertexIndex;
    }

    public final Point getNextVertex(int vertexIndex) {
        return vertexes[getNextVertexIndex(vertexIndex)];
    }

    public int getPrevVertexIndex(int vertexIndex) {
        if (vertexIndex > 0) {
            vertexIndex--;
        } else {
            // Vertex 0 of an open path returns itself, while a closed path wraps to the last
            // vertex.
            if (!closed) {
                vertexIndex = 0;
            } else {
                vertexIndex = vertexes.length - 1;
            }
        }
        return vertexIndex;
    }

    public Point getPrevVertex(int vertexIndex) {
        return vertexes[getPrevVertexIndex(vertexIndex)];
    }

    /**
     * Intersects the line through start and end with every edge and keeps the crossing farthest
     * along the ray beyond start (largest t1 > 0). With no crossing it returns a null point and
     * segment -1. t1 is measured in units of end - start, and d is the fraction along the edge.
     */
    public Intersect findIntersect(Point start, Point end) {
        Point candidat = null;
        double tt = 0;
        double leftBorder = 0, rightBorder = 1;
        int segment = -1;
        double tt0 = -1;
        for (int i = 0; i < vertexes.length; i++) {
            Point p0 = vertexes[i];
            Point p1 = vertexes[getNextVertexIndex(i)];
            // Reference equality marks the zero-length end edge of an open path, which is skipped.
            if (p0 == p1) {
                continue;
            }
            double dy30 = (start.y - p0.y);
            double dy10 = (p1.y - p0.y);
            double dy43 = (end.y - start.y);
            double dx30 = (start.x - p0.x);
            double dx10 = (p1.x - p0.x);
            double dx43 = (end.x - start.x);
            double d = dx43 * dy10 - dy43 * dx10;
            if (d == 0) {
                continue;
            }
            double t1 = (dy30 * dx10 - dx30 * dy10) / d;
            // The edge fraction is solved on x unless the edge is vertical, where y is used to
            // avoid dividing by zero.
            if (dx10 != 0) {
                d = (dx30 + t1 * dx43) / dx10;
            } else {
                d = (dy30 + t1 * dy43) / dy10;
            }
            if (leftBorder <= d && d <= rightBorder) {
                if (tt < t1) {
                    candidat = new Point(dx10 * d, dy10 * d).add(p0);
                    tt = t1;
                    segment = i;
                    tt0 = d;
                }
            }
        }
        return new Intersect(candidat, segment, tt0, 0);
    }

    public Intersect move(Intersect info, double dlen) {
        // A zero distance goes to moveBack, whose loop does not run, so the same position comes
        // back.
        if (dlen > 0) {
            return moveForward(info, dlen);
        }  else {
            return moveBack(info, -dlen);
        }
    }


    public Intersect moveForward(Intersect info, double dlen) {

        int startVertexIndex = info.startVertexIndex;
        double t = info.t;
        double interLen = info.len + dlen;

        // p0 and p1 are set before the loop so that a non-positive dlen still returns the current
        // point.
        Point pt,
                p0 = vertexes[startVertexIndex],
                p1 = getNextVertex(startVertexIndex);

        double localLen;
        while (dlen > 0) {
            p0 = vertexes[startVertexIndex];
            p1 = getNextVertex(startVertexIndex);
            // Reaching the open end, where the next vertex is the same object, returns the end of
            // the path.
            if (p0 == p1) {
                return getEndOfPath();
            }
            pt = pointAtLine(p0, p1, t);
            localLen = Math.hypot(p1.x - pt.x, p1.y - pt.y);
            if (dlen <= localLen) {
                // Example: on a 10-unit segment at t 0.2, a step of 5 fits within the remaining 8,
                // and t becomes 0.7.
                t += dlen / Math.hypot(p1.x - p0.x, p1.y - p0.y);
                break;
            } else {
                // Otherwise the rest of the segment is used up and the walk continues from the
                // start of the next one.
                dlen -= localLen;
                startVertexIndex = getNextVertexIndex(startVertexIndex);
                t = 0;
            }
        }
        return new Intersect(pointAtLine(p0, p1, t), startVertexIndex, t, interLen);
    }

    public Intersect getStartOfPath() {
        return new Intersect(vertexes[0], 0, 0, 0);
    }

    public Intersect getEndOfPath() {
        // t is 1 on the last vertex, whose next vertex on an open path is itself, so pointAtLine
        // still gives that vertex; len is the full length.
        return new Intersect(vertexes[vertexes.length - 1], vertexes.length - 1, 1, getLen());
    }

    /**
     * Mirror of moveForward, on the same segments: the position is t along the segment from
     * startVertexIndex to the next vertex. On an open path it stops at vertex 0, whose previous
     * vertex is itself.
     */
    public Intersect moveBack(Intersect info, double dlen) {

        int startVertexIndex = info.startVertexIndex;
        double t = info.t;
        double interLen = info.len - dlen;

        Point pt,
                p0 = vertexes[startVertexIndex],
                p1 = getNextVertex(startVertexIndex);
        double localLen;
        while (dlen > 0) {
            p0 = vertexes[startVertexIndex];
            p1 = getNextVertex(startVertexIndex);
            pt = pointAtLine(p0, p1, t);
            // Distance back to the segment start: t 0.7 on a 10-unit segment gives 7, and a step
            // of 3 leaves t at 0.4.
            localLen = Math.hypot(pt.x - p0.x, pt.y - p0.y);
            if (dlen <= localLen) {
                t -= dlen / Math.hypot(p1.x - p0.x, p1.y - p0.y);
                break;
            } else {
                dlen -= localLen;
                // Only vertex 0 of an open path is its own previous vertex, so this check stops
                // the walk at the start.
                if (getPrevVertex(startVertexIndex) == p0) {
                    return getStartOfPath();
                }
                startVertexIndex = getPrevVertexIndex(startVertexIndex);
                t = 1;
            }
        }
        return new Intersect(pointAtLine(p0, p1, t), startVertexIndex, t, interLen);
    }

    public static Point pointAtLine(Point p0, Point p1, double t) {
        // Linear interpolation: t 0 gives p0, and t 1 gives p1.
        return new Point((p1.x - p0.x) * t, (p1.y - p0.y) * t).add(p0);
    }

    public Point[] getVertexes() {
        return vertexes;
    }


    /**
     * A position on a path: the point, the index of the segment's start vertex, the fraction t
     * along that segment and the distance walked.
     */
    public static class Intersect {
        public Point intersect;
        public int startVertexIndex;
        public double t, len;

        public Intersect(Point intersect, int segment, double t, double len) {
            this.intersect = intersect;
            this.startVertexIndex = segment;
            this.t = t;
            this.len = len;
        }

        public Intersect(Path path) {
            intersect = path.getVertexAt(0);
            len = 0;
            startVertexIndex = 0;
            t = 0;
        }

        @Override
        public String toString() {
            return "IntersectInfo{" +
                    "intersect=" + intersect +
                    ", segment=" + startVertexIndex +
                    ", t=" + t +
                    '}';
        }
    }
}
