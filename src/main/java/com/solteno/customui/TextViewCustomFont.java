/*
 * Gives a text view one of three font faces from the app assets, picked by the typefaceStyle
 * attribute, and fades it in or out when its visibility changes. The constructor sets the face and
 * loads two platform fade animations. setVisibility then plays one of those animations and flips
 * the enabled state before it applies the new visibility.
 */
package com.solteno.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatTextView;

import com.welrovan.pocolauncher.R;

public class TextViewCustomFont extends AppCompatTextView {
    /**
     * Both are public and null-checked in setVisibility, so setting either one to null turns that
     * fade off.
     */
    public Animation fadeInAnimation, fadeOutAnimation;

    public TextViewCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface typeface;
        if (attrs != null) {
            // The typed array is recycled only after the face is applied, once the attribute has
            // been read.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewCustomFont);
            // An unset attribute reads as 0, so the medium face is the default.
            switch (a.getInt(R.styleable.TextViewCustomFont_typefaceStyle, 0)) {
                case 0:
                    // Medium
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFProTextMedium.otf");
                    break;

                case 1:
                    // Light
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFProTextLight.otf");
                    break;

                case 2:
                    // Ultra Light
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFProTextUltralight.otf");
                    break;

                // Values other than 0, 1 or 2 fall back to the medium face, the same as the unset
                // case.
                default:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFProTextMedium.otf");
                    break;
            }

            setTypeface(typeface);
            a.recycle();
        } else {
            // Views built without an attribute set, such as ones created in code, also get the
            // medium face.
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SFProTextMedium.otf"));
        }

        // Each view loads these once from the platform fade resources and reuses them on every
        // visibility change.
        fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
    }

    @Override public void setVisibility(int visibility) {
        // Repeating the current visibility skips the animation and the enabled change; any value
        // other than VISIBLE counts as hiding.
        if (getVisibility() == visibility) {} else if (visibility == VISIBLE) {
            setEnabled(true);
            if (fadeInAnimation != null) {
                startAnimation(fadeInAnimation);
            }
        } else {
            setEnabled(false);
            if (fadeOutAnimation != null) {
                startAnimation(fadeOutAnimation);
            }
        }
        // Runs on every call, repeats included, so the base view always gets the requested value
        // after any animation has started.
        super.setVisibility(visibility);
    }
}
