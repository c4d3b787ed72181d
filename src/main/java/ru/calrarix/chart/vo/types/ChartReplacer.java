/*
 * Animates the switch between two chart renderings by morphing each source graph outline into the
 * matching destination outline. The constructor draws the destination into an off-screen bitmap so
 * its frame info is filled, then pairs the graphs by index. update advances every animator and
 * invalidates the view, and draw paints the background and each interpolated outline in the source
 * graph's color.
 */
package ru.calrarix.chart.vo.types;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ru.calrarix.chart.ChartBigView;
import ru.calrarix.math.Point;
import ru.calrarix.math.animator.PathAnimator;
import ru.calrarix.math.animator.SimplePathAnimator;

public class ChartReplacer {
	private ChartTypeProcessor source;
	private ChartTypeProcessor destination;
	private Paint paint = new Paint();
	private final Path path = new Path();
	private List<PathAnimator> graphs = new LinkedList<>();
	private final ChartBigView view;
	private boolean zoomin;

	public ChartReplacer(ChartTypeProcessor source, ChartTypeProcessor destination, ChartBigView view, boolean zoomin) {
		this.source = source;
		this.destination = destination;
		this.view = view;
		this.zoomin = zoomin;
		// The bitmap exists only as a target for this draw; what matters is the graph data that
		// destination records while drawing.
		Bitmap bmp = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(),
				Bitmap.Config.ARGB_8888);
		final Canvas c = new Canvas(bmp);
		destination.draw(c);

		ChartTypeProcessor.LastFrameInfo src = source.getLastFrameInfo();
		ChartTypeProcessor.LastFrameInfo dst = destination.getLastFrameInfo();
		// Chart numbers 1 to 3 get line morphs; 4 and any other number add no animators, so draw
		// only paints the background.
		switch (source.getChart().getNum()) {
			case 1:
			case 2:
			case 3:
				initLineGraph(src, dst, zoomin);
				break;
			case 4:
				break;
		}

	}

	private void initLineGraph(ChartTypeProcessor.LastFrameInfo src, ChartTypeProcessor.LastFrameInfo dst, boolean zoomin) {
		// Graphs are paired by list position and only up to the shorter list's size, so the
		// animator list stays aligned with the first entries of the source list.
		for (int k = 0; k < dst.graphInfos.size(); k++) {
			if (k >= src.graphInfos.size()) continue;
			ChartTypeProcessor.LastGraphInfo d = dst.graphInfos.get(k);
			ChartTypeProcessor.LastGraphInfo s = src.graphInfos.get(k);
			Point[] ps = s.graph.toArray(new Point[s.graph.size()]);
			Point[] pd = d.graph.toArray(new Point[d.graph.size()]);
			boolean reverse = false;
			// The arrays are swapped so ps is always the longer one and only one padding case is
			// needed; reverse swaps them back afterwards so the source points stay first.
			if (ps.length < pd.length) {
				Point[] b = ps;
				ps = pd;
				pd = b;
				reverse = true;
			}
			// pad the shorter path on both sides with copies of its end points
			if (pd.length < ps.length) {
				Point[] npd = new Point[ps.length];
				// For 10 and 6 points, si is 2: slots 0-1 copy pd[0], slots 2-7 take pd[0..5] and
				// slots 8-9 copy pd[5], centring the shorter path.
				int si = (npd.length - pd.length) / 2;
				for (int i = 0; i < npd.length; i++) {
					if (i < si) {
						npd[i] = new Point(pd[0]);
					} else if (i < pd.length + si) {
						npd[i] = pd[i - si];
					} else {
						npd[i] = new Point(pd[pd.length - 1]);
					}
				}
				pd = npd;
			}
			if (reverse){
				Point[] b=ps;
				ps=pd;
				pd=b;
			}

			graphs.add(new SimplePathAnimator(new ru.calrarix.math.Path(s.closed, ps), new ru.calrarix.math.Path(d.closed, pd)));
		}

	}

	public void update(float v) {
		for (PathAnimator anim : graphs) {
			anim.update(v);
		}
		view.invalidate();
	}

	public void draw(Canvas canvas) {
		initAndDrawBG(canvas);
		ChartTypeProcessor.LastFrameInfo src = source.getLastFrameInfo();

		Iterator<ChartTypeProcessor.LastGraphInfo> g = src.graphInfos.iterator();
		// Relies on the source frame info not having been rebuilt since the constructor, so each
		// animator still meets the source graph it was built from.
		for (PathAnimator graph : graphs) {
			paint.setColor(g.next().color);
			path.reset();
			paint.setStrokeWidth(view.getLineWidth());
			// Closed outlines such as bars are filled, and open line graphs are stroked.
			paint.setStyle(graph.isClosed() ? Paint.Style.FILL : Paint.Style.STROKE);
			drawGraph(graph.getAnimatedPoints(), canvas);
		}

	}

	public void initAndDrawBG(Canvas canvas) {
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setFakeBoldText(true);
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setTextSize(view.textSize);
		paint.setColor(view.getWindowColor());
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight(), paint);
	}

	protected void drawGrid(Canvas canvas) {

	}

	protected void drawText(Canvas canvas) {

	}

	/**
	 * Requires at least one point; the caller resets the path before each graph.
	 */
	public void drawGraph(Point[] points, Canvas canvas) {
		path.moveTo(points[0].x, points[0].y);
		for (int i = 1; i < points.length; i++) {
			path.lineTo(points[i].x, points[i].y);
		}
		canvas.drawPath(path, paint);
	}


	public void drawOYText(Canvas canvas) {
	}

}
