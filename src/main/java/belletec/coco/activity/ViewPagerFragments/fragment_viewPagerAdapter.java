/*
 * Supplies the fragments and titles for a tabbed ViewPager from two static lists that every
 * instance of the adapter shares. The constructor clears the lists held before and then points the
 * fields at the caller's lists. getTabView builds each tab's custom view, with an unread-count
 * badge on tab 1 driven by CocoLocalData.chat_arraylist.
 */
package belletec.coco.activity.ViewPagerFragments;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import belletec.coco.R;
import belletec.coco.model.CocoLocalData;

import java.util.ArrayList;
import java.util.List;

public class fragment_viewPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    /**
     * Static, so a new adapter replaces the lists for all instances. Callers must not pass the
     * lists currently held here, or the constructor's clear() empties them first.
     */
    public static List<Fragment> fragmentList = new ArrayList<>();
    public static List<String> mString_list = new ArrayList<>();

    public fragment_viewPagerAdapter(FragmentManager fm, Context context, List<Fragment> list, List<String> mList) {
        super(fm);
        fragmentList.clear();
        mString_list.clear();
        this.context = context;
        this.fragmentList = list;
        this.mString_list = mList;
    }

    public void addFragment(Fragment fragment, String title) {
        // A title already present skips both adds, so the two lists stay the same length and
        // titles stay unique.
        if (!mString_list.contains(title)) {
            fragmentList.add(fragment);
            mString_list.add(title);
        }
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        Log.d("ViewPager:>> ","getItem: " + position);
        return fragmentList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mString_list.get(position);
    }
    /**
     * Badge text example: 5 messages show "5", 98 show "98", 99 show "99+" at normal size. Above
     * 99 the badge is enlarged to 35 by 25 with the tips_rec background and also shows "99+". With
     * an empty list no badge is made visible.
     */
    public View getTabView(int position){
        View view = LayoutInflater.from(context).inflate(R.layout.red_dot,null);
        if (position == 1)
        {
            if (CocoLocalData.chat_arraylist.size() > 0)
            {
                TextView iv_tab_red = view.findViewById(R.id.iv_tab_red);
                if (CocoLocalData.chat_arraylist.size() > 99)
                {
                    RelativeLayout relativeLayout = view.findViewById(R.id.iv_tab_red_relative);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) relativeLayout.getLayoutParams();
                    // LayoutParams width and height are raw pixels, so this size does not scale
                    // with screen density.
                    layoutParams.width = 35;
                    layoutParams.height = 25;
                    relativeLayout.setLayoutParams(layoutParams);
                    iv_tab_red.setBackgroundResource(R.drawable.tips_rec);
                }
                iv_tab_red.setText(CocoLocalData.chat_arraylist.size() <= 98 ? String.valueOf(CocoLocalData.chat_arraylist.size()): "99+");
                iv_tab_red.setVisibility(View.VISIBLE);

            }
        }

        TextView tv_tab_title = view.findViewById(R.id.tv_tab_title);
        // Every tab, badge or not, shows the title at the same index; position must be less than
        // getCount().
        tv_tab_title.setText(mString_list.get(position));
        return view;
    }
}
