package ru.calrarix.chart;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, not a test (surefire's default includes leave it out): `mvn -B -q test
 * -Dtest=StartApp` starts MainActivity under Robolectric, its Android host here, and writes the
 * whole list of chart blocks to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View list = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The list inside the ScrollView, so the bitmap holds every block and not only the part on
        // screen.
        list = ((ViewGroup) list).getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        // The first pass fills the date texts; the loaders' threads end meanwhile.
        for (int pass = 0; pass < 2; pass++) {
            // Real time for the loaders' threads, then idle runs what they posted to the main
            // looper.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            // Cleared each pass so the second drawing does not lie over the first.
            bitmap.eraseColor(Color.WHITE);
            list.draw(new Canvas(bitmap));
        }
        File file = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality argument does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }
}
