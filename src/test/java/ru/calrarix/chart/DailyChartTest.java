/*
 * Drives MainActivity under Robolectric with native graphics through Screen. It checks the daily
 * charts' drawn frames, Y ranges, stacking, point selection, info box, preview dragging, legend
 * toggles and layout attributes. Expected numbers are computed by range from the very Column
 * arrays the views hold, so they follow whatever data the charts load. Before reading state, the
 * tests call draw or settle, because loads, date texts and show/hide fades finish only when the
 * main looper runs.
 */
package ru.calrarix.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ru.calrarix.chart.utils.StackedMinMaxCalculator;
import ru.calrarix.chart.vo.ChartSettings;
import ru.calrarix.chart.vo.Column;
import ru.calrarix.chart.vo.types.ChartTypeProcessor;
import ru.calrarix.math.Path;

/**
 * The daily charts, through MainActivity as a user works it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyChartTest {
    private final Screen screen = new Screen();

    /**
     * Sums the given columns at each index from from to to, both ends included, and returns the
     * smallest and largest sum. One column gives its own minimum and maximum. For example, {1,2,3}
     * and {2,4,6} over 0..1 give sums 3 and 6, so the result is [3, 6].
     */
    private static long[] range(int from, int to, Column... columns) {
        long min = Long.MAX_VALUE, max = Long.MIN_VALUE;
        for (int i = from; i <= to; i++) {
            long value = 0;
            for (Column column : columns) value += column.getData()[i];
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        return new long[]{min, max};
    }

    private List<Column> columns(int id) {
        return screen.big(id).getChart().getColumnList();
    }

    private ChartSettings settings(int id) {
        return screen.big(id).getChart().getSettings(screen.big(id));
    }

    /**
     * Sends down, a single move and up, all at y 10, so the dragged handle or frame jumps straight
     * to the target pixel.
     */
    private void drag(android.view.View view, float from, float to) {
        screen.touch(view, MotionEvent.ACTION_DOWN, from, 10);
        screen.touch(view, MotionEvent.ACTION_MOVE, to, 10);
        screen.touch(view, MotionEvent.ACTION_UP, to, 10);
    }

    @Test
    public void lineChartDrawsBothLinesOverTheWindowOnAGrid() {
        screen.draw(1);
        ChartBigView big = screen.big(1);
        ChartTypeProcessor.LastFrameInfo frame = big.chartType.getLastFrameInfo();
        assertEquals(2, frame.graphInfos.size());
        assertFalse(frame.gridLines.isEmpty());
        // A line chart's Y range starts at zero. Its top is the larger of the two columns' maxima
        // over indexes 1 to 35, the window the chart opens with.
        assertEquals(0, big.getMinValue());
        assertEquals(Math.max(range(1, 35, columns(1).get(0))[1], range(1, 35, columns(1).get(1))[1]), big.getMaxValue());
        // The last point of a line stands at the right end of the window, at its value.
        ru.calrarix.math.Point last = frame.graphInfos.get(0).graph.get(frame.graphInfos.get(0).graph.size() - 1);
        // The last vertex of the first line must sit exactly where the view maps index 35 and that
        // column's value at 35.
        assertEquals(big.chartType.chartXToPixelX(35), last.x, 0.01);
        assertEquals(big.chartType.scale(columns(1).get(0).getData()[35]), last.y, 0.01);
    }

    @Test
    public void twoAxisChartFitsEachLineToItsOwnRange() {
        screen.draw(2);
        ChartBigView big = screen.big(2);
        long[] first = range(1, 35, columns(2).get(0));
        long[] second = range(1, 35, columns(2).get(1));
        // This two-axis chart does not start at zero: each axis spans exactly its own column's
        // minimum to maximum over the window.
        assertEquals(first[0], settings(2).minMax.getMinValue());
        assertEquals(first[1], settings(2).minMax.getMaxValue());
        assertEquals(second[0], settings(2).minMax2Y.getMinValue());
        assertEquals(second[1], settings(2).minMax2Y.getMaxValue());
        // Each line's lowest and highest points stand on the same pixel rows.
        assertEquals(big.chartType.scale(first[0], 0), big.chartType.scale(second[0], 1), 0.01);
        assertEquals(big.chartType.scale(first[1], 0), big.chartType.scale(second[1], 1), 0.01);
    }

    @Test
    public void stackedBarsReachTheStackedTotal() {
        screen.draw(3);
        ChartBigView big = screen.big(3);
        assertEquals(3, big.chartType.getLastFrameInfo().graphInfos.size());
        assertEquals(0, big.getMinValue());
        // For stacked bars the top is the largest per-index total of all three columns, taken over
        // the graph's start and end indexes as the processor reports them.
        long[] total = range(big.chartType.getStartXForGraph(), big.chartType.getEndXForGraph(),
                columns(3).toArray(new Column[0]));
        assertEquals(total[1], big.getMaxValue());
    }

    @Test
    public void barsAreHalfTransparentButTheSelectedOne() {
        ChartBigView big = screen.big(4);
        Bitmap bitmap = screen.select(4, 150);
        int selected = settings(4).pointInfoBox.getSelectedPoint();
        // The stored column colour keeps alpha 0x7F, but the selected bar is expected to be drawn
        // with full alpha.
        assertEquals(0x7F, columns(4).get(0).getColor() >>> 24);
        int[] at = new int[2];
        big.getLocationInWindow(at);
        // Sample three pixels above the zero line, in window coordinates, which is inside any bar
        // of height above three pixels.
        int y = at[1] + Math.round(big.chartType.scale(0)) - 3;
        // Half the pixel width of one slot, so adding it to a slot's left x gives the bar's
        // centre.
        float half = (big.chartType.chartXToPixelX(1) - big.chartType.chartXToPixelX(0)) / 2;
        int inSelected = bitmap.getPixel(at[0] + Math.round(big.chartType.chartXToPixelX(selected) + half), y);
        // The bar two slots left of the selected one must not show the opaque colour.
        int inOther = bitmap.getPixel(at[0] + Math.round(big.chartType.chartXToPixelX(selected - 2) + half), y);
        assertEquals(0xFF64ADED, inSelected);
        assertNotEquals(0xFF64ADED, inOther);
        assertEquals(1, big.chartType.getLastFrameInfo().graphInfos.size());
        assertEquals(1, screen.preview(4).chartType.getLastFrameInfo().graphInfos.size());
    }

    @Test
    public void percentageAreaStacksToOneHundredEverywhere() {
        screen.draw(5);
        assertEquals(0, screen.big(5).getMinValue());
        assertEquals(100, screen.big(5).getMaxValue());
        // Path 3 is the top of the four stacked layers, and at every vertex it must lie at 100.
        Path top = ((StackedMinMaxCalculator) settings(5).minMax).getPath()[3];
        for (ru.calrarix.math.Point point : top.getVertexes()) {
            assertEquals(100, point.y, 0.001);
        }
        // Two layers hidden one right after the other both lie at zero once the fades end.
        screen.legend(5).getChildAt(0).performClick();
        screen.legend(5).getChildAt(1).performClick();
        screen.settle();
        // Once both fades end, the second layer's top lies at zero, and so does every layer under
        // it.
        for (ru.calrarix.math.Point point : ((StackedMinMaxCalculator) settings(5).minMax).getPath()[1].getVertexes()) {
            assertEquals(0, point.y, 0.001);
        }
    }

    @Test
    public void touchSelectsTheNearestPointAndShowsTheBox() {
        ChartBigView big = screen.big(1);
        screen.select(1, 100);
        // The window spans indexes 1 to 35, which is 34 steps across the view width, so the x
        // position maps linearly onto them. For example, x 100 on a 1000 pixel view gives round(1
        // + 3.4) = 4.
        int expected = Math.round(1 + 34 * 100f / big.getMeasuredWidth());
        assertEquals(expected, settings(1).pointInfoBox.getSelectedPoint());
        assertTrue(settings(1).pointInfoBox.isVisible());
        // The frame stores the selected point as a float, and it must equal the rounded index
        // exactly.
        assertEquals(expected, big.chartType.getLastFrameInfo().selectedPoint, 0);
    }

    @Test
    public void infoBoxSpacesThousandsAndTotalsStackedBars() {
        screen.draw(3);
        ChartBigView big = screen.big(3);
        // A round million: every group below the first is zero.
        columns(3).get(2).getData()[big.getEndX()] = 1000000;
        for (int point = big.getStartX(); point <= big.getEndX(); point++) {
            // Maps each index of the window linearly onto the view width and taps five pixels
            // above the bottom edge.
            float x = (point - big.getStartX()) * big.getMeasuredWidth() / (float) (big.getEndX() - big.getStartX());
            screen.touch(big, MotionEvent.ACTION_DOWN, x, big.getHeight() - 5);
            screen.touch(big, MotionEvent.ACTION_UP, x, big.getHeight() - 5);
            List<String> texts = screen.texts(big);
            long total = 0;
            for (Column column : columns(3)) {
                long value = column.getData()[point];
                total += value;
                // Values print with a space between thousand groups, so 1000000 appears as "1 000
                // 000" and 1234 as "1 234".
                assertTrue(texts.contains(String.format(Locale.US, "%,d", value).replace(',', ' ')));
            }
            // Stacked bars add a row named "All" with the sum of all columns at the point.
            assertTrue(texts.contains("All"));
            assertTrue(texts.contains(String.format(Locale.US, "%,d", total).replace(',', ' ')));
        }
    }

    @Test
    public void previewHandlesAndFrameMoveTheWindow() {
        screen.draw(1);
        ChartBigView big = screen.big(1);
        ChartPreviewView preview = screen.preview(1);
        ChartTypeProcessor p = preview.chartType;
        // Grabbing two pixels right of the window start's pixel takes the left handle, and
        // dropping it on index 10's pixel moves the start to 10.
        drag(preview, p.chartXToPixelX(big.getStartX()) + 2, p.chartXToPixelX(10));
        assertEquals(10, big.getStartX());
        assertEquals("11 January 2026 - 5 February 2026", screen.text(1, R.id.date));
        // The right handle sits at the pixel of endX + 1, so grabbing four pixels left of it and
        // dropping on index 26's pixel gives end 25.
        drag(preview, p.chartXToPixelX(big.getEndX() + 1) - 4, p.chartXToPixelX(26));
        assertEquals(25, big.getEndX());
        // A grab inside the frame moves the whole window: from 18 to 13 is five indexes left, so
        // start 10 becomes 5 and end 25 becomes 20.
        drag(preview, p.chartXToPixelX(18), p.chartXToPixelX(13));
        assertEquals(5, big.getStartX());
        assertEquals(20, big.getEndX());
        assertEquals("6 January 2026 - 21 January 2026", screen.text(1, R.id.date));
        // A cancelled grab lets go of the handle.
        screen.touch(preview, MotionEvent.ACTION_DOWN, p.chartXToPixelX(5) + 2, 10);
        screen.touch(preview, MotionEvent.ACTION_CANCEL, p.chartXToPixelX(5) + 2, 10);
        screen.touch(preview, MotionEvent.ACTION_MOVE, p.chartXToPixelX(8), 10);
        assertEquals(5, big.getStartX());
        // The Y range follows the window.
        screen.settle();
        assertEquals(Math.max(range(5, 20, columns(1).get(0))[1], range(5, 20, columns(1).get(1))[1]),
                big.getMaxValue());
    }

    @Test
    public void previewNarrowsTheWindowToOnePointWhereItsSlotIsWideEnough() {
        screen.draw(4);
        ChartBigView big = screen.big(4);
        ChartTypeProcessor p = screen.preview(4).chartType;
        // Dropping the right handle on the start's own pixel shrinks chart 4's window to the
        // single index 1. The maximum is then just that point's value.
        drag(screen.preview(4), p.chartXToPixelX(big.getEndX() + 1) - 4, p.chartXToPixelX(big.getStartX()));
        screen.settle();
        assertEquals(1, big.getStartX());
        assertEquals(1, big.getEndX());
        assertEquals(columns(4).get(0).getData()[1], big.getMaxValue());
        assertEquals("2 January 2026", screen.text(4, R.id.date));
    }

    @Test
    public void legendHidesAndShowsAColumnAndTheRangeFollows() {
        screen.draw(1);
        ViewGroup legend = screen.legend(1);
        // Saved before hiding, so the range can be checked after the column is shown again.
        long both = screen.big(1).getMaxValue();
        legend.getChildAt(0).performClick();
        screen.settle();
        assertFalse(columns(1).get(0).isVisible());
        // With column 0 hidden, the top follows column 1 alone.
        assertEquals(range(1, 35, columns(1).get(1))[1], screen.big(1).getMaxValue());
        legend.getChildAt(0).performClick();
        screen.settle();
        assertTrue(columns(1).get(0).isVisible());
        assertEquals(both, screen.big(1).getMaxValue());
    }

    @Test
    public void rangesFallBackToAColumnWhenNoneOfTheirsIsVisible() {
        screen.draw(1);
        screen.legend(1).getChildAt(0).performClick();
        screen.settle();
        screen.legend(1).getChildAt(1).performClick();
        screen.settle();
        // With both lines hidden, the range still comes from column 0 instead of going empty.
        assertEquals(range(1, 35, columns(1).get(0))[1], screen.big(1).getMaxValue());
        assertEquals(0, screen.big(1).getMinValue());
        screen.draw(2);
        // Hiding the second axis's only column leaves that axis on its own column's range.
        screen.legend(2).getChildAt(1).performClick();
        screen.settle();
        long[] second = range(1, 35, columns(2).get(1));
        assertEquals(second[0], settings(2).minMax2Y.getMinValue());
        assertEquals(second[1], settings(2).minMax2Y.getMaxValue());
    }

    @Test
    public void hiddenStackedLayerLiesOnTheOneBelow() {
        screen.draw(3);
        // Hides the middle of chart 3's three layers.
        screen.legend(3).getChildAt(1).performClick();
        screen.settle();
        ChartBigView big = screen.big(3);
        Path[] path = ((StackedMinMaxCalculator) settings(3).minMax).getPath();
        for (int i = 0; i < path[0].getVertexes().length; i++) {
            // The hidden layer's top matches the layer below at every vertex, so it adds no
            // height.
            assertEquals(path[0].getVertexAt(i).y, path[1].getVertexAt(i).y, 0.001);
        }
        // The top is now the largest sum of columns 0 and 2 only.
        long[] total = range(big.chartType.getStartXForGraph(), big.chartType.getEndXForGraph(),
                columns(3).get(0), columns(3).get(2));
        assertEquals(total[1], big.getMaxValue());
        // Shown again while the window moves: the layers end on the new window.
        screen.legend(3).getChildAt(1).performClick();
        ChartTypeProcessor p = screen.preview(3).chartType;
        drag(screen.preview(3), p.chartXToPixelX(big.getStartX()) + 2, p.chartXToPixelX(10));
        screen.settle();
        int start = big.chartType.getStartXForGraph();
        ru.calrarix.math.Point top = ((StackedMinMaxCalculator) settings(3).minMax).getPath()[2].getVertexAt(0);
        // The first vertex sits at the new graph start, and the top layer's height there is the
        // full three-column sum; a single index gives min equal to max.
        assertEquals(start, top.x, 0);
        assertEquals(range(start, start, columns(3).toArray(new Column[0]))[0], top.y, 0);
    }

    @Test
    public void layoutAttributesStyleTheViews() {
        // Sizes in px stay exact under Robolectric, so the fields read below can be compared with
        // the given numbers.
        AttributeSet bigAttrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.gridLineWidth, "3px").addAttribute(R.attr.gridLineColor, "#FF112233")
                .addAttribute(R.attr.textColor, "#FF445566").addAttribute(R.attr.lineWidth, "6px")
                .addAttribute(R.attr.showHideAnimationDuration, "100").addAttribute(R.attr.borderX, "30px")
                .addAttribute(R.attr.borderY, "25px").addAttribute(R.attr.textSize, "14px")
                .addAttribute(R.attr.startScale, "10").build();
        AttributeSet previewAttrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bigChart, "@id/chart").addAttribute(R.attr.borderWidth, "5px")
                .addAttribute(R.attr.frameBorderWidth, "40px").build();
        ChartBigView big = new ChartBigView(screen.activity, bigAttrs);
        big.setId(R.id.chart);
        ChartPreviewView preview = new ChartPreviewView(screen.activity, previewAttrs);
        FrameLayout parent = new FrameLayout(screen.activity);
        parent.addView(big);
        parent.addView(preview);
        screen.activity.setContentView(parent);
        big.setChart(new ChartLoadService(screen.activity).loadDaylyChart(1));
        preview.setChart(big.getChart());
        screen.settle();
        assertEquals(3, big.gridLineWidth);
        assertEquals(0xFF112233, big.gridColor);
        assertEquals(0xFF445566, big.textColor);
        assertEquals(6, big.lineWidth);
        assertEquals(100, big.showHideAnimationDuration);
        assertEquals(30, big.borderX);
        assertEquals(25, big.borderY);
        assertEquals(14, big.textSize);
        // startScale 10 makes the window open at index 26, instead of index 1 as in the other
        // tests.
        assertEquals(26, big.getStartX());
        // The preview's borderWidth attribute ends up in its lineWidth field.
        assertEquals(5, preview.lineWidth);
        // The preview found its big chart: a touch sets its minimum window from the frame width.
        screen.touch(preview, MotionEvent.ACTION_DOWN, 1, 1);
        // 80 is twice the 40 px frame border. The minimum window is that width in chart units
        // minus one, and the preview sets it only once a touch reaches it.
        assertEquals(preview.chartType.pixelXToChartX(80) - 1, big.minDistanceBetweenStartEnd);
    }
}
