/*
 * Holds audio, login, background, rating-prompt, hint and feature toggles in the "mainpref"
 * preferences behind a single lazily created instance. init() must run before getInstance()
 * returns anything but null. The constructor loads each value with a default and save false, so
 * nothing is written at startup. The public toggles and save helpers pass save true and flush
 * their key right away. A separate bit set, flags, lives only in memory and is set to 1 on every
 * construction.
 */
package app.game.state;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

@SuppressWarnings({"WeakerAccess", "unused"})
public class GameSettings{

    private int flags;
    private boolean music;
    private boolean sound;
    private boolean fbLogin;
    private int bg;
    private boolean bonus2018;
    private boolean newGems;
    private int hintCount;
    private boolean hintSwitch;

    private int rateGame;
    private long rateDialogTime;
    private String version;

    private static GameSettings instance;

    // Initialized before the constructor body runs, which reads from it.
    private Preferences prefs = Gdx.app.getPreferences("mainpref");

    private GameSettings() {
        setMusic(prefs.getBoolean("music", true), false);
        setSound(prefs.getBoolean("sound", true), false);
        setFbLogin(prefs.getBoolean("fbLogin", false), false);
        setBg(prefs.getInteger("bg", 0), false);

        setRateGame(prefs.getInteger("rategame", 0), false);
        setRateDialogTime(prefs.getLong("ratedialogtime", 0L), false);
        setVersion(prefs.getString("version", ""), false);

        setHintCount(prefs.getInteger("hintcount", 0), false);

        setNewGems(prefs.getBoolean("newgems", false), false);
        setHintSwitch(prefs.getBoolean("hintswitch", false), false);

        setBonus2018(prefs.getBoolean("bonus2018", false), false);
        // Only bit 1 is set at start; toggleFlag and hasFlag work on this value alone.
        flags = 1;
    }

    private void setSound(boolean sound, boolean save) {
        this.sound = sound;
        if (save) {
            prefs.putBoolean("sound", sound);
            prefs.flush();
        }
    }

    public static GameSettings getInstance() {
        return instance;
    }

    // Synchronized so that concurrent first calls create only one instance.
    public static synchronized void init(){
        if (instance == null){
            instance = new GameSettings();
        }
    }

    private void setBg(int bg, boolean save) {
        this.bg = bg;
        if (save) {
            prefs.putInteger("bg", bg);
            prefs.flush();
        }
    }

    private void setFbLogin(boolean fbLogin, boolean save) {
        this.fbLogin = fbLogin;
        if (save) {
            prefs.putBoolean("fbLogin", fbLogin);
            prefs.flush();
        }
    }

    private void setMusic(boolean music, boolean save) {
        this.music = music;
        if (save) {
            prefs.putBoolean("music", music);
            prefs.flush();
        }
    }

    private void setNewGems(boolean newGems, boolean save) {
        this.newGems = newGems;
        if (save) {
            prefs.putBoolean("newgems", newGems);
            prefs.flush();
        }
    }

    public void setVersion(String version, boolean save) {
        this.version = version;
        if (save) {
            prefs.putString("version", version);
            prefs.flush();
        }
    }

    // Skips the write when the count is unchanged.
    public void updateHintCount(int hint) {
        if (hintCount == hint){
            return;
        }
        setHintCount(hint, true);
    }

    public boolean isRateReminderDue() {
        // 259200000 ms is three days. Math.abs makes a clock set backwards count the same as
        // forward time. The result is true only when rateGame is 1.
        return getRateGame() == 1 && Math.abs(System.currentTimeMillis() - getRateDialogTime()) > 259200000L;
    }

    public void toggleNewGems() {
        setNewGems(!isNewGems(), true);
    }

    public void toggleHintSwitch() {
        setHintSwitch(!isHintSwitch(), true);
    }

    public void toggleFlag(int flag) {
        // A multi-bit flag is cleared only when all its bits are set; otherwise all its bits are
        // set. For example, flags 1 toggled with 3 gives 3, and toggling 3 again gives 0.
        flags = (flags & flag) == flag ? flags & ~flag : flags | flag;
    }

    public boolean isHintAvailable(int colors) {
        // True while fewer than 10 hints have been counted.
        return hintCount < 10;
    }

    public int getBg() {
        return bg;
    }

    public int getRateGame() {
        return rateGame;
    }

    public long getRateDialogTime() {
        return rateDialogTime;
    }

    public boolean hasFlag(int flag){
        // Requires every bit of flag to be set, so hasFlag(0) is always true.
        return (flags & flag) == flag;
    }

    public boolean isBonus2018() {
        return bonus2018;
    }

    public boolean isFbLogin() {
        return fbLogin;
    }

    public boolean isMusic() {
        return music;
    }

    public boolean isNewGems() {
        return newGems;
    }

    public boolean isHintSwitch() {
        return hintSwitch;
    }

    public boolean isSound() {
        return sound;
    }

    // Persists the background immediately.
    public void setBackground(int id){
        setBg(id, true);
    }

    public void setBonus2018(boolean bonus2018, boolean save) {
        this.bonus2018 = bonus2018;
        if (save) {
            prefs.putBoolean("bonus2018", bonus2018);
            prefs.flush();
        }
    }

    public void setFbLoginAndSave(boolean fbLogin) {
        setFbLogin(fbLogin, true);
    }

    public void setHintCount(int count, boolean save) {
        hintCount = count;
        if (save) {
            prefs.putInteger("hintcount", count);
            prefs.flush();
        }
    }

    public void setMusicAndSave(boolean music) {
        setMusic(music, true);
    }

    public void setHintSwitch(boolean hintSwitch, boolean save) {
        this.hintSwitch = hintSwitch;
        if (save) {
            prefs.putBoolean("hintswitch", hintSwitch);
            prefs.flush();
        }
    }

    public void setRateGame(int rateGame, boolean save) {
        this.rateGame = rateGame;
        if (save) {
            prefs.putInteger("rategame", rateGame);
            prefs.flush();
        }
    }

    public void setRateDialogTime(long rateDialogTime, boolean save) {
        this.rateDialogTime = rateDialogTime;
        if (save) {
            prefs.putLong("ratedialogtime", rateDialogTime);
            prefs.flush();
        }
    }

    public void setSoundAndSave(boolean sound) {
        setSound(sound, true);
    }
}
