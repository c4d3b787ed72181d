package ru.calrarix.chart.vo;

import java.util.ArrayList;
import java.util.Map;

/**
 * A chart as Gson reads it from JSON. Each column list starts with its key ("x", "y0", "y1", ...)
 * followed by its values, which Gson gives as Double. The maps are keyed by column key.
 */
public class ChartRawInfo {
    /**
     * Raw lists because each one mixes a String key with Double values.
     */
    private ArrayList<ArrayList> columns;
    /**
     * Values are type names such as "x", "line" or "bar", read by ColumnType.from.
     */
    private Map<String, String> types;
    private Map<String, String> names;
    private Map<String, String> colors;
    private boolean percentage;
    private boolean stacked;
    /**
     * Gson matches fields by name, so this one must keep the JSON key's spelling to be filled.
     */
    private boolean y_scaled;

    public ArrayList<ArrayList> getColumns() {
        return columns;
    }

    public void setColumns(ArrayList<ArrayList> columns) {
        this.columns = columns;
    }

    public Map<String, String> getTypes() {
        return types;
    }

    public void setTypes(Map<String, String> types) {
        this.types = types;
    }

    public Map<String, String> getNames() {
        return names;
    }

    public void setNames(Map<String, String> names) {
        this.names = names;
    }

    public Map<String, String> getColors() {
        return colors;
    }

    public void setColors(Map<String, String> colors) {
        this.colors = colors;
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

    public boolean isY_scaled() {
        return y_scaled;
    }

    public void setY_scaled(boolean y_scaled) {
        this.y_scaled = y_scaled;
    }
}
