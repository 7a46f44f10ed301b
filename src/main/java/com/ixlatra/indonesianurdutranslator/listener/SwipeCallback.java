package com.ixlatra.indonesianurdutranslator.listener;

import android.graphics.Canvas;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.f;

import com.ixlatra.indonesianurdutranslator.adapter.WordViewHolder;

/**
 * Every override except B casts the holder to WordViewHolder without a check, so this callback
 * must only be attached to lists whose holders are WordViewHolder.
 */
public class SwipeCallback extends f.i {

    private SwipeListener listener;

    public interface SwipeListener{
        void onSwiped(RecyclerView.d0 viewHolder, int direction, int adapterPosition);
    }

    /**
     * listener is stored unchecked and called on every C, so it must not be null.
     */
    public SwipeCallback(int dragDirs, int swipeDirs, SwipeListener listener){
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean z(RecyclerView recyclerView, RecyclerView.d0 viewHolder, RecyclerView.d0 target) {
        return true;
    }

    @Override
    public int d(int dragFlags, int swipeFlags) {
        return super.d(dragFlags, swipeFlags);
    }

    @Override
    public void B(RecyclerView.d0 viewHolder, int actionState) {

        // For visual effect on item
        if (viewHolder != null) {
            final LinearLayout foregroundContainer = ((WordViewHolder) viewHolder).foregroundLayout;
            f.f_2.i().b(foregroundContainer);

        }
    }

    @Override
    public void C(RecyclerView.d0 viewHolder, int i) {
        // Passes the raw direction argument straight through, along with viewHolder.j().
        this.listener.onSwiped(viewHolder, i,viewHolder.j());
    }

    @Override
    public void c(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
        final LinearLayout foregroundContainer = ((WordViewHolder) viewHolder).foregroundLayout;
        f.f_2.i().a(foregroundContainer);
    }

    @Override
    public void v(Canvas c, RecyclerView recyclerView, RecyclerView.d0 viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final LinearLayout foregroundContainer = ((WordViewHolder) viewHolder).foregroundLayout;
        f.f_2.i().d(c, recyclerView, foregroundContainer, dX, dY, actionState, isCurrentlyActive);

    }

    @Override
    public void w(Canvas c, RecyclerView recyclerView, RecyclerView.d0 viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final LinearLayout foregroundContainer = ((WordViewHolder) viewHolder).foregroundLayout;
        f.f_2.i().c(c, recyclerView, foregroundContainer, dX, dY, actionState, isCurrentlyActive);

    }
}
