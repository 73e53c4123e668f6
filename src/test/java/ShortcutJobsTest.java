import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 13, the shortcut bar, on one started game in order: a potion from the bag (33) and the skill
 * from 技能 (35) go on the bar and are used after a relog; 系统设置 (36) switches the monster names
 * and the numeric scheme; in that scheme '*' then a digit uses the digit's slot. On the way, job
 * 39: the 技能书 of the bag teaches 旋风斩, and a second one is refused.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShortcutJobsTest {
    @BeforeClass public static void start() throws Exception { RoleJobsTest.enterWorld(); Thread.sleep(500); }
    @AfterClass public static void stop() { GameHarness.stop(); }

    static PlayerCharacter hero() { return Game.instance.currentPlayer; }

    @Test public void a_putOnBarAndUse() throws Exception {
        WorldJobsTest.menu(0, 4); // 道具
        AccountJobsTest.awaitState(33);
        GameHarness.key('1'); // the 红药水 on slot 1
        assertNotNull(GameHarness.server().waitFor(34, 3000));
        GameHarness.gameKey(Canvas.RIGHT); // the 技能书: no potion
        GameHarness.key('3');
        GameHarness.screenshot("bag");
        assertNull(hero().activeEffects[2]);
        GameHarness.gameKey(Canvas.FIRE); // job 39: read, it teaches the skill its record names (27)
        GameHarness.awaitOrFail("你学会了旋风斩", () -> hero().skills.length == 2 && hero().skills[1].skillNumber == StubServer.BOOK_SKILL, 5000);
        GameHarness.key(GameHarness.SOFT_RIGHT);
        WorldJobsTest.menu(0, 3); // 技能
        AccountJobsTest.awaitState(35);
        GameHarness.key('2'); // 重击 on slot 2
        GameHarness.screenshot("skills");
        GameHarness.key(GameHarness.SOFT_RIGHT);
        AccountJobsTest.awaitState(30);
        GameHarness.server().findRole("hero").hp = 40; // hurt, so the potion shows
        GameHarness.server().findRole("hero").prof = 1; // a warrior: his skill is a melee action
        StubServer.put(GameHarness.server().findRole("hero"), new StubServer.Item(999999L, 4, 1)); // a second 技能书, in the cell of the first
        WorldJobsTest.relog();
        GameHarness.awaitOrFail("the bar", () -> hero().activeEffects[0] != null && hero().activeEffects[1] != null, 5000);
        assertEquals("红药水", ((ItemInfo) hero().activeEffects[0].target).itemName);
        assertEquals("重击", ((Skill) hero().activeEffects[1].target).skillName);
        Thread.sleep(1000);
        final int count = hero().bag[0].count;
        GameHarness.key('1');
        GameHarness.awaitOrFail("drunk", () -> hero().hp == 90 && hero().bag[0].count == count - 1, 5000);
        final int mp = hero().mp;
        GameHarness.tap(73, 245); // the second bar cell
        assertNotNull(GameHarness.server().waitFor(28, 3000));
        GameHarness.awaitOrFail("cast", () -> hero().mp == mp - 5, 5000);
        GameHarness.awaitOrFail("idle", () -> hero().state == 0, 3000);
        pressUntil("drunk again", '1', () -> GameHarness.await(() -> hero().hp == 100, 1000)); // the potion's reply (164) carries the server's MP
        assertEquals("the skill's MP stays taken", mp - 5, hero().mp);
        WorldJobsTest.menu(0, 4); // 道具: the second 技能书 is refused and kept
        AccountJobsTest.awaitState(33);
        GameHarness.gameKey(Canvas.RIGHT);
        final int used = sent(30);
        GameHarness.gameKey(Canvas.FIRE);
        assertEquals("你已经学过了这个技能", NpcJobsTest.message());
        Thread.sleep(300);
        assertEquals(used, sent(30));
        assertEquals("技能书", hero().bag[1].itemName);
        for (int i = 0; i < 3 && Game.currentState != 30; i++) { GameHarness.key(GameHarness.SOFT_RIGHT); Thread.sleep(300); }
    }

    static int sent(int type) {
        int n = 0;
        for (Object p : GameHarness.server().received()) if (((StubServer.Packet) p).type == type) n++;
        return n;
    }

    /** Presses the key until the condition holds (at most ten times). */
    static void pressUntil(String what, int key, GameHarness.Condition c) throws Exception {
        for (int i = 0; i < 10 && !c.holds(); i++) GameHarness.key(key);
        assertTrue(what, c.holds());
    }

    @Test public void b_schemeSwitch() throws Exception {
        Thread.sleep(1000);
        WorldJobsTest.menu(2, 5); // 系统设置
        AccountJobsTest.awaitState(36);
        boolean names = Game.instance.getFlag(17);
        GameHarness.gameKey(Canvas.FIRE); // 怪物名称 switched
        assertEquals(!names, Game.instance.getFlag(17));
        GameHarness.tap(names ? 212 : 127, 75); // and back by a tap on its box
        assertEquals(names, Game.instance.getFlag(17));
        GameHarness.gameKey(Canvas.DOWN);
        GameHarness.gameKey(Canvas.RIGHT); // 数字键操作 开
        assertFalse(Game.instance.getFlag(28));
        GameHarness.screenshot("settings");
        GameHarness.key(GameHarness.SOFT_RIGHT);
        AccountJobsTest.awaitState(30);
        Thread.sleep(500);
        final int x0 = hero().getPosX();
        pressUntil("6 walks right", '6', () -> hero().getPosX() > x0);
        GameHarness.awaitOrFail("idle", () -> hero().state == 0, 3000);
        final int x1 = hero().getPosX();
        pressUntil("4 walks left", '4', () -> hero().getPosX() < x1);
        GameHarness.awaitOrFail("idle", () -> hero().state == 0, 3000);
        final int y0 = hero().getPosY();
        final int[] top = {y0};
        Thread watch = new Thread() { public void run() {
            for (int i = 0; i < 300; i++) { top[0] = Math.min(top[0], hero().getPosY()); try { Thread.sleep(10); } catch (InterruptedException e) { } } } };
        watch.start();
        pressUntil("2 jumps", '2', () -> top[0] < y0);
        watch.join();
        GameHarness.awaitOrFail("landed", () -> hero().state == 0 && hero().getPosY() == y0, 5000);
        final int attacks = sent(162);
        pressUntil("5 attacks", '5', () -> GameHarness.await(() -> sent(162) > attacks, 1000));
    }

    @Test public void c_starThenDigit() throws Exception {
        GameHarness.awaitOrFail("idle", () -> hero().state == 0, 3000);
        final int count = hero().bag[0].count, drunk = sent(30), y0 = hero().getPosY();
        GameHarness.key(GameHarness.KEY_STAR);
        GameHarness.key('1');
        GameHarness.awaitOrFail("slot 1 used", () -> sent(30) == drunk + 1 && hero().bag[0].count == count - 1, 5000);
        assertEquals("no jump with the digit", 0, hero().state);
        assertEquals(y0, hero().getPosY());
    }
}
