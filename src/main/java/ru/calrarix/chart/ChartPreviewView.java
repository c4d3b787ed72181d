/*
 * Draws a small chart preview under a ChartBigView, with a frame marking the big chart's visible
 * range that the user can drag. On attach, it looks up the big chart by the bigChart attribute id
 * in its parent and registers itself through setPreview. Each draw renders every column across the
 * full length, then masks the area outside the frame and draws the border bars and grips. Touch
 * drags move the frame's start edge, end edge or the whole frame. Each drag writes startX/endX
 * into the big chart, recomputes its min/max, updates the text view with id date and redraws both
 * views.
 */
package ru.calrarix.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.calrarix.chart.vo.ChartInfo;
import ru.calrarix.chart.vo.Column;

public class ChartPreviewView extends ChartBigView implements View.OnTouchListener {
    private static final int FRAME_BORDER_COLOR = 0x2F000000;
    private static final int MASK_COLOR = 0x1F000000;
    private static final int BORDER_WIDTH = 2;
    private static final int GRAPH_LINE_WIDTH = 2;
    private static final int FRAME_BORDER_WIDTH = 8;
    /**
     * Extra touch slop in pixels around each frame edge, within which a touch still grabs that
     * edge.
     */
    private static final int FRAME_OUTSIDE_BORDER = 10;
    private ChartBigView bigChart;
    private int bigChartId;
    private int maskColor = MASK_COLOR;
    private int borderWidth = BORDER_WIDTH;
    private int graphLineWidth = GRAPH_LINE_WIDTH;
    private int frameBorderColor = FRAME_BORDER_COLOR;
    private int frameBorderWidth = FRAME_BORDER_WIDTH;
    private int frameOutsideBorder = FRAME_OUTSIDE_BORDER;
    private boolean touchOnFrame = false;
    private boolean touchOnStart = false;
    private boolean touchOnEnd = false;
    /**
     * Position of the last down event, used to tell a horizontal drag from a vertical one.
     */
    private float lx, ly;
    private TextView date;
    /**
     * Offsets from the finger to the frame's start and end edges, taken on down so the frame keeps
     * its place under the finger while moved.
     */
    private float dsx;
    private float dex;
    /**
     * Width of the frame in chart points at down, used to keep the size when a dragged frame hits
     * a limit.
     */
    private int frameScaledWidth;

    public ChartPreviewView(Context context) {
        super(context);
    }

    /**
     * Only this constructor reads attributes. A view built from code keeps bigChartId 0 and never
     * links to a big chart.
     */
    public ChartPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.ChartPreviewView, 0, 0);

        // The borderWidth attribute feeds both borderWidth and graphLineWidth.
        bigChartId = a.getResourceId(R.styleable.ChartPreviewView_bigChart, 0);
        maskColor = a.getColor(R.styleable.ChartPreviewView_maskColor, MASK_COLOR);
        borderWidth = a.getDimensionPixelSize(R.styleable.ChartPreviewView_borderWidth, BORDER_WIDTH);
        graphLineWidth = a.getDimensionPixelSize(R.styleable.ChartPreviewView_borderWidth, GRAPH_LINE_WIDTH);
        frameBorderWidth = a.getDimensionPixelSize(R.styleable.ChartPreviewView_frameBorderWidth, FRAME_BORDER_WIDTH);
        frameBorderColor = a.getColor(R.styleable.ChartPreviewView_frameBorderColor, FRAME_BORDER_COLOR);
        frameOutsideBorder = a.getDimensionPixelSize(R.styleable.ChartPreviewView_frameOutsideBorder, FRAME_OUTSIDE_BORDER);

        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The big chart must be a sibling in the same parent. A view with that id that is not a
        // ChartBigView throws IllegalArgumentException.
        if (getParent() != null && getParent() instanceof View && bigChartId != 0) {
            View chart = ((View)getParent()).findViewById(bigChartId);
            if (chart instanceof ChartBigView){
                this.bigChart = (ChartBigView)chart;
                bigChart.setPreview(this);
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The preview always shows the whole chart: zero borders, its own line width and a range
        // of 0..length-1 on each measure.
        if (getChart() != null){
            setBorderX(0);
            setBorderY(0);
            setLineWidth(graphLineWidth);
            initChart(0, getChart().getLength()-1);
        }
    }

    @Override
    public void setChart(ChartInfo chart) {
        super.setChart(chart);
        // Touches are handled only after a chart is set.
        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // When the inherited replacer is set, it draws in place of the graphs, and the frame still
        // goes on top.
        if (replacer != null){
            replacer.draw(canvas);
            drawFrame(canvas);
        } else if (getChart() != null) {
            if (bigChart != null) setDates(bigChart.getStartX(), bigChart.getEndX());
            // The whole preview is clipped to a rounded rectangle with a corner radius of one
            // sixth of the height.
            clip(canvas, 0, getMeasuredWidth());
            chartType.initAndDrawBG(canvas);
            // The frame info holds this frame's graphs only, as the replacer morphs from them.
            chartType.getLastFrameInfo().graphInfos.clear();
            for (Column c:getChart().getColumnList()) {
                chartType.drawGraph(c, canvas);
            }
            drawFrame(canvas);
        }
    }

    /**
     * ex uses endX+1 so the frame covers the last visible point's whole step. Each mask reaches
     * frameBorderWidth into the frame so it sits under the border bar.
     */
    private void drawFrame(Canvas canvas) {
        if (bigChart != null && bigChart.getChart() != null) {
            Paint paint = chartType.getPaint();
            paint.setColor(maskColor);
            paint.setStrokeWidth(borderWidth);
            float sx = chartType.chartXToPixelX(bigChart.getStartX());
            float ex = chartType.chartXToPixelX(bigChart.getEndX()+1);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0, sx + frameBorderWidth, getMeasuredHeight(), paint);
            canvas.drawRect(ex - frameBorderWidth, 0, getMeasuredWidth(), getMeasuredHeight(), paint);

            // The frame clip rounds the border bars' outer corners to match the preview.
            clip(canvas, sx, ex);

            paint.setColor(frameBorderColor);
            canvas.drawRect(sx, 0, sx+frameBorderWidth, getMeasuredHeight(), paint);
            canvas.drawRect(ex - frameBorderWidth, 0,
                            ex, getMeasuredHeight(), paint);

            // draw lines
            paint.setColor(getWindowColor());
            // Each grip spans 38% to 62% of the height and of the border width, centred in the
            // bar.
            float y1 = getMeasuredHeight()*0.38f;
            float y2 = getMeasuredHeight()*0.62f;
            float x11 = frameBorderWidth*0.38f;
            float x12 = frameBorderWidth*0.62f;
            canvas.drawRect(sx + x11, y1,
                            sx + x12, y2, paint);

            canvas.drawRect(ex - x12, y1,
                    ex - x11, y2, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(frameBorderColor);
            // The outline runs from y 1 to height-1 so its stroke is not cut off at the view
            // edges.
            canvas.drawRect(sx, 1, ex, getMeasuredHeight()-1, paint);
        }
    }

    /**
     * The rounded path needs the float addRoundRect overload, so below Lollipop nothing is
     * clipped. INTERSECT narrows the current clip with no save/restore, so later drawing in the
     * same onDraw stays inside it.
     */
    private void clip(Canvas canvas, float sx, float ex) {
        Path clip = new Path();
        float s = getMeasuredHeight()/6f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clip.addRoundRect(sx, 0, ex, getMeasuredHeight(), s, s, Path.Direction.CW);
            canvas.clipPath(clip, Region.Op.INTERSECT);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a linked big chart, the event is not consumed and passes on; otherwise every
        // event is consumed.
        if (bigChart == null || bigChart.getChart() == null){
            return false;
        }
        // The minimum span equals two border widths in chart points minus 1, so the frame cannot
        // shrink past its own borders.
        bigChart.setMinDistanceBetweenStartEnd(chartType.pixelXToChartX(frameBorderWidth*2)-1);
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:{
                float x = event.getX();
                float sx = chartType.chartXToPixelX(bigChart.getStartX());
                float ex = chartType.chartXToPixelX(bigChart.getEndX() + 1);
                // Hit test order is middle, start, end. Example with sx 100, ex 300, border 8 and
                // slop 10: 118..282 moves the frame, 90..118 grabs the start and 282..310 grabs
                // the end. Anything else grabs nothing.
                if (x >= sx + frameOutsideBorder + frameBorderWidth
                        && x <= ex - frameOutsideBorder - frameBorderWidth) {
                    touchOnFrame = true;
                    dex = x - ex;
                    dsx = sx - x;
                    frameScaledWidth = bigChart.getEndX() - bigChart.getStartX();
                } else if (x >= sx - frameOutsideBorder
                               && x <= sx + frameOutsideBorder + frameBorderWidth) {
                    touchOnStart = true;
                } else if (x >= ex - frameOutsideBorder - frameBorderWidth
                               && x <= ex + frameOutsideBorder) {
                    touchOnEnd = true;
                }
                lx = event.getX();
                ly = event.getY();
            } break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                touchOnStart = touchOnFrame = touchOnEnd = false;
            } break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_OUTSIDE: {
                if (touchOnStart){
                    bigChart.setStartX(chartType.pixelXToChartX(event.getX()));
                } else if (touchOnEnd){
                    // The -1 undoes the +1 used when mapping endX to pixels.
                    bigChart.setEndX(chartType.pixelXToChartX(event.getX())-1);
                } else if (touchOnFrame){
                    bigChart.setStartX(chartType.pixelXToChartX(event.getX()+dsx));
                    bigChart.setEndX(chartType.pixelXToChartX(event.getX()-dex)-1);
                    // If the big chart stored a start later than requested, the end is reset to
                    // start plus the width taken on down, so the frame keeps its size. The end
                    // check below mirrors this.
                    if (bigChart.getStartX() > chartType.pixelXToChartX(event.getX()+dsx)){
                        bigChart.setEndX(bigChart.getStartX() + frameScaledWidth);
                    }
                    if (bigChart.getEndX() < chartType.pixelXToChartX(event.getX()-dex)){
                        bigChart.setStartX(bigChart.getEndX() - frameScaledWidth);
                    }
                }
                bigChart.chartType.calcMinMax(true, false);
                setDates(bigChart.getStartX(), bigChart.getEndX());
                bigChart.invalidate();

                invalidate();

                float cx = event.getX();
                float cy = event.getY();

                // Once a move exceeds 10 px and is mostly horizontal, the parent is told not to
                // intercept, so a scrolling container keeps vertical drags but not this one.
                if (v.getParent() != null && Math.hypot(cx - lx, cy - ly) > 10
                    && Math.abs(cx - lx) >= Math.abs(cy - ly)) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }

            } break;
        }
        return true;
    }

    /**
     * Finds the view with id date in the parent once and caches it.
     */
    public TextView getDateField() {
        if (date == null){
            date = ((ViewGroup)getParent()).findViewById(R.id.date);
        }
        return date;
    }



    /**
     * Builds "start - end" from getDayInfo. The end label and dash appear only when the end is
     * after the start, so a single day shows one label.
     */
    private void setDates(Integer startX, Integer endX) {
        StringBuilder sb = new StringBuilder();
        if (startX != null){
            sb.append(getChart().getX().getDayInfo(startX));
        }
        if (endX != null){
            if (startX != null && endX-startX > 0){
                sb.append(" - ");
            }
            if (endX-startX>0) {
                sb.append(getChart().getX().getDayInfo(endX));
            }
        }

        getDateField().setText(sb.toString());
    }
}
