/*
 * A FrameLayout that inflates adad_view with a close button and a remove-ads button, then parks
 * itself just inside or just below the bottom of the screen. show puts its top edge at screen
 * height minus height, and hide puts it at screen height plus height. Each moves there either by
 * animating the "y" property or at once by setting a RelativeLayout top margin. The parent must
 * therefore be a RelativeLayout. The status value is static, shared by every instance.
 */
package com.dalvenor.app.Adview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.dalvenor.app.R;
import com.dalvenor.app.util.AppUtils;

public class AdadView extends FrameLayout {
    Context context;

    /**
     * These constants and status are static, so one value is shared across all AdadView instances.
     */
    public static int STATE_1 = 1;
    public static int STATE_2 = 2;
    public static int STATE_3 = 3;

    public static int getStatus() {
        return status;
    }

    public static void setStatus(int status) {
        AdadView.status = status;
    }

    private static int status ;


    public AdadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public AdadView(Context context) {
        this(context, null);
    }

    public AdadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    boolean shown = false;
    /**
     * This is the offset used by both show and hide: 115 passed through AppUtils.toPixels.
     */
    private int height = AppUtils.toPixels(115.0F);
    private ImageButton closeButton;
    private TextView removeAdsButton;

    boolean initialized = false;

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.adad_view, this, true);

        closeButton = (ImageButton) findViewById(R.id.close);
        removeAdsButton = (TextView) findViewById(R.id.remove_ads_button);

        closeButton.setOnClickListener(new CloseClickListener(this));
        removeAdsButton.setOnClickListener(new RemoveAdsClickListener(this));

    }

    public void show(boolean animate) {
        // For example, a screen height of 1920 and a height of 300 give a top of 1620, leaving the
        // last 300 pixels visible.
        int top = AppUtils.getScreenHeight(context) - height ;
        if (animate) {
            animate(top, 1000, false, false);
        } else {
            setTopMargin(top);
        }
        // shown flips at once, even while an animation is still moving the view.
        shown = true;
    }

    public void hide() {
        hide(false);
    }

    public void hide(boolean animate) {
        // With the same numbers, the top becomes 2220, so the whole view sits below the screen.
        int top = AppUtils.getScreenHeight(context) + height;
        if (animate) {
            animate(top, 1000, false, true);
        } else {
            setTopMargin(top);
        }
        shown = false;
    }

    // Slides the view vertically to the given position.
    private void animate(int top, int duration, boolean show, boolean hide) {
        // The target is the absolute y, and SlideAnimatorListener gets the show and hide flags and
        // the target. show passes false for both, while hide passes true for hide.
        ObjectAnimator transitionAnimator = ObjectAnimator.ofFloat(this, "y", new float[]{top});
        transitionAnimator.addListener(new SlideAnimatorListener(this, hide, show, top));
        transitionAnimator.setDuration(duration);
        transitionAnimator.setInterpolator(new DecelerateInterpolator());
        transitionAnimator.start();
    }

    void setTopMargin(int margin) {
        // An earlier "y" animation leaves a translation on the view. Clearing it first makes the
        // margin alone decide the position.
        ViewHelper.setTranslationY(this, 0.0F);
        // This cast throws ClassCastException unless the parent supplies
        // RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        lp.topMargin = margin;
        setLayoutParams(lp);
    }
}
