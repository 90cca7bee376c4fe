package app.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the store and the main menu and shows the menu.
 */
public class MainMidlet extends MIDlet {

    private static MainMidlet instance;
    private MainMenu mainMenu;

    public MainMidlet() {
        // getInstance returns null until the platform has constructed the MIDlet.
        instance = this;
    }

    public static MainMidlet getInstance() {
        return instance;
    }

    public Display getDisplay() {
        // The platform returns the same Display for the same MIDlet on every call.
        return Display.getDisplay(this);
    }

    /**
     * Shows the main menu
     */
    public void showMainList() {
        getDisplay().setCurrent(mainMenu);
    }

    /**
     * Shows an alert, then the next screen
     */
    public static void showAlert(String title, String text, Displayable next, AlertType type) {
        Alert alert = new Alert(title, text, null, type);
        // The next screen is shown once the alert is dismissed; MIDP refuses an Alert as the next
        // screen.
        instance.getDisplay().setCurrent(alert, next);
    }

    protected void startApp() {
        // The menu and its store manager are made only on the first start, so a resume after
        // pauseApp keeps them.
        if (mainMenu == null)
            mainMenu = new MainMenu(new RecordStoreManager());
        showMainList();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
