/*
 * Lays a thin strip, a PlayheadView and two time labels over one FrameLayout, and maps between
 * seconds and x through the timeline model's visible region. setPlayheadSeconds updates the time
 * label and moves the playhead by translation; setTimelineModel and every layout pass place it
 * again, since both the region and the width feed the position. A touch sets dragging, follows the
 * finger and on release reports the final time once through the callback, while cancel, resetSeek
 * and disabling seek end a drag without reporting.
 */
package com.brirevik.spire.project.ui.playhead;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brirevik.spire.project.ui.VisibleTimelineRegion;

import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A seek bar over the project's timeline: the playhead sits at {@link #setPlayheadSeconds} within
 * the timeline model's visible region; dragging it moves it with the finger and, on release,
 * reports the time under it to {@link #setOnPlayheadDragged}. Optional time labels show the
 * playhead time and the project's duration.
 */
public class SeekControlView extends FrameLayout {

    private final View background;
    private final PlayheadView playhead;
    private final TextView timeLabel;
    private final TextView durationLabel;
    private TimelineModel timelineModel;
    private float playheadSeconds;
    private boolean dragging;
    private boolean seekEnabled = true;
    private Function1<? super Float, Unit> onPlayheadDragged;

    public SeekControlView(Context context) {
        this(context, null);
    }

    public SeekControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        background = new View(context);
        background.setBackgroundColor(Color.argb(60, 255, 255, 255));
        // The strip is 4 dp tall and centred vertically across the full width.
        addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (4 * density), Gravity.CENTER_VERTICAL));
        playhead = new PlayheadView(context);
        // The playhead is 16 dp wide and full height; placePlayhead centres it on its time with
        // translationX.
        addView(playhead, new LayoutParams((int) (16 * density), LayoutParams.MATCH_PARENT));
        timeLabel = label(context, Gravity.START | Gravity.BOTTOM);
        durationLabel = label(context, Gravity.END | Gravity.BOTTOM);
    }

    private TextView label(Context context, int gravity) {
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setTextSize(10f);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return label;
    }

    public void setOnPlayheadDragged(Function1<? super Float, Unit> listener) {
        onPlayheadDragged = listener;
    }

    public void setTimeLabelsVisibility(boolean visible) {
        timeLabel.setVisibility(visible ? VISIBLE : GONE);
        durationLabel.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPlayheadHandleShape(PlayheadView.PlayheadHandleShape shape) {
        playhead.setPlayheadHandleShape(shape);
    }

    public void setShowBackground(boolean show) {
        background.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public TimelineModel getTimelineModel() {
        return timelineModel;
    }

    public void setTimelineModel(TimelineModel model) {
        timelineModel = model;
        durationLabel.setText(format(model == null ? 0f : model.getProjectDuration()));
        placePlayhead();
    }

    public float getPlayheadSeconds() {
        return playheadSeconds;
    }

    public void setPlayheadSeconds(float seconds) {
        playheadSeconds = seconds;
        timeLabel.setText(format(seconds));
        placePlayhead();
    }

    public boolean isDragging() {
        return dragging;
    }

    /** Ends a drag without seeking and puts the playhead back to the start. */
    public void resetSeek() {
        dragging = false;
        setPlayheadSeconds(0f);
    }

    public void setSeekEnabled(boolean enabled) {
        seekEnabled = enabled;
        if (!enabled) {
            // Turning seek off mid-drag drops the drag without reporting, and later touches are
            // then refused at the top of onTouchEvent.
            dragging = false;
        }
        playhead.setAlpha(enabled ? 1f : 0.4f);
    }

    public boolean isSeekEnabled() {
        return seekEnabled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Placed again after layout because the translation depends on this view's width and the
        // playhead's width, which are 0 before the first layout.
        placePlayhead();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here declines the whole gesture, so nothing moves without a model or
        // before layout, and secondsAt never divides by a zero width.
        if (!seekEnabled || timelineModel == null || getWidth() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                // Stops a scrolling parent from taking over the gesture while the playhead is
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the playhead jumps to the finger
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Only the label and the playhead move during a drag; the callback waits for
                    // ACTION_UP.
                    setPlayheadSeconds(secondsAt(event.getX()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    // The release position, not the last move, sets the reported time.
                    float seconds = secondsAt(event.getX());
                    setPlayheadSeconds(seconds);
                    if (onPlayheadDragged != null) {
                        onPlayheadDragged.invoke(seconds);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag leaves the playhead where the finger left it but reports
                // nothing.
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** The time under x, within the visible region and the project. */
    float secondsAt(float x) {
        VisibleTimelineRegion region = timelineModel.getVisibleTimelineRegion();
        // For example, a 400 px view showing 10 s to 30 s maps x = 100 to fraction 0.25 and 15 s,
        // which is then clamped to 0 through the project duration.
        float fraction = Math.max(0f, Math.min(1f, x / getWidth()));
        float seconds = region.getStartTime() + fraction * region.getDuration();
        return Math.max(0f, Math.min(timelineModel.getProjectDuration(), seconds));
    }

    private void placePlayhead() {
        if (timelineModel == null || getWidth() == 0) {
            return;
        }
        VisibleTimelineRegion region = timelineModel.getVisibleTimelineRegion();
        // The inverse of secondsAt: 15 s in that same region gives 0.25, so the playhead's centre
        // lands at 100 px, and an empty region pins it to the left edge.
        float fraction = region.getDuration() <= 0f ? 0f : (playheadSeconds - region.getStartTime()) / region.getDuration();
        fraction = Math.max(0f, Math.min(1f, fraction));
        playhead.setTranslationX(fraction * getWidth() - playhead.getWidth() / 2f);
    }

    private static String format(float seconds) {
        // For example, 75.9 s truncates to 75 and shows "1:15"; negative times show 0:00.
        int s = Math.max(0, (int) seconds);
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }
}
