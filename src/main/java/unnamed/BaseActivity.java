package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Goes back without the window transition.
     */
    public void onBackPressedNoAnim() {
        super.onBackPressed();
        // This must follow onBackPressed. (0, 0) disables both the enter and the exit animation.
        overridePendingTransition(0, 0);
    }
}
