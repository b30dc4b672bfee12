/*
 * Animation listener for the ad bar's slide. A show animation makes the bar visible as it starts;
 * at the end the top margin takes the final position, a hide animation sets the bar to GONE, and
 * the shown flag is updated.
 */
package com.dalvenor.app.Adview;

import android.view.View;

import com.nineoldandroids.animation.Animator;

/** When the ad bar's slide ends: its margin takes the new place, and it shows or hides. */
class SlideAnimatorListener implements Animator.AnimatorListener {
    private final AdadView view;
    private final boolean hide;
    private final boolean show;
    private final int top;

    SlideAnimatorListener(AdadView view, boolean hide, boolean show, int top) {
        this.view = view;
        this.hide = hide;
        this.show = show;
        this.top = top;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Made visible at the start so the slide-in itself can be seen.
        if (show)
            view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The margin puts the bar at its final place in the layout once the animation is over.
        view.setTopMargin(top);
        if (hide)
            view.setVisibility(View.GONE);
        // shown depends only on hide, so an animation with both flags false still marks the bar
        // shown.
        view.shown = !hide;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
