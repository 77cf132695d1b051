/*
 * Builds the anonymous confirmation dialog for the user list screen and wires its cancel and ok
 * labels to touch listeners that do the work.
 */
package belletec.coco.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import belletec.coco.R;
import belletec.coco.activity.CocoUserListActivity;
import belletec.coco.util.CocoUtil;

public class CocoUserListDiaglogHelp {

    private CocoUserListActivity userlist_activity;

    public CocoUserListDiaglogHelp(Activity activity) {
        // The activity must be a CocoUserListActivity; any other type fails this cast.
        userlist_activity = (CocoUserListActivity) activity;
    }

    public void anonymous_Dialog(Context mContext) {
        final Dialog dialog = new Dialog(userlist_activity, R.style.CocoDialogTheme);
        dialog.show(); //设置显示
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.coco_password_anim_style);  //添加动画
        //获取布局
        final View contentView = View.inflate(userlist_activity, R.layout.coco_anonymous_dialog, null);
        TextView cancel_tv = contentView.findViewById(R.id.anonymous_cancel_btn_textiew);
        TextView ok_tv = contentView.findViewById(R.id.anonymous_ok_btn_textiew);
        // Cancel passes only a toast text and no event type, so releasing it shows the toast and
        // then closes the dialog.
        cancel_tv.setOnTouchListener(new CocoUserListDiaglogHelp_TouchListener(
                cancel_tv, dialog,
                CocoUtil.getString(R.string.confirm_cancel_action_mobile),
                null, userlist_activity));

        // Ok passes the dialog_anonymous type and no toast, which makes the listener run its
        // leave-meeting steps.
        ok_tv.setOnTouchListener(new CocoUserListDiaglogHelp_TouchListener(
                ok_tv, dialog, null,
                "dialog_anonymous", userlist_activity));
        dialog.setContentView(contentView);
    }
}
