package unnamed;

import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Base of SeekBarTickMarkHelper: holds the progress bar whose attributes are loaded.
 */
public class ProgressBarTiler {

    public final ProgressBar progressBar;

    public ProgressBarTiler(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void loadAttributes(AttributeSet attrs, int defStyleAttr) {
    }
}
