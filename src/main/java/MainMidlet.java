import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** 游戏MIDlet入口类
 * 负责应用的启动、暂停和销毁等生命周期管理。
 */
public final class MainMidlet extends MIDlet {

    /** 显示管理器 */
    public Display display = null;

    /** 游戏核心控制引擎 */
    private Game gameCore = null;

    /** 启动状态标志 */
    private boolean started = false;

    /** 应用构造函数，初始化显示和游戏 */
    public MainMidlet() {
        // The display must exist before the game core, which is built with a reference to this
        // MIDlet.
        this.display = Display.getDisplay(this);
        this.gameCore = new Game(this);
        this.gameCore.startThread();
        // The started flag is raised during construction, before startApp has run.
        this.setStop(true);
    }

    public final void startApp() {
        this.display.setCurrent(this.gameCore);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }

    /** 返回启动状态标志 */
    public final boolean isStart() {
        return this.started;
    }

    public final void setStop(boolean flag) {
        this.started = flag;
    }

    /** 退出游戏，释放资源并通知系统销毁实例 */
    public final void exitMIDlet() {
        // The music player is static and may never have been created, so it is checked for null
        // before stopping.
        if (Game.currentMenu != null) {
            Game.currentMenu.stop();
        }
        if (this.gameCore != null) {
            this.gameCore.stopThread();
        }
        // Release order is music, game core, loader, then HUD caches, and notifyDestroyed comes
        // last.
        ResourceLoader.getInstance().stop();
        GameHud.getInstance();
        GameHud.deleteNpcCache();
        this.notifyDestroyed();
    }

    /** 打开网页链接，然后退出游戏
     * @param url 网页地址
     */
    public final void gotoUrl(String url) {
        // 通过 MIDlet 的 platformRequest 打开网页地址
        try {
            // Any failure of the platform request is swallowed, so the game exits whether or not
            // the page opened.
            this.platformRequest(url);
        } catch (Exception localException) {
        }
        this.exitMIDlet();
    }
}
