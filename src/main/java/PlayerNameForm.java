/*
 * Collects the two players' names in a form whose text fields hold at most four characters each,
 * with the form listening to its own commands. Both commands switch the display back to the game
 * canvas, and OK also copies the typed names into it. The midlet and gameScreen fields must be
 * assigned before any command fires, since the constructor leaves them null.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class PlayerNameForm extends Form implements CommandListener{
    GameMIDlet midlet;

    TextField player1NameField;

    TextField player2NameField;

    ConnectLineCanvas gameScreen;
    public PlayerNameForm() {
        super("");
        // Any failure while building is only printed, so the form may be left partly filled.
        try {
            buildForm();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildForm() throws Exception {

        player1NameField = new TextField("玩家1姓名：", "", 4, TextField.ANY);
        player2NameField = new TextField("玩家2姓名：", "", 4, TextField.ANY);
        this.append(player1NameField);
        this.append(player2NameField);

        this.setCommandListener(this);
        this.addCommand(new Command("取消", Command.STOP, 1));
        this.addCommand(new Command("确定", Command.OK, 1));
    }

    // Both commands return to the game screen; only the OK command stores the entered names.
    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.STOP || c.getCommandType() == Command.OK) {
            midlet.display.setCurrent(null);
            midlet.display.setCurrent(gameScreen);
        }
        if (c.getCommandType() == Command.OK) {
            // An untouched field yields an empty string, which is stored as the name unchanged.
            gameScreen.player1Name = player1NameField.getString();
            gameScreen.player2Name = player2NameField.getString();
        }
    }

}
