/*
 * Feeds a fixed list of fragments to a view pager and gives each tab the title and icon at the
 * same position. All three collections are kept by reference and must line up by index. getCount
 * follows the fragment list only, so a title or icon array shorter than that list throws
 * ArrayIndexOutOfBoundsException when a tab at a missing index is requested.
 */
package cn.dradaria.notepad;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.dradaria.notepad.utils.Logs;

import com.talletia.mifavor.widget.TabLayoutZTE;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter implements TabLayoutZTE.IconTabInterface {
    private static final String TAG = "MainPagerAdapter";

    private List<Fragment> mFragmentList;
    private String[] tabTitles;
    private int[] tabIcons;

    public MainPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, String[] tabTitles, int[] tabIcons) {
        super(fm);
        this.mFragmentList = fragmentList;
        this.tabTitles = tabTitles;
        this.tabIcons = tabIcons;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The pre-built instance is returned rather than a new one, so the same fragment object
        // backs its position each time it is asked for.
        Fragment item = mFragmentList.get(position);
        Logs.i(TAG, "getItem fragment={}", item);

        return item;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public int getPageIconRes(int position) {
        return tabIcons[position];
    }
}
