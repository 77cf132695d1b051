/*
 * Base for the two pager pages: each fragment inflates a frame whose center container holds one
 * video layout, picked by the subclass's getMode and swapped in refresh. When the mode changes,
 * refresh removes the old layout, inflates the matching one, attaches the shared stats manager and
 * lets the subclass fill it through addAllView. When the mode is unchanged, refresh goes to
 * handlerNowView instead. lastMode and mCocoVideoView together mark whether a layout is loaded,
 * and the user video and volume calls do nothing until one is. CocoBaseFragmentActivity sets the
 * type fields and calls refresh, and mode 99 hands control back to the hosting activity.
 */
package belletec.coco.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import belletec.coco.CocoApplication;
import belletec.coco.R;
import belletec.coco.activity.CocoUserListActivity;
import belletec.coco.activity.CocoVideoActivity;
import belletec.coco.model.CocoLocalData;
import belletec.coco.model.CocoRoomUserList;
import belletec.coco.stats.CocoDataManager;
import belletec.coco.util.L;
import belletec.coco.view.CocoVideoView;

import okhttp3.OkHttpClient;

import io.agora.rtc.RtcEngine;

public abstract class CocoBaseFragment extends Fragment
{
    /**
     * Page types from CocoBaseFragmentActivity. defaultType decides whether the pager may swipe
     * onto this page (TYPE_NULL forbids it), prepareType holds a type requested before the page is
     * loaded, and currentType is the type last loaded.
     */
    public int defaultType = CocoBaseFragmentActivity.TYPE_NULL;
    public int prepareType = CocoBaseFragmentActivity.TYPE_NULL;
    public int currentType = CocoBaseFragmentActivity.TYPE_NULL;
    /**
     * Mode of the loaded layout; 0 means none is loaded, so the next refresh always rebuilds.
     */
    protected int lastMode = 0;
    protected ConstraintLayout center;
    protected CocoVideoView mCocoVideoView;
    protected CocoVideoActivity activity;

    /**
     * Unloads the layout and resets prepareType and currentType but keeps defaultType, so the page
     * stays swipeable afterwards.
     */
    public void clear()
    {
        lastMode = 0;
        if (mCocoVideoView != null)
        {
            mCocoVideoView.clearAllVideo();
        }
        if (center != null)
        {
            center.removeAllViews();
        }
        mCocoVideoView = null;
        prepareType = CocoBaseFragmentActivity.TYPE_NULL;
        currentType = CocoBaseFragmentActivity.TYPE_NULL;
    }

    /**
     * True only when a layout is loaded: lastMode is nonzero and a video view is present. A mode
     * with no matching layout leaves lastMode set but the view null, so this stays false.
     */
    public boolean isReadly()
    {
        return !(lastMode == 0 || mCocoVideoView == null);
    }

    /**
     * Forces the next refresh to rebuild: with lastMode 2 and getMode still returning 2, the
     * comparison in refresh fails and layout 2 is inflated again.
     */
    public void resetMode()
    {
        lastMode = 0;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // refresh adds its layouts to this container, so it must not run before this point.
        center = getView().findViewById(R.id.center);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.coco_fragment_video, container, false);
    }

    abstract protected void handlerNowView(int uid);

    abstract protected int getMode();

    abstract protected void addAllView();

    protected void cleanUserData()
    {
    }


    public void updateUserVideo(int uid)
    {
        if (!isReadly())
            return;
        mCocoVideoView.updateUserVideo(uid);
    }

    /**
     * Volume updates are skipped while the user list screen reports itself running.
     */
    public void startUserVolume(int uid)
    {
        if (!isReadly())
            return;
        if (!CocoUserListActivity.list_running)
        {
            mCocoVideoView.startUserVolume(uid);
        }
    }

    /**
     * Synchronized so two callers can't interleave the teardown and rebuild of center. Mode 99
     * clears subclass data and asks the activity for the video page. Any mode other than 1, 2, 3,
     * 5 or 6 leaves center empty and mCocoVideoView null. updateUserGroupText runs after every
     * branch.
     */
    synchronized public void refresh(int uid)
    {
        int newmode = getMode();
        L.i("notifiy>>>newmode:" + newmode + "   lastMode:" + lastMode);
        if (newmode == 99)
        {
            cleanUserData();
            activity.toVideoItem();
        } else if (newmode == lastMode)
        {
            // The mode is unchanged, so the current view is kept and only updated. initItem passes
            // -1 as the uid.
            handlerNowView(uid);
        } else
        {
            // Recorded before loading, so a later refresh with the same mode only updates the
            // view.
            lastMode = newmode;

            center.removeAllViews();
            mCocoVideoView = null;
            switch (newmode)
            {
                case 1:
                    loadView1();
                    break;
                case 2:
                    loadView2();
                    break;
                case 3:
                    loadView3();
                    break;
                case 5:
                    loadView5();
                    break;
                case 6:
                    loadView6();
                    break;

            }
            addAllView();
        }
        activity.updateUserGroupText();
    }

    /**
     * Each loadView inflates its layout without a parent, takes the video container by its id,
     * gives it the shared stats manager and adds the container's view to center, stretched to fill
     * it. The five differ only in layout and id.
     */
    private void loadView1()
    {
        View allView = LayoutInflater.from(getThis()).inflate(R.layout.coco_video_layout_1, null, false);
        mCocoVideoView = allView.findViewById(R.id.videoGridContainer);
        mCocoVideoView.setStatsManager(dataManager());
        center.addView(mCocoVideoView.getView(), new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
    }

    private void loadView2()
    {
        View allView = LayoutInflater.from(getThis()).inflate(R.layout.coco_video_layout_2, null, false);
        mCocoVideoView = allView.findViewById(R.id.videoGridPagerContainer);
        mCocoVideoView.setStatsManager(dataManager());
        center.addView(mCocoVideoView.getView(), new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
    }

    private void loadView3()
    {
        View allView = LayoutInflater.from(getThis()).inflate(R.layout.coco_video_layout_3, null, false);
        mCocoVideoView = allView.findViewById(R.id.videoDaContainer);
        mCocoVideoView.setStatsManager(dataManager());
        center.addView(mCocoVideoView.getView(), new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
    }

    private void loadView5()
    {
        View allView = LayoutInflater.from(getThis()).inflate(R.layout.coco_video_layout_5, null, false);
        mCocoVideoView = allView.findViewById(R.id.voiceGridContainer);
        mCocoVideoView.setStatsManager(dataManager());
        center.addView(mCocoVideoView.getView(), new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
    }

    private void loadView6()
    {
        View allView = LayoutInflater.from(getThis()).inflate(R.layout.coco_video_layout_6, null, false);
        mCocoVideoView = allView.findViewById(R.id.videoShareContainer);
        mCocoVideoView.setStatsManager(dataManager());
        center.addView(mCocoVideoView.getView(), new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
    }


    /**
     * Shortcuts to the application singleton's shared objects.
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


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Attaching to any activity other than CocoVideoActivity throws ClassCastException here.
        // refresh uses this reference.
        activity = (CocoVideoActivity) context;//获取activity
    }

    protected Activity getThis()
    {
        return getActivity();
    }
}
