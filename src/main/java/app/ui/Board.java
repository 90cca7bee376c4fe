package app.ui;

/**
 * The high-score board; values 0, 1, 2, 4 and 5 are played, won, lost, best and last.
 */
public class Board {

    /**
     * Only the length is fixed here, and it sets the stored format: the store writes and reads
     * exactly values.length ints.
     */
    public int[] values = new int[6];

    /**
     * Sets all values to 0
     */
    public void clear() {
        for (int i = 0; i < values.length; i++)
            values[i] = 0;
    }
}
