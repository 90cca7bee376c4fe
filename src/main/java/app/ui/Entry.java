package app.ui;

/**
 * One entry slot: its title and whether it is filled and locked.
 */
public class Entry {

    public String title = "";
    public boolean filled, locked;
    /**
     * The index is fixed at construction and picks the record store the slot is saved in.
     */
    private int index;

    public Entry(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Empties the slot
     */
    public void clear() {
        // Leaves the index unchanged, so the cleared slot still maps to the same store.
        title = "";
        filled = false;
        locked = false;
    }
}
