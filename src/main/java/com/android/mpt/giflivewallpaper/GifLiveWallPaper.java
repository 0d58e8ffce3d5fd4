/*
 * Runs an Android live wallpaper that plays one looping GIF animation, chosen by a scene name,
 * stretched to fill the wallpaper surface. The service makes a WallPaperEngine whose constructor
 * reads the selected scene from SceneSelection, decodes the matching raw resource into a Movie and
 * records its length. Redraws run in a loop: drawFrame advances the clock through tick, paints the
 * current frame through drawGif, then posts itself again on the shared handler 40 ms later while
 * the wallpaper is visible. Visibility, surface-size and offset callbacks restart or stop that
 * loop, and onSurfaceChanged must set the scale factors before frames are drawn at full size.
 */
package com.android.mpt.giflivewallpaper;

import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.zalvetro.rainlivewallpaper.R;

import java.io.IOException;
import java.io.InputStream;

public class GifLiveWallPaper extends WallpaperService {

    static final String TAG = "Rain Live Wallpaper";
    /**
     * One static handler, created on the thread that first loads this class, is shared by every
     * engine the service creates; each engine removes only its own runnable from it.
     */
    static final Handler liveHandler = new Handler();

    public GifLiveWallPaper() {
    }

    /**
     * Returns null when the engine constructor throws IOException, after logging and asking the
     * service to stop itself.
     */
    public Engine onCreateEngine() {
        WallPaperEngine engine = null;

        try {
            engine = new WallPaperEngine();
        } catch (IOException e) {
            Log.w(TAG, "Error creating WallPaperEngine", e);
            stopSelf();
        }

        return engine;
    }

    /**
     * Holds the decoded animation and its playback clock for one wallpaper instance.
     */
    class WallPaperEngine extends Engine {

        /**
         * Length of one animation loop in milliseconds, as reported by Movie.duration(); tick uses
         * it as the modulus.
         */
        private int duration;
        /**
         * Uptime in milliseconds at the first tick, the zero point for every later frame time.
         */
        long mStart;
        /**
         * Position in the loop passed to Movie.setTime; -1 means playback has not started, and
         * tick then resets the clock.
         */
        int mWhen;
        /**
         * Per-axis factors that stretch the GIF to the surface, so the aspect ratio is not kept.
         */
        float mScaleX, mScaleY;
        private Movie liveMovie;

        /**
         * The constructor replaces this initial value before any branch tests it.
         */
        String selection = "Rain";

        /**
         * Field initializers run after super() and before the constructor body, so this object
         * exists when the constructor reads the selected scene.
         */
        SceneSelection sceneSelection = new SceneSelection(getBaseContext());

        /**
         * One stream per scene, numbered in the same order as the scene names and icons in
         * IconAdapter.
         */
        InputStream rainOne;
        InputStream rainTwo;
        InputStream rainThree;
        InputStream rainFour;
        InputStream rainFive;
        InputStream rainSix;
        InputStream rainSeven;
        InputStream rainEight;
        InputStream rainNine;
        InputStream rainTen;
        InputStream rainEleven;
        InputStream rainTwelve;
        InputStream rainThirteen;
        InputStream rainFourteen;
        InputStream rainFifteen;
        InputStream rainSixteen;
        InputStream rainSeventeen;

        public WallPaperEngine() throws IOException {
            super();

            selection = sceneSelection.getSelectedScene();

            // All seventeen streams are opened up front, although only the one matching the
            // selection is decoded.
            rainOne = getResources().openRawResource(R.raw.rain_wallpaper_1);
            rainTwo = getResources().openRawResource(R.raw.rain_wallpaper_2);
            rainThree = getResources().openRawResource(R.raw.rain_wallpaper_3);
            rainFour = getResources().openRawResource(R.raw.rain_wallpaper_4);
            rainFive = getResources().openRawResource(R.raw.rain_wallpaper_5);
            rainSix = getResources().openRawResource(R.raw.rain_wallpaper_6);
            rainSeven = getResources().openRawResource(R.raw.rain_wallpaper_7);
            rainEight = getResources().openRawResource(R.raw.rain_wallpaper_8);
            rainNine = getResources().openRawResource(R.raw.rain_wallpaper_9);
            rainTen = getResources().openRawResource(R.raw.rain_wallpaper_10);
            rainEleven = getResources().openRawResource(R.raw.rain_wallpaper_11);
            rainTwelve = getResources().openRawResource(R.raw.rain_wallpaper_12);
            rainThirteen = getResources().openRawResource(R.raw.rain_wallpaper_13);
            rainFourteen = getResources().openRawResource(R.raw.rain_wallpaper_14);
            rainFifteen = getResources().openRawResource(R.raw.rain_wallpaper_15);
            rainSixteen = getResources().openRawResource(R.raw.rain_wallpaper_16);
            rainSeventeen = getResources().openRawResource(R.raw.rain_wallpaper_17);

            // Branches use contains and are tested in order, so the first matching name wins;
            // "Water on Glass" is checked before the plain "Water" branch, which it also contains.
            if (selection.contains("Green Drops")) {
                // Every branch throws here on a null stream, which makes onCreateEngine return no
                // engine.
                if (rainOne == null) {
                    throw new IOException("Unable to open R.raw.hand");
                }

                try {
                    // decodeStream reads the whole GIF; the finally block closes the stream
                    // whether or not decoding succeeds.
                    liveMovie = Movie.decodeStream(rainOne);
                    duration = liveMovie.duration();
                } finally {
                    rainOne.close();
                }
            } else if (selection.contains("Slow Motion")) {
                if (rainTwo == null) {
                    throw new IOException("Unable to open R.raw.hand");
                }

                try {
                    liveMovie = Movie.decodeStream(rainTwo);
                    duration = liveMovie.duration();
                } finally {
                    rainTwo.close();
                }
            } else if (selection.contains("Tiny Branch")) {
                if (rainThree == null) {
                    throw new IOException("Unable to open R.raw.hand");
                }

                try {
                    liveMovie = Movie.decodeStream(rainThree);
                    duration = liveMovie.duration();
                } finally {
                    rainThree.close();
                }
            } else if (selection.contains("Drop on Leaf")) {
                if (rainFour == null) {
                    throw new IOException("Unable to open R.raw.hand");
                }

                try {
                    liveMovie = Movie.decodeStream(rainFour);
                    duration = liveMovie.duration();
                } finally {
                    rainFour.close();
                }
            } else if (selection.contains("Lamp")) {
                if (rainFive == null) {
                    throw new IOException("Unable to open R.raw.hand");
                }

                try {
                    liveMovie = Movie.decodeStream(rainFive);
                    duration = liveMovie.duration();
                } finally {
                    rainFive.close();
                }
            } else if (selection.contains("Rain On Plant")) {
                if (rainSix == null) {
                    throw new IOException("Unable to open R.raw.hand");
                }

                try {
                    liveMovie = Movie.decodeStream(rainSix);
                    duration = liveMovie.duration();
                } finally {
                    rainSix.close();
                }
            } else if (selection.contains("Water on Glass")) {
                if (rainSeven == null) {
                    throw new IOException("Unable to open R.raw.hand");
                }

                try {
                    liveMovie = Movie.decodeStream(rainSeven);
                    duration = liveMovie.duration();
                } finally {
                    rainSeven.close();
                }
            } else if (selection.contains("Lightning")) {
                if (rainEight == null) {
                    throw new IOException("Unable to open R.raw.hand");
                }

                try {
                    liveMovie = Movie.decodeStream(rainEight);
                    duration = liveMovie.duration();
                } finally {
                    rainEight.close();
                }
            } else if (selection.contains("Orange Light")) {
                if (rainNine == null) {
                    throw new IOException("Unable to open R.raw.hand");
                }

                try {
                    liveMovie = Movie.decodeStream(rainNine);
                    duration = liveMovie.duration();
                } finally {
                    rainNine.close();
                }
            } else if (selection.contains("Small Bush")) {
                if (rainTen == null) {
                    throw new IOException("Unable to open R.raw.hand");
                }

                try {
                    liveMovie = Movie.decodeStream(rainTen);
                    duration = liveMovie.duration();
                } finally {
                    rainTen.close();
                }
            } else if (selection.contains("Lemon Grass")) {
                if (rainEleven == null) {
                    throw new IOException("Unable to open R.raw.hand");
                }

                try {
                    liveMovie = Movie.decodeStream(rainEleven);
                    duration = liveMovie.duration();
                } finally {
                    rainEleven.close();
                }
            } else if (selection.contains("Jungle")) {
                if (rainTwelve == null) {
                    throw new IOException("Unable to open R.raw.hand");
                }

                try {
                    liveMovie = Movie.decodeStream(rainTwelve);
                    duration = liveMovie.duration();
                } finally {
                    rainTwelve.close();
                }
            } else if (selection.contains("Raining Fast")) {
                if (rainThirteen == null) {
                    throw new IOException("Unable to open R.raw.hand");
                }

                try {
                    liveMovie = Movie.decodeStream(rainThirteen);
                    duration = liveMovie.duration();
                } finally {
                    rainThirteen.close();
                }
            } else if (selection.contains("After the Rain")) {
                if (rainFourteen == null) {
                    throw new IOException("Unable to open R.raw.hand");
                }

                try {
                    liveMovie = Movie.decodeStream(rainFourteen);
                    duration = liveMovie.duration();
                } finally {
                    rainFourteen.close();
                }
            } else if (selection.contains("Leaves Dancing")) {
                if (rainFifteen == null) {
                    throw new IOException("Unable to open R.raw.hand");
                }

                try {
                    liveMovie = Movie.decodeStream(rainFifteen);
                    duration = liveMovie.duration();
                } finally {
                    rainFifteen.close();
                }
            } else if (selection.contains("Water")) {
                if (rainSixteen == null) {
                    throw new IOException("Unable to open R.raw.hand");
                }

                try {
                    liveMovie = Movie.decodeStream(rainSixteen);
                    duration = liveMovie.duration();
                } finally {
                    rainSixteen.close();
                }
            } else if (selection.contains("Stains")) {
                if (rainSeventeen == null) {
                    throw new IOException("Unable to open R.raw.hand");
                }

                try {
                    liveMovie = Movie.decodeStream(rainSeventeen);
                    duration = liveMovie.duration();
                } finally {
                    rainSeventeen.close();
                }
            } else {
                if (rainOne == null) {
                    throw new IOException("Unable to open R.raw.hand");
                }

                try {
                    liveMovie = Movie.decodeStream(rainOne);
                    duration = liveMovie.duration();
                } finally {
                    rainOne.close();
                }
            }

            // The streams of the other scenes were opened but not read, so all are closed here.
            // Closing the chosen one again does nothing.
            for (InputStream rain : new InputStream[]{rainOne, rainTwo, rainThree, rainFour,
                    rainFive, rainSix, rainSeven, rainEight, rainNine, rainTen, rainEleven,
                    rainTwelve, rainThirteen, rainFourteen, rainFifteen, rainSixteen, rainSeventeen}) {
                rain.close();
            }

            // Sets the sentinel so that the first tick starts the clock at frame zero.
            mWhen = -1;

        }

        /**
         * The repeating redraw step that drawFrame posts to the shared handler.
         */
        private Runnable runnable = new Runnable() {
            public void run() {
                drawFrame();
            }
        };

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Drops any pending redraw so the handler no longer calls into this engine after it is
            // destroyed.
            liveHandler.removeCallbacks(runnable);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                // Becoming visible restarts the loop at once; drawFrame then keeps reposting
                // itself.
                drawFrame();
            } else {
                // While hidden no redraw stays queued, and drawFrame also refuses to repost
                // because isVisible is false.
                liveHandler.removeCallbacks(runnable);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Example: a 1080×1920 surface and a 540×960 GIF give mScaleX = 2.0 and mScaleY = 2.0;
            // a 500-pixel-wide GIF would instead give 2.16.
            mScaleX = (float) width / liveMovie.width();
            mScaleY = (float) height / liveMovie.height();
            drawFrame();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            // Scrolling between home screens redraws the frame.
            drawFrame();
        }

        /**
         * Draws one frame and schedules the next, so each call also keeps the animation loop
         * going.
         */
        void drawFrame() {
            // The clock advances even when no canvas can be locked, so playback position follows
            // real time.
            tick();
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                // lockCanvas can return null, for example when the surface is not ready; drawing
                // is then skipped for this frame.
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    drawGif(canvas);
                }
            } finally {
                // Posts only a canvas that was actually locked.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Removing first keeps at most one pending frame per engine. Visibility, surface and
            // offset changes each call drawFrame directly and would otherwise start extra loops.
            liveHandler.removeCallbacks(runnable);
            if (isVisible()) {
                // 40 ms between redraws gives about 25 frames per second.
                liveHandler.postDelayed(runnable, 40);									// controls rate
            }
        }

        /**
         * Maps elapsed uptime onto one loop of the animation. Example: duration 3000 ms and 7500
         * ms since mStart give mWhen = 7500 % 3000 = 1500, the middle of the second pass.
         */
        void tick() {
            if (mWhen == -1) {
                mWhen = 0;
                mStart = SystemClock.uptimeMillis();
            } else {
                long elapsed = SystemClock.uptimeMillis() - mStart;
                mWhen = (int) (elapsed % duration);
            }
        }

        void drawGif(Canvas canvas) {
            // save and restore confine the scale to this draw, so the factors do not compound from
            // one frame to the next.
            canvas.save();
            canvas.scale(mScaleX, mScaleY);
            // Selects the GIF frame shown at mWhen milliseconds into the loop.
            liveMovie.setTime(mWhen);
            liveMovie.draw(canvas, 0, 0);
            canvas.restore();
        }
    }

}
