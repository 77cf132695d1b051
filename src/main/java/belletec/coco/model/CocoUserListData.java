/*
 * Holds one user's id, name and video and audio flags in static fields, so the whole process
 * shares a single set of values. setUid stores the uid padded to 13 characters, and short_Uid is
 * kept as a separate integer.
 */
package belletec.coco.model;

public class CocoUserListData {
    /**
     * Holds the padded 13-character form written by setUid, and assigning the field directly skips
     * the padding.
     */
    public static String Uid;
    public static String Name;
    public static int short_Uid;
    /**
     * All four flags default to false and are set independently, and no method here combines the
     * user and admin flags.
     */
    public static boolean UserOperationVideo, UserOperationAudio, AdminVideo, AdminVoice;

    public static String getUid() {
        return Uid;
    }

    public static void setUid(String uid) {
        // Left-fills uid to 13 characters with the start of the constant. For example, "45" gives
        // "81600000000" + "45" = "8160000000045". A uid longer than 13 characters throws
        // StringIndexOutOfBoundsException, and null throws NullPointerException.
        CocoUserListData.Uid = "8160000000000".substring(0, 13 - uid.length()) + uid;
    }

    public static String getName() {
        return Name;
    }

    public static void setName(String name) {
        CocoUserListData.Name = name;
    }

    public static boolean getUserOperationVideo() {
        return UserOperationVideo;
    }


    public static void setUserOperationVideo(boolean userOperationVideo) {
        UserOperationVideo = userOperationVideo;
    }

    public static boolean getUserOperationAudio() {
        return UserOperationAudio;
    }


    public static void setUserOperationAudio(boolean userOperationAudio) {
        UserOperationAudio = userOperationAudio;
    }

    public static boolean getAdminVideo() {
        return AdminVideo;
    }

    public static void setAdminVideo(boolean adminVideo) {
        AdminVideo = adminVideo;
    }

    public static boolean getAdminVoice() {
        return AdminVoice;
    }

    public static void setAdminVoice(boolean adminVoice) {
        AdminVoice = adminVoice;
    }

    /**
     * Stored as given, without being derived from or checked against Uid.
     */
    public static void setshort_Uid(int uid) {
        short_Uid = uid;
    }

    public static int getShort_Uid() {
        return short_Uid;
    }
}
