/*
 * Carries one event between parts of the app, and its action string names the kind of event. Each
 * constructor sets action and fills only the fields that kind uses, leaving the rest at Java
 * defaults.
 */
package belletec.coco.model;

import java.util.ArrayList;
import java.util.List;

public class CocoMessageEvent {
    public String action;//message自定义 字符串
    public int uid;
    public String json;
    public List<Integer> canSeeUid;
    public List<Integer> noSeeUid;
    public boolean isDa;//自己是否处于双击状态
    public String mm;
    public boolean isend;
    public boolean display_top;
    public String event;

    public CocoMessageEvent(String action) {
        this.action = action;
    }

    public CocoMessageEvent(boolean d) {
        action = "OPEN_STORAGE";
    }

    public CocoMessageEvent(int uid, boolean isDa) {
        action = "doubleClick";
        this.uid = uid;
        this.isDa = isDa;
    }

    public ArrayList<CocoUserData> classObject;

    public CocoMessageEvent(String layout, ArrayList<CocoUserData> data) {
        classObject = data;
        action = layout;
    }

    /**
     * The parameters land in differently named fields: msg in mm, chat in isend and myself in
     * display_top.
     */
    public CocoMessageEvent(String layout, String msg, boolean chat, boolean myself) {
        action = layout;
        mm = msg;
        isend = chat;
        display_top = myself;
    }

    public CocoMessageEvent(String event, String json) {
        this.action = "onSocket";
        this.event = event;
        this.json = json;
    }

    /**
     * Only this constructor creates canSeeUid and noSeeUid. On an event built any other way they
     * are null, and canSee or noSee throws NullPointerException.
     */
    public CocoMessageEvent() {
        action = "onMuteVideo";
        canSeeUid = new ArrayList<>();
        noSeeUid = new ArrayList<>();
    }

    /**
     * contains autoboxes uid and compares by value, so calling canSee(7) twice leaves one entry.
     * The two lists are independent, so a uid can be in both.
     */
    public void canSee(int uid) {
        if (!canSeeUid.contains(uid)) {
            canSeeUid.add(uid);
        }
    }

    /**
     * 不可见
     */
    public void noSee(int uid) {
        if (!noSeeUid.contains(uid)) {
            noSeeUid.add(uid);
        }
    }
}
