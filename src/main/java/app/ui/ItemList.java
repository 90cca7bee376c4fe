/*
 * Shows one row per entry slot from the RecordStoreManager, labelled with its 1-based number and
 * either the entry's title with a lock marker or a placeholder for an empty slot. Delete clears
 * the selected entry, saves it and relabels the row. Selecting a row opens an AdvancedConfigForm
 * for that entry, and Back returns to the main menu. setItem updates both the in-memory array and
 * the visible row for one slot.
 */
package app.ui;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class ItemList extends List implements CommandListener {

    private RecordStoreManager controller;
    /**
     * Indexed by slot number; row i of the list always shows items[i].
     */
    private Entry[] items;
    private Command deleteCommand = new Command(strings[7], Command.SCREEN, 2),
                    backCommand = new Command(strings[6], Command.SCREEN, 1);

    /**
     * Static, so it holds the most recently constructed ItemList; alerts raised here use it as
     * their parent.
     */
    private static Displayable currentDisplay;

    public ItemList(RecordStoreManager manager) throws StorageException {
        super(strings[8], Choice.IMPLICIT);
        // Save the record store reference
        controller = manager;

        // Load the items
        loadItems();

        // Delete has priority 2 and Back priority 1, which affects their order in the command
        // menu.
        addCommand(deleteCommand); addCommand(backCommand);
        setCommandListener(this);
        
        currentDisplay = this;
    }

    /**
     * Returns the currently active Displayable.
     */
    static Displayable getCurrentDisplay() {
        return currentDisplay;
    }

    /**
     * Retrieves the active entries and displays the first one in the list
     */
    private void loadItems() throws StorageException {
    	
        // The loop reads ENTRY_COUNT slots from this array, so it must hold at least that many
        // entries.
        items = controller.getActiveEntries();
        for (int i = 0; i < RecordStoreManager.ENTRY_COUNT; i++) {
            String text = strings[3];
            if (items[i].filled) {
                text = items[i].title + (items[i].locked ? strings[0] : strings[2]);
            }
            // Rows read as the 1-based number, a separator and the text. For example, slot 0
            // holding a locked entry shows "1", the separator, the title and the lock marker.
            append((i + 1) + strings[1] + text, null);
        }
    }

    /**
     * Stores the given entry and updates its label in the list
     */
    public void setItem(Entry item) throws StorageException {
        // The slot comes from the entry itself, not from the list selection. An index outside 0 to
        // items.length - 1 throws, with the index in the message.
        int index = item.getIndex();
        if (index < 0 || index > (items.length - 1))
            throw new StorageException(strings[4] + index, null);

        // add the item to memory
        items[index] = item;
        // add the item to GUI
        set(index, (index + 1) + strings[1] +
                         item.title +
                         (item.locked ? strings[0] : strings[5]), null);
    }

    /**
     * Clears the selected record
     */
    public void deleteSelected() {
        int index = getSelectedIndex();

        // A slot without an entry object cannot be cleared, so an error alert is shown instead.
        if (items[index] == null) {
            MainMidlet.showAlert(strings[12], strings[10],
           			 getCurrentDisplay(), AlertType.ERROR);
            return;
        }

        try {
            // The entry is cleared in memory before saving. If the save fails, the row label is
            // left unchanged and an alert shows the exception.
            items[index].clear();
            // Update the store
            controller.saveEntry(items[index]);
        } catch (StorageException se) {
            MainMidlet.showAlert(strings[12], strings[11]+se,
            		     getCurrentDisplay(), AlertType.ERROR);
            return;
        }

        set(index, (index + 1) + strings[9], null);
    }

    /**
     * Handles the back, delete and select commands
     */
    public void commandAction(Command cmd, Displayable disp){
        // The three checks are independent; each command matches at most one of them.
        if (cmd == backCommand) {
            MainMidlet.getInstance().getDisplay().setCurrent(MainMenu.getCurrentDisplay());
        }
        if (cmd == deleteCommand) {
            deleteSelected();
        }
        // Edit the selected record
        if (cmd == List.SELECT_COMMAND) {
            int index = getSelectedIndex();

            // Passes this list and the selected entry to the form; a new form is built on every
            // selection.
            AdvancedConfigForm configForm =
                    new AdvancedConfigForm(controller, this, items[index]);
            MainMidlet.getInstance().getDisplay().setCurrent(configForm);
        }
    }

    /**
     * Decoded once at class initialization and referenced by index in the labels, commands and
     * alerts above.
     */
    private static String[] strings = {
            xorDecode(toXorChars("gA[A|,\014S\007")), xorDecode(toXorChars("iI")), xorDecode(toXorChars("gAX^z)@")),
            xorDecode(toXorChars("\002\004GZf")), xorDecode(toXorChars("\011\006\027Kq3\033N\016~3I^@{\"\021\027")),
            xorDecode(toXorChars("gAX^z)@")), xorDecode(toXorChars("\005\010TE")), xorDecode(toXorChars("\003\014[Kk\"")), xorDecode(toXorChars("\020\014[Mp*\014")),
            xorDecode(toXorChars("iIrCo3\020")), xorDecode(toXorChars("\011\006\027Kq3\033N\016l\"\005RMk\"\015")),
            xorDecode(toXorChars("\004\006BB{g\007XZ?4\010AK%g")), xorDecode(toXorChars("\002\033EAm"))
    };
    
    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // Only one-character constants get this extra XOR before the key in xorDecode.
        if (chars.length < 2) chars[0] = (char) (chars[0] ^ 31);
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-part XOR key
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int keypart = -1;
            switch (i % 5) {
                // The key cycles with i % 5; for example index 5 wraps back to 71.
                case 0: keypart = 71; break;
                case 1: keypart = 105; break;
                case 2: keypart = 55; break;
                case 3: keypart = 46; break;
                default: keypart = 31; break;
            }
                
            chars[i] = (char) (chars[i] ^ keypart);
        }
        return new String(chars);
    }
}
