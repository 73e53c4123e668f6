/*
 * Tests in name order against the game that GameHarness starts once for the class in @BeforeClass,
 * reaching its statics and private members directly or by reflection. Most tests take one of two
 * routes: they build a packet with ContactSync.buildPacket and read it back field by field through
 * DataBuffer, or they hand a made-up server reply to ContactSync.handlePacket through reply() and
 * then check Game's state. Many tests swap in a fresh PlayerCharacter or other shared value and
 * put the saved one back at the end, so later tests see the game as it was. The rest call game
 * classes directly: bag stacking, effect timers, item limits, record stores, drawing, resource
 * counts and NetworkClient's connection handling.
 */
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
        // If another test class already started MainMidlet in this JVM, this returns at once with
        // the same emulator and server.
        GameHarness.start("MainMidlet");
        // State 6 is where these tests start; recipeListArrowStopsAtTheLastRecipe sets the game
        // back to it when it is done.
        GameHarness.awaitOrFail("no menu", () -> Game.currentState == 6, 15000);
    }

    @AfterClass
    public static void stopGame() {
        // Ends the emulator and the stub server, so the next class's start() begins a new MIDlet
        // instance.
        GameHarness.stop();
    }

    /** Builds packet n and checks its leading type short. */
    private static DataBuffer built(int n) {
        // Reading the first short checks the packet's type field and leaves the buffer just past
        // it, so callers read only the body.
        DataBuffer in = new DataBuffer(ContactSync.buildPacket(n));
        assertEquals(n, in.readShort());
        return in;
    }

    private static void assertEnd(DataBuffer in) {
        // Asks for up to 0x7fff bytes and expects none back. This relies on readBytes returning
        // only what is left, so any field the test did not read fails here.
        assertEquals(0, in.readBytes(0x7fff).length);
    }

    /**
     * Frames a reply the way the client expects it from the network, then hands it to the client
     * directly on the calling thread with no socket involved.
     */
    private static void reply(int cmd, int result, DataBuffer payload) {
        DataBuffer out = new DataBuffer();
        out.writeShort(cmd);
        out.writeShort(result);
        byte[] p = payload.toByteArray();
        byte[] head = out.toByteArray(), all = new byte[head.length + p.length];
        // Only the first four bytes of the header are copied: the command short, then the result
        // short. The payload follows at offset 4.
        System.arraycopy(head, 0, all, 0, 4);
        System.arraycopy(p, 0, all, 4, p.length);
        ContactSync.handlePacket(all);
    }

    /** A stack put in a fresh bag slot keeps the price of the item it was copied from. */
    @Test
    public void aStackInAFreshSlotKeepsTheItemsPrice() {
        // An empty 24-cell bag, so addItem has to place the potion in a fresh cell, which turns
        // out to be cell 0.
        PlayerCharacter p = new PlayerCharacter();
        p.bag = new ItemInfo[24];
        ItemInfo potion = new ItemInfo();
        potion.itemKind = 4;
        potion.serialNumber = 5L;
        potion.count = 3;
        potion.speed = 10;
        potion.speedScaled = 40;
        // An empty property table, since addItem copies the item over.
        potion.properties = new short[0][2];
        assertTrue(p.addItem(potion));
        assertEquals(3, p.bag[0].count);
        // speedScaled is the copied price. It has to match the source item's 40, not a value
        // worked out again from speed.
        assertEquals(40, p.bag[0].speedScaled);
    }

    /** A monster state sent again while it lasts runs its new time from now. */
    @Test
    public void aMonsterStateSentAgainRunsItsTimeFromNow() throws Exception {
        KeepEffect states = new KeepEffect((byte) 1, null);
        // First activation at t=0 for 1000 ms. The second one at t=400 must push the end to
        // t=1400.
        states.activate(3, 1000, 0);
        Thread.sleep(400);
        states.activate(3, 1000, 0);
        Thread.sleep(700);
        // t is about 1100: this is past the first end but before the new one, so the state is
        // still active.
        states.update();
        assertTrue(states.isActive(3));
        Thread.sleep(400);
        // t is about 1500, past 1400, so the state has ended. The margins are 300 ms and 100 ms,
        // so a slow machine shrinks them.
        states.update();
        assertFalse(states.isActive(3));
    }

    /** A monster whose image came but whose sprite did not (null) is neither updated nor drawn. */
    @Test
    public void aMonsterWithoutItsSpriteIsLeftAlone() {
        Game g = Game.instance;
        PlayerCharacter saved = g.currentPlayer;
        // The monster's update and draw may read the current player, so a fresh one stands in and
        // the real one is put back afterwards.
        g.currentPlayer = new PlayerCharacter();
        Monster m = new Monster();
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(8, 8);
        assertEquals(1, m.setImage(img));
        assertEquals(0, m.setSprite(null));
        m.init();
        m.setDormant(false);
        // Passes if update and draw return without throwing for a monster that has an image but a
        // null sprite.
        m.update();
        m.draw(img.getGraphics());
        g.currentPlayer = saved;
    }

    @Test
    public void accountPacketsCarryTheEnteredFields() {
        Game g = Game.instance;
        // Values for the register and login packets to carry back.
        Game.accountName = "acc";
        g.accountPassword = "pw";
        g.answer = "13900000000";
        g.sessionId = 0x1122334455L;
        DataBuffer reg = built(1);
        // Register packet 1 carries five strings in this order: account, password, phone, the
        // literal "1", then the configured server id.
        for (String s : new String[] {"acc", "pw", "13900000000", "1", ClientConfig.serverId}) assertEquals(s, reg.readString());
        assertEnd(reg);
        DataBuffer login = built(2);
        assertEquals("acc", login.readString());
        assertEquals("pw", login.readString());
        // The login packet sends the session id as a full long; 0x1122334455 needs more than 32
        // bits.
        assertEquals(0x1122334455L, login.readLong());
        assertEquals(Game.version, login.readString());
        assertEnd(login);

        PlayerCharacter[] saved = g.characters;
        // Slot 0 is left null, so the create packet can only read the character in selectedSlot 1.
        g.characters = new PlayerCharacter[] {null, new PlayerCharacter()};
        g.selectedSlot = 1;
        Game.statusText = "Hero";
        g.characters[1].avatarVariant = 3;
        g.characters[1].hairVariant = 2;
        g.characters[1].headAnimFrame = 5;
        DataBuffer create = built(4);
        // Create packet 4: the name comes from Game.statusText, then avatarVariant, hairVariant
        // and headAnimFrame, each sent as a decimal string.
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
        // A negative y checks that the coordinates go out as signed ints.
        p.setPosX(120);
        p.setPosY(-200);
        p.state = 3;
        p.direction = 1;
        // Position packet 160 has this layout: state byte, x int, y int, direction byte.
        DataBuffer pos = built(160);
        assertEquals(3, pos.readByte());
        assertEquals(120, pos.readInt());
        assertEquals(-200, pos.readInt());
        assertEquals(1, pos.readByte());
        assertEnd(pos);
        p.state = 2;
        // In state 2 no position packet is built at all: buildPacket returns null.
        assertNull(ContactSync.buildPacket(160));

        // tab 3 whispers: a pending reply id once, the target name, the text
        g.cursor = 3;
        // chatMode 0 lets the tab (cursor 3) choose the channel.
        g.chatState.chatMode = 0;
        g.chatState.replyPending = true;
        GameHud.pendingId = 99L;
        // The target name has spaces around it; the packet must carry it trimmed to "Bob".
        g.chatField = new TextField("", " Bob ", 20, TextField.ANY);
        Game.statusText = "hi";
        DataBuffer chat = built(51);
        assertEquals(2, chat.readByte());
        assertEquals(99L, chat.readLong());
        assertEquals("Bob", chat.readString());
        assertEquals("hi", chat.readString());
        assertEnd(chat);
        // Building the whisper clears replyPending, so the pending id 99 goes out with one message
        // only.
        assertFalse(g.chatState.replyPending);
        // the loudspeaker mode overrides the tab
        g.chatState.chatMode = 4;
        DataBuffer horn = built(51);
        // Mode 4 gives channel byte 10 no matter what the tab is, and no id or name is read before
        // the text.
        assertEquals(10, horn.readByte());
        assertEquals("hi", horn.readString());
        g.chatState.chatMode = 0;
        g.chatField = null;
        // Puts back the shared chat field, tab and player that this test changed.
        g.cursor = savedCursor;
        g.currentPlayer = saved;
    }

    @Test
    public void serverAndRoleListsFillTheSelectionScreens() throws Exception {
        DataBuffer servers = new DataBuffer();
        // The body of the server-list reply 2. Where the values end up is checked below: the first
        // int goes to mapOriginX, the first "5" string to serverIds[0], and the final byte to
        // levels[0][0].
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
        // A successful server list moves the game to state 9.
        assertEquals(9, Game.currentState);
        assertEquals(7, g.mapOriginX);
        assertEquals("5", g.serverIds[0]);
        assertEquals("socket://10.0.0.2:4000", g.dataRows[0][0]);
        assertEquals(50, g.levels[0][0]);

        DataBuffer roles = new DataBuffer();
        // Role-list reply 3 with one role: id long, name, level and avatar as strings, then x and
        // y shorts, then eleven more shorts.
        roles.writeByte((byte) 1);
        roles.writeLong(77L);
        roles.writeString("Hero");
        roles.writeString("12");
        roles.writeString("2");
        roles.writeShort(30);
        roles.writeShort(40);
        for (int i = 0; i < 11; i++) roles.writeShort(i);
        reply(3, 0, roles);
        // The role list moves the game to state 10. The level string "12" comes back as the int
        // 12.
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
        // loadingText is private and holds the text of the game's message box.
        java.lang.reflect.Field f = Game.class.getDeclaredField("loadingText");
        f.setAccessible(true);
        return f.get(Game.instance);
    }

    @Test
    public void errorRepliesShowTheirMessage() throws Exception {
        // Result 3 on reply 2 drops back to state 7 with a fixed message and reads no payload.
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
        // Both checks are private, so they are reached by reflection. Each returns 0 when the form
        // passes, or an error code.
        Method register = Game.class.getDeclaredMethod("checkRegister", String.class, String.class, String.class, String.class);
        Method change = Game.class.getDeclaredMethod("checkPasswordChange", String.class, String.class, String.class, String.class);
        register.setAccessible(true);
        change.setAccessible(true);
        Game g = Game.instance;
        // register (account, password, confirm, phone): differing passwords first, then empties
        assertEquals(1, register.invoke(g, "acc", "pw", "px", ""));
        assertEquals(2, register.invoke(g, "acc", "pw", "pw", ""));
        // A rejected form leaves the stored account and password empty.
        assertEquals("", Game.accountName);
        assertEquals("", g.accountPassword);
        // change password (account, old, new, confirm): empties first, then differing passwords
        assertEquals(1, change.invoke(g, "acc", "", "a", "b"));
        assertEquals(2, change.invoke(g, "acc", "old", "a", "b"));
        assertEquals("", g.regAccount);
    }

    /** A reward (24) after an earlier hint has risen and gone: its hint rises from the hero again. */
    @Test
    public void aRewardHintRisesFromTheHero() {
        Game g = Game.instance;
        PlayerCharacter saved = g.currentPlayer;
        g.currentPlayer = new PlayerCharacter();
        g.currentPlayer.bag = new ItemInfo[24];
        g.hintQueue.removeAllElements();
        // A nonzero rowCount stands in for an earlier hint that has finished rising. The reward
        // must set it back to 0.
        g.rowCount = 25; // where the last hint ended
        DataBuffer reward = new DataBuffer();
        // Reward reply 24 body: two bytes, then experience 30, no drops, then two more ints.
        reward.writeByte(2);
        reward.writeByte(1);
        reward.writeInt(30); // experience
        reward.writeShort(0); // no drops
        reward.writeInt(10);
        reward.writeInt(0);
        reply(24, 0, reward);
        assertEquals(1, g.hintQueue.size());
        assertEquals(0, g.rowCount);
        g.hintQueue.removeAllElements();
        g.currentPlayer = saved;
    }

    /** A recipe list of ten (reply 133): the down arrow scrolls to the last recipe and stops there. */
    @Test
    public void recipeListArrowStopsAtTheLastRecipe() throws Exception {
        DataBuffer list = new DataBuffer();
        list.writeShort(1);
        // The recipe list's header, with 10 as the entry count. Each entry below is all zeros and
        // empty strings, with no materials and no results.
        list.writeString("铁匠铺");
        list.writeString("");
        list.writeByte(0);
        list.writeByte(1);
        list.writeByte(10);
        for (int i = 0; i < 10; i++) {
            list.writeShort(i);
            list.writeString("r" + i);
            list.writeByte(0); list.writeByte(0); list.writeShort(0); list.writeString("");
            list.writeByte(0); list.writeByte(0); list.writeString(""); list.writeString("");
            for (int j = 0; j < 4; j++) list.writeShort(0);
            list.writeByte(0); list.writeShort(0); list.writeByte(0); list.writeByte(0); list.writeShort(0); list.writeByte(0);
            for (int j = 0; j < 3; j++) list.writeShort(0);
            list.writeByte(0); list.writeByte(0); // no materials, no results
        }
        // The handler runs on the emulator's event thread, the same thread that handles the game's
        // keys and painting, and this waits for it to finish.
        GameHarness.callOnEventThread(() -> reply(133, 0, list));
        assertEquals(104, Game.currentState);
        // Twelve taps is more than the nine steps from the first recipe to the last, so the list
        // must stop at the end instead of going past it.
        for (int i = 0; i < 12; i++) GameHarness.tap(230, 227);
        MailScreen s = Game.instance.chatState;
        // The visible row plus the scroll offset gives the index; 9 is the tenth and last recipe.
        assertEquals(9, s.categoryIndex + s.gapX);
        GameHarness.callOnEventThread(() -> Game.instance.setState((byte) 6, false));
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
        // A level limit equal to the player's level (10) passes.
        assertEquals(0, ItemValidator.checkLimits(item));
        item.sexLimit = 1;
        item.jobLimit = 2;
        // sexLimit is compared with hairVariant and jobLimit with avatarVariant; here both match,
        // so 0.
        assertEquals(0, ItemValidator.checkLimits(item));
        item.jobLimit = 3;
        assertEquals(3, ItemValidator.checkLimits(item));
        item.sexLimit = 2;
        // With both sex and job failing, 2 is returned: the sex check comes before the job check.
        assertEquals(2, ItemValidator.checkLimits(item));
        item.levelLimit = 11;
        // Level failing gives 1 before either of the others, so the order is level, sex, job.
        assertEquals(1, ItemValidator.checkLimits(item));
        g.currentPlayer = saved;
    }

    /** Packets sent before the first connect opens share one socket; a stream that ends inside a packet is a lost connection. */
    @Test
    public void networkClientOpensOneSocketAndStopsAtAStreamCutInAPacket() throws Exception {
        StubServer server = GameHarness.server();
        // Closing the shared client makes the next getInstance open a new connection.
        NetworkClient.getInstance().close();
        int before = server.conns.size();
        NetworkClient client = NetworkClient.getInstance();
        // Two sends made before the first connect is open must share one socket. Type 999 builds
        // no packet and only makes the client connect.
        client.sendPacket(999); // builds nothing, only connects
        client.sendPacket(999);
        GameHarness.awaitOrFail("no connection", () -> server.conns.size() > before, 5000);
        // The extra wait gives a second connection time to appear if one were opened.
        Thread.sleep(500);
        assertEquals(before + 1, server.conns.size());
        client.close();

        NetworkClient cut = new NetworkClient();
        java.lang.reflect.Field input = NetworkClient.class.getDeclaredField("input");
        input.setAccessible(true);
        // Four bytes that end in the middle of a packet, put in place of the socket's input
        // stream.
        input.set(cut, new java.io.DataInputStream(new java.io.ByteArrayInputStream(new byte[] {0, 8, 1, 2})));
        // The result starts as true, so receive() must both return and return false for the test
        // to pass.
        boolean[] result = {true};
        Thread reader = new Thread(() -> result[0] = cut.receive());
        // A daemon thread, so a receive() that blocks cannot keep the JVM alive; join gives it 2
        // s.
        reader.setDaemon(true);
        reader.start();
        reader.join(2000);
        assertFalse(reader.isAlive());
        assertFalse(result[0]);
    }

    /** A stall purchase refused with code 12 shows the text that follows the result code. */
    @Test
    public void stallPurchaseErrorTwelveShowsItsText() throws Exception {
        DataBuffer text = new DataBuffer();
        text.writeString("sold out");
        // For reply 66, result code 12 is followed by a string, and that string is what the
        // message box shows.
        reply(66, 12, text);
        assertEquals("sold out", shown());
    }

    /** The mall table fills its lists when one group and one quality class hold more than 127 items. */
    @Test
    public void mallTableOfManyItemsFillsItsLists() {
        Game g = Game.instance;
        PlayerCharacter saved = g.currentPlayer;
        g.currentPlayer = new PlayerCharacter();
        DataBuffer table = new DataBuffer();
        table.writeString("100");
        // 130 entries is more than 127, the largest signed byte. All of them share one group and
        // one quality, so a single list has to hold every one of them.
        table.writeShort(130);
        for (int i = 0; i < 130; i++) {
            table.writeShort(1);
            table.writeString("d");
            table.writeByte((byte) 2); // group
            table.writeByte((byte) 0x20); // quality: bound
            table.writeByte((byte) 4);
            table.writeShort(0);
            table.writeShort(0);
            table.writeByte((byte) 0);
            table.writeShort(99);
            table.writeShort(1);
            table.writeString("item" + i);
            table.writeString("1");
            table.writeString("0");
            table.writeInt(5);
        }
        reply(72, 0, table);
        MailScreen m = g.chatState;
        // Each list holds every entry, and the last one keeps its own name, item129.
        assertEquals(130, m.typeTwo.length);
        assertEquals(130, m.bagBound.length);
        assertEquals("item129", m.typeTwo[129].itemName);
        g.currentPlayer = saved;
    }

    /** setRecord rewrites the record it names and leaves the others. */
    @Test
    public void setRecordRewritesTheNamedRecord() {
        String store = "rulesTestStore";
        // Deleting first makes the two records below get ids 1 and 2, whatever earlier runs left
        // behind.
        RecordStoreManager.deleteStore(store);
        RecordStoreManager.openStore(store);
        RecordStoreManager.addRecord(store, new byte[] {1});
        RecordStoreManager.addRecord(store, new byte[] {2});
        // setRecord returns true and changes record 2 only. Record 1 keeps its bytes.
        assertTrue(RecordStoreManager.setRecord(store, 2, new byte[] {3}));
        assertArrayEquals(new byte[] {1}, RecordStoreManager.getRecord(store, 1));
        assertArrayEquals(new byte[] {3}, RecordStoreManager.getRecord(store, 2));
        RecordStoreManager.deleteStore(store);
    }

    @Test
    public void aSaleEmptiesTheBagCellOfGearWornOnAnotherPart() {
        Game g = Game.instance;
        PlayerCharacter saved = g.currentPlayer;
        PlayerCharacter p = g.currentPlayer = new PlayerCharacter();
        p.bag = new ItemInfo[24];
        // The sword sits in cell 2, but its position is 15, and cell 15 holds a different item.
        ItemInfo sword = p.bag[2] = new ItemInfo(), other = p.bag[15] = new ItemInfo();
        sword.itemKind = 1;
        sword.count = 1;
        sword.position = 15; // the weapon hand
        sword.bagSlot = 2;
        GameHud hud = GameHud.getInstance();
        hud.sellItems = new ItemInfo[] {sword};
        hud.itemCounts = new short[] {1};
        // checkPurchase has to run before applySale, because it takes in the rows chosen in
        // sellItems and itemCounts.
        hud.checkPurchase(); // the rows chosen
        hud.applySale();
        assertNull(p.bag[2]);
        // The sale empties the cell given by bagSlot (2), not the one its worn position names
        // (15).
        assertSame(other, p.bag[15]);
        g.currentPlayer = saved;
    }
    /**
     * Sets the field only when value is not null, and returns its current value either way.
     * Passing null therefore just reads the field; this helper cannot set a field to null.
     */
    private static Object field(Object o, Class<?> c, String name, Object value) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        if (value != null) f.set(o, value);
        return f.get(o);
    }

    /** A team member's avatar is drawn at the x it is given. */
    @Test
    public void anAvatarIsDrawnAtItsX() throws Exception {
        javax.microedition.lcdui.Image red = javax.microedition.lcdui.Image.createImage(4, 4);
        javax.microedition.lcdui.Graphics rg = red.getGraphics();
        rg.setColor(0xFF0000);
        rg.fillRect(0, 0, 4, 4);
        Avatar a = new Avatar();
        // One frame that draws the whole 4x4 red image at offset 0,0.
        field(a, Avatar.class, "frameTable", new short[][] {{0}});
        field(a, Avatar.class, "bodyFrameData", new short[][] {{0, 0, 0, 0}});
        field(a, Avatar.class, "bodyOffsets", new short[] {0, 0, 4, 4});
        field(a, Avatar.class, "bodyImage", red);
        javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(60, 10);
        a.draw(screen.getGraphics(), 40, 2, 0);
        int[] px = new int[2];
        screen.getRGB(px, 0, 1, 41, 3, 1, 1);
        screen.getRGB(px, 1, 1, 17, 3, 1, 1);
        // Drawn at x 40, so pixel 41 is red. Pixel 17 stays white, the colour a new mutable image
        // starts with, which shows the avatar was not drawn at some other x.
        assertEquals(0xFF0000, px[0] & 0xFFFFFF);
        assertEquals(0xFFFFFF, px[1] & 0xFFFFFF);
    }

    /** The HP and MP effects each end after their own last frame. */
    @Test
    public void hpAndMpEffectsEndAfterTheirOwnFrames() throws Exception {
        GameHud hud = GameHud.getInstance();
        // Three HP frames and one MP frame, so they end at different times.
        field(hud, GameHud.class, "hpFrames", new short[][] {{}, {}, {}});
        field(hud, GameHud.class, "mpFrames", new short[][] {{}});
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(4, 4).getGraphics();
        assertFalse(hud.drawHpEffect(g, 0, 0, 2));
        // drawHpEffect returns false while a frame exists (index 2 is the last) and true once the
        // index passes the end (3). The MP effect does the same with its single frame.
        assertTrue(hud.drawHpEffect(g, 0, 0, 3));
        assertFalse(hud.drawMpEffect(g, 0, 0, 0));
        assertTrue(hud.drawMpEffect(g, 0, 0, 1));
        // Drops the injected frames so later HUD drawing does not use them.
        hud.releaseEffects();
    }

    /** A right-aligned label ends its text inside the label, as far from the edge as left alignment starts it. */
    @Test
    public void aRightAlignedLabelEndsInsideItsEdge() {
        javax.microedition.lcdui.Font savedFont = MenuNode.font;
        MenuNode.font = Game.fonts[1];
        String text = "abc";
        int w = Game.fonts[1].stringWidth(text);
        // Label width 100 with alignment 3, which the test treats as right alignment.
        TextLabel label = new TextLabel(text, 0, 0, 100, 20, false, 3);
        label.setX(0);
        // The text has to end at 95: 5 px in from the right edge.
        assertEquals(100 - 5, label.getX() + w);
        MenuNode.font = savedFont;
    }

    /** Worn parts give back one count per slot that holds them, and a replaced part its own. */
    @Test
    public void wornPartsGiveBackTheirCounts() {
        ResourceLoader loader = ResourceLoader.getInstance();
        PlayerAvatar a = new PlayerAvatar(), b = new PlayerAvatar();
        // type 4 covers the upper and middle head layers: one part, two slots, two wearers
        a.setSlot((short) 4, (short) 41);
        b.setSlot((short) 4, (short) 41);
        a.releaseResources();
        assertTrue(loader.containsItem("044100"));
        b.releaseResources();
        assertFalse(loader.containsItem("044100"));
        // a changed hat gives the old one back
        a.setSlot((short) 1, (short) 42);
        // Changing the hat from 42 to 43 gives 42's resource back right away.
        a.setSlot((short) 1, (short) 43);
        assertFalse(loader.containsItem("014200"));
        assertTrue(loader.containsItem("014300"));
        a.releaseResources();
        assertFalse(loader.containsItem("014300"));
    }

    /** An announcement enters the chat history as its own text. */
    @Test
    public void anAnnouncementEntersTheChatHistory() {
        String[] saved = Game.itemNames.clone();
        // The typed text is set so the check can tell the announcement's own text apart from what
        // the player typed.
        Game.statusText = "typed";
        DataBuffer msg = new DataBuffer();
        // Chat reply 119: a channel byte, a long id, the sender, then the text.
        msg.writeByte((byte) 7);
        msg.writeLong(0L);
        msg.writeString("GM");
        msg.writeString("maintenance at noon");
        reply(119, 0, msg);
        // The new line goes in at index 0 and pushes the older ones down one place.
        assertEquals("maintenance at noon", Game.itemNames[0]);
        assertEquals(saved[0], Game.itemNames[1]);
        // Puts back the shared history and announcement list for later tests.
        System.arraycopy(saved, 0, Game.itemNames, 0, saved.length);
        Game.instance.chatState.announcements.removeAllElements();
    }

    /** Buying counts the chosen quantity, not the shop item's own count, against partial stacks. */
    @Test
    public void aPurchaseCountsTheChosenQuantityAgainstStacks() {
        Game g = Game.instance;
        PlayerCharacter saved = g.currentPlayer;
        PlayerCharacter p = g.currentPlayer = new PlayerCharacter();
        p.gold = 1000;
        p.bag = new ItemInfo[24];
        // 23 of the 24 cells are taken, and cell 0 holds 95 of item 7, the same item that is for
        // sale.
        for (int i = 0; i < 23; i++) p.bag[i] = new ItemInfo();
        p.bag[0].itemId = 7;
        p.bag[0].itemKind = 2;
        p.bag[0].count = 95;
        ItemInfo potion = new ItemInfo();
        potion.itemId = 7;
        potion.itemKind = 2;
        potion.count = 1;
        potion.speedScaled = 1;
        GameHud hud = GameHud.getInstance();
        hud.sellItems = new ItemInfo[] {potion};
        hud.itemCounts = new short[] {4};
        // carriedCount tells checkPurchase how many cells are in use.
        hud.carriedCount = 23;
        // The chosen quantity 4 is what counts; the shop item's own count of 1 does not.
        assertEquals(0, hud.checkPurchase()); // 95 + 4 fits the stack
        hud.itemCounts[0] = 10;
        // With 10 the stack of 95 cannot take all of it, the rest needs a free cell that does not
        // exist, and the result is 2.
        assertEquals(2, hud.checkPurchase()); // 95 + 10 needs a 24th slot
        g.currentPlayer = saved;
    }

    /** NPCs without image keys still finish loading (init, then the next request). */
    @Test
    public void npcsWithoutImageKeysFinishLoading() throws Exception {
        NetworkClient net = NetworkClient.getInstance();
        // Read only, so the real socket can be put back in the finally block.
        Object savedSocket = field(net, NetworkClient.class, "socket", null);
        // a stand-in connection: the request is queued, not sent
        field(net, NetworkClient.class, "socket", java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {javax.microedition.io.SocketConnection.class}, (o, m, args) -> null));
        java.util.Vector out = (java.util.Vector) field(net, NetworkClient.class, "outgoingPackets", null);
        int queued = out.size();
        Npc npc = new Npc();
        // The NPC has an image but no image keys, which is the case under test.
        field(npc, Npc.class, "image", javax.microedition.lcdui.Image.createImage(6, 8));
        GameHud hud = GameHud.getInstance();
        hud.npcs = new Npc[] {npc};
        PlayerCharacter savedPlayer = Game.instance.currentPlayer;
        Game.instance.currentPlayer = new PlayerCharacter();
        try {
            hud.loadNpcImages();
            // The width is taken from the 6x8 image, and loading goes on to queue exactly one more
            // request.
            assertEquals((short) 6, field(npc, Npc.class, "width", null));
            assertEquals(queued + 1, out.size());
        } finally {
            // Trims the queue back to its old size and puts back the socket, NPCs and player, even
            // if an assertion failed.
            out.setSize(queued);
            java.lang.reflect.Field f = NetworkClient.class.getDeclaredField("socket");
            f.setAccessible(true);
            f.set(net, savedSocket);
            hud.npcs = null;
            Game.instance.currentPlayer = savedPlayer;
        }
    }
}
