/*
 * Loads user avatars with Glide as static bitmaps: loadHeadBg fills the view with a centre crop,
 * while loadHead and main_loadHead cut the image to a circle and differ only in their default
 * image. changeMasterIcon picks a host badge by system language.
 */
package belletec.coco.util;

import android.view.View;
import android.widget.ImageView;

import belletec.coco.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

public class CocoUtil_UZ {
    /**
     * Loads the avatar, filling the tile and not cut to a circle, as the background shown while the
     * camera is off.
     */
    public static void loadHeadBg(View view, String imageUrl, ImageView imageView) {
        // Glide.with(view) ties the request to the lifecycle of the view's host, and asBitmap
        // decodes a single still frame.
        RequestBuilder<?> builder = Glide.with(view).asBitmap();
        builder.load(imageUrl);
        builder.
                dontAnimate().
                centerCrop().
                into(imageView);
    }

    public static void loadHead(View view, String imageUrl, ImageView imageView) {
        L.d("用户图片:" + imageUrl);

        RequestBuilder<?> builder = Glide.with(view).asBitmap();
        builder.load(imageUrl);
        // The same image is placeholder and error fallback, so a null or failed URL still shows
        // the default avatar; dontAnimate skips the fade-in.
        builder.
                placeholder(R.mipmap.img_window_user_l).
                error(R.mipmap.img_window_user_l).
                dontAnimate().
                apply(RequestOptions.bitmapTransform(new CircleCrop())).
                into(imageView);

    }

    public static void main_loadHead(View view, String imageUrl, ImageView imageView) {
        L.d("用户图片:" + imageUrl);
        RequestBuilder<?> builder = Glide.with(view).asBitmap();
        builder.load(imageUrl);
        builder.
                placeholder(R.mipmap.coco_default_head).
                error(R.mipmap.coco_default_head).
                dontAnimate().
                apply(RequestOptions.bitmapTransform(new CircleCrop())).
                into(imageView);


    }

    public static void changeMasterIcon(ImageView iv_showMaster) {
        // zh picks coco_master, en picks en_host_master1, and every other language, not only ja,
        // gets ja_host_master1.
        int iconId = CocoUtil.getLanguage().equals("zh") ? R.mipmap.coco_master : CocoUtil.getLanguage().equals("en") ? R.mipmap.en_host_master1 : R.mipmap.ja_host_master1;
        iv_showMaster.setImageResource(iconId);


    }

}
