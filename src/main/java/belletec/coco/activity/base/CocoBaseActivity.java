package belletec.coco.activity.base;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the screens that hold fragments but no RTC video, such as the user list.
 */
public class CocoBaseActivity extends FragmentActivity {
}
