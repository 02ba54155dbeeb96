package app.recipes;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the given number of pixels between neighbouring items of a list or grid: each item gets
 * half of it on every side, so two neighbours end up spacing pixels apart.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = spacing / 2;
        // An odd spacing gives the extra pixel to the right and bottom sides.
        outRect.set(half, half, spacing - half, spacing - half);
    }
}
