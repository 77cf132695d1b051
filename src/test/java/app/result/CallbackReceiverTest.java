/*
 * Writes a CallbackReceiver subclass to a Parcel, reads a copy back through CREATOR, and checks
 * that a result sent through the copy's binder reaches onReceiveResult of the instance that was
 * written.
 */
package app.result;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallbackReceiverTest {
    /** A receiver as a subclass writes it: it keeps what onReceiveResult gets. */
    static class Receiver extends CallbackReceiver {
        int code;
        Bundle data;

        Receiver() {
            super(Parcel.obtain());
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            code = resultCode;
            data = resultData;
        }
    }

    @Test
    public void resultSentThroughTheParcelledCopyReachesTheOriginal() throws Exception {
        Receiver receiver = new Receiver();
        Parcel parcel = Parcel.obtain();
        receiver.writeToParcel(parcel, 0);
        // The parcel must be rewound after writing; otherwise createFromParcel would start reading
        // at the end of the data.
        parcel.setDataPosition(0);
        CallbackReceiver copy = CallbackReceiver.CREATOR.createFromParcel(parcel);
        Bundle data = new Bundle();
        data.putString("path", "/a/b.png");

        // The send goes through the copy, but the assertions read the original receiver, so they
        // pass only if the binder leads back to it.
        copy.binder.send(7, data);

        assertEquals(7, receiver.code);
        assertEquals("/a/b.png", receiver.data.getString("path"));
    }
}
