/*
 * Draws a JointBitmapView built from a 4x2 red bitmap and a 4x3 blue bitmap onto a 4x5 canvas,
 * twice, and samples one pixel in each image's area.
 */
package belletec.coco.Bitmap_Image_Base64;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JointBitmapViewTest {
    /** The two images one above the other, drawn again as a view is after each invalidation. */
    @Test
    public void drawsBothImagesEachTime() {
        Bitmap top = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        top.eraseColor(Color.RED);
        Bitmap bottom = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bottom.eraseColor(Color.BLUE);
        JointBitmapView view = new JointBitmapView(RuntimeEnvironment.getApplication(), top, bottom);
        for (int i = 0; i < 2; i++) {
            Bitmap screen = Bitmap.createBitmap(4, 5, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(screen));
            // Row 1 lies in the red image's rows 0–1; (3,4) is the bottom-right pixel, inside rows
            // 2–4 where the blue image sits under the 2-row red one.
            assertEquals(Color.RED, screen.getPixel(0, 1));
            assertEquals(Color.BLUE, screen.getPixel(3, 4));
        }
    }
}
