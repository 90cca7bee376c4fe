/*
 * Before each test, the app.sections property is set, every record store is wiped and the main
 * menu is shown again, so tests share no stored data. Tests call each screen's commandAction
 * directly and use shown to let the display settle and check the current screen. They reach
 * private Command fields by reflection and read the store back through their own
 * RecordStoreManager to check what was saved.
 */
package app.ui;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the real MIDlet headless in MicroEmulator and drives its screens as a user does.
 */
public class AppTest {

    /**
     * A second manager works because all state lives in record stores; it reads the same stores
     * the app's manager writes.
     */
    private final RecordStoreManager store = new RecordStoreManager();

    @BeforeClass
    public static void startApp() {
        // Runs once per class; constructing the MIDlet sets MainMidlet.getInstance, which every
        // later step depends on.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "app.ui.MainMidlet"});
    }

    @Before
    public void backToMenu() throws Exception {
        // Set again before each test because editorWithoutSectionsGivesError clears it.
        System.setProperty("app.sections", "Section1,Section2,Bonus");
        // Wiping first gives each test no entries, default settings and a zero board.
        store.resetStore();
        MainMidlet.getInstance().showMainList();
        shown(MainMenu.class);
    }

    /** Waits until the display has handled every screen change asked so far, and returns its screen */
    private static <T> T shown(Class<T> type) throws InterruptedException {
        // The latch opens only when the display's event thread runs this Runnable; the assertion
        // fails the test after 2 seconds, and type.cast throws ClassCastException if another kind
        // of screen is current.
        final CountDownLatch handled = new CountDownLatch(1);
        MainMidlet.getInstance().getDisplay().callSerially(new Runnable() {
            public void run() {
                handled.countDown();
            }
        });
        assertTrue(handled.await(2, TimeUnit.SECONDS));
        return type.cast(MainMidlet.getInstance().getDisplay().getCurrent());
    }

    /** A screen's own command, kept in a private field */
    private static Command command(Object screen, String field) throws Exception {
        // getDeclaredField searches only the screen's own class, so the command field must be
        // declared there, not in a superclass.
        java.lang.reflect.Field f = screen.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (Command) f.get(screen);
    }

    /**
     * Picks a main menu row, 0 Welcome, 1 Editor, 2 High Scores or 3 About, and sends
     * SELECT_COMMAND as an implicit List selection would.
     */
    private static <T> T select(int item, Class<T> next) throws Exception {
        MainMenu menu = shown(MainMenu.class);
        menu.setSelectedIndex(item, true);
        menu.commandAction(List.SELECT_COMMAND, menu);
        return shown(next);
    }

    /**
     * Checks the alert's type and text together and returns it so a caller can also check its
     * title.
     */
    private static Alert alert(AlertType type, String text) throws Exception {
        Alert alert = shown(Alert.class);
        assertEquals(type, alert.getType());
        assertEquals(text, alert.getString());
        return alert;
    }

    @Test
    public void startShowsMainMenu() throws Exception {
        MainMenu menu = shown(MainMenu.class);
        assertEquals("Main Menu", menu.getTitle());
        String[] items = {"Welcome", "Editor", "High Scores", "About"};
        assertEquals(items.length, menu.size());
        for (int i = 0; i < items.length; i++)
            assertEquals(items[i], menu.getString(i));
    }

    @Test
    public void welcomeEntryIsStoredLabelledAndDeleted() throws Exception {
        // With ENTRY_COUNT 1 the list has a single row, labelled with its number and either Empty
        // or the title.
        ItemList list = select(0, ItemList.class);
        assertEquals("1. Empty", list.getString(0));
        list.commandAction(List.SELECT_COMMAND, list);
        // Form items follow append order: 0 is the title field and 1 the locked group.
        AdvancedConfigForm form = shown(AdvancedConfigForm.class);
        ((TextField) form.get(0)).setString("Hello");
        ((ChoiceGroup) form.get(1)).setSelectedIndex(0, true);
        form.commandAction(command(form, "okCommand"), form);

        assertSame(list, shown(ItemList.class));
        assertEquals("1. Hello (locked)", list.getString(0));
        // Reading straight from the store proves OK saved the entry, not only that it changed the
        // list row.
        Entry stored = store.getActiveEntries()[0];
        assertEquals("Hello", stored.title);
        assertTrue(stored.filled && stored.locked);
        list.commandAction(command(list, "backCommand"), list);
        // Going back and selecting Welcome again builds a new ItemList, so its label now comes
        // from stored data.
        ItemList reloaded = select(0, ItemList.class);
        assertEquals("1. Hello (locked)", reloaded.getString(0));

        reloaded.commandAction(command(reloaded, "deleteCommand"), reloaded);
        assertEquals("1. Empty", reloaded.getString(0));
        assertFalse(store.getActiveEntries()[0].filled);
    }

    @Test
    public void welcomeSetItemOutOfRangeThrows() throws Exception {
        ItemList list = select(0, ItemList.class);
        try {
            // Index 1 equals ENTRY_COUNT, one past the last slot.
            list.setItem(new Entry(RecordStoreManager.ENTRY_COUNT));
            fail("no StorageException");
        } catch (StorageException se) {
            assertEquals("No entry at index 1", se.getMessage());
        }
    }

    @Test
    public void editorPresetFillsFieldsAndOkStoresSettings() throws Exception {
        // Item 0 is the section group; index 1 selects Section2, the second value in app.sections.
        ConfigForm2 form = select(1, ConfigForm2.class);
        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        ChoiceGroup preset = (ChoiceGroup) form.get(1);
        preset.setSelectedIndex(1, true);
        // Called by hand because, under MIDP, changes made from code do not fire itemStateChanged.
        form.itemStateChanged(preset);
        // Items 2 and 4 are the size and height fields, filled from preset row 1.
        assertEquals("256", ((TextField) form.get(2)).getString());
        assertEquals("16", ((TextField) form.get(4)).getString());
        form.commandAction(command(form, "okCommand"), form);
        shown(MainMenu.class);

        GameSettings settings = store.getSettings();
        assertEquals("Section2", settings.section);
        assertEquals("Large", settings.preset);
        assertEquals(256, settings.size);
        assertEquals(16, settings.height);
        assertTrue(settings.valid);
        // A new form loads the stored settings back into its choice groups.
        ConfigForm2 again = select(1, ConfigForm2.class);
        assertEquals("Section2", ((ChoiceGroup) again.get(0)).getString(((ChoiceGroup) again.get(0)).getSelectedIndex()));
        assertEquals(1, ((ChoiceGroup) again.get(1)).getSelectedIndex());
    }

    @Test
    public void editorRefusesCustomWithoutNote() throws Exception {
        ConfigForm2 form = select(1, ConfigForm2.class);
        ChoiceGroup preset = (ChoiceGroup) form.get(1);
        // Preset index 2 is the one the expected alert calls Custom.
        preset.setSelectedIndex(2, true);
        form.itemStateChanged(preset);
        form.commandAction(command(form, "okCommand"), form);
        alert(AlertType.ERROR, "The Custom preset needs a note");
        assertFalse(store.getSettings().valid);
    }

    @Test
    public void editorOkWithClearedSizeGivesErrorAndStoresNothing() throws Exception {
        ConfigForm2 form = select(1, ConfigForm2.class);
        ((TextField) form.get(2)).setString("");
        // An empty size field fails number parsing; the alert text carries the exception's
        // toString, and since nothing is stored, valid stays false.
        form.commandAction(command(form, "okCommand"), form);
        alert(AlertType.ERROR, "Could not save: java.lang.NumberFormatException: For input string: \"\"");
        assertFalse(store.getSettings().valid);
    }

    @Test
    public void editorEditNoteOnSmallGivesInfo() throws Exception {
        ConfigForm2 form = select(1, ConfigForm2.class);
        // Item 5 is passed as the displayable argument; with the default preset selected, the form
        // answers with an info alert.
        form.commandAction(command(form, "editCommand"), form.get(5));
        alert(AlertType.INFO, "Only the Custom and User presets take a note");
    }

    @Test
    public void editorWithoutSectionsGivesError() throws Exception {
        // Without the property the editor screen is not built, so selecting Editor shows an error
        // alert instead.
        System.clearProperty("app.sections");
        select(1, Alert.class);
        alert(AlertType.ERROR, "No sections found");
    }

    @Test
    public void highScoresShowBoardAndResetZeroesIt() throws Exception {
        // getBoard must run before flushBoard, which writes the board it kept; values 1 to 6 make
        // each label show its slot, and slot 3 has no label, so Best shows 5 and Last 6.
        Board board = store.getBoard();
        for (int i = 0; i < board.values.length; i++)
            board.values[i] = i + 1;
        store.flushBoard();

        StatusList list = select(2, StatusList.class);
        String[] labels = {"Played: 1", "Won: 2", "Lost: 3", "Best: 5", "Last: 6"};
        for (int i = 0; i < labels.length; i++)
            assertEquals(labels[i], list.getString(i));
        // Reset must zero both the shown list and the stored board.
        list.commandAction(command(list, "resetCommand"), list);
        assertEquals("Played: 0", list.getString(0));
        assertArrayEquals(new int[6], store.getBoard().values);
    }

    @Test
    public void aboutResetsStoreAndShowsAlert() throws Exception {
        // Saving an entry creates at least one record store, so the null result at the end shows
        // that About deleted it.
        Entry entry = new Entry(0);
        entry.filled = true;
        store.saveEntry(entry);
        select(3, Alert.class);
        assertEquals("About", alert(AlertType.INFO, "All saved data was reset.").getTitle());
        assertNull(RecordStore.listRecordStores());
    }
}
