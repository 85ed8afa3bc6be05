/*
 * Computes per-cell offsets so that every gap in a grid equals the spacing, optionally adding the
 * same spacing at the outer edges.
 */
package com.talletia.aigccommonui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the cells of a grid. The span runs across the scroll direction, so in a
 * horizontal grid the spans are rows and the spacing between spans is vertical.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position (-1) keeps a zero offset.
        if (position < 0) {
            return;
        }
        int span = position % spanCount;
        int crossStart;
        int crossEnd;
        int mainStart;
        int mainEnd;
        if (includeEdge) {
            // With edges, spanCount 3 and spacing 30, the spans get cross offsets 30/10, 20/20 and
            // 10/30. Neighbours therefore sum to 30 and each outer edge is 30. The first line also
            // gets spacing before it, and every line gets spacing after it.
            crossStart = spacing - span * spacing / spanCount;
            crossEnd = (span + 1) * spacing / spanCount;
            mainStart = position < spanCount ? spacing : 0;
            mainEnd = spacing;
        } else {
            // Without edges, the same numbers give 0/20, 10/10 and 20/0: inner gaps of 30 and none
            // at the borders, with spacing only before the lines after the first.
            crossStart = span * spacing / spanCount;
            crossEnd = spacing - (span + 1) * spacing / spanCount;
            mainStart = position >= spanCount ? spacing : 0;
            mainEnd = 0;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so its orientation is read too; any other
        // layout manager is treated as vertical.
        boolean horizontal = layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL;
        if (horizontal) {
            outRect.set(mainStart, crossStart, mainEnd, crossEnd);
        } else {
            outRect.set(crossStart, mainStart, crossEnd, mainEnd);
        }
    }
}
