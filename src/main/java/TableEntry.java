/**
 * Holds an index, a GameScreen and active and dead flags, plus static helpers that fetch text
 * through a new TextTable and build a fixed index table.
 */
public class TableEntry
{

int index=-1;

GameScreen game;

boolean active=false;

boolean dead=false;

public TableEntry(GameScreen nG, int ni) {
  game=nG;
  index=ni;
  active=false;
  dead=false;
}

static String lookupText(int index, GameScreen gs) {
  TextTable tt=new TextTable(gs);
  String ret=tt.getText(index);
  tt=null;
  return ret;
}

static int[] buildIndexTable() {
	    // Entries 0 to 7 equal their position; entries 8 to 11 hold 100 to 103.
	    int[] gidx=new int[12];
	    gidx[0]=0;
	    gidx[1]=1;
	    gidx[2]=2;
	    gidx[3]=3;
	    gidx[4]=4;
	    gidx[5]=5;
	    gidx[6]=6;
	    gidx[7]=7;
	    gidx[8]=100;
	    gidx[9]=101;
	    gidx[10]=102;
	    gidx[11]=103;
	    return gidx;
  }

}
