// Stand-in for Material Components' Snackbar (com.google.android.material:material), which no registry serves here.
// Written from the app's calls (common/utils/SnackbarHelper.kt, connection/ui/ConnectActivity.kt):
// Snackbar.make(view, resId, LENGTH_LONG / LENGTH_INDEFINITE), setAction(resId, listener), show(), dismiss().
// Like the real one it finds the window's content FrameLayout above the given view and adds a bar with the text (and
// the action button) at its bottom, removed after the duration; with no such parent it falls back to a Toast.
package com.google.android.material.snackbar;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * Holds one bar in a static slot: show() dismisses any other current bar, adds this one to the
 * parent found by make() or shows a Toast, then posts its removal, and dismiss() undoes each step.
 * Unlike the library it has no animations or swipe-to-dismiss, and its view is a plain
 * LinearLayout.
 */
public class Snackbar {

    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private static final int SHORT_DURATION_MS = 1500;
    private static final int LONG_DURATION_MS = 2750;

    /** The one snackbar shown at a time (a new one replaces it), as the real SnackbarManager does. */
    private static Snackbar current;

    private final Context context;
    @Nullable private final ViewGroup targetParent;
    private final LinearLayout view;
    private final TextView messageView;
    private final Button actionView;
    private int duration;
    private boolean shown;
    private Toast toast;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private Snackbar(@Nullable ViewGroup parent, @NonNull Context context) {
        this.context = context;
        this.targetParent = parent;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setBackgroundColor(0xFF323232);
        view.setPadding(pad, (int) (6 * density), (int) (8 * density), (int) (6 * density));
        view.setMinimumHeight((int) (48 * density));
        // Taps on the bar don't reach the views below it.
        view.setClickable(true);

        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setMaxLines(2);
        messageView.setEllipsize(TextUtils.TruncateAt.END);
        view.addView(messageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        actionView = new Button(context);
        actionView.setTextColor(0xFF03DAC5);
        actionView.setBackgroundColor(Color.TRANSPARENT);
        actionView.setVisibility(View.GONE);
        view.addView(actionView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @NonNull
    public static Snackbar make(@NonNull View view, @NonNull CharSequence text, int duration) {
        // The library throws IllegalArgumentException when it finds no suitable parent; here a
        // null parent is kept and show() uses a Toast instead.
        ViewGroup parent = findSuitableParent(view);
        Snackbar snackbar = new Snackbar(parent, parent != null ? parent.getContext() : view.getContext());
        snackbar.setText(text);
        snackbar.setDuration(duration);
        return snackbar;
    }

    @NonNull
    public static Snackbar make(@NonNull View view, @StringRes int resId, int duration) {
        return make(view, view.getResources().getText(resId), duration);
    }

    /** The window's content FrameLayout above {@code view}, else the outermost FrameLayout seen, else null. */
    @Nullable
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        View v = view;
        while (v != null) {
            // The library also stops at the first CoordinatorLayout, but this stub checks only
            // FrameLayouts, so a CoordinatorLayout is passed over.
            if (v instanceof FrameLayout) {
                if (v.getId() == android.R.id.content) {
                    return (ViewGroup) v;
                }
                fallback = (ViewGroup) v;
            }
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
        return fallback;
    }

    @NonNull
    public Snackbar setText(@NonNull CharSequence message) {
        messageView.setText(message);
        return this;
    }

    @NonNull
    public Snackbar setText(@StringRes int resId) {
        return setText(context.getText(resId));
    }

    @NonNull
    public Snackbar setAction(@StringRes int resId, @Nullable View.OnClickListener listener) {
        return setAction(context.getText(resId), listener);
    }

    @NonNull
    public Snackbar setAction(@Nullable CharSequence text, @Nullable final View.OnClickListener listener) {
        if (TextUtils.isEmpty(text) || listener == null) {
            actionView.setVisibility(View.GONE);
            actionView.setOnClickListener(null);
        } else {
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(text);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dismiss();
                }
            });
        }
        return this;
    }

    @NonNull
    public Snackbar setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public int getDuration() {
        return duration;
    }

    @NonNull
    public View getView() {
        return view;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    /** Test helper: the message shown. */
    @NonNull
    public CharSequence getText() {
        return messageView.getText();
    }

    public boolean isShown() {
        return shown;
    }

    public void show() {
        if (current != null && current != this) {
            current.dismiss();
        }
        current = this;
        shown = true;
        if (targetParent != null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            if (view.getParent() == null) {
                // The bar is added at once, without the library's slide-in animation, so the
                // timeout below starts now rather than after the animation ends.
                targetParent.addView(view, lp);
            }
        } else {
            toast = Toast.makeText(context, messageView.getText(),
                    duration == LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
            toast.show();
        }
        handler.removeCallbacks(hideRunnable);
        if (duration != LENGTH_INDEFINITE) {
            int ms = duration == LENGTH_SHORT ? SHORT_DURATION_MS : duration == LENGTH_LONG ? LONG_DURATION_MS : duration;
            handler.postDelayed(hideRunnable, ms);
        }
    }

    public void dismiss() {
        handler.removeCallbacks(hideRunnable);
        if (!shown) return;
        shown = false;
        if (current == this) {
            current = null;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
