/*
 * Robolectric tests of MainActivity: the seventeen tiles and their icons, the scene a tap stores
 * and the live-wallpaper preview it opens, and the toast when nothing is stored. They also cover
 * when an interstitial shows, the back key and the go-pro dialog. The ad classes are the stubs, so
 * a test's setLoaded decides when an interstitial is ready.
 */
package com.android.mpt.giflivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zalvetro.rainlivewallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new instance per test method, so these fields give every test its own
     * activity, already taken through create, start and resume.
     */
    private final ActivityController<MainActivity> controller =
            Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final GridView grid = activity.findViewById(R.id.gridView1);

    private void tap(int position) {
        grid.performItemClick(null, position, position);
    }

    @Test
    public void gridShowsSeventeenIconsInOrderAndBannerFollowsLifecycle() throws Exception {
        assertEquals(17, grid.getAdapter().getCount());
        for (int i = 0; i < 17; i++) {
            ImageView tile = grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_image);
            // Tile i must show rain_icon_(i + 1); the shadow records which resource id each
            // drawable was created from.
            int icon = R.drawable.class.getField("rain_icon_" + (i + 1)).getInt(null);
            assertEquals(icon, shadowOf(tile.getDrawable()).getCreatedFromResId());
        }
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        // Runs the rest of the lifecycle, pausing and resuming once more, then checks that destroy
        // leaves the activity's adView field null.
        controller.pause().resume().pause().stop().destroy();
        assertNull(activity.adView);
    }

    @Test
    public void tapStoresTheTileSceneAndOpensThePreviewOfThisService() throws Exception {
        for (int i = 0; i < 17; i++) {
            tap(i);
            assertEquals(grid.getAdapter().getItem(i), new SceneSelection(activity).getSelectedScene());
            Intent preview = shadowOf(activity).getNextStartedActivity();
            assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
            ComponentName service = preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
            assertEquals(activity.getPackageName(), service.getPackageName());
            // The preview must name a service of this package declared with the BIND_WALLPAPER
            // permission, which live-wallpaper services need.
            assertEquals(Manifest.permission.BIND_WALLPAPER,
                    activity.getPackageManager().getServiceInfo(service, 0).permission);
        }
    }

    @Test
    public void withNoSceneStoredTheToastShowsAndNothingOpens() {
        activity.gotoWallpaperSetting();
        assertEquals("Please click a photo first.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void interstitialShowsWhenLoadedAndTheCountReachesTheThreshold() {
        tap(0);
        tap(1);
        assertEquals(2, activity.adsCounter);
        activity.mInterstitialAd.setLoaded(true);
        int threshold = activity.maxCount;
        // maxCount is 4 or 5, not a constant, so the loop below takes its length from it.
        assertTrue(threshold == 4 || threshold == 5);
        // Picks 3 to threshold - 1 keep the count below the threshold; with a threshold of 5,
        // picks 3 and 4 take it from 2 to 4, so the loaded ad is not shown yet.
        for (int pick = 3; pick < threshold; pick++) {
            tap(pick);
            assertTrue(activity.mInterstitialAd.isLoaded());
        }
        // This tap brings the count to the threshold with an ad loaded, so the ad is shown, the
        // stub's show() clears loaded, and adsCounter is back at 0.
        tap(threshold);
        assertFalse(activity.mInterstitialAd.isLoaded());
        assertEquals(0, activity.adsCounter);
        assertTrue(activity.maxCount == 4 || activity.maxCount == 5);

        // none loaded when the threshold is reached: the first pick after one loads shows it
        for (int pick = 0; pick < activity.maxCount; pick++) {
            tap(pick);
        }
        activity.mInterstitialAd.setLoaded(true);
        tap(0);
        assertFalse(activity.mInterstitialAd.isLoaded());
        assertEquals(0, activity.adsCounter);
    }

    @Test
    public void backShowsALoadedInterstitialElseFinishes() {
        activity.mInterstitialAd.setLoaded(true);
        // With an ad loaded, back shows it instead of finishing; the stub closes the ad at once,
        // so the activity stays open and the next back finishes it.
        activity.onBackPressed();
        assertFalse(activity.mInterstitialAd.isLoaded());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void goProDialogCannotBeCancelledAndOpensTheStoreOrExits() {
        activity.goProDialog();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog ignores back and outside touches, so its two buttons are the only way out.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(activity.getString(R.string.go_pro_text),
                ((TextView) shadowOf(dialog).getView()).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog posts button clicks to the main looper, so the looper is idled before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
        assertFalse(activity.isFinishing());

        activity.goProDialog();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
