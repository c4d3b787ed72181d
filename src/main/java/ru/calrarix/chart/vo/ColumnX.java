/*
 * Holds the x-axis timestamps and formats them as labels, by day or by hour and minute depending
 * on the flag. The getters format on demand until fillCache, run on a background thread, has
 * precomputed the short and day-info labels. From then on getData and getDayInfo read the lists
 * instead, while getBigData always formats on demand.
 */
package ru.calrarix.chart.vo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ColumnX implements Serializable {
    private SimpleDateFormat dayFormat = new SimpleDateFormat("MMM d", Locale.getDefault());
    private SimpleDateFormat bigDayFormat = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
    private SimpleDateFormat dayInfoFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private SimpleDateFormat bigTimeFormat = new SimpleDateFormat("d MMMM, HH:mm", Locale.getDefault());
    private boolean dayly;
    private long[] rawData;
    private List<String> data;
    private List<String> dayList;

    public ColumnX(boolean isDayly) {
        this.dayly = isDayly;
        // The timestamps are GMT days and hours, so labels are formatted in GMT too.
        for (SimpleDateFormat format : new SimpleDateFormat[]{dayFormat, bigDayFormat, dayInfoFormat, timeFormat, bigTimeFormat})
            format.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
    }

    public long[] getRawData() {
        return rawData;
    }

    public void setRawData(long[] rawData) {
        this.rawData = rawData;
    }

    /**
     * Reads rawData, so setRawData must come first; the calendar only converts the millisecond
     * value to a Date.
     */
    public Date getTime(int pos) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+0:00"));
        cal.setTimeInMillis(rawData[pos]);
        return cal.getTime();
    }

    public String getData(int pos) {
        // Uses the cached list once fillCache has assigned it; before that the label is formatted
        // from the timestamp.
        return data == null ? (dayly ? dayFormat : timeFormat).format(getTime(pos)) : data.get(pos);
    }

    public String getBigData(int pos) {
        return (dayly ? bigDayFormat : bigTimeFormat).format(getTime(pos));
    }

    public String getDayInfo(int pos) {
        // Checks data rather than dayList, which works because fillCache assigns dayList before
        // data.
        return data == null ? dayInfoFormat.format(getTime(pos)) : dayList.get(pos);
    }

    public void fillCache() {
        // The worker formats with its own copies, as the getters may format at the same time.
        final SimpleDateFormat smallFormat = (SimpleDateFormat) (dayly ? dayFormat : timeFormat).clone();
        final SimpleDateFormat infoFormat = (SimpleDateFormat) dayInfoFormat.clone();
        Thread t=new Thread(new Runnable() {
            @Override
            public void run() {
                // Both lists are filled in timestamp order, so index pos matches rawData[pos].
                List<String> day = new ArrayList<String>(rawData.length);
                List<String> small = new ArrayList<String>(rawData.length);
                for (long time : rawData) {
                    Date date=new Date(time);
                    small.add(smallFormat.format(date));
                    day.add(infoFormat.format(date));
                }
                dayList=day;
                data=small;
            }
        });
        t.start();

    }
}
