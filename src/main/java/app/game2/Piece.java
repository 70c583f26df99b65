/*
 * A Tile used as the player's current drag. It has a source cell, a target cell placed next to it
 * by direction, cursor coordinates and a copy of the match list the drag would make. Cursor values
 * of -1 and a cleared target mean no drag is active.
 */
package app.game2;

public class Piece extends Tile
{
	private int cursorX;
	private int cursorY;
	private MatchList trail= new MatchList();
	
	protected Piece() {
		this.reset();
	}
	
	public static Piece create() {
		Piece p= new  Piece();
		return p;
	}
	
	@Override
	public void reset() {
	    super.reset();
		this.setCursorX(-1);
		this.setCursorY(-1);
		// Direction 0 falls to the default branch and clears the target cell after the ends and
		// slots are reset.
		this.move(0);
	}
	
	public int getCursorX() {
		return cursorX;
	}
	
	public int getCursorY() {
		return cursorY;
	}
	
	public MatchList getTrail() {
		return trail;
	}
	
	/**
	 * Checks only for non-negative values, so a target past the last row or column still passes.
	 */
	public boolean isInBounds() {
		return to.row >= 0 && to.col >=0;
	}
	
	public void setCursorX(int cursorX) {
		this.cursorX = cursorX;
	}
	
	public void setCursorY(int cursorY) {
		this.cursorY = cursorY;
	}
	
	public void copyTrail(MatchList t)
	{
		// The trail is emptied first, so a null or empty list leaves no leftover matches. refresh
		// runs only after new entries are added.
		trail.clear();
		if (t!=null && t.size > 0){
		  trail.addAll(t);
		  trail.refresh();
		}
	}
	
	// places the target cell next to the source cell in the given direction
	public void move(int direction) {
		// The target is built from the source cell: 1 gives row-1, 2 gives row+1, 3 gives col-1
		// and 4 gives col+1. Any other value clears the target to (-1, -1). from must be set
		// before calling.
		switch(direction)
		{
		    case 3:
		    	to.row = from.row;
		    	to.col = from.col-1;
		    	break;
		    case 2:
		    	to.row = from.row+1;
		    	to.col = from.col;
		    	break;
		    case 1:
		    	to.row = from.row-1;
		    	to.col = from.col;
		    	break;
		    case 4:
		    	to.row = from.row;
		    	to.col = from.col+1;
		    	break;
		    default:
		    	to.clear();
		    	break;
		}
	}

}
