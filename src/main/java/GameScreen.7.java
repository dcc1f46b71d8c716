import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen implements Drawable{
	final static int SCREEN_IDLE=2;
	final static int SCREEN_ENTER_MAP=3;
	final static int SCREEN_MESSAGE=7;
	final static int SCREEN_MOVE=9;
	final static int SCREEN_WAIT_MESSAGE=12;

	//Map图片相关变量
	static GameCanvas canvas=null;
	byte[][] frontTiles;
	byte[][] backTiles;
	int mapCols;
	int mapRows;
	byte[] mapBuffer;
	Image bannerImage=null;
	Image frontImage=null;
	Image backImage=null;
	static int tileWidth=16, tileHeight=16;//图块宽度
	boolean fadeActive=false;
	static int colorBlack=0;
	static Vector messageList=null;
	static String currentMessage=null;
	static int fadeRed=-1;
	static int currentPhase=-1;
	static int fadeBlue=-1;
	boolean menuOpen=false;
	int collisionMode=0;
	static String[] labels=null;
	static Vector eventList=null;
	static String currentText=null;
	boolean eventActive=false;
	static String[] hintLabels=null;
	int messageOffset=999;

	//显示列数、行数
	int viewCols= 10, viewRows= 11;
	static int mapCellsX= 8, mapCellsY= 9;

	int mapOffsetX=0, mapOffsetY=0;  //视窗左上角在地图中的图块坐标

	int offsetX= 0, offsetY=0;   // imagemap在canvas中的位置
	int cursorX=10, cursorY=10;
	int colShift;
	int counter;
	int destX=0,destY=0;
	int fadeLevel=0;
	static int state=0;
	String mapName="";
	int dialogSize=0;
	int charIndex;
	static String[] dialogLines=null;
	static int lineIndex=0;
	int charTimer=0;
	Sprite currentEvent=null;
	static Image arrowTop= null;
	static Image arrowSide= null;
	static Image arrowLeft= null;
	static Image arrowRight= null;
	Image frameImage=null;
	Image charImage= null;
	Image cornerImage= null;
	Image iconD= null;
	Image bubbleImage=null;
	Image iconF= null;
	Image expImage=null;
	Image beamImage=null;
	Vector messageLog= new Vector();
	Sprite[] sprites;
	Vector eventQueue= new Vector();
	Vector activeDialogs=null;
	Dialog currentScreen=null;
	int nullCounter=0;
	int bannerTimer= 0;
	MagicPlayer hero=null;
	Image frameImage02=null;
	int[][] tileMap=null;
	Image ballImage=null;
	Image explosionImage=null;
	int[][] collisionMap2=null;
	int[][] dataGrid=null;
	String[] menuItems=null;
	int argIndex=0;
	int selectedIndex=-1;
	ShopPanel fightScene= null;
	Vector effects= new Vector();
	MapScreen loader=null;
	Vector objectList= new Vector();
	Vector itemList= new Vector();
	Vector taskList= new Vector();
	Vector entryList= new Vector();


	/**
	 * Old loader images are released and collected before the map images are reloaded, so the two
	 * sets are not held in memory together.
	 */
	void reloadScreen(){
		loader.releaseImages();
		loader= null;
		System.gc();
		loadMapImages(collisionMode, false);
		if(currentScreen==null) popState();
		else{
			releaseScreen(currentScreen);
			advanceQueue();
		}
	}


	/**
	 * A null screen saves the current state for popState and uses a banner time of 4. A marker
	 * index of 0 also falls back to 4.
	 */
	void enterScreen(int tileX, int tileY, Dialog screen){
        if(screen==null) {
            String data=state+"@"+0;
            messageLog.addElement(data);
			bannerTimer= 4;
		}
        else {
			currentScreen= screen;
			bannerTimer=((Marker)screen).index;
			if(bannerTimer==0) bannerTimer= 4;
		}
        // An active marker scrolls to the hero instead of the given tile.
        if(screen!=null && ((Marker)screen).active){
            destX= hero.posX;
            destY= hero.posY;
        }
        else{
            destX=tileX;
            destY= tileY;
        }
        state= SCREEN_MOVE;
	}

	/**
	 * Moves the view toward destX and destY by stepSize pixels per call. When less than one step
	 * remains, the exact remainder is applied first so the cursor never overshoots. Reaching the
	 * target releases currentScreen and continues the queue, or else restores the saved state.
	 */
	void scrollToTarget(int stepSize){
		if(cursorX==destX && cursorY==destY){
			if(currentScreen!=null){
				releaseScreen(currentScreen);
				state= 4;
				advanceQueue();
			}
			else popState();
			return;
		}

        // 剩余距离不足一步时先补齐
        if(Math.abs(destX-cursorX)<stepSize && destX-cursorX!=0){
            if(cursorX<destX)
                moveRight(Math.abs(destX-cursorX));
            else scrollX(Math.abs(destX-cursorX));
        }
        if(Math.abs(destY-cursorY)<stepSize && destY-cursorY!=0){
            if(cursorY<destY)
                moveDown(Math.abs(destY-cursorY));
            else scrollY(Math.abs(destY-cursorY));
        }

		if(cursorX<destX) moveRight(stepSize);
		else if (cursorX> destX)
			scrollX(stepSize);

		if(cursorY<destY) moveDown(stepSize);
		else if(cursorY> destY)
			scrollY(stepSize);
	}

	void queueEvent(String text){
		if(eventList==null){
			eventList= new Vector();
			eventList.addElement(text);
		}
		else eventList.addElement(text);
		eventActive= true;
	}

	/**
	 * States 74, 75 and 76 are not saved when no screen is given.
	 */
	void switchTo(Dialog screen, int screenType){

		if(screen!=null)
			currentScreen=screen;
		else if(screen==null  && state!= 76
			&&state != 74&& state!= 75)
		{
            String data=state+"@"+0;
            messageLog.addElement(data);
		}

		fightScene= new ShopPanel(this, canvas, screenType);
		state=screenType;
	}

	//刷新字符串
	void showMessage(String message, String[] labelStrings, Dialog screen){

		if(screen!=null)
			currentScreen=screen;

        else if(screen==null  && state!= SCREEN_WAIT_MESSAGE)
		{
            String data=state+"@"+0;
            messageLog.addElement(data);
		}

		currentMessage=null;

		labels=null;

        menuItems=null;

        setFadeColor(0,0,200);

        currentMessage=message;

        menuItems=labelStrings;

        argIndex=0;

		state=SCREEN_WAIT_MESSAGE;

	}

	void showMessageBox(String message, Dialog screen) {
		queueMessage(message, screen);
		menuOpen=true;
	}

	/**
	 * The current state is saved only when a new message list is started, so queued messages
	 * restore a single state.
	 */
	void queueMessage(String message, Dialog screen) {
		if(screen!=null)
			currentScreen= screen;

		menuOpen=false;

		currentMessage=null;

		setFadeColor(0,0,200);
		if(messageList==null)
        {
			messageList= new Vector();

            labels=null;

			if(screen==null  && state!= SCREEN_MESSAGE)
			{
                String data=state+"@"+0;
                messageLog.addElement(data);
			}
			colorBlack=0;

            messageList.addElement(message);
		}

        else
        {
			messageList.addElement(message);
        }
		state= SCREEN_MESSAGE;
	}

	static void setFadeColor(int idx0, int idx1, int idx2)
    {
        fadeRed=idx0;
        currentPhase=idx1;
        fadeBlue=idx2;

    }

    /**
     * Input is accepted only once the fade has reached full white on all three channels.
     */
    static boolean  canHandleInput()
    {
    	if( fadeRed==255 && currentPhase==255 && fadeBlue==255)
				return true;

			return false;
    }

	/**
	 * Each channel is clamped at 255 so repeated calls settle there.
	 */
	static void brightenFade(int indexdiff)
    {
        fadeRed+= indexdiff;
        if(fadeRed>255) fadeRed=255;

        currentPhase+= indexdiff;
        if(currentPhase>255) currentPhase=255;

        fadeBlue+= indexdiff;
        if(fadeBlue>255) fadeBlue=255;
    }

	/**
	 * messageOffset 999 means no hint is scrolling. A hint moves 2 per tick, or 4 while negative,
	 * and is cleared once the offset reaches 30. When eventList is empty it is dropped and
	 * eventActive is cleared.
	 */
	void updateText() {
        if(currentText==null && eventList==null)
        {
            return;
        }

		if(currentText==null)
        {
            if(eventList.size()>0)
            {
                currentText= ((String)eventList.elementAt(0));
                messageOffset=999;
                eventList.removeElementAt(0);
            }
            else
            {
				eventList=null;
				currentText=null;
				hintLabels= null;
				eventActive= false;
				messageOffset=999;
			}
        }

		else if(messageOffset!=999 && messageOffset>=30)
        {
            currentText=null;
			hintLabels=null;
			messageOffset=999;
		}
		else if(messageOffset< 0)
			messageOffset+= 4;
		else messageOffset+= 2;
	}

	/**
	 * A new message starts with the fade color 0,0,200. brightenFade(30) then runs each tick until
	 * all three parts reach 255. Red needs 9 ticks, being clamped from 270. After that the message
	 * stays for 30 more ticks before the next is taken.
	 */
	void updateMessage() {
		if(currentMessage==null)
		{
			if(messageList.size()>0)
			{
				setFadeColor(0,0,200);

				currentMessage= ((String) messageList.elementAt(0));

				messageList.removeElementAt(0);
			}
			else
			{
				messageList=null;
				currentMessage=null;
				labels= null;

				// When the list runs out, a plain message hands control to the waiting screen. A
				// message box from showMessageBox always restores the saved state instead.
				if(!menuOpen)
					if(currentScreen!=null)
					{
						releaseScreen(currentScreen);
						advanceQueue();
					}
					else popState();
				else
					popState();
			}
		}

		else if(canHandleInput()) {
			colorBlack+=1;
			if(colorBlack>=30)
			{
				currentMessage=null;
				colorBlack=0;
			}

		}
        else brightenFade(30);
	}

	void updateAll(){
		if(sprites!=null && sprites.length>0)
        {
            for(int i=0; i<sprites.length; i++){
                Mover sprite=(Mover) sprites[i];
                // Sprites in group 3 or higher update only while the screen is idle.
                if( sprite.group< 3 || state== SCREEN_IDLE)
            	{
	                sprite.update();
	                sprite= null;
            	}
            }
        }
        // After a finished effect is removed, the loop restarts from index 0, so no element is
        // skipped by the shift. The method returns once the list is empty.
        if(effects!=null){
			int j=effects.size();
			for(int i=0; i<j;i++){
				Effect effect=(Effect) effects.elementAt(i);
                if(effect.phase==2)
				{
					effects.removeElement(effect);
					j--;
                    if(j<=0) return;
					i=-1;
				}
                else effect.tickLifetime();
				effect= null;
			}
		}

	}

	void releaseScreen(Dialog screen)
	{
		if(screen!=null)
		{
            screen.visible= false;
			if(screen==currentScreen)  currentScreen= null;

		}
	}

	void updateFadeState()
	{
        switch(state)
        {
			case 5:
				fadeLevel++;
				if(fadeLevel>=10) { fadeLevel=10;
					releaseScreen(currentScreen);
					advanceQueue();
				}
					break;
			case 6:
				fadeLevel--;
				if(fadeLevel<0) { fadeLevel=0; fadeActive=false;
					releaseScreen(currentScreen);
					advanceQueue();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The dialog box grows by 3 per tick until size 5, then text is typed one character every 2
	 * ticks. A charTimer of 85 to 98 shows the whole line and counts up by 3. At 99 the line is
	 * full and the timer resets.
	 */
	void updateScroll()
	{
		if(dialogSize<5)
        {
            dialogSize+= 3;
			return;
		}

        dialogSize=5;

        if(dialogLines!=null && dialogLines.length>0)
        {
            int j= dialogLines[lineIndex].length();
            if(charIndex!=j || charTimer<=99)
            {
                if(charTimer==99)
                {
                    charIndex= j;
                    charTimer= 0;
                    return;
                }

                if(charTimer>= 85)
                {
                    charIndex= j;
                    charTimer+= 3;
                    return;
                }
            }

			charTimer++;
			if(charTimer<2) return;

            charTimer= 0;

	        charIndex++;
        	// Past the end of a line the next line starts. After the last line the waiting event
        	// is released and the queue continues.
        	if(charIndex>j)
            {
				lineIndex++;
                charIndex=0;
                if(lineIndex>= dialogLines.length)
                {
                    dialogLines=null;
                    if(currentEvent!=null) ((Mover)currentEvent).setWait(-1);
                    releaseScreen(currentScreen);
                    currentEvent= null;
					state= 4;
					advanceQueue();
                }
			}
			return;
		}

		if(currentScreen!=null)
		{
            releaseScreen(currentScreen);
			advanceQueue();
		}
		if(currentEvent!=null) ((Mover)currentEvent).setWait(-1);
	}

	void popState()
	{
		if(messageLog.size()==0)
		{
			setStateFinish();
		}
		else
        {
            String data= ((String)messageLog.elementAt(messageLog.size()-1));
            messageLog.removeElement(data);

            // 记录格式为 "状态@标记"
            int i=data.indexOf("@",0);
            String startStateStr=data.substring(0,i);
            String isFinishStr= data.substring(i+1,data.length());
            if(!isFinishStr.equals("1"))
                state= Integer.parseInt(startStateStr);
        }
    }

	/**
	 * With loadFront set, the old images are dropped and collected before loading. An unknown mode
	 * leaves both images unchanged.
	 */
	void loadMapImages(int mode, boolean loadFront){
		if(loadFront) {
			frontImage= null; backImage= null;
			System.gc();
		}

		switch(mode){
			case 1:
				frontImage= GameMidlet.loadImage(frontImage, "/map1/map.png");
				backImage= GameMidlet.loadImage(backImage, "/map1/mapelement.png");
					break;
			case 2:
				frontImage= GameMidlet.loadImage(frontImage, "/map2/map.png");
				backImage= GameMidlet.loadImage(backImage, "/map2/mapelement.png");
					break;
			case 3:
				frontImage= GameMidlet.loadImage(frontImage, "/map3/map.png");
				backImage= GameMidlet.loadImage(backImage, "/map3/mapelement.png");
					break;
			case 4:
				frontImage= GameMidlet.loadImage(frontImage, "/map4/map.png");
				backImage= GameMidlet.loadImage(backImage, "/map4/mapelement.png");
					break;
			case 5:
				frontImage= GameMidlet.loadImage(frontImage, "/map5/map.png");
				backImage= GameMidlet.loadImage(backImage, "/map5/mapelement.png");
					break;
			default:
					break;
		}
	}

	// 读入地图文件：图块集编号、列数、行数，然后是两层图块数据
	void loadMap(String path, int index, int startX, int startY){
		try{
			InputStream resourceAsStream= getClass().getResourceAsStream(path);
			DataInputStream stream= new DataInputStream(resourceAsStream);
			collisionMode= stream.read();
			mapCols= stream.read();
			mapRows= stream.read();
			frontTiles= new byte[mapCols][mapRows];
			backTiles= new byte[mapCols][mapRows];
			loadMapImages(collisionMode, true);
			mapBuffer= buildTileFlags(collisionMode);
			for(int x=0; x<mapCols; x++){
				for(int y=0; y<mapRows; y++){
					frontTiles[x][y]= (byte) stream.read();
				}
			}
			for(int x=0; x<mapCols; x++){
				for(int y=0; y<mapRows; y++){
					backTiles[x][y]= (byte) stream.read();
				}
			}
			stream.close();

			// Number of tiles needed to cover the canvas, rounded up: a width of 176 with 16-pixel
			// tiles gives 11. A width of 180 gives 12.
			int cols= canvas.getWidth()/tileWidth;
			if(canvas.getWidth()%tileWidth>0) cols++;
			int rows= canvas.getHeight()/tileHeight;
			if(canvas.getHeight()%tileHeight>0) rows++;

			// The view is the visible cells plus one spare tile on each side. A 30-column map on
			// an 11-column screen gives mapCellsX 11 and viewCols 13. A map too narrow for that
			// uses all its columns.
			if(cols>mapCols-2){
				mapCellsX= mapCols-2;
				viewCols= mapCols;
			}
			else{
				mapCellsX= cols;
				viewCols= mapCellsX+2;
			}
			if(rows>mapRows-2){
				mapCellsY= mapRows-2;
				viewRows= mapRows;
			}
			else{
				mapCellsY= rows;
				viewRows= mapCellsY+2;
			}
			bannerImage= Image.createImage(tileWidth*viewCols, tileHeight*viewRows);

			// -99 表示放在地图中央
			if(startX==-99) cursorX= mapCols/2*tileWidth+tileWidth;
			else cursorX= startX;
			if(startY==-99) cursorY= mapRows/2*tileHeight;
			else cursorY= startY;
			onMapLoaded();

			mapOffsetX= cursorX/tileWidth-viewCols/2;
			mapOffsetY= cursorY/tileHeight-viewRows/2;
			// When the map is wider than the view, the offset is clamped so one border column
			// stays outside the buffer on each side. Otherwise it is clamped only to the map
			// edges.
			if(viewCols<mapCols){
				if(mapOffsetX<1) mapOffsetX=1;
				else if(mapOffsetX>mapCols-viewCols-1) mapOffsetX= mapCols-viewCols-1;
			}
			else if(mapOffsetX<0) mapOffsetX=0;
			else if(mapOffsetX>mapCols-viewCols) mapOffsetX= mapCols-viewCols;
			if(viewRows<mapRows){
				if(mapOffsetY<1) mapOffsetY=1;
				else if(mapOffsetY>mapRows-viewRows-1) mapOffsetY= mapRows-viewRows-1;
			}
			else if(mapOffsetY<0) mapOffsetY=0;
			else if(mapOffsetY>mapRows-viewRows) mapOffsetY= mapRows-viewRows;
			drawMapBuffer(true);

			// The pixel position of the view's left and top edges decides whether the buffer is
			// pinned to the map edge or centred on the canvas.
			int left= cursorX-mapCellsX/2*tileWidth;
			int top= cursorY-mapCellsY/2*tileHeight;
			if(left<=tileWidth){
				offsetX= -1*(mapCellsX*tileWidth-canvas.getWidth())/2;
				if(mapCols<=viewCols+1) offsetX-= tileWidth;
			}
			else if(left>=mapCols*tileWidth-mapCellsX*tileWidth-tileWidth){
				offsetX= -1*(viewCols*tileWidth-canvas.getWidth()-(mapCellsX*tileWidth-canvas.getWidth())/2);
				if(mapCols<=viewCols+1) offsetX+= tileWidth;
			}
			else offsetX= -1*(viewCols*tileWidth-canvas.getWidth()>>1);
			if(top<=tileHeight){
				offsetY= -1*(mapCellsY*tileHeight-canvas.getHeight())/2;
				if(mapRows<=viewRows+1) offsetY-= tileHeight;
			}
			else if(top>=mapRows*tileHeight-mapCellsY*tileHeight-tileHeight){
				offsetY= -1*(viewRows*tileHeight-canvas.getHeight()-(mapCellsY*tileHeight-canvas.getHeight())/2);
				if(mapRows<=viewRows+1) offsetY+= tileHeight;
			}
			else offsetY= -1*(viewRows*tileHeight-canvas.getHeight()>>1);
		}
		catch(Exception ex){}
	}

	/**
	 * Redrawing the whole buffer resets the ring origins to 0.
	 */
	void drawMapBuffer(boolean redrawAll){
		if(bannerImage==null)
			bannerImage= Image.createImage(tileWidth*viewCols, tileHeight*viewRows);
		Graphics graphics= bannerImage.getGraphics();
		for(int x=0; x<viewCols; x++){
			for(int y=0; y<viewRows && x+mapOffsetX<mapCols && y+mapOffsetY<mapRows; y++){
				byte tile= frontTiles[x+mapOffsetX][y+mapOffsetY];
				GameMidlet.drawTile(graphics, frontImage, x*tileWidth, y*tileHeight, tileWidth, tileHeight, tile);
				byte element= backTiles[x+mapOffsetX][y+mapOffsetY];
				GameMidlet.drawTile(graphics, backImage, x*tileWidth, y*tileHeight, tileWidth, tileHeight, element);
			}
		}
		colShift=0;
		counter=0;
	}

	byte[] buildTileFlags(int mode){
		byte[] flags= new byte[42];
		for(int i=0; i<flags.length; i++){
			switch(i){
				case 0:
				case 1:
				case 2:
				case 9:
				case 11:
				case 12:
				case 15:
				case 18:
				case 19:
				case 29:
				case 31:
				case 32:
				case 33:
				case 41:
					flags[i]= 2;
					break;
				case 10:
				case 13:
				case 14:
				case 16:
				case 17:
				case 20:
				case 36:
				case 39:
					flags[i]= 99;
					break;
				default:
					flags[i]= 1;
					break;
			}
		}
		return flags;
	}

	// 缓冲图按环形使用：colShift/counter 为当前起始列/行
	void drawRightColumn(int newOffsetX){
		// The new right-hand map column is drawn into buffer column colShift, which held the old
		// left edge, and colShift then moves on one, wrapping at viewCols. With viewCols 13 and
		// colShift 12, the strip goes to column 12 and colShift becomes 0.
		mapOffsetX= newOffsetX;
		Graphics graphics= bannerImage.getGraphics();
		int margin= viewCols-mapCellsX>>1;
		int start= 0;
		for(int n=0; n<1; n++){
			// Buffer rows below counter hold map rows from the lower part of the view, because the
			// row origin has wrapped. This split keeps both column strips aligned with that wrap.
			for(int y=0; y<counter; y++){
				byte tile= frontTiles[viewCols-1+mapOffsetX][y+mapOffsetY+(viewRows-counter)];
				GameMidlet.drawTile(graphics, frontImage, colShift*tileWidth, y*tileHeight, tileWidth, tileHeight, tile);
				byte element= backTiles[viewCols-1+mapOffsetX][y+mapOffsetY+(viewRows-counter)];
				GameMidlet.drawTile(graphics, backImage, colShift*tileWidth, y*tileHeight, tileWidth, tileHeight, element);
			}
		}
		for(int n=0; n<1; n++){
			for(int y=counter; y<viewRows; y++){
				byte tile= frontTiles[viewCols-1+mapOffsetX][y-counter+mapOffsetY];
				GameMidlet.drawTile(graphics, frontImage, colShift*tileWidth, y*tileHeight, tileWidth, tileHeight, tile);
				byte element= backTiles[viewCols-1+mapOffsetX][y-counter+mapOffsetY];
				GameMidlet.drawTile(graphics, backImage, colShift*tileWidth, y*tileHeight, tileWidth, tileHeight, element);
			}
		}
		colShift++;
		if(colShift%viewCols==0) colShift=0;
	}

	void drawBottomRow(int newOffsetY){
		mapOffsetY= newOffsetY;
		Graphics graphics= bannerImage.getGraphics();
		int start= 0;
		int margin= viewRows-mapCellsY>>1;
		for(int x=0; x<colShift; x++){
			for(int n=0; n<1; n++){
				byte tile= frontTiles[x+mapOffsetX+(viewCols-colShift)][viewRows-1+mapOffsetY];
				GameMidlet.drawTile(graphics, frontImage, x*tileWidth, counter*tileHeight, tileWidth, tileHeight, tile);
				byte element= backTiles[x+mapOffsetX+(viewCols-colShift)][viewRows-1+mapOffsetY];
				GameMidlet.drawTile(graphics, backImage, x*tileWidth, counter*tileHeight, tileWidth, tileHeight, element);
			}
		}
		for(int x=colShift; x<viewCols; x++){
			for(int n=0; n<1; n++){
				byte tile= frontTiles[x-colShift+mapOffsetX][viewRows-1+mapOffsetY];
				GameMidlet.drawTile(graphics, frontImage, x*tileWidth, counter*tileHeight, tileWidth, tileHeight, tile);
				byte element= backTiles[x-colShift+mapOffsetX][viewRows-1+mapOffsetY];
				GameMidlet.drawTile(graphics, backImage, x*tileWidth, counter*tileHeight, tileWidth, tileHeight, element);
			}
		}
		// Advances the row origin after the bottom strip is written, wrapping at viewRows.
		counter++;
		if(counter%viewRows==0) counter=0;
	}

	void drawLeftColumn(int newOffsetX){
		mapOffsetX= newOffsetX;
		// Scrolling left moves the column origin back first, then draws, the reverse of
		// drawRightColumn, so the freed buffer column receives map column mapOffsetX.
		colShift--;
		if(colShift<0) colShift= viewCols-1;
		Graphics graphics= bannerImage.getGraphics();
		int margin= viewCols-mapCellsX>>1;
		int start= 0;
		for(int n=0; n<1; n++){
			for(int y=0; y<counter; y++){
				byte tile= frontTiles[mapOffsetX][y+mapOffsetY+(viewRows-counter)];
				GameMidlet.drawTile(graphics, frontImage, colShift*tileWidth, y*tileHeight, tileWidth, tileHeight, tile);
				byte element= backTiles[mapOffsetX][y+mapOffsetY+(viewRows-counter)];
				GameMidlet.drawTile(graphics, backImage, colShift*tileWidth, y*tileHeight, tileWidth, tileHeight, element);
			}
		}
		for(int n=0; n<1; n++){
			for(int y=counter; y<viewRows; y++){
				byte tile= frontTiles[mapOffsetX][y-counter+mapOffsetY];
				GameMidlet.drawTile(graphics, frontImage, colShift*tileWidth, y*tileHeight, tileWidth, tileHeight, tile);
				byte element= backTiles[mapOffsetX][y-counter+mapOffsetY];
				GameMidlet.drawTile(graphics, backImage, colShift*tileWidth, y*tileHeight, tileWidth, tileHeight, element);
			}
		}
	}

	void drawTopRow(int newOffsetY){
		mapOffsetY= newOffsetY;
		// Like drawLeftColumn, the row origin moves back before the top row is drawn into it.
		counter--;
		if(counter<0) counter= viewRows-1;
		Graphics graphics= bannerImage.getGraphics();
		int margin= viewRows-mapCellsY>>1;
		int start= 0;
		for(int x=0; x<colShift; x++){
			for(int n=0; n<1; n++){
				byte tile= frontTiles[x+mapOffsetX+(viewCols-colShift)][mapOffsetY];
				GameMidlet.drawTile(graphics, frontImage, x*tileWidth, counter*tileHeight, tileWidth, tileHeight, tile);
				byte element= backTiles[x+mapOffsetX+(viewCols-colShift)][mapOffsetY];
				GameMidlet.drawTile(graphics, backImage, x*tileWidth, counter*tileHeight, tileWidth, tileHeight, element);
			}
		}
		for(int x=colShift; x<viewCols; x++){
			for(int n=0; n<1; n++){
				byte tile= frontTiles[x-colShift+mapOffsetX][mapOffsetY];
				GameMidlet.drawTile(graphics, frontImage, x*tileWidth, counter*tileHeight, tileWidth, tileHeight, tile);
				byte element= backTiles[x-colShift+mapOffsetX][mapOffsetY];
				GameMidlet.drawTile(graphics, backImage, x*tileWidth, counter*tileHeight, tileWidth, tileHeight, element);
			}
		}
	}

	void setStateFinish(){
		state= SCREEN_IDLE;
	}

	void enterMap(String mapName, Sprite hero, boolean pop)
	{
		dialogSize=-10;
		if(currentEvent!=null)
			((Mover)hero).setWait(3);
		this.mapName= mapName;
        if(pop)
        {
            String data= state+"@"+0;
            messageLog.addElement(data);
        }
		charTimer=0;
		charIndex= 0;
		dialogLines= null;
		state= SCREEN_ENTER_MAP;
	}

	static void drawFramedBox(Graphics graphics, int positionX,
			int positionY, int width, int height, int colorR,
			int colorG, int colorB, int startColorW, int startColorH,
			int endColorW, int endColorH, int angle, boolean drawDoubleBorder) {
		// Each border shrinks the area by one pixel per side, and the caller's color is restored
		// at the end. The arrow images must be loaded when drawDoubleBorder is true.
		int oldColor=graphics.getColor();

		graphics.setColor(0, 0, 0);
		graphics.drawRect(positionX,positionY, width, height);
		positionX++;
		positionY++;
		width=width-2;
		height=height-2;

		graphics.setColor(255,255,255);
		graphics.drawRect(positionX,positionY, width, height);
		positionX++;
		positionY++;
		width--;
		height--;

		drawGradientBar(graphics, positionX, positionY, width, height, colorR, colorG, colorB, startColorW, startColorH, endColorW, endColorH, angle);

		if(drawDoubleBorder){
			graphics.drawImage(arrowTop, positionX+(width-arrowTop.getWidth()>>1), positionY-arrowTop.getHeight(), 0);
			graphics.drawImage(arrowSide, positionX+(width/2-arrowSide.getWidth())/2, positionY-arrowSide.getHeight(), 0);
			graphics.drawImage(arrowLeft, positionX-arrowLeft.getWidth()/2, positionY-arrowLeft.getHeight()/2, 0);
			graphics.drawImage(arrowSide, positionX+(width/2-arrowSide.getWidth())/2+(width/2), positionY-arrowSide.getHeight(), 0);
			graphics.drawImage(arrowRight, positionX+width-arrowRight.getWidth()/2, positionY-arrowRight.getHeight()/2, 0);
		}
		graphics.setColor(oldColor);
	}

}
