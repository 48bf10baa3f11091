package com.jaltanex.florasaini.videocall

import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/**
 * Snaps like LinearSnapHelper, but a fling moves only to the next or previous card, never several.
 */
class SnapHelperOneByOne : LinearSnapHelper() {

    /** The home strip gets a new helper each time its list reloads: the one attached before gives way. */
    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        (recyclerView?.onFlingListener as? SnapHelper)?.attachToRecyclerView(null)
        super.attachToRecyclerView(recyclerView)
    }

    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        val currentView = findSnapView(layoutManager) ?: return RecyclerView.NO_POSITION
        val currentPosition = layoutManager.getPosition(currentView)
        if (currentPosition == RecyclerView.NO_POSITION) return RecyclerView.NO_POSITION

        val velocity = if (layoutManager.canScrollHorizontally()) velocityX else velocityY
        val target = when {
            velocity > 0 -> currentPosition + 1
            velocity < 0 -> currentPosition - 1
            else -> currentPosition
        }
        return target.coerceIn(0, layoutManager.itemCount - 1)
    }
}
