/*
 * Keeps the player's power-up counts (moves, hammers, color hammers), coin balance, a rating
 * score, an ads flag and a countdown bonus timer in one process-wide instance backed by the
 * "gamebonus2" preferences. initialize() must run before getInstance() returns anything but null.
 * The constructor reads every value with a default and writes nothing back. Spending and granting
 * methods change a field and then put and flush its key, while the timer path only puts its values
 * and relies on saveBonusTick to flush them. Static tables map item ids to prices and pack
 * rewards, and applyItem and usePowerup route purchases through them.
 */
package app.game.state;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import app.game.Option;

import java.util.ArrayList;

@SuppressWarnings({"WeakerAccess"})
public class GameBonuses{

    // Reused by getBonusTimeText, which clears it before building each string.
    private StringBuffer timerText = new StringBuffer();
    private static GameBonuses instance;

    // This field initializer runs before the constructor body, so prefs is ready for the loads
    // there. It needs Gdx.app to exist when initialize() is first called.
    private Preferences prefs = Gdx.app.getPreferences("gamebonus2");

    private int moves;
    private int hammers;
    private int colorHammers;
    private int coins;
    private float rating;
    private boolean adsRemoved;
    private int bonusSeconds;
    // Wall-clock millisecond anchor of the last countdown step; updateBonusTimer measures elapsed
    // time from here.
    private long bonusTime;
    private long systemTime;
    private int earnCoins;
    private ArrayList rewards;
    private ArrayList shopItems;

    private GameBonuses() {
        setMoves(prefs.getInteger("moves", 2));
        setHammers(prefs.getInteger("hammer", 2));
        setColorHammers(prefs.getInteger("colorhammer", 2));
        // Passing save false keeps the load from writing back the value it just read.
        setCoins(prefs.getInteger("coins", 100), false);
        setEarnCoins(prefs.getInteger("earncoins", 0), false);
        setAdsRemoved(prefs.getBoolean("ads", false));
        setRating(prefs.getFloat("rating", 0f), false);
        systemTime = prefs.getLong("systemtime");
        setBonusSeconds(prefs.getInteger("sbonus", 0));
        // When the key is missing the anchor defaults to now, so the countdown starts from the
        // moment the instance is created.
        bonusTime = prefs.getLong("stimebonus", System.currentTimeMillis());
    }

    private void setHammers(int hammers) {
        this.hammers = hammers;
    }

    private void setAdsRemoved(boolean adsRemoved) {
        this.adsRemoved = adsRemoved;
    }

    // Adds the rating bonus for a purchased item id and saves it, e.g. id 7 adds 5; ids without an
    // entry add nothing and write nothing.
    private void addRatingBonus(int id) {
        float bonus;
        switch (id) {
            case 6:
                bonus = 1f;
                break;
            case 7:
                bonus = 5f;
                break;
            case 8:
                bonus = 10f;
                break;
            case 4:
                bonus = .5f;
                break;
            default:
                bonus = 0f;
                break;
        }
        if (bonus > 0f) {
            setRating(getRating() + bonus, true);
        }
    }

    // Counts the timer down by whole elapsed seconds. Example: with 14400 left and 3500 ms since
    // bonusTime, timePassed becomes 3, leaving 14397, and bonusTime moves to now, so the 500 ms
    // remainder is dropped. A negative elapsed time only re-anchors, and 1000 ms or less changes
    // nothing. Returns true only when it put new values, which the caller must flush.
    private boolean updateBonusTimer() {
        if (getBonusSeconds() > 0) {
            long time = System.currentTimeMillis();
            long timePassed = time - bonusTime;
            if (timePassed > 1000) {
                bonusTime = time;
                prefs.putLong("stimebonus", bonusTime);

                timePassed /= 1000;
                // Clamps so the count never drops below zero.
                if (getBonusSeconds() > timePassed) {
                    setBonusSeconds((int) (getBonusSeconds() - timePassed));
                } else {
                    setBonusSeconds(0);
                }
                prefs.putInteger("sbonus", getBonusSeconds());
            } else if (timePassed < 0) {
                bonusTime = time;
                prefs.putLong("stimebonus", bonusTime);
            } else {
                return false;
            }
            return true;
        } else {
            // A non-positive count is set to zero in memory without touching preferences.
            setBonusSeconds(0);
        }
        return false;
    }

    // Coin price of a power-up: id 3 costs 25 and every other id costs 50, including ids that
    // usePowerup rejects.
    public static int priceFor (int id){
        switch (id) {
            case 3:
                return 25;
            default:
                return 50;
        }
    }

    // Null until initialize() has run.
    public static GameBonuses getInstance() {
        return instance;
    }

    // Coins granted per pack id; id 4 yields 1 and unknown ids yield 0.
    public static int getPackReward(int id){
        switch (id) {
            case 6:
                return 150;
            case 7:
                return 900;
            case 8:
                return 2000;
            case 4:
                return 1;
            default:
                return 0;
        }
    }

    // Synchronized so that concurrent first calls create only one instance.
    public static synchronized void initialize() {
        if (instance == null){
            instance = new GameBonuses();
        }
    }

    public boolean isAdsRemoved() {
        return adsRemoved;
    }

    private void saveBoolean(String key, boolean val) {
        prefs.putBoolean(key, val);
        prefs.flush();
    }

    private void saveInt(String key, int val) {
        prefs.putInteger(key, val);
        prefs.flush();
    }

    // With save false only memory changes; with save true "coins" is also written and flushed.
    private void setCoins(int coins, boolean save) {
        this.coins = coins;
        if (save) {
            saveInt("coins", coins);
        }
    }

    private void setEarnCoins(int earnCoins, boolean save) {
        this.earnCoins = earnCoins;
        if (save) {
            saveInt("earncoins", earnCoins);
        }
    }

    private void setMoves(int moves) {
        this.moves = moves;
    }

    public void setRating(float rating, boolean save) {
        this.rating = rating;
        if (save) {
            prefs.putFloat("rating", rating);
            prefs.flush();
        }
    }

    public synchronized void setRewards(ArrayList rewards) {
        this.rewards = rewards;
    }

    public void setBonusSeconds(int bonusSeconds) {
        this.bonusSeconds = bonusSeconds;
    }

    // A rating below 100000 gets 100000.1 added, e.g. 5 becomes 100005.1, which is also past the
    // upper bound that canRate checks; a rating at or above 100000 is left alone.
    public void grantRatingBoost() {
        if (getRating() < 100000f) {
            setRating(getRating() + 100000.1f, true);
        }
    }

    // Buys one unit of power-up 0, 1 or 3 at priceFor coins. The balance is checked first; then
    // the count is incremented and flushed, and only after that does spendCoins deduct the price
    // in a second flush. Example: 60 coins buying id 1 (price 50) leaves 10 coins and one more
    // hammer, while 40 coins returns false and changes nothing. Any other id returns false.
    public boolean usePowerup(int itemId) {
        int price = priceFor(itemId);
        switch (itemId) {
            case 0:
                if (getCoins() < price) {
                    return false;
                }
                setMoves(getMoves() + 1);
                saveInt("moves", getMoves());
                break;
            case 1:
                if (getCoins() < price) {
                    return false;
                }
                setHammers(getHammers() + 1);
                saveInt("hammer", getHammers());
                break;
            case 3:
                if (getCoins() < price) {
                    return false;
                }
                setColorHammers(getColorHammers() + 1);
                saveInt("colorhammer", getColorHammers());
                break;
            default:
                return false;
        }
        spendCoins(price);
        return true;
    }

    // Meant to be called repeatedly; it flushes only when updateBonusTimer actually put new
    // values.
    public void saveBonusTick() {
        if (updateBonusTimer()) {
            prefs.flush();
        }
    }

    // Non-positive amounts are ignored and the balance is clamped at zero, e.g. 30 coins minus 50
    // leaves 0.
    public void spendCoins(int coins) {
        if (coins > 0) {
            setCoins(Math.max(getCoins() - coins, 0), true);
        }
    }

    public void useColorHammer() {
        if (getColorHammers() > 0) {
            setColorHammers(getColorHammers() - 1);
            saveInt("colorhammer", getColorHammers());
        }
    }

    // Returns false without writing when no moves remain.
    public boolean useMove() {
        if (getMoves() > 0) {
            setMoves(getMoves() - 1);
            saveInt("moves", getMoves());
            return true;
        }
        return false;
    }

    // Restarts the countdown at 14400 seconds (shown as 4:00:00) anchored at now and flushes both
    // keys together.
    public void resetBonusTimer(){
        setBonusSeconds(14400);
        prefs.putInteger("sbonus", getBonusSeconds());
        bonusTime = System.currentTimeMillis();
        prefs.putLong("stimebonus", bonusTime);
        prefs.flush();
    }

    public void useHammer() {
        if (getHammers() > 0) {
            setHammers(getHammers() - 1);
            saveInt("hammer", getHammers());
        }
    }

    // Non-positive amounts are ignored.
    public void addCoins(int coins) {
        if (coins > 0) {
            setCoins(getCoins() + coins, true);
        }
    }

    // Ids with no stored count, such as 2, report zero.
    public int getCountFor(int itemId){
        switch (itemId) {
            case 0:
                return getMoves();
            case 1:
                return getHammers();
            case 3:
                return getColorHammers();
            default:
                return 0;
        }
    }

    public int getCoins() {
        return coins;
    }

    public int getColorHammers() {
        return colorHammers;
    }

    // Built on the first call and then returned as the same list each time; each entry pairs a
    // pack id and label with its getPackReward amount.
    public ArrayList getShopItems(){
        if (shopItems == null){
            shopItems = new ArrayList();
            shopItems.add(new Option(6, "$ 0.99", getPackReward(6)));
            shopItems.add(new Option(7, "$ 4.99", getPackReward(7)));
            shopItems.add(new Option(8, "$ 9.99", getPackReward(8)));
        }
        return shopItems;
    }

    public int getEarnCoins() {
        return earnCoins;
    }

    public int getMoves() {
        return moves;
    }

    public int getHammers() {
        return hammers;
    }

    public float getRating() {
        return rating;
    }

    // Synchronized with setRewards so a reader sees the most recently assigned list reference.
    public synchronized ArrayList getRewards() {
        return rewards;
    }

    public int getBonusSeconds() {
        return bonusSeconds;
    }

    // Formats the remaining seconds as h:mm:ss with unpadded hours, e.g. 3725 gives "1:02:05".
    // Returns null when no time remains.
    public String getBonusTimeText() {
        if (bonusSeconds > 0) {
            timerText.setLength(0);
            int h = bonusSeconds / 3600;
            int m = bonusSeconds % 3600 / 60;
            int s = bonusSeconds % 60;
            timerText.append(h).append(":");
            if (m < 10) {
                timerText.append(0);
            }
            timerText.append(m).append(":");
            if (s < 10) {
                timerText.append(0);
            }
            timerText.append(s);
            return timerText.toString();
        } else {
            return null;
        }
    }

    public boolean canRate() {
        // && binds tighter than ||, so this is true when ads are removed or when the rating lies
        // strictly between 1 and 100000.1.
        return isAdsRemoved() || getRating() > 1f && getRating() < 100000.1f;
    }

    // Id 4 removes ads and adds 0.5 rating, ids 6 to 8 add their pack coins and rating bonus, and
    // id 0 adds five moves; unknown ids change nothing.
    public void applyItem(int itemId){
        switch (itemId) {
            case 4:
                removeAds();
                addRatingBonus(itemId);
                break;
            case 6:
            case 7:
            case 8:
                addCoins(getPackReward(itemId));
                addRatingBonus(itemId);
                break;
            case 0:
                setMoves(getMoves() + 5);
                saveInt("moves", getMoves());
                break;
            case 1:
                setHammers(getHammers());
                saveInt("hammer", getHammers());
                break;
            case 3:
                setColorHammers(getColorHammers());
                saveInt("colorhammer", getColorHammers());
                break;
            default:
                break;
        }
    }

    // Persists the flag at once with its own flush.
    public void removeAds() {
        setAdsRemoved(true);
        saveBoolean("ads", isAdsRemoved());
    }

    public void setColorHammers(int colorHammers) {
        this.colorHammers = colorHammers;
    }
}
