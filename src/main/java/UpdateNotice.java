/*
 * Shows a form saying that a newer client is available, with OK and exit commands, and handles
 * those commands through one shared listener instance. OK first asks the platform to open the
 * download page; either command then exits the MIDlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class UpdateNotice implements CommandListener
{
  private static UpdateNotice instance = null;
  /**
   * The OK command is the left soft key that the message refers to.
   */
  private static Command okCommand = new Command("确定", Command.OK, 0);

  private static Command exitCommand = new Command("退出", Command.CANCEL, 1);
  private static Form form;
  private static MainMidlet midlet;

  /**
   * Builds a new form on each call and makes it the current display; any exception is swallowed,
   * so nothing is shown.
   */
  public static void show(MainMidlet app)
  {
    try {
      midlet = app;
      form = new Form("新版客户端下载");
      form.deleteAll();
      form.append("《梦想Online》已更新版本，请点击左软键下载最新客户端，由此带来的不便望您谅解。");
      form.addCommand(okCommand);
      form.addCommand(exitCommand);
      if (instance == null)
        instance = new UpdateNotice();
      form.setCommandListener(instance);
      midlet.display.setCurrent(form);
    } catch (Exception e) {
    }
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    // A failed platform request is ignored, so the exit below still happens.
    if (command == okCommand) {
      try {
        midlet.platformRequest("http://wap.gamestudio.example");
      }
      catch (Exception e) {   }
    }
    // Runs for every command, so both OK and exit end the application.
    Game.instance.midlet.exitMIDlet();
    midlet.destroyApp(true);
  }
}
