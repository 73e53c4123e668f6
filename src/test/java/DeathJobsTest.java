import static org.junit.Assert.*;

import java.util.List;
import javax.microedition.lcdui.Canvas;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * Job 34 of screens.md §3, die and revive: in the second map the hero attacks monsters that strike
 * back (S->C 185) until his HP is 0; the body lands and the death screen 53 tells the server (10
 * with status bits 8); a tap on the left corner (复活) revives him (160 standing) and the stand-in
 * puts him back on his revive point in the first map.
 */
public class DeathJobsTest {
    @AfterClass public static void stop() { GameHarness.stop(); }

    static PlayerCharacter hero() { return Game.instance.currentPlayer; }

    static Monster living() {
        for (int i = 0; i < Game.instance.monsters.size(); i++)
            if (!((Monster) Game.instance.monsters.elementAt(i)).isDead()) return (Monster) Game.instance.monsters.elementAt(i);
        return null;
    }

    /** The first packet of the type the stand-in received from the n-th on whose byte at index is value (or null). */
    static StubServer.Packet received(int from, int type, int index, int value) {
        List l = GameHarness.server().received();
        for (int i = from; i < l.size(); i++) {
            StubServer.Packet p = (StubServer.Packet) l.get(i);
            if (p.type == type && p.payload[index] == value) return p;
        }
        return null;
    }

    @Test public void dieAndRevive() throws Exception {
        RoleJobsTest.enterWorld();
        new WorldJobsTest().a_changeMapThroughPortal();
        for (int i = 0; i < 80 && Game.currentState != 53; i++) { // keep near a living monster, facing it, and attack
            Monster m = living();
            WorldJobsTest.hold(m.posX > hero().getPosX() + 60 || (m.posX > hero().getPosX() && hero().direction == 0) ? Canvas.RIGHT
                    : m.posX < hero().getPosX() && hero().direction == 1 ? Canvas.LEFT : Canvas.FIRE, 200);
        }
        AccountJobsTest.awaitState(53);
        assertEquals(0, hero().hp);
        final int dead = GameHarness.server().received().size();
        GameHarness.awaitOrFail("the death screen told", () -> received(dead, 10, 3, 8) != null, 5000); // status bits 8
        GameHarness.screenshot("dead");
        GameHarness.tap(10, 245); // 复活
        GameHarness.awaitOrFail("revived", () -> received(dead, 160, 2, 0) != null, 5000); // standing
        GameHarness.awaitOrFail("on the revive point", () -> received(dead, 11, 9, (byte) 1041) != null // i64 map id 1041, the village
                && Game.currentState == 30 && hero().mapId == 1041, 15000);
        assertEquals(hero().maxHp / 10, hero().hp);
    }
}
