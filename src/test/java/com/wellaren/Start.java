package com.wellaren;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// The README's start command: launches MainActivity under Robolectric (the forum server stand-in
// runs beside it), switches to module -Dmodule=N (1 = the first) from the options menu, then
// prints the texts that the screen shows and writes a screenshot to target/screen-N.png.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
    @Test
    public void start() throws Exception {
        // The property counts from 1 and show counts from 0, so -Dmodule=1 shows module 0 without
        // a menu step.
        int module = Integer.parseInt(System.getProperty("module", "1"));
        show(module - 1);
        // 40 passes of 50 ms, about 2 s of real time with the looper run each pass, let loads
        // finish before the screen is read.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            idle();
        }
        View screen = activity.getWindow().getDecorView();
        // get(module - 1) throws for a module number above the module count.
        System.out.println("Module " + module + ": " + app().dbManager.getModules().get(module - 1).getTitle());
        print(screen);
        // Bitmap.createBitmap throws for a width or height of 0, so the decor view must be laid
        // out. NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working folder; FileOutputStream fails if target does not exist.
        String file = "target/screen-" + module + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    private static void print(View view) {
        // isShown is false for everything under a hidden view, so hidden subtrees are skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
