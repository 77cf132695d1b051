/*
 * Stacks two bitmaps vertically into one new bitmap when constructed, draws it at the view's
 * top-left corner, and recycles it when the view is detached.
 */
package belletec.coco.Bitmap_Image_Base64;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class JointBitmapView extends View {
    private Bitmap bitmap;

    //两张图上下拼起来
    public JointBitmapView(Context context, Bitmap bitmap1, Bitmap bitmap2) {
        super(context);
        this.bitmap = newBitmap(bitmap1, bitmap2);
    }

    //两张图上下拼接
    private Bitmap newBitmap(Bitmap bitmap1, Bitmap bitmap2) {
        // Width comes from the first bitmap only, so a wider second bitmap is cropped on the
        // right; for example 100x50 over 120x30 gives 100x80.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight() + bitmap2.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        canvas.drawBitmap(bitmap1, 0, 0, null);
        canvas.drawBitmap(bitmap2, 0, bitmap1.getHeight(), null);

        return newBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        bitmap.recycle();
    }
}
