import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The world screen's menus (state 30): the left soft key (or the left corner) brings up the four
 * bottom-bar tabs, each with its pop-up list; a confirmed row opens the screen it names. One
 * started game, entered into the world once.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldMenuTest {
    @BeforeClass public static void world() throws Exception { RoleJobsTest.enterWorld(); Thread.sleep(500); }
    @AfterClass public static void stop() { GameHarness.stop(); }

    /** Right soft key (or the right corner) on the opened screen, back to the map. */
    static void back(boolean tap) throws Exception {
        if (tap) GameHarness.tap(225, 245); else GameHarness.key(GameHarness.SOFT_RIGHT);
        AccountJobsTest.awaitState(30);
        Thread.sleep(300);
    }

    @Test public void a_byKeys() throws Exception {
        // tab 2 (two tabs right), up from its lowest row 退出游戏 to 游戏帮助
        GameHarness.key(GameHarness.SOFT_LEFT);
        GameHarness.gameKey(Canvas.RIGHT); GameHarness.gameKey(Canvas.RIGHT);
        for (int i = 0; i < 4; i++) GameHarness.gameKey(Canvas.DOWN);
        GameHarness.key(GameHarness.SOFT_LEFT);
        AccountJobsTest.awaitState(19);
        back(false);
        // tab 0 (after its list was drawn once) opens with its top row (道具) picked; down three
        // rows to 任务: send 45, reply → 43
        GameHarness.key(GameHarness.SOFT_LEFT);
        for (int i = 0; i < 3; i++) GameHarness.gameKey(Canvas.DOWN);
        GameHarness.gameKey(Canvas.FIRE);
        assertNotNull(GameHarness.server().waitFor(45, 5000));
        AccountJobsTest.awaitState(43);
        back(false);
    }

    @Test public void b_byTaps() throws Exception {
        // left corner → tabs; tab cell 1 (46 px cells from x 27); row 0 (周围玩家) just above the bar
        GameHarness.tap(10, 245);
        GameHarness.tap(27 + 46 + 20, 245);
        GameHarness.tap(73 + 25, 226);
        AccountJobsTest.awaitState(65);
        back(true);
        // tab 2, row 4 (个人设置): rows are 20 px, stacked upwards from y 236
        GameHarness.tap(10, 245);
        GameHarness.tap(27 + 92 + 20, 245);
        GameHarness.tap(123 + 25, 226 - 4 * 20);
        AccountJobsTest.awaitState(60);
        back(true);
    }

    /** The strings the status panel (45) draws, one a line (the rest of the drawing goes nowhere). */
    static String drawn45() throws Exception {
        final StringBuffer drawn = new StringBuffer();
        GameHarness.callOnEventThread(() -> Game.instance.chatState.drawState45(new Graphics() {
            public void drawString(String s, int x, int y, int anchor) { drawn.append(s).append('\n'); }
            public void setColor(int c) { }
            public void fillRect(int x, int y, int w, int h) { }
            public void drawLine(int x, int y, int x2, int y2) { }
            public void drawImage(javax.microedition.lcdui.Image i, int x, int y, int a) { } }));
        return drawn.toString();
    }

    @Test public void c_status() throws Exception {
        WorldJobsTest.menu(0, 2); // 状态
        AccountJobsTest.awaitState(45);
        StubServer.Role hero = GameHarness.server().findRole("hero");
        assertTrue(drawn45().indexOf("\n玩家等级" + hero.level + "\n") > 0);
        for (int i = 0; i < 25; i++) GameHarness.gameKey(Canvas.DOWN); // to the last row
        assertTrue(drawn45().indexOf("\n玩家金钱：" + hero.gold + "\n") > 0);
        back(false);
    }
}
