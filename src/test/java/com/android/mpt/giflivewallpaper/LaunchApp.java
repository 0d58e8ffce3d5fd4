/*
 * Drives the app as a user would and shows the result. It prints each grid tile with a 1-based
 * number and taps the tiles named in the comma-separated scenes property, reporting what each tap
 * stored and started. It then saves PNGs of the main screen and of one wallpaper frame.
 */
package com.android.mpt.giflivewallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

import com.zalvetro.rainlivewallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: Robolectric stands in for the device. MainActivity is started as the launcher does,
 * the tiles named in -Dscenes are tapped, then GifLiveWallPaper is created as the wallpaper picker
 * does and one frame of its engine is written to target/wallpaper.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The launch intent comes from the manifest's launcher entry, so the activity started is
        // whatever class the manifest names.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // setup() runs create, start, post-create, resume and visible, so the grid exists and is
        // laid out before it is read.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        GridView grid = activity.findViewById(R.id.gridView1);
        Adapter tiles = grid.getAdapter();
        System.out.println("Grid of " + tiles.getCount() + " scenes:");
        for (int i = 0; i < tiles.getCount(); i++) {
            System.out.println("  " + (i + 1) + ". " + tiles.getItem(i));
        }

        for (String scene : System.getProperty("scenes", "").split(",")) {
            int position = 0;
            // This is a linear search for the first tile whose label equals the trimmed name; with
            // no match, position ends at getCount(), and the check below catches that.
            while (position < tiles.getCount() && !tiles.getItem(position).equals(scene.trim())) {
                position++;
            }
            if (position == tiles.getCount()) {
                System.out.println(scene.isEmpty() ? "No tile tapped" : "No tile named '" + scene + "'");
                continue;
            }
            grid.performItemClick(null, position, position);
            // getNextStartedActivity takes the oldest started intent not yet read, or null if
            // there is none, so each pass reports only its own tap.
            Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
            System.out.println("Tapped '" + scene.trim() + "': stored '" + new SceneSelection(activity).getSelectedScene()
                    + "', started " + (started == null ? "nothing" : started.getAction() + " "
                    + started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)));
        }
        // The decor view was laid out during setup(), so its width and height size the screenshot
        // bitmap, and draw paints the whole window into it.
        View screen = activity.getWindow().getDecorView();
        Bitmap main = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(main));
        write(main, "target/main.png");

        // The engine is made only after every tap, so it reads the last scene stored.
        GifLiveWallPaper service = Robolectric.setupService(GifLiveWallPaper.class);
        GifLiveWallPaper.WallPaperEngine engine = (GifLiveWallPaper.WallPaperEngine) service.onCreateEngine();
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
        Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        engine.drawGif(new Canvas(frame));
        write(frame, "target/wallpaper.png");
    }

    /**
     * The path is relative to the working directory, and its target folder must already exist or
     * FileOutputStream throws; PNG is lossless, so quality 100 has no effect.
     */
    private static void write(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
