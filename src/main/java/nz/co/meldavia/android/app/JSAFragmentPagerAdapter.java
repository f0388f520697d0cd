package nz.co.meldavia.android.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * A FragmentPagerAdapter that remembers the fragment it holds for each page.
 */
public abstract class JSAFragmentPagerAdapter extends FragmentPagerAdapter {

    private final SparseArray<Fragment> mFragments = new SparseArray<>();

    public JSAFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super can return a fragment the FragmentManager kept or restored, so pages recreated
        // after a configuration change are recorded too.
        Object item = super.instantiateItem(container, position);
        mFragments.put(position, (Fragment) item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before super detaches the fragment, so a destroyed page reads as null.
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns the fragment for the page, or null while the pager has not created it.
     */
    public Fragment findFragmentByIndex(int index) {
        return mFragments.get(index);
    }
}
