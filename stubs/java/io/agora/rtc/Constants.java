// Stand-in for the RTC SDK's constants: only the role and render modes this app uses.
package io.agora.rtc;

public class Constants {

    public static final int CLIENT_ROLE_BROADCASTER = 1;

    public static final int RENDER_MODE_HIDDEN = 1;
    public static final int RENDER_MODE_FIT = 2;
}
