/*
 * Tracks the members of a session in three structures keyed by the same uid: an ordered uid list,
 * a map to each member's CocoUserData, and a map to the SurfaceView that renders them.
 * addUserStats, removeUserStats and clearAllData update all three together. Each lookup goes
 * through getUserData, which only answers for uids that are both in the list and in the data map.
 * The flag queries walk the list in order and stop at the first match, so the local user, whom
 * addUserStats puts at index 0, wins over any later member with the same flag.
 */
package belletec.coco.stats;

import android.annotation.SuppressLint;
import android.graphics.PixelFormat;
import android.view.SurfaceView;

import belletec.coco.model.CocoLocalData;
import belletec.coco.model.CocoUserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CocoDataManager {

    /**
     * Holds list order. Every scan below walks this list rather than the maps, so a uid that is in
     * a map but not in this list is treated as absent.
     */
    private List<Integer> mUidList;
    private Map<Integer, CocoUserData> mUserMap;
    private Map<Integer, SurfaceView> mSurfaceView;

    public CocoDataManager() {
        mUidList=new ArrayList<>();
        mUserMap=new HashMap<>();
        mSurfaceView=new HashMap<>();
    }

    public int size(){
        return mUidList.size();
    }
    /**
     * Copies the list element by element into a new raw list, so a caller that changes the result
     * does not change the internal order.
     */
    public ArrayList getUid(){
        ArrayList temList=new ArrayList();
        for (int i=0;i<mUidList.size();i++){
            temList.add(mUidList.get(i));
        }
        return temList;
    }
    /**
     * True as soon as any member has isDa, isShare or isWHite set. False for an empty list.
     */
    public boolean hasFirst(){
        boolean isFirst=false;
        for (int i=0;i<mUidList.size();i++){
            if (getUserData(mUidList.get(i)).isDa||getUserData(mUidList.get(i)).isShare||getUserData(mUidList.get(i)).isWHite){
                isFirst=true;
                break;
            }
        }
        return isFirst;
    }
    /**
     * Skips members flagged as sharing and reports whether any other member's isOpenCamera() is
     * true.
     */
    public boolean hasOpenVideo(){
        boolean hasOpen=false;
        for (int i=0;i<mUidList.size();i++){
            if (getUserData(mUidList.get(i)).isShare){
                continue;
            }
            if (getUserData(mUidList.get(i)).isOpenCamera()){
                hasOpen=true;
                break;
            }
        }
        return hasOpen;
    }
    /**
     * Returns the uid field stored in the first sharer's data, or 0 when nobody shares. isShareUid
     * returns the list key instead, and the two can differ if updateUserStats stored data whose
     * uid differs from its key.
     */
    public int getShareUid(){
        int uid=0;
        for (int i=0;i<mUidList.size();i++){
            if (getUserData(mUidList.get(i)).isShare){
                uid=getUserData(mUidList.get(i)).uid;
                break;
            }
        }
        return uid;
    }

    public int getWhiteUid() {
        int uid = 0;
        for (int i = 0; i < mUidList.size(); i++) {
            if (getUserData(mUidList.get(i)).isWHite) {
                uid = getUserData(mUidList.get(i)).uid;
                break;
            }
        }
        return uid;
    }

    /**
     * Falls back to the first list entry, normally the local user, when no member has isDa set. On
     * an empty list, get(0) throws IndexOutOfBoundsException.
     */
    public int getDaUid(){
        int uid=mUidList.get(0);
        for (int i=0;i<mUidList.size();i++){
            CocoUserData userData = getUserData(mUidList.get(i));
            if (userData.isDa){
                uid=userData.uid;
                break;
            }
        }
        return uid;
    }
    public boolean contains(int uid){
        return mUidList.contains(uid);
    }
    public int getUid(int index){
        return mUidList.get(index);
    }

    public int isShareUid(){
        int suid=0;
        for (int i=0;i<mUidList.size();i++){
            if (getUserData(mUidList.get(i)).isShare){
                suid=mUidList.get(i);
                break;
            }
        }
        return suid;
    }

    public int isWhiteUid(){
        int suid=0;
        for (int i=0;i<mUidList.size();i++){
            if (getUserData(mUidList.get(i)).isWHite){
                suid=mUidList.get(i);
                break;
            }
        }
        return suid;
    }
    public boolean isShare(){
        boolean isShare=false;
        for (int i=0;i<mUidList.size();i++){
            if (getUserData(mUidList.get(i)).isShare){
                isShare=true;
                break;
            }
        }
        return isShare;
    }

    public boolean isWhite() {
        boolean isWhite = false;
        for (int i = 0; i < mUidList.size(); i++) {
            if (getUserData(mUidList.get(i)).isWHite) {
                isWhite = true;
                break;
            }
        }
        return isWhite;
    }

    public void clearAllData(){
        mUidList.clear();
        mUserMap.clear();
        mSurfaceView.clear();
    }

    @SuppressLint("ResourceAsColor")
    public void addUserStats(int uid, CocoUserData data,SurfaceView surfaceView) {
        // Runs before the duplicate check, so the surface is set to a transparent format even when
        // the uid is already registered and the call returns early.
        surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        // A repeated uid is ignored, and the data and surface from the first registration are
        // kept.
        if (contains(uid)){
            return;
        }
        boolean isLocal = false;
        // The local flag is decided by the uid inside data, not by the uid argument, which is
        // still the key used in all three structures.
        if (data.uid==CocoLocalData.muid){
            isLocal = true;
        }
        if (isLocal){
            mUidList.add(0,uid);
        }else{
            mUidList.add(uid);
        }
        data.isLocal = isLocal;
        mUserMap.put(uid, data);
        mSurfaceView.put(uid,surfaceView);
    }
    public SurfaceView getSurfaceView(int uid){
        if(mUidList.contains(uid)&&mSurfaceView.containsKey(uid)){
            return mSurfaceView.get(uid);
        }

        return null;
    }
    public boolean isDa(){
        boolean isda=false;
        for (int i=0;i<mUidList.size();i++){
            if (getUserData(mUidList.get(i)).isDa){
                isda=true;
                break;
            }
        }
        return isda;
    }
    /**
     * Clears the flag on every member first, so at most one member holds isDa. Passing false
     * leaves no member flagged. The uid must be registered, or getUserData returns null.
     */
    public void setDa(int uid,boolean isDa){
        clearDa();
        getUserData(uid).isDa=isDa;
    }
    public void clearDa(){
        for (int i=0;i<mUidList.size();i++){
            CocoUserData cacheUser = getUserData(mUidList.get(i));
            cacheUser.isDa=false;
        }
    }
    public void removeUserStats(int uid) {
        if (contains(uid)){
            // The cast to Integer makes List.remove(Object) remove this value; without it,
            // remove(int) would treat uid as an index.
            mUidList.remove((Integer) uid);
            mUserMap.remove(uid);
            mSurfaceView.remove(uid);
        }
    }
    /**
     * Only replaces the data of a registered uid and leaves its list position and surface
     * unchanged. isLocal is recomputed because the new object may not carry it.
     */
    public void updateUserStats(int uid, CocoUserData data) {
        if (!contains(uid)){
            return;
        }
        data.isLocal =data.uid==CocoLocalData.muid;
        mUserMap.put(uid, data);
    }
    public CocoUserData getUserData(int uid) {
        if (mUidList.contains(uid)&& mUserMap.containsKey(uid)) {
            return mUserMap.get(uid);
        }
        return null;
    }

}
