/*
 * Holds one chart's parsed data (the x column, the value columns by key and in order, the point
 * count and the type flags) and hands out per-view settings. getSettings keeps one ChartSettings
 * for preview views and one for all other views, creating each on first request. fillMaxCache uses
 * a background thread to precompute the min and max of every index range for each column of plain
 * charts. getCache reads those tables back by column position and returns null until they exist.
 */
package ru.calrarix.chart.vo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.calrarix.chart.ChartBigView;
import ru.calrarix.chart.ChartPreviewView;
import ru.calrarix.chart.utils.MinMaxCalculator;
import ru.calrarix.math.Path;

public class ChartInfo implements Serializable {
    private int id;
    private int num;
    private String name;
    private ColumnX x;
    private int length;
    private Map<String, Column> columns;
    private List<Column> columnList;
    private Path[] cachedPath;
    private ChartSettings[] chartSettings = new ChartSettings[2];
    private boolean stacked;
    private boolean percentage;
    private boolean yScaled;

    private Map<Integer, MinMaxCalculator.MinMax[][]> minMaxCache = new ConcurrentHashMap<>();
    private boolean cacheFilling = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ColumnX getX() {
        return x;
    }

    public void setX(ColumnX x) {
        this.x = x;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public Map<String, Column> getColumns() {
        return columns;
    }

    public void setColumns(Map<String, Column> columns) {
        this.columns = columns;
    }

    public List<Column> getColumnList() {
        return columnList;
    }

    public void setColumnList(List<Column> columnList) {
        this.columnList = columnList;
    }

    public Path[] getCachedPath() {
        return cachedPath;
    }

    public void setCachedPath(Path[] cachedPath) {
        this.cachedPath = cachedPath;
    }

    /**
     * Slot 0 serves preview views and slot 1 serves every other view. The settings are built once
     * from the flags current at that moment, so later setStacked, setPercentage or setyScaled
     * calls do not change an existing instance.
     */
    public ChartSettings getSettings(ChartBigView view) {
        int i;
        if (view instanceof ChartPreviewView) {
            i = 0;
        } else {
            i = 1;
        }
        if (chartSettings[i] == null) {
            chartSettings[i] = new ChartSettings(view,this);
        }
        // Runs on every call, so the shared settings' point info box always refers to the view
        // that asked last.
        chartSettings[i].pointInfoBox.setChartView(view);
        return chartSettings[i];
    }

    /**
     * Runs at most once: the flag blocks repeats while building, and a non-empty map blocks them
     * afterwards. For stacked or percentage charts the flag is still set before returning, so no
     * table is ever built for them.
     */
    public void fillMaxCache() {
        if (cacheFilling || !minMaxCache.isEmpty()) {
            return;
        }
        cacheFilling=true;
        if (percentage || stacked) {
            return;
        }
        Thread t=new Thread(new Runnable() {
            @Override
            public void run() {
                for (Column column : getColumnList()) {
                    // Only cells with sx < ex are filled; with length 100 that is 4,950 of 10,000
                    // cells, and the rest stay null.
                    MinMaxCalculator.MinMax[][] cache = new MinMaxCalculator.MinMax[getLength()][getLength()];
                    for (int sx = 0; sx < getLength() - 1; sx++) {
                        for (int ex = sx + 1; ex < getLength(); ex++) {
                            cache[sx][ex] = MinMaxCalculator.recallMinMaxValues(sx, ex, column);
                        }
                    }
                    // The map is written from the worker thread while getCache may read it from
                    // another thread, so it is a concurrent map.
                    minMaxCache.put(column.getPos(), cache);
                }
            }
        });
        t.start();

    }

    /**
     * Returns null until the first column's table is stored; after that, a column still being
     * computed also gives null from the map lookup.
     */
    public MinMaxCalculator.MinMax[][] getCache(int pos) {
        return minMaxCache != null && !minMaxCache.isEmpty() ? minMaxCache.get(pos) : null;
    }

    public boolean isPercentage() {
        return percentage;
    }

    public void setPercentage(boolean percentage) {
        this.percentage = percentage;
    }

    public boolean isStacked() {
        return stacked;
    }

    public void setStacked(boolean stacked) {
        this.stacked = stacked;
    }

    public boolean isyScaled() {
        return yScaled;
    }

    public void setyScaled(boolean yScaled) {
        this.yScaled = yScaled;
    }
}
