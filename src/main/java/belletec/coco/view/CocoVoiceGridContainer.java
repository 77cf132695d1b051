/*
 * Shows the users of a voice session as a grid of tiles, each with an avatar, a name, a microphone
 * icon and an owner badge, built from an ordered list of user ids. Adding, updating or removing an
 * id picks one, two or three columns and rebinds every tile, reading each user's data from the
 * manager passed to setStatsManager, which must be set before tiles are bound. Tiles are tagged
 * with their uid, so startUserVolume can find one, show a half-lit microphone and queue a
 * main-thread message that restores the normal icon 500 ms later. A single tap on the container or
 * the grid posts a "toggleThisScreen" event after 300 ms, and a second tap inside that window
 * cancels it. The grid and its layout manager are created in onAttachedToWindow, so grid updates
 * need the view attached first.
 */
package belletec.coco.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import belletec.coco.R;
import belletec.coco.model.CocoLocalData;
import belletec.coco.model.CocoMessageEvent;
import belletec.coco.model.CocoUserData;
import belletec.coco.stats.CocoDataManager;
import belletec.coco.util.CocoUtil_UZ;
import belletec.coco.util.L;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 语音用户列表
 */
public class CocoVoiceGridContainer extends RelativeLayout
        implements CocoVideoView
{

    /**
     * addUserVideo refuses new ids once the list holds this many.
     */
    private static final int MAX_ALL_USER = 17;
    /**
     * Adapter position i shows the uid at index i; the local user is kept at index 0.
     */
    private List<Integer> mUidList = new ArrayList<>();
    /**
     * Message code whose arg1 carries the uid whose microphone icon is reset.
     */
    private static final int HANDLER_END_VOLUME = 0x25;
    /**
     * Message code for a pending single-tap toggle; while it sits in the queue, a tap in the last
     * 300 ms is still undecided.
     */
    private static final int HANDLER_toggleThisScreen = 0x33;
    private CocoDataManager mCocoDataManager;
    private android.os.Handler mHandler;
    private RecyclerView recyclerView;
    private GridLayoutManager gridManager;
    /**
     * Applied to every tile at bind time; it is rebuilt as wrap-content on each relayout and is
     * null until the first one.
     */
    private ViewGroup.LayoutParams layoutParams = null;

    public CocoVoiceGridContainer(Context context)
    {
        super(context);

        init();
    }

    public CocoVoiceGridContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init();
    }

    /**
     * Restores a tile's normal microphone icon, activated when the user's mic is open. It does
     * nothing if no tile carries the uid or the manager no longer knows the user, and it only logs
     * any other failure.
     */
    private void endUserVolume(int AUid)
    {

        ViewGroup view = this.findViewWithTag(AUid);

        if (view == null)
            return;
        if (!mCocoDataManager.contains(AUid))
            return;

        try {
            ImageView mkf = view.findViewById(R.id.mkf);
            mkf.setImageResource(R.drawable.coco_img_microphone);
            mkf.setActivated(mCocoDataManager.getUserData(AUid).isOpenMic());

        } catch (Exception e) {
            Log.e("动态语音报错", "updateItemView:空 " + e);
        }
    }


    private void init()
    {
        setBackgroundResource(R.color.coco_video_gray);
        // Bound to the main looper, so delayed icon resets and tap toggles run on the UI thread.
        mHandler = new android.os.Handler(this.getContext().getMainLooper())
        {
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what) {
                    case HANDLER_END_VOLUME: {
                        endUserVolume(msg.arg1);
                    }
                    break;
                    case HANDLER_toggleThisScreen: {
                        EventBus.getDefault().post(new CocoMessageEvent("toggleThisScreen"));
                        break;
                    }

                }
            }

        };

        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Example: a tap at 0 ms queues the toggle for 300 ms, and a second tap at 200 ms
                // finds it pending and removes it, so neither tap posts the event. A tap at 400
                // ms, after the event fired, queues a new one.
                if (mHandler.hasMessages(HANDLER_toggleThisScreen)) {// 是双击事件
                    mHandler.removeMessages(HANDLER_toggleThisScreen);
                } else {
                    mHandler.sendEmptyMessageDelayed(HANDLER_toggleThisScreen, 300);
                }
            }
        });
    }


    /**
     * 根据人数来设置排版
     */
    private void notifyDataSetChanged()
    {
        // One user gives one column and two give two; zero or three or more give three, so five
        // users fill a row of 3 and then a row of 2.
        switch (mUidList.size()) {
            case 1:
                gridManager.setSpanCount(1);
                break;
            case 2:
                gridManager.setSpanCount(2);
                break;
            default:
                gridManager.setSpanCount(3);
                break;
        }


        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The adapter is set in onAttachedToWindow; every visible tile is rebound, not just the
        // changed one.
        recyclerView.getAdapter().notifyDataSetChanged();
    }


    @Override
    public boolean addUserVideo(int AUid)
    {
        L.d("addUserVideo>>>" + AUid + "  size>>>" + mUidList.size());

        // The cap is checked before the duplicate check, so with 17 tiles even an id already shown
        // returns false without a refresh.
        if (mUidList.size() >= MAX_ALL_USER) {
            return false;
        } else if (mUidList.contains(AUid)) {
            return updateUserVideo(AUid);
        } else {
            // The local user goes to the front so it always takes the first tile.
            if (AUid == CocoLocalData.muid) {
                mUidList.add(0, AUid);
            } else {
                mUidList.add(AUid);
            }
            notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public void clearAllVideo()
    {
        // Drops pending icon resets and tap toggles so none fire after clearing; the grid is
        // redrawn only by a later add, update or remove.
        mHandler.removeMessages(HANDLER_END_VOLUME);
        mHandler.removeMessages(HANDLER_toggleThisScreen);
        mUidList.clear();
    }

    @Override
    public View getView()
    {
        return this;
    }


    @Override
    public void refreshALlView() {}

    @Override
    public void removeUserVideo(int AUid)
    {
        L.d("removeUserVideo>>>" + AUid + "  size>>>" + mUidList.size());
        // Boxing selects List.remove(Object), so the uid value is removed rather than the element
        // at index AUid; an absent uid leaves the list as it is but still relayouts.
        mUidList.remove(Integer.valueOf(AUid));
        notifyDataSetChanged();
    }

    @Override
    public void setStatsManager(CocoDataManager statsManager)
    {
        mCocoDataManager = statsManager;
    }

    @Override
    public void startUserVolume(int AUid)
    {
        ViewGroup view = this.findViewWithTag(AUid);
        if (view == null)
            return;
        ImageView mkf = view.findViewById(R.id.mkf);
        // Each call queues its own reset 500 ms later, and endUserVolume restores the icon when it
        // runs.
        mkf.setImageResource(R.mipmap.coco_microphone_white_half);
        Message msg = mHandler.obtainMessage(HANDLER_END_VOLUME);
        msg.arg1 = AUid;
        mHandler.sendMessageDelayed(msg, 500);
    }

    @Override
    public boolean updateUserVideo(int AUid)
    {
        L.d("updateUserVideo>>>" + AUid + "  size>>>" + mUidList.size());
        // Only relayouts and rebinds; the list is not changed and the result is always true.
        notifyDataSetChanged();
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        recyclerView = findViewById(R.id.recyclerView);

        // Starts with one column; notifyDataSetChanged sets the real count from the number of
        // users.
        gridManager = new GridLayoutManager(getContext(), 1);
        // 设置layoutManger
        recyclerView.setLayoutManager(gridManager);
        // 设置adapter
        recyclerView.setAdapter(new MyAdapter());

        // Grid taps use the same pending-toggle logic as the container's click. The listener
        // returns false, so the grid still gets its touches.
        recyclerView.setOnTouchListener(new OnTouchClickListener()
        {
            @Override
            public void OnTouchClick(View v)
            {
                if (mHandler.hasMessages(HANDLER_toggleThisScreen)) {// 是双击事件
                    mHandler.removeMessages(HANDLER_toggleThisScreen);
                } else {
                    mHandler.sendEmptyMessageDelayed(HANDLER_toggleThisScreen, 300);
                }
            }
        });

    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        clearAllVideo();
    }

    /**
     * 适配器
     */
    protected class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>
    {


        protected class ViewHolder extends RecyclerView.ViewHolder
        {
            View view;
            ImageView head;
            TextView name;
            ImageView mkf;
            ImageView isMaster;

            public ViewHolder(View itemView)
            {
                super(itemView);
                view = itemView;
                head = itemView.findViewById(R.id.head);
                name = itemView.findViewById(R.id.name);
                mkf = itemView.findViewById(R.id.mkf);
                isMaster = itemView.findViewById(R.id.isMaster);
            }
        }



        @Override
        public int getItemCount()
        {
            return mUidList.size();
        }

        /*内部方法，用于绑定数据和UI*/
        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            try {


                // Each tile takes the shared wrap-content params built by the last relayout.
                holder.view.setLayoutParams(layoutParams);

                int uid = mUidList.get(position);
                CocoUserData data = mCocoDataManager.getUserData(uid);

                // The uid tag is how startUserVolume and endUserVolume find this tile through
                // findViewWithTag.
                holder.view.setTag(uid);
                holder.name.setText(data.name);
                holder.mkf.setImageResource(R.drawable.coco_img_microphone);
                holder.mkf.setActivated(data.isOpenMic());
                CocoUtil_UZ.main_loadHead(holder.head, data.headimgurl, holder.head);

                CocoUtil_UZ.changeMasterIcon(holder.isMaster);
                // The badge is shown only on the tile whose uid matches the session owner.
                holder.isMaster.setVisibility((data.uid == CocoLocalData.ownerUid) ?
                        VISIBLE : GONE);


            } catch (Exception e) {
                // Any bind failure, such as an unset data manager or an unknown uid, is only
                // logged, and the tile keeps whatever an earlier bind left in it.
                Log.e("错误", "onBindViewHolder: " + e);
            }

        }

        /*内部方法，用于新建ViewHolder实例*/
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflated without attaching, because the grid attaches tiles itself.
            View layoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.coco_video_layout_5_item, parent, false);
            return new ViewHolder(layoutView);
        }

    }
}
