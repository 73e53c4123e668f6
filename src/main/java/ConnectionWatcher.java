/**
 * Polls a NetworkClient on a thread the constructor starts, pausing about 100 ms between receive()
 * calls; when receive() returns false it ends polling, resumes ContactSync and returns the game to
 * screen 1 with a wait message.
 */
final class ConnectionWatcher implements Runnable {

    private final NetworkClient monitor;
    private Thread thread;

    public ConnectionWatcher(NetworkClient monitor) {
        this.monitor = monitor;

        this.thread = new Thread(this);
        this.thread.start();
    }

    public final void stop() {
        thread = null;
    }

    public final void run() {
        Thread currentThread = Thread.currentThread();

        // stop() or a failed receive nulls thread, so the loop exits after its current pass.
        while (currentThread == thread) {
            try {
                if (!this.monitor.receive())
                {//断开服务器
                    this.thread = null;

                    ContactSync.resume();
                    Game.instance.returnToScreen(1);
                    Game.instance.setWaitMessage(true, "\u7f51\u7edc\u6545\u969c\uff0c\u8bf7\u91cd\u65b0\u767b\u9646\u6e38\u620f");
                }
                synchronized (this) {
                    wait(100);
                }
                Thread.yield();
                
            } catch (Exception ex) {
            }
        }
    }
}
