import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * Job 28 of screens.md §3, buy at another player's stall: the stand-in puts a seller with a
 * password-locked stall next to the hero in the village (a map where players keep stalls), and
 * packs up while the hero still browses it.
 */
public class StallBuyJobsTest {
    @AfterClass public static void stop() { GameHarness.stop(); }

    static void password(String pw) throws Exception {
        WorldJobsTest.hold(Canvas.FIRE, 200); // on the stall owner
        AccountJobsTest.awaitState(72);
        GameHarness.fillText(0, pw);
        GameHarness.command("确定");
    }

    @Test public void buyAtAStall() throws Exception {
        RoleJobsTest.enterWorld();
        Thread.sleep(1500);
        StubServer server = GameHarness.server();
        PlayerCharacter hero = Game.instance.currentPlayer;
        int gold = hero.gold;
        StubServer.Role seller = server.openStall("seller", 1, hero.getPosX() + 20, hero.getPosY(), new int[][] {{2, 3, 7}}, "abc");
        GameHarness.awaitOrFail("the seller's stall", () -> hero.nearbyPlayerIndex >= 0, 5000);
        password("bad");
        GameHarness.awaitOrFail("wrong password", () -> "摆摊密码错误".equals(AccountJobsTest.message()), 5000);
        GameHarness.awaitOrFail("message closed", () -> AccountJobsTest.message() == null, 5000);
        Thread.sleep(500);
        password("abc"); // the right one
        AccountJobsTest.awaitState(62);
        assertEquals(1, Game.instance.chatState.items.size());
        GameHarness.gameKey(Canvas.FIRE); // buy the first row
        AccountJobsTest.awaitState(71);
        GameHarness.fillText(0, "-1");
        GameHarness.command("确定");
        assertEquals("数量不够！", ((javax.microedition.lcdui.Alert) GameHarness.current()).getString());
        Thread.sleep(2300); // the alert returns to the form
        GameHarness.fillText(0, "2");
        GameHarness.command("确定");
        GameHarness.awaitOrFail("confirm popup", () -> Game.instance.actionPending && GameHarness.current() == Game.instance, 5000);
        Thread.sleep(300);
        GameHarness.key(GameHarness.SOFT_LEFT); // 确定
        assertNotNull(server.waitFor(66, 3000));
        GameHarness.awaitOrFail("bought", () -> hero.gold == gold - 14, 5000);
        assertEquals(1, ((StubServer.Item) seller.stall.elementAt(0)).count);
        assertEquals(1, ((ItemInfo) Game.instance.chatState.items.elementAt(0)).version);
        AccountJobsTest.awaitState(62);
        GameHarness.screenshot("stallbuy");
        server.closeStall(seller); // the owner packs up while the hero browses
        AccountJobsTest.awaitState(30);
        assertEquals("摊主已经收摊了", AccountJobsTest.message());
    }
}
