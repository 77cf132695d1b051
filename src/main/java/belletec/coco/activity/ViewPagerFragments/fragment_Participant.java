/*
 * Shows the meeting participants in a RecyclerView, with mute-all and unmute-all buttons visible
 * only to the room owner and an invite text for everyone. The list is the static
 * CocoUserListActivity.mUsers, and the adapter keeps that same list object. For the owner, each
 * bound row gets its own drop-menu PopupWindow and a listener_Participant_DropMenuListener. Mute,
 * unmute and invite actions run through fragment_Participant_TouchListener instances attached once
 * the views exist.
 */
package belletec.coco.activity.ViewPagerFragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import belletec.coco.CocoApplication;
import belletec.coco.R;
import belletec.coco.activity.CocoUserListActivity;
import belletec.coco.activity.CocoVideoActivity;
import belletec.coco.activity.DralogFragment.fragment_Participant_TouchListener;
import belletec.coco.activity.Listener.listener_Participant_DropMenuListener;
import belletec.coco.model.CocoLocalData;
import belletec.coco.model.CocoUserData;
import belletec.coco.util.CocoUtil;
import belletec.coco.util.CocoUtil_UZ;

import okhttp3.OkHttpClient;

import java.util.List;

public class fragment_Participant extends Fragment {
    // widget
    private View view;
    private TextView qxjy;
    private TextView jy;
    private RecyclerView listView;
    private UserListAdapter adapter;
    private View button_line;
    private TextView invite_text;
    private Context fragment_context;
    private List<CocoUserData> mUsers;
    private CocoVideoActivity cocoVideoActivity;

    public fragment_Participant() {
    }

    /**
     * The cast throws ClassCastException if the activity is not a CocoVideoActivity. If the
     * framework recreates the fragment through the no-arg constructor, onCreateView fills this
     * field from getActivity() instead.
     */
    public fragment_Participant(Activity activity) {
        this.cocoVideoActivity = (CocoVideoActivity) activity;
    }

    /**
     * Must run after onCreateView has found jy, qxjy and invite_text; only the invite listener
     * also receives the video activity.
     */
    public void addClickListener()
    {
        //全员静音
        jy.setOnTouchListener(new fragment_Participant_TouchListener(jy, CocoUtil.getString(R.string.control_mute_all_mobile), "mute_all_bottom",null, fragment_context));

        //取消全员静音
        qxjy.setOnTouchListener(new fragment_Participant_TouchListener(qxjy, CocoUtil.getString(R.string.control_unmute_all_mobile), "unmute_all_bottom",null, fragment_context));

        invite_text.setOnTouchListener(new fragment_Participant_TouchListener(invite_text, CocoUtil.getString(R.string.msg_copied_invitation_mobile), "invite_bottom",null, fragment_context, cocoVideoActivity));
    }

    protected CocoApplication coco() {
        return CocoApplication.instance();
    }

    protected CocoLocalData local() {
        return coco().local();
    }

    protected OkHttpClient okHttpClient() {
        return coco().okHttpClient();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // super is called only for a non-null bundle; with null nothing is saved.
        if (outState != null) {
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("ViewPager:>> ", "onCreate: participant");
        view = inflater.inflate(R.layout.coco_activity_video_userlist_page_participant_aport, container, false);
        fragment_context = this.getContext();
        // Fallback for instances built by the no-arg constructor. If the host is not a
        // CocoVideoActivity, the field stays null and is passed as null to the listeners.
        if (cocoVideoActivity == null && getActivity() instanceof CocoVideoActivity) cocoVideoActivity = (CocoVideoActivity) getActivity();
        qxjy = view.findViewById(R.id.qxjy);
        jy = view.findViewById(R.id.jy);
        listView = view.findViewById(R.id.listView);
        invite_text = view.findViewById(R.id.invite_text);
        // The adapter shares this list object, so later changes to it appear once the adapter is
        // notified. Assigning a new list to the static field later is not seen by this fragment.
        mUsers = CocoUserListActivity.mUsers;

        // Called after the view lookups because it sets the visibility of qxjy and jy.
        updateOwnerBottomView();

        adapter = new UserListAdapter(mUsers);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(adapter);

        addClickListener();
        return view;
    }

    public void updateOwnerBottomView() {
        // Owner: both bulk buttons are VISIBLE; anyone else: GONE. The invite text is not
        // affected.
        int ok = local().isAmOwner() ? View.VISIBLE : View.GONE;
        qxjy.setVisibility(ok);
        jy.setVisibility(ok);
    }

    protected class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> {
        private List<CocoUserData> mUsers;
        public UserListAdapter(List<CocoUserData> mUsers) {
            this.mUsers = mUsers;
        }

        @Override
        public int getItemCount() {
            return mUsers.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final CocoUserData userData = mUsers.get(position);
            holder.name.setText(userData.name);
            holder.userlist_Uid.setText(String.valueOf(userData.uid));
            CocoUtil_UZ.changeMasterIcon(holder.isMaster);
            // The master icon is shown only for the row whose uid equals the room owner's uid.
            holder.isMaster.setVisibility((userData.uid == CocoLocalData.ownerUid) ? View.VISIBLE : View.GONE);

            // The activated state mirrors the user's own mic and camera flags, presumably for a
            // state-based drawable.
            holder.mkf.setActivated(userData.isOpenMic());
            holder.sxt.setActivated(userData.isOpenCamera());

            CocoUtil_UZ.loadHead(holder.head, userData.headimgurl, holder.head);

            // 创建PopWindow
            if (fragment_Participant.this.local().isAmOwner()) {

                // Each bind inflates a new popup and replaces the row's click listener. A recycled
                // row therefore always acts on the user at its current position.
                holder.userlist_dropMenu.setVisibility(View.VISIBLE);
                View view_popupwindow = View.inflate(fragment_Participant.this.getContext(), R.layout.coco_activity_video_userlist_page_participant_item_dropmenu, null);
                //PopupWindow(View contentView, int width, int height)
                final PopupWindow popupWindow = new PopupWindow(view_popupwindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                //pop窗口关闭时，清除按钮的颜色滤镜
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Removes any tint on the menu button when the popup closes.
                        holder.userlist_dropMenu.clearColorFilter();
                    }
                });
                // position is fixed at bind time; the listener reads mUsers.get(position) on
                // click. The listener's constructor replaces the dismiss listener set just above
                // with null.
                holder.userlist_dropMenu.setOnClickListener(new listener_Participant_DropMenuListener(cocoVideoActivity, fragment_Participant.this.getContext(), userData, view_popupwindow, mUsers, position, popupWindow,holder.userlist_dropMenu,holder.mkf));

            }
            else
            {
                // Non-owners get no menu; this also hides a button a recycled holder had shown.
                holder.userlist_dropMenu.setVisibility(View.GONE);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.coco_activity_video_usetlist_page_participant_item, parent, false));
        }

        protected class ViewHolder extends RecyclerView.ViewHolder {
            ImageView head;
            TextView name;
            TextView userlist_Uid;
            ImageView isMaster;
            ImageView mkf;
            ImageView sxt;
            ImageView anchor;
            ImageView userlist_dropMenu;

            public ViewHolder(View itemView) {
                super(itemView);
                head = itemView.findViewById(R.id.head);
                name = itemView.findViewById(R.id.name);
                isMaster = itemView.findViewById(R.id.isMaster);
                userlist_Uid = itemView.findViewById(R.id.userlist_Uid);
                userlist_dropMenu = itemView.findViewById(R.id.userlist_dropMenu);
                anchor = itemView.findViewById(R.id.anchor);
                // Only shows the menu for the owner; it is never hidden here, which is left to
                // onBindViewHolder.
                if (local().isAmOwner()) {
                    userlist_dropMenu.setVisibility(View.VISIBLE);
                }
                mkf = itemView.findViewById(R.id.mkf);
                sxt = itemView.findViewById(R.id.sxt);
            }
        }
    }
}
