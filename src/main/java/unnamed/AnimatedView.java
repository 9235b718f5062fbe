package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.welrovan.pocolauncher.R;

/**
 * Strobe sub-panel: while it is shown, a blinking icon repeats every interval ms and its
 * ViewAnimationListener switches the torch on and off with it. Closing the panel stops the strobe
 * and turns the torch off.
 */
public class AnimatedView extends FadeConstraintLayout {

    public String tag = "AnimatedView";
    public CameraFlashController flashController;
    public AnimationHandler animationHandler;
    /**
     * interval is read only when the view attaches, so a later change takes effect on the next
     * attach.
     */
    public int interval = 100;
    public boolean torchOn = true;
    public ImageView strobeView;
    public Animation strobe;

    public AnimatedView(Context context) {
        super(context);
        setId(R.id.layout_flash_expanded);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Only one controller is created. The other field stays null.
        if (Build.VERSION.SDK_INT >= 23)
            flashController = new CameraFlashController(context);
        else
            animationHandler = new AnimationHandler();
        strobeView = new ImageView(context);
        strobeView.setImageResource(R.drawable.ic_flash_on);
        addView(strobeView, BrightnessPermissionView.centered());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attach starts over with torchOn true and a fresh animation.
        torchOn = true;
        strobe = new AlphaAnimation(1.0f, 0.2f);
        // One fade lasts interval ms. REVERSE with INFINITE repeats 1.0 to 0.2 and back, so a full
        // blink at the default 100 takes 200 ms.
        strobe.setDuration(interval);
        strobe.setRepeatMode(Animation.REVERSE);
        strobe.setRepeatCount(Animation.INFINITE);
        strobe.setAnimationListener(new ViewAnimationListener(this));
        strobeView.startAnimation(strobe);
    }

    @Override
    public void onDetachedFromWindow() {
        // Ending the animation turns the torch off. The strobe view, detached first, has already
        // dropped it without ending it, so it is cancelled here.
        strobe.cancel();
        super.onDetachedFromWindow();
    }
}
