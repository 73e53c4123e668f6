/*
 * Shows one chat line as a form item, with three item commands that act on the line's sender. The
 * commands are built once and shared by every entry. initCommands attaches them and routes their
 * events to commandAction, which tells them apart by label and reads the sender's name back out of
 * the displayed text. A reply fills Game's private-chat state and name field; each of the other
 * two commands fills a request in chatState, sends a packet and then clears the request.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ChatEntry extends StringItem
        implements ItemCommandListener
{
    /**
     * Static, so every entry shares the same three Command objects, created on the first
     * initCommands call.
     */
    private static Command chatReplyCmd = null;
    private static Command addFriendCmd = null;
    private static Command blockUserCmd = null;
    /**
     * Sender id passed to the reply, friend and block actions.
     */
    private long chatUserId = 0;

    public ChatEntry(String chatText, long userId)
    {
        // Empty label; the added newline keeps lines apart in the form.
        super("", chatText + "\n");
        this.chatUserId = userId;
    }

    public void initCommands()
    {
        if (chatReplyCmd == null)
        {
            // Type 8 is Command.ITEM, here with priority 2.
            chatReplyCmd = new Command("\u56de\u590d", 8, 2);
            addFriendCmd = new Command("\u52a0\u4e3a\u597d\u53cb", 8, 2);
            blockUserCmd = new Command("\u52a0\u5165\u9ed1\u540d\u5355", 8, 2);
        }
        addCommand(chatReplyCmd);
        addCommand(addFriendCmd);
        addCommand(blockUserCmd);
        setItemCommandListener(this);
    }

    public void commandAction(Command command, Item item)
    {
        String sourceChatText = getText();
        // Reply takes the name after the marker character if it is present, otherwise after "]",
        // up to ":". Example: "[x]Bob:hi" yields "Bob".
        if (command.getLabel().equals("\u56de\u590d"))
        {
            Game.instance.chatState.replyPending = true;
            GameHud.pendingId = chatUserId;
            String targetName = null;
            if (getText().indexOf("\uff1e") != -1)
            {
                targetName = getText().substring(sourceChatText.indexOf("\uff1e") + 1, sourceChatText.indexOf(":"));
            }
            else
            {
                targetName = getText().substring(sourceChatText.indexOf("]") + 1, sourceChatText.indexOf(":"));
            }
            Game.instance.chatName = targetName;
            // Only the fourth choice is selected and the cursor moves to index 3; the name field
            // is inserted at form position 2 once and reused after that.
            boolean[] allowedFields = {false, false, false, true};
            Game.instance.choiceGroup.setSelectedFlags(allowedFields);
            Game.instance.cursor = 3;
            if (Game.instance.chatField == null)
            {
                Game.instance.chatField = new TextField("\u79c1\u804a\u5bf9\u8c61:", targetName, 10, 0);
                Game.instance.form.insert(2, Game.instance.chatField);
            }
            else
            {
                Game.instance.chatField.setString(targetName);
            }
        }
        if (command.getLabel().equals("\u52a0\u4e3a\u597d\u53cb"))
        {
            Game.instance.chatState.addFriendId = chatUserId;
            // One character is trimmed on each side here, so "[x] Bob :hi" gives "Bob". The id and
            // name are set only while packet 103 is sent.
            Game.instance.chatState.addFriendName = getText().substring(sourceChatText.indexOf("]") + 2, sourceChatText.indexOf(":") - 1);
            NetworkClient.getInstance().sendPacket(103);
            Game.instance.chatState.addFriendId = 0L;
            Game.instance.chatState.addFriendName = null;
        }
        if (command.getLabel().equals("\u52a0\u5165\u9ed1\u540d\u5355"))
        {
            Game.instance.chatState.chatTargetId = chatUserId;
            Game.instance.chatState.chatTargetName = getText().substring(sourceChatText.indexOf("]") + 2, sourceChatText.indexOf(":") - 1);
            NetworkClient.getInstance().sendPacket(105);
            Game.instance.chatState.chatTargetId = 0L;
            Game.instance.chatState.chatTargetName = null;
        }
    }
}
