/*
 * Builds the start screen as a vertical LinearLayout inside a ScrollView, with one block inflated
 * from R.layout.chart for each chart id from 1 to 5. For each id it loads the daily ChartInfo
 * through one shared ChartLoadService and gives that same object to the block's big view and
 * preview. It then fills the legend with checkboxes whose clicks call showColumn or hideColumn on
 * the big view. The scroll view becomes the content view only after every block has been filled.
 */
package ru.calrarix.chart;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ru.calrarix.chart.vo.ChartInfo;

/**
 * The start: a scrolling list with one block per chart 1..5, each with its name, date range, big
 * chart, preview and legend.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView takes a single child, so the blocks go into this LinearLayout and not into
        // the scroll view itself.
        scroll.addView(list);
        ChartLoadService service = new ChartLoadService(this);
        for (int id = 1; id <= 5; id++) {
            // attachToRoot is false, so the block gets the list's layout params but is not added
            // to it yet; the next line adds it in loop order, which makes child index id - 1.
            View block = getLayoutInflater().inflate(R.layout.chart, list, false);
            list.addView(block);
            // The call returns a filled ChartInfo at once, and the name text, big view, preview
            // and legend below all read that one object.
            ChartInfo chart = service.loadDaylyChart(id);
            ((TextView) block.findViewById(R.id.chartName)).setText(chart.getName());
            ChartBigView bigChart = block.findViewById(R.id.chart);
            bigChart.setChart(chart);
            ((ChartPreviewView) block.findViewById(R.id.preview)).setChart(chart);
            addLegend(block.findViewById(R.id.legend), bigChart, chart);
        }
        setContentView(scroll);
    }

    /**
     * One checkbox per column. Chart 4 has one column, but its zoomed view has three lines: its
     * legend holds three checkboxes, hidden until ChartBigView shows and names them.
     */
    private void addLegend(LegendLayout legend, final ChartBigView bigChart, ChartInfo chart) {
        // Chart 4 always gets three boxes, whatever its column count; every other chart gets one
        // per column (three columns give three boxes).
        int count = chart.getNum() == 4 ? 3 : chart.getColumnList().size();
        for (int i = 0; i < count; i++) {
            // The listener needs a final copy of the loop index, and that index is also the column
            // index passed to showColumn and hideColumn.
            final int pos = i;
            CheckBox checkBox = new CheckBox(this);
            // Only chart 4 can reach the else branch: its boxes past the column list get no text
            // here and take the shared colour table's entry at the same index.
            if (i < chart.getColumnList().size()) {
                checkBox.setText(chart.getColumnList().get(i).getName());
                // OR-ing 0xFF000000 forces full alpha, so a column stored with alpha 0x7F still
                // gives opaque text with the same RGB.
                checkBox.setTextColor(0xFF000000 | chart.getColumnList().get(i).getColor());
            } else {
                checkBox.setTextColor(0xFF000000 | ChartInfoFromRawCreator.colors[i]);
            }
            // Every box starts checked, which matches the visible flag that a new column starts
            // with.
            checkBox.setChecked(true);
            // GONE rather than INVISIBLE, so chart 4's hidden boxes take no space in the legend.
            checkBox.setVisibility(chart.getNum() == 4 ? View.GONE : View.VISIBLE);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        bigChart.showColumn(pos);
                    } else {
                        bigChart.hideColumn(pos);
                    }
                }
            });
            legend.addView(checkBox, new LegendLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
