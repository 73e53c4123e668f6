import static org.junit.Assert.*;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Canvas;
import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The account jobs of screens.md §3 (1 splash, 4 register, 33 help/about, 5 change and 6 retrieve
 * password, 2 log in, 36 exit), driven with keys on one started game; each test continues from the
 * screen the one before left. Text fields are typed by multi-tap keys: "1234" gives "1adg", "23" "ad".
 * PHONE has ten digits: MicroEmulator's numeric form field takes only what parses as an int.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobsTest {
    static final String ACCOUNT = "1adg", PASSWORD = "ad", PHONE = "1357246819";

    @AfterClass public static void stop() { GameHarness.stop(); }

    /** A private field of the canvas (or of another object). */
    static Object field(Object o, String name) throws Exception {
        Field f = (o instanceof Class ? (Class) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o instanceof Class ? null : o);
    }

    /** The message box text when shown, else null. */
    static String message() throws Exception {
        return ((Boolean) field(Game.instance, "showMessage")).booleanValue() ? (String) field(Game.instance, "loadingText") : null;
    }

    static void awaitState(final int s) throws Exception {
        GameHarness.awaitOrFail("state " + s + " (now " + Game.currentState + ")", () -> Game.currentState == s, 15000);
    }

    /** Main menu: the n-th label (0 登录游戏 … 5 退出游戏), chosen with DOWN and FIRE. */
    static void menu(int n) throws Exception {
        awaitState(6);
        for (int i = 0; i < n; i++) GameHarness.gameKey(Canvas.DOWN);
        GameHarness.gameKey(Canvas.FIRE);
    }

    /** Job 4 on a started game at the menu: registers ACCOUNT/PASSWORD/PHONE, back at 6. */
    static void register() throws Exception {
        menu(1);
        awaitState(13);
        GameHarness.keys("1234");
        GameHarness.gameKey(Canvas.DOWN); GameHarness.keys("23");
        GameHarness.gameKey(Canvas.DOWN); GameHarness.keys("23");
        GameHarness.gameKey(Canvas.DOWN); GameHarness.keys(PHONE);
        GameHarness.key(GameHarness.SOFT_LEFT);
        awaitState(6);
    }

    /** Job 2 from the menu: login screen, account and password typed, 登 陆 游 戏; ends at 9. */
    static void login() throws Exception {
        loginScreen();
        GameHarness.gameKey(Canvas.UP); GameHarness.gameKey(Canvas.UP); // from 登 陆 游 戏 to the account field
        GameHarness.keys("1234");
        GameHarness.gameKey(Canvas.DOWN); GameHarness.keys("23");
        GameHarness.gameKey(Canvas.DOWN); GameHarness.gameKey(Canvas.FIRE);
        awaitState(9);
    }

    /** Taps the screen at x,y and lets the game tick. */
    static void tap(int x, int y) throws Exception { GameHarness.tap(x, y); Thread.sleep(300); }

    /** The text of the login screen's account (0) or password (1) field. */
    static String loginField(int n) throws Exception { return ((Button[]) field(Game.instance, "buttons2"))[n].getText(); }

    /**
     * A fresh game (the one before exited) at the menu. A start in the same JVM keeps the classes'
     * statics, so the screen state and the connection are put back as a new load of the MIDlet has them.
     */
    static void restart() throws Exception {
        GameHarness.stop();
        NetworkClient.getInstance().close();
        Game.currentState = 0;
        GameHarness.start("MainMidlet");
        awaitState(6);
    }

    /** The login screen (7) from the menu, focus on 登 陆 游 戏. */
    static void loginScreen() throws Exception {
        menu(0);
        awaitState(7);
        Thread.sleep(300); // the screen's widgets are built on its first paint
    }

    @Test public void a_splashReachesMenu() throws Exception {
        GameHarness.start("MainMidlet");
        awaitState(6);
        assertTrue(GameHarness.current() == Game.instance);
    }

    @Test public void b_registerChecksThenSends() throws Exception {
        menu(1);
        awaitState(13);
        GameHarness.keys("1234");
        GameHarness.gameKey(Canvas.DOWN); GameHarness.keys("23");
        GameHarness.gameKey(Canvas.DOWN); GameHarness.keys("5");
        GameHarness.key(GameHarness.SOFT_LEFT);
        assertEquals("密码不一样", message());
        assertEquals(13, Game.currentState);
        GameHarness.key(GameHarness.SOFT_RIGHT);
        menu(1);
        screen(13);
        tap(100, 80); screen(111); // the 注册 form
        GameHarness.fillText(0, ACCOUNT); GameHarness.fillText(1, PASSWORD);
        GameHarness.fillText(2, PASSWORD); GameHarness.fillText(3, PHONE);
        GameHarness.command("确定");
        StubServer.Packet p = GameHarness.server().waitFor(1, 5000);
        assertEquals(1, GameHarness.server().received().size());
        assertTrue(new String(p.payload, "UTF-8").contains(ACCOUNT));
        assertTrue(new String(p.payload, "UTF-8").contains(PHONE));
        GameHarness.awaitOrFail("the canvas back on the menu", () -> GameHarness.current() == Game.instance && Game.currentState == 6, 5000);
        assertEquals("注册成功！", message().trim());
        GameHarness.screenshot("register-form-done");
    }

    @Test public void c_helpAndAbout() throws Exception {
        menu(2);
        awaitState(19);
        GameHarness.key(GameHarness.SOFT_RIGHT);
        menu(4);
        awaitState(18);
        GameHarness.key(GameHarness.SOFT_RIGHT);
        awaitState(6);
    }

    @Test public void c2_changePassword() throws Exception {
        loginScreen();
        GameHarness.gameKey(Canvas.DOWN); GameHarness.gameKey(Canvas.FIRE); // 修 改 密 码
        awaitState(14);
        GameHarness.keys("1234");
        for (int i = 0; i < 3; i++) { GameHarness.gameKey(Canvas.DOWN); GameHarness.keys("23"); } // old, new, new again
        GameHarness.key(GameHarness.SOFT_LEFT);
        awaitState(7);
        assertTrue(new String(GameHarness.server().waitFor(12, 5000).payload, "UTF-8").contains(ACCOUNT));
        assertEquals("修改密码成功！", message().trim());
    }

    @Test public void c3_retrievePassword() throws Exception {
        Thread.sleep(300);
        GameHarness.gameKey(Canvas.DOWN); GameHarness.gameKey(Canvas.RIGHT); GameHarness.gameKey(Canvas.FIRE); // 取 回 密 码
        awaitState(16);
        GameHarness.keys("1234");
        GameHarness.gameKey(Canvas.DOWN); GameHarness.keys(PHONE);
        GameHarness.key(GameHarness.SOFT_LEFT);
        awaitState(7);
        assertNotNull(GameHarness.server().waitFor(13, 5000));
        assertEquals(0, Game.instance.accountStatus);
        assertTrue(Game.instance.hasFont);
        assertEquals(PASSWORD, Game.instance.password); // read after the account
        Thread.sleep(300);
        assertEquals("shown after the login screen's first paint", ACCOUNT, Game.instance.account);
        tap(120, 60); // closes the result panel
        GameHarness.key(GameHarness.SOFT_RIGHT); // 7 → 6
    }

    /** A screen builds its fields on its first frame, and a tap before that finds none. */
    static void screen(int s) throws Exception { awaitState(s); Thread.sleep(300); }

    /** Every account screen the menus name, by taps (soft buttons 4,290 / 183,290; menu rows 109+21i). */
    @Test public void c4_tapsReachAccountScreens() throws Exception {
        screen(6);
        tap(120, 130); screen(13);                    // 注册账号
        tap(100, 80); screen(111); GameHarness.command("取消"); screen(13);
        tap(10, 300);                                       // a tap submits the registration check
        assertEquals("不能有空项", message());
        tap(190, 300); screen(6);
        tap(120, 151); screen(19); tap(230, 245); screen(6);  // 游戏帮助, back by the corner
        tap(120, 193); screen(18); tap(190, 300); screen(6);  // 关于游戏
        tap(120, 119); screen(7);    // 登录游戏
        tap(60, 100); screen(110);
        GameHarness.fillText(0, ACCOUNT); GameHarness.fillText(1, PASSWORD); GameHarness.command("确定");
        screen(7);
        assertEquals(ACCOUNT, loginField(0));
        assertEquals(PASSWORD, loginField(1));
        tap(20, 170); screen(14);                       // 修 改 密 码
        tap(100, 80); screen(112); GameHarness.command("取消"); screen(14);
        tap(190, 300); screen(7);
        tap(130, 170); screen(16);                      // 取 回 密 码
        tap(100, 80); screen(113); GameHarness.command("取消"); screen(7);
        tap(130, 150); screen(13);                      // 注 册 帐 号
        tap(190, 300); screen(6);
    }

    @Test public void d_loginOpensServerList() throws Exception {
        login();
        StubServer.Packet p = GameHarness.server().waitFor(2, 5000);
        assertTrue(new String(p.payload, "UTF-8").contains(ACCOUNT));
        assertEquals(ACCOUNT, Game.accountName);
    }

    /** The two 保 存 boxes: the login wrote them with the account to "acount"; the login screen reads it back. */
    @Test public void d_saveBoxesRemember() throws Exception {
        RecordStoreManager.openStore("acount");
        assertArrayEquals(new byte[] {1, 1}, RecordStoreManager.getRecord("acount", 1));
        RecordStoreManager.closeStore("acount");
        GameHarness.key(GameHarness.SOFT_RIGHT); // 9 → 7
        awaitState(7); Thread.sleep(300);
        assertEquals(ACCOUNT, loginField(0));
        assertEquals(PASSWORD, loginField(1));
        tap(220, 125);                            // un-ticks the password's box
        tap(20, 150); awaitState(9);              // 登 陆 游 戏
        RecordStoreManager.openStore("acount");
        assertArrayEquals(new byte[] {1, 0}, RecordStoreManager.getRecord("acount", 1));
        assertEquals(ACCOUNT, new String(RecordStoreManager.getRecord("acount", 2), "UTF-8"));
        RecordStoreManager.closeStore("acount");
    }

    @Test public void e_exit() throws Exception {
        GameHarness.key(GameHarness.SOFT_RIGHT); // 9 → 7
        awaitState(7);
        GameHarness.key(GameHarness.SOFT_RIGHT); // 7 → 6
        menu(5);
        GameHarness.awaitOrFail("game thread stopped", () -> field(Game.instance, "gameThread") == null, 5000);
    }

    /** Job 35: 官方网站 asks the device to open the site, then the MIDlet exits. */
    @Test public void f_officialSite() throws Exception {
        restart();
        final String[] url = {null};
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) { if (text.indexOf("http://") > 0) url[0] = text; } });
        menu(3);
        GameHarness.awaitOrFail("game thread stopped", () -> field(Game.instance, "gameThread") == null, 5000);
        GameHarness.awaitOrFail("platformRequest", () -> url[0] != null, 5000);
    }

    /** Job 7: a client version the server doesn't serve gets the update notice; 确定 opens the download page and exits. */
    @Test public void g_updateClient() throws Exception {
        restart();
        String version = Game.version;
        Game.version = "1.0.0";
        try {
            loginScreen();
            GameHarness.gameKey(Canvas.UP); GameHarness.gameKey(Canvas.UP);
            GameHarness.keys("1234");
            GameHarness.gameKey(Canvas.DOWN); GameHarness.keys("23");
            GameHarness.gameKey(Canvas.DOWN); GameHarness.gameKey(Canvas.FIRE);
            GameHarness.awaitOrFail("update notice", () -> "新版客户端下载".equals(((javax.microedition.lcdui.Form) GameHarness.current()).getTitle()), 10000);
        } finally { Game.version = version; }
        GameHarness.command("确定");
        GameHarness.awaitOrFail("game thread stopped", () -> field(Game.instance, "gameThread") == null, 5000);
    }

    /** Job 3: 免注册体验游戏 logs in with an empty account and password; the trial account reaches the role list. */
    @Test public void h_playWithoutRegistering() throws Exception {
        restart();
        loginScreen();
        tap(100, 200);
        awaitState(9);
        assertEquals("", Game.accountName);
        assertEquals(0, GameHarness.server().waitFor(2, 5000).payload[3]); // the account string's length
        GameHarness.gameKey(Canvas.FIRE); GameHarness.gameKey(Canvas.FIRE); // zone, host
        awaitState(10);
    }

    /** After leaving the world by 退出游戏, the next login's server list opens collapsed and zone, host reach the roles, whose cards are drawn with the level. */
    @Test public void i_relogPicksServerAgain() throws Exception {
        RoleJobsTest.enterWorld();
        GameHarness.server().findRole("hero").level = 3;
        WorldJobsTest.menu(2, 0); // 退出游戏
        loginScreen();
        tap(100, 200);
        awaitState(9);
        Thread.sleep(300);
        GameHarness.screenshot("relog-servers");
        GameHarness.gameKey(Canvas.FIRE); GameHarness.gameKey(Canvas.FIRE); // zone, host
        awaitState(10);
        boolean drawn = GameHarness.await(() -> { // the name's text on the first card's bottom strip (13809284)
            java.awt.image.BufferedImage shot = GameHarness.screen();
            if ((shot.getRGB(28, 140) & 0xffffff) != 13809284) return false;
            for (int x = 40; x < 95; x++) for (int y = 137; y < 149; y++) if ((shot.getRGB(x, y) & 0xffffff) != 13809284) return true;
            return false; }, 5000);
        assertTrue("the role's name drawn on its card", drawn);
        assertEquals(3, Game.instance.characters[0].level);
    }
}
