/*
 * Builds an edit screen for one Entry, prefilled from its title and locked flag. On OK it writes
 * the field values back into that same Entry object, marks it filled, stores it through the
 * RecordStoreManager, updates the ItemList and returns to the list. Cancel returns to the list
 * without touching the entry. If storing fails, the entry is already changed in memory, but the
 * list is not updated and an error alert returns to this form. Labels come from the static strings
 * table, which is decoded when the class initialises.
 */
package app.ui;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Edits an entry's title and its locked flag.
 */
public final class AdvancedConfigForm extends Form implements CommandListener {

    private RecordStoreManager controller;
    private ItemList list;
    private Entry entry;

    /**
     * Both commands share type and priority, so commandAction can tell them apart only by
     * reference, and only okCommand saves.
     */
    private Command okCommand = new Command(strings[3], Command.SCREEN, 1),
                    cancelCommand = new Command(strings[4], Command.SCREEN, 1);

    private TextField titleField;
    private ChoiceGroup lockedGroup;

    public AdvancedConfigForm(RecordStoreManager manager, ItemList list, Entry entry) {
        super(strings[0]);
        controller = manager;
        this.list = list;
        this.entry = entry;

        // The field caps input at 32 characters; under the MIDP TextField contract, an existing
        // title longer than that makes this constructor throw IllegalArgumentException.
        titleField = new TextField(strings[1], entry.title, 32, TextField.ANY);
        // A MULTIPLE group with one option acts as a checkbox; index 0 holds the locked state that
        // commandAction reads back.
        lockedGroup = new ChoiceGroup(null, Choice.MULTIPLE, new String[] {strings[2]}, null);
        lockedGroup.setSelectedIndex(0, entry.locked);

        append(titleField); append(lockedGroup);
        addCommand(okCommand); addCommand(cancelCommand);
        setCommandListener(this);
    }

    /**
     * OK fills and stores the entry and puts it in the list; Cancel leaves it
     */
    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == okCommand) {
            entry.title = titleField.getString();
            entry.locked = lockedGroup.isSelected(0);
            entry.filled = true;
            // saveEntry runs before setItem, so the list only shows what was stored; on failure
            // the alert's next screen is this form and the return skips switching to the list.
            try {
                controller.saveEntry(entry);
                list.setItem(entry);
            } catch (StorageException se) {
                MainMidlet.showAlert(strings[5], strings[6] + se, this, AlertType.ERROR);
                return;
            }
        }

        MainMidlet.getInstance().getDisplay().setCurrent(list);
    }

    /**
     * Being static, this is filled at class initialisation, before any constructor reads it for
     * the title and labels; entries 5 and 6 build the save-error alert.
     */
    private static String[] strings = {
            xorDecode(toXorChars("V,+W-")), xorDecode(toXorChars("G++I1")), xorDecode(toXorChars("_-<N1w")),
            xorDecode(toXorChars("\\\011")), xorDecode(toXorChars("P#1F1\177")), xorDecode(toXorChars("V0-J&")),
            xorDecode(toXorChars("P-*I03,0Qt`#)@n3"))
    };

    /**
     * A one-character string is XORed with 84 here and then with 19 by xorDecode at index 0;
     * longer strings pass through unchanged.
     */
    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length < 2) chars[0] = (char) (chars[0] ^ 84);
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-part XOR key
    private static String xorDecode(char[] chars) {
        // Each character is XORed in place with a key part chosen by its index modulo 5, e.g.
        // index 7 gives 7 % 5 = 2 and key 95, and the changed array becomes the returned String.
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int keypart = -1;
            switch (i % 5) {
                case 0: keypart = 19; break;
                case 1: keypart = 66; break;
                case 2: keypart = 95; break;
                case 3: keypart = 37; break;
                default: keypart = 84; break;
            }

            chars[i] = (char) (chars[i] ^ keypart);
        }
        return new String(chars);
    }
}
