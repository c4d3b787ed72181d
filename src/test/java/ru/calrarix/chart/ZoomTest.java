/*
 * Zooms daily charts into a selected day and back out through MainActivity, and checks each
 * chart's zoomed data through ChartLoadService. Followers switch to a week of hourly points, Views
 * compare three days as three lines, and Apps turn into a pie of the days inside the preview
 * frame. zoom selects index 4 and then taps its info box, and draw completes the replacement.
 * Tapping the chart name zooms out again. The service-only tests check that weeks and day triples
 * stay inside the loaded data.
 */
package ru.calrarix.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ru.calrarix.chart.vo.ChartInfo;
import ru.calrarix.chart.vo.Column;
import ru.calrarix.chart.vo.types.ChartTypeProcessor;
import ru.calrarix.chart.vo.types.CircleDiargam;

/**
 * Zooming into a selected day and back, through MainActivity as a user works it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomTest {
    private final Screen screen = new Screen();
    /**
     * Built on the same activity, so the data-only tests can call the loaders directly without
     * touching the views.
     */
    private final ChartLoadService service = new ChartLoadService(screen.activity);

    /**
     * Selects day 4 (5 January) near the chart's left edge, then taps its info box there.
     */
    private ChartBigView zoom(int id) {
        ChartBigView big = screen.big(id);
        // Tapping at x 50 must select index 4 on every chart here, and the info box is then tapped
        // near the same left edge.
        screen.select(id, 50);
        assertEquals(4, big.getChart().getSettings(big).pointInfoBox.getSelectedPoint());
        screen.touch(big, MotionEvent.ACTION_DOWN, 40, 20);
        screen.touch(big, MotionEvent.ACTION_UP, 40, 20);
        return big;
    }

    private static String[] names(ChartInfo chart) {
        String[] names = new String[chart.getColumnList().size()];
        for (int i = 0; i < names.length; i++) names[i] = chart.getColumnList().get(i).getName();
        return names;
    }

    /**
     * Returns the column's value at the point as a rounded percentage of all columns' sum there,
     * hidden ones included. For example, 30 of 120 gives "25%".
     */
    private static String share(ChartInfo chart, int point, int column) {
        long total = 0;
        for (Column c : chart.getColumnList()) total += c.getData()[point];
        return Math.round(chart.getColumnList().get(column).getData()[point] * 100f / total) + "%";
    }

    @Test
    public void zoomShowsTheHourlyWeekAroundTheDayAndItsMiddleSeventh() {
        ChartBigView big = zoom(1);
        // The tap only starts the replacement, and the draw below runs the looper until replacer
        // is cleared.
        assertNotNull(big.replaceAnimation);
        screen.draw(1);
        assertNull(big.replacer);
        assertEquals("Zoom Out", screen.text(1, R.id.chartName));
        assertEquals(ChartTypeProcessor.class, big.chartType.getClass());
        // 168 hourly points are seven days of 24. The window from 72 to 96 covers the fourth,
        // middle day.
        assertEquals(168, big.getChart().getLength());
        assertEquals(72, big.getStartX());
        assertEquals(96, big.getEndX());
        assertEquals("5 January 2026 - 6 January 2026", screen.text(1, R.id.date));
        assertEquals(big.getChart(), screen.preview(1).getChart());
    }

    @Test
    public void viewsCompareThreeDaysNamedByDate() {
        zoom(4);
        screen.draw(4);
        // The selected day comes first, then the day before it, then an earlier day, in the column
        // order the lines are drawn.
        String[] days = {"5 January", "4 January", "2 January"};
        assertArrayEquals(days, names(screen.big(4).getChart()));
        for (int i = 0; i < 3; i++) {
            // The hidden legend boxes become visible and take the three column names once zoomed.
            CheckBox checkBox = (CheckBox) screen.legend(4).getChildAt(i);
            assertEquals(View.VISIBLE, checkBox.getVisibility());
            assertEquals(days[i], checkBox.getText().toString());
        }
    }

    @Test
    public void appsShowAPieOfTheDaysInThePreviewFrame() {
        ChartBigView big = zoom(5);
        screen.draw(5);
        assertEquals(CircleDiargam.class, big.chartType.getClass());
        ChartInfo week = big.getChart();
        // The pie opens on index 3, the middle of the seven days, and draws one percentage per
        // column.
        assertEquals(7, week.getLength());
        assertEquals(Arrays.asList(share(week, 3, 0), share(week, 3, 1), share(week, 3, 2), share(week, 3, 3)),
                screen.texts(big));
        ChartTypeProcessor p = screen.preview(5).chartType;
        // One slot's pixel width in the preview. Grabbing the middle of slot 3 and moving two
        // slots right moves the frame start to 5.
        float step = p.chartXToPixelX(4) - p.chartXToPixelX(3);
        float middle = p.chartXToPixelX(3) + step / 2;
        screen.touch(screen.preview(5), MotionEvent.ACTION_DOWN, middle, 10);
        screen.touch(screen.preview(5), MotionEvent.ACTION_MOVE, middle + 2 * step, 10);
        screen.draw(5);
        assertEquals(5, big.getStartX());
        assertEquals(Arrays.asList(share(week, 5, 0), share(week, 5, 1), share(week, 5, 2), share(week, 5, 3)),
                screen.texts(big));
    }

    @Test
    public void zoomOutRestoresTheDailyChartWithTheColumnsShown() {
        zoom(1);
        screen.draw(1);
        // Hides the first column while zoomed, and zooming out must carry that choice back to the
        // daily chart.
        screen.legend(1).getChildAt(0).performClick();
        screen.settle();
        // Tapping the chart name, which reads "Zoom Out" while zoomed, restores the daily chart.
        screen.block(1).findViewById(R.id.chartName).performClick();
        screen.draw(1);
        assertEquals("Followers", screen.text(1, R.id.chartName));
        assertEquals(36, screen.big(1).getChart().getLength());
        assertFalse(screen.big(1).getChart().getColumnList().get(0).isVisible());
        assertTrue(screen.big(1).getChart().getColumnList().get(1).isVisible());

        zoom(4);
        screen.draw(4);
        screen.block(4).findViewById(R.id.chartName).performClick();
        screen.draw(4);
        assertEquals("Views", screen.text(4, R.id.chartName));
        for (int i = 0; i < 3; i++) {
            // After zooming out, chart 4's three boxes are hidden again.
            assertEquals(View.GONE, screen.legend(4).getChildAt(i).getVisibility());
        }
    }

    @Test
    public void hourlyAndPieWeeksStayInsideTheData() {
        ChartInfo followers = service.loadDaylyChart(1);
        long[] days = followers.getX().getRawData();
        long[] first = service.loadHourlyChart(followers, 1, 0).getX().getRawData();
        // The week for the last index cannot run past the data. It starts at day 28 and ends at
        // day 34's last hour, where the first index's week starts at day 0.
        long[] last = service.loadHourlyChart(followers, 1, 35).getX().getRawData();
        assertEquals(168, first.length);
        assertEquals(days[0], first[0]);
        assertEquals(days[28], last[0]);
        assertEquals(days[34] + 23 * 3600000L, last[167]);
        ChartInfo apps = service.loadDaylyChart(5);
        ChartInfo startWeek = service.createForDiagram(apps, 1);
        // For the pie, index 1 gives days 0 to 6 and index 35 gives days 28 to 34, with column
        // values copied from the same range.
        ChartInfo endWeek = service.createForDiagram(apps, 35);
        assertArrayEquals(Arrays.copyOfRange(apps.getX().getRawData(), 0, 7), startWeek.getX().getRawData());
        assertArrayEquals(Arrays.copyOfRange(apps.getX().getRawData(), 28, 35), endWeek.getX().getRawData());
        assertArrayEquals(Arrays.copyOfRange(apps.getColumnList().get(2).getData(), 28, 35),
                endWeek.getColumnList().get(2).getData());
    }

    @Test
    public void threeDaysNearTheStartAreDistinctAndColoured() {
        // The default zone is process-wide, so it is restored in finally for the tests that
        // follow.
        TimeZone zone = TimeZone.getDefault();
        // The days start at midnight GMT, and a zone behind GMT still names them by that date.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            ChartInfo views = service.loadDaylyChart(4);
            // Days are stored at GMT midnight, and a zone behind GMT must not shift the label to
            // the day before.
            assertEquals("1 January 2026", views.getX().getDayInfo(0));
            assertArrayEquals(new String[]{"1 January", "2 January", "3 January"},
                    names(service.loadThreeHourlyCharts(views, 4, 0)));
            // Near the start, index 1 takes the day before and then the day after, so the three
            // days stay distinct.
            assertArrayEquals(new String[]{"2 January", "1 January", "3 January"},
                    names(service.loadThreeHourlyCharts(views, 4, 1)));
            ChartInfo week = service.loadThreeHourlyCharts(views, 4, 10);
            // Further in, the third day is a week before the selected one, here index 3 for index
            // 10.
            assertArrayEquals(new String[]{"11 January", "10 January", "4 January"}, names(week));
            assertEquals(24, week.getLength());
            // Each of the three slots gets its own fixed colour, whatever the day.
            assertEquals(0xFF64ADED, week.getColumnList().get(0).getColor());
            assertEquals(0xFF558DED, week.getColumnList().get(1).getColor());
            assertEquals(0xFF5CBCDF, week.getColumnList().get(2).getColor());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Taps the pie at x, y and returns the name of the visible column whose colour was drawn there.
     */
    private String tapSector(ChartBigView big, float x, float y) {
        Bitmap bitmap = screen.draw(5);
        int[] at = new int[2];
        big.getLocationInWindow(at);
        // Reads the drawn pixel in window coordinates, and only its RGB is compared below because
        // the column alpha may differ.
        int color = bitmap.getPixel(at[0] + Math.round(x), at[1] + Math.round(y));
        String name = null;
        for (Column column : big.getChart().getColumnList()) {
            // If several visible columns share that RGB, the last one in the list wins.
            if (column.isVisible() && (column.getColor() & 0xFFFFFF) == (color & 0xFFFFFF)) name = column.getName();
        }
        assertNotNull(name);
        screen.touch(big, MotionEvent.ACTION_DOWN, x, y);
        screen.draw(5);
        return name;
    }

    @Test
    public void tappingASectorPullsItOutAndTappingElsewherePutsItBack() {
        ChartBigView big = zoom(5);
        float x = big.getWidth() / 2f;
        // A point 30 percent of the height below the centre.
        float y = big.getHeight() / 2f + big.getHeight() * 0.3f;
        String name = tapSector(big, x, y);
        List<String> texts = screen.texts(big);
        // Four percentages plus one extra text for the pulled-out sector, which starts with its
        // name and a space.
        assertEquals(5, texts.size());
        assertTrue(texts.get(4).startsWith(name + " "));
        // A tap in the corner at (2, 2) puts the sector back, leaving only the four percentages.
        screen.touch(big, MotionEvent.ACTION_DOWN, 2, 2);
        screen.draw(5);
        assertEquals(4, screen.texts(big).size());
        // With the first column hidden, the tapped sector is still the one pulled out.
        screen.legend(5).getChildAt(0).performClick();
        name = tapSector(big, x, big.getHeight() / 2f - big.getHeight() * 0.3f);
        texts = screen.texts(big);
        assertTrue(texts.get(texts.size() - 1).startsWith(name + " "));
    }
}
