/*
 * Runs one home screen session and reports it two ways. print lists the action bar title, then
 * walks the content view depth-first and lists every visible, non-empty TextView. start lays the
 * decor view out at a fixed 480 by 800 pixels and draws it into a bitmap saved as PNG. Native
 * graphics mode is what lets that draw produce real pixels.
 */
package com.dravitro.smartalarm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravitro.smartalarm.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs HomeActivity in Robolectric, its host here, prints the texts on the screen and
 * writes a picture of the window to target/home.png. Not part of the test suite; the README gives
 * its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHome {
    @Test
    public void start() throws Exception {
        HomeActivity activity = Screens.startHome().get();
        print(activity);
        View decor = activity.getWindow().getDecorView();
        // Exact measure specs force the window to 480 by 800 whatever the host's display reports,
        // and layout must follow measure before draw.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist. PNG is lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the window: target/home.png");
    }

    private static void print(Activity activity) {
        System.out.println("Title: " + activity.getActionBar().getTitle());
        StringBuilder texts = new StringBuilder();
        collect(activity.findViewById(android.R.id.content), texts);
        System.out.println("Screen:" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped with all its children, so texts inside gone or
        // invisible containers are not printed.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
