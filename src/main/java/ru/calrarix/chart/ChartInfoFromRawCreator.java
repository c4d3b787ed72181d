/*
 * Builds ChartInfo objects from ChartRawInfo, whose columns are lists with the column key first
 * and the values after it as Doubles. One method turns a single raw chart into a daily chart;
 * another joins several raw charts end to end, point by point; createThree overlays several charts
 * as separate lines, each named by the date of its first x value. All of them end in the
 * four-argument create, which parses the types, colors, display names and data of each column.
 */
package ru.calrarix.chart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import ru.calrarix.chart.vo.ChartInfo;
import ru.calrarix.chart.vo.ChartRawInfo;
import ru.calrarix.chart.vo.Column;
import ru.calrarix.chart.vo.ColumnType;
import ru.calrarix.chart.vo.ColumnX;

public class ChartInfoFromRawCreator {

    /**
     * Indexed by num - 1, so num 1 gives "Followers". A num outside 1 to 5 throws.
     */
    private static final String[] chartNames = new String[]{"Followers", "Interactions", "Messages", "Views", "Apps"};
    /**
     * RGB values without alpha. createThree reads them from index 1, so it supports at most three
     * charts.
     */
    public static final int[] colors = new int[] {0x64ADED, 0x558DED, 0x5CBCDF};


    public ChartInfo createThree(ChartRawInfo[] charts, int num) {
        ChartRawInfo chart = new ChartRawInfo();
        chart.setPercentage(false);
        chart.setStacked(false);
        chart.setY_scaled(false);
        chart.setColors(charts[0].getColors());
        chart.setNames(charts[0].getNames());
        // Formats in GMT with the default locale. Each line is named after the date of its chart's
        // first timestamp, which is element 1 because element 0 is the key.
        SimpleDateFormat sdf = new SimpleDateFormat("d MMMM");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+0:00"));
        cal.setTimeInMillis(((Double) charts[0].getColumns().get(0).get(1)).longValue());
        chart.getNames().put("y0", sdf.format(cal.getTime()));
        chart.setTypes(charts[0].getTypes());
        chart.getTypes().put("y0", "line");
        chart.setColumns(charts[0].getColumns());
        // From each later chart only column 1 is taken; it is renamed "y" + i and added as a new
        // line. All charts must have x columns of the same length.
        for (int i = 1; i < charts.length; i++) {
            chart.getColors().put("y" + i, "#" + Integer.toString(colors[i], 16));
            chart.getTypes().put("y" + i, "line");
            Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("GMT+0:00"));
            cal2.setTimeInMillis(((Double) charts[i].getColumns().get(0).get(1)).longValue());
            chart.getNames().put("y" + i, sdf.format(cal2.getTime()));
            charts[i].getColumns().get(1).set(0, "y" + i);
            chart.getColumns().add(charts[i].getColumns().get(1));
        }
        // The result is built as a non-daily chart.
        return create(chart, num, chartNames[num - 1], false);
    }

    public ChartInfo create(ChartRawInfo chart, int num) {
        return create(chart, num, chartNames[num - 1], true);
    }

    public ChartInfo create(ChartRawInfo[] charts, int num) {
        ChartRawInfo chart = new ChartRawInfo();
        chart.setColors(charts[0].getColors());
        chart.setNames(charts[0].getNames());
        chart.setTypes(charts[0].getTypes());
        chart.setPercentage(charts[0].isPercentage());
        chart.setStacked(charts[0].isStacked());
        chart.setY_scaled(charts[0].isY_scaled());
        ArrayList<ArrayList> result = charts[0].getColumns();
        for (int i = 1; i < charts.length; i++) {
            // Column j of each later chart is joined to column j of the first chart, skipping its
            // key, so the charts must list their columns in the same order.
            for (int j = 0; j < charts[i].getColumns().size(); j++) {
                List list = charts[i].getColumns().get(j);
                for (int k = 1; k < list.size(); k++) {
                    result.get(j).add(list.get(k));
                }
            }
        }
        chart.setColumns(result);
        return create(chart, num, chartNames[num - 1], false);
    }

    public ChartInfo create(ChartRawInfo raw, int id, String name, boolean dayly) {
        ChartInfo info = new ChartInfo();
        // The id keeps the low 17 bits, while num keeps the full value.
        info.setId(id & 0x1FFFF);
        info.setNum(id);
        info.setName(name);
        info.setPercentage(raw.isPercentage());
        info.setStacked(raw.isStacked());
        info.setyScaled(raw.isY_scaled());
        info.setColumns(new HashMap<String, Column>());
        info.setColumnList(new ArrayList<Column>());

        for (ArrayList rawColumn : raw.getColumns()) {
            Column column = new Column();
            column.setName((String) rawColumn.get(0));
            String columnName = column.getName();
            column.setType(ColumnType.from(raw.getTypes().get(columnName)));
            // "y3" gives pos 3; keys without a "y" prefix, such as the x column, get -1.
            column.setPos(columnName.startsWith("y") ? Integer.parseInt(columnName.substring(1)) : -1);
            if (column.getType() == ColumnType.LINE || column.getType() == ColumnType.AREA || column.getType() == ColumnType.BAR) {
                // Parses "#RRGGBB" and forces the alpha to 0xFF. Only LINE, AREA and BAR columns
                // get a color.
                column.setColor(0xFF000000 | Integer.parseInt(raw.getColors().get(columnName).substring(1), 16));
            }
            column.setName(raw.getNames().get(columnName));
            long[] data = new long[rawColumn.size() - 1];
            for (int i = 1; i < rawColumn.size(); i++) {
                // Each Double value is cut to a long.
                data[i - 1] = ((Double) rawColumn.get(i)).longValue();
            }
            column.setData(data);
            if (column.getType() == ColumnType.X) {
                ColumnX columnX = new ColumnX(dayly);
                columnX.setRawData(column.getData());
                columnX.fillCache();
                info.setX(columnX);
            } else {
                info.getColumns().put(column.getName(), column);
                info.getColumnList().add(column);
            }
            // Set on every column, so the final length comes from the last column.
            info.setLength(data.length);
        }
        return info;
    }
}
