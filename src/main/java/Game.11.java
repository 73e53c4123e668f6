import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class Game extends Canvas implements Runnable, CommandListener, ItemStateListener {

    public Image backgroundImage = DrawUtils.loadImage("/M.png");
    public static byte mode = 1;
    private static int idleTimer = 300;
    public static int symbolCodes[] = new int[20];
    public static String symbolNames[] = new String[20];
    private static long itemStarttime = 0L;
    public static byte state = 0;
    public static byte pendingAction = 0;
    public static byte direction = 1;

    public static int chatCount = 0;
    public static int cellHeight = 30;
    public static int screenWidth = 240;

    private static boolean isUseNETKeyPress = false;
    private static byte currentKey = 0;
    public static Game instance;
    public byte subState = 0;
    public Timer midlet = null;
    private byte currentLevel = 0;
    private byte levelLimit = 3;
    public Form form = null;
    public TextField inputField = null;
    private int scrollY = 0;
    public byte selectedSlot = 0;
    private byte pageIndex = 0;
    private int rowHeight = 20;
    public int cursor = 0;
    public int maxVisibleItems = 4;
    private int animStep = 1;
    public long featureMask = 0L;
    public PlayerCharacter characters[] = null;
    private int cursorDepth = 0;
    String loginName = null;
    String regAccount = "";
    String regExtra = "";
    String regPassword = "";
    String loginPassword = null;
    public MailScreen mail = new MailScreen();
    private boolean confirmPending = false;
    private boolean dirty = false;
    public boolean soundOn = false;
    public boolean isLoading = false;
    public boolean downFlag = true;
    private int focusColumn = 1;
    private int focusRow = 0;
    private boolean chatEnabled = false;
    private LoginMenuImage menuImages[];
    private Rectangle_1 roleSlots[];
    public int effectCount;
    public int mapWidth;
    public boolean flags[][];
    private boolean battleMode;
    private boolean autoBattle;
    private int fieldCount;
    private byte appearance[];
    public short mapData[][];
    private DialogScreen dialog;
    public short nextMapId;
    public String accountName;
    public String accountPassword;
    public String answer;
    public String bannerText;
    public String dataRows[][];
    public String mapHints[];
    String accountInput;
    public String serverNames[];
    private Button buttons2[];
    public String chatRows[][];
    public String chatLines[][];
    private byte chatBuffer[];
    private byte currentTab;
    private String aboutLines[];
    private byte aboutScroll;

		
private void handleMenuKey(int keycode)
    {
        if(keycode == 6 || keycode == 5)
        {
            // second confirm on a server entry connects to it
            if(dirty && fieldCount == 1 && chatLines[cursorDepth] != null)
            {
                NetworkClient.getInstance().close();
                ClientConfig.serverUrl = dataRows[cursorDepth][focusRow];
                (new StringBuffer()).append("Cons.GameServerURL=").append(ClientConfig.serverUrl).toString();
                NetworkClient.getInstance();
                mail.currentPlayerName = chatRows[cursorDepth][focusRow];
                NetworkClient.getInstance().sendPacket(3);
                setScroll(0, 20);
                setState((byte)15, true);
            }
            dirty = true;
            fieldCount++;
        }
        label0:
        if(dirty)
        {
            if(keycode == 1)
            {
                if(focusColumn == 0)
                    if(cursorDepth == 0) {
                        cursorDepth = 0;
						break label0;
                    } else {
                    cursorDepth--;
					break label0;
                    }
                    
                if(focusColumn == 1 && chatRows.length > 0)
                    if(focusRow == 0)
                    {
                        focusRow = 0;
						break label0;
                    } else
                    {
                        focusRow--;
						break label0;
                    }
                    		
            } else
            if(keycode == 2)
            {
                if(focusColumn == 0)
                    if(cursorDepth == serverNames.length - 1) {
                        cursorDepth = serverNames.length - 1;
						break label0;
                    } else {
                        cursorDepth++;
						break label0;
                    }
                if(focusColumn == 1 && chatRows[cursorDepth] != null)
                {
                    if(focusRow == chatRows[cursorDepth].length - 1) {
                        focusRow = chatRows[cursorDepth].length - 1;
						break label0;
                    } else {
                        focusRow++;
						break label0;
                    }
                }
            } else
            if(keycode == 3)
            {
                if(focusRow == 0 && focusColumn == 1)
                    focusColumn = 0;
            } else
            if(keycode == 4 && focusColumn == 0)
                focusColumn = 1;
        } else
		{
			if(keycode == 1)
			{
				if(cursorDepth == 0) {
					cursorDepth = 0;
				} else {
					cursorDepth--;
				}
			} else
			if(keycode == 2)
			{
				if(cursorDepth == serverNames.length - 1) {
					cursorDepth = serverNames.length - 1;
				} else {
					cursorDepth++;
				}
			}
		}
        if(keycode == 7)
            if(dirty)
            {
                dirty = false;
                fieldCount = 0;
                focusRow = 0;
            } else
            {
                setState((byte)7, false);
                focusColumn = 1;
                focusRow = 0;
                cursorDepth = 0;
            }
    }

    private void handleAccountKey(int keycode)
    {
        if(keycode == 6 || keycode == 5)
        {
            int status;
            switch(status = checkPasswordChange(buttons2[0].getText(), buttons2[1].getText(), buttons2[2].getText(), buttons2[3].getText()))
            {
            default:
                break;

            case 1:
                setWaitMessage(true, "密码不一样");
                break;

            case 2:
                setWaitMessage(true, "不能有空项");
                break;
            }
        } else
        if(keycode == 7)
            if(dialog.getParent() != null)
            {
                dialog.setParent(null);
                setState((byte)13, false);
            } else
            {
                setState((byte)6, false);
            }
    }

    private void handleHelpKey(int keycode)
    {
        if(keycode == 6 || keycode == 5)
        {
            setState((byte)6, false);
        } else
        {
            if(keycode == 7)
            {
                setState((byte)6, false);
                return;
            }
            if(keycode == 1)
            {
                if(aboutScroll > 0)
                    aboutScroll--;
            } else
            if(keycode == 2 && aboutScroll + 10 < aboutLines.length)
                aboutScroll++;
        }
    }

    private void handleRoleKey(int keycode)
    {
        if(keycode == 6 || keycode == 5)
        {
            if(chatEnabled)
            {
                setState((byte)30, false);
                releaseImages();
            } else
            {
                setState((byte)6, false);
            }
        } else
        if(keycode == 7)
            if(chatEnabled)
            {
                setState((byte)30, false);
                releaseImages();
            } else
            {
                setState((byte)6, false);
            }
    }

    private void handleRegisterKey(int keycode)
    {
        if(keycode == 6 || keycode == 5)
        {
            int status;
            switch(status = checkRegister(buttons2[0].getText(), buttons2[1].getText(), buttons2[2].getText(), buttons2[3].getText()))
            {
            default:
                break;

            case 1:
                setWaitMessage(true, "不能有空项");
                break;

            case 2:
                setWaitMessage(true, "二次输入不一样");
                break;
            }
        } else
        if(keycode == 7)
            if(dialog.getParent() != null)
                dialog.setParent(null);
            else
                setState((byte)7, false);
    }

    private void handleDeleteKey(int keycode)
    {
        if(keycode == 6 || keycode == 5)
        {
            int status;
            switch(status = checkLogin(buttons2[0].getText(), buttons2[1].getText()))
            {
            default:
                break;

            case 1:
                setWaitMessage(true, "不能有空项");
                break;
            }
        } else
        if(keycode == 7)
            if(dialog.getParent() != null)
            {
                dialog.setParent(null);
                setState((byte)13, false);
            } else
            {
                setState((byte)7, false);
            }
    }

    private void handleRoleSelect(MenuNode menuNode, int keycode)
    {
        if(confirmPending)
        {
            confirmPending = false;
            scrollY = 0;
            setState((byte)10, false);
        }
        if(menuNode == null)
            return;
        if(keycode == 7)
        {
            confirmPending = false;
            scrollY = 0;
            dirty = false;
            fieldCount = 0;
            focusRow = 0;
            NetworkClient.getInstance().close();
            setState((byte)9, false);
            clearUnits();
        } else
        {
            int status;
            if((status = menuNode.getAttributes()) < 0)
                return;
            switch(status)
            {
            case 0:
                if(keycode == 4)
                {
                    selectedSlot = 1;
                    roleSlots[0].setSelected2(false);
                    roleSlots[1].setSelected2(true);
                    return;
                }
                if(isKeyPressed(13))
                {
                    roleSlots[0].setSelected2(true);
                    roleSlots[1].setSelected2(false);
                    return;
                }
                if(keycode == 6 || keycode == 5)
                {
                    if(roleSlots[0].hasRole)
                    {
                        setState((byte)15, true);
                        NetworkClient.getInstance().sendPacket(6);
                        setScroll(0, 10);
                    } else
                    {
                        setState((byte)11, false);
                    }
                    return;
                }
                break;

            case 1:
                if(keycode == 3)
                {
                    selectedSlot = 0;
                    roleSlots[0].setSelected2(true);
                    roleSlots[1].setSelected2(false);
                    return;
                }
                if(keycode == 2)
                {
                    roleSlots[0].setSelected2(false);
                    roleSlots[1].setSelected2(true);
                    return;
                }
                if(keycode == 6 || keycode == 5)
                {
                    if(roleSlots[1].hasRole)
                    {
                        setState((byte)15, true);
                        NetworkClient.getInstance().sendPacket(6);
                        setScroll(0, 10);
                    } else
                    {
                        setState((byte)11, false);
                    }
                    return;
                }
                break;

            case 2:
                if(keycode == 6 || keycode == 5)
                {
                    if(roleSlots[selectedSlot].hasRole)
                    {
                        setState((byte)15, true);
                        NetworkClient.getInstance().sendPacket(6);
                        setScroll(0, 10);
                    } else
                    {
                        setWaitMessage(true, "没有选中角色");
                    }
                    return;
                }
                if(keycode == 1)
                {
                    roleSlots[0].setSelected2(true);
                    roleSlots[1].setSelected2(false);
                    selectedSlot = 0;
                    return;
                }
                break;

            case 3:
                if(keycode == 6 || keycode == 5)
                {
                    if(roleSlots[selectedSlot].hasRole)
                    {
                        setWaitMessage(true, "角色已创建");
                    } else
                    {
                        setState((byte)11, true);
                    }
                    return;
                }
                break;

            case 4:
                if(keycode == 6 || keycode == 5)
                {
                    if(roleSlots[selectedSlot].hasRole)
                    {
                        // asks for the phone number before deleting the role
                        DialogScreen dialogScreen = new DialogScreen(16, 150, 0, 0, (byte)1, false, false);
                        TextButton2 textButton = new TextButton2(16, 150, 208, 25, "输入你的手机号码", 0, (byte)0, (byte)3, true);
                        buttons2[9] = new Button(16, 175, 208, 25, 11, (byte)0, "");
                        DialogScreen.show(buttons2[9]);
                        dialogScreen.addChild(textButton);
                        dialogScreen.addChild(buttons2[9]);
                        DialogScreen.assignIndexes(buttons2, 6);
                        dialog.setParent(dialogScreen);
                    } else
                    {
                        setWaitMessage(true, "无可删除角色");
                    }
                    return;
                }
                if(keycode == 7)
                    dialog.setParent(null);
                break;

            case 5:
                if(keycode == 6 || keycode == 5)
                {
                    setState((byte)6, false);
                    clearUnits();
                    clearReferences();
                    return;
                }
                break;

            case 6:
                if(keycode == 6 || keycode == 5)
                {
                    if(dialog != null && dialog.getParent() != null)
                    {
                        accountInput = buttons2[9].getText();
                        confirmName(accountInput);
                        return;
                    }
                    break;
                }
                if(keycode == 7)
                {
                    confirmPending = false;
                    scrollY = 0;
                }
                break;
            }
        }
    }

    private void handleAppearanceKey(int keycode)
    {
        if(pageIndex < 0)
            return;
        boolean flag = false;
        if(keycode == 6 || keycode == 5)
        {
            setState((byte)12, false);
            return;
        }
        if(keycode == 7)
        {
            appearance = null;
            characters[selectedSlot] = null;
            setState((byte)10, false);
            pageIndex = 0;
            return;
        }
        label0:
        switch(pageIndex)
        {
        default:
            break;

        case 0:
            if(keycode == 3)
            {
                appearance[0]--;
                appearance[0] = appearance[0] >= 1 ? appearance[0] : 3;
                flag = true;
            } else
            if(keycode == 4)
            {
                appearance[0]++;
                appearance[0] = appearance[0] <= 3 ? appearance[0] : 1;
                flag = true;
            } else
            if(keycode == 2) {
				pageIndex = 1;
				break label0;
            } else
            if(keycode == 1) {
				pageIndex = 4;
				break label0;
            }
            if(flag)
            {
                PlayerCharacter player = characters[selectedSlot];
                byte val = appearance[0];
                player.mode = val;
            }
            break;

        case 1:
            if(keycode == 3)
            {
                appearance[1]--;
                appearance[1] = appearance[1] >= 1 ? appearance[1] : 2;
                flag = true;
            } else
            if(keycode == 4)
            {
                appearance[1]++;
                appearance[1] = appearance[1] <= 2 ? appearance[1] : 1;
                flag = true;
            } else
            if(keycode == 2) {
				pageIndex = 2;
				break label0;
            } else
            if(keycode == 1) {
				pageIndex = 0;
				break label0;
            }
            if(flag)
            {
                if(characters[selectedSlot].appearanceId != appearance[1] || characters[selectedSlot].appearanceId == -1)
                    characters[selectedSlot].appearanceId = appearance[1];
                characters[selectedSlot].setAttribute((short)17, (short)0);
                characters[selectedSlot].setAttribute((short)17, (byte)(appearance[2] + 1));
                characters[selectedSlot].refresh();
            }
            break;

        case 2:
            if(keycode == 3)
            {
                appearance[2]--;
                appearance[2] = appearance[2] >= 0 ? appearance[2] : 2;
                flag = true;
            } else
            if(keycode == 4)
            {
                appearance[2]++;
                appearance[2] = appearance[2] <= 2 ? appearance[2] : 0;
                flag = true;
            } else
            if(keycode == 2) {
				pageIndex = 3;
				break label0;
            } else
            if(keycode == 1) {
				pageIndex = 1;
				break label0;
            }
            if(flag)
            {
                characters[selectedSlot].setAttribute((short)17, (short)0);
                characters[selectedSlot].setAttribute((short)17, (byte)(appearance[2] + 1));
                characters[selectedSlot].refresh();
            }
            break;

        case 3:
            if(keycode == 3)
            {
                appearance[3]--;
                appearance[3] = appearance[3] >= 0 ? appearance[3] : 0;
            } else
            if(keycode == 4)
            {
                appearance[3]++;
                appearance[3] = appearance[3] <= 0 ? appearance[3] : 0;
            } else
            if(keycode == 1)
                pageIndex = 2;
            else
            if(keycode == 2)
                pageIndex = 4;
            break;

        case 4:
            if(keycode == 6 || keycode == 5)
            {
                setState((byte)12, false);
                pageIndex = 0;
                return;
            }
            if(keycode == 1)
                pageIndex = 3;
            else
            if(keycode == 2)
                pageIndex = 0;
            break;
        }
        // highlight the label pair of the selected row
        for(int i = 0; i < 4; i++)
        {
            boolean flag1 = i == pageIndex;
            menuImages[i << 1].setHighlighted(flag1);
            menuImages[(i << 1) + 1].setHighlighted(flag1);
        }

    }

    private void showAddMaterialForm()
    {
        form = new Form("添加材料");
        Command cmdOk = new Command("\u786E\u5B9A", 4, 0);
        Command cmdCancel = new Command("\u53D6\u6D88", 3, 1);
        inputField = new TextField((new StringBuffer()).append("\u8BF7\u8F93\u5165\u8981\u6DFB\u52A0\u7684").append(mail.forgeLabel).append("\u7684\u6570\u91CF\uFF1A").toString(), "", 10, 2);
        form.append(inputField);
        form.addCommand(cmdOk);
        form.addCommand(cmdCancel);
        form.setCommandListener(this);
        midlet.display.setCurrent(form);
    }
    
    private String getQualityText()
    {
        switch(currentTab)
        {
            case 0:
                return "已切换为高画质";
            case 1:
                return "已切换为中画质";
            case 2:
                return "已切换为低画质";
            case 3:
                return "仅显示NPC 按7键切换";
        }
        return "按7键切换";
    }

    
    private void setQuality(byte config)
    {
        currentTab = config;
        if(chatBuffer == null)
        {
            chatBuffer = new byte[30];
        }
        for(int i = 0; i < chatBuffer.length; i++)
        {
            if(ClientConfig.defaultAppearance[currentTab][i] != -1)
            {
                chatBuffer[i] = ClientConfig.defaultAppearance[currentTab][i];
            }
        }
    }

    
    public final void saveFlags(DataBuffer dataBuffer)
    {
        dataBuffer.writeByte((byte)(currentTab + 1));

        for(int i = 0; i < chatBuffer.length; i++)
        {
            dataBuffer.writeByte(chatBuffer[i]);
        }
    }

    
    public final void loadFlags(DataBuffer dataBuffer)
    {
        currentTab = (byte)(dataBuffer.readByte() - 1);
        for(int i = 0; i < chatBuffer.length; i++)
        {
            chatBuffer[i] = dataBuffer.readByte();
        }
    }

    
    public final boolean getFlag(int index)
    {
        if(index >= 0 && index < 30)
        {
            return chatBuffer[index] == 1;
        } else
        {
            return true;
        }
    }

    
    private void setFlag(int index, byte bool)
    {
		if(index >= 0 && index < 30)
        {
			chatBuffer[index] = bool;
        }
    }

    
    public final void toggleFlag(int index)
    {
        if(index >= 0 && index < 30)
        {
			chatBuffer[index] = (byte)(chatBuffer[index] == 0 ? 1 : 0);
        }
    }

    
    public final void loadMapData(int index)
    {
		this.nextMapId = (instance.mapData[index])[0];
        this.effectCount = (mapData[index])[1] << 4;
        this.mapWidth = (mapData[index])[2] << 4;
        this.isLoading = (flags[index])[0];
        this.soundOn = flags[index][1];
        this.downFlag = (flags[index])[2];
        this.bannerText = mapHints[index];
        (new StringBuffer()).append("Next Map Id:").append(this.nextMapId).toString();
        (new StringBuffer()).append("Next Map changeX:").append(this.effectCount).toString();
        (new StringBuffer()).append("Next Map changeY:").append(this.mapWidth).toString();
        (new StringBuffer()).append("switch:").append(this.isLoading).toString();
        (new StringBuffer()).append("though:").append(this.soundOn).toString();
        (new StringBuffer()).append("down:").append(this.downFlag).toString();
    }

    
    public final void saveAccount()
    {
        byte options[] = new byte[2];
        options[0] = battleMode ? (byte)1 : 0;
        options[1] = autoBattle ? (byte)1 : 0;
        try
        {
            byte accountBytes[] = accountName.getBytes("UTF-8");
            byte passwordBytes[] = accountPassword.getBytes("UTF-8");
            RecordStoreManager.deleteStore("acount");
            RecordStoreManager.openStore("acount");
            RecordStoreManager.getRecordCount("acount");
            RecordStoreManager.addRecord2("acount", options);
            RecordStoreManager.addRecord2("acount", accountBytes);
            RecordStoreManager.addRecord2("acount", passwordBytes);
        }
        catch(Exception exception)
        {
            return;
        }
        finally
        {
            RecordStoreManager.closeStore("acount");
        }
    }

    
    public final void setDetailLevel(int level)
    {
        subState = (byte)level;
    }

    private int checkPasswordChange(String name, String pass, String confirmPassword, String answer)
    {
        byte result = 0;
        accountName = name;
        accountPassword = pass;
        String confirmPass = confirmPassword;
        this.answer = answer;
        if(!accountPassword.equals(confirmPass))
            result = 1;
        else
        if(accountName.equals("") || accountPassword.equals("") || confirmPass.equals("") || this.answer.equals(""))
        {
            result = 2;
        } else
        {
            ClientConfig.serverUrl = ClientConfig.defaultServerUrl;
            instance.showNetworkWait();
            NetworkClient.getInstance().sendPacket(1);
        }
        if(result != 0)
        {
            this.answer = "";
            accountPassword = "";
            accountName = "";
        }
        return result;
    }

    private int checkRegister(String account, String extra, String password, String confirm)
    {
        byte result = 0;
        regAccount = account;
        regExtra = extra;
        regPassword = password;
        String confirmPass = confirm;
        if(regAccount.equals("") || regPassword.equals("") || confirmPass.equals("") || regExtra.equals(""))
        {
            result = 1;
        } else
        if(!regPassword.equals(confirmPass))
        {
            result = 2;
        } else
        {
            ClientConfig.serverUrl = ClientConfig.defaultServerUrl;
            NetworkClient.getInstance().sendPacket(12);
            midlet.display.setCurrent(this);
            setState((byte)15, true);
            setScroll(0, 20);
        }
        if(result != 0)
        {
            regPassword = "";
            regExtra = "";
            regAccount = "";
        }
        return result;
    }

    private int checkLogin(String username, String password)
    {
        int result = 0;
        loginName = username;
        loginPassword = password;
        if(loginName.equals("") || loginPassword.equals(""))
            result = 1;
        else
        {
            ClientConfig.serverUrl = ClientConfig.defaultServerUrl;
            NetworkClient.getInstance().sendPacket(13);
            midlet.display.setCurrent(this);
            setState((byte)15, true);
            setScroll(0, 20);
        }
        return result;
    }

    private void confirmName(String name)
    {
        accountInput = name;
        dialog.setParent(null);
        confirmPending = true;
        scrollY = 0;
        if(state == 126)
        {
            state = currentKey;
            midlet.display.setCurrent(this);
            clearForm();
        }
    }

}
