/*
 * Checks GameBonuses, the singleton backed by the gamebonus2 preferences: adding and spending
 * coins, buying boosters with coins, item rewards and the free-gift countdown. Each test starts
 * from empty preferences through Headless.freshState. Headless.restart rebuilds the singleton from
 * what was flushed, so a value that survives it was really saved.
 */
package app.game.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

public class GameBonusesTest {
    @AfterClass
    public static void dropState() throws Exception {
        // Drops the singletons so that test classes run later do not inherit this class's
        // instance.
        Headless.drop();
    }


    @Before
    public void setUp() throws Exception {
        Headless.freshState();
    }

    @Test
    public void coinsAreAddedSpentAndKeptAcrossARestart() throws Exception {
        GameBonuses bonuses = GameBonuses.getInstance();
        // Trace: 100 to start, plus 50, minus 30, gives 120, which is still there after the
        // restart.
        assertEquals(100, bonuses.getCoins());
        bonuses.addCoins(50);
        bonuses.spendCoins(30);
        Headless.restart();
        assertEquals(120, GameBonuses.getInstance().getCoins());

        GameBonuses.getInstance().spendCoins(500);
        GameBonuses.getInstance().addCoins(-5);
        // After overspending 500 from 120 and adding -5, the balance ends at zero rather than
        // below it.
        assertEquals(0, GameBonuses.getInstance().getCoins());
    }

    @Test
    public void boostersAreBoughtOnlyWithEnoughCoins() {
        GameBonuses bonuses = GameBonuses.getInstance();
        assertTrue(bonuses.usePowerup(3));
        // Booster 3 costs 25 coins (100 to 75) and gives 3 colour hammers. Booster 0 then costs 50
        // (75 to 25). Booster 1 is refused with 25 left and takes no coins, and index 9 is
        // refused.
        assertEquals(75, bonuses.getCoins());
        assertEquals(3, bonuses.getColorHammers());
        assertTrue(bonuses.usePowerup(0));
        assertFalse(bonuses.usePowerup(1));
        assertEquals(25, bonuses.getCoins());
        assertEquals(2, bonuses.getHammers());
        assertFalse(bonuses.usePowerup(9));
    }

    @Test
    public void purchasedItemsPayTheirReward() {
        GameBonuses bonuses = GameBonuses.getInstance();
        bonuses.applyItem(6);
        bonuses.applyItem(7);
        bonuses.applyItem(8);
        // Items 6, 7 and 8 add 150, 900 and 2000 coins to the starting 100, and the rating reaches
        // 16. Item 4 removes ads and adds 0.5 to the rating.
        assertEquals(100 + 150 + 900 + 2000, bonuses.getCoins());
        assertEquals(16f, bonuses.getRating(), 0.001f);
        assertFalse(bonuses.isAdsRemoved());
        bonuses.applyItem(4);
        assertTrue(bonuses.isAdsRemoved());
        assertEquals(16.5f, bonuses.getRating(), 0.001f);
        assertEquals(3, bonuses.getShopItems().size());
    }

    @Test
    public void theFreeGiftTimerCountsDownInWholeSeconds() throws Exception {
        GameBonuses.getInstance().resetBonusTimer();
        assertEquals("4:00:00", GameBonuses.getInstance().getBonusTimeText());
        // Moving the stored start time 2.5 s back: 2500 ms counts as 2 whole seconds, so 14400 − 2
        // = 14398 seconds are left of the four hours.
        Gdx.app.getPreferences("gamebonus2").putLong("stimebonus", System.currentTimeMillis() - 2500).flush();
        Headless.restart();
        GameBonuses.getInstance().saveBonusTick();
        assertEquals(14398, GameBonuses.getInstance().getBonusSeconds());

        // With sbonus set to 1, the count reads 0 and there is no time text.
        Gdx.app.getPreferences("gamebonus2").putInteger("sbonus", 1)
                .putLong("stimebonus", System.currentTimeMillis() - 2500).flush();
        Headless.restart();
        GameBonuses.getInstance().saveBonusTick();
        assertEquals(0, GameBonuses.getInstance().getBonusSeconds());
        assertNull(GameBonuses.getInstance().getBonusTimeText());
    }
}
