/*
 * Reveals a row of SwipeButtons behind a RecyclerView item swiped toward the start and routes taps
 * to them. onChildDraw asks the view holder, which must implement SwipeButtonsProvider, for
 * buttons once per adapter position and caches them. It scales the swipe so the item slides only
 * as far as the buttons' total width. swipedPosition tracks the open item: a touch outside it, or
 * a swipe on another item, hands the old position to onReset, while single taps inside reach the
 * cached buttons through a gesture detector.
 */
package com.brirevik.spire.common.ui.state

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.brirevik.spire.R
import com.brirevik.spire.common.utils.zerror

import org.jetbrains.anko.dimen

import timber.log.Timber

class SwipeCallback(
    context: Context,
    private val recyclerView: RecyclerView,
    private val onReset: (Int) -> Unit
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START) {

    private var swipeEnabled = true

    /**
     * Cached per adapter position: filled in onChildDraw, and dropped in clearView or when rows
     * are removed.
     */
    private val buttonsByPosition = mutableMapOf<Int, List<SwipeButton>>()
    /**
     * -1 means no item is open.
     */
    private var swipedPosition = -1
    /**
     * Filled before each resetPositions call, which passes every entry to onReset and then empties
     * the set.
     */
    private val positionsToReset = mutableSetOf<Int>()
    private val buttonWidth = context.dimen(R.dimen.swipe_button_width)

    private val itemRect = Rect()
    private val touchListener = OnTouchListener { _, event ->
        if (swipedPosition < 0) return@OnTouchListener false
        // Only down, up and move are examined; any other action passes through untouched.
        if (!listOf(
                MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_MOVE
            ).contains(event.action)
        ) {
            return@OnTouchListener false
        }

        // If the holder or its view is missing, the event is simply left unconsumed.
        val swipedViewHolder = recyclerView.findViewHolderForAdapterPosition(swipedPosition)
            ?: zerror("No swiped view holder found in onTouchListener").let { return@OnTouchListener false }
        val itemView = swipedViewHolder.itemView
            ?: zerror("No swiped item view found in onTouchListener").let { return@OnTouchListener false }
        itemView.getGlobalVisibleRect(itemRect)

        // A touch outside the swiped item closes it
        if (event.rawY.toInt() !in itemRect.top..itemRect.bottom) {
            positionsToReset.add(swipedPosition)
            swipedPosition = -1
            resetPositions()
            return@OnTouchListener false // Don't consume this event
        }

        Timber.d("Swipe - detected touch in position $swipedPosition")
        // The listener always returns false, so RecyclerView and ItemTouchHelper still get every
        // event; the detector only watches for taps.
        gestureDetector.onTouchEvent(event)
        return@OnTouchListener false
    }

    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // Buttons are tried in order, and the first whose rect contains the tap handles it.
            // The tap and the button rects are both in RecyclerView coordinates, because the rects
            // come from the item view's position in its parent.
            return buttonsByPosition[swipedPosition]?.let { buttons ->
                buttons.forEach {
                    if (it.handleTap(e.x, e.y)) return true
                }
                true // Consume this event
            } ?: true // Consume this event
        }
    }

    /**
     * touchListener reads this only when an event arrives, which is after construction has
     * finished.
     */
    private val gestureDetector = GestureDetector(context, gestureListener)

    init {
        setupRecyclerView()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupRecyclerView() {
        recyclerView.setOnTouchListener(touchListener)
        ItemTouchHelper(this).attachToRecyclerView(recyclerView)
        // Without an adapter, the removal observer is not registered.
        recyclerView.adapter
            ?: zerror("Swipeable recycler view must have an adapter").let { return }
        recyclerView.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                super.onItemRangeRemoved(positionStart, itemCount)
                // For example, positionStart 3 and itemCount 2 drop the cached buttons for 3 and
                // 4; removing through the keys view edits the map itself.
                val removedPositions = (positionStart until positionStart + itemCount)
                val keys = buttonsByPosition.keys
                keys.removeAll(removedPositions)
            }
        })
    }

    private fun drawSwipeButtons(
        canvas: Canvas,
        itemView: View,
        buttons: List<SwipeButton>,
        dX: Float
    ) {
        var right = itemView.right.toFloat()
        // dX is negative for these swipes, so each button gets a positive, equal share. For
        // example, dX -300 with 3 buttons gives 100 px each, laid out from the item's right edge
        // leftward, so the first button is rightmost.
        val dButtonWidth = -1 * dX / buttons.size
        for (button in buttons) {
            val left = right - dButtonWidth
            val rect = RectF(left, itemView.top.toFloat(), right, itemView.bottom.toFloat())
            button.draw(canvas, rect)
            right = left
        }
    }

    private fun resetPositions() {
        positionsToReset.forEach {
            // Skipped because onSwiped queues swipedPosition even when it is -1.
            if (it == -1) return@forEach
            Timber.d("Swipe - resetting position $it")
            onReset(it)
        }
        positionsToReset.clear()
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.adapterPosition
        Timber.d("Swipe - swiped position $position")
        // A different item that was open is queued for reset before the new item becomes the open
        // one.
        if (swipedPosition != position) {
            Timber.d("Swipe - will reset position $swipedPosition")
            positionsToReset.add(swipedPosition)
        }
        swipedPosition = position
        resetPositions()
        ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(viewHolder.itemView)
    }

    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        val position = viewHolder.adapterPosition
        Timber.d("Swipe - clearing view for position $position")
        // Forgetting the cache makes the next swipe ask the holder for fresh buttons.
        buttonsByPosition.remove(position)
        swipedPosition = -1
        ItemTouchHelper.Callback.getDefaultUIUtil().clearView(viewHolder.itemView)
    }

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        val superMinimum = super.getSwipeThreshold(viewHolder)
        if (swipedPosition == -1) return superMinimum
        if (!buttonsByPosition.containsKey(swipedPosition)) return superMinimum
        val buttons = buttonsByPosition[swipedPosition]
        if (buttons.isNullOrEmpty()) return superMinimum
        Timber.d("Swipe - using calculated swipe threshold")
        // For example, a default of 0.5, 2 buttons 100 px wide and an item 400 wide give 0.5 * 2 *
        // 100 / 400 = 0.25 of the item width.
        return superMinimum * buttons.size * buttonWidth / viewHolder.itemView.width
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return swipeEnabled
    }

    /**
     * A tenth of the default minimum fling speed lets slower flings count as a swipe.
     */
    override fun getSwipeEscapeVelocity(defaultValue: Float) = defaultValue * 0.1f
    /**
     * Five times the default raises the maximum velocity computed for pointer movement.
     */
    override fun getSwipeVelocityThreshold(defaultValue: Float) = defaultValue * 5f

    override fun onChildDraw(
        canvas: Canvas,
        view: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val position = viewHolder.adapterPosition
        val itemView = viewHolder.itemView
        // An item without an adapter position draws nothing and clears swipedPosition from its old
        // value.
        if (position < 0) {
            this.swipedPosition = position
            return
        }

        // A holder that is not a provider gets nothing drawn at all.
        val buttonsProvider = viewHolder as? SwipeButtonsProvider
            ?: zerror("View Holder must implement SwipeHelperViewHolder").let { return }

        // Only swipes toward the start that are still in the swipe state show buttons; any other
        // drawing uses the raw dX.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            val buttons: List<SwipeButton>
            // Buttons are requested once per position, so later frames reuse the same objects and
            // their stored bounds.
            if (!buttonsByPosition.containsKey(position)) {
                buttons = buttonsProvider.getButtons()
                buttonsByPosition[position] = buttons
            } else {
                buttons = buttonsByPosition[position]
                    ?: zerror("No cached swipe buttons found for position $position").let { return }
            }
            // Scale the swipe so that a full-width swipe reveals the total width of the buttons
            val newDX = dX * buttons.size * buttonWidth / itemView.width
            // For example, an item 400 wide with 2 buttons 100 px wide turns dX -400 into -200,
            // revealing exactly 200 px.
            drawSwipeButtons(canvas, itemView, buttons, newDX)
            ItemTouchHelper.Callback.getDefaultUIUtil()
                .onDraw(canvas, view, viewHolder.itemView, newDX, dY, actionState, isCurrentlyActive)
            return
        }
        ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(canvas, view, viewHolder.itemView, dX, dY, actionState, isCurrentlyActive)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // With no drag directions set, a move is never accepted.
        return false
    }

}
