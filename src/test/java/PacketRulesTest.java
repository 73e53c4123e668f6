import static org.junit.Assert.*;

import java.lang.reflect.Method;
import javax.microedition.lcdui.TextField;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Packets built from and parsed into the game's state, the account form checks, item limits. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PacketRulesTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.start("MainMidlet");
        GameHarness.awaitOrFail("no menu", () -> Game.currentState == 6, 15000);
    }

    @AfterClass
    public static void stopGame() {
        GameHarness.stop();
    }

    /** Builds packet n and checks its leading type short. */
    private static DataBuffer built(int n) {
        DataBuffer in = new DataBuffer(ContactSync.buildPacket(n));
        assertEquals(n, in.readShort());
        return in;
    }

    private static void assertEnd(DataBuffer in) {
        assertEquals(0, in.readBytes(0x7fff).length);
    }

    private static void reply(int cmd, int result, DataBuffer payload) {
        DataBuffer out = new DataBuffer();
        out.writeShort(cmd);
        out.writeShort(result);
        byte[] p = payload.toByteArray();
        byte[] head = out.toByteArray(), all = new byte[head.length + p.length];
        System.arraycopy(head, 0, all, 0, 4);
        System.arraycopy(p, 0, all, 4, p.length);
        ContactSync.handlePacket(all);
    }

    /** A stack put in a fresh bag slot keeps the price of the item it was copied from. */
    @Test
    public void aStackInAFreshSlotKeepsTheItemsPrice() {
        PlayerCharacter p = new PlayerCharacter();
        p.bag = new ItemInfo[24];
        ItemInfo potion = new ItemInfo();
        potion.itemKind = 4;
        potion.serialNumber = 5L;
        potion.intelligence = 3;
        potion.speed = 10;
        potion.speedScaled = 40;
        potion.properties = new short[0][2];
        assertTrue(p.addItem(potion));
        assertEquals(3, p.bag[0].intelligence);
        assertEquals(40, p.bag[0].speedScaled);
    }

    /** A monster state sent again while it lasts runs its new time from now. */
    @Test
    public void aMonsterStateSentAgainRunsItsTimeFromNow() throws Exception {
        KeepEffect states = new KeepEffect((byte) 1, null);
        states.activate(3, 1000, 0);
        Thread.sleep(400);
        states.activate(3, 1000, 0);
        Thread.sleep(700);
        states.update();
        assertTrue(states.isActive(3));
        Thread.sleep(400);
        states.update();
        assertFalse(states.isActive(3));
    }

    /** A monster whose image came but whose sprite did not (null) is neither updated nor drawn. */
    @Test
    public void aMonsterWithoutItsSpriteIsLeftAlone() {
        Game g = Game.instance;
        PlayerCharacter saved = g.currentPlayer;
        g.currentPlayer = new PlayerCharacter();
        Monster m = new Monster();
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(8, 8);
        assertEquals(1, m.setImage(img));
        assertEquals(0, m.setSprite(null));
        m.init();
        m.setDormant(false);
        m.update();
        m.draw(img.getGraphics());
        g.currentPlayer = saved;
    }

    @Test
    public void accountPacketsCarryTheEnteredFields() {
        Game g = Game.instance;
        Game.accountName = "acc";
        g.accountPassword = "pw";
        g.answer = "13900000000";
        g.sessionId = 0x1122334455L;
        DataBuffer reg = built(1);
        for (String s : new String[] {"acc", "pw", "13900000000", "1", ClientConfig.serverId}) assertEquals(s, reg.readString());
        assertEnd(reg);
        DataBuffer login = built(2);
        assertEquals("acc", login.readString());
        assertEquals("pw", login.readString());
        assertEquals(0x1122334455L, login.readLong());
        assertEquals(Game.version, login.readString());
        assertEnd(login);

        PlayerCharacter[] saved = g.characters;
        g.characters = new PlayerCharacter[] {null, new PlayerCharacter()};
        g.selectedSlot = 1;
        Game.statusText = "Hero";
        g.characters[1].avatarVariant = 3;
        g.characters[1].hairVariant = 2;
        g.characters[1].headAnimFrame = 5;
        DataBuffer create = built(4);
        for (String s : new String[] {"Hero", "3", "2", "5"}) assertEquals(s, create.readString());
        assertEnd(create);
        g.characters = saved;
    }

    @Test
    public void positionAndChatPacketsFollowThePlayerAndTab() throws Exception {
        Game g = Game.instance;
        PlayerCharacter saved = g.currentPlayer;
        int savedCursor = g.cursor;
        PlayerCharacter p = g.currentPlayer = new PlayerCharacter();
        p.setPosX(120);
        p.setPosY(-200);
        p.state = 3;
        p.direction = 1;
        DataBuffer pos = built(160);
        assertEquals(3, pos.readByte());
        assertEquals(120, pos.readInt());
        assertEquals(-200, pos.readInt());
        assertEquals(1, pos.readByte());
        assertEnd(pos);
        p.state = 2;
        assertNull(ContactSync.buildPacket(160));

        // tab 3 whispers: a pending reply id once, the target name, the text
        g.cursor = 3;
        g.chatState.chatMode = 0;
        g.chatState.replyPending = true;
        GameHud.pendingId = 99L;
        g.chatField = new TextField("", " Bob ", 20, TextField.ANY);
        Game.statusText = "hi";
        DataBuffer chat = built(51);
        assertEquals(2, chat.readByte());
        assertEquals(99L, chat.readLong());
        assertEquals("Bob", chat.readString());
        assertEquals("hi", chat.readString());
        assertEnd(chat);
        assertFalse(g.chatState.replyPending);
        // the loudspeaker mode overrides the tab
        g.chatState.chatMode = 4;
        DataBuffer horn = built(51);
        assertEquals(10, horn.readByte());
        assertEquals("hi", horn.readString());
        g.chatState.chatMode = 0;
        g.chatField = null;
        g.cursor = savedCursor;
        g.currentPlayer = saved;
    }

    @Test
    public void serverAndRoleListsFillTheSelectionScreens() throws Exception {
        DataBuffer servers = new DataBuffer();
        servers.writeByte((byte) 0);
        servers.writeInt(7);
        servers.writeInt(9);
        servers.writeByte((byte) 1);
        servers.writeString("Zone");
        servers.writeString("5");
        servers.writeByte((byte) 1);
        servers.writeString("Host");
        servers.writeString("label");
        for (int v : new int[] {10, 0, 0, 2, 4000}) servers.writeInt(v);
        servers.writeByte((byte) 50);
        reply(2, 0, servers);
        Game g = Game.instance;
        assertEquals(9, Game.currentState);
        assertEquals(7, g.mapOriginX);
        assertEquals("5", g.serverIds[0]);
        assertEquals("socket://10.0.0.2:4000", g.dataRows[0][0]);
        assertEquals(50, g.levels[0][0]);

        DataBuffer roles = new DataBuffer();
        roles.writeByte((byte) 1);
        roles.writeLong(77L);
        roles.writeString("Hero");
        roles.writeString("12");
        roles.writeString("2");
        roles.writeShort(30);
        roles.writeShort(40);
        for (int i = 0; i < 11; i++) roles.writeShort(i);
        reply(3, 0, roles);
        assertEquals(10, Game.currentState);
        PlayerCharacter c = g.characters[0];
        assertEquals(77L, c.playerId);
        assertEquals("Hero", c.displayName);
        assertEquals(12, c.level);
        assertEquals(2, c.avatarVariant);
        assertEquals(30, c.getPosX());
        assertEquals(40, c.getPosY());
    }

    private static Object shown() throws Exception {
        java.lang.reflect.Field f = Game.class.getDeclaredField("loadingText");
        f.setAccessible(true);
        return f.get(Game.instance);
    }

    @Test
    public void errorRepliesShowTheirMessage() throws Exception {
        reply(2, 3, new DataBuffer());
        assertEquals(7, Game.currentState);
        assertEquals("用户名或密码错误！", shown());
        // code 20 carries its own text
        DataBuffer text = new DataBuffer();
        text.writeString("busy");
        reply(2, 20, text);
        assertEquals("busy", shown());
    }

    @Test
    public void accountFormsRejectEmptyFieldsAndDifferentPasswords() throws Exception {
        Method register = Game.class.getDeclaredMethod("checkPasswordChange", String.class, String.class, String.class, String.class);
        Method change = Game.class.getDeclaredMethod("checkRegister", String.class, String.class, String.class, String.class);
        register.setAccessible(true);
        change.setAccessible(true);
        Game g = Game.instance;
        // register (account, password, confirm, phone): differing passwords first, then empties
        assertEquals(1, register.invoke(g, "acc", "pw", "px", ""));
        assertEquals(2, register.invoke(g, "acc", "pw", "pw", ""));
        assertEquals("", Game.accountName);
        assertEquals("", g.accountPassword);
        // change password (account, old, new, confirm): empties first, then differing passwords
        assertEquals(1, change.invoke(g, "acc", "", "a", "b"));
        assertEquals(2, change.invoke(g, "acc", "old", "a", "b"));
        assertEquals("", g.regAccount);
    }

    @Test
    public void itemLimitsCheckLevelSexAndJob() {
        Game g = Game.instance;
        PlayerCharacter saved = g.currentPlayer;
        PlayerCharacter p = g.currentPlayer = new PlayerCharacter();
        p.level = 10;
        p.hairVariant = 1;
        p.avatarVariant = 2;
        ItemInfo item = new ItemInfo();
        item.levelLimit = 10;
        assertEquals(0, ItemValidator.checkLimits(item));
        item.sexLimit = 1;
        item.jobLimit = 2;
        assertEquals(0, ItemValidator.checkLimits(item));
        item.jobLimit = 3;
        assertEquals(3, ItemValidator.checkLimits(item));
        item.sexLimit = 2;
        assertEquals(2, ItemValidator.checkLimits(item));
        item.levelLimit = 11;
        assertEquals(1, ItemValidator.checkLimits(item));
        g.currentPlayer = saved;
    }

    @Test
    public void aSaleEmptiesTheBagCellOfGearWornOnAnotherPart() {
        Game g = Game.instance;
        PlayerCharacter saved = g.currentPlayer;
        PlayerCharacter p = g.currentPlayer = new PlayerCharacter();
        p.bag = new ItemInfo[24];
        ItemInfo sword = p.bag[2] = new ItemInfo(), other = p.bag[15] = new ItemInfo();
        sword.itemKind = 1;
        sword.intelligence = 1;
        sword.position = 15; // the weapon hand
        sword.extraByte = 2;
        GameHud hud = GameHud.getInstance();
        hud.sellItems = new ItemInfo[] {sword};
        hud.itemCounts = new short[] {1};
        hud.checkPurchase(); // the rows chosen
        hud.applySale();
        assertNull(p.bag[2]);
        assertSame(other, p.bag[15]);
        g.currentPlayer = saved;
    }
}
