/*
 * Lays out user video cells four to a page in a swipeable ViewPager, with a row of dots and a
 * sliding red marker that show the current page. mUidList holds the display order and mPagerViews
 * the page views. The uid at index i sits in cell grid_ids[i % 4] of page i / 4, and each bound
 * cell carries its uid as a tag. Add and remove calls rebind cells and then rebuild or refresh the
 * adapter and the dots, while refresh and volume calls go through a main-looper Handler. Selecting
 * a page posts which uids are visible, and single taps on the pager post a screen toggle.
 */
package belletec.coco.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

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

public class CocoVideoGridPagerContainer extends RelativeLayout implements CocoVideoView {
    /**
     * Handler message codes; for the update-one and end-volume messages, arg1 carries the uid.
     */
    private static final int
            HANDLER_END_VOLUME = 37,
            HANDLER_UPDATE_ALL = 35,
            HANDLER_UPDATE_ONE = 36;
    private final static int
            HANDLER_toggleThisScreen = 51;
    /**
     * addUserVideo refuses a new uid once the list already holds more than this many.
     */
    private static final int
            MAX_ALL_USER = 17;
    private ViewPager viewPager;
    private LayoutInflater layoutInflater;
    private CocoDataManager mCocoDataManager;
    /**
     * The four cells of each page, in fill order; index i % 4 picks a uid's cell.
     */
    private final int[] grid_ids = {
            R.id.grid1, R.id.grid2, R.id.grid3, R.id.grid4
    };
    /**
     * Display order of uids; the local user is inserted at index 0 when added.
     */
    private List<Integer> mUidList = new ArrayList<>();
    /**
     * One inflated page per four uids; these views are handed to the pager directly as its page
     * objects.
     */
    private List<ViewGroup> mPagerViews = new ArrayList<>();
    private Handler mHandler;
    private View mDotLayout;
    /**
     * Pixel distance between the first two dots, measured after layout; until then it is 0 and the
     * red marker stays put.
     */
    private int mPitch;
    private LinearLayout mLlDot;
    private ImageView mIvRed;

    public CocoVideoGridPagerContainer(Context context) {
        super(context);
        init();
    }

    public CocoVideoGridPagerContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Empties every cell on every page but keeps the page views themselves.
     */
    private void clearAllPager() {

        for (ViewGroup vg : mPagerViews) {
            clearItemView(vg.findViewById(R.id.grid1));
            clearItemView(vg.findViewById(R.id.grid2));
            clearItemView(vg.findViewById(R.id.grid3));
            clearItemView(vg.findViewById(R.id.grid4));
        }

    }

    /**
     * Resets a cell to unbound: both tags are cleared so findViewWithTag and the video-tag check
     * no longer match, the surface view is detached, and the avatar and labels are hidden.
     */
    private void clearItemView(View view) {
        if (view == null) return;
        view.setTag(null);
        RelativeLayout video_layout = view.findViewById(R.id.video_layout);
        video_layout.setTag(null);
        video_layout.removeAllViews();
        ((TextView) view.findViewById(R.id.name)).setText(null);
        ImageView head_bg = view.findViewById(R.id.head_bg);
        head_bg.setImageBitmap(null);
        ImageView head = view.findViewById(R.id.head);
        head.setImageBitmap(null);
        head_bg.setVisibility(View.GONE);
        head.setVisibility(View.GONE);
        view.findViewById(R.id.lb_layout).setVisibility(View.GONE);
        view.findViewById(R.id.isMaster).setVisibility(View.GONE);
    }

    private ViewGroup createView() {
        // The orientation is read at inflation, so pages made earlier keep the layout they were
        // made with.
        int layout = CocoUtil.isScreenPortrait ? R.layout.coco_video_layout_2_item : R.layout.coco_video_layout_2_item_lan;
        return (ViewGroup) layoutInflater.inflate(layout,
                null, false);
    }

    /**
     * Runs 500 ms after startUserVolume and restores the normal microphone icon, with its
     * activated state taken from isOpenMic; a uid that is no longer shown or no longer in the data
     * manager is skipped.
     */
    private void endUserVolume(int uid) {
        // Searches this container's hierarchy, so only cells on pages the pager currently holds as
        // children are found.
        ViewGroup itemView = findViewWithTag(uid);
        if (itemView == null) return;
        if (!mCocoDataManager.contains(uid)) return;

        try {
            ImageView mkf = itemView.findViewById(R.id.mkf);
            mkf.setImageResource(R.drawable.coco_img_microphone);
            mkf.setActivated(mCocoDataManager.getUserData(uid).isOpenMic());
        } catch (Exception e) {
            Log.e("动态语音报错", "updateItemView:空 " + e);
        }
    }

    /**
     * Maps a list index to its page. i = 5 gives currentSize 6 and remainder 2, so the result is
     * 1; i = 3 gives 4 and remainder 0, so 1 - 1 = 0. For i >= 0 this equals i / 4, and i = -1
     * gives -1.
     */
    private int getPagerNum(int currentSize) {
        currentSize++;
        int remainder = currentSize % 4;
        int pagerNum = currentSize / 4;
        return remainder == 0 ? pagerNum - 1 : pagerNum;
    }

    /**
     * Returns the index of the last page for a list size, so callers add 1 to get the page count.
     * Size 5 gives getPagerNum(4) = 1, two pages; size 0 gives -1, no pages.
     */
    private int getPagerSize(int currentSize) {
        return getPagerNum(currentSize - 1);
    }

    private void init() {
        layoutInflater = LayoutInflater.from(getContext());
        setBackgroundResource(R.color.coco_bg);
        // Bound to the main looper, so refreshes and volume resets posted from any thread touch
        // the views on the UI thread.
        mHandler = new Handler(getContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == HANDLER_UPDATE_ALL) {
                    updateAllView();
                } else if (msg.what == HANDLER_UPDATE_ONE) {
                    updateItemView(msg.arg1);
                } else if (msg.what == HANDLER_END_VOLUME) {
                    endUserVolume(msg.arg1);
                } else if (msg.what == HANDLER_toggleThisScreen) {
                    EventBus.getDefault().post(new CocoMessageEvent("toggleThisScreen"));
                }
            }
        };
    }

    /**
     * Shows one dot per page, but only when there are at least two pages. Each dot is dotSize
     * square, with a gap of dotSize before every dot but the first.
     */
    private void initDot() {
        int count = mPagerViews.size();
        if (count>1){
            mDotLayout.setVisibility(View.VISIBLE);
            int dotSize = getResources().getDimensionPixelSize(R.dimen.coco_dot_size);
            mLlDot.removeAllViews();
            for (int i = 0; i < count; i++) {
                ImageView dot = new ImageView(getContext());
                dot.setImageResource(R.drawable.coco_dot_normal);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
                if (i != 0) layoutParams.leftMargin = dotSize;
                dot.setLayoutParams(layoutParams);
                mLlDot.addView(dot);
                // Once the second dot exists, a one-shot layout listener measures mPitch from the
                // first two dots and then removes itself.
                if (mLlDot.getChildCount() == 2) {
                    mLlDot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mPitch = mLlDot.getChildAt(1).getLeft() - mLlDot.getChildAt(0).getLeft();
                            mLlDot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
            }
        }else {
            mDotLayout.setVisibility(View.GONE);
            mLlDot.removeAllViews();
        }
    }

    /**
     * Posts one event marking the uids on the given page as visible and all others as not. With
     * six uids and page 1, indices 4 and 5 are canSee and indices 0 to 3 are noSee.
     */
    private void onMuteVideo(int pagerNum) {
        CocoMessageEvent msg = new CocoMessageEvent();
        int size = mUidList.size();
        for (int i = 0; i < size; i++) {
            if (pagerNum == getPagerNum(i)) {
                msg.canSee(mUidList.get(i));
            } else {
                msg.noSee(mUidList.get(i));
            }
        }
        EventBus.getDefault().post(msg);

    }

    /**
     * Refreshes each uid's cell in place; a uid with no cell tagged for it on its page yields null
     * and is skipped.
     */
    private void updateAllView() {
        int size = mUidList.size();
        for (int i = 0; i < size; i++) {
            int pagerNum = getPagerNum(i);
            int uid = mUidList.get(i);
            View view = mPagerViews.get(pagerNum).findViewWithTag(uid);
            updateItemView(view, uid);
        }
    }

    /**
     * Finds the uid's position to pick its page, then its tagged cell; uids not in the list are
     * ignored.
     */
    private void updateItemView(int uid) {
        int i = mUidList.indexOf(uid);
        if (i < 0) return;
        int pagerNum = getPagerNum(i);
        View view = mPagerViews.get(pagerNum).findViewWithTag(uid);
        updateItemView(view, uid);
    }

    /**
     * Binds a cell to a uid using the data manager: tag, video surface, name, avatar, microphone
     * and owner badge. It expects getUserData to return data for the uid.
     */
    private void updateItemView(View view, final int uid) {
        if (view == null) return;

        // The listener reads the tag at tap time, so a cell later rebound to another uid posts the
        // new uid, and a cleared cell posts nothing.
        view.setOnTouchListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                if (v.getTag() == null) return;
                int uid = (int) v.getTag();
                EventBus.getDefault().post(new CocoMessageEvent(uid, true));
            }
        });
        view.setTag(uid);
        RelativeLayout video_layout = view.findViewById(R.id.video_layout);
        // The video tag records whose surface is attached, so refreshes for the same uid keep it
        // and only a change of uid swaps it.
        if (video_layout.getTag() == null || !video_layout.getTag().toString().equals("video" + uid)) {
            video_layout.setTag("video" + uid);
            video_layout.removeAllViews();
            video_layout.addView(mCocoDataManager.getSurfaceView(uid), new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
        }
        view.findViewById(R.id.lb_layout).setVisibility(VISIBLE);

        ((TextView) view.findViewById(R.id.name)).setText(
                mCocoDataManager.getUserData(uid).name
        );
        ImageView head_bg = view.findViewById(R.id.head_bg);
        ImageView head = view.findViewById(R.id.head);
        String headimgurl = mCocoDataManager.getUserData(uid).headimgurl;

        // Avatars load even when the camera is on; visibility alone decides whether they cover the
        // video.
        CocoUtil_UZ.loadHeadBg(this, headimgurl, head_bg);
        CocoUtil_UZ.main_loadHead(this, headimgurl, head);
        if (mCocoDataManager.getUserData(uid).isOpenCamera()) {
            head_bg.setVisibility(View.GONE);
            head.setVisibility(View.GONE);
        } else {
            head_bg.setVisibility(VISIBLE);
            head.setVisibility(VISIBLE);
        }

        try {
            ImageView mkf = view.findViewById(R.id.mkf);
            mkf.setImageResource(R.drawable.coco_img_microphone);
            mkf.setActivated(mCocoDataManager.getUserData(uid).isOpenMic());
        } catch (Exception e) {
            Log.e("动态语音报错", "updateItemView:空 " + e);
        }
        view.findViewById(R.id.isMaster).setVisibility(
                mCocoDataManager.getUserData(uid).uid == CocoLocalData.ownerUid ? VISIBLE : GONE
        );
    }

    @Override
    public boolean addUserVideo(int uid) {
        L.d("addUserVideo>>>" + uid + "  size>>>" + mUidList.size());

        // This check runs before the duplicate test, so once the limit is passed a known uid is
        // not refreshed either.
        if (mUidList.size() > MAX_ALL_USER) return false;
        // A uid already in the list is refreshed instead of being added again.
        if (mUidList.contains(uid)) return updateUserVideo(uid);
        if (uid == CocoLocalData.muid) {
            mUidList.add(0, uid);
        } else {
            mUidList.add(uid);
        }
        // Each add grows the list by one, so at most one page can be missing; the fifth uid gives
        // getPagerSize(5) + 1 = 2 pages.
        int currentSize = getPagerSize(mUidList.size()) + 1;
        if (mPagerViews.size() < currentSize) {
            mPagerViews.add(createView());
        }

        // The new uid and every uid after it are bound to their cells, so a local user put first
        // moves the others on by one. For example, index 5 gives cell grid2 on page 1.
        for (int i = mUidList.indexOf(uid); i < mUidList.size(); i++) {
            updateItemView(mPagerViews.get(getPagerNum(i)).findViewById(grid_ids[i % 4]), mUidList.get(i));
        }
        // A fresh adapter makes the pager pick up the new page count and re-add its pages.
        initDot();
        viewPager.setAdapter(new MyPagerAdapter());
        return true;
    }

    @Override
    public void clearAllVideo() {
        // Queued update messages are left; once the lists are cleared they find no cells and do
        // nothing.
        mHandler.removeMessages(HANDLER_END_VOLUME);
        mHandler.removeMessages(HANDLER_toggleThisScreen);
        clearAllPager();
        mPagerViews.clear();
        mUidList.clear();
        // The pager and the dots stay; the pager lets go of the emptied pages.
        if (viewPager != null) viewPager.setAdapter(new MyPagerAdapter());
    }

    @Override
    public View getView() {
        return this;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // These children come from this layout's own content and are looked up on attach; initDot
        // needs mDotLayout and mLlDot.
        viewPager = findViewById(R.id.viewPager);
        mDotLayout = findViewById(R.id.dot_layout);
        mLlDot = findViewById(R.id.ll_dot);
        mIvRed = findViewById(R.id.iv_red);
        initDot();

        viewPager.setAdapter(new MyPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the red marker one pitch per page plus the scroll fraction; pitch 20,
                // position 1 and offset 0.5 give 20 + 10 = 30.
                int leftMargin = position * mPitch + Math.round(positionOffset * mPitch);
                RelativeLayout.LayoutParams params = (LayoutParams) mIvRed.getLayoutParams();
                params.leftMargin = leftMargin;
                mIvRed.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int position) {
                onMuteVideo(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setOnTouchListener(new OnTouchClickListener() {
            @Override
            public void OnTouchClick(View view) {
                // A first tap schedules the toggle for 300 ms later, and a second tap within that
                // time cancels it, so only single taps post toggleThisScreen.
                if (mHandler.hasMessages(HANDLER_toggleThisScreen))
                    mHandler.removeMessages(HANDLER_toggleThisScreen);
                else
                    mHandler.sendEmptyMessageDelayed(HANDLER_toggleThisScreen, 300);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching drops all cells and pages, so users must be added again after the view is
        // reattached.
        clearAllVideo();
    }

    @Override
    public void refreshALlView() {
        mHandler.sendEmptyMessage(HANDLER_UPDATE_ALL);
    }

    public void refreshOneView(int uid) {
        Message message = mHandler.obtainMessage(HANDLER_UPDATE_ONE);
        message.arg1 = uid;
        mHandler.sendMessage(message);
    }

    @Override
    public void removeUserVideo(int uid) {
        L.d("removeUserVideo>>>" + uid + "  size>>>" + mUidList.size());
        // Integer.valueOf makes this remove by value; an int argument would remove by index.
        mUidList.remove(Integer.valueOf(uid));
        // Every cell is cleared and then rebound in order, because removing one uid shifts each
        // later uid back by one cell.
        clearAllPager();
        int size = mUidList.size();
        int currentViewPagerSize = getPagerSize(size) + 1;
        // A single removal drops at most one trailing page; going from 5 uids to 4 leaves one
        // page.
        if (mPagerViews.size() > currentViewPagerSize) {
            mPagerViews.remove(mPagerViews.size() - 1);
        }

        for (int i = 0; i < size; i++) {
            int pagerNum = getPagerNum(i);
            ViewGroup pagerView = mPagerViews.get(pagerNum);
            int indexOfUid = i % 4;
            View videoItemView = pagerView.findViewById(grid_ids[indexOfUid]);
            updateItemView(videoItemView, mUidList.get(i));
        }

        // The adapter keeps the same page objects, so notifying is enough here, where adding
        // installs a fresh adapter.
        viewPager.getAdapter().notifyDataSetChanged();
        // If the current page was the one removed, the pager moves to the new last page.
        if (viewPager.getCurrentItem() >= currentViewPagerSize)
            viewPager.setCurrentItem(currentViewPagerSize - 1, true);
        initDot();
    }

    @Override
    public void setStatsManager(CocoDataManager mCocoDataManager) {
        this.mCocoDataManager = mCocoDataManager;
    }

    @Override
    public void startUserVolume(int uid) {

        // Shows the half-white microphone and queues an end message that restores it after 500 ms;
        // each call queues its own message.
        ViewGroup itemView = findViewWithTag(uid);
        if (itemView == null) return;
        ImageView mkf = itemView.findViewById(R.id.mkf);
        mkf.setImageResource(R.mipmap.coco_microphone_white_half);
        Message msg = mHandler.obtainMessage(HANDLER_END_VOLUME);
        msg.arg1 = uid;
        mHandler.sendMessageDelayed(msg, 500);
    }

    @Override
    public boolean updateUserVideo(int uid) {
        L.d("updateUserVideo>>>" + uid + "  size>>>" + mUidList.size());

        // Unknown uids return false with no work, and known ones are refreshed later on the
        // handler.
        if (!mUidList.contains(uid)) return false;
        refreshOneView(uid);
        return true;
    }

    //为ViewPager提供数据
    public class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            L.d("instantiateItem:----notifyDataSetChanged -----getcount--- " + mPagerViews.size());
            // The page count follows mPagerViews directly.
            return mPagerViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            L.d("instantiateItem:----notifyDataSetChanged -----isViewFromObject---  " + (object == view));
            // Each page is its own key object, so identity matches a page to its view.
            return object == view;
        }

        @Override
        public void notifyDataSetChanged() {
            L.d("instantiateItem:----notifyDataSetChanged");
            super.notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }


        @NonNull
        @Override
        public ViewGroup instantiateItem(@NonNull ViewGroup container, int position) {
            L.d("instantiateItem:  =------------------" + position);
            // Adds the stored page view itself rather than a new one; destroyItem removes it
            // again, so a page is attached at most once at a time.
            container.addView(mPagerViews.get(position), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return mPagerViews.get(position);
        }

    }

}
