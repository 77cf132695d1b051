/*
 * Holds one Callback and forwards dofirst and dosecond to it; each call does nothing until
 * setCallback has supplied one, and a later set replaces it.
 */
package belletec.coco.download;

public class TestCallback {

    private Callback mCallback;

    public void setCallback(Callback callback){
        this.mCallback = callback;
    }

    public void dofirst(){
        if (mCallback != null){
            mCallback.onDoFirst();
        }
    }


    public void dosecond(){
        if (mCallback != null){
            mCallback.onDoSecond();
        }
    }

    public interface Callback{
        void onDoFirst();
        void onDoSecond();
    }
}
