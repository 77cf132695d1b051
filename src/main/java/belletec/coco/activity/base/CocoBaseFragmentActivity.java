/*
 * Hosts a two-page ViewPager whose pages are CocoBaseFragment instances: page 0 (firstFragment)
 * takes the type chosen by toFirstItem or initShareItem, and page 1 (videoFragment) shows video. A
 * swipe first reaches onPageSelected, which either bounces back from a page whose defaultType is
 * TYPE_NULL or clears the old page and marks the target with a prepareType.
 * onPageScrollStateChanged then loads the target on idle through initItem. toFirstItem and
 * toVideoItem switch pages from code by setting prepareType before moving the pager. All clearing
 * and loading is posted to mHandler, so those steps run in the order posted; onCreate creates the
 * handler, and a subclass must call initVideoFragment before any other page method.
 */
package belletec.coco.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import belletec.coco.CocoApplication;
import belletec.coco.R;
import belletec.coco.activity.fragment.CocoFirstFragment;
import belletec.coco.activity.fragment.CocoVideoFragment;
import belletec.coco.model.CocoLocalData;
import belletec.coco.model.CocoRoomUserList;
import belletec.coco.stats.CocoDataManager;
import belletec.coco.util.CocoUtil;
import belletec.coco.util.L;
import belletec.coco.zhugeio.CocoZhugeioCountTime;

import okhttp3.OkHttpClient;

import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.List;

public abstract class CocoBaseFragmentActivity extends FragmentActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Page types. TYPE_NULL as a fragment's defaultType forbids swiping onto it, and as its
     * prepareType means no load is pending.
     */
    public static final int TYPE_NULL = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_DA = 2;
    public static final int TYPE_SHARE = 3;

    protected ViewPager containerPager;
    protected List<CocoBaseFragment> fragmentList;
    protected CocoFirstFragment firstFragment;
    protected CocoVideoFragment videoFragment;
    protected MyFragmentPagerAdapter adapter;
    /**
     * Both stay -1 until the first initItem run, and the pager callbacks ignore events until then.
     * lastPosition is the page last loaded and currentPosition the page selected; a scroll that
     * ends with them different loads currentPosition.
     */
    private int lastPosition = -1;
    private int currentPosition = -1;
    protected Handler mHandler;

    /**
     * Sent as a broadcast extra when a swipe lands on page 0 in whiteboard mode, and set to
     * "false" on any other swipe.
     */
    public String backtocurrentPosition="true";

    /**
     * After finishing, the page work still queued on the handler is dropped, the list is emptied
     * and the adapter notified, so the pager reports zero pages.
     */
    @Override
    public void finish()
    {
        super.finish();
        // A screen that finished in onCreate has set up no pages.
        if (fragmentList == null)
        {
            return;
        }
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        fragmentList.clear();
        adapter.notifyDataSetChanged();
        firstFragment=null;
        videoFragment=null;
    }

    /**
     * Removes the fragments the fragment manager still holds before creating the two pages, so
     * only the new pair is attached; the commit is asynchronous. Any page selection that
     * setVideoItem triggers is ignored by onPageSelected, because currentPosition is still -1.
     */
    protected void initVideoFragment()
    {
        //删除集合中所有的fragment
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments())
        {
            ft.remove(fragment);
        }
        ft.commit();
        //初始化两个fragment
        firstFragment = CocoFirstFragment.newInstance();
        videoFragment = CocoVideoFragment.newInstance();
        fragmentList = new ArrayList<>();
        fragmentList.add(firstFragment);
        fragmentList.add(videoFragment);
        containerPager = findViewById(R.id.containerPager);
        containerPager.addOnPageChangeListener(this);
        // With this behaviour, only the shown page's fragment reaches the resumed state.
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        containerPager.setAdapter(adapter);
        setVideoItem();
    }

    public class MyFragmentPagerAdapter extends FragmentPagerAdapter
    {
        public MyFragmentPagerAdapter(FragmentManager fm, int behavior)
        {
            super(fm, behavior);
        }

        @Override
        public int getCount()
        {
            return fragmentList.size();
        }

        @Override
        public CocoBaseFragment getItem(int position)
        {
            return fragmentList.get(position);
        }
    }

    public void left_move_click(View view)
    {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //使屏幕不黑屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            // 添加刘海屏设置全屏显示
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        mHandler = new Handler();

        // 开始计时
        CocoZhugeioCountTime.StartCountTime();
    }


    private CocoBaseFragment getFragmentItem(int position)
    {
        return fragmentList.get(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        Log.d("viewPagere滑动计算", "onPageScrolled: " + position + "  positionOffset " + positionOffset + "  positionOffsetPixels  " + positionOffsetPixels);
    }

    /**
     * Trace: on page 1, the user swipes to page 0. If firstFragment has no prepareType and
     * defaultType TYPE_NULL, the pager is sent back to 1. If its defaultType is TYPE_SHARE, page 1
     * is cleared, prepareType becomes TYPE_SHARE and currentPosition becomes 0, and the idle
     * callback then loads page 0. A nonzero prepareType means the move came from code, so only the
     * position is taken.
     */
    @Override
    public void onPageSelected(final int position)
    {
        L.d("触发滑动>>>" + currentPosition + "::" + position);
        if (currentPosition == -1)// 尚未初始化
        {
            return;
        }

        if (getFragmentItem(position).prepareType == TYPE_NULL)// 没被双击出发的
        {
            if (getFragmentItem(position).defaultType == TYPE_NULL)// 不允许滑动的位置
            {
                L.d(">>>回弹");
                containerPager.setCurrentItem(currentPosition);
            } else// 允许滑动的位置
            {
                if (currentPosition == position)// 同一个
                {
                    L.d(">>>同一个");
                    return;
                }
                L.d(">>>清除上一个");
                clearItem(currentPosition);
                L.d(">>>设置准备进入状态");
                getFragmentItem(position).prepareType = getFragmentItem(position).defaultType;
                currentPosition = position;

                // In whiteboard mode, a swipe onto page 0 is announced by a broadcast whose action
                // and extra are both named backtocurrentPosition.
                if (currentPosition == 0 && local().isWhiteBoard)//滑动到前白板
                {
                    backtocurrentPosition = "true";
                    Intent intent = new Intent("backtocurrentPosition");
                    intent.putExtra("backtocurrentPosition", backtocurrentPosition);
                    sendBroadcast(intent);
                } else {
                    backtocurrentPosition = "false";
                }
            }
        } else// 双击触发的
        {
            L.d(">>>双击触发的");
            currentPosition = position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // Loads only once scrolling stops on a page other than the last loaded one, so a
        // bounce-back or a return to the same page loads nothing. lastPosition is updated here,
        // before the posted load runs.
        if (lastPosition == -1)
        {
            return;
        }

        if (state == ViewPager.SCROLL_STATE_IDLE)
        {
            L.d("滑动停止>>>" + lastPosition + "::" + currentPosition);
            if (lastPosition == currentPosition)
            {
                L.d(">>>同一个");
                return;
            }
            L.d(">>>加载下一个");
            initItem(currentPosition, getFragmentItem(currentPosition).prepareType);
            lastPosition = currentPosition;
        }
    }

    protected void initVideoItem()
    {
        initItem(1, TYPE_VIDEO);
    }

    protected void setFirstItem()
    {
        containerPager.setCurrentItem(0);
        adapter.notifyDataSetChanged();
    }

    protected void setVideoItem()
    {
        containerPager.setCurrentItem(1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Posted, so the clear runs after any load already queued on the handler.
     */
    private void clearItem(final int position)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                getFragmentItem(position).clear();
            }
        });
    }

    /**
     * Allows swiping to page 0 as a share page, jumps there without animation and queues its load.
     */
    protected void initShareItem()
    {
        firstFragment.defaultType = TYPE_SHARE;
        containerPager.setCurrentItem(0, false);
        adapter.notifyDataSetChanged();
        initItem(0, TYPE_SHARE);
    }

    protected void clearAll()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (CocoBaseFragment fragment : fragmentList)
                {
                    fragment.clear();
                }
            }
        });
    }

    protected void clearOther(final int except_position)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (int i = 0; i < fragmentList.size(); i++)
                {
                    if (except_position != i)
                    {
                        fragmentList.get(i).clear();
                    }
                }
            }
        });
    }

    /**
     * Runs later on the handler. It stores the type as both currentType and defaultType, so the
     * page stays swipeable, rebuilds the page with uid -1, then drops the pending prepareType. The
     * first run also sets lastPosition, ending the -1 state for both pager callbacks. Any
     * exception, such as a position outside the list, is logged and swallowed. On tablets, the
     * screen is locked to landscape.
     */
    protected void initItem(final int position, final int prepareType)
    {

        Log.d("报错initItem","position:> "  +position+"   type:> " +prepareType);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    CocoBaseFragment fragment = fragmentList.get(position);
                    fragment.currentType = prepareType;
                    fragment.defaultType = prepareType;
                    fragment.refresh(-1);
                    fragment.prepareType = CocoBaseFragmentActivity.TYPE_NULL;

                    if (currentPosition == -1)// 尚未初始化
                    {
                        lastPosition = position;
                    }
                    currentPosition = position;
                    if (CocoUtil.isPad(getApplicationContext())) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }catch (Exception ex){
                    Log.e("报错initItem","run: " +ex.toString() );
                    Log.e("报错initItem","position:> "  +position+"   type:> " +prepareType);
                }


            }
        });
    }

    /**
     * Rebuilds the page on screen: page 1 as video, page 0 with its last loaded type. clearAll is
     * posted before initItem, so every page is cleared before the reload.
     */
    protected void resetItem()
    {
        try
        {
            int type = TYPE_VIDEO;
            if (currentPosition == 0)
            {
                type = firstFragment.currentType;
            }
            L.d("屏幕转动触发>>>currentPosition:" + currentPosition + "   type:" + type);
            clearAll();
            containerPager.setCurrentItem(currentPosition, false);
            initItem(currentPosition, type);
        } catch (Exception e)
        {
            L.e("屏幕转动触发>>>currentPosition:报错" + e.toString());
        }
    }

    /**
     * This and the forwarders below reach only fragments with a loaded layout.
     */
    protected void refresh(int uid)
    {
        for (CocoBaseFragment fragment : fragmentList)
        {
            if (fragment.isReadly())
            {
                fragment.refresh(uid);
            }
        }

    }

    protected void resetMode()
    {
        for (CocoBaseFragment fragment : fragmentList)
        {
            if (fragment.isReadly())
            {
                fragment.resetMode();
            }
        }

    }


    /**
     * Refuses only a switch to TYPE_DA while page 0 has another non-null default. With defaultType
     * TYPE_SHARE and type TYPE_DA it returns false, so toFirstItem does nothing; from TYPE_NULL or
     * TYPE_DA, any type passes.
     */
    private boolean checkFirst(int type)
    {
        if (firstFragment.defaultType == TYPE_NULL) {
            return true;
        }
        if (firstFragment.defaultType == TYPE_DA) {
            return true;
        }
        if (type == TYPE_DA) {
            return false;
        }
        return true;
    }

    /**
     * If page 0 is already shown, resetMode makes initItem rebuild even when the mode is
     * unchanged. Otherwise every page is cleared, and unless local().isQuit is set, a posted step
     * marks page 0 with prepareType and moves there. onPageSelected then takes the code-driven
     * branch, and the idle callback loads page 0 with that type.
     */
    protected void toFirstItem(final int type)
    {
        L.d("手动触发>>>1 type:" + type + "   firstFragment.defaultType:" + firstFragment.defaultType);
        if (!checkFirst(type))
        {
            return;
        }

        firstFragment.defaultType = type;

        if (currentPosition == 0)
        {
            resetMode();
            firstFragment.defaultType = type;
            initItem(0, type);
        } else
        {
            clearAll();
            if (local().isQuit)
            {
                return;
            }
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    firstFragment.prepareType = type;
                    setFirstItem();
                }
            });
        }
    }

    /**
     * Sets page 0's defaultType to TYPE_NULL so it can't be swiped to afterwards. It then reloads
     * page 1 in place, or clears all pages and moves to page 1 the same way toFirstItem moves to
     * page 0.
     */
    protected void toVideoItem()
    {
        L.d("手动触发>>>2");
        firstFragment.defaultType = TYPE_NULL;

        if (currentPosition == 1)
        {
            resetMode();
            initVideoItem();
        } else
        {
            clearAll();
            if (local().isQuit)
            {
                return;
            }
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    videoFragment.prepareType = TYPE_VIDEO;
                    setVideoItem();

                }
            });
        }
    }

    protected void updateUserVideo(int uid)
    {
        for (CocoBaseFragment fragment : fragmentList)
        {
            if (fragment.isReadly())
            {
                fragment.updateUserVideo(uid);
            }
        }
    }

    protected void startUserVolume(int uid)
    {
        for (CocoBaseFragment fragment : fragmentList)
        {
            if (fragment.isReadly())

            {
                fragment.startUserVolume(uid);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }


    /**
     * Shortcuts to the application singleton's shared objects; getThis returns the activity
     * itself.
     */
    protected CocoDataManager dataManager()
    {
        return coco().dataManager();
    }

    protected CocoLocalData local()
    {
        return coco().local();
    }

    protected OkHttpClient okHttpClient()
    {
        return coco().okHttpClient();
    }

    protected CocoRoomUserList roomUserList()
    {
        return coco().roomUserList();
    }

    protected RtcEngine rtcEngine()
    {
        return coco().rtcEngine();
    }

    protected CocoApplication coco()
    {
        return CocoApplication.instance();
    }

    protected Activity getThis()
    {
        return this;
    }
}
