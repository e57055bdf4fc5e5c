/*
 * Form that collects two player names and, when OK is chosen, writes them into the game canvas
 * after switching the display back to it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class NameInputForm extends Form implements CommandListener {
  /**
   * Neither midlet nor gameScreen is assigned in this class, so the code that shows the form must
   * set both before any command arrives.
   */
  GameMIDlet midlet;
  TextField player1Name, player2Name;
  LinkGameCanvas gameScreen;

  public NameInputForm() {
    super("");
    try {
      initForm();
    }catch(Exception e) {
      e.printStackTrace();
    }

  }

  private void initForm() throws Exception {
    // The maximum size of 4 limits each name to four characters; an empty field yields an empty
    // name.
    player1Name = new TextField("玩家1姓名：", "", 4, TextField.ANY);
    player2Name = new TextField("玩家2姓名：", "", 4, TextField.ANY);
    append(player1Name);
    append(player2Name);
    setCommandListener(this);
    addCommand(new Command("取消", Command.EXIT, 1));
    addCommand(new Command("确定", Command.OK, 1));

  }

  // Returns to the game screen; the OK command also stores the entered player names
  public void commandAction(Command c, Displayable s) {
    if (c.getCommandType() == Command.EXIT || c.getCommandType() == Command.OK) {
      midlet.display.setCurrent(null);
      midlet.display.setCurrent(gameScreen);
    }
    if (c.getCommandType() == Command.OK) {
      gameScreen.playerName1 = player1Name.getString();
      gameScreen.playerName2 = player2Name.getString();
    }

  }

}
