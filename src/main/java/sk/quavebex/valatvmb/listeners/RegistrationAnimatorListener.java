package sk.quavebex.valatvmb.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Shows its view when a fade in starts and hides it when a fade out ends, so that only the
 * current registration step takes input.
 */
public class RegistrationAnimatorListener extends AnimatorListenerAdapter {

    private final View view;
    private boolean faded;

    public RegistrationAnimatorListener(View view) {
        this.view = view;
    }

    public void setFaded(boolean faded) {
        this.faded = faded;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (!faded) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (faded) {
            view.setVisibility(View.GONE);
        }
    }
}
