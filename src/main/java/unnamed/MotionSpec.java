/*
 * Turns animator resources into per-property motion data: each ObjectAnimator contributes its
 * value holders and a timing of delay, duration, interpolator and repeat settings, keyed by
 * property name. fromTypedArray resolves a styled attribute to a resource id, fromResource
 * inflates it and unwraps a set, and fromAnimators fills the two maps that getTiming later reads.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.collection.SimpleArrayMap;

import com.google.android.material.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

public class MotionSpec
{
    public final SimpleArrayMap<String, MotionTiming> timings = new SimpleArrayMap<>();
    public final SimpleArrayMap<String, PropertyValuesHolder[]> propertyValues = new SimpleArrayMap<>();

    /**
     * Throws IllegalArgumentException on the first animator that is not an ObjectAnimator; if two
     * animators target the same property, the later one replaces the earlier in both maps.
     */
    public static MotionSpec fromAnimators(List<Animator> animators) {
        final MotionSpec spec = new MotionSpec();
        for (int i = 0, size = animators.size(); i < size; i++) {
            final Animator animator = animators.get(i);
            if (!(animator instanceof ObjectAnimator)) {
                throw new IllegalArgumentException("Animator must be an ObjectAnimator: " + animator);
            }
            final ObjectAnimator objectAnimator = (ObjectAnimator) animator;
            spec.propertyValues.put(objectAnimator.getPropertyName(), objectAnimator.getValues());
            final SimpleArrayMap<String, MotionTiming> timings = spec.timings;
            String propertyName = objectAnimator.getPropertyName();
            long startDelay = objectAnimator.getStartDelay();
            long duration = objectAnimator.getDuration();
            TimeInterpolator timeInterpolator = objectAnimator.getInterpolator();
            // Interpolators are mapped to Material curves: null or AccelerateDecelerate becomes
            // fast-out-slow-in, Accelerate becomes fast-out-linear-in, Decelerate becomes
            // linear-out-slow-in, and any other type is kept unchanged. For example an animator
            // with an AccelerateInterpolator ends up with FAST_OUT_LINEAR_IN.
            if ((!(timeInterpolator instanceof AccelerateDecelerateInterpolator)) && timeInterpolator != null) {
                if (timeInterpolator instanceof AccelerateInterpolator)
                    timeInterpolator = AnimationUtils.FAST_OUT_LINEAR_IN_INTERPOLATOR;
                else if (timeInterpolator instanceof DecelerateInterpolator)
                    timeInterpolator = AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR;
            }
            else timeInterpolator = AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR;
            final MotionTiming value = new MotionTiming(startDelay, duration, timeInterpolator);
            value.repeatCount = objectAnimator.getRepeatCount();
            value.repeatMode = objectAnimator.getRepeatMode();
            timings.put(propertyName, value);
        }
        return spec;
    }

    /**
     * Throws IllegalArgumentException when no timing is stored for the key, so callers must only
     * ask for properties present in the inflated animators.
     */
    public MotionTiming getTiming(String key) {
        boolean containsKey = (timings.getOrDefault(key, null) != null);
        if (!containsKey) {
            throw new IllegalArgumentException();
        }
        return timings.getOrDefault(key, null);
    }

    /**
     * Returns null when the attribute is absent or resolves to resource id 0, otherwise delegates
     * to fromResource.
     */
    public static MotionSpec fromTypedArray(Context context, TypedArray typedArray, int animatorSetId) {
        if (!typedArray.hasValue(animatorSetId)) {
            return null;
        }
        final int resourceId = typedArray.getResourceId(animatorSetId, 0);
        if (resourceId != 0) {
            return fromResource(context, resourceId);
        }
        return null;
    }

    public static MotionSpec fromResource(Context context, int animatorId) {
        try {
            Animator animator = AnimatorInflater.loadAnimator(context, animatorId);
            // Only direct children of a set are used; a nested set is an AnimatorSet rather than
            // an ObjectAnimator, so fromAnimators throws and the catch below turns that into null.
            if (animator instanceof AnimatorSet) {
                return fromAnimators(((AnimatorSet) animator).getChildAnimations());
            }

            if (animator != null) {
                final ArrayList<Animator> arrayList = new ArrayList<>();
                arrayList.add(animator);
                return fromAnimators(arrayList);
            }
        }
        catch (Exception ignored) {
            Integer.toHexString(animatorId);
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MotionSpec)) {
            return false;
        }
        final MotionSpec motionSpec = (MotionSpec) obj;
        // Equality and hash use only the timings map; the property value holders are not compared.
        return timings.equals(motionSpec.timings);
    }

    @Override
    public int hashCode() {
        return timings.hashCode();
    }

    @Override
    public String toString() {
        return "\n" + MotionSpec.class.getName() + "{" + Integer.toHexString(System.identityHashCode(this)) + " timings: " + timings + "}\n";
    }

    /**
     * Delay, duration and interpolator of one property's animation, with its repeat settings.
     */
    public static class MotionTiming {
        public final long delay;
        public final long duration;
        public final TimeInterpolator interpolator;
        /**
         * Repeat settings are not constructor arguments and are filled in after construction by
         * fromAnimators.
         */
        public int repeatCount;
        public int repeatMode;

        public MotionTiming(long delay, long duration, TimeInterpolator interpolator) {
            this.delay = delay;
            this.duration = duration;
            this.interpolator = interpolator;
        }
    }
}
