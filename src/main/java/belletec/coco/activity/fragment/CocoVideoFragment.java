/*
 * Shows the ordinary participants, those marked neither isDa nor isShare, and picks a grid mode
 * from how many there are. The constructor sets defaultType to the video type. handlerNowView
 * keeps the tiles in step by removing ids that left the data set and adding qualifying ones.
 */
package belletec.coco.activity.fragment;

import android.os.Bundle;

import belletec.coco.activity.base.CocoBaseFragment;
import belletec.coco.activity.base.CocoBaseFragmentActivity;
import belletec.coco.model.CocoUserData;
import belletec.coco.util.L;

public class CocoVideoFragment extends CocoBaseFragment {

    public static CocoVideoFragment newInstance() {
        final Bundle args = new Bundle();
        final CocoVideoFragment fragment = new CocoVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public CocoVideoFragment() {
        super();
        defaultType = CocoBaseFragmentActivity.TYPE_VIDEO;
    }

    @Override
    protected int getMode() {
        boolean hasSXT = dataManager().hasOpenVideo();
        boolean isDa = dataManager().isDa();
        int size = dataManager().size();
        // The user reported by hasFirst is not counted: 5 users with hasFirst give size 4 and mode
        // 2 when video is open, while 4 users give 3 and mode 1; without open video the mode is 5.
        if (dataManager().hasFirst()) {
            size--;
        }
        L.d("getMode>>>isDa:" + isDa + "   hasOpenSxt:" + hasSXT + "   size:" + size);
        return hasSXT ? (size <= 3 ? 1 : 2) : 5;
    }

    @Override
    protected void addAllView() {
        for (int i = 0; i < dataManager().size(); i++) {
            int id = dataManager().getUid(i);
            CocoUserData data = dataManager().getUserData(id);
            if (!data.isDa && !data.isShare) {
                mCocoVideoView.addUserVideo(id);
            }
        }
    }

    @Override
    protected void handlerNowView(int id) {
        if (!dataManager().contains(id)) {
            mCocoVideoView.removeUserVideo(id);
        } else {
            CocoUserData data = dataManager().getUserData(id);
            if (!data.isDa && !data.isShare) {
                mCocoVideoView.addUserVideo(id);
            }
        }

    }
}
