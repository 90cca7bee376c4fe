/*
 * Builds and runs a settings form that edits one GameSettings object loaded from the
 * RecordStoreManager, or a fresh one if the store has none. The constructor fills two popups
 * (section names read from system properties, preset names from GameSettings.presets) and three
 * numeric fields, then selects the entries matching the stored values. Picking a preset copies its
 * height and size into the fields. The hint link opens a TextEditor on the same settings object
 * for two particular presets. OK validates the fields, writes them into the settings and saves
 * them, while Cancel returns to the main menu without saving.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ConfigForm2 extends Form implements CommandListener, ItemCommandListener, ItemStateListener {

    private RecordStoreManager controller;

    /**
     * Settings being edited. This same object is later handed to TextEditor, and validateAndSave
     * reads its note field.
     */
    private GameSettings config = null;

    /**
     * The labels come from the static strings table, which class initialization fills before any
     * instance field initializer runs.
     */
    private Command
            okCommand = new Command(strings[3], Command.SCREEN, 1),
            cancelCommand = new Command(strings[11], Command.SCREEN, 1),
            editCommand = new Command(strings[4], Command.ITEM, 1);

    private ChoiceGroup sectionGroup, presetGroup;
    private TextField sizeField, widthField, heightField;
    private TextEditor noteEditor;
    private StringItem hintItem;
    /**
     * Static, so it holds whichever ConfigForm2 was constructed last; getCurrentDisplay returns
     * that form as the parent for alerts.
     */
    private static Displayable currentDisplay;

    // The section names
    private String[] sectionNames;
    /**
     * Filled from column 0 of GameSettings.presets, so an index into this array is also the row
     * index into presets.
     */
    private String[] presetNames;

    /**
     * The Construtor
     */
    public ConfigForm2(RecordStoreManager manager) throws StorageException {
        super(strings[5]);

        // Must run before sectionGroup is built, because it fills sectionNames. A StorageException
        // here aborts construction.
        parseSectionNames();
        controller = manager;
        config = manager.getSettings();
        // If it is a new form, create new settings
        if (config == null)
            config = new GameSettings();

        // Load preset game sections
        presetNames = new String[GameSettings.presets.length];
        for (int i = 0; i < GameSettings.presets.length; i++)
            presetNames[i] = GameSettings.presets[i][0];
        // Create game sections group
        sectionGroup = new ChoiceGroup(strings[9], Choice.POPUP, sectionNames, null);
        // Create game settings group
        presetGroup = new ChoiceGroup(strings[8], Choice.POPUP, presetNames, null);
        // Game Settings
        sizeField = new TextField(strings[6], strings[10], 6, TextField.NUMERIC);
        // NUMERIC limits input to digits; the size field holds at most 6 characters and width and
        // height at most 4. Their initial text is replaced by the stored values further down.
        widthField = new TextField(strings[1], "", 4, TextField.NUMERIC);
        heightField = new TextField(strings[0], strings[2], 4, TextField.NUMERIC);
        hintItem = new StringItem(null, strings[7], StringItem.HYPERLINK);
        // The link's default command sends activation to commandAction(Command, Item) rather than
        // to the form-level listener.
        hintItem.setDefaultCommand(editCommand);
        hintItem.setItemCommandListener(this);

        // Set the selected section
        int sectionIndex = 0;
        // Matching uses exact string equality. If the stored section is not among the parsed
        // names, index 0 stays selected. The preset loop below works the same way.
        for (int i = 0; i < sectionNames.length; i++)
            if (config.section.compareTo(sectionNames[i]) == 0) {
                sectionIndex = i;
                break;
            }

        sectionGroup.setSelectedIndex(sectionIndex, true);

        // Set the Game settings
        int presetIndex = 0;
        for (int i = 0; i < presetNames.length; i++)
            if (config.preset.compareTo(presetNames[i]) == 0) {
                presetIndex = i;
                break;
            }

        presetGroup.setSelectedIndex(presetIndex, true);
        // Appending an empty string turns the int into its decimal text, e.g. 120 becomes "120".
        sizeField.setString(config.size + "");
        widthField.setString(config.width + "");
        heightField.setString(config.height + "");

        // Add all components to form
        append(sectionGroup); append(presetGroup);
        append(sizeField); append(widthField); append(heightField);
        append(hintItem);

        // Both commands go to commandAction(Command, Displayable), which tells them apart only by
        // comparing with cancelCommand.
        addCommand(okCommand); addCommand(cancelCommand);
        setCommandListener(this);
        // Item changes go to itemStateChanged, which reacts only to the preset popup.
        setItemStateListener(this);
        
        
        currentDisplay = this;
    }

    /**
     * Returns the currently active Displayable.
     */
    static Displayable getCurrentDisplay() {
        return currentDisplay;
    }

    /*
     * Parses the section names from the system properties
     */
    public void parseSectionNames() throws StorageException {
        // Reads a primary system property and falls back to a second one. If both are absent,
        // construction fails with a StorageException.
        String sections = System.getProperty(strings[12]);
        if (sections == null) {
            sections = System.getProperty(strings[15]);
            if (sections == null)
                throw new StorageException(strings[14], null);
        }

        // The appended comma terminates the last name. For example "a,b" becomes "a,b,": the first
        // comma is at 1, giving "a", and the next search from 2 finds the comma at 3, giving "b".
        sections = sections + ",";
        int commaIndex = sections.indexOf(',');

        if (commaIndex == -1 || sections.length()==0)
            throw new StorageException(strings[14], null);

        Vector v = new Vector();
        int startIndex = 0;
        int sectionCount = 0;
        while (commaIndex > 0) {
            String name  = sections.substring(startIndex,commaIndex);
            
            // Only names whose lower-cased form starts with the prefix constant are kept; the
            // prefix is compared as is.
            if (name.toLowerCase().startsWith(strings[13])) {
                v.addElement(name);
                sectionCount++;
            }            
            startIndex = commaIndex + 1;
            commaIndex = sections.indexOf(',', startIndex);

        }

        // If no name passes the prefix filter, construction fails rather than showing an empty
        // popup.
        if (sectionCount == 0)
            throw new StorageException(strings[14], null);
        
        // Copies the Vector into an array sized by the counted matches, keeping the property's
        // order.
        sectionNames = new String[sectionCount];
        Enumeration elements = v.elements();
        int j = 0;
        while (elements.hasMoreElements()) {
            sectionNames[j++] = (String) elements.nextElement();
        }
    }

    /**
     * Checks the user entered configuration and saves it
     * through the controller.
     */
    private boolean validateAndSave() {
        // For one particular preset, saving is refused with an error alert while the settings'
        // note is still empty.
        String preset = presetNames[presetGroup.getSelectedIndex()];
        if (preset.compareTo(strings[16]) == 0 && config.note.compareTo("") == 0) {
            MainMidlet.showAlert(strings[22], strings[21],
                    getCurrentDisplay(), AlertType.ERROR);
            return false;
        }

        // Fields are assigned one by one. If a later parse throws, the section, preset and any
        // earlier numbers stay written on config, with valid set to false.
        try {
            // Trust the user implicitly
            config.section = sectionNames[sectionGroup.getSelectedIndex()];
            config.preset = preset;
            config.size = Integer.parseInt(sizeField.getString());
            config.width = Integer.parseInt(widthField.getString());
            config.height = Integer.parseInt(heightField.getString());
            // valid is set before saveSettings, so the stored copy is marked valid. A failed save
            // resets it in the catch below.
            config.valid = true;

            // Save the settings
            controller.saveSettings(config);
            return true;
        } catch (StorageException | NumberFormatException se) {
            // Both a malformed number (for example an empty field) and a storage failure land
            // here; the alert text includes the exception.
            config.valid = false;
            MainMidlet.showAlert(strings[22],
                    strings[20]+se,
                    getCurrentDisplay(), AlertType.ERROR);
        }

        return false;
    }

    public void commandAction(Command cmd, Displayable disp) {
        // Every command other than Cancel, which in practice is OK, must validate and save first.
        // On failure the form stays on screen.
        if (cmd != cancelCommand && !validateAndSave())
            return;

        // Return to the main menu
        MainMidlet.getInstance().getDisplay().setCurrent(MainMenu.getCurrentDisplay());
    }

    public void itemStateChanged(Item item) {
        // Check to see if it is a game size config
        if (item instanceof ChoiceGroup) {
            ChoiceGroup group = (ChoiceGroup) item;
            // Check the size items
            if (group.getLabel().compareTo(presetGroup.getLabel()) == 0) {
                int index = group.getSelectedIndex();
                if (index < 0 || index > presetNames.length)
                    return;
                // Columns 1 and 2 of the preset row go to height and size. The width field is left
                // as the user entered it.
                heightField.setString(GameSettings.presets[index][1]);
                sizeField.setString(GameSettings.presets[index][2]);
            }
        }
    }

    /**
     * Opens the text editor for the selected preset when the
     * hint item's command is activated.
     */
    public void commandAction(Command cmd, Item item) {
        if (cmd == editCommand) {
            int index = presetGroup.getSelectedIndex();
            if (index < 0 || index > presetNames.length)
                return;

            // Check the selected name
            if (GameSettings.presets[index][0].compareTo(strings[16]) != 0
                    && GameSettings.presets[index][0].compareTo(strings[19]) != 0) {
                MainMidlet.showAlert(strings[17],
                        strings[18], getCurrentDisplay(), AlertType.INFO);
                return;
            }

            // The editor is created once and reused. It keeps the display and the settings object
            // it was given on first use.
            if (noteEditor == null)
                noteEditor = new TextEditor(currentDisplay, config);

            MainMidlet.getInstance().getDisplay().setCurrent(noteEditor);
        }
    }

    /**
     * Built at class initialization: each constant passes through toXorChars and then xorDecode,
     * and the code elsewhere refers to them only by index.
     */
    private static String[] strings = {
            xorDecode(toXorChars("3?sIs\017")), xorDecode(toXorChars(",3~Zs")), xorDecode(toXorChars("X")), xorDecode(toXorChars("4\021")),
            xorDecode(toXorChars(">>sZ")), xorDecode(toXorChars(">>sZt\011")), xorDecode(toXorChars("(3`K")), xorDecode(toXorChars(">>sZ;\0255nK")),
            xorDecode(toXorChars("+(\177]~\017")), xorDecode(toXorChars("(?yZr\0244")), xorDecode(toXorChars("Mn")), xorDecode(toXorChars("8;tM~\027")),
            xorDecode(toXorChars("\032*j\000h\0369nGt\025)")), xorDecode(toXorChars("\010?yZr\0244")),
            xorDecode(toXorChars("55:]~\030.sAu\010z|An\025>")), xorDecode(toXorChars("\010?yZr\0244i")),
            xorDecode(toXorChars("8/iZt\026")), xorDecode(toXorChars("55nK")), xorDecode(toXorChars("44vW;\0172\177\016X\016)nAv[;tJ;.)\177\\;\013(\177]~\017):Zz\020?:O;\0255nK")), xorDecode(toXorChars(".)\177\\")),
            xorDecode(toXorChars("85oB\177[4uZ;\010;lK![")), xorDecode(toXorChars("/2\177\016X\016)nAv[*hKh\036.:@~\036>i\016z[4uZ~")),
            xorDecode(toXorChars(">(hAi"))
    };
    
    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // A one-character constant gets one extra XOR before the shared key is applied in
        // xorDecode.
        if (chars.length < 2) chars[0] = (char) (chars[0] ^ 27);
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-part XOR key
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int keypart = -1;
            // The key repeats every five characters. For example, character index 7 gives 7 % 5 =
            // 2 and is XORed with 26.
            switch (i % 5) {
                case 0: keypart = 123; break;
                case 1: keypart = 90; break;
                case 2: keypart = 26; break;
                case 3: keypart = 46; break;
                default: keypart = 27; break;
            }
                
            chars[i] = (char) (chars[i] ^ keypart);
        }
        return new String(chars);
    }
}
