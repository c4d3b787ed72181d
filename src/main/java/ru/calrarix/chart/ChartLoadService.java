/*
 * Reads chart JSON from the app's assets with Gson into ChartRawInfo and turns it into ChartInfo
 * through ChartInfoFromRawCreator. The daily chart comes from "<id>/overview.json", and per-day
 * detail files come from "<id>/<year>-<MM>/<dd>.json". The date of each detail file is taken from
 * a timestamp in the daily chart's x column, so the daily chart must be loaded first and a chartX
 * index into it picks the days. createForDiagram cuts a seven-point window out of the daily chart
 * without touching assets. Asset I/O errors are printed and rethrown as unchecked
 * RuntimeException, so no loader returns null on failure.
 */
package ru.calrarix.chart;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import ru.calrarix.chart.vo.ChartInfo;
import ru.calrarix.chart.vo.ChartRawInfo;
import ru.calrarix.chart.vo.Column;
import ru.calrarix.chart.vo.ColumnX;

public class ChartLoadService {
    public Context context;

    public ChartLoadService(Context context) {
        this.context = context;
    }

    /**
     * Reads overview.json from the asset folder named by id. A missing file surfaces as
     * RuntimeException, not a null chart.
     */
    public ChartInfo loadDaylyChart(int id){
        ChartRawInfo chart;
        AssetManager am = context.getAssets();
        try {
            InputStream is = am.open(id+"/overview.json");
            JsonReader reader = new JsonReader(new InputStreamReader(is));
            Gson gson = new Gson();
            chart = gson.fromJson(reader, ChartRawInfo.class);
            reader.close();
            return new ChartInfoFromRawCreator().create(chart, id);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }

    /**
     * Zero-pads month and day to two digits, so month 3 and day 7 become "03" and "07" in the
     * path. Returns the raw form because the public callers merge several days before conversion.
     */
    private ChartRawInfo loadHourlyChart(int year, int month, int day, int id){
        ChartRawInfo chart;
        AssetManager am = context.getAssets();
        try {
            InputStream is = am.open(
                    id+"/" +
                    year+ "-" +(month<10?"0":"") +month + "/"
                            + (day<10?"0":"")+ day + ".json");
            JsonReader reader = new JsonReader(new InputStreamReader(is));
            Gson gson = new Gson();
            chart = gson.fromJson(reader, ChartRawInfo.class);
            reader.close();
            return chart;
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }

    public ChartInfo loadHourlyChart(ChartInfo daylyChart, int id, int chartX){
        long[] rawData = daylyChart.getX().getRawData();
        // The window starts three days before chartX, clamped to at least 0 and at most length-8.
        // Example with 100 days: chartX 50 loads 47..53, chartX 1 loads 0..6, and chartX 98 loads
        // 92..98.
        int nextDay = Math.min(Math.max(0, chartX-3), rawData.length-8);
        ChartRawInfo[] chartInfos = new ChartRawInfo[7];
        for(int i=0; i < 7; i++){
            // GMT keeps the timestamp's calendar date independent of the device time zone. The +1
            // is needed because Calendar.MONTH counts from zero.
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+0:00"));
            c.setTimeInMillis(rawData[nextDay + i]);
            chartInfos[i] = loadHourlyChart(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH)+1, c.get(Calendar.DATE), id);
        }

        return new ChartInfoFromRawCreator().create(chartInfos, id);
    }

    /**
     * Loads the selected day, the day before and the day a week earlier, in that order, so chartX
     * 10 loads 10, 9 and 3.
     */
    public ChartInfo loadThreeHourlyCharts(ChartInfo daylyChart, int id, int chartX){
        long[] rawData = daylyChart.getX().getRawData();
        int[] days = new int[]{chartX, chartX-1, chartX-7};
        ChartRawInfo[] chartInfos = new ChartRawInfo[days.length];
        // lastDay stays 0 until a fallback happens, so at first only negative indices are
        // replaced.
        int lastDay = 0;
        for(int i=0; i < days.length; i++){
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+0:00"));
            // An index that falls below the previous fallback is replaced by the next free index
            // upward, so early days near 0 still yield three distinct, non-negative indices.
            // Example: chartX 0 gives 0, 1, 2, and chartX 1 skips the taken 1 for 1, 0, 2.
            if (days[i] < lastDay){
                lastDay++;
                while (lastDay == days[0] || lastDay == days[1]) {
                    lastDay++;
                }
                days[i] = lastDay;
            }
            c.setTimeInMillis(rawData[days[i]]);
            chartInfos[i] = loadHourlyChart(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH)+1, c.get(Calendar.DATE), id);
        }

        return new ChartInfoFromRawCreator().createThree(chartInfos, id);
    }

    /**
     * Builds a seven-point chart with the daily chart's metadata, x values and column data, using
     * new Column objects. Here the clamp applies the upper bound first, so a chart shorter than 8
     * points starts at 0.
     */
    public ChartInfo createForDiagram(ChartInfo daylyChart, int chartX) {
        ChartInfo diagram = new ChartInfo();
        diagram.setNum(daylyChart.getNum());
        diagram.setName(daylyChart.getName());
        diagram.setyScaled(daylyChart.isyScaled());
        diagram.setStacked(daylyChart.isStacked());
        diagram.setLength(7);
        diagram.setPercentage(daylyChart.isPercentage());
        diagram.setId(daylyChart.getId());

        int start = Math.max(0, Math.min(chartX-3, daylyChart.getX().getRawData().length-8));
        int end = start + 7;

        ColumnX columnX = new ColumnX(false);


        columnX.setRawData(new long[7]);
        for (int j = start; j < end; j++) {
            columnX.getRawData()[j-start] = daylyChart.getX().getRawData()[j];
        }
        diagram.setX(columnX);

        // Columns keep their order and pos, so they line up with the daily chart's columns.
        diagram.setColumnList(new ArrayList<>(daylyChart.getColumnList().size()));
        for(int k=0; k<daylyChart.getColumnList().size(); k++){

            Column c = new Column();
            Column daylyColumn = daylyChart.getColumnList().get(k);
            c.setPos(daylyColumn.getPos());
            c.setVisible(daylyColumn.isVisible());
            c.setType(daylyColumn.getType());
            c.setColor(daylyColumn.getColor());
            c.setName(daylyColumn.getName());
            long[] columnData = new long[7];
            // Copies the seven values of each column starting at the window offset start.
            for (int j = 0; j < end - start; j++) {
                columnData[j] = daylyChart.getColumnList()
                    .get(k).getData()[j + start];
            }
            c.setData(columnData);

            diagram.getColumnList().add(c);
        }

        return diagram;

    }
}
