/*
 * Picks a random subset of a fixed list of board coordinates. shuffle keeps that subset in order,
 * and containsActive answers whether a cell is in it; contains checks the whole list. count is 0
 * until shuffle runs, so containsActive is false before then.
 */
package app.game2;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class Shuffler
{
    private Coord cells[];
    private int order[];
    private int count;
    
    public Shuffler(Array cells)
    {
    	  this.cells = new Coord[cells.size];
        order= new int[this.cells.length];

        // Copies the backing items of the Array, so every entry must be a Coord or the copy
        // throws.
        System.arraycopy(cells.items, 0, this.cells, 0, cells.size);
    }

    // drops random entries from the order until only the minimum is left
    public void shuffle(int minimum)
    {
        for(int i=order.length-1; i >=0; i--)
        {
            order[i] = i;
        }
        
        count = order.length;

        // Each pass removes one random entry and shifts the rest left, which keeps the survivors
        // in their original order. With 5 cells and minimum 3, removing index 1 gives order 0, 2,
        // 3, 4, and one more removal leaves three. A minimum at or above the length removes
        // nothing.
        while( count > minimum )
        {
            int index = MathUtils.random(0, count-1);
            for(int i=index; i< count-1; i++)
            {
                order[i] = order[i+1];
            }

            count--;
        }
        
    }

    public boolean contains(int row, int col)
    {
        for(int i=0; i< cells.length; i++ )
        {
            Coord c= cells[i];
            if ( ( c != null ) && 
                 c.row == row &&
                 c.col == col )
            {
                return true;
            }
        }
        
        return false;
    }
    
    public boolean containsActive(int row, int col)
    {
    	
      // Only the first count entries of order are active. Entries shifted past that point by
      // shuffle are stale and not checked.
      for(int i=0; i< count; i++)
      {
      	      int index= order[i];        
    	      if ( index >= 0 && index < cells.length)
   	      {    	
                 Coord c= cells[index];
                if ( ( null != c) &&  c.row == row && c.col == col )
                {
                   return true;
                }
    	      }
      }
      
      return false;
    }

}
