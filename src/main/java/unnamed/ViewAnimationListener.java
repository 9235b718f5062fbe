package unnamed;

import android.os.Build;
import android.view.animation.Animation;

public class ViewAnimationListener implements Animation.AnimationListener {

    public final AnimatedView owner;

    public ViewAnimationListener(AnimatedView owner) {
        this.owner = owner;
    }

    // From API 23 on the flash controller is used, below that the legacy camera.
    @Override
    public void onAnimationStart(Animation animation) {
        // Android M added the camera torch API, so older releases drive the flash through the
        // legacy camera instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraFlashController flashController = owner.flashController;
            if (flashController != null) {
                flashController.setTorch(true);
            }
        } else {
            AnimationHandler animationHandler = owner.animationHandler;
            if (animationHandler != null) {
                animationHandler.setFlash(true, owner.interval);
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraFlashController flashController = owner.flashController;
            if (flashController != null) {
                flashController.setTorch(false);
            }
        } else {
            AnimationHandler animationHandler = owner.animationHandler;
            if (animationHandler != null) {
                animationHandler.stopFlash();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Each repeat flips the state, so the light alternates between on and off on every cycle,
        // and the new value is pushed to whichever path the SDK check selects.
        owner.torchOn = !owner.torchOn;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraFlashController flashController = owner.flashController;
            if (flashController != null) {
                flashController.setTorch(owner.torchOn);
            }
        } else {
            AnimationHandler animationHandler = owner.animationHandler;
            if (animationHandler != null) {
                // The legacy camera path also receives the owner's interval, while the torch path only
                // takes on or off.
                animationHandler.setFlash(owner.torchOn, owner.interval);
            }
        }
    }
}
