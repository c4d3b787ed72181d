/*
 * Lays its children out in rows, left to right, by setting each child's left and top margins
 * inside a FrameLayout, and starts a new row when the running x passes its own width. The
 * placement runs once, then a flag blocks it until refresh() clears the flag and requests a new
 * layout. Children get 4 dp between them and 8 dp above each row.
 */
package ru.calrarix.chart;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

public class LegendLayout extends FrameLayout {

    private boolean inited = false;

    public LegendLayout(Context context) {
        super(context);
    }

    public LegendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LegendLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LegendLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Converts dp to pixels for the current display density, truncated to int.
     */
    public int dp(float n){
        return (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, n, getResources().getDisplayMetrics());
    }

    public void refresh(){
        inited = false;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The flag stops the requestLayout calls below from starting this placement again on every
        // layout pass.
        if (!inited) {
            inited = true;
            int offsetX = 0;
            int offsetY = 0;

            int count = getChildCount();
            for (int i=0; i<count; i++){
                View v = getChildAt(i);
                LayoutParams lp = (LayoutParams)v.getLayoutParams();
                lp.setMargins(offsetX, offsetY + dp(8), 0, 0);
                offsetX += v.getMeasuredWidth() + dp(4);
                // The check runs after adding the child's width, so the child that overflows is
                // moved to x 0 of a new row. Example with width 300 and 120-px children: x is 0,
                // then 124, then 248, and the third child moves to the next row. The row step uses
                // that child's measured height.
                if (offsetX > getMeasuredWidth()){
                    offsetX = 0;
                    offsetY += v.getMeasuredHeight()+dp(8);
                    lp.setMargins(offsetX, offsetY + dp(8), 0, 0);
                    offsetX += v.getMeasuredWidth() + dp(4);
                }
                v.requestLayout();
            }
            requestLayout();
        }
    }

}
