package belletec.coco.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CocoUtil_TimeTest {
    /** The upload object key suffix: letters A-Z, then the last digits of the timestamp. */
    @Test
    public void randomKeyHasLettersThenDigits() {
        assertTrue(CocoUtil_Time.random_chat_A_Z_0_9(3, 7).matches("[A-Z]{3}[0-9]{7}"));
    }
}
