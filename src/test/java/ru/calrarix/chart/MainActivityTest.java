/*
 * Starts MainActivity under Robolectric and checks that the list holds five blocks in id order.
 * Each block must have its chart name, the processor class for its chart type and a preview
 * sharing the big view's ChartInfo. Its legend must hold the expected number of checkboxes. The
 * date range text is filled only by drawing, so it is checked after draw.
 */
package ru.calrarix.chart;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ru.calrarix.chart.vo.types.BarChart;
import ru.calrarix.chart.vo.types.ChartTypeProcessor;
import ru.calrarix.chart.vo.types.PercentageAreaChart;
import ru.calrarix.chart.vo.types.StackedBarChart;
import ru.calrarix.chart.vo.types.YScaledChart;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void startShowsFiveNamedChartsWithTheirTypes() {
        Screen screen = new Screen();
        String[] names = {"Followers", "Interactions", "Messages", "Views", "Apps"};
        Class<?>[] types = {ChartTypeProcessor.class, YScaledChart.class, StackedBarChart.class,
                BarChart.class, PercentageAreaChart.class};
        // Chart 4 has three boxes because its legend always gets three, hidden until zoomed.
        int[] legends = {2, 2, 3, 3, 4};
        assertEquals(5, screen.list.getChildCount());
        for (int id = 1; id <= 5; id++) {
            assertEquals(names[id - 1], screen.text(id, R.id.chartName));
            assertEquals(types[id - 1], screen.big(id).chartType.getClass());
            // Equality here means the preview holds the big view's ChartInfo, so both draw the
            // same data.
            assertEquals(screen.big(id).getChart(), screen.preview(id).getChart());
            assertEquals(legends[id - 1], screen.legend(id).getChildCount());
        }
        screen.draw(5);
        assertEquals("2 January 2026 - 5 February 2026", screen.text(5, R.id.date));
    }
}
