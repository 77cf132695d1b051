/*
 * Declares a subclass of CocoRtcBaseActivity that adds no members.
 */
package belletec.coco.dialog;

import belletec.coco.activity.base.CocoRtcBaseActivity;

public class CocoVideoDialog_Userlist extends CocoRtcBaseActivity  {

}
