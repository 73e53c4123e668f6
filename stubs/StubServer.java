import java.io.*;
import java.net.*;
import java.util.*;
import java.util.zip.*;

/**
 * A stand-in game server for local runs and tests of the client. It is NOT the real game server:
 * it speaks the client's protocol as the client's code writes and reads it (ContactSync) and
 * keeps all its state (accounts, roles, maps, monsters, mail, friends, teams, stalls) in memory,
 * lost when it stops. World data is the plainest the client parses.
 *
 * Wire: frames are [u16 length incl. itself][payload]. Client payloads are [i16 type][fields],
 * chained with the client's send cipher (XorCipher.decrypt with the all-zero key); this server
 * undoes it: p[i] = c[i] ^ K ^ c[i-1], K = payload bytes received earlier on the connection.
 * Replies are [i16 cmd][i16 result][fields] in plaintext; result 0 is success, other results are
 * the error codes the client shows (20 carries its own message).
 *
 * Run: java -cp target/test-classes StubServer [port]   (or -Dstub.port=N; default 9900).
 * In tests: StubServer s = new StubServer(); s.start(port); ... s.received() ...; s.stop();
 */
public class StubServer {
    public static final int DEFAULT_PORT = 9900;
    /** Reply to C->S 40: the NPC list, which the client reads as S->C 130 (readNpcList). */
    public static int NPC_LIST_CMD = Integer.getInteger("stub.npcListCmd", 130).intValue();
    /** Reply to C->S 70: the monster sprites, which the client reads as S->C 69 (parseMonsterSprites). */
    public static int MONSTER_SPRITES_CMD = Integer.getInteger("stub.monsterSpritesCmd", 69).intValue();
    /** The client version (C->S 2) this server serves; any other gets the update answer (S->C 2 with a first byte 1). */
    public static final String CLIENT_VERSION = "2.0.0";

    /** One decoded client packet, as the server received it. */
    public static class Packet {
        public final int type; public final byte[] payload; public final String account; public final long roleId;
        Packet(int type, byte[] payload, String account, long roleId) { this.type = type; this.payload = payload; this.account = account; this.roleId = roleId; }
        public String toString() { return "C>S " + type + " [" + (account == null ? "-" : account) + "/" + roleId + "] " + hex(payload); }
    }

    // ---------------------------------------------------------------- state
    static class Account { String name, pass, phone; Vector roles = new Vector(); }
    static class Item { long serial; int id, count = 1, price, slot; Item(long s, int id, int c) { serial = s; this.id = id; count = c; }
        /** The same item with another count (a record of the count added), in its bag slot. */
        Item part(int n) { Item e = new Item(serial, id, n); e.slot = slot; return e; } }
    static class Role {
        long id; String name, acct; int prof, gender, hair, map = 1, x = 64, y = 176, state, facing;
        int level = 1, exp, hp = 100, mp = 50, gold = 200, rmb = 100, kills, depotSize = 24;
        String profile = "", city = "", sign = ""; int age;
        Vector bag = new Vector(), depot = new Vector(), skills = new Vector(), quests = new Vector(), done = new Vector();
        Vector friends = new Vector(), strangers = new Vector(), black = new Vector(), notes = new Vector(), asked = new Vector(); // asked: who sent a friend request (103) not yet answered
        Team team; Vector stall; String stallName = "", stallIntro = "", stallPass = ""; Conn conn;
        int reviveMap = 1, reviveX = 64, reviveY = 176; boolean dead; // the revive point (world entry 7 tells the same); on the death screen
        int[][] shortcuts = new int[6][]; // the shortcut bar as C->S 34 set it: per slot {type (0 item, 1 skill), bag or skill index}, or null
        byte[] flags; // the display settings C->S 195 last carried (quality + 1, the 30 option flags), or null
        Item[] worn = new Item[10]; // the gear C->S 25 last named, by the client's equipment slot (findEquipSlot)
        int maxHp() { return 80 + level * 20; } int maxMp() { return 40 + level * 10; } int nextExp() { return level * 100; }
    }
    static class Team { Vector members = new Vector(); }
    static class Mail { long id, to; String from, title, text; int money; Item item; boolean read; }
    static class Mon { long id; int anim, map, x, hp, maxHp; long deadUntil; int y() { return 192; } }

    // item templates: id, name, category (4 potion, 5 skill book, 1 equipment, 3 other: using it from the bag does nothing), price, hp, mp, attack
    static final Object[][] ITEMS = {
        {1, "红药水", 4, 10, 50, 0, 0}, {2, "蓝药水", 4, 10, 0, 50, 0}, {3, "木剑", 1, 50, 0, 0, 8},
        {4, "技能书", 5, 30, 0, 0, 0}, {5, "小喇叭", 3, 5, 0, 0, 0}, {6, "史莱姆胶", 3, 2, 0, 0, 0},
        {7, "强化石", 3, 5, 0, 0, 0}}; // 7: the smith's material (stone) for upgrade and enhance
    static final int STONE = 7, BOOK_SKILL = 2; // BOOK_SKILL: the skill a 技能书 teaches (旋风斩); its record carries it as the item id, which the client compares with the known skills
    static final int WEAPON_HAND = 15, WEAPON_SLOT = 8; // the part the client wears a weapon on (setPart 15, the role card's 15), and its equipment slot
    static final int[] SHOP = {1, 2, 3, 4, 5};
    static final int[][] MALL = {{1, 5}, {5, 2}}; // item id, price in mall currency (role.rmb)
    static final String[] MAP_NAMES = {"", "新手村", "野外"};
    static final int MON_HIT = 15; // the damage of a monster's strike back
    static final int VIEW = 240 - 48; // the client's view (240 px in x and y), less a monster's patrol reach: what is nearer is sent into view
    /** The client's id of a map: thousands = the map; the village is 1041, one of the ids where players keep stalls. */
    static int mapId(int map) { return map == 1 ? 1041 : map * 1000; }
    static final int QUEST = 1, QUEST_KILLS = 3, MON_ANIM = 101, NPC_ANIM = 201, MAIL_ANIM = 202, SMITH_ANIM = 203, DEPOT_ANIM = 204;

    final Hashtable accounts = new Hashtable(); // name -> Account
    final Hashtable roles = new Hashtable();    // Long id -> Role
    final Vector mails = new Vector(), mons = new Vector(), conns = new Vector();
    final List log = Collections.synchronizedList(new ArrayList());
    long nextId = 1000;
    int port;
    ServerSocket server;
    volatile boolean running;
    Thread acceptor;

    public StubServer() {
        for (int i = 0; i < 4; i++) { Mon m = new Mon(); m.id = 9000 + i; m.anim = MON_ANIM; m.map = 2; m.x = 160 + i * 96; m.hp = m.maxHp = 60; mons.addElement(m); }
    }

    // ---------------------------------------------------------------- lifecycle
    public static void main(String[] args) throws IOException {
        int p = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", DEFAULT_PORT).intValue();
        StubServer s = new StubServer();
        s.start(p);
        System.out.println("StubServer (a stand-in game server, not the real one) listening on 127.0.0.1:" + s.port);
        try { s.acceptor.join(); } catch (InterruptedException e) { }
    }

    /** Starts listening on 127.0.0.1:port (0 picks a free port, see {@link #port()}). */
    public synchronized void start(int p) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), p));
        port = server.getLocalPort();
        running = true;
        acceptor = new Thread(new Runnable() { public void run() { acceptLoop(); } }, "stub-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public synchronized void stop() {
        running = false;
        try { server.close(); } catch (IOException e) { }
        for (int i = conns.size() - 1; i >= 0; i--) ((Conn) conns.elementAt(i)).close();
    }

    public int port() { return port; }

    /** Every packet received so far, decoded, in arrival order. */
    public List received() { synchronized (log) { return new ArrayList(log); } }

    /** Waits until a packet of the given type has been received; returns it or null on timeout. */
    public Packet waitFor(int type, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            List l = received();
            for (int i = 0; i < l.size(); i++) if (((Packet) l.get(i)).type == type) return (Packet) l.get(i);
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    void acceptLoop() {
        while (running) {
            try {
                final Conn c = new Conn(server.accept());
                conns.addElement(c);
                Thread t = new Thread(new Runnable() { public void run() { c.loop(); } }, "stub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) { return; }
        }
    }

    // ---------------------------------------------------------------- connection
    class Conn {
        final Socket sock; DataInputStream in; OutputStream out;
        int counter; String acct; Role role; boolean inWorld; Vector seen = new Vector(); // the monsters (181 woke them) and players (8 sent them) in the hero's view
        Conn(Socket s) throws IOException { sock = s; in = new DataInputStream(s.getInputStream()); out = s.getOutputStream(); }

        void loop() {
            try {
                while (true) {
                    int len = in.readUnsignedShort();
                    byte[] c = new byte[Math.max(0, len - 2)];
                    in.readFully(c);
                    byte[] p = new byte[c.length];
                    int k = counter & 0xFF, prev = 0;
                    for (int i = 0; i < c.length; i++) { p[i] = (byte) ((c[i] & 0xFF) ^ k ^ prev); prev = c[i] & 0xFF; }
                    counter += c.length;
                    if (p.length < 2) continue;
                    int type = ((p[0] & 0xFF) << 8) | (p[1] & 0xFF);
                    log.add(new Packet(type, p, acct, role == null ? 0 : role.id));
                    synchronized (StubServer.this) {
                        try { handle(this, type, new In(p, 2)); } catch (Exception e) { log.add(new Packet(-1, p, "error: " + e, 0)); }
                    }
                }
            } catch (IOException e) {
            } finally {
                synchronized (StubServer.this) { leaveWorld(this); }
                close();
            }
        }

        void send(Out o) {
            byte[] b = o.bytes();
            try {
                synchronized (out) { out.write(new byte[]{(byte) ((b.length + 2) >> 8), (byte) (b.length + 2)}); out.write(b); out.flush(); }
            } catch (IOException e) { }
        }

        void close() { conns.removeElement(this); try { sock.close(); } catch (IOException e) { } }
    }

    // ---------------------------------------------------------------- wire helpers
    static class In {
        final DataInputStream d; final byte[] b; int start;
        In(byte[] b, int off) { this.b = b; start = off; d = new DataInputStream(new ByteArrayInputStream(b, off, b.length - off)); }
        int left() { try { return d.available(); } catch (IOException e) { return 0; } }
        int b() throws IOException { return d.readByte(); }
        int s() throws IOException { return d.readShort(); }
        int i() throws IOException { return d.readInt(); }
        long l() throws IOException { return d.readLong(); }
        String u() throws IOException { return d.readUTF(); }
        /** A field whose wire type the client has not settled: a decimal string, or else a number of the given width. */
        long num(int width) throws IOException {
            if (left() >= 2) {
                d.mark(0);
                int n = d.readUnsignedShort();
                if (n > 0 && n <= 20 && n <= left()) {
                    byte[] t = new byte[n]; d.readFully(t);
                    try { return Long.parseLong(new String(t, "UTF-8").trim()); } catch (NumberFormatException e) { }
                }
                d.reset();
            }
            return width == 8 ? d.readLong() : width == 4 ? d.readInt() : width == 2 ? d.readShort() : d.readByte();
        }
    }

    static class Out {
        final ByteArrayOutputStream bo = new ByteArrayOutputStream(); final DataOutputStream d = new DataOutputStream(bo);
        Out(int cmd) { this(cmd, 0); }
        Out(int cmd, int result) { s(cmd); s(result); }
        Out b(int v) { try { d.writeByte(v); } catch (IOException e) { } return this; }
        Out s(int v) { try { d.writeShort(v); } catch (IOException e) { } return this; }
        Out i(int v) { try { d.writeInt(v); } catch (IOException e) { } return this; }
        Out l(long v) { try { d.writeLong(v); } catch (IOException e) { } return this; }
        Out z(boolean v) { return b(v ? 1 : 0); }
        Out u(String v) { try { d.writeUTF(v == null ? "" : v); } catch (IOException e) { } return this; }
        Out blob(byte[] v) { s(v.length); try { d.write(v); } catch (IOException e) { } return this; }
        Out raw(byte[] v) { try { d.write(v); } catch (IOException e) { } return this; }
        Out zeros(int n) { for (int k = 0; k < n; k++) s(0); return this; }
        byte[] bytes() { return bo.toByteArray(); }
    }

    static String hex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) sb.append(Integer.toHexString((b[i] & 0xFF) | 0x100).substring(1));
        return sb.toString();
    }

    void err(Conn c, int cmd, int code) { c.send(new Out(cmd, code)); }
    void errMsg(Conn c, int cmd, String msg) { c.send(new Out(cmd, 20).u(msg)); }

    // ---------------------------------------------------------------- dispatch
    void handle(Conn c, int t, In in) throws IOException {
        Role r = c.role;
        switch (t) {
        // accounts (login connection)
        case 1: {
            String a = in.u(), p = in.u(), phone = in.u();
            if (a.length() == 0 || p.length() == 0) { err(c, 1, 19); return; }
            if (accounts.get(a) != null) { err(c, 1, 7); return; }
            Account ac = new Account(); ac.name = a; ac.pass = p; ac.phone = phone;
            accounts.put(a, ac);
            c.send(new Out(1).s(0));
            return;
        }
        case 2: {
            String a = in.u(), p = in.u(); in.l();
            if (!CLIENT_VERSION.equals(in.u())) { c.send(new Out(2).b(1)); return; } // a version it doesn't know: "update your client"
            if (a.length() == 0 && p.length() == 0 && accounts.get(a) == null) { // play without registering: the trial account ""
                Account g = new Account(); g.name = g.pass = g.phone = ""; accounts.put(a, g);
            }
            Account ac = (Account) accounts.get(a);
            if (ac == null) { err(c, 2, 4); return; }
            if (!ac.pass.equals(p)) { err(c, 2, 2); return; }
            c.acct = a;
            c.send(new Out(2).b(0).i(1).i(a.hashCode()).b(1).u("一区").u("1").b(1).u("本地").u("本地服务器")
                    .i(127).i(0).i(0).i(1).i(port).b(10));
            return;
        }
        case 12: {
            String a = in.u(), old = in.u(), nw = in.u();
            Account ac = (Account) accounts.get(a);
            if (ac == null) { err(c, 12, 4); return; }
            if (!ac.pass.equals(old)) { err(c, 12, 2); return; }
            ac.pass = nw;
            c.send(new Out(12));
            return;
        }
        case 13: {
            String a = in.u(), phone = in.u();
            Account ac = (Account) accounts.get(a);
            if (ac == null) { err(c, 13, 4); return; }
            if (ac.phone.length() == 0 || !ac.phone.equals(phone)) { err(c, 13, 18); return; }
            c.send(new Out(13).u(ac.name).u(ac.pass));
            return;
        }
        // roles (game connection)
        case 3: {
            String a = in.u();
            Account ac = (Account) accounts.get(a);
            if (ac == null) { err(c, 3, 6); return; }
            for (int i = conns.size() - 1; i >= 0; i--) { // a second login kicks the first
                Conn o = (Conn) conns.elementAt(i);
                if (o != c && a.equals(o.acct) && o.role != null) { o.send(new Out(252)); leaveWorld(o); o.close(); }
            }
            c.acct = a;
            sendRoleList(c, ac);
            return;
        }
        case 4: {
            Account ac = (Account) accounts.get(c.acct);
            String name = in.u(); int prof = parse(in.u(), 1), gender = parse(in.u(), 1), hair = parse(in.u(), 1);
            if (ac == null) { err(c, 4, 6); return; }
            if (name.length() == 0) { err(c, 4, 5); return; }
            if (findRole(name) != null) { err(c, 4, 10); return; }
            if (ac.roles.size() >= 2) { err(c, 4, 11); return; }
            Role n = new Role(); n.id = nextId++; n.name = name; n.acct = ac.name;
            n.prof = clamp(prof, 1, 3); n.gender = clamp(gender, 1, 2); n.hair = clamp(hair, 1, 3);
            put(n, new Item(nextId++, 1, 5)); put(n, new Item(nextId++, 4, 1)); put(n, new Item(nextId++, 3, 1)); put(n, new Item(nextId++, STONE, 3)); // a sword and stones for the smith
            n.skills.addElement(Integer.valueOf(1));
            roles.put(Long.valueOf(n.id), n); ac.roles.addElement(n);
            c.send(new Out(4).l(n.id).u(n.name).u("" + n.prof).u("" + n.gender).s(n.map).s(n.hair));
            return;
        }
        case 5: {
            long id = in.l(); String phone = in.left() > 0 ? in.u() : "";
            Account ac = (Account) accounts.get(c.acct);
            Role d = (Role) roles.get(Long.valueOf(id));
            if (ac == null || d == null || !ac.roles.contains(d)) { err(c, 5, 5); return; }
            if (ac.phone.length() > 0 && !ac.phone.equals(phone)) { err(c, 5, 5); return; }
            ac.roles.removeElement(d); roles.remove(Long.valueOf(id));
            c.send(new Out(5));
            return;
        }
        case 6: {
            Role e = (Role) roles.get(Long.valueOf(in.l()));
            Account ac = (Account) accounts.get(c.acct);
            if (e == null || ac == null || !ac.roles.contains(e)) { err(c, 6, 5); return; }
            leaveWorld(c);
            c.role = e; e.conn = c;
            c.send(new Out(6).s(e.map).u(MAP_NAMES[e.map]).b(e.map == 2 ? 1 : 0).b(e.map == 1 ? 2 : 0).z(false));
            return;
        }
        case 190: enterWorld(c); return;
        case 254: leaveWorld(c); c.send(new Out(254)); c.role = null; return;
        }
        if (r == null) { err(c, t, 13); return; }
        world(c, r, t, in);
    }

    void world(Conn c, Role r, int t, In in) throws IOException {
        switch (t) {
        // world entry: player record and map data
        case 7: {
            Out o = new Out(7).u(r.name).u("" + r.gender).u("" + r.prof).s(mapId(r.map)).i(r.x).i(r.y)
                .u(r.profile).b(r.age).u("").u(r.city).u(r.sign).s(0).i(5).i(5).s(1).i(64).i(176).u("").s(0)
                .b(r.level).i(r.exp).i(r.nextExp()).i(r.hp).i(r.maxHp()).i(r.mp).i(r.maxMp())
                .s(5).s(10).s(5).s(5).s(10).s(5).s(80).s(5).s(5).s(10).s(4).s(10).s(10)
                .i(r.gold).i(0).i(r.rmb).i(0).s(0).s(0).s(0).s(0).s(0);
            for (int i = 0; i < 10; i++) if (r.worn[i] == null) o.l(0); else item(o, r.worn[i]); // the worn gear, then the slots' expiry times
            for (int i = 0; i < 10; i++) o.l(0);
            c.send(o);
            return;
        }
        case 16: c.send(new Out(16).blob(png(2, new int[]{0xFF87CEEB, 0xFF8B5A2B}))); return;
        case 71: c.send(new Out(71).blob(png(1, new int[]{0xFF3CB043}))); return;
        case 17: c.send(new Out(17).blob(zip(mapData()))); return;
        case 18: c.send(new Out(18).blob(entries(r.map))); return;
        case 19: c.send(new Out(19).s(0).s(0)); return;
        case 23: sendBag(c, r); return;
        case 29: {
            Out o = new Out(29).b(1).s(QUEST).u("清除史莱姆").b(r.skills.size());
            for (int i = 0; i < r.skills.size(); i++) skill(o, ((Integer) r.skills.elementAt(i)).intValue(), r.prof);
            c.send(o);
            return;
        }
        case 35: { // the stored bar; a set slot as the client's applyShortcuts reads it: index, then type
            Out o = new Out(35).b(r.shortcuts.length);
            for (int i = 0; i < r.shortcuts.length; i++) { o.z(r.shortcuts[i] != null); if (r.shortcuts[i] != null) o.b(r.shortcuts[i][1]).b(r.shortcuts[i][0]); }
            c.send(o);
            return;
        }
        case 40: { // NPC list of the map (empty list makes the client go on with 21)
            Out o = new Out(NPC_LIST_CMD);
            if (r.map == 1) { o.b(4); npc(o, r, NPC_ANIM, 10, "村长", 1, 1, 3); npc(o, r, MAIL_ANIM, 16, "邮差", 6, 6, 0); npc(o, r, SMITH_ANIM, 22, "铁匠", 3, 3, 31); npc(o, r, DEPOT_ANIM, 28, "仓库管理员", 4, 4, 3); } else o.b(0);
            c.send(o);
            return;
        }
        case 79: case 119: { // one image (79) or sprite (119 → 83) for each key asked for
            in.l(); int n = in.b(); Out o = new Out(t == 79 ? 79 : 83).b(n);
            for (int i = 0; i < n; i++) o.blob(t == 79 ? png(1, new int[]{0xFFFFD700}) : zip(sprite()));
            c.send(o);
            return;
        }
        case 21: {
            if (r.map != 2) { c.send(new Out(21).b(0)); return; }
            Out o = new Out(21).b(1).i(MON_ANIM).u("史莱姆").b(1).b(1).i(20).i(0).u("mon" + MON_ANIM).u("mon" + MON_ANIM)
                .b(0).b(0).b(0).i(60).i(0).s(2).s(5).s(1).s(0).s(0).s(1).s(60).s(5).s(0).s(16).s(60).s(80).s(120).s(10)
                .b(1).b(0).s(2);
            c.send(o);
            return;
        }
        case 180: {
            Vector v = monsters(r.map, true);
            Out o = new Out(180).b(v.size());
            for (int i = 0; i < v.size(); i++) { Mon m = (Mon) v.elementAt(i); o.i(m.anim).l(m.id).i(m.x - 48).i(m.x + 48); }
            c.send(o);
            return;
        }
        case 20: c.send(new Out(20).b(1).i(MON_ANIM).blob(png(1, new int[]{0xFF00C000}))); return;
        case 70: c.send(new Out(MONSTER_SPRITES_CMD).b(1).i(MON_ANIM).blob(zip(sprite()))); return;
        case 102: sendPeople(c, r, 102, r.black); return;
        case 100: sendPeople(c, r, 100, r.friends); return;
        case 101: sendPeople(c, r, 101, r.strangers); return;
        // movement and other players
        case 160: r.state = in.b(); r.x = in.i(); r.y = in.i(); r.facing = in.b(); if (r.dead) revive(c, r); return;
        case 161: in.b(); r.x = in.i(); r.y = in.i(); r.facing = in.b(); return;
        case 163: r.x = in.i(); r.y = in.i(); r.facing = in.b(); return;
        case 10: {
            if (in.s() == 8 && r.hp == 0) r.dead = true; // status bits 8: the client shows the death screen
            Vector ms = monsters(r.map, false);
            for (int i = 0; i < ms.size(); i++) { // the client lets a monster 240 px away sleep; one that comes back into view (less its patrol reach) is woken
                Mon m = (Mon) ms.elementAt(i);
                if (m.hp == 0 || Math.abs(m.x - r.x) >= VIEW) c.seen.removeElement(m);
                else if (!c.seen.contains(m)) { c.seen.addElement(m); c.send(appear(m)); }
            }
            Vector v = others(r);
            for (int i = 0; i < v.size(); i++) { // so are players: the client drops one 240 px away in x or y, and only 8 brings him back
                Role p = (Role) v.elementAt(i);
                if (Math.abs(p.x - r.x) >= VIEW || Math.abs(p.y - r.y) >= VIEW) c.seen.removeElement(p);
                else if (!c.seen.contains(p)) { c.seen.addElement(p); Out j = new Out(8).i(1); other(j, p); c.send(j); }
            }
            Out o = new Out(10).b(0).b(0).i(v.size());
            for (int i = 0; i < v.size(); i++) { Role p = (Role) v.elementAt(i); o.l(p.id).i(p.x).i(p.y).s(p.stall == null ? 0 : (p.stallPass.length() > 0 ? 2 : 1) << 9).b(0).u(p.stall != null ? p.stallName : ""); }
            c.send(o);
            return;
        }
        case 62: { // the teammates' positions (role id, map byte): id, x, y of each on the role's map, id 0 for one elsewhere
            in.l(); in.b();
            Vector v = r.team == null ? new Vector() : r.team.members;
            Out o = new Out(62).b(v.size() == 0 ? 0 : v.size() - 1);
            for (int i = 0; i < v.size(); i++) { Role p = (Role) v.elementAt(i); if (p != r) { if (p.map == r.map) o.l(p.id).i(p.x).i(p.y); else o.l(0); } }
            c.send(o);
            return;
        }
        case 11: { long m = in.l(); int x = in.i(), y = in.i(); changeMap(c, r, (int) m / 1000, x, y); return; }
        case 195: // back to town, keeping the display settings it carries: status, then the server-side teleport (S->C 75 sub 4) that makes the client send 11
            in.l(); in.s(); r.flags = new byte[31]; in.d.readFully(r.flags);
            c.send(new Out(195).b(0).s(1).i((int) (System.currentTimeMillis() / 1000)).i(0));
            c.send(new Out(75).b(4).s(mapId(1)).i(64).i(176));
            return;
        case 196: in.l(); in.s(); c.send(r.flags == null ? new Out(196).b(0) : new Out(196).b(1).raw(r.flags)); return; // the settings 195 saved
        case 60: in.b(); r.reviveMap = r.map; r.reviveX = in.i(); r.reviveY = in.i(); c.send(new Out(60)); return;
        case 61: r.profile = in.u(); r.age = in.b(); in.u(); r.city = in.u(); r.sign = in.u(); c.send(new Out(61)); return;
        // combat
        case 162: attack(c, r, in); return;
        case 27: { int id = in.s(); if (!r.skills.contains(Integer.valueOf(id))) r.skills.addElement(Integer.valueOf(id)); Out o = new Out(27); skill(o, id, r.prof); c.send(o); return; } // the skill the book named
        case 28: c.send(new Out(28).b(1)); return;
        // items
        case 26: {
            in.b();
            Vector nb = new Vector();
            while (in.left() >= 9) { Item it = find(r.bag, in.l()); in.b(); if (it != null) nb.addElement(it); }
            for (int i = 0; i < r.bag.size(); i++) if (!nb.contains(r.bag.elementAt(i))) nb.addElement(r.bag.elementAt(i));
            r.bag = nb;
            return;
        }
        case 30: {
            long id = in.l(); int n = in.i();
            Item it = find(r.bag, id);
            if (it == null) { err(c, 30, 5); return; }
            if (n < 0) { take(r, it, -n); c.send(new Out(30).b(0).u("")); return; }
            Object[] d = tpl(it.id);
            take(r, it, 1);
            c.send(new Out(30).b(0).u(""));
            if (((Integer) d[2]).intValue() == 4) {
                r.hp = Math.min(r.maxHp(), r.hp + ((Integer) d[4]).intValue());
                r.mp = Math.min(r.maxMp(), r.mp + ((Integer) d[5]).intValue());
                c.send(new Out(164).i(r.hp).i(r.mp));
            }
            return;
        }
        case 34: { // the shortcut bar (buildShortcutsPacket): [count] then per slot a flag, and for a set slot its type and index
            int n = in.b();
            for (int i = 0; i < n && i < r.shortcuts.length; i++) r.shortcuts[i] = in.b() != 0 ? new int[]{in.b(), in.b()} : null;
            return;
        }
        case 25: { // the worn gear (sendEquipmentSlots): 10 serials, then the expiry times; a piece taken off goes back to the bag, in the new one's cell
            for (int i = 0; i < r.worn.length; i++) {
                long serial = in.l(); Item old = r.worn[i], it = find(r.bag, serial);
                if (old != null && old.serial == serial) continue;
                r.worn[i] = it;
                if (it != null) r.bag.removeElement(it);
                if (old != null) { put(r, old); if (it != null) old.slot = it.slot; }
            }
            return;
        }
        case 197: case 22: return;
        // NPC shop
        case 47: {
            Out o = new Out(47).s(SHOP.length);
            for (int i = 0; i < SHOP.length; i++) { Object[] d = tpl(SHOP[i]); o.s(SHOP[i]).u((String) d[1]).s(((Integer) d[3]).intValue()).u(desc(d)).s(SHOP[i]).b(((Integer) d[2]).intValue()).i(SHOP[i]); }
            c.send(o);
            return;
        }
        case 48: {
            long k = in.left() >= 8 ? in.l() : 0;
            if (k == NPC_ANIM && in.left() >= 2) k = in.s(); // shop row: i64 npc, i16 itemId, i64 0
            Item it = find(r.bag, k);
            if (it == null) it = new Item(0, tpl((int) k) != null ? (int) k : SHOP[0], 1);
            Object[] d = tpl(it.id);
            c.send(new Out(48).l(it.serial).s(it.id).u((String) d[1]).b(((Integer) d[2]).intValue()).s(it.count).u("0").u("0").b(1)
                .s(((Integer) d[6]).intValue()).s(0).s(0).s(0).b(0).s(0).b(0).s(0).s(0).s(it.id).l(0).i(it.id).b(0).b(0).u(desc(d)));
            return;
        }
        case 49: {
            int n = in.left() >= 2 ? in.s() : 0, cost = 0;
            int[][] buy = new int[Math.max(0, n)][2];
            for (int i = 0; i < buy.length; i++) { buy[i][0] = in.s(); buy[i][1] = Math.max(1, in.s()); Object[] d = tpl(buy[i][0]); if (d == null) { err(c, 49, 5); return; } cost += ((Integer) d[3]).intValue() * 4 * buy[i][1]; } // the client shows and checks 4 × price
            if (buy.length == 0 || cost > r.gold || r.bag.size() + buy.length > 24) { c.send(new Out(49).i(r.gold).s(0)); return; }
            r.gold -= cost;
            Out o = new Out(49).i(r.gold).s(buy.length);
            for (int i = 0; i < buy.length; i++) { item(o, give(r, buy[i][0], buy[i][1]).part(buy[i][1])); } // the count added (addItem)
            c.send(o);
            return;
        }
        case 50: {
            int n = in.left() >= 2 ? in.s() : 0;
            for (int i = 0; i < n; i++) {
                long s = parseL(in.u()); int id = in.s(), cnt = Math.max(1, in.s());
                Item it = find(r.bag, s);
                if (it == null) { err(c, 50, 5); return; }
                cnt = Math.min(cnt, it.count); take(r, it, cnt);
                r.gold += cnt * ((Integer) tpl(it.id)[3]).intValue(); // the sale list shows the item's speed field = price
            }
            c.send(new Out(50).i(r.gold));
            return;
        }
        // quests
        case 43: {
            Out o = new Out(43).u("清除史莱姆").b(0).b(1).u("史莱姆").b(Math.min(r.kills, QUEST_KILLS)).b(QUEST_KILLS)
                .b(1).s(1).u("红药水").b(3).s(1).b(2).u("2:100").u("1:50").u("去野外打败三只史莱姆。");
            c.send(o);
            return;
        }
        case 44: {
            int q = in.s();
            if (q != QUEST || r.quests.contains(Integer.valueOf(q)) || r.done.contains(Integer.valueOf(q))) { err(c, 44, 13); return; }
            r.quests.addElement(Integer.valueOf(q)); r.kills = 0;
            Out o = new Out(44).b(1).u("清除史莱姆").b(0).i(NPC_ANIM); // the chief's quests again (loadNpcMenu)
            missions(o, r);
            c.send(o.i(0));
            return;
        }
        case 45: {
            Out o = new Out(45).b(r.quests.size());
            for (int i = 0; i < r.quests.size(); i++) o.s(QUEST).b(1).u("清除史莱姆 " + Math.min(r.kills, QUEST_KILLS) + "/" + QUEST_KILLS).b(r.kills >= QUEST_KILLS ? 2 : 1);
            c.send(o);
            return;
        }
        case 46: {
            if (!r.quests.removeElement(Integer.valueOf(in.s()))) { err(c, 46, 13); return; }
            Out o = new Out(46).i(NPC_ANIM);
            missions(o, r);
            c.send(o.i(0).l(0));
            return;
        }
        case 52: {
            in.s();
            if (!r.quests.contains(Integer.valueOf(QUEST))) { err(c, 52, 13); return; }
            if (r.kills < QUEST_KILLS) { errMsg(c, 52, "任务还没有完成"); return; }
            if (r.bag.size() >= 24) { c.send(new Out(52).b(1)); return; }
            r.quests.removeElement(Integer.valueOf(QUEST)); r.done.addElement(Integer.valueOf(QUEST));
            r.gold += 100;
            Out o = new Out(52).b(0).l(0).b(1);
            item(o, give(r, 1, 3).part(3));
            o.i(r.gold).u("清除史莱姆").s(0).s(0);
            gainExp(o, r, 50);
            o.i(NPC_ANIM); missions(o, r); // the chief's quests again (loadNpcMenu), as 44 and 46 send them
            c.send(o.i(0));
            return;
        }
        // chat
        case 51: chat(c, r, in); return;
        // friends
        case 103: case 105: {
            in.l(); in.u(); long tid = in.num(8); String tn = in.left() >= 2 ? in.u() : "";
            Role o = tid != 0 ? (Role) roles.get(Long.valueOf(tid)) : null;
            if (o == null) o = findRole(tn);
            if (o == null || o == r) { err(c, t, 4); return; }
            if (t == 105) { r.friends.removeElement(o); r.strangers.removeElement(o); add(r.black, o); sendPeople(c, r, 102, r.black); return; }
            if (o.conn == null) { err(c, 103, 8); return; }
            add(o.asked, r);
            o.conn.send(new Out(103).b(0).b(0).l(r.id).u(r.name));
            return;
        }
        case 104: { // accepting a friend request; 删除 on the 好友 page sends the same 104 (then 100 for the list): one who did not ask is no longer a friend
            in.l(); in.u(); String a = in.u(), b = in.left() >= 2 ? in.u() : "";
            Role o = findRole(b); if (o == null) o = findRole(a);
            if (o == null) { err(c, 104, 4); return; }
            if (!r.asked.removeElement(o)) { r.friends.removeElement(o); o.friends.removeElement(r); return; }
            o.asked.removeElement(r); // no request between friends stays on record
            add(r.friends, o); add(o.friends, r); r.strangers.removeElement(o); o.strangers.removeElement(r);
            if (o.conn != null) o.conn.send(new Out(104).b(1));
            sendPeople(c, r, 100, r.friends);
            return;
        }
        case 106: {
            in.b(); long tid = in.l(); String tn = in.u(), text = in.u(); // return state, id, name, text
            Role o = (Role) roles.get(Long.valueOf(tid));
            if (o == null) o = findRole(tn);
            if (o == null || o == r) { err(c, 106, 4); return; }
            if (!o.friends.contains(r)) add(o.strangers, r);
            o.notes.addElement(new String[]{r.name, text});
            if (o.conn != null) o.conn.send(new Out(119).b(2).l(r.id).u(r.name).u(text));
            c.send(new Out(106).b(1));
            return;
        }
        case 120: case 121: {
            in.l(); in.u(); String a = in.u(), b = in.left() >= 2 ? in.u() : "";
            Vector v = t == 120 ? r.strangers : r.black;
            Role o = findRole(b); if (o == null) o = findRole(a); if (o == null) o = (Role) roles.get(Long.valueOf(parseL(a)));
            c.send(new Out(t).b(o != null && v.removeElement(o) ? 1 : 0));
            return;
        }
        case 107: { // the short messages a friend left: S->C 70 type 1 (lines, sender)
            in.l(); String pn = in.u(); Vector v = new Vector();
            for (int i = 0; i < r.notes.size(); i++) if (((String[]) r.notes.elementAt(i))[0].equals(pn)) v.addElement(r.notes.elementAt(i));
            Out o = new Out(70).b(1).s(0).b(v.size());
            for (int i = 0; i < v.size(); i++) o.u(((String[]) v.elementAt(i))[1]).u(((String[]) v.elementAt(i))[0]);
            c.send(o);
            return;
        }
        case 108: case 109: return;
        // mail
        case 116: c.send(new Out(116).i(mailsOf(r).size())); return;
        case 111: {
            Vector v = mailsOf(r);
            Out o = new Out(107).b(v.size()).b(0);
            for (int i = 0; i < v.size(); i++) { Mail m = (Mail) v.elementAt(i); o.l(m.id).l(m.id).u(m.from).u(m.title).b(m.read ? 1 : 0).b(m.item != null || m.money > 0 ? 1 : 0); }
            c.send(o);
            return;
        }
        case 112: {
            Mail m = mail(r, in.num(8));
            if (m == null) { c.send(new Out(112).b(0)); return; }
            m.read = true;
            c.send(new Out(112).b(1).u(m.text).l(m.item == null ? 0 : m.item.id).s(m.item == null ? 0 : m.item.count).b(m.item == null ? 0 : 1).i(0).i(m.money).b(1));
            return;
        }
        case 113: case 118: {
            Mail m = mail(r, in.num(8));
            if (m == null) { c.send(new Out(t).b(2)); return; }
            if (m.item != null && r.bag.size() >= 24) { errMsg(c, t, "背包已满"); return; }
            r.gold += m.money; m.money = 0;
            Out o = new Out(t).b(1).i(r.gold).b(m.item == null ? 0 : 1).s(m.item == null ? 0 : m.item.count);
            if (m.item != null) { put(r, m.item); item(o, m.item); m.item = null; }
            c.send(o);
            return;
        }
        case 114: { Mail m = mail(r, in.num(8)); c.send(new Out(114).b(m != null && mails.removeElement(m) ? 1 : 2)); return; }
        case 117: {
            Mail m = mail(r, in.num(8)); Role from = m == null ? null : findRole(m.from);
            if (from == null) { c.send(new Out(117).b(0)); return; }
            m.to = from.id; m.from = r.name; m.title = "退信: " + m.title; m.read = false;
            c.send(new Out(117).b(1));
            return;
        }
        case 110: {
            long tid = in.num(8); String tn = in.u(), title = in.u(), text = in.u();
            long serial = in.num(8); int money = in.i(); in.b(); int cnt = in.b();
            Role o = tid != 0 ? (Role) roles.get(Long.valueOf(tid)) : null;
            if (o == null) o = findRole(tn);
            if (o == null || o == r) { c.send(new Out(110).i(r.gold).b(2).b(1)); return; }
            if (mailsOf(o).size() >= 30) { c.send(new Out(110).i(r.gold).b(2).b(2)); return; }
            if (money < 0 || money > r.gold) { c.send(new Out(110).i(r.gold).b(2).b(3)); return; }
            Mail m = new Mail(); m.id = nextId++; m.to = o.id; m.from = r.name; m.title = title; m.text = text; m.money = money;
            Item it = find(r.bag, serial);
            if (it != null) { int n = Math.max(1, Math.min(cnt, it.count)); m.item = new Item(nextId++, it.id, n); take(r, it, n); }
            r.gold -= money; mails.addElement(m);
            c.send(new Out(110).i(r.gold).b(1));
            if (o.conn != null) o.conn.send(new Out(116).i(mailsOf(o).size()));
            return;
        }
        // team
        case 53: {
            long id = in.l(); String name = in.u();
            Role o = id != 0 ? (Role) roles.get(Long.valueOf(id)) : null;
            if (o == null) o = findRole(name);
            if (o == null || o == r || o.conn == null) { err(c, 53, 8); return; }
            if (o.team != null) { c.send(new Out(31).z(true).b(0).b(0)); return; }
            if (r.team == null) { r.team = new Team(); r.team.members.addElement(r); }
            Out inv = new Out(31).z(false); inv.b(members(inv, r.team, r));
            c.send(inv); o.conn.send(inv);
            return;
        }
        case 31: {
            if (r.team == null) { c.send(new Out(31).z(true).b(0).b(0)); return; }
            Out o = new Out(31).z(false); c.send(o.b(members(o, r.team, null)));
            return;
        }
        case 32: case 37: { // 32 answers an invitation, 37 is the leader letting an applicant in
            Role o;
            if (t == 32) { in.num(1); o = (Role) roles.get(Long.valueOf(in.l())); }
            else { in.l(); o = r; r = (Role) roles.get(Long.valueOf(in.l())); }
            if (o == null || r == null || o.team == null || r.team != null) { err(c, t, 13); return; }
            if (o.team.members.size() >= 5) { err(c, t, 11); return; }
            r.team = o.team; r.team.members.addElement(r);
            teamSend(r.team, t == 37 ? 38 : t, r.name);
            return;
        }
        case 33: {
            Team tm = r.team; if (tm == null) { err(c, 33, 13); return; }
            tm.members.removeElement(r); r.team = null;
            c.send(new Out(33).u(r.name).b(0));
            teamSend(tm, 33, r.name);
            return;
        }
        case 36: case 39: { // the highlighted member's id and name
            Role o = (Role) roles.get(Long.valueOf(in.l())); in.u();
            Team tm = r.team;
            if (tm == null || o == null || o.team != tm || tm.members.elementAt(0) != r) { err(c, t, 13); return; }
            tm.members.removeElement(o);
            if (t == 39) tm.members.insertElementAt(o, 0);
            else { o.team = null; if (o.conn != null) o.conn.send(new Out(36).u(o.name).b(0)); }
            teamSend(tm, t, o.name);
            return;
        }
        case 38: return; // the leader's refusal of an applicant (target id, leader name)
        // stalls
        case 63: stallOpen(c, r, in); return;
        case 64: closeStall(r); c.send(new Out(65).s(r.level).i(r.exp).i(r.nextExp())); return; // the owner's 收摊
        case 65: {
            Role o = findRole(in.u()); in.l(); String pw = in.left() >= 2 ? in.u() : "";
            if (o == null || o.stall == null) { err(c, 65, 5); return; } // the stall is gone: 65 has one failure the client shows (it reads 68 only while browsing)
            if (o.stallPass.length() > 0 && !o.stallPass.equals(pw)) { err(c, 65, 2); return; }
            sendStall(c, o);
            return;
        }
        case 66: {
            Role o = findRole(in.u()); in.l(); long serial = in.l(); in.s(); int n = in.s(); in.i(); // owner, item, quantity, unit price
            if (o == null || o.stall == null) { c.send(new Out(68)); return; }
            Item it = find(o.stall, serial);
            if (it == null || n < 1 || n > it.count) { err(c, 66, 5); return; }
            int price = unitPrice(it) * n;
            if (price > r.gold) { errMsg(c, 66, "金币不足"); return; }
            if (r.bag.size() >= 24) { errMsg(c, 66, "背包已满"); return; }
            Item got = new Item(n == it.count ? it.serial : nextId++, it.id, n); // the whole stock keeps its serial
            take(o, find(o.bag, serial), n); it.count -= n; if (it.count <= 0) o.stall.removeElement(it);
            r.gold -= price; o.gold += price; put(r, got);
            Out b = new Out(53).i(r.gold).s(1); item(b, got); c.send(b);
            if (o.conn != null) o.conn.send(new Out(40).l(it.serial).s(it.id).s(n).i(o.gold).u(" " + r.name + "买走了" + tpl(it.id)[1]).s(o.level).i(o.exp).i(o.nextExp()));
            return;
        }
        // mall: the currency is the role's rmb; there is no top-up here (answered unpaid)
        case 72: {
            Out o = new Out(72).u("" + r.rmb).s(MALL.length);
            for (int i = 0; i < MALL.length; i++) { Object[] d = tpl(MALL[i][0]); o.s(1).u(desc(d)).b(2).b(0x20).b(((Integer) d[2]).intValue()).s(0).s(0).b(0).s(99).s(MALL[i][0]).u((String) d[1]).u("1").u("0").i(MALL[i][1]); }
            c.send(o);
            return;
        }
        case 73: {
            long id = parseL(in.u()); int h = in.b(), n = h == 1 ? 1 : Math.max(1, in.s());
            int k = 0; while (k < MALL.length - 1 && MALL[k][0] != id) k++;
            int cost = MALL[k][1] * n;
            if (cost > r.rmb) { errMsg(c, 73, "元宝不足，充值未开通"); return; }
            if (r.bag.size() >= 24) { errMsg(c, 73, "背包已满"); return; }
            r.rmb -= cost; give(r, MALL[k][0], n);
            sendBag(c, r); // the bag changed: its contents, as reply 23 brings them; first, as 23 clears the message 73 shows
            c.send(new Out(73).i(r.rmb));
            return;
        }
        case 74: c.send(new Out(74).s(0)); return;
        case 75: errMsg(c, 75, "未付费"); return;
        // warehouse
        case 150: { // 扩充仓库: one more depot of 24 cells
            if (r.gold < 100 || r.depotSize >= 48) { c.send(new Out(150).s(1).u("金币不足或仓库已满")); return; }
            r.gold -= 100; r.depotSize += 24;
            c.send(new Out(150).s(0).u("仓库共" + r.depotSize + "格，已用" + r.depot.size() + "格"));
            return;
        }
        case 153: { Out o = new Out(153).s(0); depot(o, r); c.send(o); return; }
        case 154: c.send(new Out(154).s(0).b(r.depotSize / 24)); return; // 进入仓库: the number of depots
        case 151: {
            in.l(); in.b(); Item it = find(r.bag, in.l()); // i64 serial (ContactSync's builder 151)
            if (it == null || r.depot.size() >= r.depotSize) { errMsg(c, 151, "无法存入"); return; }
            r.bag.removeElement(it); r.depot.addElement(it);
            Out o = new Out(151).s(0); depot(o, r); c.send(o.l(it.serial).b(0).u(""));
            return;
        }
        case 152: {
            Item it = null;
            for (int h = in.start; h + 8 <= in.b.length && it == null; h++) it = find(r.depot, new In(in.b, h).l());
            if (it == null || r.bag.size() >= 24) { errMsg(c, 152, "无法取出"); return; }
            r.depot.removeElement(it); put(r, it);
            Out o = new Out(152).s(0); item(o, it); c.send(o);
            return;
        }
        // forging and crafting
        case 133: c.send(new Out(133).s(1).u("铁匠铺").u("").b(0).b(1).b(0)); return;
        case 134: case 135: {
            int kind = t == 135 ? in.b() : 0;
            Item it = null, st = null;
            for (int i = 0; i < r.bag.size() && it == null; i++) if (((Integer) tpl(((Item) r.bag.elementAt(i)).id)[2]).intValue() == 1) it = (Item) r.bag.elementAt(i);
            for (int i = 0; i < r.bag.size(); i++) if (((Item) r.bag.elementAt(i)).id == STONE) st = (Item) r.bag.elementAt(i);
            if (t == 135 && (kind == 1 || kind == 3 || kind == 5 || kind == 7)) {
                Out o = new Out(135).b(kind);
                if (kind == 1) o.i(r.map).b(0); else if (kind == 3) o.b(0);
                o.s(0).s(0);
                if (kind <= 3) { if (st == null) o.b(0); else o.b(1).u((String) tpl(STONE)[1]).s(STONE).s(1).s(st.count); } // the stones of the bag, with their amount
                c.send(o);
                return;
            }
            if (it == null) {
                if (t == 134) c.send(new Out(134).s(1).u("没有可以锻造的装备")); else { Out o = new Out(135).b(kind).s(1).u("没有可以锻造的装备"); if (kind != 9) o.i(0); c.send(o); }
                return;
            }
            if (kind == 2 || kind == 4) { in.l(); in.l(); int n = in.b(); if (st == null || n < 1 || n > st.count) { c.send(new Out(135).b(kind).s(1).u(tpl(STONE)[1] + "数量不足").i(0)); return; } take(r, st, n); } // role, item, stones added: none, or more than the bag holds, is refused (item and bag unchanged)
            Out o = new Out(t); if (t == 135) o.b(kind); o.s(0);
            if (t == 134) { item(o, it); o.b(0); } else if (kind != 9) { item(o, it); o.i(1); }
            c.send(o);
            return;
        }
        case 76: case 77: c.send(t == 76 ? new Out(76).b(1) : new Out(77)); return;
        case 130: case 132: return;
        default: return; // packets the stand-in does not need to answer
        }
    }

    // ---------------------------------------------------------------- world helpers
    void enterWorld(Conn c) {
        Role r = c.role;
        if (r == null || c.inWorld) return;
        c.inWorld = true;
        Vector v = others(r);
        Out o = new Out(8).i(v.size());
        for (int i = 0; i < v.size(); i++) other(o, (Role) v.elementAt(i));
        c.send(o);
        Out me = new Out(8).i(1); other(me, r);
        mapSend(r, me, r);
        Vector ms = monsters(r.map, true); // the map's living monsters come into view (181)
        for (int i = 0; i < ms.size(); i++) c.send(appear((Mon) ms.elementAt(i)));
        c.seen.removeAllElements(); // those far away sleep at once: C->S 10 wakes them as the hero comes near
    }

    void leaveWorld(Conn c) {
        Role r = c.role;
        if (r == null) return;
        if (c.inWorld) mapSend(r, new Out(9).i(1).l(r.id), r);
        c.inWorld = false;
        forget(r);
        if (r.team != null) { Team tm = r.team; tm.members.removeElement(r); r.team = null; teamSend(tm, 33, r.name); }
        closeStall(r);
        if (r.conn == c) r.conn = null;
    }

    void changeMap(Conn c, Role r, int map, int x, int y) {
        if (map < 1 || map >= MAP_NAMES.length) { err(c, 11, 17); return; }
        if (c.inWorld) mapSend(r, new Out(9).i(1).l(r.id), r);
        c.inWorld = false;
        forget(r);
        r.map = map; r.x = x; r.y = y;
        c.send(new Out(11).s(mapId(map)).u(MAP_NAMES[map]).b(0).b(1).z(false));
    }

    /** The role left the map or the world: no connection holds him as seen, so C->S 10 sends him again when he is back. */
    void forget(Role r) {
        for (int i = 0; i < conns.size(); i++) ((Conn) conns.elementAt(i)).seen.removeElement(r);
    }

    Vector others(Role r) {
        Vector v = new Vector();
        for (int i = 0; i < conns.size(); i++) { Conn o = (Conn) conns.elementAt(i); if (o.inWorld && o.role != null && o.role != r && o.role.map == r.map) v.addElement(o.role); }
        return v;
    }

    void mapSend(Role r, Out o, Role except) {
        Vector v = others(r);
        for (int i = 0; i < v.size(); i++) if (v.elementAt(i) != except) ((Role) v.elementAt(i)).conn.send(o);
    }

    void other(Out o, Role p) {
        o.l(p.id).u(p.name).u("" + p.gender).u("" + p.prof).i(p.level).z(true).i(p.x).i(p.y).s(p.hair).zeros(5).zeros(3).s(0).s(0).b(0);
    }

    Vector monsters(int map, boolean alive) {
        Vector v = new Vector();
        for (int i = 0; i < mons.size(); i++) { Mon m = (Mon) mons.elementAt(i); respawn(m); if (m.map == map && (!alive || m.hp > 0)) v.addElement(m); }
        return v;
    }

    void respawn(Mon m) {
        if (m.hp > 0 || System.currentTimeMillis() < m.deadUntil) return;
        m.hp = m.maxHp;
        for (int i = 0; i < conns.size(); i++) {
            Conn o = (Conn) conns.elementAt(i);
            if (o.inWorld && o.role.map == m.map) o.send(appear(m));
        }
    }

    /** 181: the monster comes into view (id, x, y, hp, max hp, facing, no target, no effects). */
    static Out appear(Mon m) { return new Out(181).l(m.id).i(m.x).i(m.y()).i(m.hp).i(m.maxHp).b(0).b(0).b(0); }

    void attack(Conn c, Role r, In in) throws IOException {
        int phase = in.b(); r.x = in.i(); r.y = in.i(); r.facing = in.b();
        int skill = phase == 2 ? 0 : in.s();
        Out rel = new Out(173).l(r.id).b(phase).i(r.x).i(r.y).b(r.facing);
        if (phase == 1) rel.s(skill);
        if (phase != 3) { mapSend(r, rel, null); return; }
        if (skill > 0) r.mp = Math.max(0, r.mp - mpCost(skill)); // a skill's release (the client takes its MP there too) costs what the skill record gives
        int n = in.b();
        if (r.hp == 0) return; // the dead strike nothing
        monsters(r.map, false);
        Vector hit = new Vector();
        for (int i = 0; i < n; i++) {
            long id = in.l();
            for (int j = 0; j < mons.size(); j++) { Mon m = (Mon) mons.elementAt(j); if (m.id == id && m.map == r.map && m.hp > 0) hit.addElement(m); }
        }
        Out o = new Out(162).s(skill).b(hit.size());
        rel.s(skill).b(hit.size());
        int exp = 0; Vector drops = new Vector();
        for (int i = 0; i < hit.size(); i++) {
            Mon m = (Mon) hit.elementAt(i);
            boolean crit = (nextId++ % 5) == 0;
            int dmg = (8 + r.level * 4 + (skill > 0 ? 6 : 0)) * (crit ? 2 : 1);
            m.hp = Math.max(0, m.hp - dmg);
            Out[] both = {o, rel};
            for (int k = 0; k < 2; k++) both[k].l(m.id).i(m.x).i(m.y()).i(m.hp).i(m.maxHp).b(0).z(crit).i(dmg).i(0).z(false);
            if (m.hp == 0) {
                m.deadUntil = System.currentTimeMillis() + 10000;
                exp += 20;
                if (r.quests.contains(Integer.valueOf(QUEST))) r.kills++;
                if (r.bag.size() + drops.size() < 24) drops.addElement(give(r, m.id % 2 == 0 ? 6 : 1, 1).part(1)); // the count added (addItem)
            }
        }
        c.send(o);
        mapSend(r, rel, r);
        for (int i = 0; i < hit.size(); i++) { // the first monster that lives through the blow strikes back (185)
            Mon m = (Mon) hit.elementAt(i);
            if (m.hp == 0) continue;
            r.hp = Math.max(0, r.hp - MON_HIT);
            Out b = new Out(185).l(m.id).b(0).i(m.x).i(m.y()).b(m.x > r.x ? 0 : 1).s(3).b(1) // action 3: the monster's attack
                .l(r.id).i(r.x).i(r.y).i(r.hp).i(r.mp).z(false).i(MON_HIT).i(0).z(false);
            c.send(b); mapSend(r, b, r);
            break;
        }
        if (exp > 0) {
            r.gold += 5;
            c.send(new Out(24).b(1).i(r.gold).s(0).i(5).i(0));
            Out w = new Out(24).b(2);
            gainExp(w, r, exp);
            w.s(drops.size());
            for (int i = 0; i < drops.size(); i++) item(w, (Item) drops.elementAt(i));
            c.send(w.i(exp).i(0));
        }
    }

    /** The dead role stands up again (its 160 after the death screen): a tenth of HP/MP, as the client sets them, at its revive point. */
    void revive(Conn c, Role r) {
        r.dead = false; r.hp = r.maxHp() * 10 / 100; r.mp = r.maxMp() * 10 / 100;
        c.send(new Out(164).i(r.hp).i(r.mp));
        c.send(new Out(75).b(4).s(mapId(r.reviveMap)).i(r.reviveX).i(r.reviveY)); // the client then sends 11
    }

    void gainExp(Out o, Role r, int exp) {
        r.exp += exp;
        if (r.exp < r.nextExp()) { o.b(1).i(r.exp); return; }
        r.exp -= r.nextExp(); r.level++; r.hp = r.maxHp(); r.mp = r.maxMp();
        o.b(2).b(r.level).i(r.exp).i(r.nextExp()).i(r.hp).i(r.maxHp()).i(r.mp).i(r.maxMp())
         .s(5 + r.level).s(10 + r.level).s(5 + r.level).s(5).s(10).s(5).s(80).s(5).s(5).s(10).s(4).s(15).s(5).s(5).s(5).s(5).s(5).s(5);
    }

    void chat(Conn c, Role r, In in) throws IOException {
        int ch = in.b(); long tid = 0; String tn = null;
        if (ch == 2) { tid = in.l(); tn = in.u(); }
        String text = in.u();
        if (ch == 10) {
            Item horn = null;
            for (int i = 0; i < r.bag.size(); i++) if (((Item) r.bag.elementAt(i)).id == 5) horn = (Item) r.bag.elementAt(i);
            if (horn == null) { err(c, 51, 51); return; }
            take(r, horn, 1);
        }
        Out o = new Out(119).b(ch).l(r.id).u(r.name).u(text);
        if (ch == 6 || ch == 10) o.i(0xFFFFFF);
        if (ch == 2) {
            Role t = tid != 0 ? (Role) roles.get(Long.valueOf(tid)) : null;
            if (t == null) t = findRole(tn);
            if (t == null || t.conn == null) { err(c, 51, 8); return; }
            if (!t.black.contains(r)) { if (!t.friends.contains(r)) add(t.strangers, r); t.conn.send(o); }
            c.send(o);
            return;
        }
        if (ch == 3 && r.team == null) { errMsg(c, 51, "你还没有队伍"); return; }
        for (int i = 0; i < conns.size(); i++) {
            Conn x = (Conn) conns.elementAt(i);
            if (!x.inWorld || x.role == null) continue;
            boolean to = ch == 3 ? x.role.team == r.team : ch == 5 ? x.role.map == r.map : true;
            if (to && (x.role == r || !x.role.black.contains(r))) x.send(o);
        }
        if (!c.inWorld) c.send(o);
    }

    void teamSend(Team tm, int cmd, String actor) {
        for (int i = 0; i < tm.members.size(); i++) {
            Role m = (Role) tm.members.elementAt(i);
            if (m.conn == null) continue;
            Out o = new Out(cmd).u(actor); members(o, tm, null); m.conn.send(o);
        }
    }

    int members(Out o, Team tm, Role last) {
        Vector v = new Vector();
        for (int i = 0; i < tm.members.size(); i++) if (tm.members.elementAt(i) != last) v.addElement(tm.members.elementAt(i));
        if (last != null) v.addElement(last);
        o.b(v.size());
        for (int i = 0; i < v.size(); i++) { Role m = (Role) v.elementAt(i); o.z(true).l(m.id).u(m.name).u(m == tm.members.elementAt(0) ? "队长" : "").b(m.conn != null ? 1 : 0).u("" + m.level).s(m.prof).s(m.gender).s(m.hair).s(0); }
        return v.indexOf(tm.members.elementAt(0));
    }

    /** C->S 63: name, intro, password, x, y, then the goods {serial, itemId, count, price}. */
    void stallOpen(Conn c, Role r, In in) throws IOException {
        String name = in.u(), intro = in.u(), pass = in.u();
        int x = in.i(); in.i(); int n = in.s();
        if (nearestStall(r) != null) { err(c, 63, 13); return; }
        r.x = x;
        Vector v = new Vector();
        for (int i = 0; i < n; i++) { // each good goes on offer with the quantity and unit price the owner set
            Item it = find(r.bag, in.l()); in.s(); int count = in.s(), price = in.i();
            if (it != null) { Item e = it.part(Math.min(count, it.count)); e.price = price; v.addElement(e); }
        }
        r.stall = v; r.stallName = name; r.stallIntro = intro; r.stallPass = pass;
        c.send(new Out(63).s((pass.length() > 0 ? 2 : 1) << 9));
    }

    Role nearestStall(Role r) {
        Vector v = others(r);
        for (int i = 0; i < v.size(); i++) { Role o = (Role) v.elementAt(i); if (o.stall != null && Math.abs(o.x - r.x) < 48) return o; }
        return null;
    }

    void sendStall(Conn c, Role o) {
        Out s = new Out(64).u(o.stallName).u(o.stallIntro).s(o.stall.size());
        for (int i = 0; i < o.stall.size(); i++) {
            Item it = (Item) o.stall.elementAt(i); Object[] d = tpl(it.id);
            s.l(it.serial).s(it.id).u((String) d[1]).s(0).b(((Integer) d[2]).intValue()).s(it.id).s(it.count).i(unitPrice(it)).u("0").u("0").b(1).i(it.id).b(0);
        }
        c.send(s);
    }

    static int unitPrice(Item it) { return it.price > 0 ? it.price : ((Integer) tpl(it.id)[3]).intValue(); }

    /** The owner packs up: whoever on the map browses the stall is told (68; the client acts on it only while browsing). */
    public synchronized void closeStall(Role r) { if (r.stall != null) mapSend(r, new Out(68), r); r.stall = null; }

    /**
     * For tests: another player online on the map at x, y, with an open stall of goods
     * {itemId, count, unit price} and a password ("" for none), shown to the players there as one
     * that comes into the map (8, then its stall in the states of 10). Its connection only drains.
     */
    public Role openStall(String name, int map, int x, int y, int[][] goods, String pass) throws Exception {
        int n = conns.size();
        final Socket s = new Socket("127.0.0.1", port);
        new Thread(new Runnable() { public void run() { try { while (s.getInputStream().read() >= 0) { } } catch (IOException e) { } } }).start();
        while (conns.size() <= n) Thread.sleep(20);
        synchronized (this) {
            Role o = new Role(); o.id = nextId++; o.name = o.acct = name; o.map = map; o.x = x; o.y = y;
            o.stall = new Vector(); o.stallName = name + "的摊位"; o.stallPass = pass;
            for (int i = 0; i < goods.length; i++) { Item it = new Item(nextId++, goods[i][0], goods[i][1]); put(o, it); Item e = it.part(it.count); e.price = goods[i][2]; o.stall.addElement(e); }
            roles.put(Long.valueOf(o.id), o);
            Conn c = (Conn) conns.lastElement(); c.role = o; o.conn = c;
            enterWorld(c);
            return o;
        }
    }

    // ---------------------------------------------------------------- records
    void sendRoleList(Conn c, Account ac) {
        Out o = new Out(3).b(ac.roles.size());
        for (int i = 0; i < ac.roles.size(); i++) {
            Role e = (Role) ac.roles.elementAt(i);
            o.l(e.id).u(e.name).u("" + e.level).u("" + e.prof).s(e.x).s(e.y).s(e.hair).zeros(8).s(e.worn[WEAPON_SLOT] == null ? 0 : e.worn[WEAPON_SLOT].id).s(0); // parts 1–13, the weapon hand (its look: the record's type id)
        }
        c.send(o);
    }

    void sendBag(Conn c, Role r) {
        Out o = new Out(23).s(r.bag.size());
        for (int i = 0; i < r.bag.size(); i++) { item(o, (Item) r.bag.elementAt(i)); o.b(((Item) r.bag.elementAt(i)).slot); }
        c.send(o);
    }

    void sendPeople(Conn c, Role r, int cmd, Vector v) {
        Out o = new Out(cmd).b(v.size());
        if (cmd != 102) o.b(0);
        for (int i = 0; i < v.size(); i++) {
            Role p = (Role) v.elementAt(i);
            if (cmd == 102) { o.u(p.name).l(p.id).b(0).u(""); continue; }
            o.u(p.name).u("" + p.level).l(p.id).b(p.prof).b(p.gender);
            if (cmd == 100) o.b(0).b(p.conn != null ? 1 : 0);
            o.u(p.sign).b(0).b(p.conn != null ? 1 : 0);
        }
        c.send(o);
    }

    void item(Out o, Item it) {
        Object[] d = tpl(it.id);
        int kind = ((Integer) d[2]).intValue();
        o.l(it.serial).s(kind == 5 ? BOOK_SKILL : it.id).u((String) d[1]).b(kind).s(kind == 1 ? WEAPON_HAND : it.slot).u("0").u("0").b(1)
         .s(((Integer) d[6]).intValue()).s(0).s(0).s(0).b(0)
         .s(0).b(0).s(((Integer) d[3]).intValue()).s(((Integer) d[4]).intValue()).s(((Integer) d[5]).intValue()).s(it.count).s(0).u(desc(d)).s(it.id).l(0).i(kind == 5 ? 2 : it.id).b(kind).b(0); // kind: 4 potions stack; hp/mp go where ItemInfo reads hpRestore/mpRestore (usePotion)
    }

    void depot(Out o, Role r) {
        o.b(r.depot.size());
        for (int i = 0; i < r.depot.size(); i++) { Item it = (Item) r.depot.elementAt(i); o.l(it.serial).s(it.count).u((String) tpl(it.id)[1]).b(it.id).b(((Integer) tpl(it.id)[2]).intValue()).b(0).b(i + 1); }
    }

    static int mpCost(int skill) { return 5 * skill; }

    /** A skill record; a warrior's (class 1) skill takes the attack action id + 1 (0 and 1 are his plain attacks). */
    static void skill(Out o, int id, int prof) {
        o.s(id).u(id == 1 ? "重击" : "旋风斩").b(1).i(id).i(0).i(100).b(1).i(id).b(0).b(prof == 1 ? id + 1 : 0).b(0).s(0).b(40).b(40).i(300).i(1000 * id).s(mpCost(id)).s(0).b(0).i(0);
        o.s(0).s(10 * id).s(0).zeros(15).u("对敌人造成伤害").b(0).s(0).s(0).s(id);
    }

    void npc(Out o, Role r, int anim, int tileX, String name, int type, int sub, int buttons) {
        o.i(tileX).i(10).b(0).i(anim).u(name).b(type).b(10).i(0).i(buttons).u("npc" + anim).u("npc" + anim).b(0).b(sub).b(0).i(100).i(100)
         .zeros(14).b(0).b(0).s(0).u(type == 6 ? "有你的信件吗?" : "欢迎来到新手村!");
        if (anim != NPC_ANIM) { o.b(0); return; }
        missions(o, r);
    }

    /** The chief's quest list (R-MissionList); flags as the client shows them: 1 可接受, 2 未完成, 3 可完成. */
    void missions(Out o, Role r) {
        boolean has = r.quests.contains(Integer.valueOf(QUEST)), done = r.done.contains(Integer.valueOf(QUEST));
        if (done) { o.b(0); return; }
        o.b(1).s(QUEST).u("清除史莱姆").b(has ? (r.kills >= QUEST_KILLS ? 3 : 2) : 1)
         .u("野外的史莱姆越来越多了,去打败三只吧。").u("还没有打完吗?").u("干得好,这是你的奖励。");
    }

    // ---------------------------------------------------------------- data
    static Object[] tpl(int id) { for (int i = 0; i < ITEMS.length; i++) if (((Integer) ITEMS[i][0]).intValue() == id) return ITEMS[i]; return null; }
    static String desc(Object[] d) { return d[1] + ",售价" + d[3]; }

    Item give(Role r, int id, int n) {
        for (int i = 0; i < r.bag.size(); i++) { Item it = (Item) r.bag.elementAt(i); if (it.id == id && ((Integer) tpl(id)[2]).intValue() != 1) { it.count += n; return it; } }
        Item it = new Item(nextId++, id, n); put(r, it); return it;
    }
    /** An item comes into the bag at its first free slot, as the client's addItem places it; a slot keeps its item until it is used up (23 sends the slots). */
    static void put(Role r, Item it) {
        for (it.slot = 0; ; it.slot++) { boolean used = false; for (int i = 0; i < r.bag.size(); i++) used |= ((Item) r.bag.elementAt(i)).slot == it.slot; if (!used) break; }
        r.bag.addElement(it);
    }
    static void take(Role r, Item it, int n) { it.count -= n; if (it.count <= 0) r.bag.removeElement(it); }
    static Item find(Vector v, long key) { for (int i = 0; i < v.size(); i++) { Item it = (Item) v.elementAt(i); if (it.serial == key) return it; } return null; }
    static void add(Vector v, Object o) { if (!v.contains(o)) v.addElement(o); }

    Role findRole(String name) {
        for (Enumeration e = roles.elements(); e.hasMoreElements();) { Role r = (Role) e.nextElement(); if (r.name.equals(name)) return r; }
        return null;
    }

    Vector mailsOf(Role r) { Vector v = new Vector(); for (int i = 0; i < mails.size(); i++) if (((Mail) mails.elementAt(i)).to == r.id) v.addElement(mails.elementAt(i)); return v; }
    Mail mail(Role r, long id) { Vector v = mailsOf(r); for (int i = 0; i < v.size(); i++) if (((Mail) v.elementAt(i)).id == id) return (Mail) v.elementAt(i); return null; }

    static int parse(String s, int def) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; } }
    static long parseL(String s) { try { return Long.parseLong(s.trim()); } catch (Exception e) { return 0; } }
    static int clamp(int v, int lo, int hi) { return v < lo ? lo : v > hi ? hi : v; }

    /** Map: 40 x 15 tiles of 16 px; rows 12-14 are ground (solid), the rest sky. */
    static byte[] mapData() {
        int rows = 15, cols = 40;
        ByteArrayOutputStream b = new ByteArrayOutputStream(); DataOutputStream d = new DataOutputStream(b);
        try {
            d.writeBoolean(false); d.writeInt(rows); d.writeInt(cols);
            for (int y = 0; y < rows; y++) for (int x = 0; x < cols; x++) d.writeShort(((y >= 12 ? 1 : 0) << 10) | (y == 11 ? 0 : 63) << 2);
            for (int y = 0; y < rows; y++) for (int x = 0; x < cols; x++) d.writeByte(y >= 12 ? -1 : 0);
            d.writeByte(0);
        } catch (IOException e) { }
        return b.toByteArray();
    }

    /** Map entries: one portal at the far edge to the other map. */
    static byte[] entries(int map) {
        ByteArrayOutputStream b = new ByteArrayOutputStream(); DataOutputStream d = new DataOutputStream(b);
        int x = map == 1 ? 37 : 1; // portal tiles (column, row) the hero stands on; target map id and tile
        try {
            d.writeByte(1); d.writeByte(4);
            d.writeShort(x); d.writeShort(10); d.writeShort(x + 1); d.writeShort(10); d.writeShort(x); d.writeShort(11); d.writeShort(x + 1); d.writeShort(11);
            d.writeByte(1);
            d.writeShort(mapId(map == 1 ? 2 : 1)); d.writeShort(map == 1 ? 3 : 35); d.writeShort(12);
            d.writeBoolean(false); d.writeBoolean(false); d.writeBoolean(false);
            d.writeUTF(MAP_NAMES[map == 1 ? 2 : 1]);
        } catch (IOException e) { }
        return b.toByteArray();
    }

    /** Sprite blob: 8 frames of one cell, one 16x16 region, no tile sets, 16x16 with origin 8,16. */
    static byte[] sprite() {
        ByteArrayOutputStream b = new ByteArrayOutputStream(); DataOutputStream d = new DataOutputStream(b);
        try {
            d.writeByte(8); for (int i = 0; i < 8; i++) { d.writeByte(1); d.writeByte(0); d.writeByte(0); }
            d.writeByte(1); d.writeByte(0); d.writeByte(0); d.writeByte(16); d.writeByte(16);
            d.writeByte(0);
            d.writeShort(16); d.writeShort(16); d.writeShort(8); d.writeShort(16);
        } catch (IOException e) { }
        return b.toByteArray();
    }

    static byte[] zip(byte[] data) {
        Deflater f = new Deflater(); f.setInput(data); f.finish();
        ByteArrayOutputStream b = new ByteArrayOutputStream(); byte[] buf = new byte[4096];
        while (!f.finished()) b.write(buf, 0, f.deflate(buf));
        f.end();
        return b.toByteArray();
    }

    /** A PNG of cells 16x16 px laid out in a row, each filled with one ARGB colour. */
    static byte[] png(int cells, int[] argb) {
        int w = 16 * cells, h = 16;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) { int c = argb[x / 16]; raw.write(c >> 16); raw.write(c >> 8); raw.write(c); raw.write(c >>> 24); }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream(); DataOutputStream d = new DataOutputStream(b);
        try {
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            ByteArrayOutputStream ih = new ByteArrayOutputStream(); DataOutputStream i = new DataOutputStream(ih);
            i.writeInt(w); i.writeInt(h); i.write(new byte[]{8, 6, 0, 0, 0});
            chunk(d, "IHDR", ih.toByteArray()); chunk(d, "IDAT", zip(raw.toByteArray())); chunk(d, "IEND", new byte[0]);
        } catch (IOException e) { }
        return b.toByteArray();
    }

    static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32(); byte[] t = type.getBytes("US-ASCII");
        crc.update(t); crc.update(data);
        d.writeInt(data.length); d.write(t); d.write(data); d.writeInt((int) crc.getValue());
    }
}
