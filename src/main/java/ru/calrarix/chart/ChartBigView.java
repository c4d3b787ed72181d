/*
 * Draws the main chart and keeps the visible window of point indices, startX to endX, in the
 * ChartSettings that the chart hands out for this view. setChart picks a ChartTypeProcessor
 * subclass from the chart's flags and first column type, and drawing, window limits and min/max
 * work go to that processor; while two charts are being swapped, a ChartReplacer draws instead.
 * Showing or hiding a column fades that column's alpha and repeats the change on the linked
 * preview view. Selecting a point prepares a detail chart, and an info click switches between the
 * daily chart kept in buffer and that detail chart. setChartType must run before onDraw or the
 * window setters, which use chartType and settings without a null check.
 */
package ru.calrarix.chart;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.TextView;

import ru.calrarix.chart.utils.ChartPointInfoListener;
import ru.calrarix.chart.vo.ChartInfo;
import ru.calrarix.chart.vo.ChartSettings;
import ru.calrarix.chart.vo.Column;
import ru.calrarix.chart.vo.ColumnType;
import ru.calrarix.chart.vo.types.BarChart;
import ru.calrarix.chart.vo.types.ChartReplacer;
import ru.calrarix.chart.vo.types.ChartTypeProcessor;
import ru.calrarix.chart.vo.types.CircleDiargam;
import ru.calrarix.chart.vo.types.PercentageAreaChart;
import ru.calrarix.chart.vo.types.StackedBarChart;
import ru.calrarix.chart.vo.types.YScaledChart;

/**
 * Receives onSelectPoint and onInfoClick from the settings' pointInfoBox, which setChartType
 * registers both as this view's touch listener and as a listener back to this view.
 */
public class ChartBigView extends View implements ChartPointInfoListener {

    /**
     * Mask for alpha
     */
    private static final int ALPHA_MASK = 0xFF000000;

    /**
     * Mask for RGB
     */
    private static final int RGB_MASK = ~ALPHA_MASK;

    /**
     * Chart preview
     */
    private ChartPreviewView preview;

    /**
     * Default number of initially visible points
     */
    private static final int START_SCALE = 35;

    /**
     * Default X axe border
     */
    private static final int BORDER_X = 20;

    /**
     * Default Y border
     */
    private static final int BORDER_Y = 20;

    /**
     * Default line width
     */
    private static final int LINE_WIDTH = 4;

    /**
     * Default showHide animation duration
     */
    private static final int SHOW_HIDE_ANIMATION_DURATION = 250;

    /**
     * Default grid line color
     */
    private static final int GRID_COLOR = 0xFFCFCFCF;

    /**
     * Default width
     */
    private static final int GRID_LINE_WIDTH = 2;

    /**
     * Default tekt color
     */
    private static final int TEXT_COLOR = 0xFFAFAFAF;

    /**
     * Default text size
     */
    private static final int TEXT_SIZE = 20;

    /**
     * Chart type
     */
    public ChartTypeProcessor chartType;

    /**
     * Settings of the current chart
     */
    protected ChartSettings settings;

    /**
     * Number of initially visible points
     */
    public int startScale = START_SCALE;

    /**
     * X axe border
     */
    public int borderX = BORDER_X;

    /**
     * Y border
     */
    public int borderY = BORDER_Y;

    /**
     * Line width
     */
    public int lineWidth = LINE_WIDTH;

    /**
     * Min distance between start and end
     */
    public int minDistanceBetweenStartEnd = 2;

    /**
     * Grid line color
     */
    public int gridColor = GRID_COLOR;

    /*
     * Grid line width
     */
    public int gridLineWidth = GRID_LINE_WIDTH;

    /**
     * Duration of showHide animation
     */
    public int showHideAnimationDuration = SHOW_HIDE_ANIMATION_DURATION;

    /**
     * Text size
     */
    public int textSize = TEXT_SIZE;

    /**
     * Text color
     */
    public int textColor = TEXT_COLOR;

    /**
     * Min distance between points on Y grid
     */
    public static final int Y_GRID_MIN_DISTANCE = 50;

    /**
     * True while the daily chart is shown. Each info click flips it. setChart reads it to choose
     * between PercentageAreaChart and CircleDiargam, and onLayout passes its negation to
     * ChartReplacer.
     */
    private boolean dayly = true;
    /**
     * The daily chart saved by onSelectPoint; zoom-out restores it, and it is also the source of
     * column visibility when zooming in.
     */
    private ChartInfo buffer;
    /**
     * Detail chart for the latest selected point. It is volatile because the loader thread writes
     * it and the UI thread reads it. While it is null, onInfoClick does nothing.
     */
    private volatile ChartInfo newCachedChartInfo;
    /**
     * The thread loading for the latest selection; only it may set newCachedChartInfo.
     */
    private Thread loadThread;
    private TextView nameText;
    public ChartReplacer replacer = null;
    /**
     * Set up by onInfoClick but started only in onLayout, after setChartType's requestLayout, and
     * set back to null when it ends.
     */
    public ValueAnimator replaceAnimation = null;
    /**
     * The processors shown before a swap; onLayout uses them as the starting side of the two
     * ChartReplacers.
     */
    ChartTypeProcessor current;
    ChartTypeProcessor currentPreview;
    /**
     * The preview's minimum start-to-end distance, saved before entering a percentage detail chart
     * and restored on the way back.
     */
    private int minDist;

    /**
     * Constructor
     * @param context context
     */
    public ChartBigView(Context context) {
        // Keeps the field defaults, since there are no XML attributes to read.
        super(context);
    }

    /**
     * Constructor
     * @param context context
     */
    public ChartBigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each attribute that is missing falls back to its default constant. Dimension attributes
        // are converted to pixels by getDimensionPixelSize. recycle must come after the last read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChartBigView, 0, 0);
        gridLineWidth = a.getDimensionPixelSize(R.styleable.ChartBigView_gridLineWidth, GRID_LINE_WIDTH);
        gridColor = a.getColor(R.styleable.ChartBigView_gridLineColor, GRID_COLOR);
        textColor = a.getColor(R.styleable.ChartBigView_textColor, TEXT_COLOR);
        lineWidth = a.getDimensionPixelSize(R.styleable.ChartBigView_lineWidth, LINE_WIDTH);
        showHideAnimationDuration = a.getInt(R.styleable.ChartBigView_showHideAnimationDuration, SHOW_HIDE_ANIMATION_DURATION);
        borderX = a.getDimensionPixelSize(R.styleable.ChartBigView_borderX, BORDER_X);
        borderY = a.getDimensionPixelSize(R.styleable.ChartBigView_borderY, BORDER_Y);
        textSize = a.getDimensionPixelSize(R.styleable.ChartBigView_textSize, TEXT_SIZE);
        startScale = a.getInt(R.styleable.ChartBigView_startScale, START_SCALE);
        a.recycle();
    }

    /**
     * Set X border
     *
     * @param borderX
     */
    public void setBorderX(int borderX) {
        this.borderX = borderX;
    }

    /**
     * Set y border
     *
     * @param borderY
     */
    public void setBorderY(int borderY) {
        this.borderY = borderY;
    }

    /**
     * Set default X scale
     *
     * @param startScale
     */
    public void setStartScale(int startScale) {
        this.startScale = startScale;
    }

    /**
     * Set minimum distance between start and end points
     *
     * @param minDistanceBetweenStartEnd
     */
    public void setMinDistanceBetweenStartEnd(int minDistanceBetweenStartEnd) {
        this.minDistanceBetweenStartEnd = minDistanceBetweenStartEnd;
    }

    /**
     * Set end visible point
     *
     * @param endX
     */
    public void setEndX(int endX) {
        // The window end is clamped twice: first to the chart's last index, then to at least
        // startX + minDistanceBetweenStartEnd. The second rule runs last, so it wins. Example with
        // length 100, startX 50 and minimum 2: setEndX(120) gives 99, and setEndX(51) gives 52.
        settings.endX = endX;
        ChartInfo chart = chartType.getChart();
        if (chart != null && settings.endX >= chart.getLength()) {
            settings.endX = chart.getLength() - 1;
        }
        if (settings.endX < settings.startX + minDistanceBetweenStartEnd)
            settings.endX = settings.startX + minDistanceBetweenStartEnd;
        // Lets the processor recompute its x spacing for the new window.
        chartType.recalcDeltaX();
    }

    /**
     * Set start visible point
     *
     * @param startX
     */
    public void setStartX(int startX) {
        // The start is clamped to at least 0, then to at most endX - minDistanceBetweenStartEnd.
        // Example with endX 40 and minimum 2: setStartX(45) gives 38, and setStartX(-3) gives 0.
        // Each setter checks against the other bound, so callers set the start before the end.
        settings.startX = startX;
        if (settings.startX < 0)
            settings.startX = 0;
        if (settings.startX > settings.endX - minDistanceBetweenStartEnd) {
            settings.startX = settings.endX - minDistanceBetweenStartEnd;
        }
        chartType.recalcDeltaX();
    }

    /**
     * Return current start point
     *
     * @return
     */
    public int getStartX() {
        return settings.startX;
    }

    /**
     * Return current end point
     *
     * @return
     */
    public int getEndX() {
        return settings.endX;
    }

    /**
     * Get line width
     *
     * @return
     */
    public int getLineWidth() {
        return lineWidth;
    }

    /**
     * Set line width
     *
     * @param lineWidth
     */
    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Get grid color
     *
     * @return
     */
    public int getGridColor() {
        return gridColor;
    }

    /**
     * Get max value
     *
     * @return
     */
    public long getMaxValue() {
        return settings.minMax.getMaxValue();
    }

    /**
     * Get min value
     */
    public long getMinValue() {
        return settings.minMax.getMinValue();
    }

    /**
     * Get Y border
     *
     * @return
     */
    public int getBorderY() {
        return borderY;
    }

    /**
     * Get Chart
     *
     * @return
     */
    public ChartInfo getChart() {
        // Returns null instead of throwing when no chart type has been set yet.
        return chartType == null ? null : chartType.getChart();
    }

    /**
     * Get text size
     *
     * @return
     */
    public int getTextSize() {
        return textSize;
    }

    /**
     * Get grid line width
     *
     * @return
     */
    public int getGridLineWidth() {
        return gridLineWidth;
    }

    /**
     * Get X border
     *
     * @return
     */
    public int getBorderX() {
        return borderX;
    }

    public void setChart(ChartInfo chart) {
        // Processor choice in order: y-scaled first; then stacked, percentage, AREA
        // (PercentageAreaChart in daily mode, otherwise CircleDiargam); then stacked BAR; then
        // plain BAR; otherwise the base processor. The type comes only from the first column, so
        // an empty column list throws. Example: stacked AREA without percentage falls through to
        // the base processor.
        ChartSettings setts = chart.getSettings(this);
        ColumnType type = chart.getColumnList().get(0).getType();
        ChartTypeProcessor ctp;
        if (chart.isyScaled()) ctp = new YScaledChart(this, chart, setts);
        else if (chart.isStacked() && chart.isPercentage() && type == ColumnType.AREA) {
            if (dayly) {
                ctp = new PercentageAreaChart(this, chart, setts);
            } else {
                ctp = new CircleDiargam(this, chart, setts);
            }
        } else if (chart.isStacked() && type == ColumnType.BAR) {
            ctp = new StackedBarChart(this, chart, setts);
        } else if (type == ColumnType.BAR) {
            ctp = new BarChart(this, chart, setts);
        } else ctp = new ChartTypeProcessor(this, chart, setts);
        setChartType(ctp);
    }

    /**
     * Set chart type
     *
     * @param chartType
     */
    public void setChartType(ChartTypeProcessor chartType) {
        this.chartType = chartType;
        // Settings are looked up per view, so the main view and the preview keep separate windows
        // for the same chart.
        ChartSettings setts = chartType.getChart().getSettings(this);
        setOnTouchListener(setts.pointInfoBox);
        setts.pointInfoBox.setListener(this);
        this.settings = setts;
        // Triggers onMeasure, which sets the window, and onLayout, which starts any pending
        // replace animation.
        requestLayout();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (chartType != null) {
            // The default window is the last startScale points. Example: length 100 and startScale
            // 35 give sx 65 and ex 99. A chart shorter than startScale gives a negative sx, which
            // setStartX clamps to 0.
            int size = chartType.getChart().getLength();
            int sx = size - startScale;
            int ex = size - 1;
            // Cleared on every measure so that initChart applies the window again.
            // ChartPreviewView skips this call here.
            settings.inited = false;
            if (!(this instanceof ChartPreviewView)) {
                initChart(sx, ex);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputes min/max once the size is known.
        if (chartType != null) chartType.calcMinMax(false, false);
        // A replace animation that has not started yet is started only once, with replacers built
        // from the old processors to the new ones. preview must already be set through setPreview,
        // because it is used here without a check.
        if (replaceAnimation != null && !replaceAnimation.isStarted()) {
            replacer = new ChartReplacer(current, chartType, this, !dayly);
            preview.replacer = new ChartReplacer(currentPreview, preview.chartType, preview, !dayly);
            replaceAnimation.start();
        }
    }

    protected void initChart(int startX, int endX) {
        if (!settings.inited) {
            // Integer.MIN_VALUE marks settings that have never had a window, so the default from
            // onMeasure is used. Otherwise the saved window is clamped again through the setters.
            if (settings.startX == Integer.MIN_VALUE) {
                setStartX(startX);
                setEndX(endX);
            } else {
                setStartX(settings.startX);
                setEndX(settings.endX);
            }
            chartType.calcMinMax(false, false);
        }
        settings.inited = true;
        for (Column column : chartType.getChart().getColumnList()) {
            // ANDing keeps a column's alpha only where getAlpha also has bits. Example: 0xFF64ADED
            // with alpha 0x80 becomes 0x8064ADED, while a column already faded to alpha 0 stays
            // transparent.
            column.setColor(column.getColor() & (RGB_MASK | (chartType.getAlpha() << 24)));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // During a chart swap the replacer draws both charts instead of the processor.
        if (replacer != null) replacer.draw(canvas);
        else chartType.draw(canvas);
    }

    public int getWindowColor() {
        TypedValue typedValue = new TypedValue();
        // Returns the window background only when the theme resolves it to a color. A drawable
        // background gives 0.
        getContext().getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
        if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT)
            return typedValue.data;
        return 0;
    }

    public int getTextColor() {
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.editTextColor});
        // Falls back to 0 when the theme has no editTextColor.
        int textColor = ta.getColor(0, 0);
        ta.recycle();
        return textColor;
    }

    public void setPreview(ChartPreviewView preview) {
        this.preview = preview;
    }

    public void showColumn(int pos) {
        final Column column = chartType.getChart().getColumnList().get(pos);
        // The column is made visible before the animation so that the new min/max includes it. For
        // processors other than stacked bar and percentage area, alpha is cleared so the fade
        // starts from transparent.
        column.setVisible(true);
        if (!(chartType instanceof StackedBarChart) && !(chartType instanceof PercentageAreaChart)) column.setColor(column.getColor() & RGB_MASK);
        animateShowHideGraph(column, true);
        if (preview != null) preview.showColumn(pos);
    }

    public void hideColumn(int pos) {
        final Column column = chartType.getChart().getColumnList().get(pos);
        // The column is marked invisible only while animateShowHideGraph computes the target range
        // without it. It is then visible again so it keeps being drawn while it fades;
        // onAnimationEnd finally hides it.
        column.setVisible(false);
        animateShowHideGraph(column, false);
        column.setVisible(true);
        if (preview != null) preview.hideColumn(pos);
    }

    private void animateShowHideGraph(final Column column, final boolean show) {
        // Called while the column's visibility matches the target state, so the range animates
        // toward the final value.
        chartType.calcMinMax(true, true);
        final ValueAnimator animator = ValueAnimator.ofFloat(0F, 1F);
        settings.pointInfoBox.setHidingColumn(column);
        animator.setDuration(showHideAnimationDuration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                // The factor runs from 0 to 1 when showing and from 1 to 0 when hiding. Example:
                // getAlpha 255, hiding, t 0.25 gives round(255 × 0.75) = 191.
                settings.pointInfoBox.animate(animation, show ? t : 1F - t);
                int alpha = Math.round(chartType.getAlpha() * (show ? t : 1F - t));
                if (!(chartType instanceof StackedBarChart) && !(chartType instanceof PercentageAreaChart)) {
                    column.setColor((column.getColor() & RGB_MASK) | (alpha << 24));
                }
                // Keeps the column drawn on each frame, even while it fades out.
                column.setVisible(true);
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            // Counts the visible columns of the chart shown when the animation ends.
            private boolean oneColumn() {
                int count = 0;
                for (Column col : getChart().getColumnList()) {
                    count += col.isVisible() ? 1 : 0;
                }
                return count == 1;
            }
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                column.setVisible(show);
                // A shown column keeps its alpha limited by getAlpha; a hidden one ends at alpha
                // 0, which initChart then keeps at 0.
                if (!(chartType instanceof StackedBarChart) && !(chartType instanceof PercentageAreaChart)) column.setColor(
                        show ? column.getColor() & (RGB_MASK | (chartType.getAlpha() << 24)) : column.getColor() & RGB_MASK
                );
                // When only one column is left visible, or a column has just gone, the range is
                // recalculated again without animation: a show or hide started during this fade
                // counted the column as still visible.
                if (oneColumn() || !show) chartType.calcMinMax(true, false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    @Override
    public void onInfoClick() {

        // Does nothing until a detail chart is ready. The current processors are kept as the
        // starting side of the replace animation.
        if (newCachedChartInfo != null) {
            currentPreview = preview.chartType;
            current = chartType;
            dayly = !dayly;
            final TextView nameText = getNameText();
            if (dayly) {
                // Zoom-out: visibility and colors are copied from the detail chart back to buffer
                // by index, except for chart num 4. The detail chart must have at least as many
                // columns as buffer.
                for (int i = 0; getChart().getNum() != 4 && i < buffer.getColumnList().size(); i++) {
                    Column src = getChart().getColumnList().get(i);
                    Column dst = buffer.getColumnList().get(i);
                    dst.setVisible(src.isVisible());
                    dst.setColor(src.getColor());
                }
                setChart(buffer);
                if (buffer.isPercentage()) {
                    preview.setMinDistanceBetweenStartEnd(minDist);
                    setMinDistanceBetweenStartEnd(minDist);
                }
                preview.setChart(buffer);
                nameText.setText(getChart().getName());
                nameText.setTextColor(getTextColor());
                nameText.setOnClickListener(null);
                nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // Chart 4 hides the legend checkboxes again on zoom-out.
                if (getChart().getNum() == 4) hideShowCheckbox(false, getChart());
            } else {
                // Zoom-in: visibility and colors go from buffer to the detail chart by index.
                for (int i = 0; i < buffer.getColumnList().size(); i++) {
                    Column src = buffer.getColumnList().get(i);
                    Column dst = newCachedChartInfo.getColumnList().get(i);
                    dst.setVisible(src.isVisible());
                    dst.setColor(src.getColor());
                }
                setChart(newCachedChartInfo);
                int len = getChart().getLength();
                getChart().getSettings(this).pointInfoBox.setVisible(true);
                if (!(chartType instanceof PercentageAreaChart)) {
                    preview.setChart(newCachedChartInfo);
                    setMinDistanceBetweenStartEnd(1);
                    // The window shows the middle seventh of the detail chart. Example: length 168
                    // gives startX 72 and endX 96.
                    setStartX(len * 3 / 7);
                    setEndX(len * 4 / 7);
                } else {
                    // The percentage detail window is a single point: minimum 0, with start and
                    // end both at len × 3 / 7. The preview's old minimum is saved for zoom-out.
                    minDist = preview.minDistanceBetweenStartEnd;
                    preview.setMinDistanceBetweenStartEnd(1);
                    preview.setChart(newCachedChartInfo);
                    setMinDistanceBetweenStartEnd(0);
                    setStartX(len * 3 / 7);
                    setEndX(len * 3 / 7);
                }
                nameText.setText(R.string.zoomOut);
                nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zoomout, 0, 0, 0);
                nameText.setTextColor(getResources().getColor(R.color.colorPrimaryLight));
                // The name text becomes a zoom-out button. With dayly now false, the onInfoClick
                // call here flips it back and runs the zoom-out branch.
                nameText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSelectPoint(buffer.getSettings(ChartBigView.this).pointInfoBox.getSelectedPoint());
                        onInfoClick();
                    }
                });
                if (getChart().getNum() == 4) hideShowCheckbox(true, newCachedChartInfo);
            }
            // The swap animation is only built for chart num 3 or lower. It is started in onLayout
            // after setChart's requestLayout, and its end clears both replacers so onDraw goes
            // back to the processor.
            if (chartType.getChart().getNum() <= 3) {
                replaceAnimation = ValueAnimator.ofFloat(0F, 1F);
                replaceAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                replaceAnimation.setDuration(250);
                replaceAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        replacer.update((float) animation.getAnimatedValue());
                        preview.replacer.update((float) animation.getAnimatedValue());
                    }
                });
                replaceAnimation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        replacer = null;
                        preview.replacer = null;
                        replaceAnimation = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                invalidate();
            }
        }
    }

    private void hideShowCheckbox(boolean show, ChartInfo chartInfo) {
        // Looks up the legend in the parent view and expects every child to be a CheckBox. When
        // showing, child i takes column i's name and is checked, so there must be at least as many
        // columns as checkboxes.
        LegendLayout legend = ((ViewGroup) getParent()).findViewById(R.id.legend);
        for (int i = 0; i < legend.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) legend.getChildAt(i);
            checkBox.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                checkBox.setText(chartInfo.getColumnList().get(i).getName());
                checkBox.setChecked(true);
            }
        }
        legend.refresh();
    }

    /**
     * Starts preparing detail data only while the daily chart is shown. Percentage area charts are
     * built at once on the UI thread. Other charts load on a new thread, and newCachedChartInfo
     * stays null until the load for the latest selection finishes; an older load is dropped.
     */
    @Override
    public void onSelectPoint(final int selectedPoint) {
        if (dayly) {
            // Keeps the daily chart so that zoom-out can restore it.
            buffer = chartType.getChart();
            if (chartType instanceof PercentageAreaChart) {
                ChartLoadService service = new ChartLoadService(getContext());
                newCachedChartInfo = service.createForDiagram(getChart(), selectedPoint);
            } else {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ChartLoadService service = new ChartLoadService(getContext());
                        ChartInfo info;
                        if (chartType instanceof BarChart && !(chartType instanceof StackedBarChart)) {
                            info = service.loadThreeHourlyCharts(chartType.getChart(), chartType.getChart().getNum(), selectedPoint);
                        } else {
                            info = service.loadHourlyChart(chartType.getChart(), chartType.getChart().getNum(), selectedPoint);
                        }
                        // Uses the same monitor as the block below. A load whose thread has since
                        // been replaced by a newer selection never writes its result.
                        synchronized (ChartBigView.this) {
                            if (loadThread == Thread.currentThread()) newCachedChartInfo = info;
                        }
                    }
                });
                synchronized (this) {
                    // Cleared before the thread starts, so a click made before the new load
                    // finishes sees null instead of the old point's chart.
                    newCachedChartInfo = null;
                    loadThread = thread;
                }
                thread.start();
            }
        }
    }


    private TextView getNameText() {
        // Looked up once in the parent view. The view must be attached to a ViewGroup when this
        // first runs.
        if (nameText == null) {
            nameText = ((ViewGroup) getParent()).findViewById(R.id.chartName);
        }
        return nameText;
    }
}
