package app.result;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable receiver for a result code and data sent back through a binder.<br>
 * Subclasses override {@link #onReceiveResult(int, Bundle)}.
 */
@SuppressLint("BanParcelableUsage")
public class CallbackReceiver implements Parcelable{
    final Handler handler=null;
    ResultCallback binder;

    /**
     * Reads the binder written by {@link #writeToParcel(Parcel, int)}.
     */
    CallbackReceiver(Parcel source){
        // A receiver rebuilt from a parcel holds the sender's binder. Results sent through it
        // reach the original instance.
        binder= ResultCallback.Stub.asInterface(source.readStrongBinder());
    }

    @Override
    public int describeContents(){
        // No file descriptors are written.
        return 0;
    }

    /**
     * Writes the binder, creating a local one on first use.
     */
    @Override
    public void writeToParcel(Parcel out, int flags){
        // Locking makes concurrent writes create a single local stub. Every parcel then carries
        // the same binder.
        synchronized (this) {
            if (binder==null){
                binder=new BinderStub();
            }
            out.writeStrongBinder(binder.asBinder());
        }
    }

    /**
     * Local binder that forwards a result to {@link #onReceiveResult(int, Bundle)},
     * posting it to the handler when one is set.
     */
    class BinderStub extends ResultCallback.Stub{
        @Override
        public void send(int code, Bundle code_data){
            // While handler is null, onReceiveResult runs directly on the calling binder thread.
            if(handler!= null){
                handler.post(new ResultTask(code, code_data));
            }
            else{
                onReceiveResult(code, code_data);
            }
        }
    }

    class ResultTask implements Runnable{
        final int resultCode;
        final Bundle resultData;

        ResultTask(int resultCode, Bundle resultData){
            this.resultCode=resultCode;
            this.resultData=resultData;
        }

        @Override
        public void run(){
            onReceiveResult(resultCode, resultData);
        }
    }

    /**
     * Called when a result is delivered; does nothing by default.
     * @param resultCode the code provided
     * @param resultData the data provided along with the said code
     */
    protected void onReceiveResult(int resultCode, Bundle resultData){ }

    public static final Creator<CallbackReceiver> CREATOR=new Creator<CallbackReceiver>(){
        @Override
        public CallbackReceiver createFromParcel(Parcel source){
            return new CallbackReceiver(source);
        }

        @Override
        public CallbackReceiver[] newArray(int size){
            return new CallbackReceiver[size];
        }
    };
}
