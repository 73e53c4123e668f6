import static org.junit.Assert.*;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The world jobs of screens.md §3 on one started game, in order: 14 change map through a portal,
 * 12 walk/jump/sit/attack (a monster of the second map dies with a reward), then through the tab
 * menus of the map screen 30 view the map, 27 run a stall, 29 buy in the mall, 36 leave the world,
 * and 35 the official site from the menu (the MIDlet exits). The game enters the world once
 * (RoleJobsTest.enterWorld).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldJobsTest {
    @BeforeClass public static void start() throws Exception { RoleJobsTest.enterWorld(); Thread.sleep(500); }
    @AfterClass public static void stop() { GameHarness.stop(); }

    static PlayerCharacter hero() { return Game.instance.currentPlayer; }

    /** Holds the key of a game action for ms milliseconds, as a player holding it down. */
    static void hold(int action, int ms) throws Exception {
        int code = DeviceFactory.getDevice().getInputMethod().getKeyCode(action);
        J2SEButton b = null;
        Vector v = DeviceFactory.getDevice().getButtons();
        for (int i = 0; i < v.size() && b == null; i++)
            if (v.elementAt(i) instanceof J2SEButton && ((J2SEButton) v.elementAt(i)).getKeyCode() == code) b = (J2SEButton) v.elementAt(i);
        J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        im.buttonPressed(b, '\0');
        Thread.sleep(ms);
        im.buttonReleased(b, '\0');
        Thread.sleep(150);
        GameHarness.sync();
    }

    static Monster deadMonster() {
        for (int i = 0; i < Game.instance.monsters.size(); i++)
            if (((Monster) Game.instance.monsters.elementAt(i)).isDead()) return (Monster) Game.instance.monsters.elementAt(i);
        return null;
    }

    /** Out to the menu and in again with the saved account (the bar comes back in reply 35). */
    static void relog() throws Exception {
        WorldJobsTest.menu(2, 0); // 退出游戏
        AccountJobsTest.loginScreen();
        AccountJobsTest.tap(20, 150); // 登 陆 游 戏 with the saved account
        AccountJobsTest.awaitState(9);
        Thread.sleep(300);
        GameHarness.gameKey(Canvas.FIRE); GameHarness.gameKey(Canvas.FIRE); // zone, host
        AccountJobsTest.awaitState(10);
        Thread.sleep(300);
        GameHarness.gameKey(Canvas.FIRE);
        AccountJobsTest.awaitState(30);
    }

    /**
     * The world entered at 高画质 has the flags the drawing reads set (map, portals, NPCs
     * and monsters with names and HP bars), key 7 goes on to 仅显示NPC (no monsters), and on entering
     * again reply 196 brings back the settings C->S 195 saved.
     */
    @Test public void a0_worldShowsItsFlags() throws Exception {
        for (int f : new int[]{10, 12, 15, 17, 19, 20, 21, 22, 23, 26, 27}) assertTrue("flag " + f, Game.instance.getFlag(f));
        assertNotNull("settings asked back", GameHarness.server().waitFor(196, 3000));
        GameHarness.screenshot("world");
        java.util.function.IntSupplier asked = () -> (int) GameHarness.server().received().stream().filter(p -> ((StubServer.Packet) p).type == 196).count();
        int n = asked.getAsInt();
        // 195 saves the settings, sent as a portal with a negative target sends it (the stand-in's maps have none)
        NetworkClient.getInstance().sendPacket(195);
        GameHarness.awaitOrFail("back in town", () -> asked.getAsInt() > n && Game.currentState == 30, 15000);
        Thread.sleep(500);
        GameHarness.key('7'); GameHarness.key('7'); GameHarness.key('7'); // 中画质, 低画质, 仅显示NPC
        assertFalse("no monsters", Game.instance.getFlag(15));
        assertTrue(Game.instance.getFlag(10) && Game.instance.getFlag(12) && Game.instance.getFlag(20) && Game.instance.getFlag(22));
        relog();
        GameHarness.awaitOrFail("高画质 restored", () -> Game.instance.getFlag(15) && Game.instance.getFlag(27), 5000);
    }

    @Test public void a_changeMapThroughPortal() throws Exception {
        int x0 = hero().getPosX();
        for (int i = 0; i < 15 && hero().getPosX() < 560; i++) hold(Canvas.RIGHT, 1000);
        assertTrue("walked right", hero().getPosX() > x0);
        for (int i = 0; i < 40 && hero().portalIndex < 0; i++) hold(Canvas.RIGHT, 100); // onto the portal tiles
        assertEquals(0, hero().portalIndex);
        hold(Canvas.FIRE, 200);
        StubServer.Packet p = GameHarness.server().waitFor(11, 5000);
        assertNotNull("map change sent", p);
        GameHarness.awaitOrFail("the new map", () -> hero().mapId == 2000 && Game.currentState == 30
                && Game.instance.monsters != null && Game.instance.monsters.size() > 0, 15000);
        assertEquals(48, hero().getPosX()); // the portal's target tile (3, 11)
        portal(Canvas.LEFT, 1041); // back to 新手村 and again to 野外: each portal works after a map change
        portal(Canvas.RIGHT, 2000);
    }

    /** Walks onto the portal and takes it to the map. */
    static void portal(int way, final int map) throws Exception {
        Thread.sleep(500);
        for (int i = 0; i < 40 && hero().portalIndex < 0; i++) hold(way, 100);
        hold(Canvas.FIRE, 200);
        GameHarness.awaitOrFail("map " + map, () -> hero().mapId == map && Game.currentState == 30, 15000);
    }

    @Test public void b_walkJumpSitAttack() throws Exception {
        final int y0 = hero().getPosY();
        final int[] top = {y0};
        Thread watch = new Thread() { public void run() {
            for (int i = 0; i < 100; i++) { top[0] = Math.min(top[0], hero().getPosY()); try { Thread.sleep(10); } catch (InterruptedException e) { } } } };
        watch.start();
        hold(Canvas.UP, 150);
        watch.join();
        assertTrue("jumped", top[0] < y0);
        GameHarness.awaitOrFail("landed", () -> hero().state == 0 && hero().getPosY() == y0, 5000);
        hold(Canvas.DOWN, 300);
        assertEquals(6, hero().state); // sitting
        hold(Canvas.UP, 150);
        GameHarness.awaitOrFail("stood up", () -> hero().state == 0, 5000);
        Monster first = (Monster) Game.instance.monsters.elementAt(0);
        int x = first.posX;
        for (int i = 0; i < 15 && hero().getPosX() < x + 300; i++) hold(Canvas.RIGHT, 500); // so far that it sleeps (Monster.update)
        for (int i = 0; i < 15 && hero().getPosX() > x - 60; i++) hold(Canvas.LEFT, 500);
        GameHarness.awaitOrFail("the 史莱姆 woken as it comes back into view", first::canAttack, 5000);
        int gold = hero().gold;
        for (int i = 0; i < 80 && deadMonster() == null; i++) { // keep near the first monster, facing it, and attack
            Monster m = (Monster) Game.instance.monsters.elementAt(0);
            hold(m.posX > hero().getPosX() + 60 || (m.posX > hero().getPosX() && hero().direction == 0) ? Canvas.RIGHT
                    : m.posX < hero().getPosX() && hero().direction == 1 ? Canvas.LEFT : Canvas.FIRE, 200);
        }
        assertNotNull("a monster died", deadMonster());
        assertNotNull(GameHarness.server().waitFor(162, 1000));
        GameHarness.awaitOrFail("reward", () -> hero().gold > gold && hero().experience > 0, 5000);
    }

    /** Opens the tab menu (left soft), moves to the tab (RIGHT) and down to the row (row 0 is the lowest), confirms (FIRE). */
    static void menu(int tab, int row) throws Exception {
        Thread.sleep(500);
        GameHarness.key(GameHarness.SOFT_LEFT);
        for (int i = 0; i < tab; i++) GameHarness.gameKey(Canvas.RIGHT);
        for (int i = 0; i < 8 && Game.instance.getColumns() != row; i++) GameHarness.gameKey(Canvas.DOWN);
        assertEquals(row, Game.instance.getColumns());
        GameHarness.gameKey(Canvas.FIRE);
        Thread.sleep(300);
    }

    @Test public void c_viewMap() throws Exception {
        menu(0, 0); // 地图
        assertTrue("map view", Game.instance.isReady());
        GameHarness.screenshot("mapview");
        GameHarness.key(GameHarness.SOFT_RIGHT);
        assertFalse(Game.instance.isReady());
        assertEquals(30, Game.currentState);
    }

    @Test public void d_runStall() throws Exception {
        menu(1, 2); // 摆摊
        AccountJobsTest.awaitState(62);
        String[] texts = {"Shop1", "cheap potions"};
        for (int i = 0; i < 2; i++) { // 摊位名称, 摊位简介: each form gives the canvas back
            GameHarness.gameKey(Canvas.FIRE);
            AccountJobsTest.awaitState(67 + i);
            GameHarness.fillText(0, texts[i]);
            GameHarness.command("确定");
            GameHarness.awaitOrFail("canvas back", () -> GameHarness.current() == Game.instance, 5000);
            GameHarness.gameKey(Canvas.DOWN);
        }
        long serial = hero().bag[0].serialNumber;
        short itemId = hero().bag[0].itemId;
        GameHarness.gameKey(Canvas.FIRE); // 摆摊物品
        GameHarness.gameKey(Canvas.FIRE); // the first bag item
        AccountJobsTest.awaitState(70);
        GameHarness.fillText(0, "30");
        GameHarness.command("确定");
        AccountJobsTest.awaitState(62);
        GameHarness.gameKey(Canvas.DOWN); // 摆摊密码
        GameHarness.gameKey(Canvas.FIRE);
        AccountJobsTest.awaitState(69);
        GameHarness.fillText(0, "abc");
        GameHarness.fillText(1, "abc");
        GameHarness.command("确定");
        AccountJobsTest.awaitState(62);
        Thread.sleep(500);
        GameHarness.key(GameHarness.SOFT_LEFT); // 摆摊: opens the stall with the listed item
        java.io.DataInputStream p = new java.io.DataInputStream(new java.io.ByteArrayInputStream(GameHarness.server().waitFor(63, 3000).payload, 2, 200));
        assertEquals("Shop1", p.readUTF());
        assertEquals("cheap potions", p.readUTF());
        assertEquals("abc", p.readUTF());
        p.readInt(); p.readInt(); // x, y
        assertEquals(1, p.readShort());
        assertEquals(serial, p.readLong());
        assertEquals(itemId, p.readShort());
        assertEquals(1, p.readShort()); // count
        assertEquals(30, p.readInt()); // price
        GameHarness.awaitOrFail("stall open", () -> Game.instance.chatState.stallOpen && hero().statusLevel == 2, 5000);
        StubServer.Role owner = GameHarness.server().findRole("hero");
        assertNotNull(owner.stall);
        GameHarness.screenshot("stall-open");
        GameHarness.key(GameHarness.SOFT_RIGHT); // 收摊
        assertNotNull(GameHarness.server().waitFor(64, 3000));
        AccountJobsTest.awaitState(30);
        assertFalse(Game.instance.chatState.stallOpen);
        assertEquals(0, hero().statusLevel); // C->S 10 no longer tells a stall
        assertNull(owner.stall);
    }

    @Test public void e_mall() throws Exception {
        menu(3, 2); // 进入商城
        assertNotNull(GameHarness.server().waitFor(72, 3000));
        GameHarness.awaitOrFail("mall", () -> Game.currentState == 80, 5000);
        GameHarness.screenshot("mall");
        int coins = hero().civilCoin; // the balance the mall list came with
        GameHarness.gameKey(Canvas.DOWN); // the second item (小喇叭, 2 coins; none in the bag)
        GameHarness.gameKey(Canvas.FIRE);
        GameHarness.gameKey(Canvas.FIRE);
        AccountJobsTest.awaitState(82);
        GameHarness.key(GameHarness.SOFT_LEFT); // 购买
        AccountJobsTest.awaitState(84);
        GameHarness.fillText(0, "3");
        GameHarness.command("确定");
        assertNotNull(GameHarness.server().waitFor(73, 3000));
        GameHarness.awaitOrFail("paid", () -> hero().civilCoin == coins - 6, 5000); // the balance the list shows
        AccountJobsTest.awaitState(80);
        GameHarness.awaitOrFail("in the bag, and 购买成功！ shown", () -> { // reply 23 before 73, as 23 clears the message
            if (!(Boolean) NpcJobsTest.field("showMessage") || !"购买成功！".equals(NpcJobsTest.message())) return false;
            for (ItemInfo it : hero().bag) if (it != null && "小喇叭".equals(it.itemName)) return it.count == 3;
            return false; }, 5000);
        GameHarness.screenshot("mall-paid");
        GameHarness.key(GameHarness.SOFT_RIGHT);
        AccountJobsTest.awaitState(30);
    }

    @Test public void y_leaveTheWorld() throws Exception {
        menu(2, 0); // 退出游戏
        AccountJobsTest.awaitState(6);
    }

    @Test public void z_officialSite() throws Exception {
        Thread.sleep(500);
        for (int i = 0; i < 6 && Game.instance.getTickCount() != 3; i++) GameHarness.gameKey(Canvas.DOWN);
        assertEquals(3, Game.instance.getTickCount()); // 官方网站
        final MainMidlet m = (MainMidlet) GameHarness.midlet();
        GameHarness.gameKey(Canvas.FIRE);
        GameHarness.awaitOrFail("the MIDlet exits", () -> GameHarness.midlet() != m || GameHarness.current() == null, 5000);
    }
}
