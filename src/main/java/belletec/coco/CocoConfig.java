/*
 * Mutable global settings, all null until assigned; CocoApplication.create reads private_app_id.
 */
package belletec.coco;

public class CocoConfig {
    public static String server_url = null;
    public static String private_app_id = null;
    public static  String wechat_Id=null;
}
