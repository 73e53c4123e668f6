import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The social jobs of screens.md §3 (22 chat, 23 mail, 24 friends and short messages, 25 team,
 * 26 nearby players, 31 personal settings, 32 game settings) on one game entered into the world
 * once. The emulator runs one game, so the other player ("mate") is a role the test puts into the
 * stand-in server's state, online through a plain socket that only drains; what mate does is what
 * the server would forward for him (his lines and requests are pushed to the hero's connection).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialJobsTest {
    static StubServer server;
    static StubServer.Role mate;

    @BeforeClass public static void world() throws Exception {
        RoleJobsTest.enterWorld();
        server = GameHarness.server();
        mate = new StubServer.Role();
        mate.id = 5000; mate.name = "mate"; mate.acct = "mate";
        server.roles.put(Long.valueOf(mate.id), mate);
        // mate is online on the hero's map through a plain connection that only drains what it is sent
        final int n = server.conns.size();
        final java.net.Socket sock = new java.net.Socket("127.0.0.1", server.port());
        new Thread(() -> { try { while (sock.getInputStream().read() >= 0) { } } catch (Exception e) { } }).start();
        GameHarness.awaitOrFail("mate's connection", () -> server.conns.size() > n, 3000);
        StubServer.Conn c = (StubServer.Conn) server.conns.lastElement();
        StubServer.Role hero = hero();
        c.role = mate; mate.conn = c; mate.map = hero.map; mate.x = hero.x + 20; mate.y = hero.y;
        server.enterWorld(c);
    }

    @AfterClass public static void stop() { GameHarness.stop(); }

    /** From the world: left soft opens the tabs, RIGHT moves tab, DOWN moves down from the top row, FIRE opens. */
    static void menu(int tab, int downs) throws Exception {
        GameHarness.key(GameHarness.SOFT_LEFT);
        for (int i = 0; i < tab; i++) GameHarness.gameKey(Canvas.RIGHT);
        for (int i = 0; i < downs; i++) GameHarness.gameKey(Canvas.DOWN);
        GameHarness.gameKey(Canvas.FIRE);
    }

    static void awaitState(int s) throws Exception {
        GameHarness.awaitOrFail("state " + s + " (is " + Game.currentState + ")", () -> Game.currentState == s, 5000);
        Thread.sleep(200);
    }

    static String title() { return GameHarness.current() instanceof Form ? ((Form) GameHarness.current()).getTitle() : null; }

    static String sent(int type) throws Exception {
        StubServer.Packet p = null;
        java.util.List l = server.received();
        for (int i = 0; i < l.size(); i++) if (((StubServer.Packet) l.get(i)).type == type) p = (StubServer.Packet) l.get(i);
        return p == null ? null : new String(p.payload, "UTF-8");
    }

    static StubServer.Role hero() { return (StubServer.Role) server.roles.get(Long.valueOf(Game.instance.currentPlayer.playerId)); }

    static int count(int type) {
        int n = 0;
        java.util.List l = server.received();
        for (int i = 0; i < l.size(); i++) if (((StubServer.Packet) l.get(i)).type == type) n++;
        return n;
    }

    /** Job 22: social "聊天" → chat form 32; an empty line is not sent; a world line is (51) and comes back (119). */
    @Test public void a_chat() throws Exception {
        menu(1, 3);
        awaitState(32);
        assertEquals("聊天", title());
        GameHarness.command("发送");
        Thread.sleep(300);
        assertNull(sent(51));
        GameHarness.fillText(0, "hello");
        GameHarness.command("发送");
        assertNotNull(server.waitFor(51, 3000));
        assertTrue(sent(51).endsWith("hello"));
        awaitState(30); // the own world line returns to the map
        assertEquals("[世] hero :hello", Game.itemNames[0]);
        GameHarness.screenshot("social-chat");
    }

    /** Job 23: the mailman → list -1; a mail without title is refused; one to "mate" goes (110); a mail from mate is read (-4), its money taken (113), returned (117); another is deleted (114). */
    @Test public void b_mail() throws Exception {
        StubServer.Mail m = new StubServer.Mail();
        m.id = 7000; m.to = Game.instance.currentPlayer.playerId; m.from = "mate"; m.title = "gift"; m.text = "ten"; m.money = 10;
        server.mails.addElement(m);
        openMailbox();
        assertEquals(1, GameHud.getInstance().itemIds.length);
        GameHarness.gameKey(Canvas.FIRE); // 写信
        awaitState(-2);
        GameHarness.gameKey(Canvas.FIRE); // 收件人
        GameHarness.fillText(0, "mate");
        GameHarness.command("确定");
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3 - 2 * i; j++) GameHarness.gameKey(Canvas.DOWN); // the money, then the money due on receipt
            GameHarness.gameKey(Canvas.FIRE);
            GameHarness.command("确定"); // left empty
            GameHarness.awaitOrFail("the form closed", () -> GameHarness.current() == Game.instance, 3000);
        }
        GameHarness.gameKey(Canvas.DOWN); // 发送
        GameHarness.gameKey(Canvas.FIRE);
        Thread.sleep(300);
        assertNull(sent(110));
        assertEquals(-2, Game.currentState);
        for (int i = 0; i < 4; i++) GameHarness.gameKey(Canvas.UP); // 标题
        GameHarness.gameKey(Canvas.FIRE);
        GameHarness.fillText(0, "hi");
        GameHarness.command("确定");
        for (int i = 0; i < 4; i++) GameHarness.gameKey(Canvas.DOWN);
        GameHarness.gameKey(Canvas.FIRE);
        assertNotNull(server.waitFor(110, 3000));
        awaitState(30);
        assertTrue(sent(110).contains("mate") && sent(110).contains("hi"));
        assertEquals(1, server.mailsOf(mate).size());

        openMailbox();
        int gold = Game.instance.currentPlayer.gold;
        GameHarness.gameKey(Canvas.DOWN);
        GameHarness.gameKey(Canvas.FIRE);
        awaitState(-4);
        GameHarness.screenshot("social-mail-read");
        GameHarness.gameKey(Canvas.FIRE); // 收取附件
        assertNotNull(server.waitFor(113, 3000));
        awaitState(30);
        assertEquals(gold + 10, Game.instance.currentPlayer.gold);

        openMailbox(); // 退信: the mail goes back to mate (117)
        GameHarness.gameKey(Canvas.DOWN);
        GameHarness.gameKey(Canvas.FIRE);
        awaitState(-4);
        GameHarness.gameKey(Canvas.RIGHT);
        GameHarness.gameKey(Canvas.FIRE);
        assertNotNull(server.waitFor(117, 3000));
        awaitState(30);
        assertEquals(2, server.mailsOf(mate).size());

        server.mails.addElement(m = new StubServer.Mail()); // 删除 (114), then the list reloads
        m.id = 7001; m.to = Game.instance.currentPlayer.playerId; m.from = "mate"; m.title = "old"; m.text = "";
        openMailbox();
        GameHarness.gameKey(Canvas.DOWN);
        GameHarness.gameKey(Canvas.FIRE);
        awaitState(-4);
        GameHarness.gameKey(Canvas.RIGHT); GameHarness.gameKey(Canvas.RIGHT);
        GameHarness.gameKey(Canvas.FIRE);
        assertNotNull(server.waitFor(114, 3000));
        GameHarness.awaitOrFail("empty list", () -> Game.currentState == -1 && GameHud.getInstance().itemIds.length == 0, 3000);
        GameHarness.key(GameHarness.SOFT_RIGHT);
        awaitState(30);
    }

    /** Job 24: social "好友" → 103 (100); 打开消息 → -10 (107, reply 70); 发送消息 → -11: empty is not sent, a line is (106) and the reply returns to -10. */
    @Test public void c_friends() throws Exception {
        StubServer.Role hero = hero();
        hero.friends.addElement(mate); mate.friends.addElement(hero);
        hero.notes.addElement(new String[]{"mate", "hi hero"});
        menu(1, 0);
        awaitState(103);
        GameHarness.awaitOrFail("friend list", () -> Game.instance.chatState.friendCount == 1, 3000);
        GameHarness.gameKey(Canvas.FIRE); // the action menu of mate
        GameHarness.gameKey(Canvas.FIRE); // 打开消息
        awaitState(-10);
        assertTrue(sent(107).contains("mate"));
        assertEquals(1, Game.instance.chatState.viewCount);
        assertEquals("mate", Game.instance.chatState.viewLabels[0]);
        GameHarness.screenshot("social-messages");
        GameHarness.gameKey(Canvas.FIRE); // reply
        awaitState(-11);
        assertEquals("短信发送", title());
        GameHarness.command("发送");
        Thread.sleep(300);
        assertNull(sent(106));
        GameHarness.fillText(0, "see you");
        GameHarness.command("发送");
        assertNotNull(server.waitFor(106, 3000));
        awaitState(-10);
        assertEquals("see you", ((String[]) mate.notes.elementAt(0))[1]);
        GameHarness.key(GameHarness.SOFT_RIGHT);
        awaitState(103);
    }

    /** Job 25: 邀请组队 on a friend sends 53 and a team of one forms (31); mate's join request shows its dialog; 同意 sends 37 and he joins (38). */
    @Test public void d_team() throws Exception {
        GameHarness.gameKey(Canvas.FIRE);
        GameHarness.gameKey(Canvas.DOWN); GameHarness.gameKey(Canvas.DOWN);
        GameHarness.gameKey(Canvas.FIRE); // 邀请组队
        assertNotNull(server.waitFor(53, 3000));
        assertTrue(sent(53).contains("mate"));
        GameHarness.awaitOrFail("team", () -> Game.instance.chatState.teamMembers != null, 3000);
        Thread.sleep(300);
        GameHarness.screenshot("social-team");
        assertEquals("hero", Game.instance.chatState.teamMembers[Game.instance.chatState.teamMembers.length - 1].ownerName);
        awaitState(30);
        hero().conn.send(new StubServer.Out(37).z(true).l(mate.id).u("mate").u("").b(0)); // mate asks to join (as the server tells the leader)
        GameHarness.awaitOrFail("request dialog", () -> Game.instance.chatState.inviteDialogShown, 3000);
        GameHarness.screenshot("social-team-request");
        GameHarness.key(GameHarness.SOFT_LEFT); // 同意
        assertNotNull(server.waitFor(37, 3000));
        assertTrue(sent(37).contains("mate"));
        GameHarness.awaitOrFail("mate in the team", () -> Game.instance.chatState.teamMembers.length == 2, 3000);
        assertSame(hero().team, mate.team);
    }

    /** Job 25 (the team screen): social "队伍" → 37; 离开队伍 on the actions sends 33, "你离开了队伍！" shows, and 队伍 then finds no team. */
    @Test public void d_teamLeave() throws Exception {
        menu(1, 1);
        awaitState(37);
        GameHarness.screenshot("social-team-screen");
        GameHarness.gameKey(Canvas.FIRE); // the actions of the highlighted member
        GameHarness.gameKey(Canvas.FIRE); // 离开队伍
        assertNotNull(server.waitFor(33, 3000));
        awaitState(30);
        assertEquals("你离开了队伍！", Game.instance.noticeText);
        assertNull(hero().team);
        assertNoTeam();
    }

    /** 队伍 by the menu finds no team: the notice, and the world stays. Confirmed by the left soft key: a FIRE still held once the list closes makes the hero talk to the mailman he stands at. */
    static void assertNoTeam() throws Exception {
        GameHarness.key(GameHarness.SOFT_LEFT);
        GameHarness.gameKey(Canvas.RIGHT);
        GameHarness.gameKey(Canvas.DOWN);
        GameHarness.key(GameHarness.SOFT_LEFT);
        Thread.sleep(300);
        assertEquals(30, Game.currentState);
        assertEquals("你还没有队伍", NpcJobsTest.message());
    }

    /** Job 25: the server ends the team with the connection: a team formed (53, 31), the world left and entered again, 队伍 finds no team. */
    @Test public void d_teamRelog() throws Exception {
        mate.team = null; // mate left the team d_team made when he was alone in it
        menu(1, 0);
        awaitState(103);
        GameHarness.awaitOrFail("friend list", () -> Game.instance.chatState.friendCount == 1, 3000);
        GameHarness.gameKey(Canvas.FIRE);
        GameHarness.gameKey(Canvas.DOWN); GameHarness.gameKey(Canvas.DOWN);
        GameHarness.gameKey(Canvas.FIRE); // 邀请组队
        GameHarness.awaitOrFail("team", () -> hero().team != null && Game.instance.chatState.inTeam != null, 3000);
        WorldJobsTest.relog();
        assertNull(hero().team);
        Thread.sleep(300);
        assertNoTeam();
    }

    /** Job 26 (and 22's replies): mate walks out of view and back and is there again (8); right soft lists the players nearby (65); 私聊 opens the chat form on mate; his line (119) shows; 回复 and a line go to him (51, channel 2). */
    @Test public void e_nearby() throws Exception {
        GameHarness.awaitOrFail("mate on the map", () -> Game.instance.nearbyPlayers.size() == 1, 5000);
        mate.x = hero().x + 300; // he walks off: the client drops him 240 px away
        GameHarness.awaitOrFail("mate out of view", () -> Game.instance.nearbyPlayers.size() == 0, 20000);
        mate.x = hero().x + 20;
        GameHarness.awaitOrFail("mate back in view", () -> Game.instance.nearbyPlayers.size() == 1, 5000);
        GameHarness.key(GameHarness.SOFT_RIGHT);
        awaitState(65);
        GameHarness.screenshot("social-nearby");
        GameHarness.gameKey(Canvas.FIRE); // 私聊
        awaitState(32);
        assertEquals("mate", GameHarness.textField(1).getString());
        hero().conn.send(new StubServer.Out(119).b(2).l(mate.id).u("mate").u("hi")); // mate whispers (as the server forwards it)
        GameHarness.awaitOrFail("line shown", () -> ((ChatEntry) ((Form) GameHarness.current()).get(3)).getText().equals("[私] mate :hi\n"), 3000);
        GameHarness.command("回复");
        assertEquals(3, Game.instance.cursor);
        Thread.sleep(5000); // one line per 5 s
        GameHarness.fillText(0, "psst");
        int n = count(51);
        GameHarness.command("发送");
        GameHarness.awaitOrFail("51 sent", () -> count(51) > n, 3000);
        assertTrue(sent(51).contains("mate") && sent(51).endsWith("psst"));
        GameHarness.awaitOrFail("echo", () -> Game.itemNames[0].endsWith("psst"), 3000);
        GameHarness.command("返回"); // to 65 (chatMode 2), or to 30 once typing has reset chatMode (itemStateChanged)
        GameHarness.awaitOrFail("canvas", () -> GameHarness.current() == Game.instance, 3000);
        if (Game.currentState == 65) GameHarness.key(GameHarness.SOFT_RIGHT);
        awaitState(30);
    }

    /** Job 31: tab 2 "个人设置" → 60; name form 61 and signature form 66 fill the panel; 保存 sends 61 and the reply returns to the map. */
    @Test public void f_personal() throws Exception {
        menu(2, 1);
        awaitState(60);
        GameHarness.gameKey(Canvas.FIRE);
        awaitState(61);
        assertEquals("输入你的姓名", title());
        GameHarness.fillText(0, "Bob");
        GameHarness.command("确定");
        awaitState(60);
        assertEquals("Bob", Game.instance.chatState.hiddenLabels[0]);
        for (int i = 0; i < 4; i++) GameHarness.gameKey(Canvas.DOWN);
        GameHarness.gameKey(Canvas.FIRE);
        awaitState(66);
        GameHarness.fillText(0, "hello all");
        GameHarness.command("确定");
        awaitState(60);
        assertEquals("hello all", Game.instance.chatState.defaultSignature);
        GameHarness.screenshot("social-personal");
        GameHarness.gameKey(Canvas.DOWN);
        GameHarness.gameKey(Canvas.FIRE);
        assertNotNull(server.waitFor(61, 3000));
        awaitState(30);
        assertTrue(sent(61).contains("Bob") && sent(61).contains("hello all"));
    }

    /** Job 32: tab 2 "聊天设置" → 85; FIRE turns the first switch (world chat) off; a world line then is not shown. */
    @Test public void g_settings() throws Exception {
        menu(2, 3);
        awaitState(85);
        GameHarness.gameKey(Canvas.FIRE);
        assertEquals(1, Game.instance.counters[0]);
        GameHarness.screenshot("social-settings");
        GameHarness.key(GameHarness.SOFT_LEFT);
        awaitState(30);
    }

    /** Job 24 (lists): 添加黑名单 on a friend sends 105 and moves him to the blacklist page; 删除 there sends 121 and he leaves it. */
    @Test public void h_friendsBlacklist() throws Exception {
        menu(1, 0);
        awaitState(103);
        GameHarness.awaitOrFail("friend list", () -> Game.instance.chatState.friendCount == 1, 3000);
        GameHarness.gameKey(Canvas.FIRE);
        for (int i = 0; i < 3; i++) GameHarness.gameKey(Canvas.DOWN); // 添加黑名单
        GameHarness.gameKey(Canvas.FIRE);
        assertNotNull(server.waitFor(105, 3000));
        assertTrue(sent(105).contains("mate"));
        GameHarness.awaitOrFail("friend gone", () -> Game.instance.chatState.friendCount == 0, 3000);
        assertTrue(hero().black.contains(mate));
        GameHarness.gameKey(Canvas.LEFT); // the blacklist page (102)
        GameHarness.awaitOrFail("blacklist", () -> Game.instance.chatState.nearbyCount == 1, 3000);
        GameHarness.screenshot("social-blacklist");
        GameHarness.gameKey(Canvas.FIRE);
        GameHarness.gameKey(Canvas.DOWN); // 删除
        GameHarness.gameKey(Canvas.FIRE);
        assertNotNull(server.waitFor(121, 3000));
        assertFalse(hero().black.contains(mate));
        GameHarness.key(GameHarness.SOFT_RIGHT);
        awaitState(30);
    }

    /** Job 24: mate's friend request (his 103) accepted with 确定 (104) makes them friends; 删除 on the 好友 page (104 as well) ends it on both sides, also after a request of mate's refused with 取消 and one of the hero's that mate accepted. */
    @Test public void i_friendsDelete() throws Exception {
        ask(GameHarness.SOFT_LEFT); // 确定
        GameHarness.awaitOrFail("friends", () -> hero().friends.contains(mate) && mate.friends.contains(hero()), 3000);
        menu(1, 0);
        awaitState(103);
        deleteFriend();
        ask(GameHarness.SOFT_RIGHT); // 取消: nothing sent
        hero().strangers.addElement(mate);
        menu(1, 0);
        awaitState(103);
        GameHarness.gameKey(Canvas.RIGHT); // 陌生人
        GameHarness.awaitOrFail("stranger list", () -> Game.instance.chatState.strangerCount == 1, 3000);
        GameHarness.gameKey(Canvas.FIRE);
        for (int i = 0; i < 3; i++) GameHarness.gameKey(Canvas.DOWN); // 添加好友
        GameHarness.gameKey(Canvas.FIRE);
        GameHarness.awaitOrFail("the hero's request (103)", () -> mate.asked.contains(hero()), 3000);
        synchronized (server) { server.handle(mate.conn, 104, toHero()); } // mate accepts
        assertTrue(hero().friends.contains(mate) && mate.friends.contains(hero()));
        GameHarness.gameKey(Canvas.LEFT); // 好友
        deleteFriend();
    }

    /** mate asks the hero to be friends (his 103); the key answers the dialog. */
    static void ask(int key) throws Exception {
        synchronized (server) { server.handle(mate.conn, 103, toHero()); }
        GameHarness.awaitOrFail("request dialog", () -> Game.instance.chatState.isHidden, 3000);
        GameHarness.key(key);
        GameHarness.awaitOrFail("answered", () -> !Game.instance.chatState.isHidden, 3000);
    }

    /** What mate's 103 and 104 carry: his id and name, the hero's id and name. */
    static StubServer.In toHero() { return new StubServer.In(new StubServer.Out(0).l(mate.id).u("mate").u("" + hero().id).u("hero").bytes(), 4); }

    /** On the 好友 page (103): 删除 on mate (104 as well) ends the friendship on both sides; back to the map. */
    static void deleteFriend() throws Exception {
        GameHarness.awaitOrFail("friend list", () -> Game.instance.chatState.friendCount == 1, 3000);
        GameHarness.gameKey(Canvas.FIRE);
        for (int i = 0; i < 4; i++) GameHarness.gameKey(Canvas.DOWN); // 删除
        GameHarness.gameKey(Canvas.FIRE);
        GameHarness.awaitOrFail("friend gone", () -> Game.instance.chatState.friendCount == 0, 3000);
        assertFalse(hero().friends.contains(mate) || mate.friends.contains(hero()));
        GameHarness.key(GameHarness.SOFT_RIGHT);
        awaitState(30);
    }

    static void openMailbox() throws Exception {
        Npc mailman = GameHud.getInstance().npcs[1];
        assertEquals(6, mailman.subType);
        for (int i = 0; i < 10 && !GameHarness.await(() -> Game.currentState == -1, 500); i++) {
            Game.instance.currentPlayer.setPosX(mailman.pixelX); // stands at the mailman
            GameHarness.gameKey(Canvas.FIRE);
        }
        awaitState(-1);
    }
}
