/*
 * Launches CocoUserListActivity through AndroidHost and checks that its content root is a vertical
 * LinearLayout with the coco_white background colour.
 */
package belletec.coco.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import belletec.coco.R;

import com.calvovia.uzmeet.host.AndroidHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CocoUserListActivityTest {
    @Test
    public void opensWithTheUserListLayout() {
        CocoUserListActivity activity = new AndroidHost().launch(
                new Intent(RuntimeEnvironment.getApplication(), CocoUserListActivity.class));
        // Child 0 of android.R.id.content is the root view of the layout the activity set as its
        // content.
        LinearLayout root = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(LinearLayout.VERTICAL, root.getOrientation());
        // The cast assumes a plain colour background; any other drawable would throw
        // ClassCastException here.
        assertEquals(activity.getColor(R.color.coco_white), ((ColorDrawable) root.getBackground()).getColor());
    }
}
