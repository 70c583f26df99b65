/*
 * A mutable row and column pair used as a board position, with (-1, -1) meaning unset. It compares
 * by value and is stored in binary as a version int followed by row and col.
 */
package app.game2;

import app.game.Saveable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.game.GameUtils;

public class Coord implements Saveable
{
	public int row;				
	public int col;
	
	public Coord()
	{
		this.clear();
	}
	
	public Coord(int irow, int icol)
	{
	   this.set(irow, icol);
	}
	
	public void reset()
	{
	   clear();
	}
	
	public void clear() {
		this.set(-1, -1);
	}
	
	
	@Override
	public void save(DataOutputStream s) throws IOException
	{    
		s.writeInt(0); //version

		s.writeInt(row);
		s.writeInt(col);
	}

	
	public void set(int irow, int icol)
	{
		row = irow;
		col = icol;
	}
	
	public void print()
	{    
	        GameUtils.log("Coord "+ row+" " + col);
	}
	
	@Override
	public boolean equals(Object o)
	{
	    boolean r= false;
	    if( o instanceof Coord)
	    {
	        Coord c= (Coord) o;
	        r = (c.row == row) && (c.col == col);
	    }
	    else
	    {
	        // For an argument that is not a Coord, Object's identity test runs. It cannot match
	        // this Coord, so the result is false.
	        r= super.equals(o);
	    }
	    
	    return r;
	}

	/** Equal coords hash alike, as equals compares row and col. */
	@Override
	public int hashCode()
	{
	    return row * 31 + col;
	}
	

	@Override
	public void load(DataInputStream s) throws IOException
	{
		reset();
		
		// The version int is read and discarded. save always writes 0 here.
		s.readInt(); // version

		row=s.readInt();
		col=s.readInt();
	}


}
