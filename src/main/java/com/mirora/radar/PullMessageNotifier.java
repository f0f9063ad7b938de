/*
 * Turns a pulled message into a status bar notification. A first switch on the message's type code
 * checks that the message carries enough data to open something. If it does, it builds either an
 * intent back to LauncherActivity carrying the whole message, or a view intent for a product URL.
 * Only when such an intent exists does it log a stat event, pick the ticker text with a second
 * switch on the same type code, and post an auto-cancelling notification. The two private
 * predicates test the dynamic POI's category codes and required sub-objects, and they decide the
 * POI type codes in the first switch.
 */
package com.mirora.radar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mirora.LauncherActivity;
import com.mirora.R;
import com.mirora.model.PullMessage.Message;
import com.mirora.model.PullMessage.Message.PulledDynamicPOI;
import com.mirora.stats.StatManager;

/**
 * Shows a status bar notification for a pulled message.
 */
public final class PullMessageNotifier {

    public static void showPullNotification(Context context, Message pullMessage) {
        // A null message, or a type code that matches no case, leaves intent null, so nothing is
        // logged or shown.
        if (pullMessage != null) {
            Intent intent = null;
            switch ((int)pullMessage.getType()) {
                case 50:{
                    if (pullMessage.getDynamicPoi() != null) {
                        boolean hasPOI = false;
                        // Type 50 accepts either POI shape, while types 30 and 40 each accept only
                        // one.
                        if (isPoiRouteMessage(pullMessage)) {
                            hasPOI = true;
                        } else if (isPoiAlertMessage(pullMessage)) {
                            hasPOI = true;
                        }
                        if (hasPOI) {
                            // FLAG_ACTIVITY_CLEAR_TOP makes an already running LauncherActivity in
                            // the task come forward with the activities above it closed. The
                            // message itself travels in the extra_pull_message extra.
                            intent = new Intent(context, LauncherActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                      .putExtra("extra_pull_message", pullMessage);
                        }
                    }
                    break;
                }
                case 30:
                    if (isPoiAlertMessage(pullMessage)) {
                        intent = new Intent(context, LauncherActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("extra_pull_message", pullMessage);
                    }
                    break;
                case 40:
                    if (isPoiRouteMessage(pullMessage)) {
                        intent = new Intent(context, LauncherActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("extra_pull_message", pullMessage);
                    }
                    break;
                case 10:
                    if (pullMessage.getProductMessage() != null) {
                        // Only a non-empty URL yields an ACTION_VIEW intent, so the system chooses
                        // which app opens that URI instead of LauncherActivity.
                        if (! TextUtils.isEmpty(pullMessage.getProductMessage().getUrl())) {
                            Uri uri = Uri.parse(pullMessage.getProductMessage().getUrl());
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                        }
                    }
                    break;
                case 20:
                case 25:
                    if (pullMessage.getProductMessage() != null) {
                        // Content must be non-null here because the second switch uses it as the
                        // ticker text for these types.
                        if (pullMessage.getProductMessage().getContent() != null) {
                            intent = new Intent(context, LauncherActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                      .putExtra("extra_pull_message", pullMessage);
                        }
                    }

                    break;
            }

            PendingIntent contentIntent = null;
            if (intent != null) {
                // Successive LauncherActivity intents differ only in extras, so with request code
                // 0 they resolve to the same PendingIntent. FLAG_UPDATE_CURRENT replaces its
                // extras with the newest message.
                contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            if (contentIntent != null) {
                // The event label is the dynamic POI category as text, or "none" when the message
                // has no dynamic POI.
                StatManager.getInstance(context).logEvent("FFBA", pullMessage.getType(), pullMessage.getDynamicPoi() == null ? "none" :  pullMessage.getDynamicPoi().getCategory() + "");

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                int icon = R.drawable.ic_notification;
                String tickerText = "";
                String tip = context.getString(R.string.notification_app);
                switch ((int)pullMessage.getType()) {
                    case 50:{
                        // getDynamicPoi() cannot be null here, because the first switch only built
                        // an intent for this type when the POI was present. A null description
                        // leaves just the prefix.
                        tickerText = context.getString(R.string.notification_poi_dynamic_prefix) + (pullMessage.getDynamicPoi().getDescription() == null ? "" : pullMessage.getDynamicPoi().getDescription());
                        break;
                    }
                    case 30:
                        tickerText = context.getString(R.string.notification_poi_alter_prefix) + (pullMessage.getDynamicPoi().getDescription() == null ? "" : pullMessage.getDynamicPoi().getDescription());
                        break;
                    case 40:
                        tickerText = context.getString(R.string.notification_poi_route_prefix) + (pullMessage.getDynamicPoi().getDescription() == null ? "" : pullMessage.getDynamicPoi().getDescription());
                        break;
                    case 10:
                        tickerText = context.getString(R.string.notification_system_message_prefix);
                        break;
                    case 20:
                    case 25:
                        // Non-null content is guaranteed by the check in the first switch;
                        // otherwise contentIntent would be null and this block skipped.
                        tickerText = pullMessage.getProductMessage().getContent();
                        break;
                }


                Notification notification = new Notification();
                notification.icon = icon;
                notification.tickerText = tickerText;
                // The app name is the title, the ticker text is the body, and tapping fires
                // contentIntent.
                notification.setLatestEventInfo(context, tip, tickerText, contentIntent);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
        
                // The fixed layout id serves as the notification id, so each new pulled message
                // replaces the previous notification rather than adding another.
                notificationManager.notify(R.layout.pull_notification, notification);
            }
        }
    }

    /**
     * True when the dynamic POI exists, its category turned into text is "14" or "13", and it
     * carries a POI object. Comparing as text works whatever numeric type getCategory returns; a
     * category of 14 becomes "14".
     */
    private static boolean isPoiAlertMessage(Message pullMessage) {
        boolean hasPOI = false;
        PulledDynamicPOI pulledPOI = pullMessage.getDynamicPoi();
        if (pulledPOI != null) {
            if ("14".equals("" + pulledPOI.getCategory()) ||
                "13".equals("" + pulledPOI.getCategory())) {
                if (pulledPOI.getPoi() != null) {
                    hasPOI = true;
                }
            }
        }
        return hasPOI;
    }

    /**
     * True only when the chain holds in full: category "4", a POI object, sub-category "3" and a
     * sub-POI. Any missing link, such as sub-category 3 with a null sub-POI, gives false.
     */
    private static boolean isPoiRouteMessage(Message pullMessage) {
        boolean hasPOI = false;
        PulledDynamicPOI pulledPOI = pullMessage.getDynamicPoi();
        if (pulledPOI != null) {
            if ("4".equals("" + pulledPOI.getCategory())) {
                if (pulledPOI.getPoi() != null) {
                    if ("3".equals("" + pulledPOI.getSubCategory())) {
                        if (pulledPOI.getSubPoi() != null) {
                            hasPOI = true;
                        }
                    }
                }
            }
        }
        return hasPOI;
    }
}
