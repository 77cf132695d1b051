/*
 * Subclasses the video meeting screen without adding anything.
 */
package belletec.coco.activity.cocoVideoActivityJava;

import belletec.coco.activity.CocoVideoActivity;

public class CocoChatUrl extends CocoVideoActivity {
}
