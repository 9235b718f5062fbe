/*
 * Adds tick mark support to a SeekBar on top of ProgressBarTiler. It reads the thumb, tick mark
 * drawable and tick tint attributes from the AppCompatSeekBar styleable, keeps the tick drawable
 * attached to the seek bar and tinted, and draws one tick per step across the track.
 * loadAttributes is the only place here that sets the drawable, so drawTickMarks shows nothing
 * until it has run. The tint is applied when the drawable is set and again once all attributes are
 * read.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.R;
import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

public class SeekBarTickMarkHelper extends ProgressBarTiler {

    public final SeekBar seekBar;
    public Drawable tickMarkDrawable;
    public ColorStateList tickMarkTintList = null;
    public PorterDuff.Mode tickMarkTintMode = null;
    /**
     * These flags record whether a tint or mode was given at all, so an explicitly set null tint
     * list is still applied.
     */
    public boolean hasTickMarkTint = false;
    public boolean hasTickMarkTintMode = false;

    public SeekBarTickMarkHelper(SeekBar seekBar) {
        super(seekBar);
        this.seekBar = seekBar;
    }

    @Override
    public void loadAttributes(AttributeSet attrs, int defStyleAttr) {
        // The superclass reads its own attributes first; this method then adds the
        // SeekBar-specific ones.
        super.loadAttributes(attrs, defStyleAttr);
        TintTypedArray attributes = TintTypedArray.obtainStyledAttributes(seekBar.getContext(), attrs,
                R.styleable.AppCompatSeekBar, defStyleAttr, 0);
        // A null result leaves the SeekBar's current thumb in place.
        Drawable drawable = attributes.getDrawableIfKnown(R.styleable.AppCompatSeekBar_android_thumb);
        if (drawable != null) {
            seekBar.setThumb(drawable);
        }
        setTickMarkDrawable(attributes.getDrawable(R.styleable.AppCompatSeekBar_tickMark));
        if (attributes.hasValue(R.styleable.AppCompatSeekBar_tickMarkTintMode)) {
            // parseTintMode falls back to the current mode for a value it does not recognise, such
            // as the -1 default.
            tickMarkTintMode = DrawableUtils.parseTintMode(
                    attributes.getInt(R.styleable.AppCompatSeekBar_tickMarkTintMode, -1), tickMarkTintMode);
            hasTickMarkTintMode = true;
        }
        if (attributes.hasValue(R.styleable.AppCompatSeekBar_tickMarkTint)) {
            tickMarkTintList = attributes.getColorStateList(R.styleable.AppCompatSeekBar_tickMarkTint);
            hasTickMarkTint = true;
        }
        // applyTickMarkTint runs here because setTickMarkDrawable tinted before the tint
        // attributes had been read.
        attributes.recycle();
        applyTickMarkTint();
    }

    /**
     * The old drawable's callback is cleared so it stops invalidating the seek bar. The new one
     * gets the seek bar as callback, its layout direction, its current state and the tint, and the
     * view is redrawn even when the drawable is null.
     */
    private void setTickMarkDrawable(Drawable drawable) {
        if (tickMarkDrawable != null) {
            tickMarkDrawable.setCallback(null);
        }
        tickMarkDrawable = drawable;
        if (drawable != null) {
            drawable.setCallback(seekBar);
            DrawableCompat.setLayoutDirection(drawable, ViewCompat.getLayoutDirection(seekBar));
            if (drawable.isStateful()) {
                drawable.setState(seekBar.getDrawableState());
            }
            applyTickMarkTint();
        }
        seekBar.invalidate();
    }

    public final void applyTickMarkTint() {
        if (tickMarkDrawable != null && (hasTickMarkTint || hasTickMarkTintMode)) {
            // mutate keeps the tint from reaching other drawables that share the same constant
            // state, and the wrapped drawable replaces the field so later tint calls act on it.
            tickMarkDrawable = DrawableCompat.wrap(tickMarkDrawable.mutate());
            if (hasTickMarkTint) {
                DrawableCompat.setTintList(tickMarkDrawable, tickMarkTintList);
            }
            if (hasTickMarkTintMode) {
                DrawableCompat.setTintMode(tickMarkDrawable, tickMarkTintMode);
            }
            // Tinting can depend on state, so the seek bar's drawable state is pushed again after
            // tinting.
            if (tickMarkDrawable.isStateful()) {
                tickMarkDrawable.setState(seekBar.getDrawableState());
            }
        }
    }

    public void drawTickMarks(Canvas canvas) {
        if (tickMarkDrawable != null) {
            // Ticks are drawn only when max is above 1, and max N yields N + 1 ticks, one at each
            // end of the track.
            int count = seekBar.getMax();
            if (count > 1) {
                int w = tickMarkDrawable.getIntrinsicWidth();
                int h = tickMarkDrawable.getIntrinsicHeight();
                // Drawables report -1 when they have no intrinsic size, and a negative size falls
                // back to a half-size of 1, giving 2x2 bounds centred on the origin.
                int halfW = w >= 0 ? w / 2 : 1;
                int halfH = h >= 0 ? h / 2 : 1;
                tickMarkDrawable.setBounds(-halfW, -halfH, halfW, halfH);
                // Spacing divides the padded track width by max. Width 220 with padding 10 on each
                // side and max 4 gives 50, placing ticks at x 10, 60, 110, 160 and 210 along the
                // vertical centre.
                float spacing = ((float) (seekBar.getWidth() - seekBar.getPaddingLeft()
                        - seekBar.getPaddingRight())) / ((float) count);
                // The canvas is translated once per tick and restored to the saved count
                // afterwards, so later drawing is unaffected.
                int saveCount = canvas.save();
                canvas.translate((float) seekBar.getPaddingLeft(),
                        (float) (seekBar.getHeight() / 2));
                for (int i = 0; i <= count; i++) {
                    tickMarkDrawable.draw(canvas);
                    canvas.translate(spacing, 0.0f);
                }
                canvas.restoreToCount(saveCount);
            }
        }
    }
}
