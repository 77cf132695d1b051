/*
 * Shows up to four user video tiles in a grid inside a RelativeLayout. mUidList holds the tile
 * order and mUserViewList maps each uid to its inflated tile. Adding or removing a user rebuilds
 * every child with layout params chosen by user count and screen orientation. Tile refreshes, the
 * end of the volume cue and the screen toggle go through a Handler on the main looper, so callers
 * on other threads only post messages. setStatsManager must be called before any user is added,
 * because tile creation and refresh read user data from mCocoDataManager.
 */
package belletec.coco.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import belletec.coco.R;
import belletec.coco.model.CocoLocalData;
import belletec.coco.model.CocoMessageEvent;
import belletec.coco.stats.CocoDataManager;
import belletec.coco.util.CocoUtil;
import belletec.coco.util.CocoUtil_UZ;
import belletec.coco.util.L;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CocoAddUserVideoGridContainer extends RelativeLayout implements CocoVideoView {

    /**
     * Message code for the delayed screen toggle; it is scheduled and cancelled by the container's
     * click listener.
     */
    private static final int HANDLER_toggleThisScreen = 51;

    /**
     * Cap on tiles: addUserVideo refuses a new uid once the list holds this many, so getParams
     * only ever sees counts 0 to 4.
     */
    private static final int MAX_PAGER_USER = 4;

    private static final int HANDLER_UPDATE_ALL = 35;

    private static final int HANDLER_UPDATE_ONE = 36;

    private static final int HANDLER_END_VOLUME = 37;

    private LayoutInflater layoutInflater;
    /**
     * Tile order: index 0 gets the first or large slot in getParams, and the local user is always
     * inserted here.
     */
    private List<Integer> mUidList = new ArrayList<>(MAX_PAGER_USER);
    /**
     * Tile view per uid; every uid in mUidList must have an entry here before requestGridLayout
     * runs.
     */
    private SparseArray<ViewGroup> mUserViewList = new SparseArray<>(MAX_PAGER_USER);
    private CocoDataManager mCocoDataManager;
    private Handler mHandler;
    /**
     * Reassigned on each createVideoView call, so it only holds the most recently created tile.
     */
    private ViewGroup videoItemView;
    private View video_load_view;
    private TextView video_Load_text;
    private RelativeLayout layout_loading;
    private LayoutInflater layoutInflater_loading;
    private String info_video_loading;


    public CocoAddUserVideoGridContainer(Context context) {
        super(context);

        init();
    }

    public CocoAddUserVideoGridContainer(Context context, int width, int height) {
        super(context);
        setMeasuredDimension(width, height);
        init();
    }

    public CocoAddUserVideoGridContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CocoAddUserVideoGridContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Builds a tile for uid. The id comes from hashCode so RelativeLayout rules (BELOW, RIGHT_OF)
     * in getParams can point at it. The Integer tag lets findViewWithTag(uid) and the double-click
     * listener recover the uid. Content is filled by updateItemView before the avatar images are
     * loaded.
     */
    private ViewGroup createVideoView(int uid) {
        videoItemView = (ViewGroup) layoutInflater.inflate(R.layout.coco_video_item, null, false);
        videoItemView.setId(videoItemView.hashCode());
        videoItemView.setTag(uid);
        videoItemView.setOnTouchListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {

                // A tile without a tag has no uid to report, so the double click is ignored.
                if (v.getTag() == null)
                    return;

                int uid = (int) v.getTag();
                EventBus.getDefault().post(new CocoMessageEvent(uid, true));
            }

        });

        updateItemView(videoItemView, uid);

        ImageView head_bg = videoItemView.findViewById(R.id.head_bg);
        ImageView head = videoItemView.findViewById(R.id.head);
        String headimgurl = mCocoDataManager.getUserData(uid).headimgurl;
        CocoUtil_UZ.loadHeadBg(this, headimgurl, head_bg);
        CocoUtil_UZ.main_loadHead(this, headimgurl, head);

        return videoItemView;
    }

    //音量提示结束后恢复麦克风图标
    private void endUserVolume(int uid) {
        // The tile may already be gone if the user was removed during the 500 ms delay set in
        // startUserVolume.
        ViewGroup userView = findViewWithTag(uid);
        if (userView == null) {
            return;
        }
        if (!mCocoDataManager.contains(uid)) {
            return;
        }
        try {
            ImageView mkf = userView.findViewById(R.id.mkf);
            mkf.setImageResource(R.drawable.coco_img_microphone);
            mkf.setActivated(mCocoDataManager.getUserData(uid).isOpenMic());
        } catch (Exception e) {
            Log.e("动态语音报错", "updateItemView:空 " + e);
        }
    }

    /**
     * Returns one LayoutParams per tile, indexed like mUidList; an empty array for count 0. Rules
     * reference tiles of earlier uids, so those views must already have their ids. Portrait, Width
     * 1080 and Height 1920: one user fills the parent; two gives 1080x960 stacked; three gives
     * 1080x960 on top and two 540x960 tiles below it, side by side.
     */
    private RelativeLayout.LayoutParams[] getParams(int count) {
        //创建各个view的layoutParam
        int Width = CocoUtil.CENTER_WIDTH;
        int Height = CocoUtil.CENTER_HEIGTH;
        RelativeLayout.LayoutParams params[] = new RelativeLayout.LayoutParams[count];
        if (CocoUtil.isScreenPortrait) {
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    params[0] = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    params[0].addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    params[0].addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                } else if (i == 1) {
                    params[1] = new RelativeLayout.LayoutParams(Width, Height / 2);
                    // A second tile shrinks the first from full size to the top half (portrait) or
                    // left half (landscape).
                    params[0].width = Width;
                    params[0].height = Height / 2;
                    params[1].addRule(RelativeLayout.BELOW, mUserViewList.get(mUidList.get(0)).getId());
                    params[1].addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                } else if (i == 2) {
                    // For three users the first tile's params are built again, replacing the ones
                    // from the earlier iterations.
                    params[0] = new RelativeLayout.LayoutParams(Width, Height / 2);
                    params[0].addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    params[0].addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    params[1] = new RelativeLayout.LayoutParams(Width / 2, Height / 2);
                    params[1].addRule(RelativeLayout.BELOW, mUserViewList.get(mUidList.get(0)).getId());
                    params[1].addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

                    params[2] = new RelativeLayout.LayoutParams(Width / 2, Height / 2);
                    params[2].addRule(RelativeLayout.BELOW, mUserViewList.get(mUidList.get(0)).getId());
                    params[2].addRule(RelativeLayout.RIGHT_OF, mUserViewList.get(mUidList.get(1)).getId());
                }
            }
        } else {
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    params[0] = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    params[0].addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    params[0].addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                } else if (i == 1) {
                    // Landscape splits the width instead: two tiles of Width/2 or three of
                    // Width/3, all in one row.
                    params[1] = new RelativeLayout.LayoutParams(Width / 2, Height);
                    params[0].width = Width / 2;
                    params[0].height = Height;
                    params[1].addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    params[1].addRule(RelativeLayout.RIGHT_OF, mUserViewList.get(mUidList.get(0)).getId());
                } else if (i == 2) {
                    params[0] = new RelativeLayout.LayoutParams(Width / 3, Height);
                    params[0].addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    params[0].addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

                    params[1] = new RelativeLayout.LayoutParams(Width / 3, Height);
                    params[1].addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    params[1].addRule(RelativeLayout.RIGHT_OF, mUserViewList.get(mUidList.get(0)).getId());

                    params[2] = new RelativeLayout.LayoutParams(Width / 3, Height);
                    params[2].addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    params[2].addRule(RelativeLayout.RIGHT_OF, mUserViewList.get(mUidList.get(1)).getId());
                }
            }
        }
        // Four users ignore the orientation branches (they set nothing for index 3) and replace
        // all params with a 2x2 grid. For index 3 the tile sits right of index 2 and below index
        // 1. Index 0 gets no rules and takes RelativeLayout's default top-left place.
        if (count == 4) {//四人时两行两列
            for (int i = 0; i < count; i++) {
                params[i] = new RelativeLayout.LayoutParams(Width / 2, Height / 2);
                if (i % 2 == 1) params[i].addRule(RelativeLayout.RIGHT_OF, mUserViewList.get(mUidList.get(i - 1)).getId());
                if (i >= 2) params[i].addRule(RelativeLayout.BELOW, mUserViewList.get(mUidList.get(i - 2)).getId());
            }
        }
        return params;
    }

    private void init() {
        layoutInflater = LayoutInflater.from(getContext());
        setBackgroundResource(R.color.coco_bg);
        // Bound to the main looper so every message below runs on the UI thread, whatever thread
        // posted it.
        mHandler = new Handler(getContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == HANDLER_UPDATE_ALL) {
                    // The layout is rebuilt before the tiles are refreshed, so updateAllView walks
                    // the current children.
                    requestGridLayout();
                    updateAllView();
                    return;
                }
                if (msg.what == HANDLER_UPDATE_ONE) {
                    int uid = msg.arg1;
                    // The uid travels in arg1; a tile removed meanwhile gives null, which
                    // updateItemView ignores.
                    updateItemView(findViewWithTag(uid), uid);
                    return;
                }
                if (msg.what == HANDLER_END_VOLUME) {
                    endUserVolume(msg.arg1);
                    return;
                }
                if (msg.what == HANDLER_toggleThisScreen) {
                    EventBus.getDefault().post(new CocoMessageEvent("toggleThisScreen"));
                    return;
                }
            }
        };
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置全屏 或者 出全屏

                if (mHandler.hasMessages(HANDLER_toggleThisScreen)) {
                    mHandler.removeMessages(HANDLER_toggleThisScreen);
                } else {
                    mHandler.sendEmptyMessageDelayed(HANDLER_toggleThisScreen, 300);
                }
            }
        });
    }

    /**
     * Adds the tiles in mUidList order with the matching params; params must have at least count
     * entries.
     */
    private void layout(int count) {
        RelativeLayout.LayoutParams params[] = getParams(count);

        for (int i = 0; i < count; i++) {
            int uid = mUidList.get(i);
            addView(mUserViewList.get(uid), params[i]);
        }
    }

    /**
     * All children are removed and re-added, because the size and position of existing tiles
     * change with the count.
     */
    private void requestGridLayout() {
        removeAllViews();
        layout(mUidList.size());
    }

    private void updateAllView() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            ViewGroup userView = (ViewGroup) getChildAt(i);
            // Every child is a tile added by layout, so each carries an Integer uid tag.
            int uid = (int) userView.getTag();
            updateItemView(userView, uid);
        }
    }

    @SuppressLint({"ResourceAsColor", "ResourceType"})
    private void updateItemView(ViewGroup userView, int uid) {
        if (userView == null) {
            return;
        }
        // The "video"+uid tag records which uid's surface is attached. Only when it is missing or
        // differs is the container emptied and filled again, so repeated refreshes leave the
        // surface in place.
        RelativeLayout videoLayout = userView.findViewById(R.id.video_layout);
        if (videoLayout.getTag() == null ||
                !videoLayout.getTag().toString().equals("video" + uid)) {
            videoLayout.setTag("video" + uid);
            videoLayout.removeAllViews();    //清空所有子view

            LayoutParams videoParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            layoutInflater_loading = LayoutInflater.from(videoLayout.getContext());
            layout_loading = (RelativeLayout) layoutInflater_loading.inflate(R.layout.coco_video_load_view, null, false);
            // The loading view is added before the surface view, so the surface comes after it in
            // child order.
            videoLayout.addView(layout_loading);
            videoLayout.addView(mCocoDataManager.getSurfaceView(uid), videoParam);
        }

        View lb_layout = userView.findViewById(R.id.lb_layout);
        lb_layout.setVisibility(View.VISIBLE);
        TextView name = userView.findViewById(R.id.name);
        name.setText(mCocoDataManager.getUserData(uid).name);

        ImageView headBg = userView.findViewById(R.id.head_bg);
        ImageView head = userView.findViewById(R.id.head);
        // A running camera hides the avatar images so the video shows; otherwise they cover the
        // tile.
        if (mCocoDataManager.getUserData(uid).isOpenCamera()) {
            headBg.setVisibility(GONE);
            head.setVisibility(GONE);
        } else {
            headBg.setVisibility(VISIBLE);
            head.setVisibility(VISIBLE);
        }

        try {
            ImageView mkf = userView.findViewById(R.id.mkf);
            mkf.setImageResource(R.drawable.coco_img_microphone);
            mkf.setActivated(mCocoDataManager.getUserData(uid).isOpenMic());
        } catch (Exception e) {
            Log.e("动态语音报错", "updateItemView:空 " + e);
        }
        ImageView isMaster = userView.findViewById(R.id.isMaster);
        // The master badge shows only on the tile whose user uid equals CocoLocalData.ownerUid.
        isMaster.setVisibility(mCocoDataManager.getUserData(uid).uid == CocoLocalData.ownerUid ? VISIBLE : GONE);
    }


    //------------------------------------------------------------------------------------------------------
    @Override
    public boolean addUserVideo(int uid) {
        L.d("grid addUserVideo>>>" + uid + "  size>>>" + mUidList.size());

        // A full grid refuses new uids but still lets a uid already shown go on to a refresh.
        if (mUidList.size() >= MAX_PAGER_USER && !mUidList.contains(uid)) {
            return false;
        }

        if (mUidList.contains(uid)) {
            return updateUserVideo(uid);
        }
        // The local user goes first, so it gets the large slot. Example: list [7, 9] and local uid
        // 5 joins, giving [5, 7, 9]; in portrait 5 takes the full-width top tile.
        if (uid == CocoLocalData.muid)
            mUidList.add(0, uid);
        else mUidList.add(uid);
        // SparseArray.append works like put when the key is not larger than the existing keys.
        mUserViewList.append(uid, createVideoView(uid));
        requestGridLayout();
        return true;
    }

    @Override
    public void clearAllVideo() {
        // Pending end-volume and toggle messages are dropped so none of them runs against the
        // emptied grid.
        mHandler.removeMessages(HANDLER_END_VOLUME);
        mHandler.removeMessages(HANDLER_toggleThisScreen);

        removeAllViews();
        for (int i = 0; i < mUserViewList.size(); i++) {
            int key = mUserViewList.keyAt(i);
            RelativeLayout videoLayout = mUserViewList.get(key).findViewById(R.id.video_layout);
            // Emptying each video container detaches its surface view, and the null tag makes a
            // later updateItemView attach the surface again.
            videoLayout.setTag(null);    //清除标记，下次更新时重新添加视频
            videoLayout.removeAllViews();    //清空所有子view
        }
        mUserViewList.clear();
        mUidList.clear();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window drops all tiles; after reattaching, the grid stays empty until users
        // are added again.
        clearAllVideo();
    }

    @Override
    public void refreshALlView() {
        // Asynchronous: the rebuild and refresh run later on the main thread.
        mHandler.sendEmptyMessage(HANDLER_UPDATE_ALL);
    }

    public void refreshOneView(int uid) {
        // Refreshes one tile asynchronously; the uid goes in arg1 for the handler to find the tile
        // by tag.
        Message msg = mHandler.obtainMessage(HANDLER_UPDATE_ONE);
        msg.arg1 = uid;
        mHandler.sendMessage(msg);
    }

    @Override
    public void removeUserVideo(int uid) {
        L.d("grid removeUserVideo>>>" + uid + "  size>>>" + mUidList.size());
        // The Integer cast picks List.remove(Object), so the uid is removed by value, not as an
        // index. An unknown uid leaves both collections unchanged, but the grid is still rebuilt.
        mUidList.remove((Integer) uid);
        mUserViewList.remove(uid);
        requestGridLayout();
    }

    @Override
    public void setStatsManager(CocoDataManager mStatsManager) {
        this.mCocoDataManager = mStatsManager;
    }

    @Override
    public void startUserVolume(int uid) {
        // Only users with a visible tile get the cue.
        ViewGroup userView = findViewWithTag(uid);
        if (userView == null) {
            return;
        }
        try {
            ImageView mkf = userView.findViewById(R.id.mkf);
            mkf.setImageResource(R.drawable.coco_img_microphone);
            mkf.setActivated(mCocoDataManager.getUserData(uid).isOpenMic());
        } catch (Exception e) {
            Log.e("动态语音报错", "updateItemView:空 " + e);
        }
        Message msg = mHandler.obtainMessage(HANDLER_END_VOLUME);
        msg.arg1 = uid;
        // Each call schedules its own restore after 500 ms, handled by endUserVolume.
        mHandler.sendMessageDelayed(msg, 500);//动画持续时间
    }

    @Override
    public boolean updateUserVideo(int uid) {
        L.d("grid updateUserVideo>>>" + uid + "  size>>>" + mUidList.size());
        // Returns false for a uid without a tile; otherwise the refresh is only queued when this
        // returns true.
        if (!mUidList.contains(uid)) {
            return false;
        }
        refreshOneView(uid);
        return true;
    }

}
