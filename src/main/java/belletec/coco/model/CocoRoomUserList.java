/*
 * Keeps room participants in a SparseArray keyed by uid, so index-based access and iteration run
 * in ascending uid order.
 */
package belletec.coco.model;

import android.util.SparseArray;

import belletec.coco.stats.CocoDataManager;

import java.util.ArrayList;

public class CocoRoomUserList {

    private SparseArray<CocoUserData> users = new SparseArray<>();

    public void add(CocoUserData data) {
        // SparseArray.append replaces the entry when the uid is already present, so the list holds
        // one user per uid.
        users.append(data.uid, data);
    }

    public void del(int uid) {
        users.remove(uid);
    }

    public void clear() {
        users.clear();
    }

    public CocoUserData get(int uid) {
        return users.get(uid);
    }

    public boolean has(int uid) {
        // indexOfKey counts a uid mapped to null as present, which a null check on get could not
        // tell apart from absence.
        return users.indexOfKey(uid) >= 0;
    }

    public int size() {
        return users.size();
    }

    public CocoUserData valueAt(int i) {
        return users.valueAt(i);
    }

    /**
     * Copies into a new list, so adding to or removing from the result does not change users.
     */
    public ArrayList<CocoUserData> getUserList(CocoDataManager manager) {
        ArrayList<CocoUserData> array = new ArrayList<CocoUserData>();
        for (int i = 0; i < users.size(); i++) {
            array.add(users.valueAt(i));
        }
        return array;
    }

    /**
     * Returns the first sharing user in ascending uid order, and -1 when none is sharing,
     * including when the list is empty.
     */
    public int getShareUid() {
        CocoUserData cocoUserData;
        for (int i = 0; i < users.size(); i++) {
            cocoUserData = users.valueAt(i);
            if (cocoUserData.isShare) {
                return cocoUserData.uid;
            }
        }
        return -1;
    }

    /**
     * Stores the given array itself, so later changes made through users show up here.
     */
    public void setUsers(SparseArray<CocoUserData> users) {
        this.users = users;
    }

}
