package androidx.media.m;

import android.app.Notification;
import android.app.PendingIntent;
import android.media.session.MediaSession;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.RemoteViews;

import androidx.core.app.g_2;
import androidx.core.app.h_2;
import androidx.media.i_2;
import androidx.media.j_2;
import androidx.media.k_2;

/**
 * Media notification style. On API 21 and above it hands its settings to the platform MediaStyle.
 * Below 21 it builds its own RemoteViews for the normal and expanded layouts.
 */
public class a extends h_2.d_2 {
    // indices of the actions shown in the compact view
    int[] b = null;
    // intent sent by the cancel button
    PendingIntent e;
    // whether the cancel button is shown (pre-21 only)
    boolean d;
    // media session token
    MediaSessionCompat.Token c;

    private RemoteViews a(h_2.a media) {
        // A null media.a() means the button gets an icon but no click intent.
        boolean mediaAction = media.a() == null;
        RemoteViews contentView = new RemoteViews(a.a.getPackageName(), k_2.notification_media_action);
        contentView.setImageViewResource(i_2.action0, media.e());
        if (!mediaAction) {
            contentView.setOnClickPendingIntent(i_2.action0, media.a());
        }
        // RemoteViews.setContentDescription needs API 15.
        if (Build.VERSION.SDK_INT >= 15) {
            contentView.setContentDescription(i_2.action0, media.j());
        }
        return contentView;
    }

    int a(int actionCount) {
        // Three or fewer actions use the narrow expanded layout.
        return actionCount <= 3 ? k_2.notification_template_big_media_narrow : k_2.notification_template_big_media;
    }

    Notification.MediaStyle a(Notification.MediaStyle mediaStyle) {
        int[] indices = this.b;
        if (indices != null) {
            mediaStyle.setShowActionsInCompactView(indices);
        }
        MediaSessionCompat.Token token = this.c;
        if (token != null) {
            mediaStyle.setMediaSession((MediaSession.Token) token.e());
        }
        return mediaStyle;
    }

    RemoteViews a() {
        // The expanded view shows at most five entries of this.a.b_3. For example, with seven
        // entries only the first five are added.
        int min = Math.min(this.a.b_3.size(), 5);
        RemoteViews buildContent = a(false, a(min), false);
        buildContent.removeAllViews(i_2.media_actions);
        if (min > 0) {
            for (int i = 0; i < min; i++) {
                buildContent.addView(i_2.media_actions, a(this.a.b_3.get(i)));
            }
        }
        if (this.d) {
            buildContent.setViewVisibility(i_2.cancel_action, 0);
            buildContent.setInt(i_2.cancel_action, "setAlpha", this.a.a.getResources().getInteger(j_2.cancel_button_image_alpha));
            buildContent.setOnClickPendingIntent(i_2.cancel_action, this.e);
        } else {
            buildContent.setViewVisibility(i_2.cancel_action, 8);
        }
        return buildContent;
    }

    public a a(MediaSessionCompat.Token token) {
        this.c = token;
        return this;
    }

    public a a(boolean showCancelButton) {
        // The cancel flag is stored only below API 21. On newer releases d keeps its default of
        // false.
        if (Build.VERSION.SDK_INT < 21) {
            this.d = showCancelButton;
        }
        return this;
    }

    public a a(int... actions) {
        this.b = actions;
        return this;
    }

    @Override
    public void a(g_2 builder) {
        // Below 21, a shown cancel button also makes the notification ongoing.
        if (Build.VERSION.SDK_INT < 21) {
            if (this.d) {
                builder.a().setOngoing(true);
            }
        } else if (Build.VERSION.SDK_INT >= 21) {
            Notification.Builder notificationBuilder = builder.a();
            Notification.MediaStyle mediaStyle = new Notification.MediaStyle();
            a(mediaStyle);
            notificationBuilder.setStyle(mediaStyle);
        }
    }

    RemoteViews b() {
        RemoteViews buildContent = a(false, c(), true);
        int size = this.a.b_3.size();
        // The compact view shows at most three of the indices in b. A null b shows no actions.
        int min = this.b == null ? 0 : Math.min(this.b.length, 3);
        buildContent.removeAllViews(i_2.media_actions);
        if (min > 0) {
            for (int i = 0; i < min; i++) {
                if (i < size) {
                    buildContent.addView(i_2.media_actions, a(this.a.b_3.get(this.b[i])));
                } else {
                    throw new IllegalArgumentException(String.format("setShowActionsInCompactView: action %d out of bounds (max %d)", Integer.valueOf(i), Integer.valueOf(size - 1)));
                }
            }
        }
        if (this.d) {
            // The end padder and the cancel button swap visibility, so exactly one of them is
            // shown.
            buildContent.setViewVisibility(i_2.end_padder, 8);
            buildContent.setViewVisibility(i_2.cancel_action, 0);
            buildContent.setOnClickPendingIntent(i_2.cancel_action, this.e);
            buildContent.setInt(i_2.cancel_action, "setAlpha", this.a.a.getResources().getInteger(j_2.cancel_button_image_alpha));
        } else {
            buildContent.setViewVisibility(i_2.end_padder, 0);
            buildContent.setViewVisibility(i_2.cancel_action, 8);
        }
        return buildContent;
    }

    @Override
    public RemoteViews b(g_2 builder) {
        // Returning null on API 21 and above leaves the layout to the platform MediaStyle set in
        // a(g_2).
        if (Build.VERSION.SDK_INT < 21) {
            return a();
        }
        return null;
    }

    int c() {
        return k_2.notification_template_media;
    }

    @Override
    public RemoteViews c(g_2 builder) {
        // Returning null on API 21 and above leaves the layout to the platform MediaStyle set in
        // a(g_2).
        if (Build.VERSION.SDK_INT < 21) {
            return b();
        }
        return null;
    }
}
