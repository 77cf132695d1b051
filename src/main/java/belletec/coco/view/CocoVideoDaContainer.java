/*
 * Shows up to two users' video tiles: one fills the big "da" area and one sits in a small "xiao"
 * overlay in the bottom-end corner. Which tile goes where depends on each user's isDa flag in the
 * CocoDataManager. Each tile is inflated once, kept in a SparseArray by uid, and re-parented into
 * the two areas on every layout pass. setStatsManager must be called before any uid is added,
 * because building and refreshing tiles reads user data and surface views from the manager.
 * Content refreshes, speaking-icon reverts and full-screen toggles run through a Handler on the
 * main looper, while adding and removing users lay out directly on the calling thread.
 */
package belletec.coco.view;

import android.content.Context;
import android.os.Build;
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

import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 大小屏幕切换摄像头的canvas容器
 */
public class CocoVideoDaContainer extends RelativeLayout implements CocoVideoView {
    /**
     * Caps both the uid list and the tile map, so addUserVideo rejects a third new uid.
     */
    private static final int MAX_PAGER_USER = 2;
    //更新所有界面
    private static final int HANDLER_UPDATE_ALL = 35;
    /**
     * Handled by updateAllView, which refreshes the contents of both current tiles without moving
     * them between areas.
     */
    private static final int HANDLER_UPDATE_ONE = 36;
    /**
     * Posted 500 ms after startUserVolume, with arg1 holding the uid whose microphone icon goes
     * back to its normal state.
     */
    private static final int HANDLER_END_VOLUME = 37;

    //控制
    private static final int HANDLER_toggleThisScreen = 51;//全屏

    public CocoVideoDaContainer(Context context) {
        super(context);
        init();
    }

    public CocoVideoDaContainer(Context context, int width, int height) {
        super(context);
        setMeasuredDimension(width, height);
        init();
    }

    public CocoVideoDaContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CocoVideoDaContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private LayoutInflater layoutInflater;
    private CocoDataManager mCocoDataManager;

    private ViewGroup vDa;
    private ViewGroup vXiao;
    /**
     * The local user (CocoLocalData.muid) is kept at index 0 and others are appended; when two
     * users share the same isDa value, the later one in this order wins in layout and
     * updateAllView.
     */
    private List<Integer> mUidList = new ArrayList<>(MAX_PAGER_USER);
    /**
     * Tiles keyed by uid; each tile root also carries the uid as its tag, which findViewWithTag
     * relies on for volume updates.
     */
    private SparseArray<ViewGroup> mUserViewList = new SparseArray<>(MAX_PAGER_USER);
    private Handler mHandler;

    private void init() {
        layoutInflater = LayoutInflater.from(getContext());
        setBackgroundResource(R.color.coco_bg);

        // Bound to the main looper so that delayed and posted updates touch views on the UI
        // thread.
        mHandler = new Handler(getContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case HANDLER_UPDATE_ALL:
                        requestDaLayout();
                        break;
                    case HANDLER_UPDATE_ONE:
                        updateAllView();
                        break;
                    case HANDLER_END_VOLUME:
                        endUserVolume(msg.arg1);
                        break;
                    case HANDLER_toggleThisScreen:
                        EventBus.getDefault().post(new CocoMessageEvent("toggleThisScreen"));
                        break;
                    default:
                        break;
                }
            }
        };
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // a second click within the delay cancels the pending toggle
                if (mHandler.hasMessages(HANDLER_toggleThisScreen)) {
                    mHandler.removeMessages(HANDLER_toggleThisScreen);
                } else {
                    // The first click schedules the toggle after 300 ms; a second click inside
                    // that window removes it, so a quick double tap toggles nothing and a third
                    // click schedules it again.
                    mHandler.sendEmptyMessageDelayed(HANDLER_toggleThisScreen, 300);
                }
            }
        });
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * 添加用户视屏
     */
    @Override
    public boolean addUserVideo(int uid) {
        L.d("da addUserVideo>>>" + uid + "  size>>>" + mUidList.size());
        // Full and new uid gives false; a uid already shown passes even when the list is full.
        if (mUidList.size() >= MAX_PAGER_USER && !mUidList.contains(uid)) {
            return false;
        }
        // A known uid is refreshed instead of being added twice.
        if (mUidList.contains(uid)) {
            return updateUserVideo(uid);
        }
        if(uid == CocoLocalData.muid){
            mUidList.add(0, uid);
        }else{
            mUidList.add(uid);
        }
        // Init user
        mUserViewList.append(uid, createVideoView(uid));

        requestDaLayout();

        return true;
    }

    /**
     * 移除用户的视频
     */
    @Override
    public void removeUserVideo(int uid) {
        L.d("da removeUserVideo>>>" + uid + "  size>>>" + mUidList.size());
        // Integer.valueOf forces List.remove(Object); remove(int) would treat a uid of 5 as an
        // index and drop the sixth element instead.
        mUidList.remove(Integer.valueOf(uid));
        // Removing an unknown uid changes nothing, but the layout is still rebuilt.
        mUserViewList.remove(uid);
        requestDaLayout();
    }

    /**
     * 当前界面更新用户信息，包括音频，小窗口
     */
    @Override
    public boolean updateUserVideo(int uid) {
        L.d("da updateUserVideo>>>" + uid + "  size>>>" + mUidList.size());
        // An unknown uid returns false without queuing any refresh.
        if (!mUidList.contains(uid)) {
            return false;
        }
        refreshOneView(uid);
        return true;
    }

    /**
     * 结束音量回调
     */
    private void endUserVolume(int euid) {
        // Finds the tile by its Integer uid tag; once the tile has been removed, a late revert
        // message is simply dropped.
        ViewGroup parent = findViewWithTag(euid);
        if (parent == null) {
            return;
        }
        // Skips the revert if the manager no longer tracks this user.
        if (!mCocoDataManager.contains(euid)) {
            return;
        }
        // Failures while resetting the icon are logged rather than thrown out of handleMessage.
        try {
            ImageView mkf = parent.findViewById(R.id.mkf);
            mkf.setImageResource(R.drawable.coco_img_microphone);
            mkf.setActivated(mCocoDataManager.getUserData(euid).isOpenMic());
        } catch (Exception e) {
            Log.e("动态语音报错", "updateItemView:空 " + e);
        }
    }

    /**
     * 开始音量回调
     */
    @Override
    public void startUserVolume(int uid) {
        ViewGroup parent = findViewWithTag(uid);
        if (parent == null) {
            return;
        }
        ImageView mkf = parent.findViewById(R.id.mkf);
        // The half-white icon marks a user who is speaking until the queued revert resets it.
        mkf.setImageResource(R.mipmap.coco_microphone_white_half);
        Message obtain = mHandler.obtainMessage(HANDLER_END_VOLUME);
        obtain.arg1 = uid;
        mHandler.sendMessageDelayed(obtain, 500);
    }

    /**
     * 更新全部Item的全部布局信息
     */
    public void refreshOneView(int uid) {
        // Although named for one user, this message makes updateAllView refresh both shown tiles.
        Message msg = mHandler.obtainMessage(HANDLER_UPDATE_ONE);
        msg.arg1 = uid;
        mHandler.sendMessage(msg);
    }

    @Override
    public void refreshALlView() {
        // Unlike refreshOneView, this rebuilds the whole layout, moving tiles between the big and
        // small areas.
        mHandler.sendEmptyMessage(HANDLER_UPDATE_ALL);
    }

    @Override
    public void clearAllVideo() {
        // Pending volume reverts and toggles are dropped so they don't act on views about to be
        // cleared.
        mHandler.removeMessages(HANDLER_END_VOLUME);
        mHandler.removeMessages(HANDLER_toggleThisScreen);
        for (int i = 0; i < mUserViewList.size(); i++) {
            int key = mUserViewList.keyAt(i);
            ViewGroup vg = mUserViewList.get(key);
            RelativeLayout video_layout = vg.findViewById(R.id.video_layout);
            video_layout.setTag(null);
            // Detaching the manager's surface views from the tiles lets them be added to a new
            // tile later, since a View that still has a parent cannot be added elsewhere.
            video_layout.removeAllViews();
        }
        if(vDa != null){
            vDa.removeAllViews();
        }
        if(vXiao != null){
            vXiao.removeAllViews();
        }
        mUserViewList.clear();
        mUidList.clear();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window releases every tile and its surface view.
        clearAllVideo();
    }

    @Override
    public void setStatsManager(CocoDataManager statsManager) {
        this.mCocoDataManager = statsManager;
    }

    /** 创建一个用户的canvas容器 */
    private ViewGroup createVideoView(int uid) {
        // Inflated without a root; the area it is added to supplies MATCH_PARENT params in
        // addDaView or addXiaoView.
        ViewGroup parent = (ViewGroup) layoutInflater.inflate(R.layout.coco_video_item, null, false);
        parent.setId(parent.hashCode());
        // The uid tag is what findViewWithTag and the double-tap listener read back.
        parent.setTag(uid);

        updateItemView(parent, uid);

        ImageView head_bg = parent.findViewById(R.id.head_bg);
        ImageView head = parent.findViewById(R.id.head);
        // The avatar images are loaded only once, here; later refreshes just show or hide them.
        String url = mCocoDataManager.getUserData(uid).headimgurl;
        CocoUtil_UZ.loadHeadBg(this,url,head_bg);
        CocoUtil_UZ.main_loadHead(this,url,head);

        return parent;
    }

    /**
     * 更新item的布局
     */
    private void updateItemView(ViewGroup parent, int uid) {
        if (parent == null) {
            return;
        }
        //hav video
        RelativeLayout video_layout = parent.findViewById(R.id.video_layout);
        // The tag "video"+uid records whose surface is inside; the surface is re-added only when
        // the tag is missing (for example after clearAllVideo) or names another user.
        if (video_layout.getTag() == null || !video_layout.getTag().toString().equals("video" + uid)) {
            // Add surface view
            video_layout.setTag("video" + uid);
            video_layout.removeAllViews();
            LayoutParams layoutParams =
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            video_layout.addView(mCocoDataManager.getSurfaceView(uid), layoutParams);
        }

        // set info
        ((TextView) parent.findViewById(R.id.name)).setText(mCocoDataManager.getUserData(uid).name);
        // head
        ImageView head_bg = parent.findViewById(R.id.head_bg);
        ImageView head = parent.findViewById(R.id.head);
        // An open camera hides the avatar so the video surface shows through.
        if (mCocoDataManager.getUserData(uid).isOpenCamera()) {
            head_bg.setVisibility(GONE);
            head.setVisibility(GONE);
        } else {
            head_bg.setVisibility(VISIBLE);
            head.setVisibility(VISIBLE);
        }
        //voice
        try {
            ImageView mkf = parent.findViewById(R.id.mkf);
            mkf.setImageResource(R.drawable.coco_img_microphone);
            mkf.setActivated(mCocoDataManager.getUserData(uid).isOpenMic());
        } catch (Exception e) {
            Log.e("动态语音报错", "updateItemView:空 " + e);
        }
        // master badge
        ImageView isMaster = parent.findViewById(R.id.isMaster);
        // The master badge appears only for the user whose uid equals CocoLocalData.ownerUid.
        isMaster.setVisibility(mCocoDataManager.getUserData(uid).uid == CocoLocalData.ownerUid ? VISIBLE : GONE);
    }

    private void updateAllView() {
        // Both start at 0; if no user falls in a category, mUserViewList.get(0) returns null
        // unless a tile is keyed 0, and updateItemView returns early.
        int otheruid = 0;
        int dauid = 0, uid;
        for (int i = 0, size = mUidList.size(); i < size; i++) {
            uid = mUidList.get(i);
            if (mCocoDataManager.getUserData(uid).isDa) {
                dauid = uid;
            } else {
                otheruid = uid;
            }
        }
        updateItemView(mUserViewList.get(dauid), dauid);
        updateItemView(mUserViewList.get(otheruid), otheruid);
    }

    private int getPx(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    private void initDaXiaoView() {
        // Both areas are looked up once, on the first layout pass, and cached.
        if (vDa == null) {
            vDa = findViewById(R.id.daVideo);
            vDa.setOnTouchListener(new DoubleClickListener() {
                @Override
                public void onDoubleClick(View v) {
                    ViewGroup parent = (ViewGroup) v;
                    if (parent.getChildCount() > 0) {
                        if (parent.getChildAt(0).getTag() == null) {
                            return;
                        } else {
                            // The first child is a tile root whose tag is its Integer uid, so a
                            // double tap posts that user's uid with false.
                            int uid = (int) parent.getChildAt(0).getTag();
                            EventBus.getDefault().post(new CocoMessageEvent(uid, false));
                        }
                    }
                }
            });
        }
        if (vXiao == null) {
            vXiao = findViewById(R.id.xiaoVideo);
        }
    }

    private void requestDaLayout() {
        initDaXiaoView();
        // Both areas are emptied first so that a tile changing areas has no parent when it is
        // added again.
        vDa.removeAllViews();
        vXiao.removeAllViews();
        layout(mUidList.size());
    }

    private void layout(int size) {
        int dauid = 0;
        int otheruid = 0;
        int uid;
        for (int i = 0; i < size; i++) {
            uid = mUidList.get(i);
            if (mCocoDataManager.getUserData(uid).isDa) {
                dauid = uid;
            } else {
                otheruid = uid;
            }
        }

        // Android 5.1+ on phones: add the big view first
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && (!CocoUtil.isPad(CocoUtil.getContext()))) {
            addDaView(mUserViewList.get(dauid));
            addXiaoView(mUserViewList.get(otheruid));
        } else {
            addXiaoView(mUserViewList.get(otheruid));
            addDaView(mUserViewList.get(dauid));
        }
    }

    private void addDaView(ViewGroup dav) {
        if (dav == null) {
            return;
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Keeps exactly one tile in the big area.
        vDa.removeAllViews();
        vDa.addView(dav, layoutParams);
        setViewHeadSize(dav, true);
    }

    private void addXiaoView(ViewGroup xaoav) {
        if (xaoav == null) {
            return;
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        vXiao.addView(xaoav, layoutParams);

        layoutParams = (LayoutParams) vXiao.getLayoutParams();
        // The overlay width is a third of the smaller centre dimension, for example min(1080,
        // 1920) / 3 = 360 px.
        final int min = (int) (Math.min(CocoUtil.CENTER_WIDTH, CocoUtil.CENTER_HEIGTH) / 3f);
        layoutParams.width = min;
        VideoEncoderConfiguration.VideoDimensions vDimension = CocoUtil.VIDEO_DIMENSIONS[5];
        // Height is width scaled by VIDEO_DIMENSIONS[5]'s width-to-height ratio; a 640x360 entry
        // gives 640 * 360 / 360 = 640, a portrait box, with integer division truncating.
        layoutParams.height = (vDimension.width * min) / vDimension.height;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Pins the small area to the bottom-end corner of this container.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);

        setViewHeadSize(xaoav, false);

        // Keeps the small overlay above the big video whichever order the tiles were added in.
        vXiao.bringToFront();
    }

    private void setViewHeadSize(ViewGroup viewGroup, boolean isDa) {
        // The lb_layout part of a tile shows only in the big area and is hidden in the small
        // overlay.
        viewGroup.findViewById(R.id.lb_layout).setVisibility(isDa ? VISIBLE : GONE);
    }
}
