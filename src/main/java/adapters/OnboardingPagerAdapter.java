/*
 * Gives a ViewPager one page per layout id, inflating a page when the pager asks for it and
 * removing it when the pager destroys it. The inflated View itself is the key object handed back
 * to the pager, which is why isViewFromObject compares by identity.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * One onboarding page per layout id, inflated into the ViewPager as it is shown.
 */
public final class OnboardingPagerAdapter extends PagerAdapter {
    private final Context context;
    private final int[] layouts;

    public OnboardingPagerAdapter(Context context, int[] layouts) {
        this.context = context;
        this.layouts = layouts;
    }

    @Override
    public int getCount() {
        return layouts.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The page is inflated detached and then added by hand, since the pager expects
        // instantiateItem to add the page.
        View page = LayoutInflater.from(context).inflate(layouts[position], container, false);
        container.addView(page);
        return page;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
