package unnamed;

import android.content.Context;
import android.os.Parcelable;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.SubMenuBuilder;

/**
 * Presents a menu built by MenuBuilder and reports open and close events back through a callback.
 */
public interface MenuPresenter
{
    public interface PresenterCallback {

        /**
         * allMenusAreClosing is true when the whole menu tree is closing rather than only this
         * menu.
         */
        void onMenuClosed(MenuBuilder menu, boolean allMenusAreClosing);

        boolean onSubMenuOpened(MenuBuilder subMenu);
    }

    void initForMenu(Context context, MenuBuilder menu);

    void onMenuClosed(MenuBuilder menu, boolean allMenusAreClosing);

    boolean onSubMenuSelected(SubMenuBuilder menu);

    int getId();

    /**
     * The state returned here is what restoreState receives later.
     */
    Parcelable saveState();

    void restoreState(Parcelable state);

    void setUpdateEnabled(boolean enabled);

    void setCallback(PresenterCallback cb);

    boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item);

    boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item);

    boolean isVisible();
}
