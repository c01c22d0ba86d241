/*
 * Stand-in for the IM server, which cannot be had: a small socket server speaking the frames the
 * com.im client sends and reads. One JSON object per '\n'-terminated UTF-8 line:
 * {"head":{"type","seq","status","account","version"},"body":{...},"chk":...}.
 * login 4097 -> 1052673 (a second login of an account sends 4099 to the first connection and closes it);
 * logout 4098 -> 1052674; message 4100 -> 1052676 to the sender, 4100 push to an online recipient;
 * read mark 4102 -> 1052678; offline list 4105 -> 1052681; history 4106 -> 1052682; heartbeat 4096 -> 65536.
 * Messages are kept in memory for the life of the server.
 */
package com.almetor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ImServer {
    private final ServerSocket serverSocket;
    private final Map<String, Conn> online = new ConcurrentHashMap<>();
    private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    private final List<Msg> messages = new ArrayList<>();
    private final AtomicLong seq = new AtomicLong();
    private volatile boolean running = true;

    private static class Msg {
        int id;
        long time;
        String from, to, content;
        boolean read;
    }

    private class Conn implements Runnable {
        final Socket socket;
        final Writer out;
        volatile String account;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(int type, long reqSeq, JsonObject body) {
            JsonObject head = new JsonObject();
            head.addProperty("type", type);
            head.addProperty("seq", reqSeq);
            head.addProperty("status", 0);
            head.addProperty("account", account == null ? "" : account);
            head.addProperty("version", "V1.0.0");
            JsonObject frame = new JsonObject();
            frame.add("head", head);
            frame.add("body", body);
            frame.addProperty("chk", "");
            try {
                out.write(frame + "\n");
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            String a = account;
            if (a != null) {
                online.remove(a, this);
            }
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        try {
                            handle(this, JsonParser.parseString(line).getAsJsonObject());
                        } catch (RuntimeException e) {
                            System.err.println("ImServer: bad frame " + line + ": " + e);
                        }
                    }
                }
            } catch (IOException ignored) {
            } finally {
                close();
            }
        }
    }

    private ImServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "im-server");
        t.setDaemon(true);
        t.start();
    }

    /** Starts the server on the loopback address; port 0 takes any free port. */
    public static ImServer start(int port) {
        try {
            return new ImServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public boolean isOnline(String itel) {
        return itel != null && online.containsKey(itel);
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Conn c : conns) {
            c.close();
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Conn c = new Conn(serverSocket.accept());
                conns.add(c);
                Thread t = new Thread(c, "im-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private void handle(Conn c, JsonObject frame) {
        JsonObject head = frame.getAsJsonObject("head");
        JsonObject body = frame.has("body") && frame.get("body").isJsonObject() ? frame.getAsJsonObject("body") : new JsonObject();
        int type = head.get("type").getAsInt();
        long reqSeq = head.has("seq") ? head.get("seq").getAsLong() : 0;
        String account = c.account != null ? c.account : str(head, "account");
        switch (type) {
        case 4097: // login
            account = str(head, "account");
            if (c.account != null && !c.account.equals(account)) {
                online.remove(c.account, c);
            }
            c.account = account;
            Conn old = online.put(account, c);
            if (old != null && old != c) {
                old.send(4099, seq.incrementAndGet(), new JsonObject());
                old.account = null;
                old.close();
            }
            c.send(1052673, reqSeq, new JsonObject());
            break;
        case 4098: // logout
            c.send(1052674, reqSeq, new JsonObject());
            online.remove(account, c);
            c.account = null;
            break;
        case 4100: { // message
            Msg m = new Msg();
            m.from = account;
            m.to = str(body, "destaccount");
            m.content = str(body, "content");
            synchronized (messages) {
                m.id = messages.size() + 1;
                m.time = System.currentTimeMillis();
                messages.add(m);
            }
            JsonObject ack = new JsonObject();
            ack.addProperty("msgid", m.id);
            c.send(1052676, reqSeq, ack);
            Conn to = online.get(m.to);
            if (to != null) {
                JsonObject push = new JsonObject();
                push.addProperty("srcaccount", m.from);
                push.addProperty("destaccount", m.to);
                push.addProperty("content", m.content);
                push.addProperty("msgid", m.id);
                to.send(4100, seq.incrementAndGet(), push);
            }
            break;
        }
        case 4102: { // read mark: peer -> me
            String peer = str(body, "destaccount");
            synchronized (messages) {
                for (Msg m : messages) {
                    if (m.from.equals(peer) && m.to.equals(account)) {
                        m.read = true;
                    }
                }
            }
            c.send(1052678, reqSeq, new JsonObject());
            break;
        }
        case 4105: { // offline list: my own sent messages and every unread one sent to me
            JsonArray list = new JsonArray();
            synchronized (messages) {
                for (Msg m : messages) {
                    if (m.from.equals(account) || (m.to.equals(account) && !m.read)) {
                        list.add(record(m, account));
                    }
                }
            }
            c.send(1052681, reqSeq, content(list));
            break;
        }
        case 4106: { // history with one peer; page 0 = the newest pagesize
            String peer = str(body, "destaccount");
            int page = parse(str(body, "page"), 0);
            int size = parse(str(body, "pagesize"), 50);
            List<Msg> pair = new ArrayList<>();
            synchronized (messages) {
                for (Msg m : messages) {
                    if ((m.from.equals(account) && m.to.equals(peer)) || (m.from.equals(peer) && m.to.equals(account))) {
                        pair.add(m);
                    }
                }
            }
            int end = Math.max(0, pair.size() - page * size);
            JsonArray list = new JsonArray();
            for (Msg m : pair.subList(Math.max(0, end - size), end)) {
                list.add(record(m, account));
            }
            c.send(1052682, reqSeq, content(list));
            break;
        }
        case 4096: // heartbeat
            c.send(65536, reqSeq, new JsonObject());
            break;
        default:
            break;
        }
    }

    private static int parse(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static JsonObject content(JsonArray list) {
        JsonObject body = new JsonObject();
        body.add("content", list);
        return body;
    }

    private static JsonObject record(Msg m, String account) {
        JsonObject r = new JsonObject();
        r.addProperty("content", m.content);
        r.addProperty("msgid", m.id);
        r.addProperty("time", m.time);
        r.addProperty("fromitelnum", m.from);
        r.addProperty("toitelnum", m.to);
        r.addProperty("peerread", m.read);
        r.addProperty("account", account);
        return r;
    }
}
