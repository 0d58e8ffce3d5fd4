/*
 * Robolectric tests of the wallpaper engine, run with native graphics so drawn bitmaps hold real
 * pixels. Each engine gets a 1080x1920 surface and draws one frame into a bitmap, and the frame's
 * far-corner pixel is compared with a scene icon's top-left pixel. One test ties the drawn scene
 * to what MainActivity stores; the other runs the main looper's clock and reads the engine's
 * mWhen.
 */
package com.android.mpt.giflivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.widget.GridView;

import com.zalvetro.rainlivewallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifLiveWallPaperTest {

    /** An engine as the wallpaper picker makes it, on a 1080x1920 surface. */
    private GifLiveWallPaper.WallPaperEngine newEngine() {
        GifLiveWallPaper service = Robolectric.setupService(GifLiveWallPaper.class);
        GifLiveWallPaper.WallPaperEngine engine = (GifLiveWallPaper.WallPaperEngine) service.onCreateEngine();
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
        return engine;
    }

    /** The colour at the far corner of a drawn frame: the movie must be stretched to reach it. */
    private static int drawnColour(GifLiveWallPaper.WallPaperEngine engine) {
        Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        engine.drawGif(new Canvas(frame));
        // (1079, 1919) is the bottom-right pixel of the 1080x1920 bitmap.
        return frame.getPixel(1079, 1919);
    }

    /** Scene n's placeholder colour, which its icon and the first frame of its GIF share. */
    private static int sceneColour(int n) throws Exception {
        // The id is read from the static field R.drawable.rain_icon_<n>, so n counts from 1, not
        // from 0 like grid positions.
        int icon = R.drawable.class.getField("rain_icon_" + n).getInt(null);
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), icon)
                .getPixel(0, 0);
    }

    @Test
    public void enginePlaysTheSceneTheActivityStoredBySubstring() throws Exception {
        GifLiveWallPaper.WallPaperEngine first = newEngine();
        assertEquals(sceneColour(1), drawnColour(first));
        // Whatever their names, all of the engine's InputStream fields must be closed after the
        // first draw; the field name labels a failing assert.
        for (Field field : GifLiveWallPaper.WallPaperEngine.class.getDeclaredFields()) {
            if (field.getType() == InputStream.class) {
                // a closed raw resource stream refuses to read
                assertThrows(field.getName(), IllegalStateException.class, ((InputStream) field.get(first))::read);
            }
        }
        GridView grid = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.gridView1);
        // Tile position p holds scene p + 1, so position 6 is scene 7 and position 15 is scene 16.
        grid.performItemClick(null, 6, 6);
        assertEquals("Water on Glass", grid.getAdapter().getItem(6));
        assertEquals(sceneColour(7), drawnColour(newEngine()));
        // 'Water' is contained in 'Water on Glass', so this tap checks that the shorter name still
        // leads to its own scene 16 and not to scene 7.
        grid.performItemClick(null, 15, 15);
        assertEquals("Water", grid.getAdapter().getItem(15));
        assertEquals(sceneColour(16), drawnColour(newEngine()));
    }

    @Test
    public void framesFollowTheClockWhileVisibleAndStopWhenHiddenOrDestroyed() throws Exception {
        GifLiveWallPaper.WallPaperEngine engine = newEngine();
        int firstFrame = drawnColour(engine);
        // the system reports the engine visible before it calls onVisibilityChanged
        ReflectionHelpers.setField(engine, "mReportedVisible", true);
        engine.onVisibilityChanged(true);
        idle(40);
        assertEquals(40, engine.mWhen);
        idle(560);
        assertEquals(600, engine.mWhen);
        int secondFrame = drawnColour(engine);
        // Another 600 ms makes 1200 in all, yet mWhen reads 200 and the frame equals the first
        // one, so the clock has come round past the movie's end.
        idle(600);
        assertEquals(200, engine.mWhen);
        assertEquals(firstFrame, drawnColour(engine));
        assertNotEquals(firstFrame, secondFrame);

        engine.onVisibilityChanged(false);
        idle(400);
        assertEquals(200, engine.mWhen);
        engine.onVisibilityChanged(true);
        engine.onDestroy();
        idle(400);
        assertEquals(600, engine.mWhen);
    }

    /**
     * Advances Robolectric's paused main-looper clock by millis and runs the tasks that fall due,
     * which is where mWhen moves.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
