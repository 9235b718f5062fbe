/*
 * Supplies the intro pager with one inflated text page per entry in pages. Each page is added to
 * the container when the pager asks for that position and removed when the pager discards it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.welrovan.pocolauncher.R;

/**
 * The first-run intro: one page per text, shown over the pager's blended colour.
 */
public class IntroPagerAdapter extends PagerAdapter {

    public final Context context;
    public int[] pages = new int[]{R.string.intro_page1, R.string.intro_page2, R.string.intro_page3};

    public IntroPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the page is added explicitly below, and instantiateItem
        // must add it itself.
        View page = LayoutInflater.from(context).inflate(R.layout.intro_page, container, false);
        ((TextView) page.findViewById(R.id.intro_text)).setText(pages[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key that instantiateItem returns, so an identity comparison
        // is enough.
        return view == object;
    }
}
