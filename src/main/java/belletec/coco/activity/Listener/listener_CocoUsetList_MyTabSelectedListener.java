/*
 * Listens for tab changes in the user-list tabs and records an analytics event whenever the tab at
 * index 1 is selected. The event depends on the bubble flag given at construction, which is used
 * once and then cleared. Every selection hides the tab's red badge and tints its title blue;
 * unselection greys the title. Every selection also empties the shared chat list that the unread
 * badge is counted from.
 */
package belletec.coco.activity.Listener;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import belletec.coco.R;
import belletec.coco.model.CocoLocalData;
import belletec.coco.util.CocoUtil;
import belletec.coco.zhugeio.CocoZhugeio;
import belletec.coco.zhugeio.CocoZhugeio_string;

import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

import org.json.JSONException;

public class listener_CocoUsetList_MyTabSelectedListener implements TabLayout.OnTabSelectedListener{
    private Context context = null;
    /**
     * Set by the constructor and reset after the first bubble-originated selection of tab 1. After
     * that, later selections of that tab record the ordinary click event instead of the
     * chat-success event.
     */
    private boolean is_bubble_click = false;

    public listener_CocoUsetList_MyTabSelectedListener(Context context, boolean is_bubble_click) {
        this.context = context;
        this.is_bubble_click = is_bubble_click;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        // Only index 1 is tracked; selecting any other tab skips analytics but still restyles the
        // tab below.
        if (position == 1 && !is_bubble_click)
        {
            CocoZhugeio.zhugeio_W2_Click(context, CocoZhugeio_string.zhugeio_bubble_par_click);
        }
        else if (position == 1 && is_bubble_click)
        {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("状态", "聊天-成功");
            try
            {
                CocoZhugeio.track(context, CocoZhugeio_string.Zhugeio_bubble_chat, hashMap);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Clearing here makes the chat-success event fire at most once per listener instance.
            is_bubble_click = false;
        }

        // Assumes every tab has a custom view containing iv_tab_red and tv_tab_title, such as the
        // view getTabView inflates.
        View customView_tabSelect = tab.getCustomView();
        customView_tabSelect.findViewById(R.id.iv_tab_red).setVisibility(View.GONE);
        ((TextView) customView_tabSelect.findViewById(R.id.tv_tab_title)).setTextColor(context.getResources().getColor(R.color.titleBlue));
        // Emptying this list resets the count that getTabView turns into the unread badge, so the
        // next built tab view shows no badge.
        CocoLocalData.chat_arraylist.clear();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        ((TextView) tab.getCustomView().findViewById(R.id.tv_tab_title)).setTextColor(CocoUtil.getColor(R.color.coco_view_line));
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


}
