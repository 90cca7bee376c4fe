/*
 * Edits GameSettings.note in a full-screen box of up to 100 characters. OK copies the text into
 * the settings object, Cancel resets the box to the current note, and both return to the screen
 * given as back. Only the object in memory changes; storing it is left to the code holding the
 * settings.
 */
package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Edits the note of the settings.
 */
public final class TextEditor extends TextBox implements CommandListener {

    private Displayable back;
    private GameSettings config;

    private Command okCommand = new Command(strings[1], Command.SCREEN, 1),
                    cancelCommand = new Command(strings[2], Command.SCREEN, 1);

    /**
     * Prefilled with config.note; under the MIDP TextBox contract a note longer than 100
     * characters makes this constructor throw IllegalArgumentException.
     */
    public TextEditor(Displayable back, GameSettings config) {
        super(strings[0], config.note, 100, TextField.ANY);
        this.back = back;
        this.config = config;

        addCommand(okCommand); addCommand(cancelCommand);
        setCommandListener(this);
    }

    /**
     * OK keeps the text as the note; Cancel puts the note back
     */
    public void commandAction(Command cmd, Displayable disp) {
        // Resetting the text on Cancel means that if this same editor is shown again it starts
        // from the kept note, not the discarded edit.
        if (cmd == okCommand)
            config.note = getString();
        else
            setString(config.note);

        MainMidlet.getInstance().getDisplay().setCurrent(back);
    }

    /**
     * Entry 0 titles the box; 1 and 2 label the OK and Cancel commands.
     */
    private static String[] strings = {
            xorDecode(toXorChars("+r>_")), xorDecode(toXorChars("*V")), xorDecode(toXorChars("&|$Y\022\011"))
    };

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // A one-character string is XORed with 119 here before xorDecode applies 101 at index 0.
        if (chars.length < 2) chars[0] = (char) (chars[0] ^ 119);
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-part XOR key
    private static String xorDecode(char[] chars) {
        // Key parts by index modulo 5 are 101, 29, 74, 58 and 119, applied in place.
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int keypart = -1;
            switch (i % 5) {
                case 0: keypart = 101; break;
                case 1: keypart = 29; break;
                case 2: keypart = 74; break;
                case 3: keypart = 58; break;
                default: keypart = 119; break;
            }

            chars[i] = (char) (chars[i] ^ keypart);
        }
        return new String(chars);
    }
}
