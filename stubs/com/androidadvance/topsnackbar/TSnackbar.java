/*
 * Stand-in for TSnackbar (com.androidadvance.topsnackbar, "topsnackbar"), which no registry serves:
 * a bar that shows a text at the top of the given view's window content for a given time.
 */
package com.androidadvance.topsnackbar;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TSnackbar {
    /** How long the bar shows, in milliseconds. */
    public static final int LENGTH_LONG = 2750;

    private static final int BACKGROUND_COLOR = 0xFF323232;

    private final ViewGroup mParent;
    private final FrameLayout mView;
    private final int mDuration;

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        mParent = parent;
        mDuration = duration;
        mView = new FrameLayout(parent.getContext());
        mView.setBackgroundColor(BACKGROUND_COLOR);
        TextView textView = new TextView(parent.getContext());
        textView.setId(R.id.snackbar_text);
        textView.setText(text);
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        mView.addView(textView);
    }

    /**
     * The bar goes on top of the nearest FrameLayout at or above view (the window's content view).
     */
    public static TSnackbar make(View view, int resId, int duration) {
        View parent = view;
        while (!(parent instanceof FrameLayout) && parent.getParent() instanceof View) {
            parent = (View) parent.getParent();
        }
        return new TSnackbar((ViewGroup) parent, view.getResources().getText(resId), duration);
    }

    public View getView() {
        return mView;
    }

    public void show() {
        mParent.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mView.postDelayed(() -> mParent.removeView(mView), mDuration);
    }
}
