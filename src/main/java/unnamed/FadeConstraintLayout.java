/*
 * A ConstraintLayout that fades in and plays a short haptic pulse when attached to a window, and
 * disables itself and fades out when detached. The constructor loads both fade animations and
 * registers the layout as their listener, so each one is cleared from the view once it finishes.
 */
package unnamed;

import android.content.Context;
import android.os.Vibrator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welrovan.pocolauncher.R;

public class FadeConstraintLayout extends ConstraintLayout implements Animation.AnimationListener
{
    public String logTag;
    public Vibrator vibrator;
    public Animation fadeInAnimation;
    public Animation fadeOutAnimation;

    private void startFadeIn() {
        if (fadeInAnimation != null) {
            this.startAnimation(fadeInAnimation);
        }
    }

    private void startFadeOut() {
        if (fadeOutAnimation != null) {
            this.startAnimation(fadeOutAnimation);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clearing the finished animation removes it from the view so it no longer drives the
        // view's drawing.
        this.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        boolean vibrated = false;
        // Any Throwable, including a null vibrator or a device without these vendor haptic
        // methods, is caught so attaching still completes.
        try {
            if (vibrator.semIsHapticSupported()) {
                vibrator.semVibrate(50025, -1, null, Vibrator.SemMagnitudeTypes.TYPE_TOUCH);
                vibrated = true;
            }
        } catch (Throwable t) {
            t.getMessage();
        }

        // Fall back to a background task when the haptic vibration was not played
        if (!vibrated) {
            try {
                new Thread(new VibrateTask(this)).start();
            } catch (Throwable e) {
                e.getMessage();
            }
        }

        // Re-enables on every attach, undoing the disable done on detach.
        this.setEnabled(true);
        this.startFadeIn();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.setEnabled(false);
        this.startFadeOut();
    }

    public FadeConstraintLayout(Context context) {
        super(context);
        this.logTag = "ConstraintLayoutFade";
        // getSystemService may return null here; the attach path tolerates that through its catch
        // blocks.
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in_0);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out_0);
        fadeInAnimation.setAnimationListener(this);
        fadeOutAnimation.setAnimationListener(this);
    }
}
