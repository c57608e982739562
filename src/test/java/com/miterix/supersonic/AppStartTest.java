/*
 * Robolectric test that starts the app from the launch intent the package manager gives for its
 * package, after checking the application class the manifest sets up. It then walks the decor view
 * for the pager and checks the adapter's two pages and the page shown first.
 */
package com.miterix.supersonic;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.miterix.supersonic.activity.MainActivity;
import com.miterix.supersonic.adapter.MyFragmentStatePagerAdapter;
import com.miterix.supersonic.fragment.AnimFragment;
import com.miterix.supersonic.fragment.QRScanFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app starts through its manifest into MainActivity with the listen and scan pages. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsIntoPagerWithListenAndScanPages() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SuperSonicApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage("com.miterix.supersonic")).setup().get();

        // Depth-first search, so the first ViewPager in child order is returned.
        ViewPager pager = find(activity.getWindow().getDecorView());
        assertNotNull(pager);
        MyFragmentStatePagerAdapter adapter = (MyFragmentStatePagerAdapter) pager.getAdapter();
        assertEquals(2, adapter.getCount());
        assertTrue(adapter.getItem(MainActivity.FRAGMENT_ANIM) instanceof AnimFragment);
        assertTrue(adapter.getItem(MainActivity.FRAGMENT_QR) instanceof QRScanFragment);
        // The listen page must be the one showing at start, not merely present in the adapter.
        assertEquals(MainActivity.FRAGMENT_ANIM, pager.getCurrentItem());
    }

    /**
     * Returns the view itself when it is a pager, else the first match among its children in
     * order, or null when the subtree holds none.
     */
    static ViewPager find(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
