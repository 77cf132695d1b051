/*
 * Chooses the split-screen mode and the video tiles for a fragment whose behaviour depends on the
 * inherited currentType, which is either the Da type or the share type. getMode reads the shared
 * dataManager() state to pick a mode number, and it also clears Da data whenever someone is
 * sharing. addAllView fills mCocoVideoView for the current type, and handlerNowView adds a single
 * user when that user's data changes. cleanUserData drops Da data only while the type is Da.
 */
package belletec.coco.activity.fragment;

import android.os.Bundle;

import belletec.coco.activity.base.CocoBaseFragment;
import belletec.coco.activity.base.CocoBaseFragmentActivity;
import belletec.coco.model.CocoLocalData;
import belletec.coco.util.L;

/**
 * 首次加载的视图.共享/大啊 开启但还没进去<br/>
 */
public class CocoFirstFragment extends CocoBaseFragment {

    public static CocoFirstFragment newInstance() {
        final Bundle args = new Bundle();
        final CocoFirstFragment fragment = new CocoFirstFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getMode() {
        boolean hasSXT = dataManager().hasOpenVideo();
        boolean isDa = dataManager().isDa();
        boolean isShare_status = dataManager().isShare();
        // 有人共享时清除大啊数据
        if (isShare_status) {
            dataManager().clearDa();
        }
        int size = dataManager().size();
        L.d("getMode>>>currentType:" + currentType + "   isDa:" + isDa + "   size:" + size);
        // Stays 99 when no case sets it: for example Da type with size 1, share type with nobody
        // sharing, or any other currentType.
        int mode = 99;
        switch (currentType) {
            case CocoBaseFragmentActivity.TYPE_DA: // 大啊模式:且有视频开启
                if (size > 1 && hasSXT && isDa) {//只有大啊且人数大于1才有分屏
                    mode = 3;
                }
                break;
            case CocoBaseFragmentActivity.TYPE_SHARE: // 共享模式
                if (isShare_status) {//只有共享且有人在共享时才有分屏
                    mode = 6;
                }
                break;
        }
        return mode;
    }

    @Override
    protected void addAllView() {
        switch (currentType) {
            case CocoBaseFragmentActivity.TYPE_DA:
                //先添加大啊者;自己是大啊者时再添加一个非大啊者,否则添加自己
                mCocoVideoView.addUserVideo(dataManager().getDaUid());
                // When the local user is the Da user, the loop adds only the first listed uid that
                // differs from the Da uid; if every uid equals it, just one tile is shown.
                if (dataManager().getDaUid() == CocoLocalData.muid) {
                    for (int i = 0; i < dataManager().size(); i++) {
                        if (dataManager().getDaUid() != dataManager().getUid(i)) {
                            mCocoVideoView.addUserVideo(dataManager().getUid(i));
                            break;
                        }
                    }
                } else {
                    mCocoVideoView.addUserVideo(CocoLocalData.muid);
                }
                break;
            case CocoBaseFragmentActivity.TYPE_SHARE:
                mCocoVideoView.addUserVideo(dataManager().getShareUid());
                break;
        }
    }

    @Override
    protected void cleanUserData() {
        if (currentType == CocoBaseFragmentActivity.TYPE_DA) {
            dataManager().clearDa();
        }
    }

    @Override
    protected void handlerNowView(int id) {
        // Ids no longer in the data set are ignored here, so nothing is removed.
        if (!dataManager().contains(id)) {
            return;
        }
        switch (currentType) {
            case CocoBaseFragmentActivity.TYPE_DA:
                boolean isDaId = dataManager().getUserData(id).isDa;
                boolean self = CocoLocalData.muid == id;
                if (isDaId || self) {
                    mCocoVideoView.addUserVideo(id);
                }
                break;
            case CocoBaseFragmentActivity.TYPE_SHARE:
                boolean isShareId = dataManager().getUserData(id).isShare;
                // A user also qualifies when the local state reports sharing and uid_shared names
                // this id, even if that user's own isShare flag is false.
                if (isShareId || (local().isShare && local().uid_shared == id)) {
                    mCocoVideoView.addUserVideo(id);
                }
                break;
        }

    }
}
