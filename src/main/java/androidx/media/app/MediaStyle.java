/*
 * Builds the media layout of a notification from the builder's actions, a media session token and
 * a set of compact-view action indices. The setters only store state and return this for chaining,
 * so they must run before the notification is built. On API 21 and above apply() hands the indices
 * and token to a platform Notification.MediaStyle, and the two make methods return null. Below API
 * 21 apply() only marks the notification ongoing when the cancel button is on, and the make
 * methods build RemoteViews themselves, adding one button per chosen action into the media_actions
 * container.
 */
package androidx.media.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.media.session.MediaSession;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationBuilderWithBuilderAccessor;
import androidx.core.app.NotificationCompat;
import androidx.media.R;

/**
 * The generate methods read mBuilder, inherited from NotificationCompat.Style, for its actions and
 * context, so the style must be attached to a builder before they run.
 */
public class MediaStyle extends NotificationCompat.Style {
    // indices of the actions shown in the compact view
    int[] mActionsToShowInCompact = null;
    // intent sent by the cancel button
    PendingIntent mCancelButtonIntent;
    // whether the cancel button is shown (pre-21 only)
    boolean mShowCancelButton;
    // media session token
    MediaSessionCompat.Token mToken;

    private RemoteViews generateMediaActionButton(NotificationCompat.Action media) {
        // A null media.getActionIntent() means the button gets an icon but no click intent.
        boolean mediaAction = media.getActionIntent() == null;
        // Each call inflates a fresh single-button layout, so every action gets its own
        // RemoteViews that the caller adds as a child view.
        RemoteViews contentView = new RemoteViews(this.mBuilder.mContext.getPackageName(), R.layout.notification_media_action);
        contentView.setImageViewResource(R.id.action0, media.getIcon());
        if (!mediaAction) {
            contentView.setOnClickPendingIntent(R.id.action0, media.getActionIntent());
        }
        // Content descriptions are set only from API 15 on; older releases get the icon and intent
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            contentView.setContentDescription(R.id.action0, media.getTitle());
        }
        return contentView;
    }

    int getBigContentViewLayoutResource(int actionCount) {
        // Up to three actions use the narrow expanded layout and four or five use the wide one, so
        // 3 gives narrow and 5 gives wide.
        return actionCount <= 3 ? R.layout.notification_template_big_media_narrow : R.layout.notification_template_big_media;
    }

    Notification.MediaStyle fillInMediaStyle(Notification.MediaStyle mediaStyle) {
        int[] indices = this.mActionsToShowInCompact;
        if (indices != null) {
            // Each index names a position in the builder's action list, and the array is passed as
            // stored by setShowActionsInCompactView.
            mediaStyle.setShowActionsInCompactView(indices);
        }
        MediaSessionCompat.Token token = this.mToken;
        if (token != null) {
            // getToken() returns the wrapped platform token, cast here to MediaSession.Token; this
            // path runs only from apply() on API 21 and above.
            mediaStyle.setMediaSession((MediaSession.Token) token.getToken());
        }
        return mediaStyle;
    }

    RemoteViews generateBigContentView() {
        // The expanded view shows at most five entries of this.mBuilder.mActions. For example,
        // with seven entries only the first five are added.
        int min = Math.min(this.mBuilder.mActions.size(), 5);
        RemoteViews buildContent = applyStandardTemplate(false, getBigContentViewLayoutResource(min), false);
        // The container is emptied first so only the buttons added below appear in it.
        buildContent.removeAllViews(R.id.media_actions);
        if (min > 0) {
            for (int i = 0; i < min; i++) {
                buildContent.addView(R.id.media_actions, generateMediaActionButton(this.mBuilder.mActions.get(i)));
            }
        }
        if (this.mShowCancelButton) {
            buildContent.setViewVisibility(R.id.cancel_action, View.VISIBLE);
            // The cancel button's opacity comes from an integer resource applied through the
            // view's setAlpha method.
            buildContent.setInt(R.id.cancel_action, "setAlpha", this.mBuilder.mContext.getResources().getInteger(R.integer.cancel_button_image_alpha));
            buildContent.setOnClickPendingIntent(R.id.cancel_action, this.mCancelButtonIntent);
        } else {
            buildContent.setViewVisibility(R.id.cancel_action, View.GONE);
        }
        return buildContent;
    }

    public MediaStyle setMediaSession(MediaSessionCompat.Token token) {
        this.mToken = token;
        return this;
    }

    public MediaStyle setShowCancelButton(boolean showCancelButton) {
        // The cancel flag is stored only below API 21. On newer releases mShowCancelButton keeps
        // its default of false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.mShowCancelButton = showCancelButton;
        }
        return this;
    }

    public MediaStyle setShowActionsInCompactView(int... actions) {
        // The array is kept as given; generateContentView reads at most its first three entries
        // and fillInMediaStyle passes all of it to the platform style.
        this.mActionsToShowInCompact = actions;
        return this;
    }

    @Override
    public void apply(NotificationBuilderWithBuilderAccessor builder) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (this.mShowCancelButton) {
                // Nothing else is set here below API 21; the layouts come from makeContentView and
                // makeBigContentView.
                builder.getBuilder().setOngoing(true);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Notification.Builder notificationBuilder = builder.getBuilder();
            Notification.MediaStyle mediaStyle = new Notification.MediaStyle();
            fillInMediaStyle(mediaStyle);
            notificationBuilder.setStyle(mediaStyle);
        }
    }

    RemoteViews generateContentView() {
        RemoteViews buildContent = applyStandardTemplate(false, getContentViewLayoutResource(), true);
        int size = this.mBuilder.mActions.size();
        // The compact view shows at most three of the indices in mActionsToShowInCompact. A null
        // array shows no actions.
        int min = this.mActionsToShowInCompact == null ? 0 : Math.min(this.mActionsToShowInCompact.length, 3);
        buildContent.removeAllViews(R.id.media_actions);
        if (min > 0) {
            for (int i = 0; i < min; i++) {
                if (i < size) {
                    // Each stored index picks an action, so indices {2, 0} show the third action
                    // first and then the first.
                    buildContent.addView(R.id.media_actions, generateMediaActionButton(this.mBuilder.mActions.get(this.mActionsToShowInCompact[i])));
                } else {
                    throw new IllegalArgumentException(String.format("setShowActionsInCompactView: action %d out of bounds (max %d)", Integer.valueOf(i), Integer.valueOf(size - 1)));
                }
            }
        }
        if (this.mShowCancelButton) {
            // The padder and the cancel button swap visibility, so exactly one of them occupies
            // the end of the compact row.
            buildContent.setViewVisibility(R.id.end_padder, View.GONE);
            buildContent.setViewVisibility(R.id.cancel_action, View.VISIBLE);
            buildContent.setOnClickPendingIntent(R.id.cancel_action, this.mCancelButtonIntent);
            buildContent.setInt(R.id.cancel_action, "setAlpha", this.mBuilder.mContext.getResources().getInteger(R.integer.cancel_button_image_alpha));
        } else {
            buildContent.setViewVisibility(R.id.end_padder, View.VISIBLE);
            buildContent.setViewVisibility(R.id.cancel_action, View.GONE);
        }
        return buildContent;
    }

    @Override
    public RemoteViews makeBigContentView(NotificationBuilderWithBuilderAccessor builder) {
        // Returning null on API 21 and above leaves the layout to the platform MediaStyle set in
        // apply().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return generateBigContentView();
        }
        return null;
    }

    int getContentViewLayoutResource() {
        return R.layout.notification_template_media;
    }

    @Override
    public RemoteViews makeContentView(NotificationBuilderWithBuilderAccessor builder) {
        // Returning null on API 21 and above leaves the layout to the platform MediaStyle set in
        // apply().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return generateContentView();
        }
        return null;
    }
}
