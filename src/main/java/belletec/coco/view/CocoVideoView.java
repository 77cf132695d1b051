/*
 * Operations on a per-uid video display: add, update, remove and clear users, refresh them, show
 * speaking volume, and set the data manager.
 */
package belletec.coco.view;

import android.view.View;

import belletec.coco.stats.CocoDataManager;

public interface CocoVideoView {
    boolean addUserVideo(int uid);

    void clearAllVideo();

    View getView();

    void refreshALlView();

    void removeUserVideo(int uid);

    void setStatsManager(CocoDataManager mCocoDataManager);

    void startUserVolume(int uid);

    boolean updateUserVideo(int uid);
}
