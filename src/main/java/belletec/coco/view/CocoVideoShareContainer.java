/*
 * Shows one meeting participant's shared content: a whiteboard page in a WebView with a small
 * video box, the sharer's video stretched across share_owner_video with drag, pinch and double-tap
 * zoom, or a lock panel while the local user shares their own screen. addUserVideo records a uid,
 * builds its item with createVideoView and calls requestDaLayout, which puts the first uid's item
 * into the shareVideo container through addShareView. Later refreshes go through mHandler on the
 * main looper. The CocoLocalData flags isMeShare_screen, isWhiteBoard, isShare and
 * in_MeetingType_shareWHiteboard choose the branch in nearly every method, so they should not
 * change between adding an item and laying it out. The gesture detectors exist only after the
 * sharer-video branch of addUserVideo has run.
 */
package belletec.coco.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import belletec.coco.CocoApplication;
import belletec.coco.R;
import belletec.coco.activity.CocoVideoActivity;
import belletec.coco.model.CocoLocalData;
import belletec.coco.model.CocoMessageEvent;
import belletec.coco.stats.CocoDataManager;
import belletec.coco.thread.CocoHidenLoadingView;
import belletec.coco.util.CocoUtil;
import belletec.coco.util.CocoUtil_Time;
import belletec.coco.util.CocoUtil_UZ;
import belletec.coco.util.L;
import belletec.coco.webViewEvent.JS_Web;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CocoVideoShareContainer extends RelativeLayout implements CocoVideoView {
    public static final String TAG = "MyGesture";
    View view;
    private CocoDataManager mCocoDataManager;
    LinearLayout line_view;
    /**
     * Capacity hint for both collections and the bound checked in addUserVideo, which rejects only
     * when more than this many uids are already held.
     */
    private static final int MAX_PAGER_USER = 1;

    private LayoutInflater         layoutInflater;
    /**
     * Uids in display order; the local user is inserted at index 0, and only index 0 is ever laid
     * out by layout().
     */
    private List<Integer>          mUidList       = new ArrayList<Integer>(MAX_PAGER_USER);
    /**
     * Maps each uid to its inflated item view; the key is the uid passed to addUserVideo even when
     * the item was built for a different uid.
     */
    private SparseArray<ViewGroup> mUserViewList  = new SparseArray<ViewGroup>(MAX_PAGER_USER);
    /**
     * Found lazily by initShareView; it hosts the single item chosen by layout().
     */
    private ViewGroup              vShare;

    /**
     * Created in init on the main looper, so the refresh methods can be called from any thread and
     * the work still runs on the UI thread.
     */
    private Handler                                  mHandler;
    //////////////////////////////////////////////////动态布局/////////////////////////////////////////////
    private              DisplayMetrics              dm;
    /**
     * HANDLER_UPDATE_ALL rebuilds the whole layout, HANDLER_UPDATE_ONE refreshes the first item,
     * HANDLER_END_VOLUME calls endUserVolume, and HANDLER_toggleThisScreen posts the toggle event
     * after the tap delay in onTouchEvent.
     */
    private static final int                         HANDLER_UPDATE_ALL         = 35;
    private static final int                         HANDLER_UPDATE_ONE         = 36;
    private static final int                         HANDLER_END_VOLUME         = 37;
    private static final int                         HANDLER_toggleThisScreen   = 51;
    /**
     * Orientation captured in addUserVideo; createVideoView uses it for WebView sizing and the
     * zoom code uses it to pick the vertical step divisor.
     */
    private              boolean                     islan                      = false;

    private              CocoUtil_Time               timeUtil                   = new CocoUtil_Time();
    /**
     * Last params built by addShareView; they are rebuilt on every call, so nothing carries over
     * between layouts.
     */
    private RelativeLayout.LayoutParams video_layoutParams           = null;

    public GestureDetector      mGestureDetector      = null;
    public ScaleGestureDetector scaleGestureDetector  = null;
    private CocoVideoShareContainer                 videoShareContainer        = null;
    /**
     * Cached only by the sharer-video branch of addUserVideo, so it stays null in the other modes.
     */
    private RelativeLayout                          share_owner_video;

    private RelativeLayout video_layout_fullScreen;
    private String TAG_Socket = "TAG_socket事件:>>>>   ";
    /**
     * Right-hand clamp for drags and zooms; it stays 0 until scale_video runs.
     */
    private int    screenWidth = 0;
    //手势，缩放
    private static final int MODE_DRAG = 1;//处理拖拽
    private static final int MODE_ZOOM = 2;//处理缩放
    /**
     * Static, so it is shared by every instance; a drag step must travel at least this far before
     * the surface moves.
     */
    private static float touchSlop;     //user 小滑动距离判定
    /**
     * Reset to 0 on ACTION_UP and ACTION_POINTER_UP; MODE_DRAG is set on each ACTION_DOWN and
     * MODE_ZOOM on a second pointer.
     */
    private              int mode      = 0;  //0 normal  1 drag 2 zoom

    private int  fatherTop    ;
    private int  fatherBottom ;
    /**
     * fatherView_H and fatherView_W hold the surface size sampled 100 ms after attach and act as
     * the viewport limits for clamping; they read 0 until that sample runs.
     */
    private int  fatherView_H ;
    private int  fatherView_W ;
    /**
     * The -1 sentinel makes onLayout capture the container's first bounds once; zoom-out and
     * double-tap restore the surface to these bounds.
     */
    private int  start_Top    =-1 ;
    private int  start_Right  =-1 ;
    private int  start_Left   =-1 ;
    private int  start_Bottom =-1 ;

    /**
     * Surface size captured on each touch down to decide which axes can be dragged.
     */
    private int View_Width  = 0;
    private int View_Height = 0;
    /**
     * Container size at the first layout, recorded only if a surface was already attached then;
     * otherwise both stay 0.
     */
    private int initViewWidth  = 0;
    private int initViewHeight = 0;
    private SurfaceView surfaceView = null;
    int distanceX = 0;
    int distanceY = 0;
    /**
     * True when the surface exceeds the sampled viewport on that axis; when both are true, the
     * parent is told not to intercept touches.
     */
    private boolean isControl_Vertical  = false;
    private boolean isControl_Horizal   = false;
    /**
     * Fraction of the current height used to size one double-tap step.
     */
    private float    ratio              = 0.3f;
    /**
     * The whiteboard WebView, looked up again on every createVideoView call.
     */
    public WebView                            tbsContent;

    public CocoVideoShareContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CocoVideoShareContainer(Context context, AttributeSet attrs, int flags) {
        super(context, attrs, flags);
        init();
    }

    /**
     * Empties all video holders on detach so that the surfaces handed out by mCocoDataManager are
     * no longer children of this view's layouts.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAllVideo();
    }

    @Override
    public boolean addUserVideo(int uid) {
        L.d("da addUserVideo>>> shareContainer    :" + uid + "  size>>>" + mUidList.size());
        // Because the check is "greater than", a second uid can still be added while one is held.
        if (mUidList.size() > MAX_PAGER_USER) return false;

        // A known uid is not re-added; updateUserVideo only queues a refresh.
        if (mUidList.contains(uid)) {
            return updateUserVideo(uid);
        }

        // The local user goes first so that layout(), which shows index 0, prefers them.
        if (uid == CocoLocalData.muid) {
            mUidList.add(0, uid);
        } else {
            mUidList.add(uid);
        }

        // For these two uids, the activity's loading overlay is shown and CocoHidenLoadingView is
        // started with its control flag already set, so the switching message appears before the
        // share view is built.
        if (uid == 20131101 || uid == 20131102) {
            CocoVideoActivity.load_text.setText(CocoUtil.getString(R.string.msg_switching_share_mobile));
            CocoVideoActivity.load_view.setVisibility(View.VISIBLE);
            CocoHidenLoadingView.CocoHidenLoadingView_contorl = true;
            new CocoHidenLoadingView().start();
        }

        // Besides choosing the branch, this check decides whether the zoomable sharer surface and
        // its gesture detectors are set up at all.
        if (!CocoLocalData.isMeShare_screen) {//如果自己没有屏幕分享
            int orientation = getResources().getConfiguration().orientation;
            if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                islan = false;
            } else {//屏幕翻转为横向
                islan = true;
            }
            //////////////////////////////////////////////////动态布局/////////////////////////////////////////////

            if ((coco().local().isWhiteBoard && !coco().local().isShare) || coco().local().in_MeetingType_shareWHiteboard) {
                // Whiteboard that is not shared, or a whiteboard-type meeting: the item is built
                // for the given uid and the WebView carries the content.
                mUserViewList.append(uid, createVideoView(uid));
            } else {
                // Otherwise the item is built for the uid that shared but stored under the
                // incoming uid. The sharer's surface, found by the recorded share id, fills
                // share_owner_video, and it is the same surface that the drag and zoom code moves
                // through setPosition.
                mUserViewList.append(uid, createVideoView(coco().local().uid_shared));
                share_owner_video = findViewById(R.id.share_owner_video);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // Clearing first keeps an earlier sharer surface from staying under the new one.
                share_owner_video.removeAllViews();
                share_owner_video.addView(mCocoDataManager.getSurfaceView(CocoLocalData.getRecord_shareID()), layoutParams);
                surfaceView = mCocoDataManager.getSurfaceView(CocoLocalData.getRecord_shareID());
                surfaceHolder = mCocoDataManager.getSurfaceView(CocoLocalData.getRecord_shareID()).getHolder();
                // The fixed buffer size has the same two numbers swapped by orientation, so the
                // buffer is always taller than wide in portrait and wider than tall in landscape.
                if (!CocoUtil.getOrientation_isLandscape()){
                    surfaceHolder.setFixedSize(1800, 3200);
                } else {
                    surfaceHolder.setFixedSize(3200, 1800);
                }
                surfaceHolder.setKeepScreenOn(true);
                // The viewport sample must be scheduled before any touch uses it; scale_video then
                // creates the detectors that onTouchEvent needs.
                initgetViewW_H();
                scale_video();
            }
        } else {//如果自己开启了屏幕共享
            mUserViewList.append(uid, createVideoView(uid));
        }

        // Runs in every branch, so even an item that was not shown still triggers a full relayout.
        requestDaLayout();
        return true;
    }

   private SurfaceHolder surfaceHolder;

    /**
     * The surface has no size until it is laid out, so the read is posted 100 ms later. A touch
     * before then compares against 0, which marks any non-empty surface as larger than the
     * viewport.
     */
    private void initgetViewW_H() {
        surfaceView.postDelayed(new Runnable() {//给定一个短暂的延迟，保证能够得到view的宽高
            @Override
            public void run() {
                fatherView_W = surfaceView.getWidth(); ////得到的父窗口的宽度
                fatherView_H = surfaceView.getHeight(); ////得到的父窗口的高度
            }
        },100);
    }


    /**
     * Cancels pending end-volume and toggle messages so that a delayed toggle cannot fire after
     * the views are torn down. Queued refresh messages are left in place.
     */
    @Override
    public void clearAllVideo() {
        mHandler.removeMessages(HANDLER_END_VOLUME);
        mHandler.removeMessages(HANDLER_toggleThisScreen);

        for (int i = 0; i < mUserViewList.size(); i++) {
            int key = mUserViewList.keyAt(i);

            RelativeLayout video_layout = mUserViewList.get(key).findViewById(R.id.video_layout);
            // Clearing the tag makes updateItemView treat the holder as empty and attach a surface
            // again on the next refresh.
            video_layout.setTag(null);
            video_layout.removeAllViews();

            if (!CocoLocalData.isMeShare_screen){
                if (!coco().local().isWhiteBoard || coco().local().isShare) {
                    // share_owner_video is null if the sharer branch never ran; the exception from
                    // that case is swallowed here.
                    try {
                        share_owner_video.removeAllViews();
                    } catch (Exception e) {
                    }
                }
            }
        }
        if (vShare != null) {
            vShare.removeAllViews();
        }
        mUserViewList.clear();
        mUidList.clear();
    }

    /**
     * Adds the item to vShare only when the local user is sharing their screen or a whiteboard is
     * active, and the meeting is not whiteboard-type; in every other case vShare is hidden and the
     * item is not added. A self-share item fills vShare. A remote item in the non-self-share case
     * gets a small box: 30.5% of the max height by 20.5% of the max width, with 10 px margins on
     * each side.
     */
    private void addShareView(ViewGroup view) {
        if (view == null) {
            return;
        }
        if (!coco().local().in_MeetingType_shareWHiteboard && (CocoLocalData.isMeShare_screen || coco().local().isWhiteBoard)) {
            if (!coco().local().isWhiteBoard || coco().local().isShare || !CocoLocalData.isIsHasBoafrdList()) {
                if (!CocoLocalData.isMeShare_screen) {
                    video_layoutParams = new RelativeLayout.LayoutParams((int) (CocoUtil.getScreenMaxHight() * 0.305), (int) (CocoUtil.getScreenMaxWidth() * 0.205));
                    video_layoutParams.setMargins(10, 10, 10, 10);
                } else {
                    video_layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                }
            } else {
                if (coco().local().isWhiteBoard) {
                    // With a board list present and the whiteboard not shared, the small box is
                    // visible only while the master is in the room.
                    if (CocoVideoActivity.master_in_room){
                        vShare.setVisibility(View.VISIBLE);
                    } else {
                        vShare.setVisibility(View.GONE);
                    }
                    video_layoutParams = new RelativeLayout.LayoutParams((int) (CocoUtil.getScreenMaxHight() * 0.305), (int) (CocoUtil.getScreenMaxWidth() * 0.205));
                    video_layoutParams.setMargins(10, 10, 10, 10);
                } else {
                    video_layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                }
            }
                // bringToFront keeps the small box above the WebView and share_owner_video, which
                // are siblings in this container.
                vShare.addView(view, video_layoutParams);
                vShare.bringToFront();
        } else {
            vShare.setVisibility(View.GONE);
        }


    }

    /**
     * Must be set before addUserVideo, updateItemView or setPosition run, because all of them
     * dereference mCocoDataManager without a null check.
     */
    @Override
    public void setStatsManager(CocoDataManager manager) {
        this.mCocoDataManager = manager;
    }

    protected CocoApplication coco() {
        return CocoApplication.instance();
    }
    protected CocoLocalData local() {
        return coco().local();
    }

    /**
     * Also resizes and configures the shared WebView and share_owner_video as side effects, so
     * calling it changes the visible mode as well as returning a new item. In portrait, the
     * WebView first gets a height of half the screen width, for example 540 px on a screen 1080 px
     * wide. In landscape it fills the container. The whiteboard branch below then overrides both
     * values.
     */
    @SuppressLint({"ResourceType", "ClickableViewAccessibility", "SetJavaScriptEnabled"})
    private ViewGroup createVideoView(int uid) {
        tbsContent = findViewById(R.id.webview_RelativeLayout);
        ViewGroup.LayoutParams linearParams = tbsContent.getLayoutParams();
        dm = CocoUtil.getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        if (islan) {
            linearParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            linearParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            linearParams.height = (int) (screenWidth * 0.5);
        }

        line_view = findViewById(R.id.line_view);
        ViewGroup share_owner_video = findViewById(R.id.share_owner_video);
        // Self-share mode hides both content areas and returns a lock panel; updateItemView is not
        // called for it.
        if (CocoLocalData.getIsMeShare_screen()) {//当自己开启屏幕共享
            tbsContent.setVisibility(View.GONE);
            share_owner_video.setVisibility(View.GONE);
            RelativeLayout view = (RelativeLayout) layoutInflater.inflate(R.layout.coco_lock_sharescreen_view, null, false);
            // The id comes from the hash code so that each inflated item gets its own id inside
            // the RelativeLayout.
            view.setId(view.hashCode());
            view.setTag(uid);
            view.findViewById(R.id.share_linear).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the share is requested by broadcast, with action and extra both
                    // named backtocurrentPosition and the value close_share.
                    Intent intent = new Intent("backtocurrentPosition");
                    intent.putExtra("backtocurrentPosition", "close_share");
                    CocoUtil.getContext().sendBroadcast(intent);
                }
            });
            view.findViewById(R.id.video_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new CocoMessageEvent("toggleThisScreen"));
                }
            });
            return view;
        }else {
            RelativeLayout view = (RelativeLayout) layoutInflater.inflate(R.layout.coco_share_item, null, false);
            view.setId(view.hashCode());
            view.setTag(uid);
        //showWebBord
         /**************   webview start  ****************************/
            if (coco().local().isWhiteBoard && !coco().local().isShare || coco().local().in_MeetingType_shareWHiteboard){
                // The condition reads as (whiteboard and not shared) or whiteboard-type meeting,
                // the same test addUserVideo uses. The width adds the status bar height to the max
                // screen width, and the height is 9/16 of that: for example, a 2000 px width gives
                // a 1125 px height.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tbsContent.getLayoutParams();
                params.width = CocoUtil.getScreenMaxWidth()+CocoUtil.getStatusBarHeight(CocoUtil.getContext());
                params.height = (int) (params.width * 0.5625);
                tbsContent.setLayoutParams(params);
                tbsContent.setVisibility(View.VISIBLE);
                tbsContent.setBackgroundColor(1);
                tbsContent.getSettings().setJavaScriptEnabled(true);
                tbsContent.setDrawingCacheEnabled(true);
                CocoVideoActivity.load_text.setText(CocoUtil.getString(R.string.msg_switching_share_mobile));
                tbsContent.loadUrl(CocoLocalData.getWhiteboard_url());
                // The bridge object is registered under the name WebViewJavascriptBridge, which
                // the page's scripts use to reach JS_Web.
                tbsContent.addJavascriptInterface(new JS_Web(CocoUtil.getContext()), "WebViewJavascriptBridge");
                tbsContent.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                break;
                            case MotionEvent.ACTION_UP:
                                break;
                        }
                        // Stops the parent from taking over the drawing strokes; returning false
                        // still lets the WebView handle the event itself.
                        tbsContent.requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });
                tbsContent.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Hides the overlay that shouldOverrideUrlLoading, or addUserVideo for the
                        // two special uids, made visible.
                        CocoVideoActivity.load_view.setVisibility(View.GONE);
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Navigation stays in the WebView only when scheme and authority (host and
                        // port) both match the whiteboard URL.
                        Uri board = Uri.parse(CocoLocalData.getWhiteboard_url()), page = Uri.parse(url);
                        if (!TextUtils.equals(board.getScheme(), page.getScheme()) || !TextUtils.equals(board.getAuthority(), page.getAuthority())) {
                            return true;//别的站点的页面不在此打开：原生桥只给白板自己的页面
                        }
                        CocoVideoActivity.load_view.setVisibility(View.VISIBLE);
                        return false;
                    }
                });
            } else {
            tbsContent.setVisibility(View.GONE);
                // Outside whiteboard mode, the sharer's surface in share_owner_video is the
                // visible content.
                share_owner_video.setVisibility(View.VISIBLE);
            }
            updateItemView(view, uid);
            return view;
        }
    }

    /**
     * Detaches whatever vShare held and re-adds only the first uid's item, so calling it
     * repeatedly does not stack views.
     */
    private void requestDaLayout() {
        initShareView();
        vShare.removeAllViews();

        layout(mUidList.size());
    }

    /**
     * Only the count's sign matters: any non-empty list shows index 0, and an empty list leaves
     * vShare empty.
     */
    private void layout(int num) {
        if (num > 0) {
            int uid = mUidList.get(0);
            addShareView(mUserViewList.get(uid));
        }
    }

    private void initShareView() {
        if (vShare == null) {
            vShare = findViewById(R.id.shareVideo);
        }
    }

    /**
     * Returns true as soon as the refresh is queued, before the view is actually updated.
     */
    @Override
    public boolean updateUserVideo(int uid) {
        L.d("da updateUserVideo>>>" + uid + "  size>>>" + mUidList.size());
        if (!mUidList.contains(uid)) {
            return false;
        }
        refreshOneView(uid);
        return true;
    }

    @Override
    public void removeUserVideo(int uid) {
        L.d("da removeUserVideo>>>" + uid + "  size>>>" + mUidList.size());

        // The cast makes this remove by value; passing the int directly would remove by list index
        // instead.
        mUidList.remove((Integer) uid);
        mUserViewList.remove(uid);
        // The removed item's video holders are not emptied here, unlike in clearAllVideo.
        requestDaLayout();
    }

    /**
     * Refreshes only the first item. In whiteboard mode, when the board's creator is not among the
     * members, ownerUid is used instead. If that uid has no stored item, a null item reaches
     * updateItemView and nothing happens.
     */
    private void updateAllView() {
        if (mUidList.size() > 0) {
            int uid = mUidList.get(0);
            if (coco().local().isWhiteBoard && !coco().local().members_arraylist.contains(CocoLocalData.getWhiteboard_createid())) {
                uid = CocoLocalData.ownerUid;
            }
            updateItemView(mUserViewList.get(uid), uid);
        }
    }

    /**
     * Ignores null items and uids below 100. The tag "video"+uid makes attaching idempotent: the
     * first call for uid 205 sets tag video205 and adds that user's surface, and later calls skip
     * the add. Only clearAllVideo clearing the tag allows a re-add.
     */
    @SuppressLint({"ClickableViewAccessibility", "ResourceAsColor"})
    private void updateItemView(ViewGroup viewGroup, int uid) {
        if (viewGroup != null && uid >= 100) {
            if (coco().local().isWhiteBoard && !coco().local().isShare) {
                // Non-members and users whose data lookup throws are skipped before any view is
                // touched.
                if (!coco().local().members_arraylist.contains(uid)) return;
                ImageView head_bg = viewGroup.findViewById(R.id.head_bg);
                ImageView head = viewGroup.findViewById(R.id.head);
                String headimgurl = "";
                try {
                    headimgurl = mCocoDataManager.getUserData(uid).headimgurl;
                } catch (Exception e) {
                    return;
                }
                CocoUtil_UZ.loadHeadBg(CocoVideoShareContainer.this, headimgurl, head_bg);
                CocoUtil_UZ.main_loadHead(CocoVideoShareContainer.this, headimgurl, head);
                RelativeLayout video_layout = viewGroup.findViewById(R.id.video_layout);
                RelativeLayout head_outside = viewGroup.findViewById(R.id.head_outside);
                RelativeLayout.LayoutParams video_layoutParams_2 = new RelativeLayout.LayoutParams((int) (CocoUtil.getScreenMaxHight() * 0.305), (int) (CocoUtil.getScreenMaxWidth() * 0.205));
                // The camera state is re-checked on every call, even when the surface is already
                // attached, so toggling a camera only needs a refresh.
                if (mCocoDataManager.getUserData(uid).isOpenCamera()) {//如果开启摄像头
                    video_layout.setVisibility(View.VISIBLE);
                    head_outside.setVisibility(View.GONE);
                } else {
                    head_outside.setVisibility(View.VISIBLE);
                    head_outside.bringToFront();
                    video_layout.setVisibility(View.GONE);
                }
                if (video_layout.getTag() == null || !video_layout.getTag().toString().equals("video" + uid)) {
                    video_layout.setTag("video" + uid);
                    // With a board list, the surface and head images share the small box size;
                    // otherwise they fill the holder.
                    if (CocoLocalData.isIsHasBoafrdList()) {
                        video_layout.addView(mCocoDataManager.getSurfaceView(uid), video_layoutParams_2);
                        head_bg.setLayoutParams(video_layoutParams_2);
                        head.setLayoutParams(video_layoutParams_2);
                    } else {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        video_layout.addView(mCocoDataManager.getSurfaceView(uid), layoutParams);
                        head_bg.setLayoutParams(layoutParams);
                        head.setLayoutParams(layoutParams);
                    }
                    video_layout.bringToFront();

                    TextView name = viewGroup.findViewById(R.id.name);
                    // The name is written only when the surface is first attached, so a rename
                    // after that is not shown.
                    name.setText(mCocoDataManager.getUserData(uid).name);
                }
            } else {
                video_layout_fullScreen = viewGroup.findViewById(R.id.video_layout);
                if (video_layout_fullScreen.getTag() == null || !video_layout_fullScreen.getTag().toString().equals("video" + uid)) {
                    video_layout_fullScreen.setTag("video" + uid);
                    // Sized as 30.5% of the max width by 20.5% of the max height. The tag is set
                    // before the add, so a failed add is logged and not retried until the tag is
                    // cleared.
                    RelativeLayout.LayoutParams video_layoutParams = new RelativeLayout.LayoutParams((int) (CocoUtil.getScreenMaxWidth() * 0.305), (int) (CocoUtil.getScreenMaxHight() * 0.205));
                    if (!CocoLocalData.getIsMeShare_screen()) {
                        video_layout_fullScreen.setVisibility(View.VISIBLE);
                        try {
                            video_layout_fullScreen.addView(mCocoDataManager.getSurfaceView(uid), video_layoutParams);
                        } catch (Exception e) {
                            Log.e(TAG_Socket, "右下角视频updateItemView触发>>>>报错！！！！！" + e.toString());
                        }
                    } else {
                        Log.e(TAG_Socket, "右下角视频updateItemView触发>>>>updateItemView: update 自己人共享视频的布局");
                    }
                }
            }
        }
    }

    @Override
    public void startUserVolume(int uid) {
    }

    /**
     * Safe to call off the UI thread in the sense that only a message is queued; requestDaLayout
     * runs later on the main looper.
     */
    @Override
    public void refreshALlView() {
        mHandler.sendEmptyMessage(HANDLER_UPDATE_ALL);
    }

    /**
     * arg1 carries the uid, but the HANDLER_UPDATE_ONE handler ignores it and refreshes the first
     * item through updateAllView.
     */
    public void refreshOneView(int uid) {
        Message msg = mHandler.obtainMessage(HANDLER_UPDATE_ONE);
        msg.arg1 = uid;
        mHandler.sendMessage(msg);
    }

    private void endUserVolume(int uid) {
    }

    /**
     * Runs from both constructors; the gesture detectors are not created here but in scale_video.
     */
    private void init() {
        videoShareContainer = findViewById(R.id.videoShareContainer);
        layoutInflater = LayoutInflater.from(getContext());
        setBackgroundResource(R.color.coco_bg);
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
                }
            }
        };
    }

    /**
     * 初始化信息
     */
    private void scale_video() {
        // Focusable, clickable and long-clickable are set so that this container receives the
        // whole touch stream the detectors need.
        touchSlop = ViewConfiguration.getTouchSlop();
        setFocusable(true);
        setClickable(true);
        setLongClickable(true);
        screenWidth = CocoUtil.getScreenMaxWidth();
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new simpleScaleGestueListener());
        mGestureDetector = new GestureDetector(new simpleGestureListener());
    }

    /**
     * Only the first layout is captured, because start_Top leaves -1 then. The values are the
     * container's own bounds in its parent, and setPosition later applies them to the sharer
     * surface as its reset position.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (start_Top == -1) {
            start_Top    = top;
            start_Left   = left;
            start_Right  = right;
            start_Bottom = bottom;
            if (surfaceView != null) {
                initViewWidth = getWidth();
                initViewHeight = getHeight();
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }


    /**
     * In whiteboard-type meetings, all touches are consumed and a down schedules the toggle 300 ms
     * later, unless one is already pending, in which case that pending toggle is cancelled. For
     * example, taps at 0 ms and 200 ms produce no toggle, while a single tap toggles at 300 ms.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (coco().local().in_MeetingType_shareWHiteboard) {
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                if (mHandler.hasMessages(HANDLER_toggleThisScreen)) {
                    mHandler.removeMessages(HANDLER_toggleThisScreen);
                } else {
                    mHandler.sendEmptyMessageDelayed(HANDLER_toggleThisScreen, 300);
                }
            }
            return true;
        }
        // The parent may intercept (scroll) unless the surface overflows on both axes; this uses
        // the flags from the previous touch down.
        if (isControl_Horizal && isControl_Vertical) {
            requestDisallowInterceptTouchEvent(true);//---  非常重要
        } else {
            requestDisallowInterceptTouchEvent(false);//---  非常重要
        }
        // Null until scale_video has run; before that, touches are consumed without any
        // processing.
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(event);
                    try {
                        CocoUtil_Time.down_timeCount = CocoUtil_Time.getTime_Standard();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    onPointerDown(event);
                    break;
                case MotionEvent.ACTION_UP:
                    try {
                        CocoUtil_Time.up_timeCount = CocoUtil_Time.getTime_Standard();
                        // The toggle event fires when CocoUtil_Time.upBiggerdown() reports true
                        // after the up time is stored; a ParseException from either time read just
                        // skips that step.
                        if (CocoUtil_Time.upBiggerdown()) {
                                EventBus.getDefault().post(new CocoMessageEvent("toggleThisScreen"));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    mode = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    mode = 0;
                    break;
            }
            // Every event also goes to the scale detector, and its result becomes this method's
            // return value.
            return scaleGestureDetector.onTouchEvent(event);
        }
        return true;
    }


    /**
     * Uses raw screen coordinates so the drag anchor does not shift as the surface itself moves
     * under the finger.
     */
    private void onTouchDown(MotionEvent event) {
        mode = MODE_DRAG;
        current_x = (int) event.getRawX();
        current_y = (int) event.getRawY();
        View_Width  = surfaceView.getWidth();
        View_Height = surfaceView.getHeight();
        if (View_Height > fatherView_H) {
            isControl_Vertical = true;
        } else {
            isControl_Vertical = false;
        }
        if (View_Width  > fatherView_W) {
            isControl_Horizal = true;
        } else {
            isControl_Horizal = false;
        }

    }

    /**
     * Zoom starts only when the count is exactly two; a third pointer leaves the mode as it was.
     */
    private void onPointerDown(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            mode = MODE_ZOOM;//有两个触电点 为 双指缩放
        }
    }


    /**
     * The anchor is reset only after a step that passes touchSlop, so small moves add up. With a
     * slop of 8, a move of (3,4) is length 5 and is ignored; a later total of (6,8) is length 10,
     * so the surface shifts by (6,8) and the anchor moves. Clamping keeps the overflowing surface
     * covering the viewport. For example, a 2000 px wide surface at left -100 on a 1080 px screen,
     * dragged +150, would reach left 50, so it snaps to left 0 and right 2000.
     */
    private void onTouchMove(MotionEvent event) {
        if (mode == MODE_DRAG) {
            int left   = surfaceView.getLeft();
            int right  = surfaceView.getRight();
            int top    = surfaceView.getTop();
            int bottom = surfaceView.getBottom();
            distanceX  = (int) (event.getRawX() - current_x);
            distanceY  = (int) (event.getRawY() - current_y);
            if (touchSlop <= getDistance(distanceX, distanceY)) {
                left   = left   + distanceX;
                right  = right  + distanceX;
                bottom = bottom + distanceY;
                top    = top    + distanceY;
                if (isControl_Horizal) {
                    if (left >= 0) {                          //如果左侧到达边界，则水平不可拖动
                        left  = 0;
                        right = surfaceView.getWidth();
                    }
                    if (right <= screenWidth) {               //如果右侧到达边界，则水平不可拖动
                        right = screenWidth;
                        left  = screenWidth - surfaceView.getWidth();
                    }
                } else {                                      //如果surfaceView宽没有超过屏幕，则水平不不可拖动
                    left     = surfaceView.getLeft();
                    right    = surfaceView.getRight();
                }
                if (isControl_Vertical) {
                    if (top > 0) {
                        top    = 0;
                        bottom = surfaceView.getHeight();
                    }
                    if (bottom <= fatherView_H) {
                        bottom = fatherView_H;
                        top    = fatherView_H - surfaceView.getHeight();
                    }
                } else {                                              //如果surfaceView高没有超过屏幕，则垂直方向不可拖动
                    top    = surfaceView.getTop();
                    bottom = surfaceView.getBottom();
                }
                // An axis that does not overflow keeps its old edges; if neither axis overflows,
                // the surface is not moved at all.
                if (isControl_Horizal || isControl_Vertical) {
                    setPosition(left, top, right, bottom);
                }
                current_x = (int) event.getRawX();
                current_y = (int) event.getRawY();
            }
        }
    }
    private int current_x;
    private int current_y;

    /**
     * 手势缩放监听
     */
    private class simpleScaleGestueListener   implements ScaleGestureDetector.OnScaleGestureListener {


        /**
         * Runs only in MODE_ZOOM and always returns false, so the detector keeps accumulating the
         * factor from the start of the gesture. Enlarging adds int(containerHeight*(f-1)/5) to the
         * width and twice that divided by 4 (landscape) or 1.1 (portrait) to the height. For
         * example, with a height of 1000 and f=1.1, the added amount is 20: left -10, right +10,
         * and in portrait top -18 and bottom +18.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (mode == MODE_ZOOM) {
                float       FScaleFactor = detector.getScaleFactor();
                int         left         = surfaceView.getLeft();
                int         top          = surfaceView.getTop();
                int         bottom       = surfaceView.getBottom();
                int         right        = surfaceView.getRight();;
                double   double_scale_ratio;
                //手势缩放时最新图片的新增宽度，避免手指移动的锯齿效果
                if (islan) {
                    // A larger divisor in landscape makes each vertical step smaller relative to
                    // the horizontal step.
                    double_scale_ratio = 4;
                } else {
                    double_scale_ratio = 1.1;
                }
                if (FScaleFactor > 1) {// 放大
                    final float contentAddedWidth  = (int) (getHeight() * (FScaleFactor - 1) / 5.0);
                    float     scale_added_width  = contentAddedWidth / 2;
                    int       width              = surfaceView.getWidth();
                    int       height             = surfaceView.getHeight();
                    //surfaceView新的左上坐标
                    right   = (int)(right + scale_added_width);
                    left    = (int)(left - scale_added_width);
                    top     = (int)(top -  (contentAddedWidth / double_scale_ratio));
                    bottom  = (int)(bottom + (contentAddedWidth / double_scale_ratio));
                    // Growth stops once the current surface is over five times the screen width or
                    // the viewport height; this check uses the size before the step.
                    if (width > screenWidth * 5 || height > fatherView_H  * 5) { //判断是否超出放大的范围
                        return false;
                    }
                } else { // 缩小
                    // Shrinking removes int(containerHeight*(1-f)*1.5): with a height of 1000 and
                    // f=0.9 that is 150, so each side moves in by 75, and in portrait top and
                    // bottom move in by 136. The edges are then clamped so the surface still
                    // covers the screen width and the viewport height.
                    final float contentRemovedWidth = (int) (getHeight() * (1.0f - FScaleFactor) * 1.5);
                    float     scale_added_width   = contentRemovedWidth / 2;
                    //surfaceView新的左上坐标

                    right   = (int)(right - scale_added_width);
                    left    = (int)(left + scale_added_width);
                    top     = (int)(top +  (contentRemovedWidth / double_scale_ratio));
                    bottom  = (int)(bottom - (contentRemovedWidth / double_scale_ratio));
                    if (left >= 0) {
                        left = 0;
                    }
                    if (right <= screenWidth) {               //如果右侧到达边界，则水平不可拖动
                        right = screenWidth;
                    }
                    if (top >= 0) {
                        top    = 0;
                    }
                    if (bottom <= fatherView_H) {
                        bottom = fatherView_H;
                    }
                    int width  = surfaceView.getWidth();
                    int height = surfaceView.getHeight();
                    // Once the current size is at or below the initial width or the viewport
                    // height, the surface snaps back to its first-layout bounds instead of
                    // shrinking further.
                    if (width <= initViewWidth || height <= fatherView_H) {
                        setPosition(start_Left, start_Top, start_Right, start_Bottom);
                        return false;
                    }
                }
            setPosition(left,top, right, bottom);
            }
            return false;
        }

        /**
         * Returning true lets the detector track the gesture, so onScale receives events.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    }

    ;
    /**
     * 手势、双击监听
     */
    private class simpleGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * If the surface is taller than the viewport, a double tap shrinks it one step. That step
         * is computed from the container's bounds, not the surface's: a height of 1000 gives d=300
         * and a step of 150, so left = getLeft()+75 and, in portrait, top = getTop()+136, clamped
         * as in onScale. Otherwise the surface grows in steps of 0.3 of its current height until
         * it is twice initViewHeight.
         */
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            int         left         = surfaceView.getLeft();
            int         top          = surfaceView.getTop();
            int         bottom       = surfaceView.getBottom();
            int         right        = surfaceView.getRight();
            double      double_scale_ratio;
            if (islan) {
                double_scale_ratio = 4.0;
            } else {
                double_scale_ratio = 1.1;
            }
            if (surfaceView.getHeight() > fatherView_H) {
                if (surfaceView.getHeight() > fatherView_H) {//只缩一步：位置取自容器的边界，循环下去不会再变
                    double d = (getHeight() * ratio);
                    int    mStepX  = (int)(d / 2);
                    left    = getLeft() + mStepX / 2;
                    right   = getRight() - mStepX / 2;
                    bottom  = (int)(getBottom() - (mStepX / double_scale_ratio));
                    top     = (int)(getTop() + (mStepX / double_scale_ratio));
                    if (left >= 0) {
                        left = 0;
                    }
                    if (right <= screenWidth) {               //如果右侧到达边界，则水平不可拖动
                        right = screenWidth;
                    }
                    if (top >= 0) {
                        top    = 0;
                    }
                    if (bottom <= fatherView_H) {
                        bottom = fatherView_H;
                    }
                    // Compares the container's own size, so the reset branch runs whenever the
                    // container is no larger than its recorded initial width or the viewport
                    // height.
                    if (getWidth() > initViewWidth && getHeight() > fatherView_H){
                        setPosition(left, top, right, bottom);
                    } else {
                        setPosition(start_Left, start_Top, start_Right, start_Bottom);
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else if (surfaceView.getHeight() <= fatherView_H * 5) {
                // The loop ends because setPosition calls layout() on the surface, which updates
                // getHeight() at once. Each pass grows by int(0.3*height/2)/2 per side, for
                // example 75 px at a height of 1000.
                while (surfaceView.getHeight() < initViewHeight * 2) {
                    double d = (surfaceView.getHeight() * ratio);
                    int    mStepX  = (int)(d / 2);
                    left    = surfaceView.getLeft() - mStepX / 2;
                    right   = surfaceView.getRight() + mStepX / 2;
                    bottom  = (int)(surfaceView.getBottom() + (mStepX / double_scale_ratio));
                    top     = (int)(surfaceView.getTop() - (mStepX / double_scale_ratio));
                    // A step is applied only while the surface width and the container height stay
                    // within five times their initial sizes.
                    if (surfaceView.getWidth() <= initViewWidth * 5 && getHeight() <= initViewHeight * 5) { //未超出放大的范围时才移动
                        setPosition(left, top, right, bottom);
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }
    }

    ;

    /**
     * Euclidean length of a move; (3,4) gives 5. onTouchMove compares this against touchSlop.
     */
    private float getDistance(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }


    /**
     * Positions the sharer's surface directly with layout(), bypassing its LayoutParams. The
     * surface is looked up through the recorded share id on every call, so mCocoDataManager must
     * already be set.
     */
    private void setPosition(int left, int top, int right, int bottom) {
        mCocoDataManager.getSurfaceView(CocoLocalData.getRecord_shareID()).layout(left, top, right, bottom);
    }
}
