/*
 * Finds hint moves for the current tutorial rule and the board cells to highlight for them. search
 * asks the board for candidate swaps and keeps those whose match slots satisfy the rule, up to a
 * per-rule limit. It then tries each kept swap on the board, reverts it, and gathers the cells of
 * the resulting group into path. moves, path and count are filled by search, so getMoves, hasPath,
 * isPlaced, hasPair and nextIndex reflect the last search; moves is null until the first search.
 */
package app.game2;

import com.badlogic.gdx.utils.Array;

public class MoveFinder
{
    private Tutorial tutorial;
    /**
     * Candidate Tile swaps kept by the last search, in the order the board returned them.
     */
    private Array moves;
    /**
     * Both ends of each kept swap plus the first group each swap forms, without duplicates from
     * the groups.
     */
    private CoordGroup path;
    private boolean found;
    /**
     * How many moves a rule may keep: 4 for rules 6 and 7 and 1 otherwise. It is set as a side
     * effect of matchesRule, and nextIndex also cycles by it.
     */
    private int count;
    private int index;

    public MoveFinder(Tutorial _tutorial)
    {
        tutorial = _tutorial;
        path= new CoordGroup();
        setFound( false );

        count = 1;
        index = 0;
    }
    
    /**
     * Tests whether any of a tile's match slots fits the rule, and sets count for that rule before
     * testing. For example, rule 1 needs a slot with exactly 3 cells and rule 4 needs 5 or more
     * cells of kind 6. A rule with no case returns false, and count stays 1.
     */
    private boolean matchesRule(int rule, Rule[] slots)
    {
        boolean result = false;
        count = 1;
        
        switch(rule)
        {
            case 6:
                count = 4;
                for (int i=0; i != slots.length; i++)
                {
                    Rule s= slots[i];
                    if (s.count() == 2 && s.hasLineAndBlast())
                    {
                        result = true;
                        break;
                    }
                }
                break;

            case 7:
                count = 4;
                for (int i=0; i != slots.length; i++)
                {
                	Rule s= slots[i];
                    if (s.count() == 2 && s.hasSameKindSpecials())
                    {
                        result = true;
                        break;
                    }
                }
                break;

            case 8:
                for (int i=0; i != slots.length; i++)
                {
                	Rule s= slots[i];
                    if (s.count() == 2 && s.hasBomb() && s.hasLine())
                    {
                        result = true;
                        break;
                    }
                }
                break;

            case 3:
                for (int i=0; i != slots.length; i++)
                {
                	Rule s= slots[i];
                    if (s.count() == 3 && s.hasBlast())
                    {
                        result = true;
                        break;
                    }
                }
                break;

            case 2:
                for (int i=0; i != slots.length; i++)
                {
                	Rule s= slots[i];
                    if (s.count() == 4 && (s.kind() == 2 || s.kind() == 1) )
                    {
                        result = true;
                        break;
                    }
                }
                break;

            case 4:
                for (int i=0; i != slots.length; i++)
                {
                	Rule s= slots[i];
                    if (s.count() >= 5 && s.kind() == 6)
                    {
                        result = true;
                        break;
                    }
                }
                break;

            case 5:
                for (int i=0; i != slots.length; i++)
                {
                	Rule s= slots[i];
                    if (s.count() >= 5 && s.kind() == 5)
                    {
                        result = true;
                        break;
                    }
                }
                break;

            case 1:
                for (int i=0; i != slots.length; i++)
                {
                	Rule s= slots[i];
                    if (s.count() == 3)
                    {
                        result = true;
                        break;
                    }
                }
                break;

            case 13:
                for (int i=0; i != slots.length; i++)
                {
                	Rule s= slots[i];
                    if (s.count() > 1 && s.hasSpecial())
                    {
                        result = true;
                        break;
                    }
                }
                break;
                
            case 15:
            	for (int i=0; i != slots.length; i++)
                {
            	    Rule s= slots[i];
            	    if (s.hasBonus())
            	    {
            	    	result = true;
            	    	break;
            	    }
            	
                }
            	break;
            	
            case 16:
               	for (int i=0; i != slots.length; i++)
                {
           	        Rule s= slots[i];
           	        if (s.count() == 2 && s.hasSameKindSpecials() && s.hasLine())
           	        {
            	    	result = true;
           	    	    break;
           	        }           	
                }
               	break;
            	
        }

        return result;
    }

    /**
     * Only rule 15 is passed to the board as a hint filter. Every other rule asks for -1.
     */
    private int ruleId() {
    	int r= -1;
    	switch(getRule())
    	{
    	   case 15:
    	       r= 15;
    	       break;
    	       
    	}
    	
    	return r;
    }
    
    public int getIndex()
    {
        return index;
    }

    public Array getMoves()
    {
        return moves;
    }
    
    /**
     * Maps a rule to its position in the tutorial sequence, so rule 4 comes before rule 3. Rules
     * 13, 15 and 16 and unknown rules give -1.
     */
    public int getOrder()
    {
    	int r= -1;
    	switch (getRule())
    	{
    	    case 1:
    	    r= 0;
    	    break;
    	    
    	    case 2:
    	    r= 1;
    	    break;
    	    
    	    case 3:
    	    r= 3;
    	    break;
    	    
    	    case 4:
    	    r= 2;
    	    break;
    	    
    	    case 5:
    	    r= 4;
    	    break;
    	    
    	    case 6:
    	    r= 6;
    	    break;
    	    
            case 7:
    	    r= 5;
    	    break;
    	    
    	    case 8:
    	    r= 7;
    	    break;
    	    
    	    case 9:
    	    r= 10;
    	    break;
    	    
    	    case 10:
    	    r= 13;
    	    break;
    	    
    	    case 11:
    	    r= 9;
    	    break;
    	    
    	    case 12:
    	    r= 12;
    	    break;
    	    
    	    case 14:
    	    r= 11;
    	    break;
    	    
    	}
    	
    	return r;
    }
    
    public int getRule()
    {
        return tutorial.getRule();
    }

        
    public boolean hasTargets()
    {
	    return tutorial.getTargetCount() > 0;
    }

    public void search(Board board)
    {
    	// found is cleared and path is emptied on every search, but moves is only replaced after
    	// collectHints returns.
    	setFound(false);
    	path.clear();
    	
    	Array sortedEdges = board.collectHints(ruleId());
    	moves = new Array();

    	if( null != sortedEdges && sortedEdges.size > 0)
    	{
    	    int rule = getRule();
    	    
            for(int i=0; i< sortedEdges.size; i++)
            {
            	Tile t= (Tile) sortedEdges.get(i);
                Rule slots[] = t.slots;
        		boolean ok = matchesRule(rule, slots);
            	if ( ok )
            	{            	
            		// The tiles come in board order, so the first count matching tiles are kept.
            		// The first match past the limit ends the scan.
            		ok = moves.size < count;
            		if( ok )
            		{
                        if( null != t.from && null != t.to )
                        {
                            Cell fromCell = board.getCell(t.from.row, t.from.col);
                            Cell toCell = board.getCell(t.to.row, t.to.col);
                            
                            ok = null != fromCell && null != toCell;
                            
                            if( ok )
                            {
                                boolean fromOccupied = !fromCell.isEmpty();
                                boolean toOccupied = !toCell.isEmpty();
                                
                                // The swap is turned around so that from names the occupied cell
                                // whenever only to is occupied. Then from is always the piece that
                                // moves.
                                if ( !fromOccupied && toOccupied )
                                {
                                    t.swapEnds();
                                }
                            }
                        }
                        // The tile is added even when getCell returns null for one of its ends.
                        moves.add(t);
            	    }
            	    else
            	    {
                  		break;
            	    }
            	}
            }
    	}
    	
    	if( moves.size > 0)
     	{
    		for(int i=0; i<moves.size; i++)
    		{
    	      Tile m= (Tile) moves.get(i);
    	      // swap in, look for the group it makes, then swap back
    	      board.swapEdge(m);
    	      
    	      // The board swap is applied only to look up the group it forms. The second swapEdge
    	      // restores the board before the next move is tried, and leaving it out would keep
    	      // the board changed.
    	      Array group= board.findGroupForEdge(m);
    	      board.swapEdge(m);
    	      
    	      if ( group != null && group.size > 0 )
    	      {
    	    	  path.add(new Coord(m.from.row, m.from.col));
    	    	  path.add(new Coord(m.to.row, m.to.col));
    	    	  
    	    	  // Only the first group is traced. contains keeps a cell already in path from
    	    	  // being added twice.
    	    	  CoordGroup c = ((CoordGroup) group.get(0));
       		for(int k=0; k < c.size; k++)
    		{
       		  Coord t= (Coord) c.get(k);
    			if( ! path.contains(t.row, t.col))
    			{
    			  path.add(new Coord(t.row, t.col));
    			}
    		}
    	      } 
    		}
     	}
    }

	public boolean isFound() {
		return found;
	}
	
	/**
	 * Rules 9, 10, 11, 12 and 14 need no found move, and hasPath reports true for them even before
	 * any search.
	 */
	public boolean isSpecialRule()
	{
		boolean r= false;
		
    	switch (getRule())
    	{
		   case 9:
		   case 10:
		   case 11:
		   case 12:
		   case 14:
		   r= true;
		   break;

    	}
		
		return r;
	}
	
	public boolean hasPath() {
		return isSpecialRule() || ((moves!=null) && (moves.size > 0) && (path.size > 0));
	}
	
	public void setFound(boolean found) {
		this.found = found;
	}
	
	/**
	 * Cycles through 0..count-1, so with count 4 the sequence is 0, 1, 2, 3, 0.
	 */
	public void nextIndex() {
	    index++;
	    if ( index >= count )
	    {
	        index = 0;
	    }
	}

	public boolean isPlaced(int row, int col) {
		return path.contains(row, col);
	}
	
	/**
	 * With tr and tc both -1, a move matches if either end is at (sr, sc). Otherwise both ends
	 * must match, in either direction.
	 */
	public boolean hasPair(int sr, int sc, int tr, int tc)
	{
	    if( null != moves )
	    {
	        for(int i=0; i< moves.size; i++)
	        {
	        	Tile m= (Tile) moves.get(i);
	        	boolean ok = ( null != m );
	        	if(ok)
	        	{
	        		if(tr == -1 && tc==-1)
	        		{
	        		    if( m.from.row == sr && m.from.col == sc )
	        		    {
	        		        ok = true;
	        		    }
	        		    else if (m.to.row == sr && m.to.col == sc)
	        		    {
	        		        ok = true;
	        		    }
	        		    else{
	        		    	ok = false;
	        		    }
	        		}
	        		else
	        		{
	        		    ok = (m.from.row == sr && m.from.col == sc) &&
	                       (m.to.row == tr && m.to.col == tc);
	                       
	        		    if( !ok )
	        		    {
	        		       ok = (m.from.row == tr && m.from.col == tc) &&
	        		            (m.to.row == sr && m.to.col == sc);
	        		    }
	        		}
	        	}
	        	
	        	if (ok)
	        	{
	        	    return true;
	        	}
	        }
	    }
	    
	    return false;
	}
	
	
}
