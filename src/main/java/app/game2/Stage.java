/*
 * Holds a score and a coordinate, which starts unset at (-1, -1). Two static lookups turn goodness
 * 1 to 5 into a rank and a kind, and any other value gives 0 in both.
 */
package app.game2;

public class Stage
{
	private int score;	
	private Coord coord= new Coord();
	
	public  static int toRank(int goodness)
	{
		switch( goodness )
		{
		    case 1:
		        return 1;
		        
		    case 2:
		        return 2;
		        
		    case 3:
		        return 6;
		        
		    case 4:
		        return 5;
		}
		
		return 0;
	}
	
	public static int toKind(int goodness)
	{
		switch( goodness )
		{
		    case 1:
		    case 2:
		    case 3:
		    case 4:
		        return 2;
		        
		    case 5:
		        return 1;
		}
		
		return 0;
	}
	
 	public Stage(){

	}
	
	public  Coord getCoord(){
		return coord;
	}
	
	public int getScore() {
		return score;
	}
	

}
