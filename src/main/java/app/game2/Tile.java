/*
 * A candidate swap between two board cells. It has a score and up to three match slots that
 * describe the groups the swap would make. update fills the score and slots from a match list, and
 * compareTo sorts tiles by score with the highest first.
 */
package app.game2;

public class Tile implements Comparable 
{
	public Coord from;
	public Coord to;	
	public Rule slots[];	
	public int score;
	
	
	protected Tile() {
		from = new Coord();
		to = new Coord();
		slots = new Rule[3];
		for(int i=0; i< slots.length; i++)
		{
		    slots[i] = new Rule();
		}
	}
	
	public Tile(int fromRow, int fromCol, int toRow, int toCol) {
	   this();
	   
	   from.row = fromRow;
	   from.col = fromCol;
       to.row = toRow;
       to.col = toCol;
	}
	
    public int compareByScore(Tile b) {
    	 if( null != b )
		 {
		     // The result is b minus this, so a plain sort puts higher scores first. A null
		     // argument compares equal.
		     return b.score - score;
		 }
    	 
    	 return 0;
    }
    
    public int scoreTier() {
		// Thresholds: above 100 gives 5, 51 to 100 gives 6, 26 to 50 gives 1, exactly 25 gives 2
		// and below 25 gives 0. A 3-cell group with bonus type 6 scores 53 and so gives 6.
		return (score > 100) ? 5 :
		     ((score > 50) ? 6 :
		      ((score > 25) ? 1 :
		        ((score > 24) ? 2 : 0)));
    }
    
    public void swapEnds()
    {
        if( null != from && null != to )
        {
            int row = from.row;
            int col = from.col;
            
            from.row = to.row;
            from.col = to.col;
            
            to.row = row;
            to.col = col;
        }
    }
    
    @Override
    public int compareTo(Object b) {
        return compareByScore((Tile) b);
    }
    
	public void reset()
	{
	  from.clear();
	  to.clear();
	  
	  for(int i=0; i< slots.length; i++)
	  {
	     slots[i].reset();
	  }
		
	}
	
	public void update(MatchList groups, TouchTarget touch, Tile tile, int mode)
	{
	   int groupCount = groups.size;
	   // The score is the best single group, not a sum. Group sizes 4 with bonus type 6 (54) and 3
	   // with no bonus (3) give 54.
	   score = 0; 
	   
	   // calculate score
	   for(int i=0; i< groupCount; i++)
	   {
	       CoordGroup g= groups.get(i);
	       int baseScore = g.size;
	       
	       switch(g.getBonusType())
	       {
	           case 1:
	               baseScore += 26;
	               break;
	               
	           case 2:
	               baseScore += 25;
	               break;
	               
	           case 6:
	               baseScore += 50;
	               break;
	               
	           case 5:
	               baseScore += 100;
	               break;
	       }
	       
	       if( score < baseScore )
	       {
	            score	= baseScore;            
	       }
	   }
	   
	   // Only the first three groups fill slots, and unused slots are reset so that no data from
	   // an earlier update is left. Extra groups still count toward the score.
	   for(int i=0; i< slots.length; i++)
	   {
	       if( i < groupCount )
	       {
	    	    CoordGroup g= groups.get(i);
	            slots[i].apply(g, touch, tile, mode);
	       }
	       else
	       {
	           slots[i].reset();
	       }
	   }
	}

}
