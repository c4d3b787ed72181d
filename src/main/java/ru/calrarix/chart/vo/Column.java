/*
 * Holds one chart column as a Serializable bean, with a plain getter and setter for each field and
 * no checks on set. The visible flag is what legend clicks switch, through the big view.
 */
package ru.calrarix.chart.vo;

import java.io.Serializable;

/**
 * One value column of a chart: its name, type, position, ARGB colour and data. A new column is
 * visible.
 */
public class Column implements Serializable {
    private String name;
    private ColumnType type;
    private int pos;
    private int color;
    /**
     * Starts true, so a column is drawn until something calls setVisible(false).
     */
    private boolean visible = true;
    /**
     * getData returns this array itself and setData stores the array it is given, so writing
     * through getData changes the column's values.
     */
    private long[] data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ColumnType getType() {
        return type;
    }

    public void setType(ColumnType type) {
        this.type = type;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public long[] getData() {
        return data;
    }

    public void setData(long[] data) {
        this.data = data;
    }
}
