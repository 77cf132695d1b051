/*
 * Shows the participant list as a page. On view creation it keeps the data manager's users whose
 * uids appear in the local members list, binds them into a RecyclerView, and shows the mute-all
 * and unmute-all controls only to the owner. It listens on the default EventBus for
 * android.os.Message posts on the main thread. A "refresh_userlist" message rebuilds the same list
 * in place and tells the adapter to redraw. Each row shows name, uid, owner badge, and mic and
 * camera state, and hands its buttons to listener_Participant_DropMenuListener together with the
 * row's data, the shared list and the row's position.
 */
package belletec.coco.activity.DralogFragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import belletec.coco.CocoApplication;
import belletec.coco.R;
import belletec.coco.activity.CocoVideoActivity;
import belletec.coco.activity.Listener.listener_Participant_DropMenuListener;
import belletec.coco.model.CocoLocalData;
import belletec.coco.model.CocoUserData;
import belletec.coco.stats.CocoDataManager;
import belletec.coco.util.CocoUtil;
import belletec.coco.util.CocoUtil_UZ;

import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DialogFragment_ParticipantPage extends Fragment {


    private String TAG = "EventBus:>>>  ";



    private View view,button_line;
    private RecyclerView listView;
    private ArrayList<CocoUserData> classObject;
    public CocoVideoActivity cocoVideoActivity;


    private Context fragment_context;


    private TextView jy,qxjy,invite_text;


    /**
     * This is the same list object the adapter holds. onEvent clears and refills it in place, so
     * assigning a new list here would leave the adapter showing the old one.
     */
    private List<CocoUserData> mUsers;
    private UserListAdapter adapter;





    public DialogFragment_ParticipantPage(){
    }

    /**
     * Takes the host activity directly. With the no-arg constructor it stays null until
     * onCreateView fills it from getActivity().
     */
    public DialogFragment_ParticipantPage(CocoVideoActivity cocoVideoActivity){
        this.cocoVideoActivity = cocoVideoActivity;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater,container,savedInstanceState);
        // Paired with the unregister(this) call in onDestroy, which only runs when
        // isRegistered(this) returns true.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // The layout follows the orientation at creation time. attachToRoot is false because the
        // fragment manager attaches the view.
        View view = inflater.inflate(CocoUtil.getOrientation_isLandscape()?
                R.layout.coco_activity_video_userlist_page_participant_aland
                :R.layout.coco_activity_video_userlist_page_participant_aport
                ,container
                ,false);

        listView = view.findViewById(R.id.listView);


        fragment_context = getContext();
        if (cocoVideoActivity == null) cocoVideoActivity = (CocoVideoActivity) getActivity();



        /**
         *   管理员功能
         * 包括 全体禁言 以及 取消全体禁言
         * **/
        qxjy = view.findViewById(R.id.qxjy);
        jy = view.findViewById(R.id.jy);

        listView = view.findViewById(R.id.listView);
        /**
         * 邀请
         * **/

        invite_text = view.findViewById(R.id.invite_text);


        /**
         * 按成员列表筛选出对应的用户数据
         * **/
        mUsers = new ArrayList<CocoUserData>();

        // Keeps only users whose uid is in the members list, in data-manager order. For example,
        // with uids [5, 7, 9] and members [9, 7], mUsers holds 7 then 9.
        for(int i = 0;i < dataManager().size();i++){
            if(local().members_arraylist.contains(dataManager().getUid(i))){
                mUsers.add(dataManager().getUserData((dataManager().getUid(i))));
            }
        }


        // Must run after jy and qxjy are looked up, since it sets their visibility directly.
        updateOwnerBottomView();

        /* 添加适配器 */
        adapter = new UserListAdapter(mUsers);


        /**
         * 设置布局管理器
         * **/
        listView.setLayoutManager(new LinearLayoutManager(getContext()));

        /**
         * 设置适配器
         * **/
        listView.setAdapter(adapter);


        // Also needs jy, qxjy and invite_text to be found first. Each one gets a touch listener
        // tagged with its action string.
        addClickListener(); /* 添加事件监听器 */

        return view;
    }


    /**
     * 创建对应的点击监听器
     * **/
    public void addClickListener(){

        // Mute-all and unmute-all pass a display string and an action name. Invite passes no
        // string but adds the host activity.
        jy.setOnTouchListener(new fragment_Participant_TouchListener(
                jy,
                CocoUtil.getString(R.string.control_mute_all_mobile),
                "mute_all_bottom",
                null,
                fragment_context
        ));

        qxjy.setOnTouchListener(new fragment_Participant_TouchListener(
                qxjy,
                CocoUtil.getString(R.string.control_unmute_all_mobile),
                "unmute_all_bottom",
                null,
                fragment_context
        ));

        invite_text.setOnTouchListener(new fragment_Participant_TouchListener(
                invite_text,
                null,
                "invite_bottom",
                null,
                fragment_context,
                cocoVideoActivity
        ));

    }

    @Override
    public void onDestroy() {
        if(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)){
            Log.d(TAG, "DialogFragment_ParticipantPAge:>>: 取消注释EventBus");
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }


    /**
     * 刷新用户列表,用EventBus进行通知更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Message message){

        // Every android.os.Message posted to the default bus arrives here on the main thread. The
        // log reads message.obj as a string.
        Log.d(TAG, "DialogFragment_ParticipantPAge:>>: " +message.obj.toString());

        // Only the obj "refresh_userlist" rebuilds the list. Any other Message goes straight to
        // updateOwnerBottomView.
        if(message.obj.equals("refresh_userlist")){ // 收到刷新用户列表的消息
            // Cleared and refilled rather than replaced, so the adapter and this fragment stay on
            // one list object.
            mUsers.clear(); // 清空mUsers的数据
            // Uses the same filter as onCreateView. The adapter notify after the loop rebinds
            // every row, which refreshes the data and position each row's listeners captured.
            for(int i = 0;i < dataManager().size();i++){
                if(local().members_arraylist.contains(dataManager().getUid(i))){
                    mUsers.add(dataManager().getUserData((dataManager().getUid(i))));
                }
            }
            /* 通知适配器内容更新 */
            listView.getAdapter().notifyDataSetChanged();
        }

        // Runs for every Message, so a change of owner shows or hides the mute-all controls even
        // when the list is not refreshed.
        updateOwnerBottomView();
    }

    /**
     * These helpers reach shared state through CocoApplication.instance(), so this page reads the
     * application-wide local data, data manager and HTTP client.
     */
    protected CocoApplication coco() {
        return CocoApplication.instance();
    }

    protected CocoLocalData local() {
        return coco().local();
    }

    protected CocoDataManager dataManager() {
        return coco().dataManager();
    }

    protected OkHttpClient okHttpClient() {
        return coco().okHttpClient();
    }


    public void updateOwnerBottomView() {
        // The owner sees both mute-all controls. Anyone else gets GONE, which also removes their
        // layout space.
        int visibility = local().isAmOwner() ? View.VISIBLE : View.GONE;
        qxjy.setVisibility(visibility);
        jy.setVisibility(visibility);
    }


   protected class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder>{

       private List<CocoUserData> mUsers;

       /**
        * Keeps the caller's list by reference, not a copy, so getItemCount and binding always read
        * its current contents.
        */
       public UserListAdapter(List<CocoUserData> paramsUsers){
           this.mUsers = paramsUsers;
       }

       protected class ViewHolder extends RecyclerView.ViewHolder
       {
           ImageView head, isMaster,userlist_dropMenu ,anchor;
           TextView name;
           TextView userlist_Uid;
           ImageView mkf,sxt;

           public ViewHolder(View itemView){

               super(itemView);

               head = itemView.findViewById(R.id.head);
               name = itemView.findViewById(R.id.name);
               isMaster = itemView.findViewById(R.id.isMaster);
               userlist_Uid = itemView.findViewById(R.id.userlist_Uid);
               userlist_dropMenu = itemView.findViewById(R.id.userlist_dropMenu);
               anchor = itemView.findViewById(R.id.anchor);

               // Only ever sets VISIBLE here; onBindViewHolder decides the final visibility for
               // every row.
               if (local().isAmOwner()) {
                   userlist_dropMenu.setVisibility(View.VISIBLE);
               }

               mkf = itemView.findViewById(R.id.mkf);
               sxt = itemView.findViewById(R.id.sxt);

           }
       }

       @Override
       public int getItemCount() {

           return mUsers.size();

       }

       @Override
       public void onBindViewHolder(ViewHolder holder, int position) {


            // Declared final so the listeners built below can capture it. Every row, owner or not,
            // ends with mic and camera click listeners that carry this data, the shared list, the
            // position and an action name.
            final CocoUserData data = mUsers.get(position);



           holder.name.setText(data.name);
           holder.userlist_Uid.setText(String.valueOf(data.uid));
           CocoUtil_UZ.changeMasterIcon(holder.isMaster);
           // The badge shows only on the row whose uid equals the static owner uid.
           holder.isMaster.setVisibility(data.uid == CocoLocalData.ownerUid ? View.VISIBLE : View.GONE);

           // The activated state carries whether this user's mic and camera are open.
           holder.mkf.setActivated(data.isOpenMic());

           holder.sxt.setActivated(data.isOpenCamera());


           CocoUtil_UZ.loadHead(holder.head,data.headimgurl, holder.head);


           if (local().isAmOwner())   // 如果是主持人登录的话 显示管理按钮并设置
           {

              // The menu view and its PopupWindow are made anew on each bind and passed to this
              // row's menu listener.
              final View dropMenu_buttom = View.inflate(getContext(), R.layout.coco_activity_video_userlist_page_participant_item_dropmenu, null);


               final PopupWindow dropMenu_buttom_popupWindow = new PopupWindow(dropMenu_buttom,
                       LinearLayout.LayoutParams.WRAP_CONTENT,
                       LinearLayout.LayoutParams.WRAP_CONTENT);


               dropMenu_buttom_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                   @Override
                   public void onDismiss() {
                       // Closing the popup removes any color filter on this row's menu icon.
                       holder.userlist_dropMenu.clearColorFilter();
                   }
               });

               // Rows are recycled, so visibility is set in both branches. The owner's own row
               // never offers the menu.
               if (data.uid != CocoLocalData.ownerUid) {   //   只有当点击的UID不是主持人的时候才可以显示按扭所对应的按钮
                   holder.userlist_dropMenu.setVisibility(View.VISIBLE);
               } else {
                   holder.userlist_dropMenu.setVisibility(View.GONE);
               }

               //   主持人可以看到所有人的麦克风和摄像头按钮
               holder.mkf.setVisibility(View.VISIBLE);
               holder.sxt.setVisibility(View.VISIBLE);


               /**  设置提示窗口的点击事件监听器                             **/
               holder.userlist_dropMenu.setOnClickListener(new listener_Participant_DropMenuListener
                       (
                        cocoVideoActivity,
                        getContext(),
                        data,
                        dropMenu_buttom,
                        mUsers,
                        position,
                        dropMenu_buttom_popupWindow,
                        // 图标
                        holder.userlist_dropMenu,
                        holder.mkf
                       ));

           } else {
               // For non-owners, only their own row, matched against local().me.uid, shows the mic
               // and camera buttons.
               if (data.uid == local().me.uid) {   //   只有本人才显示自己的麦克风和摄像头按钮
                   holder.mkf.setVisibility(View.VISIBLE);
                   holder.sxt.setVisibility(View.VISIBLE);
               } else {
                   holder.mkf.setVisibility(View.GONE);
                   holder.sxt.setVisibility(View.GONE);
               }
               // Set to GONE on every non-owner bind, which overrides the VISIBLE the ViewHolder
               // constructor may have set while the user was owner.
               holder.userlist_dropMenu.setVisibility(View.GONE); // #设置调度选项的可见性
           }


           // 单选禁只
           holder.mkf.setOnClickListener(new listener_Participant_DropMenuListener
                   (cocoVideoActivity,
                           data,
                           mUsers,
                           position,
                           // 图标
                           holder.mkf,
                           "setsingleMute"
                   )
           );


           // 单选关视频
           holder.sxt.setOnClickListener(new listener_Participant_DropMenuListener
                   (cocoVideoActivity,
                           data,
                           mUsers,
                           position,
                           // 图标
                           holder.sxt,
                           "setSingleVideo"
                   )
           );

       }

       @Override
       public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

           // attachToRoot is false because RecyclerView adds the item view itself. The parent is
           // still passed so the item's layout params are resolved.
           View view = LayoutInflater.from(parent.getContext())
                   .inflate(R.layout.coco_activity_video_usetlist_page_participant_item, parent, false);

           return new ViewHolder(view);

       }
   }
       



}
