/*
 * Shifts a view along with the soft keyboard while the keyboard inset animates, translating it by
 * the keyboard inset minus the system bar insets.
 */
package com.bririzo.core.utils.keyboard.callback;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bririzo.core.utils.keyboard.UiType;

import java.util.List;

public class ViewAutoMoveCallback extends WindowInsetsAnimationCompat.Callback {

    private final View view;

    public ViewAutoMoveCallback(int dispatchMode, View view) {
        super(dispatchMode);
        this.view = view;
    }

    /**
     * Set only by an animation whose type mask includes the keyboard, so onProgress moves the view
     * only during keyboard animations.
     */
    private boolean deferredInsets = false;

    @Override
    public void onPrepare(@NonNull WindowInsetsAnimationCompat animation) {
        if ((animation.getTypeMask() & UiType.KEYBOARD) != 0) {
            deferredInsets = true;
        }
    }

    @NonNull
    @Override
    public WindowInsetsCompat onProgress(@NonNull WindowInsetsCompat insets, @NonNull List<WindowInsetsAnimationCompat> runningAnimations) {
        if (deferredInsets && view != null) {
            Insets typesInset = insets.getInsets(UiType.KEYBOARD);
            Insets otherInset = insets.getInsets(UiType.ALL_BARS);
            Insets subtract = Insets.subtract(typesInset, otherInset);
            // Clamps each side at zero. Example: keyboard bottom 900 and bars bottom 100 give
            // bottom 800, so translationY becomes -800 and the view moves up.
            Insets diff = Insets.max(subtract, Insets.NONE);
            view.setTranslationX(diff.left - diff.right);
            view.setTranslationY(diff.top - diff.bottom);
        }
        return insets;
    }

    @Override
    public void onEnd(@NonNull WindowInsetsAnimationCompat animation) {
        // Cleared only when a keyboard animation ends, not when another inset animation finishes
        // first.
        if (deferredInsets && (animation.getTypeMask() & UiType.KEYBOARD) != 0) {
            deferredInsets = false;
        }
    }
}
