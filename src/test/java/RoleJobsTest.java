import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The role jobs of screens.md §3 (9 create, 10 delete, 11 enter the world) on one started game,
 * in order. enterWorld() is the shared path from a fresh start to the map (state 30).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoleJobsTest {
    @AfterClass public static void stop() { GameHarness.stop(); }

    /** From the menu: register, log in, choose the first server; ends at the role list (10). */
    static void toRoleList() throws Exception {
        AccountJobsTest.register();
        AccountJobsTest.login();
        Thread.sleep(300);
        GameHarness.gameKey(Canvas.FIRE); // opens the zone's hosts
        GameHarness.gameKey(Canvas.FIRE); // the first host
        AccountJobsTest.awaitState(10);
        Thread.sleep(300);
    }

    /** Job 9 on the role list with the first card focused and empty: job, gender, name "hero". */
    static void createRole() throws Exception {
        Thread.sleep(300);
        GameHarness.gameKey(Canvas.FIRE);
        AccountJobsTest.awaitState(11);
        GameHarness.gameKey(Canvas.RIGHT);                                    // 职业 → the second job
        GameHarness.gameKey(Canvas.DOWN); GameHarness.gameKey(Canvas.RIGHT); // 性别 → 女
        GameHarness.gameKey(Canvas.FIRE);
        AccountJobsTest.awaitState(12);
        GameHarness.fillText(0, "hero");
        GameHarness.command("确定");
        AccountJobsTest.awaitState(10);
        Thread.sleep(300);
    }

    /**
     * Starts the game and goes the player's way into the world: register, log in, first server,
     * a new role "hero" in the first slot, 进入游戏. Returns when the map is shown (state 30) with
     * Game.instance.currentPlayer on it. Shares the started game (and its stub server) of the JVM.
     */
    static void enterWorld() throws Exception {
        GameHarness.start("MainMidlet");
        if (Game.currentState != 10) toRoleList();
        if (Game.instance.characters[0] == null) createRole();
        Thread.sleep(300);
        GameHarness.gameKey(Canvas.FIRE); // on the first card: enter
        AccountJobsTest.awaitState(30);
    }

    @Test public void a_createRole() throws Exception {
        GameHarness.start("MainMidlet");
        toRoleList();
        createRole();
        String p = new String(GameHarness.server().waitFor(4, 5000).payload, "UTF-8");
        assertTrue(p.contains("hero"));
        assertEquals("hero", Game.instance.characters[0].displayName);
        assertEquals(2, Game.instance.characters[0].avatarVariant);
    }

    /** Server list, role list, create role and the delete form by taps (soft buttons 4,290 / 183,290). */
    @Test public void a_tapsReachRoleScreens() throws Exception {
        AccountJobsTest.tap(190, 300); AccountJobsTest.awaitState(9);              // back to the servers
        AccountJobsTest.tap(10, 300); AccountJobsTest.tap(10, 300);                  // zone, host
        AccountJobsTest.awaitState(10); Thread.sleep(300);
        AccountJobsTest.tap(170, 100);                                               // the second card
        assertEquals(1, Game.instance.selectedSlot);
        AccountJobsTest.tap(60, 100);                                                // the first card
        assertEquals(0, Game.instance.selectedSlot);
        GameHarness.gameKey(Canvas.RIGHT);                                           // focus on the empty card
        GameHarness.callOnEventThread(() -> { Game.instance.pointerPressed(10, 300); Game.instance.pointerPressed(190, 300); });
        assertEquals("in and out of 创建角色 before its first frame", 10, Game.currentState); Thread.sleep(300);
        GameHarness.gameKey(Canvas.RIGHT);
        AccountJobsTest.tap(10, 300); AccountJobsTest.awaitState(11);
        AccountJobsTest.tap(10, 300); AccountJobsTest.awaitState(12);
        GameHarness.command("取消"); AccountJobsTest.awaitState(11);
        AccountJobsTest.tap(190, 300); AccountJobsTest.awaitState(10);
        GameHarness.gameKey(Canvas.LEFT);
        for (int i = 0; i < 3; i++) GameHarness.gameKey(Canvas.DOWN);              // 删除角色
        GameHarness.gameKey(Canvas.FIRE); Thread.sleep(300);
        AccountJobsTest.tap(100, 185); AccountJobsTest.awaitState(126);              // the phone field
        GameHarness.command("取消"); AccountJobsTest.awaitState(10);
        AccountJobsTest.tap(190, 300); AccountJobsTest.awaitState(9);
        AccountJobsTest.tap(10, 300); AccountJobsTest.tap(10, 300);
        AccountJobsTest.awaitState(10); Thread.sleep(300);
    }

    /** 删除角色 on the first card with the phone typed; the countdown sends 5. */
    static void deleteRole(String phone) throws Exception {
        for (int i = 0; i < 3; i++) GameHarness.gameKey(Canvas.DOWN); // card → 进入游戏 → 创建角色 → 删除角色
        GameHarness.gameKey(Canvas.FIRE);
        // the phone field takes letters too: a digit is the last of its key's multi-tap letters
        String[] taps = {"0", "1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
        for (char d : phone.toCharArray())
            for (int i = 0; i < taps[d - '0'].length(); i++) GameHarness.key(d);
        GameHarness.gameKey(Canvas.FIRE); // starts the countdown
    }

    @Test public void b_deleteRole() throws Exception {
        deleteRole("9186427531"); // a wrong phone: refused, back on the list with the role
        assertTrue(new String(GameHarness.server().waitFor(5, 10000).payload, "UTF-8").contains("9186427531"));
        GameHarness.awaitOrFail("refused", () -> Game.currentState == 10 && "数据错误！".equals(msg()), 15000);
        assertEquals("hero", Game.instance.characters[0].displayName);
        Thread.sleep(300);
        deleteRole(AccountJobsTest.PHONE);
        GameHarness.awaitOrFail("deleted", () -> Game.currentState == 10 && Game.instance.characters[0] == null, 15000);
    }

    static String msg() { try { return AccountJobsTest.message(); } catch (Exception e) { return null; } }

    @Test public void c_enterWorld() throws Exception {
        enterWorld();
        StubServer s = GameHarness.server();
        int[] chain = {6, 7, 16, 71, 17, 18, 40, 190}; // enter, role data, map images/data, NPCs, start
        for (int i = 0; i < chain.length; i++) assertNotNull("C>S " + chain[i], s.waitFor(chain[i], 5000));
        assertEquals("hero", Game.instance.currentPlayer.displayName);
        assertEquals(2, Game.instance.currentPlayer.avatarVariant);
        assertNotNull(Game.instance.currentPlayer.effectList); // the mage's class set is loaded
        GameHarness.screenshot("world");
    }
}
