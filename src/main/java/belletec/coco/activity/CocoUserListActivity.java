/*
 * Activity that opens without a title bar and shows the video user-list layout. Its other
 * lifecycle overrides only pass through to the superclass.
 */
package belletec.coco.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import belletec.coco.R;
import belletec.coco.activity.ViewPagerFragments.fragment_Participant;
import belletec.coco.activity.ViewPagerFragments.fragment_chat;
import belletec.coco.activity.ViewPagerFragments.fragment_viewPagerAdapter;
import belletec.coco.activity.base.CocoBaseActivity;
import belletec.coco.dialog.CocoUserListDiaglogHelp;
import belletec.coco.model.CocoUserData;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CocoUserListActivity extends CocoBaseActivity {
    /**
     * Static, so one list is shared by every instance of this activity and by any class that reads
     * it, and it outlives a single activity instance.
     */
    public static List<CocoUserData> mUsers;

    public ConstraintLayout dropmenu_anchor;
    private fragment_Participant participant_fragment;
    private fragment_chat chat_fragment;
    private fragment_viewPagerAdapter viewPagerAdapter;
    private ViewPager viewPager;
    public TabLayout tablayout;
    private TextView vTitle;

    /**
     * Also static, like is_bubble_click below, so its value carries across activity instances
     * rather than belonging to one screen.
     */
    public static boolean list_running;
    public static boolean is_bubble_click = false;

    private CocoUserListDiaglogHelp userlist_dialogHelp; // 管理功能的帮助类 dialog的类
    private HashMap<String, String> info;


    private boolean hasReceiver = false;
    private boolean url_succ = true;
    private boolean hasReceiver_close = false;

    private String title = null;
    private String description = null;
    private String APP_ID = null;
    private String wechat_url = null;


    private String TAG_add = "参会人-添加>>>>> ";


    private Bundle bundleObject = null;

    private ArrayList<CocoUserData> classObject;



    @SuppressLint({"SourceLockedOrientationActivity", "ClickableViewAccessibility"})
    @SuppressWarnings("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call stays ahead of
        // setContentView. Requesting a feature after content is set makes the framework throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // 加载布局文件
        setContentView(R.layout.coco_activity_video_userlist);

    }


    @Override
    public void finish() {
        super.finish();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
