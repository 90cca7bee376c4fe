/*
 * Holds the settings as public fields; the defaults size 64 and height 8, with empty strings and
 * valid false, remain whenever no settings record is stored. A static table of four presets is
 * built from decoded strings when the class initialises. RecordStoreManager reads and writes these
 * fields in one fixed order.
 */
package app.ui;

/**
 * The settings the editor stores.
 */
public class GameSettings {

    // Each preset is {name, height, size}
    static String[][] presets;

    public String section = "", preset = "", note = "";
    public int size = 64, width, height = 8;
    public boolean valid;

    /**
     * Declared above the static block, so it is initialised first; three of the four preset rows
     * reuse entries 1 and 2, so those rows share the same height and size text.
     */
    private static String[] strings = {
            xorDecode(toXorChars("\013`&r\036")), xorDecode(toXorChars("\022")), xorDecode(toXorChars("n9")),
            xorDecode(toXorChars("\024l5y\027")), xorDecode(toXorChars("i;")), xorDecode(toXorChars("j8q")),
            xorDecode(toXorChars("\033x4j\0355")), xorDecode(toXorChars("\015~\"l"))
    };

    static {
        presets = new String[][] {
                {strings[0], strings[1], strings[2]}, {strings[3], strings[4], strings[5]},
                {strings[6], strings[1], strings[2]}, {strings[7], strings[1], strings[2]}
        };
    }

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // A one-character string is XORed with 114 here before xorDecode applies 88 at index 0;
        // longer strings pass unchanged.
        if (chars.length < 2) chars[0] = (char) (chars[0] ^ 114);
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-part XOR key
    private static String xorDecode(char[] chars) {
        // Key parts by index modulo 5 are 88, 13, 71, 30 and 114; index 6, for example, uses 13.
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int keypart = -1;
            switch (i % 5) {
                case 0: keypart = 88; break;
                case 1: keypart = 13; break;
                case 2: keypart = 71; break;
                case 3: keypart = 30; break;
                default: keypart = 114; break;
            }

            chars[i] = (char) (chars[i] ^ keypart);
        }
        return new String(chars);
    }
}
