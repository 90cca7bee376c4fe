/*
 * Shows five counters from the controller's Board as labelled list rows. Reset clears the board,
 * saves it through the controller and redraws the labels, while Back returns to the MIDlet's main
 * list.
 */
package app.ui;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class StatusList extends List implements CommandListener {

    RecordStoreManager controller;
    /**
     * Board loaded once in the constructor. Reset clears this same object before the controller
     * saves it.
     */
    Board profile;
    private Command
             backCommand = new Command(strings[7], Command.SCREEN, 1),
             resetCommand = new Command(strings[9], Command.SCREEN, 2);

    public StatusList(RecordStoreManager manager) throws StorageException {
        super(strings[8], Choice.IMPLICIT);

        controller = manager;
        profile = controller.getBoard();

        // Placeholder items, labelled by refreshLabels()
        append("", null); append("", null); append("", null);
        // Five empty rows must exist before refreshLabels, because List.set only replaces rows
        // that already exist.
        append("", null); append("", null);

        refreshLabels();
        addCommand(resetCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Sets all list item labels
     */
    private void refreshLabels() {
        set(0, strings[1] + profile.values[0], null);
        set(1, strings[3] + profile.values[1], null);
        set(2, strings[4] + profile.values[2], null);
        set(3, strings[0] + profile.values[4], null);
        set(4, strings[2] + profile.values[5], null);
    }

    public void commandAction(Command cmd, Displayable disp) {
        // Return to the main menu
        if (cmd == backCommand) {
            // Back goes to the MIDlet's main list, not to MainMenu's stored display.
            MainMidlet.getInstance().showMainList();
        }

        // Reset all values in the board profile
        if (cmd == resetCommand) {
            // The profile is cleared in memory first. If saving fails, it stays cleared but the
            // labels keep showing the old values, since refreshLabels runs only after a successful
            // save.
            profile.clear();

            try {
                // Save the profile
                controller.flushBoard();
                // Update the view
                refreshLabels();
            } catch (StorageException se) {
                // The error alert includes the exception text and uses this list as its parent.
                MainMidlet.showAlert(strings[5],
                          strings[6]+se,
                          this, AlertType.ERROR);
            }
        }
    }

    /**
     * Decoded at class initialization; rows, commands and alerts refer to these by index.
     */
    private static String[] strings = {
            xorDecode(toXorChars("E=m@e'")), xorDecode(toXorChars("W4\177M:cb>")), xorDecode(toXorChars("K9m@e'")),
            xorDecode(toXorChars("P7p\016\177")), xorDecode(toXorChars("K7m@e'")), xorDecode(toXorChars("B*l[-")), xorDecode(toXorChars("D7kX;'6q@\177t9hQe'")),
            xorDecode(toXorChars("E9}_")), xorDecode(toXorChars("O1y\\\177T;qF:t")), xorDecode(toXorChars("U=mQ+"))
    };
    
    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // Only one-character constants get this extra XOR before the shared key.
        if (chars.length < 2) chars[0] = (char) (chars[0] ^ 95);
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-part XOR key
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int keypart = -1;
            // The key cycles with i % 5; for example index 3 uses 52 and index 8 uses 52 again.
            switch (i % 5) {
                case 0: keypart = 7; break;
                case 1: keypart = 88; break;
                case 2: keypart = 30; break;
                case 3: keypart = 52; break;
                default: keypart = 95; break;
            }
                
            chars[i] = (char) (chars[i] ^ keypart);
        }
        return new String(chars);
    }
}
