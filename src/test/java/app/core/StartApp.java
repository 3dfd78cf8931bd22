/*
 * Starts the app the way the launcher would: it asks the package manager for the launch intent,
 * starts that activity, and then follows each screen it opens until none follows. The last
 * screen's decor view is drawn into a bitmap and written as a PNG, with native graphics mode so
 * the drawing has real pixels.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the Application named in the manifest is created by the host, then
 * the manifest's MAIN/LAUNCHER activity, following the screens it opens; the screen that shows is
 * saved to target/start-screen.png.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.setUp();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity shown = Host.start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        // The loop ends when Host.next returns null, leaving shown on the last screen reached.
        for (Activity next = Host.next(shown); next != null; next = Host.next(next)) {
            shown = next;
        }
        View screen = shown.getWindow().getDecorView();
        // Each side is at least 1 because createBitmap throws on zero, which a view that was never
        // laid out would report.
        Bitmap picture = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start: " + shown.getClass().getName() + " shows; picture in " + file.getAbsolutePath());
    }
}
