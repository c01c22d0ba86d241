/*
 * Drives the app's instant-messaging screens under Robolectric against a local IM server. Each
 * other account is played by a Peer, which writes newline-delimited JSON frames over its own
 * socket. Each test logs the app's account in through LoginActivity, has peers send text, picture
 * or voice messages, and then checks list rows, stored database rows, notifications and the dialog
 * shown when the account logs in elsewhere. A Peer's reader thread fills a queue that next()
 * drains while idling the main looper, so work the app posts to the main thread runs while a test
 * waits for a frame. setUp clears the static dispatch listeners and the app's socket and waits
 * until the server sees ME offline, so each test starts with no live screen or connection from an
 * earlier one.
 */
package com.almetor.platform;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.almetor.platform.ui.home.HomeActivity;
import com.almetor.platform.ui.login.LoginActivity;
import com.im.db.MessageUserInfoDB;
import com.im.entity.MessageUserInfo;
import com.im.handler.MessageReceiveDispatch;
import com.im.manager.MessageManager;
import com.im.ui.ChatActivity;
import com.im.ui.IMDialogActivity;
import com.im.ui.MessageListActivity;
import com.im.util.AudioRecorder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** IM: the app is one account; the other account is a plain socket client (Peer) speaking the frames. */
@RunWith(RobolectricTestRunner.class)
public class ImTest {
    /**
     * The app's own account: setUp waits for it to go offline, login() types it in with password
     * 123456, and the kick test logs a Peer in under it.
     */
    private static final String ME = "13800000002";

    /** The other account: logs in to the IM server on its own connection. */
    static class Peer implements Closeable {
        /**
         * Account this peer speaks for; it goes into the head of every frame it sends and is the
         * sender of every message from say().
         */
        final String itel;
        /**
         * Plain connection to the IM server on localhost, at the port the test server reports;
         * closing it ends the reader thread's loop.
         */
        final Socket socket;
        final Writer out;
        /**
         * Every frame the server writes to this peer, parsed one line at a time by the reader
         * thread and consumed by next().
         */
        final BlockingQueue<JSONObject> in = new LinkedBlockingQueue<>();

        /**
         * Connects, starts the reader, sends a type-4097 frame and blocks until a type-1052673
         * frame arrives, so a constructed Peer is already logged in; if that frame does not come
         * within 10 s, construction throws an AssertionError.
         */
        Peer(String itel) throws Exception {
            this.itel = itel;
            socket = new Socket("127.0.0.1", Servers.im.port());
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader r = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // One frame per line until the stream ends; a closed socket or a line that is not JSON
            // throws, the loop stops quietly, and later next() calls then time out.
            Thread t = new Thread(() -> {
                try {
                    for (String l; (l = r.readLine()) != null; ) in.add(new JSONObject(l));
                } catch (Exception ignored) {
                }
            });
            // Daemon, so a reader still blocked in readLine cannot keep the test JVM alive.
            t.setDaemon(true);
            t.start();
            send(4097, new JSONObject());
            next(1052673);
        }

        /**
         * Writes one frame as a single JSON line holding head, body and chk; seq is always 1 and
         * status always 0 here. The flush is needed because OutputStreamWriter buffers, and
         * without it the server would not see the frame.
         */
        void send(int type, JSONObject body) throws Exception {
            JSONObject head = new JSONObject().put("type", type).put("seq", 1).put("status", 0)
                    .put("account", itel).put("version", "V1.0.0");
            out.write(new JSONObject().put("head", head).put("body", body).put("chk", "") + "\n");
            out.flush();
        }

        /**
         * Sends a type-4100 message carrying source, destination and text, then blocks until a
         * type-1052676 frame arrives for this peer, so the next test step runs only after the
         * server has answered.
         */
        void say(String to, String text) throws Exception {
            send(4100, new JSONObject().put("srcaccount", itel).put("destaccount", to).put("content", text));
            next(1052676);
        }

        /** The next frame of this type (others are skipped); its body. The app's main looper runs meanwhile. */
        JSONObject next(int type) throws Exception {
            // Polls for up to 10 s of wall time; each round first idles the main looper so the app
            // can react, then waits at most 50 ms for a frame.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                JSONObject f = in.poll(50, TimeUnit.MILLISECONDS);
                // A frame of any other type is taken off the queue and dropped, so a later next()
                // for that type will not see it.
                if (f != null && f.getJSONObject("head").getInt("type") == type) return f.getJSONObject("body");
            }
            throw new AssertionError("no frame " + type + " for " + itel);
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    @Before
    public void setUp() {
        // Servers must be running before the server's online list can be checked below.
        Servers.start();
        // a fresh process has no live screens registered
        MessageReceiveDispatch.setChatListen(null);
        MessageReceiveDispatch.setAincomingLinsten(null);
        MessageReceiveDispatch.setInGetListLinsten(null);
        // Closes any connection left by an earlier test; the await then blocks until the server
        // has dropped ME, so login() starts from an offline account.
        MessageManager.getInstance().closeSocket();
        Servers.await(() -> !Servers.im.isOnline(ME));
    }

    @After
    public void tearDown() {
        // Closing here as well keeps a live app connection from reaching the next test's setUp.
        MessageManager.getInstance().closeSocket();
    }

    /** Logs in through LoginActivity, which connects IM. */
    private static void login() {
        // setup() runs the activity through create, start and resume, so its views exist before
        // the fields are filled in.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.login_itel_edit)).setText(ME);
        ((EditText) a.findViewById(R.id.login_password_edit)).setText("123456");
        a.findViewById(R.id.login_btn).performClick();
        // The click only starts the login; this returns once the server lists ME online and
        // MessageManager also reports its socket open.
        Servers.await(() -> Servers.im.isOnline(ME) && MessageManager.getInstance().isOpenSocket());
    }

    /**
     * The adapter's items that are MessageUserInfo, in adapter order; items of any other type are
     * skipped.
     */
    private static List<MessageUserInfo> items(ListView lv) {
        List<MessageUserInfo> l = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof MessageUserInfo) l.add((MessageUserInfo) o);
        }
        return l;
    }

    /**
     * Counts rows whose getDeItel equals peer; the conversation list must show exactly 1 such row
     * for each peer.
     */
    private static long rows(ListView lv, String peer) {
        return items(lv).stream().filter(m -> peer.equals(m.getDeItel())).count();
    }

    /**
     * Exact match on the whole content, so tagged content such as "[image_platform]" plus a URL
     * must be given in full.
     */
    private static boolean shows(ListView lv, String content) {
        for (MessageUserInfo m : items(lv)) if (content.equals(m.getContent())) return true;
        return false;
    }

    /**
     * Messages the app stored for the conversation between ME and peer, read from its database
     * rather than from the screen.
     */
    private static List<MessageUserInfo> stored(Context c, String peer) {
        return MessageUserInfoDB.getInstance(c).getMyItelList(ME, peer);
    }

    /**
     * Builds each row fresh with getView and no recycled view, and returns the first one whose
     * tv_title text equals peer, or null if none does.
     */
    private static View row(ListView lv, String peer) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (peer.equals(((TextView) v.findViewById(R.id.tv_title)).getText().toString())) return v;
        }
        return null;
    }

    /**
     * Text of the TextView with the given id inside a row view built by row() or getView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void touch(View v, int action, float y) {
        // One event at x = 10 and the given y, with down and event time both set to now and no
        // modifier keys; a DOWN at y 10 then a MOVE to y 300 makes a 290 px downward drag.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    @Test
    public void conversationListShowsOneRowPerPeerWithUnreadBadge() throws Exception {
        // Both peers send and disconnect before the message list is opened, so the list can only
        // be filled from what the app already received and stored.
        login();
        try (Peer a = new Peer("13911100001"); Peer b = new Peer("13911100002")) {
            a.say(ME, "你好");
            a.say(ME, "在吗");
            b.say(ME, "[image_platform]http://files.example/files/a.png");
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The fourth tab holds the mine_message entry that starts MessageListActivity.
        home.findViewById(R.id.p_rb_4).performClick();
        home.findViewById(R.id.mine_message).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), next.getComponent().getClassName());
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class, next).setup().get();
        ListView lv = list.findViewById(android.R.id.list);
        // one row per peer, once all three messages are stored
        Servers.await(() -> rows(lv, "13911100001") == 1 && rows(lv, "13911100002") == 1);
        // two refreshes at once (a new message while the offline list comes back) still draw one row per peer
        synchronized (MessageUserInfoDB.getInstance(list)) {
            list.outMessage();
            list.relist();
            Thread.sleep(500); // both wait here for the database
        }
        // A further wait, then idling the main looper, lets both refreshes post their results to
        // the list before rows are counted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(lv, "13911100001"));
        View a = row(lv, "13911100001");
        // The unread badge is the second child of iv_number's parent; it must read "2" because
        // peer a sent two messages that were never opened.
        TextView badge = (TextView) ((ViewGroup) a.findViewById(R.id.iv_number).getParent()).getChildAt(1);
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        // A picture message shows the "[图片]" placeholder in the conversation row instead of its
        // URL.
        assertEquals("[图片]", text(row(lv, "13911100002"), R.id.tv_content));

        // Finds the adapter position of peer a's row; the last match wins, and pos stays -1 if
        // there is none.
        int pos = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if ("13911100001".equals(((MessageUserInfo) lv.getAdapter().getItem(i)).getDeItel())) pos = i;
        // Clicking the row must open ChatActivity with destItel set to that peer.
        lv.performItemClick(a, pos, pos);
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13911100001", chat.getStringExtra("destItel"));
    }

    @Test
    public void chatSendsReceivesAndLoadsHistory() throws Exception {
        login();
        try (Peer p = new Peer("13911100003")) {
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                    new Intent().putExtra("destItel", p.itel)).setup().get();
            ListView lv = chat.findViewById(R.id.message_chat_listview);
            // The peer sends after the chat screen is open, so the message arrives while that
            // screen is listening, and it is both shown and stored.
            p.say(ME, "你好，在吗");
            Servers.await(() -> shows(lv, "你好，在吗"));
            assertEquals("你好，在吗", stored(chat, p.itel).get(0).getContent());

            EditText edit = chat.findViewById(R.id.message_content_edit);
            edit.setText("在的");
            chat.findViewById(R.id.message_send_btn).performClick();
            // Text typed and sent on the screen reaches the peer as a type-4100 frame with the
            // same content.
            assertEquals("在的", p.next(4100).getString("content"));
            Servers.await(() -> shows(lv, "在的"));
            assertEquals(2, stored(chat, p.itel).size());

            int shown = items(lv).size();
            // An empty text must not be sent: a toast appears and the number of rows stays the
            // same.
            edit.setText("");
            chat.findViewById(R.id.message_send_btn).performClick();
            assertEquals("消息不能够为空", ShadowToast.getTextOfLatestToast());
            assertEquals(shown, items(lv).size());

            // pulling down replaces the local copies by the server's history (real message ids)
            touch(lv, MotionEvent.ACTION_DOWN, 10);
            touch(lv, MotionEvent.ACTION_MOVE, 300);
            Servers.await(() -> {
                List<MessageUserInfo> rows = stored(chat, p.itel);
                // Waits until both stored messages carry a positive msgid, that is, until they
                // have been replaced by the server's copies, and the sent text is still shown.
                return rows.size() == 2 && rows.get(0).getMsgid() > 0 && rows.get(1).getMsgid() > 0 && shows(lv, "在的");
            });
            assertEquals("在的", stored(chat, p.itel).get(1).getContent());
        }
    }

    @Test
    public void chatSendsPictureAndVoiceAndPlaysVoice() throws Exception {
        login();
        try (Peer p = new Peer("13911100004")) {
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                    new Intent().putExtra("destItel", p.itel)).setup().get();
            ListView lv = chat.findViewById(R.id.message_chat_listview);
            // A small file for the picture picker result to point at.
            File img = File.createTempFile("pic", ".png");
            Files.write(img.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            // External storage is reported as mounted so the voice recorder can be used in the
            // test.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            List<MediaPlayer> players = new ArrayList<>();
            // Every MediaPlayer data source reports a 1000 ms duration and no preparation delay.
            ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            // Records each MediaPlayer the app creates, so the test can count playbacks and check
            // their state.
            ShadowMediaPlayer.setCreateListener((mp, s) -> players.add(mp));
            // Switches input to press-to-talk, which shows the tv_spk button.
            chat.findViewById(R.id.message_yuyin).performClick();
            View speak = chat.findViewById(R.id.tv_spk);
            assertEquals(View.VISIBLE, speak.getVisibility());
            String clip;
            // a slow server: the picture upload is still pending when the voice clip is sent
            synchronized (Servers.backend) {
                chat.getBack(img.getPath()); // as the picture picker answers
                Servers.await(() -> shows(lv, "[pic_msg_local]" + img.getPath()));
                touch(speak, MotionEvent.ACTION_DOWN, 500);
                assertTrue(ShadowDialog.getLatestDialog().getWindow().isFloating()); // a popup over the chat
                // the recorder writes the clip; the shadow does not, so the test does
                Field f = ChatActivity.class.getDeclaredField("audioRecorder");
                f.setAccessible(true);
                clip = ((AudioRecorder) f.get(chat)).getSanitizePath();
                Files.write(new File(clip).toPath(), new byte[]{'#', '!', 'A', 'M', 'R'});
                Thread.sleep(2000); // held past the 1 s minimum
                touch(speak, MotionEvent.ACTION_UP, 500);
            }
            // The picture and voice uploads race, so the two frames may come in either order; the
            // swap below makes pic the image message and sent the voice message.
            String sent = p.next(4100).getString("content"), pic = p.next(4100).getString("content");
            if (sent.startsWith("[image_platform]")) {
                String v = pic;
                pic = sent;
                sent = v;
            }
            assertTrue(pic, pic.startsWith("[image_platform]" + "http://files.example/files/"));
            // The voice content is a URL ending in ".amr", then "time", then a positive count with
            // no leading zero, for example "...x.amrtime2".
            assertTrue(sent, sent.matches("\\[voice_platform\\]http://files\\.example/files/.*\\.amrtime[1-9]\\d*"));
            // The sender's own row keeps the local file: "[voice_local]" + clip + the same suffix,
            // so clip "/a/b.amr" and a sent message ending "time2" give
            // "[voice_local]/a/b.amrtime2".
            String local = "[voice_local]" + clip + sent.substring(sent.lastIndexOf("time"));

            // pos stays 0 if no row matches, and assertNotEquals then fails; row 0 is taken never
            // to be the match.
            int pos = 0;
            for (int i = 0; i < lv.getAdapter().getCount(); i++)
                if (lv.getAdapter().getItem(i) instanceof MessageUserInfo
                        && local.equals(((MessageUserInfo) lv.getAdapter().getItem(i)).getContent())) pos = i;
            assertNotEquals(0, pos);
            // Clicking the voice icon on the right side, used for the account's own messages, must
            // create exactly one player and start it.
            lv.getAdapter().getView(pos, null, lv).findViewById(R.id.right_img_voice).performClick();
            assertEquals(1, players.size());
            assertTrue(players.get(0).isPlaying());

            // the peer sends the clip back: it is downloaded once, played from the file, and a second click stops it
            p.say(ME, sent);
            String back = sent;
            Servers.await(() -> shows(lv, back));
            for (int i = 0; i < lv.getAdapter().getCount(); i++)
                if (lv.getAdapter().getItem(i) instanceof MessageUserInfo
                        && back.equals(((MessageUserInfo) lv.getAdapter().getItem(i)).getContent())) pos = i;
            View left = lv.getAdapter().getView(pos, null, lv).findViewById(R.id.left_img_voice);
            left.performClick();
            // The first click on the received clip downloads it and starts a second player; the
            // first player must by then be in state END.
            Servers.await(() -> players.size() == 2);
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
            assertTrue(players.get(1).isPlaying());
            // A second click on the playing clip stops it without creating another player.
            left.performClick();
            assertEquals(2, players.size());
            assertFalse(players.get(1).isPlaying());

            // the system takes the gesture away while recording: the recording ends and the popup closes
            touch(speak, MotionEvent.ACTION_DOWN, 500);
            // CANCEL straight after DOWN, with no UP, stands for the system taking the gesture
            // away.
            touch(speak, MotionEvent.ACTION_CANCEL, 500);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // The button goes back to its idle label.
            assertEquals("按住 说话", ((TextView) speak).getText().toString());
        }
    }

    @Test
    public void incomingMessageWithNoChatOpenNotifiesAndOpensChat() throws Exception {
        login();
        // The peer sends with no chat screen open and then disconnects, so the app can only report
        // the message through a notification.
        try (Peer p = new Peer("13911100005")) {
            p.say(ME, "有人吗");
        }
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Servers.await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("有人吗", shadowOf(n).getContentText().toString());
        // The notification's content intent must open ChatActivity on the sender.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("13911100005", open.getStringExtra("destItel"));
        KeyguardManager km = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        assertTrue(shadowOf(km.newKeyguardLock("t")).isEnabled()); // the screen woke, the lock screen stays
    }

    @Test
    public void secondLoginElsewhereKicksAndDialogReconnectsOrQuits() throws Exception {
        login();
        // The peer logs in under the app's own account, which makes the server push the app off;
        // the app then starts IMDialogActivity from the application context.
        try (Peer other = new Peer(ME)) {
            Servers.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(IMDialogActivity.class.getName(), next.getComponent().getClassName());
            IMDialogActivity dialog = Robolectric.buildActivity(IMDialogActivity.class, next).setup().get();
            // Confirming finishes the dialog and logs the app in again, which in turn pushes off
            // the other connection.
            dialog.findViewById(R.id.dialog_confirm_txt).performClick();
            assertTrue(dialog.isFinishing());
            other.next(4099); // the app logged in again and kicked the other device
            Servers.await(() -> MessageManager.getInstance().isOpenSocket());
        }

        // Second case: a fresh dialog whose cancel button must end the process.
        IMDialogActivity dialog = Robolectric.buildActivity(IMDialogActivity.class).setup().get();
        SecurityManager old = System.getSecurityManager();
        int[] status = {-1};
        // Every permission is allowed except exit: System.exit records its status and throws
        // instead, so the test JVM keeps running; the previous manager is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int s) {
                status[0] = s;
                throw new SecurityException("exit");
            }
        });
        try {
            dialog.findViewById(R.id.dialog_cancel_txt).performClick();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(old);
        }
        // Status 0 shows exit(0) was called; the starting value -1 would mean exit was never
        // reached.
        assertEquals(0, status[0]);
        assertTrue(dialog.isFinishing());
    }
}
