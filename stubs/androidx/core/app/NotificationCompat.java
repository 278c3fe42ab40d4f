// Stand-in for androidx.core's NotificationCompat (an AAR): the builder and the styles the code uses,
// doing the work with android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class NotificationCompat {
    public static final int PRIORITY_LOW = -1;
    public static final int PRIORITY_HIGH = 1;

    public static class Builder {
        private final Notification.Builder builder;
        private Style style;
        private int priority;

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public Builder setWhen(long when) {
            builder.setWhen(when);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setTicker(CharSequence tickerText) {
            builder.setTicker(tickerText);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setColor(int argb) {
            builder.setColor(argb);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setDefaults(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        public Builder setGroup(String groupKey) {
            builder.setGroup(groupKey);
            return this;
        }

        public Builder setGroupSummary(boolean isGroupSummary) {
            builder.setGroupSummary(isGroupSummary);
            return this;
        }

        public Builder setChannelId(String channelId) {
            builder.setChannelId(channelId);
            return this;
        }

        public int getPriority() {
            return priority;
        }

        @SuppressWarnings("deprecation")
        public Builder setPriority(int priority) {
            this.priority = priority;
            builder.setPriority(priority);
            return this;
        }

        public Notification build() {
            if (style != null) builder.setStyle(style.toPlatformStyle());
            return builder.build();
        }
    }

    /** A style keeps its values and is made into a platform style for each builder it is set on. */
    public abstract static class Style {
        CharSequence bigContentTitle;
        CharSequence summaryText;

        abstract Notification.Style toPlatformStyle();
    }

    public static class BigPictureStyle extends Style {
        private Bitmap picture;

        public BigPictureStyle setBigContentTitle(CharSequence title) {
            bigContentTitle = title;
            return this;
        }

        public BigPictureStyle setSummaryText(CharSequence text) {
            summaryText = text;
            return this;
        }

        public BigPictureStyle bigPicture(Bitmap picture) {
            this.picture = picture;
            return this;
        }

        @Override
        Notification.Style toPlatformStyle() {
            return new Notification.BigPictureStyle().setBigContentTitle(bigContentTitle)
                    .setSummaryText(summaryText).bigPicture(picture);
        }
    }

    public static class BigTextStyle extends Style {
        private CharSequence bigText;

        public BigTextStyle setBigContentTitle(CharSequence title) {
            bigContentTitle = title;
            return this;
        }

        public BigTextStyle bigText(CharSequence text) {
            bigText = text;
            return this;
        }

        public BigTextStyle setSummaryText(CharSequence text) {
            summaryText = text;
            return this;
        }

        @Override
        Notification.Style toPlatformStyle() {
            return new Notification.BigTextStyle().setBigContentTitle(bigContentTitle).bigText(bigText)
                    .setSummaryText(summaryText);
        }
    }

    public static class InboxStyle extends Style {
        private final List<CharSequence> lines = new ArrayList<>();

        public InboxStyle addLine(CharSequence line) {
            lines.add(line);
            return this;
        }

        public InboxStyle setSummaryText(CharSequence text) {
            summaryText = text;
            return this;
        }

        @Override
        Notification.Style toPlatformStyle() {
            Notification.InboxStyle style = new Notification.InboxStyle().setBigContentTitle(bigContentTitle)
                    .setSummaryText(summaryText);
            for (CharSequence line : lines) style.addLine(line);
            return style;
        }
    }
}
