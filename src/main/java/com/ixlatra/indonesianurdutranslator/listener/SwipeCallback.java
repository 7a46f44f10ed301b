/*
 * Drives swipe and drag gestures for a RecyclerView of word rows through ItemTouchHelper,
 * translating only each row's foregroundLayout rather than the whole item view. Selection, drawing
 * and clearing all go through ItemTouchHelper's default UI utility applied to that foreground, and
 * a completed swipe is handed to the SwipeListener together with the adapter position. onMove
 * reports success without moving anything, so reordering is left to the caller.
 */
package com.ixlatra.indonesianurdutranslator.listener;

import android.graphics.Canvas;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.ixlatra.indonesianurdutranslator.adapter.WordViewHolder;

/**
 * Every override except onSelectedChanged casts the holder to WordViewHolder without a check, so this callback
 * must only be attached to lists whose holders are WordViewHolder.
 */
public class SwipeCallback extends ItemTouchHelper.SimpleCallback {

    private SwipeListener listener;

    /**
     * Receives the swiped holder, the direction value ItemTouchHelper passed, and the holder's
     * adapter position at swipe time.
     */
    public interface SwipeListener{
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int adapterPosition);
    }

    /**
     * listener is stored unchecked and called on every onSwiped, so it must not be null.
     */
    public SwipeCallback(int dragDirs, int swipeDirs, SwipeListener listener){
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move happened, though no adapter item is moved
        // here.
        return true;
    }

    @Override
    public int convertToAbsoluteDirection(int dragFlags, int swipeFlags) {
        // Delegates unchanged, so relative START and END flags resolve against layout direction as
        // in the base class.
        return super.convertToAbsoluteDirection(dragFlags, swipeFlags);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

        // For visual effect on item
        if (viewHolder != null) {
            final LinearLayout foregroundContainer = ((WordViewHolder) viewHolder).foregroundLayout;
            ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(foregroundContainer);

        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // Passes the raw direction argument straight through, along with viewHolder.getAdapterPosition().
        this.listener.onSwiped(viewHolder, i,viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Resets the foreground once the swipe or drag finishes or is cancelled.
        final LinearLayout foregroundContainer = ((WordViewHolder) viewHolder).foregroundLayout;
        ItemTouchHelper.Callback.getDefaultUIUtil().clearView(foregroundContainer);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Only the foreground is offset by dX and dY; the item view itself is not translated.
        final LinearLayout foregroundContainer = ((WordViewHolder) viewHolder).foregroundLayout;
        ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, foregroundContainer, dX, dY, actionState, isCurrentlyActive);

    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Same foreground-only handling for drawing over the item.
        final LinearLayout foregroundContainer = ((WordViewHolder) viewHolder).foregroundLayout;
        ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundContainer, dX, dY, actionState, isCurrentlyActive);

    }
}
