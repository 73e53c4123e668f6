/*
 * Drives the startup sequence and the main menu. paint shows two startup image sets for two
 * seconds each, using stage as a counter, then switches Game to state 6. initState fills the state
 * 6 menu and option lists, while confirm and tap route selections to handleMenuAction or to shop,
 * purchase and network actions keyed by game state. Purchases are checked against the player's
 * coin balance before any request goes out.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 启动画面，依次显示游戏LOGO，并处理主菜单操作 */
public final class SplashScreen extends Renderer {
    private byte stage;
    private Image[] images;

    /**
     * State 6 installs six main menu entries and three shop option entries; other states change
     * nothing.
     */
    public final void initState(byte state) {
        switch (state) {
            case 6: {
                String[] mainMenu = new String[]{
                    "登录游戏", "注册账号", "游戏帮助", "官方网站", "关于游戏", "退出游戏"
                };
                Game.instance.setMenuItems(mainMenu);
                String[] subMenu = new String[]{
                    "商城介绍", "在线充值", "进入商城"
                };
                Game.instance.setOptionItems(subMenu);
                break;
            }
        }
    }

    public final void confirm(byte state) {
        switch (state) {
            case 30: {
                // Nothing happens while Game reports ready; otherwise only sub-state 1 with an
                // open dialog on tab 3 acts, choosing by column: 0 shows a coming-soon message, 1
                // opens the menu, 2 sends packet 72.
                if (Game.instance.isReady()) break;
                switch (Game.instance.getSubState()) {
                    case 0: {
                        return;
                    }
                    case 1: {
                        if (!Game.instance.isDialogOpen()) break;
                        switch (GameHud.selectedTab) {
                            case 0:
                            case 1:
                            case 2: {
                                return;
                            }
                            case 3: {
                                switch (Game.instance.getColumns()) {
                                    case 0: {
                                        Game.instance.setWaitMessage(true, "此功能即将开放");
                                        return;
                                    }
                                    case 1: {
                                        Game.openMenu();
                                        return;
                                    }
                                    case 2: {
                                        NetworkClient.getInstance().sendPacket(72);
                                        return;
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 80: {
                // List position 1 moves to state 84 and position 2 opens the menu; other positions
                // do nothing.
                switch (Game.instance.chatState.getListPosition()) {
                    case 1: {
                        Game.instance.setState((byte) 84, false);
                        return;
                    }
                    case 2: {
                        Game.openMenu();
                        return;
                    }
                }
                break;
            }
            case 81: {
                // Opens the menu only when list position is 2 and selectedIndex3 is 1 together.
                if (Game.instance.chatState.getListPosition() == 2 && Game.instance.chatState.selectedIndex3 == 1) {
                    Game.openMenu();
                }
                break;
            }
            case 82: {
                ItemData itemData = Game.instance.chatState.selectedItem2;
                // No selected item means no price check and no request.
                if (itemData == null) break;
                int price = 0;
                // The price formula depends on selectedIndex3. Index 0 uses power * defense. Index
                // 1 uses power * hp * tier / 100, e.g. 10 * 50 * 3 / 100 = 15. Any other index
                // uses power * speed * slot / 100. All arithmetic is int, with the division
                // truncating.
                switch (Game.instance.chatState.selectedIndex3) {
                    case 0: {
                        price = itemData.power * itemData.defense;
                        break;
                    }
                    case 1: {
                        price = itemData.power * itemData.hp * itemData.tier / 100;
                        break;
                    }
                    default: {
                        price = itemData.power * itemData.speed * itemData.slot / 100;
                    }
                }
                // The purchase request is sent only when civilCoin is at least the computed price.
                if (Game.instance.currentPlayer.civilCoin < price) {
                    Game.instance.setWaitMessage(true, "梦想币不足！");
                    return;
                }
                NetworkClient.getInstance().sendPacket(73);
                break;
            }
            case 6: {
                // The menu index passed here is Game's getTickCount value.
                this.handleMenuAction(Game.instance.getTickCount());
            }
        }
    }

    public final void paint(Graphics g, byte state) {
        // State 3 matches no case in confirm, so this call has no effect.
        this.confirm((byte) 3);
        if (this.images != null) {
            // Stage 2 clears to white and draws the one image with centre anchoring; earlier
            // stages draw the first image centred in the area above a 40-pixel band and the second
            // anchored bottom-centre 20 pixels above the screen edge.
            if (this.stage == 2) {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                g.drawImage(this.images[0], Game.screenWidth >> 1, Game.screenHeight - this.images[0].getHeight() >> 1, 3);
            } else {
                g.drawImage(this.images[0], Game.screenWidth >> 1, Game.screenHeight - 20 - 20 >> 1, 3);
                g.drawImage(this.images[1], Game.screenWidth >> 1, Game.screenHeight - 20, 33);
            }
        }
        // 每隔 2 秒切换到下一张启动图，全部显示完后进入主菜单
        if (Game.instance.checkDelay(2000, (byte) 0)) {
            // Stage 0 loads the two logo images and stage 1 replaces them with the single image;
            // each step restarts timer 0 so the next one waits another 2 seconds.
            if (this.stage < 2) {
                Game.instance.recordActionTime((byte) 0);
                if (this.stage == 1) {
                    this.images = null;
                    this.images = new Image[1];
                    this.images[0] = DrawUtils.loadImage("/downjoy.png");
                } else {
                    this.images = null;
                    this.images = new Image[2];
                    this.images[0] = DrawUtils.loadImage("/logo0.png");
                    this.images[1] = DrawUtils.loadImage("/logo1.png");
                }
                this.stage = (byte) (this.stage + 1);
                return;
            }
            // After stage 2 the images are dropped and stage is reset to 0 before switching to
            // state 6, so a later return here replays the sequence from the start.
            this.images = null;
            this.stage = 0;
            Game.instance.setState((byte) 6, false);
            System.gc();
        }
    }

    public final void tap(int x, int y, byte state) {
        // 按触点纵坐标计算菜单项序号
        if (x > 82 && x < 82 + 88 && (x = (y - 109) / 21) >= 0) {
            this.handleMenuAction(x);
        }
    }

    /**
     * Indexes match the main menu order from initState: 0 starts loading, 1 goes to state 13, 2
     * disables sending then goes to state 19, 3 opens the web page, 4 goes to state 18, 5 saves
     * the account and exits; other values do nothing.
     */
    private static void handleMenuAction(int action) {
        switch (action) {
            case 0: {
                Game.instance.startLoading((byte) 1);
                return;
            }
            case 1: {
                Game.instance.setState((byte) 13, false);
                return;
            }
            case 2: {
                Game.instance.setSendEnabled(false);
                Game.instance.setState((byte) 19, false);
                return;
            }
            case 3: {
                // gotoUrl also exits the MIDlet after the platform request, whether or not the
                // request succeeds.
                Game.instance.midlet.gotoUrl("http://wap.game.example");
                return;
            }
            case 4: {
                Game.instance.setState((byte) 18, false);
                return;
            }
            case 5: {
                Game.instance.saveAccount();
                Game.instance.midlet.exitMIDlet();
            }
        }
    }
}
