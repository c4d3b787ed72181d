/*
 * Checks chart rules in plain JUnit, with no Android runtime: number shortening in
 * ChartTypeProcessor.round, ColumnType lookup by name, ChartInfoFromRawCreator building a
 * ChartInfo from one or several ChartRawInfo, and ColumnX's day and hour labels. The raw helper
 * writes JSON text and parses it with Gson. The creator therefore gets the same list-of-lists and
 * map shapes that Gson gives it for real data.
 */
package ru.calrarix.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;

import org.junit.Test;

import ru.calrarix.chart.vo.ChartInfo;
import ru.calrarix.chart.vo.ChartRawInfo;
import ru.calrarix.chart.vo.Column;
import ru.calrarix.chart.vo.ColumnType;
import ru.calrarix.chart.vo.ColumnX;
import ru.calrarix.chart.vo.types.ChartTypeProcessor;

/**
 * The rules under the charts: axis labels, column types and building charts from raw JSON.
 */
public class ChartRulesTest {

    /**
     * Builds x values day, day + 3600000, and so on, one per value in y0. y0 is a line named A,
     * and y1 is a bar named B holding each y0 value doubled. For example, raw(0, true, 5, 7) gives
     * x [0, 3600000], y0 [5, 7] and y1 [10, 14].
     */
    static ChartRawInfo raw(long day, boolean stacked, long... y0) {
        StringBuilder json = new StringBuilder("{\"columns\":[[\"x\"");
        for (int i = 0; i < y0.length; i++) json.append(',').append(day + i * 3600000L);
        json.append("],[\"y0\"");
        for (long v : y0) json.append(',').append(v);
        json.append("],[\"y1\"");
        for (long v : y0) json.append(',').append(v * 2);
        // The colour strings have no alpha digits, and the create test checks that the result gets
        // full alpha anyway.
        json.append("]],\"types\":{\"x\":\"x\",\"y0\":\"line\",\"y1\":\"bar\"},\"names\":{\"y0\":\"A\",\"y1\":\"B\"},"
                + "\"colors\":{\"y0\":\"#64ADED\",\"y1\":\"#000001\"},\"stacked\":" + stacked + "}");
        return new Gson().fromJson(json.toString(), ChartRawInfo.class);
    }

    @Test
    public void roundShortensWithASuffixAndOneDecimal() {
        assertEquals("999", ChartTypeProcessor.round(999));
        // 1000 stays unshortened, so the k suffix starts above it.
        assertEquals("1000", ChartTypeProcessor.round(1000));
        assertEquals("1.5k", ChartTypeProcessor.round(1500));
        // 2040 rounds to 2.0k, and the trailing .0 is dropped, giving "2k"; 1250000 rounds up to
        // "1.3M".
        assertEquals("2k", ChartTypeProcessor.round(2040));
        assertEquals("1.3M", ChartTypeProcessor.round(1250000));
    }

    @Test
    public void columnTypeComesFromItsLowerCaseName() {
        assertEquals(ColumnType.BAR, ColumnType.from("bar"));
        assertEquals(ColumnType.X, ColumnType.from("x"));
        try {
            // An unknown name throws a RuntimeException whose message is that name, and the catch
            // checks it.
            ColumnType.from("pie");
            fail();
        } catch (RuntimeException e) {
            assertEquals("pie", e.getMessage());
        }
    }

    @Test
    public void createReadsPositionsOpaqueColoursNamesAndFlags() {
        // The chart number alone picks the name: number 3 gives "Messages" although the JSON has
        // no name.
        ChartInfo chart = new ChartInfoFromRawCreator().create(raw(0, true, 5, 7), 3);
        assertEquals("Messages", chart.getName());
        assertEquals(3, chart.getNum());
        assertTrue(chart.isStacked());
        assertEquals(2, chart.getLength());
        Column b = chart.getColumnList().get(1);
        assertEquals(1, b.getPos());
        assertEquals("B", b.getName());
        assertEquals(ColumnType.BAR, b.getType());
        assertEquals(0xFF000001, b.getColor());
        // getColumns is keyed by a column's display name ("A"), not by its JSON key ("y0").
        assertEquals(0xFF64ADED, chart.getColumns().get("A").getColor());
        assertArrayEquals(new long[]{10, 14}, b.getData());
        assertArrayEquals(new long[]{0, 3600000}, chart.getX().getRawData());
    }

    @Test
    public void joinedChartsFollowEachOtherWithTheFirstOnesFlags() {
        // The second chart's x starts at 7200000, right after the first one's two hourly points.
        // The joined chart has three points and takes its stacked flag from the first chart,
        // although the second one's flag is false.
        ChartInfo chart = new ChartInfoFromRawCreator().create(
                new ChartRawInfo[]{raw(0, true, 1, 2), raw(7200000, false, 3)}, 1);
        assertEquals(3, chart.getLength());
        assertTrue(chart.isStacked());
        assertArrayEquals(new long[]{1, 2, 3}, chart.getColumnList().get(0).getData());
        assertArrayEquals(new long[]{2, 4, 6}, chart.getColumnList().get(1).getData());
        assertArrayEquals(new long[]{0, 3600000, 7200000}, chart.getX().getRawData());
    }

    @Test
    public void columnXLabelsDaysOrHoursBeforeAndAfterItsCache() throws InterruptedException {
        // true gives day labels and false gives hour labels, read here from the same single
        // timestamp.
        ColumnX days = new ColumnX(true);
        ColumnX hours = new ColumnX(false);
        days.setRawData(new long[]{1767225600000L + 13 * 3600000L});
        hours.setRawData(days.getRawData());
        // The second pass reads the same labels again after fillCache and a pause, so cached
        // labels must equal uncached ones.
        for (int pass = 0; pass < 2; pass++) {
            assertEquals("Jan 1", days.getData(0));
            assertEquals("13:00", hours.getData(0));
            assertEquals("1 January 2026", hours.getDayInfo(0));
            days.fillCache();
            hours.fillCache();
            Thread.sleep(200);
        }
        // The long labels are checked only after fillCache has run twice.
        assertEquals("Thu, 1 Jan 2026", days.getBigData(0));
        assertEquals("1 January, 13:00", hours.getBigData(0));
    }
}
