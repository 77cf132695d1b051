/*
 * Shows a full-width dialog anchored to the bottom of the screen with two share buttons. Each
 * button stores which one was pressed in the static wechat_button flag, then calls the caller's
 * listener, then dismisses the dialog. The listener can therefore read the flag to tell the two
 * buttons apart.
 */
package belletec.coco.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import belletec.coco.R;

public class CocoBottomDialog {
	
	 /**
	  * True after the wechatshareLink button and false after shareLink; because it is static, it
	  * keeps the last press across dialogs until the next press.
	  */
	 public static boolean wechat_button;
	 
	 public void showShare(Activity activity, final View.OnClickListener onClickListener)
		{
		 
		 //创建dialog
		 final Dialog dialog = new Dialog(activity, R.style.CocoDialogTheme);
		 //获取View，渲染View
		 View shareDialogView = View.inflate(activity, R.layout.coco_bottom_dialog, null);
		 
		 dialog.setContentView(shareDialogView);
		 dialog.setOnDismissListener(null);
		 Window dialogWindow = dialog.getWindow();
		 dialogWindow.setGravity(Gravity.BOTTOM);//显示在底部
		
		 dialogWindow.setWindowAnimations(R.style.coco_dialog_anim_style);  //添加动画
		 
		 //宽度填充整屏幕,高度WRAP_CONTENT
		 dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		 //设置菜单项点击事件
		 dialog.findViewById(R.id.shareLink).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	// Set before the listener runs so the listener sees the current choice; a null
	            	// listener is skipped and the dialog still closes.
	            	wechat_button = false;
	                if (onClickListener != null) {
	                    onClickListener.onClick(view);
	                }
	                dialog.dismiss();
	            }
	        });
		 
		 dialog.findViewById(R.id.wechatshareLink).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	wechat_button = true;
	                if (onClickListener != null) {
	                    onClickListener.onClick(view);
	                }
	                dialog.dismiss();
	            }
	        });
		 
		 	dialog.show();
		 
		}
}
