/*
 * Renders a line chart onto an Android Canvas and records the geometry it drew. draw runs a fixed
 * sequence: initAndDrawBG fills the background and derives the vertical scale, drawGrid draws
 * horizontal lines, each visible column is stroked as a polyline, then axis labels and the point
 * info box are drawn. Horizontal mapping uses settings.startX, endX and deltaX. Vertical mapping
 * uses the min and max from settings.minMax together with lastFrameInfo, so scale works only after
 * initAndDrawBG has run at least once. One Paint and one Path are reused and reconfigured by every
 * step.
 */
package ru.calrarix.chart.vo.types;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import java.util.LinkedList;
import java.util.List;

import ru.calrarix.chart.ChartBigView;
import ru.calrarix.chart.vo.ChartInfo;
import ru.calrarix.chart.vo.ChartSettings;
import ru.calrarix.chart.vo.Column;
import ru.calrarix.chart.vo.ColumnX;
import ru.calrarix.math.Point;

public class ChartTypeProcessor {

    /**
     * Geometry of the most recent frame, exposed through getLastFrameInfo. Grid lines and graphs
     * are rebuilt on every draw, and yScaleFactor is pixels per data unit.
     */
    public class LastFrameInfo {
        public List<LastGraphInfo> gridLines = new LinkedList<>();
        public List<LastGraphInfo> graphInfos = new LinkedList<>();
        public float minY;
        public float maxY;
        public float graphHeight;
        public float yScaleFactor;
        public float selectedPoint;
    }

    /**
     * One drawn polyline and its color. The Path-taking add methods extend the canvas path and the
     * point list together, so the recorded points match what is stroked.
     */
    public class LastGraphInfo {
        public int color;
        public List<Point> graph = new LinkedList<>();
        public boolean closed = false;

        public void addAll(Point... points) {
            for (Point p : points) {
                graph.add(p);
            }
        }

        public Point addPoint(float x, float y) {
            Point p = new Point(x, y);
            graph.add(p);
            return p;
        }

        public Point addFirstPoint(Path path, float x, float y) {
            path.moveTo(x, y);
            return addPoint(x, y);
        }

        public Point addPoint(Path path, float x, float y) {
            path.lineTo(x, y);
            return addPoint(x, y);
        }
    }

    protected final ChartBigView view;
    protected final ChartInfo chart;
    protected LastFrameInfo lastFrameInfo;
    /**
     * Shared by all drawing steps, so each step sets the color, style and stroke it needs before
     * drawing.
     */
    Paint paint = new Paint();
    /**
     * Reused for every column; drawGraph resets it before building the next polyline.
     */
    final Path path = new Path();
    final ChartSettings settings;

    public ChartTypeProcessor(ChartBigView view, ChartInfo chart, ChartSettings settings) {
        this.view = view;
        this.settings = settings;
        this.chart = chart;
    }

    /**
     * Formats a value with a thousands suffix by dividing by 1000 while the value is above 1000,
     * so 1000 itself stays "1000". For 1500, value becomes 1.5 with suffix k; r is 15/10 in long
     * arithmetic, that is 1, and floor(10) differs from 15, so the one-decimal branch gives
     * "1.5k". For 2000 both sides are 20 and the result is "2k".
     */
    public static String round(double value) {
        String[] t = {"", "k", "M", "G", "T"};
        int i = 0;

        while (value > 1000) {
            value /= 1000;
            i++;
        }
        String str;
        if (i != 0) {
            double r = Math.round(value * 10) / 10L;
            if (Math.floor(r * 10) == Math.round(value * 10)) {
                str = String.valueOf(Math.round(value)) + t[i];
            } else {
                str = String.valueOf(Math.round(value * 10) / 10f) + t[i];
            }
        } else {
            str = String.valueOf(Math.round(value)) + t[i];
        }
        return str;
    }

    public void calcMinMax(boolean animate, boolean hidding) {

        if (animate) {
            settings.minMax.animate(view.getStartX(), view.getEndX(), view.showHideAnimationDuration, hidding, view);
        } else {
            settings.minMax.calc(view.getStartX(), view.getEndX(), view);
        }
    }

    /**
     * deltaX is pixels per x index. When the visible range is a single index it is fixed at 1 to
     * avoid dividing by zero; otherwise the point info box's selected coefficient is re-applied
     * after the change.
     */
    public void recalcDeltaX() {
        if (settings.startX != settings.endX) {
            settings.deltaX = calcDeltaX();
            settings.pointInfoBox.setSelectedCoef(settings.pointInfoBox.getSelectedCoef());
        } else {
            settings.deltaX = 1;
        }
    }

    /**
     * Spreads the width inside both horizontal borders over the index range; +0f forces float
     * division. Width 1000, borderX 20 and range 0..96 give 960 / 96 = 10 px per index.
     */
    protected float calcDeltaX() {
        return (view.getMeasuredWidth() - (2 * view.borderX)) / (settings.endX - settings.startX+0f);
    }

    public float scale(long value) {
        return scale(value, 0);
    }

    /**
     * Maps a data value to a pixel y: minY lands at graphHeight + borderY, and larger values move
     * up. With graphHeight 400 and range 0..200, yScaleFactor is 2 and 50 maps to 300 + borderY.
     * columnPos is not used here.
     */
    public float scale(long value, int columnPos) {
        long minY = settings.minMax.getMinValue();
        return lastFrameInfo.graphHeight - ((value - minY) * lastFrameInfo.yScaleFactor) + view.borderY;
    }

    public float chartXToPixelX(float x) {
        return view.borderX + (x-settings.startX) * settings.deltaX;
    }

    /**
     * Inverse of chartXToPixelX, rounded to the nearest index.
     */
    public int pixelXToChartX(float x) {
        return Math.round((x - view.borderX) / settings.deltaX + settings.startX);
    }

    /**
     * Finds the smallest step from the sequence 1, 2, 5, 10, 20, 50, ... whose pixel gap is at
     * least 50. j starts at 0, so the first candidate after 1 is 2. If yScaleFactor is zero or not
     * finite, the loop may never end.
     */
    public int calculateGridCoef(long value, int columnPos) {
        int[] scales = new int[]{1, 2, 5};
        int step = 1;
        int j = 0;
        int coef = 1;
        float gridLineDistance;
        while (true) {
            // Because scale is linear, this equals coef * yScaleFactor pixels, independent of
            // value.
            gridLineDistance = (scale(value, columnPos) - scale(coef + value, columnPos));
            // stop once neighbouring grid lines are at least 50px apart
            if (!(gridLineDistance < ChartBigView.Y_GRID_MIN_DISTANCE)) {
                return coef;
            }
            j++;

            if (j == scales.length) {
                j = 0;
                step *= 10;
            }
            coef = step * scales[j];
        }
    }

    /**
     * Factory for lastFrameInfo; subclasses override it to store a subtype.
     */
    protected LastFrameInfo generateLastFrameInfo() {
        return new LastFrameInfo();
    }

    public LastFrameInfo getLastFrameInfo() {
        return lastFrameInfo;
    }

    public void draw(Canvas canvas) {
        if (chart != null) {
            initAndDrawBG(canvas);

            drawGrid(canvas);

            // Emptied here because each drawGraph call appends to it; gridLines is cleared inside
            // drawGrid instead.
            lastFrameInfo.graphInfos.clear();
            lastFrameInfo.selectedPoint = settings.pointInfoBox.getSelectedPoint();
            for (Column column : chart.getColumnList()) {
                drawGraph(column, canvas);
            }

            drawText(canvas);
            settings.pointInfoBox.draw(canvas);
        }
    }

    public void initAndDrawBG(Canvas canvas) {

        // Created lazily on the first frame through the overridable factory.
        if (lastFrameInfo == null) {
            lastFrameInfo = generateLastFrameInfo();
        }

        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFakeBoldText(true);

        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setTextSize(view.textSize);

        paint.setColor(view.getWindowColor());
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight(), paint);

        // Plot height excludes both vertical borders and, when there is a border, one line of text
        // for the x labels.
        lastFrameInfo.graphHeight = view.getMeasuredHeight() - (2 * view.borderY) - (view.borderY == 0 ? 0 : view.textSize);

        long minY = settings.minMax.getMinValue();
        long maxY = settings.minMax.getMaxValue();
        lastFrameInfo.minY = minY;
        lastFrameInfo.maxY = maxY;
        // The long difference is divided into a float height, giving the pixels per data unit that
        // scale uses.
        lastFrameInfo.yScaleFactor = lastFrameInfo.graphHeight / (maxY - minY);

    }

    protected void drawGrid(Canvas canvas) {

        paint.setStrokeWidth(view.gridLineWidth);
        long minY = settings.minMax.getMinValue();
        long maxY = settings.minMax.getMaxValue();
        int coef = calculateGridCoef(maxY,0);
        lastFrameInfo.gridLines.clear();
        // Lines start at minY and stop before maxY, in steps of the coefficient found for maxY.
        // With minY 0, maxY 200 and coef 50, lines sit at 0, 50, 100 and 150, and each is also
        // recorded in gridLines.
        for (long i = minY; i < maxY; i += coef) {
            float y = scale(i);

            float endX = chartXToPixelX(settings.endX);
            paint.setColor(view.gridColor);
            Point start = new Point(chartXToPixelX(settings.startX), y);
            Point end = new Point(endX, y);
            LastGraphInfo gr = new LastGraphInfo();
            gr.color = view.gridColor;
            gr.addAll(start, end);
            lastFrameInfo.gridLines.add(gr);
            canvas.drawLine(start.x, start.y, end.x, end.y, paint);
        }
    }

    protected void drawText(Canvas canvas) {
        drawOYText(canvas);


        long minY = settings.minMax.getMinValue();

        ColumnX column = chart.getX();

        // The width of this sample string is used as the width of every x label, and slots are
        // made 10% wider than it.
        float realTextWidth = paint.measureText("WWW WW");

        float textWidth = realTextWidth * 1.1f;
        float sx = chartXToPixelX(settings.startX);
        float fx = chartXToPixelX(settings.endX);

        // Fits as many slots as possible, then stretches them so the first label centre sits half
        // a label inside sx and the last half a label inside fx. Span 1000 and label 100 give
        // count = floor(900 / 110) = 8 and spacing 900 / 8 = 112.5, so nine labels are drawn.
        int count = (int) Math.floor((fx - sx - realTextWidth) / textWidth);
        textWidth = (fx - sx - realTextWidth) / count;

        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i <= count; i++) {
            float x = i * textWidth + sx + 0.5f * realTextWidth;
            int x0 = pixelXToChartX(x);
            String data = column.getData(x0);
            paint.setColor(view.textColor);
            // Labels go one text height below the pixel row of minY.
            canvas.drawText(data, x, scale(minY) + paint.getTextSize(), paint);
        }
    }

    public void drawGraph(Column column, Canvas canvas) {
        // Hidden columns draw nothing and add nothing to graphInfos.
        if (column.isVisible()) {
            long[] Y = column.getData();

            paint.setColor(column.getColor());
            paint.setStrokeWidth(view.lineWidth);

            path.reset();
            drawGraph(Y, column.getPos());
            canvas.drawPath(path, paint);
        }
    }

    public int getStartXForGraph(int sX){
        // Widens the index range beyond the visible one so lines run off the edges. The offset
        // works out to round(-3 * borderX / deltaX): with borderX 20 and deltaX 10, the start
        // moves 6 indices left, clamped at 0.
        int r = pixelXToChartX(-2 * view.borderX) + sX - settings.startX;
        if (r < 0) {
            r = 0;
        }
        return r;
    }

    public int getEndXForGraph(int eX){
        // Same idea on the right: round(borderX / deltaX) indices are added, 2 in that example,
        // and the result is clamped to the last index.
        int r = pixelXToChartX(2 * view.borderX) + eX - settings.startX;
        if (r > chart.getLength() - 1) {
            r = chart.getLength() - 1;
        }
        return r;
    }

    public int getStartXForGraph(){
        return getStartXForGraph(settings.startX);
    }

    public int getEndXForGraph(){
        return getEndXForGraph(settings.endX);
    }

    protected void drawGraph(long[] Y, int pos) {

        LastGraphInfo g = new LastGraphInfo();
        g.color = paint.getColor();
        paint.setStyle(Paint.Style.STROKE);
        int startXForGraph = getStartXForGraph();
        int endXForGraph = getEndXForGraph();

        // Begins one index before the range when possible, so the first segment enters from
        // outside the visible area.
        float ly = scale(Y[startXForGraph > 0 ? startXForGraph - 1 : 0], pos);
        g.addFirstPoint(path, chartXToPixelX(startXForGraph > 0 ? startXForGraph - 1 : 0), ly);
        for (int i = startXForGraph; i <= endXForGraph; i++) {
            g.addPoint(path, chartXToPixelX(i), scale(Y[i], pos));
        }
        lastFrameInfo.graphInfos.add(g);
    }

    public void drawOYText(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        long minY = settings.minMax.getMinValue();
        long maxY = settings.minMax.getMaxValue();
        int coef = calculateGridCoef(maxY,0);
        paint.setTextAlign(Paint.Align.LEFT);
        for (long i = minY; i < maxY; i += coef) {

            float y = scale(i);
            paint.setColor(view.textColor);
            // Each y label sits 10 px above its grid line. When that would leave less than one
            // text height above it, as near the top, the label is drawn one text height below the
            // line instead.
            canvas.drawText(round(i), chartXToPixelX(settings.startX), paint.getTextSize() > y - 10 ? paint.getTextSize() + y : y - 10, paint);
        }
    }

    public int getAlpha() {
        return 255;
    }

    public Paint getPaint() {
        return paint;
    }

    public ChartInfo getChart() {
        return chart;
    }
}
