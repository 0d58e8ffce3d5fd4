/*
 * Supplies a grid view with the seventeen scene names as items and a matching icon image for each
 * cell. Position i pairs the name at index i with icon i + 1, in the same order the wallpaper
 * engine maps names to animations. Cells are inflated from a row layout, or reused when the grid
 * passes back a recycled view.
 */
package com.android.mpt.giflivewallpaper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalvetro.rainlivewallpaper.R;

import java.util.ArrayList;

public class IconAdapter extends BaseAdapter {
    /**
     * Scene names; their text must match the strings the wallpaper engine tests with contains.
     */
    private ArrayList<String> rains = new ArrayList<String>();
    /**
     * Has 22 slots but only indices 0 to 16 are filled; getCount comes from rains, so the grid
     * never asks for a higher index.
     */
    int[] images = new int[22];

    /**
     * The insertion order below fixes each scene's position, icon and raw animation index
     * together.
     */
    public IconAdapter() {
            rains.add("Green Drops");
            rains.add("Slow Motion");
            rains.add("Tiny Branch");
            rains.add("Drop on Leaf");
            rains.add("Lamp");
            rains.add("Rain On Plant");
            rains.add("Water on Glass");
            rains.add("Lightning");
            rains.add("Orange Light");
            rains.add("Small Bush");
            rains.add("Lemon Grass");
            rains.add("Jungle");
            rains.add("Raining Fast");
            rains.add("After the Rain");
            rains.add("Leaves Dancing");
            rains.add("Water");
            rains.add("Stains");

        images[0] = R.drawable.rain_icon_1;
        images[1] = R.drawable.rain_icon_2;
        images[2] = R.drawable.rain_icon_3;
        images[3] = R.drawable.rain_icon_4;
        images[4] = R.drawable.rain_icon_5;
        images[5] = R.drawable.rain_icon_6;
        images[6] = R.drawable.rain_icon_7;
        images[7] = R.drawable.rain_icon_8;
        images[8] = R.drawable.rain_icon_9;
        images[9] = R.drawable.rain_icon_10;
        images[10] = R.drawable.rain_icon_11;
        images[11] = R.drawable.rain_icon_12;
        images[12] = R.drawable.rain_icon_13;
        images[13] = R.drawable.rain_icon_14;
        images[14] = R.drawable.rain_icon_15;
        images[15] = R.drawable.rain_icon_16;
        images[16] = R.drawable.rain_icon_17;
    }

    @Override
    public int getCount() {
        return rains.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the scene name as a String, which callers can use as the selection text.
        return rains.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, which stays stable because the list never changes after
        // construction.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View v = view;
        // A null view means no recycled cell is available, so a new one is inflated; otherwise the
        // old cell only gets its image swapped.
        if(v == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            // attachToRoot is false because the grid adds the returned view itself.
            v = inflater.inflate(R.layout.row_grid, viewGroup, false);
        }

        ImageView sceneImage = v.findViewById(R.id.item_image);
        // Only the icon is set; the cell shows no name text.
        sceneImage.setImageResource(images[i]);

        return v;
    }
}
