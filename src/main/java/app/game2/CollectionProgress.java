/*
 * Tracks the collection goals of a level and how many of each item have been collected, using two
 * parallel 27-slot counters. Each cell passed to place bumps the matching color, no-color, bonus
 * and basket slots. isDone, isAllDone and remaining compare those counts with the goals. Goals and
 * two extra settings are read from and written to a JSON level definition. save and load keep both
 * arrays in a binary stream, and the two methods must use the same field order.
 */
package app.game2;

import app.game.GameUtils;
import app.game.Saveable;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Both arrays use the 27-entry layout of colorName. goals holds the targets and placed holds
 * the progress toward them.
 */
public class CollectionProgress implements Json.Serializable, Saveable
{
    private int[] goals;
    private int[] placed;
    
    /**
     * numNoColors and specialPercent are only stored and serialized here. clearAll resets them to
     * 1 and 15.
     */
    private int numNoColors;
    /**
     * Stays at -1 unless setVersion is called. read and write log an error while it is negative
     * but carry on.
     */
    private int version= -1;
    private int specialPercent;

    public  CollectionProgress()
    {
        goals = new int [27];

        placed = new int [27];
        
        setNumNoColors(1);
        setSpecialPercent(15);
        setVersion(-1);
    }
    
    /**
     * Kinds 1 and 2 give 2, kind 6 gives 1, kind 5 gives 0, and everything else (a plain tile)
     * gives -1. countTile turns 0 to 2 into slots 7 to 9.
     */
    private int rankOf(int k)
    {
        int v = (k == 5) ? 0 : -1;
        if ( (k == 1) || (k == 2))
        {
            v = 2;
        }
        else if (k == 6)
        {
            v = 1;
        }
        
        return v;        
    }
  
    /**
     * Maps a slot index to its JSON key. 0 to 5 give color0 to color5, 6 gives nocolor0, 7 to 16
     * give bonus0 to bonus9 and 17 to 26 give basket0 to basket9. A negative index also takes the
     * first branch, and 27 or more gives null.
     */
    public static String colorName(int index)
    {
        StringBuffer sb= new StringBuffer();
        
        if(index < 6) // color
        {
            sb.append("color");
            sb.append(index);
        }
        else if( index< 7 ) // nocolor
        {
            sb.append("nocolor");
            sb.append(index-6);
        }
        else if (index < 17) // bonus
        {
            sb.append("bonus");
            sb.append(index-7);
        }
        else if (index < 27 ) // basket
        {
            sb.append("basket");
            sb.append(index-17);
        }

        return (sb.length() > 0) ? sb.toString() : null;
    }
    
    /**
     * Turns a special tile into a count on a bonus slot. Rank 0 goes to slot 7, rank 1 to slot 8
     * and rank 2 to slot 9. Empty or null cells are skipped.
     */
    private void countTile(Cell cell)
    {
        boolean ok = (null != cell) && !cell.isEmpty();
        if( ok )
        {
            int k = cell.getKind();
            int rank = rankOf(k);
            
            int range;
            switch (rank)
            {
                case 0:
                    range = 7;
                    break;
                case 1:
                    range = 8;
                    break;
                case 2:
                    range = 9;
                    break;
                // A plain tile counts toward no bonus slot.
                default:
                    ok = false;
                    range = 0;
                    break;
            }

            if(ok)
            {
                incrementSlot(range);
            }
        }
    }
    
    private void incrementSlot(int index)
    {
        placed[index]++;
    }
    
    /**
     * An index outside 0..26 is ignored silently instead of throwing.
     */
    private void setSlot(int value, int index)
    {
        if( (index >= 0) && (index < placed.length) )
        {
            placed[index] = value;
        }
    }
    
    public int[] getPlaced()
    {
      return placed;
    }
    
	@Override
	public void save(DataOutputStream s) throws IOException
	{
		// The field order written here is version, numNoColors, goals, placed, specialPercent.
		// load reads back in exactly this order.
		s.writeInt(1); // version
		s.writeInt(getNumNoColors());
		GameUtils.writeIntArray(goals, s);
		GameUtils.writeIntArray(placed, s);
		s.writeInt(getSpecialPercent());
	}


	public int getVersion() {
		return version;
	}
	
	/**
	 * Returns goal minus collected while the goal is positive and not yet exceeded, and -1
	 * otherwise. Goal 10 with 4 placed gives 6, with 12 placed gives -1, and a goal of 0 always
	 * gives -1.
	 */
	public int remaining(int index)
	{
		int t = goals[index];
		if ( t > 0 )
		{
			int done = placed[index];
			if( done <= t )
			{
				return t-done;
			}
		}
		return -1;
	}
	
	public int getNumNoColors() {
		return numNoColors;
	}

	public int getSpecialPercent() {
		return specialPercent;
	}


	public int[] getGoals() {
		return goals;
	}



	/**
	 * True only when goal slot 12 is positive. place adds to slot 12 for cells of type 10.
	 */
	public boolean hasBasket() {
	    return (null != goals) && (12 < goals.length) && (goals[12] > 0);
	}



	public boolean hasAnyGoal() {
		 for(int i=0; i< goals.length; i++){
		     if ( goals[i] > 0 ){
		     	return true;
		     }
		 }
		 
		 return false;
	}
	

	public void onMatch(Cell first, Cell second)
	{
	}


	@Override
	public void load(DataInputStream s) throws IOException
	{
	    // The counters and settings are cleared first, so any field the stream does not overwrite
	    // starts from the defaults.
	    this.clearAll();
		s.readInt(); // version
		
		setNumNoColors(s.readInt());
		GameUtils.readIntArray(goals, s);
		GameUtils.readIntArray(placed, s);
		setSpecialPercent(s.readInt());
	}
	
	/**
	 * Types 1 to 6 count as colors: kinds 0, 1 and 2 add to slot type-1, so type 3 goes to slot 2.
	 * Type 7 feeds slot 6 and type 10 feeds slot 12. Each of those also fires event 6 on a
	 * non-null listener.
	 */
	public void place(BoardListener eventListener, Cell cell, boolean shouldSpawn)
	{
	     if ( null != cell )
	     {
	       int v = cell.getType();
	       int k = cell.getKind();
	       
	       if ( v >= 1 && v <= 6)
	       {
	           boolean countsAsColor = (k == 0 ||
	        		   k == 1 ||
	        		   k == 2);
		       if ( countsAsColor)
		       {
				   incrementSlot(v-1);
		       }

		       // Only types 1 to 3 spawn into baskets. Type 2 gives 19, which is slot 18
		       // (basket1).
		       if( shouldSpawn && v < 4)
		       {
	               int oneBasedSlot = v + 17;
	               incrementSlot(oneBasedSlot-1);
	               if ( null != eventListener )
	               {
	    		    	eventListener.onEvent(6);
	               }
		       }
	       }
	       else if(v == 7)
	       {
	           if ( null != eventListener )
	           {
	    		  eventListener.onEvent(6);
	           }
	       	  incrementSlot(6);
	       }
	       else if(v == 10)
	       {
	         if ( null != eventListener )
	         {
	    		 eventListener.onEvent(6);
	         }
	         incrementSlot(12);
	       }
	    }
	    
	    // Runs on every call, so each occupied special also adds to one of slots 7 to 9, whatever
	    // its value.
	    countTile(cell);			
	}

	/**
	 * A slot with no positive goal counts as done, so isAllDone is true for a level without goals.
	 */
	public boolean isDone(int index) {
		int v= goals[index];
		return  (v<= 0) || (placed[index] >= v);
	}

	public boolean isAllDone()
	{
		boolean r= true;
	    for(int i=0; i< goals.length; i++)
	    {
	        if ( ! isDone(i))
	        {
	            r = false;
	            break;
	        }
	    }
	    
	    return r;
	}

	@Override
	public void read(Json json, JsonValue jsonData)
	{
	    if ( getVersion() < 0 )
	    {
	        GameUtils.log("Colecction Error Map Version");
	    }

	    for(int i=0; i< goals.length; i++)
	    {
	    	String key = colorName(i);
	    	
            if (null != key)
            {
	    	   // Keys have the form collect[color0]. A missing key leaves that goal at its current
	    	   // value, so read does not clear goals itself.
	    	   Integer count = json.readValue("collect["+key+"]", Integer.class, jsonData);
	    	   if (null != count)
	    	   {
	    		   goals[i]= count.intValue();
	    	   }
            }
	    }

	    Integer cc= json.readValue("numNoColors", Integer.class, jsonData);
	    if (null != cc)
	    {
	    	setNumNoColors(cc.intValue());
	    }
	   
	    cc = json.readValue("specialPercent", Integer.class, jsonData);
	    if (null != cc)
	    {
	    	setSpecialPercent(cc.intValue());
	    }
	}
	

    public void clearAll()
    {
        for(int i=0; i< goals.length; i++)
        {
        	setTarget(0, i);
        	setSlot(0, i);
        }

        setNumNoColors(1);
        setSpecialPercent(15);
    }
    
    public void copyFrom(CollectionProgress progress)
    {
        // copy definition
    	int goals[] = progress.getGoals();
    	
        for(int i=0; i< goals.length; i++)
        {
        	setTarget(goals[i], i);
            setSlot(0, i);
        }

       	setNumNoColors(progress.getNumNoColors());
        setSpecialPercent(progress.getSpecialPercent());
    	
    	setVersion(-1);
    }
	


	public void setVersion(int version) {
		this.version = version;
	}

	public void setNumNoColors(int numNoColors) {
		this.numNoColors = numNoColors;
	}
    

	@Override
	public void write(Json json)
	{
		if( getVersion() < 0 )
		{
			GameUtils.log("Colecction Error Map Version");
		}

		for(int i=0; i< goals.length; i++)
		{
	    	  // Slots without a positive goal are left out, which read treats as no change.
	    	  if (goals[i] > 0)
	    	  {
	    		String key = colorName(i);
	    		GameUtils.log("collection.write key="+key+ " value"+ goals[i]);
	    		json.writeValue("collect["+key+"]", goals[i]);
	    	  }
		}
		
		json.writeValue("numNoColors", getNumNoColors());
		json.writeValue("specialPercent", getSpecialPercent());
	}


	public void setSpecialPercent(int specialPercent) {
		this.specialPercent = specialPercent;
	}


	/**
	 * Out-of-range indexes are ignored. A zero or negative quantity is stored but not logged.
	 */
	public void setTarget(int quantity, int index)
	{
	    if( (index >= 0) && (index < goals.length) )
	    {
	        if ( quantity > 0 )
	        {
	            GameUtils.log("setTarget "+index+" "+quantity);
	        }
	    
	        goals[index] = quantity;
	    }
	}
	
}
