/*
 * Filled by TileMatrix.computeStats, which only raises maxLevel and sets flags to true, so each
 * scan needs a fresh instance.
 */
package app.board;

public class BoardStats {

    public int maxLevel = 0;
    public boolean hasSpecial = false;
    public boolean hasBonus = false;

}
