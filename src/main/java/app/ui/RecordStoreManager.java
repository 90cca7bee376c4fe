/*
 * Connects the screens to RMS storage. showScreen builds one of three screens and shows it, or
 * shows an error alert if building it fails to read the store. Settings, the board and each entry
 * slot live in separate named record stores, each holding one record with id 1. That record is
 * written with DataOutputStream and read back with DataInputStream in the same field order. read
 * and write open and close the store on every call, and every IO or RMS failure is rethrown as
 * StorageException.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The controller every screen is given, and the app's store: the settings,
 * the board and each entry slot are the first record of a record store of
 * their own.
 */
public class RecordStoreManager {

    // The number of entry slots
    static final int ENTRY_COUNT = 1;

    /**
     * Set only by getBoard, so flushBoard needs getBoard to have run first and writes whatever
     * board that call returned.
     */
    private Board board;

    public void showWelcomeScreen() {
        showScreen(0);
    }

    public void showEditor() {
        showScreen(1);
    }

    public void showHighScores() {
        showScreen(2);
    }

    /**
     * Shows a new screen, or an error alert over the main menu
     */
    private void showScreen(int screen) {
        try {
            // 0 builds ItemList, 1 ConfigForm2, any other value StatusList; the StorageException
            // caught below can only come from these constructors.
            Displayable next = screen == 0 ? new ItemList(this)
                    : screen == 1 ? new ConfigForm2(this) : new StatusList(this);
            MainMidlet.getInstance().getDisplay().setCurrent(next);
        } catch (StorageException se) {
            MainMidlet.showAlert(strings[0], se.toString(),
                    MainMenu.getCurrentDisplay(), AlertType.ERROR);
        }
    }

    public Entry[] getActiveEntries() throws StorageException {
        // Makes one Entry per slot index 0 to ENTRY_COUNT-1, each read from the store named
        // strings[3] plus that index; a slot without a record keeps its new Entry state of empty
        // title, not filled and not locked.
        Entry[] entries = new Entry[ENTRY_COUNT];
        try {
            for (int i = 0; i < ENTRY_COUNT; i++) {
                entries[i] = new Entry(i);
                DataInputStream in = read(strings[3] + i);
                if (in != null) {
                    entries[i].title = in.readUTF();
                    entries[i].filled = in.readBoolean();
                    entries[i].locked = in.readBoolean();
                }
            }
        } catch (IOException | RecordStoreException e) {
            throw new StorageException(e.toString(), e);
        }
        return entries;
    }

    public void saveEntry(Entry entry) throws StorageException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // This order must match readUTF, readBoolean, readBoolean in getActiveEntries.
            out.writeUTF(entry.title);
            out.writeBoolean(entry.filled);
            out.writeBoolean(entry.locked);
            write(strings[3] + entry.getIndex(), bytes);
        } catch (IOException | RecordStoreException e) {
            throw new StorageException(e.toString(), e);
        }
    }

    /**
     * Loads the board from the store and keeps it
     */
    public Board getBoard() throws StorageException {
        // Each call replaces the kept Board, so changes made to a Board from an earlier call are
        // no longer flushed.
        board = new Board();
        try {
            DataInputStream in = read(strings[2]);
            // With no record all six values stay 0; otherwise exactly values.length ints are read,
            // matching the six that flushBoard writes.
            for (int i = 0; in != null && i < board.values.length; i++)
                board.values[i] = in.readInt();
        } catch (IOException | RecordStoreException e) {
            throw new StorageException(e.toString(), e);
        }
        return board;
    }

    /**
     * Stores the kept board
     */
    public void flushBoard() throws StorageException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // Six ints at four bytes each make a 24-byte record.
            for (int i = 0; i < board.values.length; i++)
                out.writeInt(board.values[i]);
            write(strings[2], bytes);
        } catch (IOException | RecordStoreException e) {
            throw new StorageException(e.toString(), e);
        }
    }

    public GameSettings getSettings() throws StorageException {
        GameSettings settings = new GameSettings();
        try {
            DataInputStream in = read(strings[1]);
            if (in != null) {
                // Same order as saveSettings: three UTF strings, three ints, one boolean; with no
                // record the GameSettings defaults stay.
                settings.section = in.readUTF();
                settings.preset = in.readUTF();
                settings.note = in.readUTF();
                settings.size = in.readInt();
                settings.width = in.readInt();
                settings.height = in.readInt();
                settings.valid = in.readBoolean();
            }
        } catch (IOException | RecordStoreException e) {
            throw new StorageException(e.toString(), e);
        }
        return settings;
    }

    public void saveSettings(GameSettings settings) throws StorageException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeUTF(settings.section);
            out.writeUTF(settings.preset);
            out.writeUTF(settings.note);
            out.writeInt(settings.size);
            out.writeInt(settings.width);
            out.writeInt(settings.height);
            out.writeBoolean(settings.valid);
            write(strings[1], bytes);
        } catch (IOException | RecordStoreException e) {
            throw new StorageException(e.toString(), e);
        }
    }

    /**
     * Deletes every record store of the app
     */
    public void resetStore() throws StorageException {
        // listRecordStores returns null when the suite has no stores, which the loop guard covers;
        // read and write close every store they open, which deleteRecordStore requires.
        String[] names = RecordStore.listRecordStores();
        try {
            for (int i = 0; names != null && i < names.length; i++)
                RecordStore.deleteRecordStore(names[i]);
        } catch (RecordStoreException e) {
            throw new StorageException(e.toString(), e);
        }
    }

    /**
     * Returns the first record of the named store, or null when it has none
     */
    private static DataInputStream read(String name) throws RecordStoreException {
        // Opening with create set to true makes an empty store on first read, so a missing store
        // and an empty one both give null.
        RecordStore store = RecordStore.openRecordStore(name, true);
        // The record bytes are copied out before closing, so the returned stream does not depend
        // on the store staying open.
        byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
        store.closeRecordStore();
        return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
    }

    /**
     * Writes the bytes as the first record of the named store
     */
    private static void write(String name, ByteArrayOutputStream bytes) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(name, true);
        byte[] data = bytes.toByteArray();
        // The first write adds the record, which takes id 1 in a new store; later writes overwrite
        // id 1 in place, so the store keeps one record.
        if (store.getNumRecords() == 0)
            store.addRecord(data, 0, data.length);
        else
            store.setRecord(1, data, 0, data.length);
        store.closeRecordStore();
    }

    /**
     * Decoded at class initialisation; entry 0 titles the screen error alert, 1 names the settings
     * store, 2 the board store and 3 is the entry store prefix.
     */
    private static String[] strings = {
            xorDecode(toXorChars("pc.g[")), xorDecode(toXorChars("Ft(|@[v/")),
            xorDecode(toXorChars("W~=zM")), xorDecode(toXorChars("P\177(zP"))
    };

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // A one-character string is XORed with 41 here before xorDecode applies 53 at index 0.
        if (chars.length < 2) chars[0] = (char) (chars[0] ^ 41);
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-part XOR key
    private static String xorDecode(char[] chars) {
        // Key parts by index modulo 5 are 53, 17, 92, 8 and 41, applied in place to the array.
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int keypart = -1;
            switch (i % 5) {
                case 0: keypart = 53; break;
                case 1: keypart = 17; break;
                case 2: keypart = 92; break;
                case 3: keypart = 8; break;
                default: keypart = 41; break;
            }

            chars[i] = (char) (chars[i] ^ keypart);
        }
        return new String(chars);
    }
}
