/*
 * Shows the participant list in a full-width dialog anchored to the bottom of the screen, with a
 * tab strip over a ViewPager. onCreateDialog builds an untitled dialog that closes on an outside
 * tap, and appends the participants tab title to a static list. onCreateView then inflates a
 * landscape or portrait layout and fills the pager with one DialogFragment_ParticipantPage. It
 * also sizes the dialog window and binds the tabs to the pager, which read their titles from the
 * static list by page position.
 */
package belletec.coco.activity.DralogFragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import belletec.coco.R;
import belletec.coco.activity.CocoVideoActivity;
import belletec.coco.model.CocoMessageEvent;
import belletec.coco.util.CocoUtil;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class DialogFragment_Adapter extends DialogFragment {

    private String TAG = "DialogFragmentWindow:>>> ";

    private List<Fragment> fList;
    /**
     * Static, so titles appended in onCreateDialog persist across dialog instances.
     * ParticipantPagerAdapter reads entry i as the title of page i.
     */
    private static List<String> mString_list = new ArrayList<>();


    private ViewPager viewPager;
    public TabLayout tablayout;
    private ImageButton DialogFragment_Close;

    private String first = "";
    private String second = "";

    private String from = "";
    /**
     * Static handle set to whichever instance last ran onCreateView; nothing in this class clears
     * it.
     */
    public static DialogFragment_Adapter intance;

    private CocoVideoActivity activity;




    public DialogFragment_Adapter(){
    }

    /**
     * Takes the video activity from the caller. The no-arg constructor leaves it null, and
     * onCreateView then fills it from getActivity().
     */
    public DialogFragment_Adapter(CocoVideoActivity cocoVideoActivity){
        this.activity = cocoVideoActivity;
    }

    /**
     * Builds a fresh list on each call holding one participant page, so the pager has exactly one
     * page.
     */
    private List<Fragment> getFragments(){

        fList = new ArrayList<Fragment>();

        //定义要装fragment的列表
        DialogFragment_ParticipantPage userlist_fragment = new DialogFragment_ParticipantPage(activity);

        fList.add(userlist_fragment);

        return fList;
    }



    class ParticipantPagerAdapter extends FragmentPagerAdapter{

        private List<Fragment> fragments;

        public ParticipantPagerAdapter(FragmentManager fm,List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes into the static title list. setupWithViewPager asks for one title per page,
            // so the list needs an entry at index 0 before the tabs are built.
            return mString_list.get(position);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {


        super.onActivityCreated(savedInstanceState);


    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        super.onCreateView(inflater,container,savedInstanceState);
        /** 如果是竖屏的话 加载竖屏布局 **/
        View view = inflater.inflate(CocoUtil.getOrientation_isLandscape()?
                R.layout.coco_activity_video_userlist_page_adapter_aland
                :R.layout.coco_activity_video_userlist_page_adapter_aport,container);


        intance = this;
        // Covers the no-arg constructor path, for example when the system recreates the fragment.
        // The cast requires the host to be a CocoVideoActivity.
        if (activity == null) activity = (CocoVideoActivity) getActivity();

        DialogFragment_Close = view.findViewById(R.id.DialogFragment_Close);

        viewPager = view.findViewById(R.id.viewPager);
        tablayout = view.findViewById(R.id.tablayout);

        /** 设置Fragment **/
        List<Fragment> fragments = this.getFragments();

        //用fm声明一个适配器给viewPager
        ParticipantPagerAdapter adapter = new ParticipantPagerAdapter(getChildFragmentManager(),fragments);

        // The adapter uses the child fragment manager because the pages sit inside this fragment.
        // The window steps below rely on getDialog(), which already exists because onCreateDialog
        // runs before onCreateView. Height is getScreenMaxHight() less 100, so 1920 gives 1820,
        // with the window anchored at the bottom.
        viewPager.setAdapter(adapter);

        /** 设置Dialog窗口比例 **/

        Window dialogWindow = getDialog().getWindow();

        // 获得dialog的窗口参数去进行设置
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // 设置进入和出来动画
        dialogWindow.getAttributes().windowAnimations = R.style.coco_userlist_bottom_anim_style;

        // 设置对齐放法
        lp.gravity = Gravity.BOTTOM;

        // 设置宽度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        // 设置高度
        lp.height = CocoUtil.getScreenMaxHight() - 100;

        // 更新lp到窗口上
        dialogWindow.setAttributes(lp);

        // 设置适配器
        viewPager.setAdapter(adapter);

        // 设置选定位置指标颜色为蓝色

        tablayout.setSelectedTabIndicatorColor(this.getResources().getColor(R.color.titleBlue));
        // 设置默认和选定颜色的标签文本
        tablayout.setTabTextColors(Color.GRAY,this.getResources().getColor(R.color.titleBlue));
        // tablayout 和 viewpager绑定
        tablayout.setupWithViewPager(viewPager);
        // 设置指示器填充整个标签宽度。
        tablayout.setTabIndicatorFullWidth(true);



        DialogFragment_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogFragment_Adapter.this.getDialog().dismiss();

            }
        });


        return view;

    }


    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.coco_userlist_bottom_anim_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        dialog.setCanceledOnTouchOutside(true); // 外部点击

        // Appends to the static list on every call. Because this runs before onCreateView, the
        // title is in place when setupWithViewPager asks for page 0.
        mString_list.add(CocoUtil.getString(R.string.participants_mobile));

        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view,savedInstanceState);



    }



    @Override
    public void onStart() {

        super.onStart();
        setStyle(STYLE_NO_FRAME, R.style.coco_share_bottom_anim_style);

    }

    @Override
    public void onDestroy() {

        // Runs on every destroy of this fragment, before super.onDestroy. It posts to the default
        // EventBus a CocoMessageEvent named onUserGroupClick_IsFirstClick.
        org.greenrobot.eventbus.EventBus.getDefault().post(new CocoMessageEvent("onUserGroupClick_IsFirstClick"));
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
