/*
 * Describes one room participant: uid, name, avatar URL, sharing flags, and mic and camera
 * switches. It implements Serializable so Java serialization can write instances.
 */
package belletec.coco.model;

import java.io.Serializable;

public class CocoUserData implements Serializable {
    public int uid = 0;
    public boolean isDa = false;//自己是否处于双击状态
    public boolean isShare = false;//是否正在共享屏幕
    public boolean isWHite = false;
    public boolean isLocal;//是否是自己
    public String name;
    public String headimgurl;
    public boolean isOwnerShared_Uid = false;
    public boolean normalUser = false;

    public boolean onlywhite_notshare = false;

    /**
     * The private media flags are set only by the constructor and the setters, and the reported
     * state combines the user and admin switches.
     */
    private boolean isOpenMic;
    private boolean isOpenCamera;
    private boolean isAdminOpenMic;
    private boolean isAdminOpenCamera;


    /**
     * Unlike CocoLocalData, the admin switches have no default of true here. Passing false for
     * isAdminOpenMic keeps isOpenMic() false whatever the user's own switch says.
     */
    public CocoUserData(int uid, String name, String headimgurl, boolean isOpenMic, boolean isOpenCamera, boolean isAdminOpenMic, boolean isAdminOpenCamera) {
        this.uid = uid;
        this.name = name;
        this.headimgurl = headimgurl;
        this.isOpenMic = isOpenMic;
        this.isOpenCamera = isOpenCamera;
        this.isAdminOpenMic = isAdminOpenMic;
        this.isAdminOpenCamera = isAdminOpenCamera;
    }

    /**
     * With isOpenCamera true and isAdminOpenCamera false this returns false, while
     * isAdminOpenCamera gives the admin switch alone.
     */
    public boolean isOpenCamera() {
        return isOpenCamera && isAdminOpenCamera;
    }

    public void setAdminOpenCamera(boolean adminOpenCamera) {
        isAdminOpenCamera = adminOpenCamera;
    }

    public void setAdminOpenMic(boolean adminOpenMic) {
        isAdminOpenMic = adminOpenMic;
    }

    public void setOpenCamera(boolean openCamera) {
        isOpenCamera = openCamera;
    }


    public boolean isOpenMic() {
        return isOpenMic && isAdminOpenMic;
    }

    /**
     * Returns the raw admin switch, without the user's own switch.
     */
    public boolean isAdminOpenMic() {
        return isAdminOpenMic;
    }

    public boolean isAdminOpenCamera() {
        return isAdminOpenCamera;
    }

    public void setOpenMic(boolean openMic) {
        isOpenMic = openMic;
    }


}
