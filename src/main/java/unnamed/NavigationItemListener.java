/*
 * Menu callback that maps navigation drawer item ids to actions on the hosting MainActivity: the
 * tutorial entry opens the tutorial video and three other entries open fixed web pages.
 */
package unnamed;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.material.navigation.NavigationView;
import com.welrovan.pocolauncher.MainActivity;
import com.welrovan.pocolauncher.R;

public class NavigationItemListener implements MenuBuilder.Callback
{
    public final NavigationView navigationView;

    @Override
    public void onMenuModeChange(MenuBuilder menu) { }

    /**
     * Returns true only for the four handled ids, and false for any other id or when the view has
     * no context.
     */
    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // Only a MainActivity may hold the view; any other type throws ClassCastException.
        if (navigationView.getContext() != null) {
            MainActivity mainActivity = (MainActivity)navigationView.getContext();
            boolean handled = true;
            if (mainActivity == null) {
                throw null;
            } else if (item.getItemId() == R.id.nav_how_to_use) {
                mainActivity.openTutorialVideo();
            } else if (item.getItemId() == R.id.nav_menu_web) {
                mainActivity.openUrl("https://blog.example");
            } else if (item.getItemId() == R.id.nav_menu_about) {
                mainActivity.openUrl("https://blog.example/2017/06/assistive-touch.html");
            } else if (item.getItemId() == R.id.nav_menu_policy) {
                mainActivity.openUrl("https://blog.example/2016/06/assistive-touch-policy.html");
            } else {
                handled = false;
            }
            if (handled) {
                return true;
            }
        }
        return false;
    }

    /**
     * The view is kept so its context can be resolved to the activity at selection time rather
     * than at construction.
     */
    public NavigationItemListener(final NavigationView navigationView) {
        this.navigationView = navigationView;
    }
}
