/*
 * Shows a grid of rain scenes and, when one is tapped, records its name through SceneSelection and
 * opens the system live wallpaper screen for GifLiveWallPaper. A banner ad and an interstitial ad
 * are loaded in onCreate. The interstitial is shown after a random number of picks, or on back
 * press. adsCounter and maxCount carry the pick count across clicks. The interstitial is reloaded
 * each time it closes, so isLoaded turns true again for the next threshold. onCreate must create
 * mInterstitialAd and sceneSelection before any click or back press uses them.
 */
package com.android.mpt.giflivewallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.zalvetro.rainlivewallpaper.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends Activity {

    GridView gridView;
    IconAdapter iconAdapter;
    Random randNum;

    SceneSelection sceneSelection;
    /**
     * Scene display names, in the grid position order the click handler indexes. Each entry is
     * also the exact string passed to saveSelectedScene.
     */
    private ArrayList<String> scenes = new ArrayList<String>();

    String selectedScene = "";

    /**
     * Picks made since the interstitial was last shown. It only grows between showings, and the
     * click handler compares it against maxCount.
     */
    int adsCounter = 0;
    /**
     * Threshold for adsCounter. It stays 0 until onCreate draws a value, and it is redrawn each
     * time the interstitial is shown.
     */
    int maxCount = 0;

    AdView adView;
    /**
     * Shared by the scene picks and onBackPressed. Both check isLoaded before showing it.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        randNum = new Random();
        // An interstitial is shown after every 4 or 5 scene picks
        maxCount = randNum.nextInt(2) + 4;

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Closing a shown interstitial starts the next load at once, so a later threshold or back
        // press can find one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load. isLoaded stays false until it completes, so picks made before then never
        // show an ad, and a back press just finishes the activity.
        requestNewInterstitial();

        // The banner loads once here. The lifecycle methods below pause, resume and destroy it.
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Created before the click listener is set, because every branch calls saveSelectedScene
        // and gotoWallpaperSetting reads it back.
        sceneSelection = new SceneSelection(this);

        scenes.add("Green Drops");
        scenes.add("Slow Motion");
        scenes.add("Tiny Branch");
        scenes.add("Drop on Leaf");
        scenes.add("Lamp");
        scenes.add("Rain On Plant");
        scenes.add("Water on Glass");
        scenes.add("Lightning");
        scenes.add("Orange Light");
        scenes.add("Small Bush");
        scenes.add("Lemon Grass");
        scenes.add("Jungle");
        scenes.add("Raining Fast");
        scenes.add("After the Rain");
        scenes.add("Leaves Dancing");
        scenes.add("Water");
        scenes.add("Stains");

        gridView = findViewById(R.id.gridView1);

        iconAdapter = new IconAdapter();

        gridView.setAdapter(iconAdapter);

        // Each branch runs the same steps: count the pick, maybe show the interstitial, save that
        // scene's name, then open the wallpaper screen. Only the saved name differs between
        // branches.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    final int position, long id) {
                // position indexes scenes, so it must be below the 17 names added above, or get
                // throws IndexOutOfBoundsException. For example, position 4 holds "Lamp" and
                // reaches the fifth branch.
                if(scenes.get(position).equals("Green Drops")){
                    adsCounter++;
                    // The counter resets only inside this branch, so it goes back to 0 only when
                    // an interstitial is actually shown. A fresh threshold of 4 or 5 is drawn for
                    // the next round. A count past the threshold still shows one, so a pick made
                    // while no interstitial was loaded does not skip the rest of the session.
                    if (mInterstitialAd.isLoaded() && adsCounter >= maxCount) {
                        mInterstitialAd.show();
                        adsCounter = 0;
                        maxCount = randNum.nextInt(2)+4;
                    }
                    // The name must be saved before gotoWallpaperSetting runs, since that method
                    // shows a toast instead of opening the chooser when getSelectedScene returns
                    // an empty string.
                    sceneSelection.saveSelectedScene("Green Drops");
                    gotoWallpaperSetting();
                } else if(scenes.get(position).equals("Slow Motion")){
                    adsCounter++;
                    if (mInterstitialAd.isLoaded() && adsCounter >= maxCount) {
                        mInterstitialAd.show();
                        adsCounter = 0;
                        maxCount = randNum.nextInt(2)+4;
                    }
                    sceneSelection.saveSelectedScene("Slow Motion");
                    gotoWallpaperSetting();
                } else if(scenes.get(position).equals("Tiny Branch")){
                    adsCounter++;
                    if (mInterstitialAd.isLoaded() && adsCounter >= maxCount) {
                        mInterstitialAd.show();
                        adsCounter = 0;
                        maxCount = randNum.nextInt(2)+4;
                    } 
                    sceneSelection.saveSelectedScene("Tiny Branch");
                    gotoWallpaperSetting();
                } else if(scenes.get(position).equals("Drop on Leaf")){
                    adsCounter++;
                    if (mInterstitialAd.isLoaded() && adsCounter >= maxCount) {
                        mInterstitialAd.show();
                        adsCounter = 0;
                        maxCount = randNum.nextInt(2)+4;
                    }
                    sceneSelection.saveSelectedScene("Drop on Leaf");
                    gotoWallpaperSetting();
                } else if(scenes.get(position).equals("Lamp")){
                    adsCounter++;
                    if (mInterstitialAd.isLoaded() && adsCounter >= maxCount) {
                        mInterstitialAd.show();
                        adsCounter = 0;
                        maxCount = randNum.nextInt(2)+4;
                    }
                    sceneSelection.saveSelectedScene("Lamp");
                    gotoWallpaperSetting();
                } else if(scenes.get(position).equals("Rain On Plant")){
                    adsCounter++;
                    if (mInterstitialAd.isLoaded() && adsCounter >= maxCount) {
                        mInterstitialAd.show();
                        adsCounter = 0;
                        maxCount = randNum.nextInt(2)+4;
                    }
                    sceneSelection.saveSelectedScene("Rain On Plant");
                    gotoWallpaperSetting();
                } else if(scenes.get(position).equals("Water on Glass")){
                    adsCounter++;
                    if (mInterstitialAd.isLoaded() && adsCounter >= maxCount) {
                        mInterstitialAd.show();
                        adsCounter = 0;
                        maxCount = randNum.nextInt(2)+4;
                    }
                    sceneSelection.saveSelectedScene("Water on Glass");
                    gotoWallpaperSetting();
                } else if(scenes.get(position).equals("Lightning")){
                    adsCounter++;
                    if (mInterstitialAd.isLoaded() && adsCounter >= maxCount) {
                        mInterstitialAd.show();
                        adsCounter = 0;
                        maxCount = randNum.nextInt(2)+4;
                    }
                    sceneSelection.saveSelectedScene("Lightning");
                    gotoWallpaperSetting();
                } else if(scenes.get(position).equals("Orange Light")){
                    adsCounter++;
                    if (mInterstitialAd.isLoaded() && adsCounter >= maxCount) {
                        mInterstitialAd.show();
                        adsCounter = 0;
                        maxCount = randNum.nextInt(2)+4;
                    }
                    sceneSelection.saveSelectedScene("Orange Light");
                    gotoWallpaperSetting();
                } else if(scenes.get(position).equals("Small Bush")){
                    adsCounter++;
                    if (mInterstitialAd.isLoaded() && adsCounter >= maxCount) {
                        mInterstitialAd.show();
                        adsCounter = 0;
                        maxCount = randNum.nextInt(2)+4;
                    }
                    sceneSelection.saveSelectedScene("Small Bush");
                    gotoWallpaperSetting();
                } else if(scenes.get(position).equals("Lemon Grass")){
                    adsCounter++;
                    if (mInterstitialAd.isLoaded() && adsCounter >= maxCount) {
                        mInterstitialAd.show();
                        adsCounter = 0;
                        maxCount = randNum.nextInt(2)+4;
                    }
                    sceneSelection.saveSelectedScene("Lemon Grass");
                    gotoWallpaperSetting();
                } else if(scenes.get(position).equals("Jungle")){
                    adsCounter++;
                    if (mInterstitialAd.isLoaded() && adsCounter >= maxCount) {
                        mInterstitialAd.show();
                        adsCounter = 0;
                        maxCount = randNum.nextInt(2)+4;
                    }
                    sceneSelection.saveSelectedScene("Jungle");
                    gotoWallpaperSetting();
                } else if(scenes.get(position).equals("Raining Fast")){
                    adsCounter++;
                    if (mInterstitialAd.isLoaded() && adsCounter >= maxCount) {
                        mInterstitialAd.show();
                        adsCounter = 0;
                        maxCount = randNum.nextInt(2)+4;
                    }
                    sceneSelection.saveSelectedScene("Raining Fast");
                    gotoWallpaperSetting();
                } else if(scenes.get(position).equals("After the Rain")){
                    adsCounter++;
                    if (mInterstitialAd.isLoaded() && adsCounter >= maxCount) {
                        mInterstitialAd.show();
                        adsCounter = 0;
                        maxCount = randNum.nextInt(2)+4;
                    }
                    sceneSelection.saveSelectedScene("After the Rain");
                    gotoWallpaperSetting();
                } else if(scenes.get(position).equals("Leaves Dancing")){
                    adsCounter++;
                    if (mInterstitialAd.isLoaded() && adsCounter >= maxCount) {
                        mInterstitialAd.show();
                        adsCounter = 0;
                        maxCount = randNum.nextInt(2)+4;
                    }
                    sceneSelection.saveSelectedScene("Leaves Dancing");
                    gotoWallpaperSetting();
                } else if(scenes.get(position).equals("Water")){
                    adsCounter++;
                    if (mInterstitialAd.isLoaded() && adsCounter >= maxCount) {
                        mInterstitialAd.show();
                        adsCounter = 0;
                        maxCount = randNum.nextInt(2)+4;
                    }
                    sceneSelection.saveSelectedScene("Water");
                    gotoWallpaperSetting();
                } else if(scenes.get(position).equals("Stains")){
                    adsCounter++;
                    if (mInterstitialAd.isLoaded() && adsCounter >= maxCount) {
                        mInterstitialAd.show();
                        adsCounter = 0;
                        maxCount = randNum.nextInt(2)+4;
                    }
                    sceneSelection.saveSelectedScene("Stains");
                    gotoWallpaperSetting();
                }
                else{
                    adsCounter++;
                    if (mInterstitialAd.isLoaded() && adsCounter >= maxCount) {
                        mInterstitialAd.show();
                        adsCounter = 0;
                        maxCount = randNum.nextInt(2)+4;
                    }
                    sceneSelection.saveSelectedScene("Green Drops");
                    gotoWallpaperSetting();
                }

            }
        });
    }

    /**
     * Builds a dialog from the dialog layout. setCancelable(false) keeps back presses and outside
     * taps from dismissing it, so only its two buttons close it.
     */
    public void goProDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder
                .setView(getLayoutInflater().inflate(R.layout.dialog, null))
                .setCancelable(false)
                .setPositiveButton("Go Pro",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                String url = "https://play.google.com/store/apps/details?id=com.example.waterfalllivewallpaperspro";
                                // ACTION_VIEW with the store URL hands it to whichever installed
                                // app handles that link.
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);

                            }
                        })
                .setNegativeButton("Exit",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Finishing the activity here closes the scene grid, not just the
                                // dialog.
                                MainActivity.this.finish();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Opens the system screen for applying a live wallpaper, but only once a scene has been saved.
     */
    public void gotoWallpaperSetting() {

        if(!sceneSelection.getSelectedScene().equals("")){
            final Intent intent = new Intent(
                    WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            // From Jelly Bean (API 16) the change-wallpaper intent can preselect this app's
            // wallpaper service. Older devices open the generic live wallpaper chooser, and the
            // user has to find it there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                String packageName = getBaseContext().getPackageName();
                String className = GifLiveWallPaper.class.getCanonicalName();
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(packageName, className));
            } else {
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            }
            // Request code 0 tags this launch if a result is handled later.
            startActivityForResult(intent, 0);
        }
        else{
            Toast.makeText(this, "Please click a photo first.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A fresh empty AdRequest is built for each load. It is called once from onCreate and again
     * after every close of the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * If an interstitial is ready, a back press shows it and leaves the activity open. onAdClosed
     * then starts a new load, so the next back press finishes only if that load has not completed
     * yet.
     */
    public void onBackPressed() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            MainActivity.this.finish();
        }
    }

    /**
     * The banner is resumed and paused with the activity so it does not keep refreshing while the
     * activity is hidden.
     */
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * adView is nulled after destroy so the null checks in onResume and onPause skip it from then
     * on.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }
}
