import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The NPC jobs of screens.md §3 (15 talk, 16 quests, 17 shop, 18 bag) on one started game, in
 * order: the village chief of the stand-in server (shop NPC with one quest) stands right of the
 * hero's start, then the smith (19, with the stones of the bag as material) and the warehouse
 * keeper (21). Crafting (20) has no way in: nothing in the client sends 133. Last, the 木剑 is
 * worn from the bag (38).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NpcJobsTest {
    @AfterClass public static void stop() { GameHarness.stop(); }

    static void awaitState(int s) throws Exception { AccountJobsTest.awaitState(s); Thread.sleep(300); }

    /** The text of Game's message box (setWaitMessage). */
    static Object message() throws Exception { return field("loadingText"); }

    static Object field(String name) throws Exception {
        java.lang.reflect.Field f = Game.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(Game.instance);
    }

    /** The i16 after the packet type. */
    static int shortAt(StubServer.Packet p, int off) { return (short) (((p.payload[off] & 255) << 8) | (p.payload[off + 1] & 255)); }

    /** Walks right until the NPC `npc` (0 村长, 2 铁匠, 3 仓库管理员) is highlighted, then FIRE opens its dialogue (41). */
    static void talk(int npc) throws Exception {
        for (int i = 0; i < 80 && GameHud.getInstance().hoverIndex != npc; i++) { GameHarness.gameKey(Canvas.RIGHT); Thread.sleep(100); }
        GameHarness.gameKey(Canvas.RIGHT); // a step into the NPC's reach
        Thread.sleep(500);
        // the hero reads keys once a frame: a short press may fall between two frames
        for (int i = 0; i < 4 && Game.currentState == 30; i++) { GameHarness.gameKey(Canvas.FIRE); Thread.sleep(700); }
        awaitState(41);
    }

    /** Opens the world's tab-0 menu and moves to the row `index` (0 地图, 1 任务 … 4 道具), FIRE. */
    static void menu(int index) throws Exception {
        GameHarness.key(GameHarness.SOFT_LEFT);
        for (int i = 0; i < 6 && Game.instance.listIndex2 != index; i++) GameHarness.gameKey(Canvas.UP);
        GameHarness.gameKey(Canvas.FIRE);
    }

    @Test public void a_talkToNpc() throws Exception {
        RoleJobsTest.enterWorld();
        talk(0);
        assertEquals("村长", GameHud.getInstance().getHoveredNpc().name);
    }

    @Test public void b_acceptQuest() throws Exception {
        GameHarness.gameKey(Canvas.FIRE); // 任务
        awaitState(42);
        GameHarness.gameKey(Canvas.FIRE); // 清除史莱姆(可接受) → details (43)
        awaitState(55);
        assertEquals(1, shortAt(GameHarness.server().waitFor(43, 1000), 2));
        assertEquals("清除史莱姆", Game.instance.actionPanel.getTitle());
        GameHarness.gameKey(Canvas.FIRE); // 接受
        assertEquals(1, shortAt(GameHarness.server().waitFor(44, 5000), 2));
        awaitState(30);
        assertEquals(2, GameHud.getInstance().npcs[0].menu.getFlag(0)); // 未完成
    }

    @Test public void c_abandonQuest() throws Exception {
        menu(1); // 任务: the own quests (45)
        awaitState(43);
        GameHarness.gameKey(Canvas.FIRE);
        awaitState(44);
        GameHarness.gameKey(Canvas.FIRE); // 放弃 → 你要放弃清除史莱姆吗？
        Thread.sleep(300);
        GameHarness.gameKey(Canvas.FIRE); // 确定
        assertEquals(1, shortAt(GameHarness.server().waitFor(46, 5000), 2));
        awaitState(30);
        assertEquals("你放弃了任务清除史莱姆", message());
        assertEquals(1, GameHud.getInstance().npcs[0].menu.getFlag(0)); // 可接受 again
    }

    @Test public void d_buy() throws Exception {
        talk(0);
        GameHarness.gameKey(Canvas.DOWN); GameHarness.gameKey(Canvas.FIRE); // 购买 (47)
        awaitState(50);
        GameHarness.gameKey(Canvas.FIRE); // 红药水: quantity form 51
        GameHarness.command("确定"); // an empty count keeps the form
        assertEquals(51, Game.currentState);
        GameHarness.fillText(0, "9"); GameHarness.command("确定");
        awaitState(50);
        GameHarness.key(GameHarness.SOFT_LEFT); // 9 × 40 > 200
        Thread.sleep(300);
        assertEquals("金钱不足", message());
        assertNull(GameHarness.server().waitFor(49, 300));
        GameHarness.key(GameHarness.SOFT_RIGHT);
        awaitState(41);
        GameHarness.gameKey(Canvas.DOWN); GameHarness.gameKey(Canvas.FIRE);
        awaitState(50);
        GameHarness.gameKey(Canvas.DOWN); GameHarness.gameKey(Canvas.RIGHT); // 蓝药水's details (48 → 46)
        awaitState(46);
        assertEquals(2, shortAt(GameHarness.server().waitFor(48, 1000), 10)); // i64 npc, i16 itemId
        assertEquals("蓝药水", Game.instance.chatState.selectedItem.itemName);
        GameHarness.key(GameHarness.SOFT_RIGHT);
        awaitState(50);
        GameHarness.gameKey(Canvas.UP);
        GameHarness.gameKey(Canvas.FIRE);
        GameHarness.fillText(0, "2"); GameHarness.command("确定");
        awaitState(50);
        GameHarness.key(GameHarness.SOFT_LEFT);
        StubServer.Packet p = GameHarness.server().waitFor(49, 5000);
        assertArrayEquals(new int[]{1, 1, 2}, new int[]{shortAt(p, 2), shortAt(p, 4), shortAt(p, 6)}); // 1 row: 红药水 × 2
        GameHarness.awaitOrFail("gold", () -> Game.instance.currentPlayer.gold == 120, 5000);
        assertEquals(7, Game.instance.currentPlayer.bag[0].count); // 5 at start + 2
    }

    @Test public void e_sell() throws Exception {
        GameHarness.key(GameHarness.SOFT_RIGHT);
        awaitState(41);
        GameHarness.gameKey(Canvas.DOWN); GameHarness.gameKey(Canvas.DOWN); GameHarness.gameKey(Canvas.FIRE); // 出售
        awaitState(50);
        for (int i = 0; i < 2; i++) { // one 红药水 (of 7, bag cell 0), the 技能书 (cell 1)
            if (i > 0) GameHarness.gameKey(Canvas.DOWN);
            GameHarness.gameKey(Canvas.FIRE);
            GameHarness.fillText(0, "1"); GameHarness.command("确定");
            awaitState(50);
        }
        GameHarness.key(GameHarness.SOFT_LEFT);
        assertNotNull(GameHarness.server().waitFor(50, 5000));
        awaitState(30);
        assertEquals(160, Game.instance.currentPlayer.gold);
        assertEquals(6, Game.instance.currentPlayer.bag[0].count);
        assertNull(Game.instance.currentPlayer.bag[1]); // the cell each sold item had
    }

    @Test public void f_dropFromBag() throws Exception {
        menu(4); // 道具
        awaitState(33);
        GameHarness.key(GameHarness.SOFT_LEFT); // 丢弃 → form 58
        awaitState(58);
        GameHarness.fillText(0, "99"); GameHarness.command("确定");
        assertEquals("数量不够！", ((Alert) GameHarness.current()).getString());
        assertNull(GameHarness.server().waitFor(30, 300));
        Thread.sleep(2300); // the alert returns to the form
        GameHarness.fillText(0, "-1"); GameHarness.command("确定");
        assertEquals("数量不够！", ((Alert) GameHarness.current()).getString());
        Thread.sleep(2300);
        GameHarness.fillText(0, "2"); GameHarness.command("确定");
        StubServer.Packet p = GameHarness.server().waitFor(30, 5000);
        assertEquals(-2, p.payload[13]); // i64 serial, i32 -count
        awaitState(33);
        assertEquals(4, Game.instance.currentPlayer.bag[0].count);
        for (int i = 0; i < 3; i++) GameHarness.gameKey(Canvas.RIGHT); // the 强化石, a material: FIRE uses nothing
        final int used = ShortcutJobsTest.sent(30);
        GameHarness.gameKey(Canvas.FIRE);
        Thread.sleep(500);
        assertEquals(used, ShortcutJobsTest.sent(30));
        assertEquals(3, Game.instance.currentPlayer.bag[3].count);
    }

    @Test public void g_forge() throws Exception {
        GameHarness.key(GameHarness.SOFT_RIGHT);
        awaitState(30);
        talk(2);
        GameHarness.gameKey(Canvas.FIRE); // 升级装备: the equipment of the bag
        awaitState(115);
        GameHarness.gameKey(Canvas.FIRE); // 木剑 → 135 action 1 → the stones (116)
        awaitState(116);
        GameHarness.key(GameHarness.SOFT_LEFT); // upgrade with no stones added: refused, the bag as it was
        GameHarness.awaitOrFail("refused", () -> "强化石数量不足".equals(field("noticeText")), 5000);
        GameHarness.awaitOrFail("the bag again", () -> Game.instance.currentPlayer.bag[3] != null && Game.instance.currentPlayer.bag[3].count == 3, 5000);
        GameHarness.gameKey(Canvas.FIRE); // 强化石 (3 in the bag): how many (form 121)
        awaitState(121);
        GameHarness.fillText(0, "4"); GameHarness.command("确定");
        assertEquals("强化石数量不足", ((Alert) GameHarness.current()).getString());
        Thread.sleep(2300); // the alert returns to the form
        GameHarness.fillText(0, "200"); GameHarness.command("确定");
        assertEquals("强化石数量不足", ((Alert) GameHarness.current()).getString());
        Thread.sleep(2300);
        GameHarness.fillText(0, "2"); GameHarness.command("确定");
        awaitState(116);
        GameHarness.key(GameHarness.SOFT_LEFT); // upgrade with 2 stones: 135 action 2
        GameHarness.awaitOrFail("result", () -> "恭喜您，升级装备成功！".equals(field("noticeText")), 5000);
        GameHarness.awaitOrFail("the bag asked for again", () -> {
            java.util.List l = GameHarness.server().received();
            return ((StubServer.Packet) l.get(l.size() - 1)).type == 23; }, 5000);
        assertEquals("木剑", Game.instance.chatState.itemInfo.itemName);
        GameHarness.awaitOrFail("2 stones used", () -> Game.instance.currentPlayer.bag[3] != null && Game.instance.currentPlayer.bag[3].count == 1, 5000);
        assertEquals(GameHarness.server().findRole("hero").gold, Game.instance.currentPlayer.gold); // no fee the client is not told of
    }

    @Test public void h_warehouse() throws Exception {
        GameHarness.key(GameHarness.SOFT_RIGHT);
        awaitState(115);
        GameHarness.key(GameHarness.SOFT_RIGHT);
        awaitState(41);
        GameHarness.key(GameHarness.SOFT_RIGHT);
        awaitState(30);
        talk(3);
        GameHarness.gameKey(Canvas.FIRE); // 进入仓库 (154) → the depots (-6)
        awaitState(-6);
        GameHarness.gameKey(Canvas.FIRE); // 仓库1 (153) → depot and bag (-5)
        awaitState(-5);
        long serial = Game.instance.currentPlayer.bag[0].serialNumber;
        GameHarness.gameKey(Canvas.FIRE); // store the first bag item (151)
        assertNotNull(GameHarness.server().waitFor(151, 5000));
        GameHarness.awaitOrFail("stored", () -> Game.instance.currentPlayer.storage[0] != null, 5000);
        assertEquals(serial, Game.instance.currentPlayer.storage[0].serialNumber);
        assertNull(Game.instance.currentPlayer.bag[0]);
    }

    /** 16: 清除史莱姆 done (as after three kills) is completed at the chief (52); the reply brings his quests: none left to offer. */
    @Test public void i_completeQuest() throws Exception {
        for (int i = 0; i < 3 && Game.currentState != 30; i++) { GameHarness.key(GameHarness.SOFT_RIGHT); Thread.sleep(300); }
        StubServer.Role hero = GameHarness.server().findRole("hero");
        hero.quests.addElement(Integer.valueOf(StubServer.QUEST)); hero.kills = StubServer.QUEST_KILLS;
        WorldJobsTest.relog(); // the village's NPCs again (40), the chief's quest 可完成
        Game.instance.currentPlayer.setPosX(GameHud.getInstance().npcs[0].pixelX - 32);
        talk(0);
        GameHarness.gameKey(Canvas.FIRE); // 任务
        awaitState(42);
        assertEquals(3, GameHud.getInstance().npcs[0].menu.getFlag(0));
        GameHarness.gameKey(Canvas.FIRE); // 清除史莱姆(可完成)
        assertNotNull(GameHarness.server().waitFor(52, 5000));
        awaitState(30);
        assertNull(GameHud.getInstance().npcs[0].menu); // none left
    }

    /** 38 (after the smith, who forges the 木剑 of the bag): FIRE on it wears it (C->S 25) and the world is drawn with it; after a relog it is worn, not in the bag. */
    @Test public void j_wearFromBag() throws Exception {
        menu(4); // 道具
        awaitState(33);
        PlayerCharacter hero = Game.instance.currentPlayer;
        MailScreen screen = Game.instance.chatState;
        for (int i = 0; i < 24 && (hero.bag[screen.getSelectedBagSlot()] == null || !"木剑".equals(hero.bag[screen.getSelectedBagSlot()].itemName)); i++) GameHarness.gameKey(Canvas.RIGHT);
        GameHarness.gameKey(Canvas.FIRE);
        assertNotNull(GameHarness.server().waitFor(25, 3000));
        assertNull(hero.bag[screen.getSelectedBagSlot()]);
        GameHarness.key(GameHarness.SOFT_RIGHT);
        awaitState(30);
        final javax.microedition.lcdui.Image frame = javax.microedition.lcdui.Image.createImage(240, 320);
        final int[] hp = new int[1];
        GameHarness.callOnEventThread(() -> { Game.instance.paint(frame.getGraphics()); frame.getRGB(hp, 0, 1, 53, 3, 1, 1); });
        assertEquals("the HUD's HP bar (worn on another part, the portrait's, the gear's draw throws first)", 16731657, hp[0] & 0xffffff);
        assertTrue("the weapon's art (its pack)", hero.avatarHeadFrames15.length > 0);
        WorldJobsTest.relog();
        PlayerCharacter again = Game.instance.currentPlayer; // a new one at world entry
        GameHarness.awaitOrFail("worn", () -> again.equipment[8] != null && "木剑".equals(again.equipment[8].itemName), 5000);
        for (int i = 0; i < again.bag.length; i++) assertTrue("not in the bag", again.bag[i] == null || !"木剑".equals(again.bag[i].itemName));
    }
}
