package belletec.coco.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5签名
 */
public class MD5Utils {

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex digits; for example, "" gives
     * "d41d8cd98f00b204e9800998ecf8427e".
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides MD5.
            throw new IllegalStateException(e);
        }
    }
}
