/*
 * Top-level menu list whose four fixed rows map by position to the controller's welcome screen,
 * editor and high scores, plus an action that resets the store. Its one screen command returns to
 * the MIDlet's main list. The last constructed instance is kept statically so other screens can
 * return to it.
 */
package app.ui;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MainMenu extends List implements CommandListener {

    private Command menuCommand = new Command(strings[0], Command.SCREEN, 1);
    private RecordStoreManager controller;
    /**
     * Static, so other screens call getCurrentDisplay to navigate back to the most recently built
     * menu.
     */
    private static Displayable currentDisplay;

    public MainMenu(RecordStoreManager controller) {
        // menuItems is already filled at this point, because the static block runs during class
        // initialization, before any constructor.
        super(strings[1], Choice.IMPLICIT,
                menuItems, null);

        this.controller = controller;
        addCommand(menuCommand);
        setCommandListener(this);

        currentDisplay = this;
    }

    /**
     * Returns the currently active Displayable.
     */
    static Displayable getCurrentDisplay() {
        return currentDisplay;
    }

    public void commandAction(Command cmd, Displayable disp) {
        // Display the main List
        if (cmd == menuCommand) {
            // This branch and the SELECT branch below are separate checks, and a command matches
            // at most one of them.
            MainMidlet.getInstance().showMainList();
        }

        if (cmd == List.SELECT_COMMAND) {
            // Positions 0 to 3 follow the order of menuItems. Any other index, including -1 with
            // no selection, does nothing.
            switch (getSelectedIndex()) {
                case 0:
                    controller.showWelcomeScreen();
                    break;
                case 1:
                    controller.showEditor();
                    break;
                case 2:
                    controller.showHighScores();
                    break;
                case 3:
                    showAbout();
                    break;
            }
        }
    }

    /**
     * Resets the store and shows an info alert.
     */
    public void showAbout() {
        try {
            // With no controller the reset is skipped, but the info alert is still shown.
            if (controller!=null)
                controller.resetStore();

            MainMidlet.showAlert(strings[4],
                               strings[2],
                               getCurrentDisplay(), AlertType.INFO);
        } catch (StorageException se) {
            // A failed reset shows the exception's text in an error alert instead of the info
            // alert.
            MainMidlet.showAlert(strings[3],
                               se.toString(),
                               getCurrentDisplay(), AlertType.ERROR);
        }
    }

    /**
     * Decoded at class initialization; strings[0] and strings[1] label the command and the list
     * title.
     */
    private static String[] strings = {
            xorDecode(toXorChars("WA\006r")), xorDecode(toXorChars("WE\001i<WA\006r")),
            xorDecode(toXorChars("[H\004'o{R\015c<~E\034f<mE\033'n\177W\015s2")), xorDecode(toXorChars("_V\032hn")), xorDecode(toXorChars("[F\007rh"))
    };

    private static String[] menuItems;

    static {
        // Row order here defines the positions that commandAction's switch relies on.
        menuItems = new String[] {
                xorDecode(toXorChars("MA\004dswA")), xorDecode(toXorChars("_@\001ssh")), xorDecode(toXorChars("RM\017o<IG\007uyi")),
                xorDecode(toXorChars("[F\007rh"))
        };
    }
    
    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // One-character constants get this extra XOR before the shared key.
        if (chars.length < 2) chars[0] = (char) (chars[0] ^ 28);
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-part XOR key
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int keypart = -1;
            // The key repeats every five characters; for example index 6 gives 6 % 5 = 1 and uses
            // 36.
            switch (i % 5) {
                case 0: keypart = 26; break;
                case 1: keypart = 36; break;
                case 2: keypart = 104; break;
                case 3: keypart = 7; break;
                default: keypart = 28; break;
            }
                
            chars[i] = (char) (chars[i] ^ keypart);
        }
        return new String(chars);
    }
}
