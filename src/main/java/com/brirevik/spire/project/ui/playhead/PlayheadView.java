package com.brirevik.spire.project.ui.playhead;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The playhead: a vertical line at the middle of the view, with a handle at its top in the shape
 * given by {@link #setPlayheadHandleShape} (none until set).
 */
public class PlayheadView extends View {

    /** The handle drawn at the top of the playhead line. */
    public enum PlayheadHandleShape {
        PlayheadHandleCircle
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PlayheadHandleShape handleShape;

    public PlayheadView(Context context) {
        this(context, null);
    }

    public PlayheadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
    }

    public void setPlayheadHandleShape(PlayheadHandleShape shape) {
        handleShape = shape;
        invalidate();
    }

    public PlayheadHandleShape getPlayheadHandleShape() {
        return handleShape;
    }

    /** The handle's radius: half the view's width. */
    float handleRadius() {
        return getWidth() / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        float top = handleShape == PlayheadHandleShape.PlayheadHandleCircle ? handleRadius() : 0f;
        canvas.drawLine(x, top, x, getHeight(), paint);
        if (handleShape == PlayheadHandleShape.PlayheadHandleCircle) {
            canvas.drawCircle(x, handleRadius(), handleRadius(), paint);
        }
    }
}
