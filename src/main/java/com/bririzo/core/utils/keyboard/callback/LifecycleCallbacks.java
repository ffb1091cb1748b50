/*
 * Watches activities as they resume and, for the first one whose content tree holds at least one
 * KeyboardInputListener view, attaches a global-layout listener to its decor view. On each layout
 * pass the listener compares the visible window height with the height from the previous pass and
 * reports a keyboard height, or zero, to the registered KeyboardListener. Once a decor view is
 * watched, later resumes are ignored until that same activity is destroyed, which detaches the
 * listener and clears the reference.
 */
package com.bririzo.core.utils.keyboard.callback;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bririzo.core.edit.KeyboardInputListener;
import com.bririzo.core.utils.keyboard.listener.KeyboardListener;

public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Non-null means an activity is being watched; onActivityResumed returns early while it is
     * set, so only one decor view carries the listener at a time.
     */
    private volatile View decorView;
    private Window window;
    private WindowInsetsControllerCompat controller;
    /**
     * Pixel threshold that a change in visible height must exceed to count as the keyboard showing
     * or hiding.
     */
    public final  int MIN_KEYBOARD_HEIGHT_PX = 100;
    private KeyboardListener keyboardListener;

    public View getDecorView() {
        return decorView;
    }

    public Window getWindow() {
        return window;
    }

    public WindowInsetsControllerCompat getController() {
        return controller;
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    // Counts the KeyboardInputListener views anywhere below the given view.
    public int traverseViewGroup(View view) {
        int count = 0;
        if (view == null){
            return count;
        }

        // The root view itself is never counted, only its descendants.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                View childView = ((ViewGroup)view).getChildAt(i);
                if (childView instanceof KeyboardInputListener) {
                    count++;
                }

                // A child that is both a KeyboardInputListener and a ViewGroup is counted and also
                // searched, so nested listener views each add one.
                if (childView instanceof ViewGroup) {
                    count += traverseViewGroup(((ViewGroup)view).getChildAt(i));
                }
            }
        }
        return count;
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if (decorView != null){
            return;
        }
        // If the content view is not found, traverseViewGroup returns 0 and no listener is
        // attached.
        int count = traverseViewGroup(activity.findViewById(android.R.id.content));
        if (count > 0) {
            decorView = activity.getWindow().getDecorView();
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        }
    }

    // Detects the soft keyboard showing or hiding from changes of the visible window height.
    public final  ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

        private final Rect windowVisibleDisplayFrame = new Rect();
        // Starts at 0, so the first layout pass only records a baseline and reports nothing.
        private int lastVisibleDecorViewHeight;

        @Override
        public void onGlobalLayout() {
            if (decorView == null) {
                return;
            }
            decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
            final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

            if (lastVisibleDecorViewHeight != 0) {
                // Example: last height 2000, now 1200; since 2000 > 1300 the keyboard counts as
                // shown, and with a decor height of 2200 and visible bottom of 1200 the reported
                // height is 1000.
                if (lastVisibleDecorViewHeight > visibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX) {
                    final int currentKeyboardHeight = decorView.getHeight() - windowVisibleDisplayFrame.bottom;
                    if (keyboardListener != null) {
                        keyboardListener.onKeyBoardHeightChange(currentKeyboardHeight, windowVisibleDisplayFrame.bottom);
                    }
                } else if (lastVisibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX < visibleDecorViewHeight) {
                    if (keyboardListener != null) {
                        keyboardListener.onKeyBoardHeightChange(0, 0);
                    }
                }
            }
            // Updated on every pass, so each comparison is against the immediately preceding
            // layout.
            lastVisibleDecorViewHeight = visibleDecorViewHeight;
        }
    };


    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // State is cleared only when the destroyed activity is the watched one, and the listener
        // is removed before the reference is dropped.
        if (decorView == activity.getWindow().getDecorView()) {
            if (decorView != null) {
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            }
            window = null;
            decorView = null;
            controller = null;
        }
    }

}
