/*
 * Stores help-flow state in the "helpdata" preferences: an initial key, a current key built up by
 * appending numbers, and a click counter. getInstance creates the single instance lazily under
 * synchronization. The constructor sets the click counter to 0 and flushes it, so any count stored
 * earlier is overwritten when the instance is made. Each mutator writes and flushes its key at
 * once.
 */
package app.game.state;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

@SuppressWarnings({"unused", "WeakerAccess"})
public class HelpData{

    private static HelpData instance;

    private Preferences prefs;

    private String initKey;
    private String currentKey;
    private int clickCount;

    private HelpData() {
        prefs = Gdx.app.getPreferences("helpdata");

        setInitKey(prefs.getString("initkey", ""), false);
        setCurrentKey(prefs.getString("initkey", ""), false);
        setClickCount(0, true);
    }

    public static synchronized HelpData getInstance() {
        if (instance == null){
            instance = new HelpData();
        }

        return instance;
    }

    private void setClickCount(int clickCount, boolean save) {
        this.clickCount = clickCount;
        if (save){
            prefs.putInteger("clickkey", clickCount);
            prefs.flush();
        }
    }

    public int getClickCount() {
        return clickCount;
    }

    public String getCurrentKey() {
        return currentKey;
    }

    public String getInitKey() {
        return initKey;
    }

    public void incrementClickCount() {
        setClickCount(getClickCount() + 1, true);
    }

    public void resetClickCount(){
        setClickCount(0, true);
    }

    public void setCurrentKey(String currentKey, boolean save) {
        this.currentKey = currentKey;
        if (save){
            prefs.putString("currentkey", currentKey);
            prefs.flush();
        }
    }

    public void setInitKey(String initKey, boolean save) {
        this.initKey = initKey;
        if (save){
            prefs.putString("initkey", initKey);
            prefs.flush();
        }
    }

    public void appendKey(int step){
        // Appends the decimal text of step: "12" with 3 becomes "123", a null key with 3 becomes
        // "3", and -4 appends "-4".
        currentKey = currentKey == null ? Integer.toString(step) : currentKey + Integer.toString(step);
        prefs.putString("currentkey", currentKey);
        prefs.flush();
    }
}
