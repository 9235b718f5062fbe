/*
 * Base for popup menu presenters that combines the ShowableListMenu, MenuPresenter and item-click
 * roles, leaves the popup setup methods abstract for subclasses, and supplies static helpers that
 * size a list and detect icons. A click on a list row is routed back to the MenuBuilder behind the
 * list's adapter, and this presenter is passed along with it. The MenuPresenter methods for id,
 * context initialisation and action views return fixed results.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.ShowableListMenu;

public abstract class AbstractMenuPresenter implements ShowableListMenu, MenuPresenter,
        AdapterView.OnItemClickListener {

    public Rect bounds;

    /**
     * Fixed at true here, so onItemClick passes flag value 0; a subclass that overrides this to
     * return false makes clicks pass 4 instead.
     */
    public boolean isAnchoredRight() {
        return true;
    }

    public abstract void initForMenu(MenuBuilder menu);
    public abstract void setAnchorView(View anchorView);
    public abstract void setForceShowIcon(boolean b);
    public abstract void setHorizontalOffset(int mHorizontalOffset);
    public abstract void setVerticalOffset(int mVerticalOffset);
    public abstract void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener);
    public abstract void setOverlapAnchor(boolean b);
    public abstract void setDropDownGravity(int gravity);

    @Override
    public int getId() {
        return 0;
    }

    /**
     * Ignores both arguments; subclasses implement the abstract initForMenu(MenuBuilder) instead.
     */
    @Override
    public void initForMenu(Context context, MenuBuilder menu) {
    }

    /**
     * Returning false reports that this presenter expanded no action view.
     */
    @Override
    public boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    /**
     * Returning false reports that this presenter collapsed no action view.
     */
    @Override
    public boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuBuilder menuBuilder;
        final ListAdapter adapter = (ListAdapter) parent.getAdapter();
        MenuAdapter menuItemAdapter;
        // A list with header or footer views wraps its adapter in a HeaderViewListAdapter, so the
        // MenuAdapter is unwrapped to reach its menu, while the clicked item comes from the outer
        // adapter, whose positions match the ones the list reports.
        if (adapter instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) adapter;
            menuItemAdapter = (MenuAdapter) headerAdapter.getWrappedAdapter();
        } else {
            menuItemAdapter = (MenuAdapter) adapter;
        }
        menuBuilder = menuItemAdapter.getAdapterMenu();
        final MenuItem item = (MenuItem) adapter.getItem(position);
        // 0 when anchored right, else 4; the value goes to performItemAction together with this
        // presenter.
        final int flags = isAnchoredRight() ? 0 : 4;
        menuBuilder.performItemAction(item, this, flags);
    }

    /**
     * Returns the widest measured row, or returnMaxValue as soon as any row reaches it; an empty
     * adapter gives 0. For widths 120, 300 and 180 with a cap of 250, the second row returns 250
     * and the third is never measured.
     */
    public static int measureContentWidth(ListAdapter adapter, ViewGroup parent, Context context,
                            int returnMaxValue) {
        int maxWidth;
        View itemView = null;
        int itemType = 0;
        // UNSPECIFIED specs let each row report its natural size.
        int widthMode = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMode = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = adapter.getCount();
        maxWidth = 0;
        FrameLayout frameLayout = null;
        for (int i = 0; i < count; i++) {
            int positionType = adapter.getItemViewType(i);
            // A recycled view is reused only while the view type stays the same; a new type passes
            // null, so the adapter must create a fresh view.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }
            // One FrameLayout is created lazily and serves as the parent for every getView call.
            if (frameLayout == null) {
                frameLayout = new FrameLayout(context);
            }
            itemView = adapter.getView(i, itemView, frameLayout);
            itemView.measure(widthMode, heightMode);
            int itemWidth = itemView.getMeasuredWidth();
            if (itemWidth >= returnMaxValue) {
                return returnMaxValue;
            } else if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }

        return maxWidth;
    }

    /**
     * True as soon as one visible item has an icon; hidden items with icons are ignored, and an
     * empty menu gives false.
     */
    public static boolean hasVisibleIcons(MenuBuilder menuBuilder) {
        int menuSize = menuBuilder.size();
        for (int i = 0; i < menuSize; i++) {
            MenuItem menuItem = menuBuilder.getItem(i);
            if (menuItem.isVisible() && menuItem.getIcon() != null) {
                return true;
            }
        }
        return false;
    }
}
