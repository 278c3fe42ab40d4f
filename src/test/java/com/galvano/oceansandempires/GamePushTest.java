package com.galvano.oceansandempires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import host.HostTest;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GamePushTest extends HostTest {
    private static final String FCM = "push com.galvano.oceansandempires.FCMBoradcastReceiver ";
    private static final String MANAGER = "static com.galvano.oceansandempires.UnityGCMNotificationManager ";

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The posted notification with this text, or null. */
    private static Notification posted(String text) {
        for (Notification n : shadowOf(manager()).getAllNotifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
        }
        return null;
    }

    @Test
    public void aPushBecomesABigTextNotificationThatOpensTheGameWithIt() throws Exception {
        String out = host.run(FCM + "{\"msg\":\"Storm ahead∥Fleet news\",\"badge\":\"0\",\"campaign\":\"c-17\"}", "wait 2000",
                "tap Storm ahead", "static com.galvano.oceansandempires.COFPlugin getPushJson");
        Notification n = posted("Storm ahead");
        assertNotNull(out, n);
        assertEquals("Oceans and Empires", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Fleet news", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT)));
        JSONObject pushJson = new JSONObject((String) new JSONTokener(COFPluginTest.results(out).get(0)).nextValue());
        assertEquals(out, "c-17", pushJson.getString("campaign"));
        assertEquals("Storm ahead∥Fleet news", pushJson.getString("msg"));
    }

    @Test
    public void tappingTheOlderOfTwoPushesOpensTheGameWithItsOwnData() throws Exception {
        String out = host.run(MANAGER + "sendNotification_BigText $activity \"Fleet\" \"First\" 1 false \"{\\\"campaign\\\":\\\"c-1\\\"}\"",
                MANAGER + "sendNotification_BigText $activity \"Fleet\" \"Second\" 2 false \"{\\\"campaign\\\":\\\"c-2\\\"}\"",
                "tap First", "static com.galvano.oceansandempires.COFPlugin getPushJson");
        List<String> results = COFPluginTest.results(out);
        assertEquals(out, "c-1", new JSONObject((String) new JSONTokener(results.get(results.size() - 1)).nextValue()).getString("campaign"));
    }

    @Test
    public void aPushNamingAServedPictureShowsThePicture() throws Exception {
        String out = host.run(FCM + "{\"body\":\"A picture\",\"badge\":\"0\",\"img\":\"$server/push/banner.png\"}", "wait 3000");
        Notification n = posted("A picture");
        assertNotNull(out, n);
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(out, n.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void aPushThatChecksShowsOnlyWhileTheGameIsNotInFront() throws Exception {
        String out = host.run(FCM + "{\"msg\":\"While playing\"}", "wait 2000", MANAGER + "isAppForeground $activity", "back",
                "broadcast com.google.android.c2dm.intent.RECEIVE {\"msg\":\"From GCM\",\"badge\":\"1\"}", "wait 2000", "notifications",
                FCM + "{\"msg\":\"After playing\"}", "wait 2000", MANAGER + "isAppForeground $activity", "tap After playing",
                MANAGER + "isAppForeground $activity");
        assertNull(out, posted("While playing"));
        assertTrue(out, out.contains(" \"From GCM\"\n"));
        assertNotNull(out, posted("After playing"));
        assertTrue(out, out.substring(out.indexOf("> tap")).contains("started UnityPlayerActivity"));
        assertEquals(out, List.of("true", "false", "true"), COFPluginTest.results(out));
    }

    @Test
    public void aGcmMessageGoesThroughTheJobServiceAndJoinsTheGroup() throws Exception {
        String out = host.run("static com.galvano.oceansandempires.COFPlugin SendLocalPush 41 0 \"Fleet\" \"Back\"", "alarms",
                "broadcast com.google.android.c2dm.intent.RECEIVE {\"msg\":\"From GCM\"}", "wait 2000");
        assertTrue(out, out.contains("started service UnityGCMJobIntentService"));
        assertNotNull(out, posted("From GCM"));
        assertNotNull(out, posted("2 new messages"));
    }

    @Test
    public void clearingRemovesEveryNotificationAndTextsAreEscaped() throws Exception {
        String out = host.run("static com.galvano.oceansandempires.COFPlugin SendLocalPush 42 0 \"Fleet\" \"Back\"", "alarms",
                MANAGER + "clearAllNotifications", MANAGER + "TextToHTML \"<b>Gold & Silver</b>\"");
        assertEquals(out, 0, shadowOf(manager()).size());
        assertEquals("\"&lt;b&gt;Gold &amp; Silver&lt;\\/b&gt;\"", COFPluginTest.results(out).get(2));
    }
}
