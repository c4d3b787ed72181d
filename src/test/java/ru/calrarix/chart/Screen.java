package ru.calrarix.chart;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * MainActivity as a user sees it: its chart blocks by chart id, touched, and drawn as the screen
 * would draw them.
 */
class Screen {
    final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    /**
     * The content view is the ScrollView MainActivity set, and its only child is the list of
     * blocks.
     */
    final ScrollView scroll = (ScrollView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    final ViewGroup list = (ViewGroup) scroll.getChildAt(0);

    ViewGroup block(int id) {
        // Blocks were added in id order 1..5, so id − 1 is the child index.
        return (ViewGroup) list.getChildAt(id - 1);
    }

    ChartBigView big(int id) {
        return (ChartBigView) block(id).findViewById(R.id.chart);
    }

    ChartPreviewView preview(int id) {
        return (ChartPreviewView) block(id).findViewById(R.id.preview);
    }

    String text(int id, int viewId) {
        return ((TextView) block(id).findViewById(viewId)).getText().toString();
    }

    ViewGroup legend(int id) {
        return (ViewGroup) block(id).findViewById(R.id.legend);
    }

    /**
     * Lets the background loads end and the main looper run, with the clock moved on so that
     * animations finish.
     */
    void settle() {
        try {
            // Real time lets other threads finish; the looper's idleFor then moves the fake clock
            // one second so animations end.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /**
     * Scrolls the chart's block into view, settles and draws the window twice, as the screen
     * would.
     */
    Bitmap draw(int id) {
        // Scrolls the block on screen first. Two settle-and-draw passes follow, because state set
        // during one draw shows only on the next.
        scroll.scrollTo(0, block(id).getTop());
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int pass = 0; pass < 2; pass++) {
            settle();
            window.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    /**
     * Draws the view and returns the texts it drew, in order.
     */
    List<String> texts(View view) {
        final List<String> texts = new ArrayList<>();
        // Only this drawText overload is captured; text drawn through other overloads is not
        // listed.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /**
     * Touches the big chart at x and releases there, as a user selects a point, and draws again.
     */
    Bitmap select(int id, float x) {
        draw(id);
        touch(big(id), MotionEvent.ACTION_DOWN, x, 150);
        touch(big(id), MotionEvent.ACTION_UP, x, 150);
        return draw(id);
    }

    void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now, with no meta state; every touch is dispatched as its
        // own event.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycled after dispatch, so the views must not keep the event.
        event.recycle();
    }
}
