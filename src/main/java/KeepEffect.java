/*
 * Tracks up to 14 timed effect slots on one target, each with an on flag, a start time, a duration
 * in milliseconds and a value. activate starts or lengthens a slot, and update expires slots whose
 * time has run out. draw paints an animation for certain active slots at the target's on-screen
 * position. drawState loads each graphic's tables and image only the first time it is needed, and
 * keeps a separate frame cursor for each graphic in frames. scaleWithBonus applies the active
 * percentage bonuses to a number.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class KeepEffect
{
    private byte type;
    private Object target;

    /**
     * Count of slots set in active; draw and update skip all work while it is zero or less.
     */
    private byte activeCount;
    /**
     * One byte per slot, indexed by the effect constants: 1 while active, 0 otherwise.
     */
    private byte[] active;
    private long[] startTimes;
    private int[] durations;
    private int[] values;
    private byte[][] frames; //[graphic][0: current piece set, 1: position in the frame sequence]
    /**
     * Per graphic, the loaded frame table; row 0 is the frame sequence that drawState steps
     * through.
     */
    private short[][][] frameData;
    private short[][] rects;
    private short[][][] pieces;
    private Image[] images;

    private static final byte DEBUFF_COUNT=3;

    public static final byte TYPE_MONSTER = 1;
    public static final byte GX_MENU = 3;
    public static final byte ITEM_SPEED1 = 8;
    public static final byte PLAYER_ATK = 10;
    public static final byte PLAYER_DEF = 11;
    private static final byte MAX_EFFECTS=14;

    public KeepEffect(byte type, Object target){
        this.type = type;
        this.target = target;
        active = new byte[MAX_EFFECTS];
        startTimes = new long[MAX_EFFECTS];
        durations = new int[MAX_EFFECTS];
        values = new int[MAX_EFFECTS];
        activeCount = 0;
        rects = null;
        pieces = null;
        frameData = null;
        images = null;
        // Per-graphic tables are allocated here but stay empty until drawState fills them.
        rects = new short[DEBUFF_COUNT][];
        pieces = new short[DEBUFF_COUNT][][];
        frameData = new short[DEBUFF_COUNT][][];
        images = new Image[DEBUFF_COUNT];
        // frames is sized from images.length, so this call must come after images is allocated.
        initFrames();
    }

    public final void clearAll(){
        for(int i=0; i < MAX_EFFECTS; i++){
            deactivate(i);
        }
        activeCount = 0;
    }

    /**
     * Out-of-range effects are ignored. Activating a running slot can only lengthen it: after 3000
     * ms of a 5000 ms effect (2000 ms left), a duration of 4000 makes durations 7000, so it ends
     * 4000 ms from now; a duration of 1000 changes nothing. The value is replaced either way.
     */
    public final void activate(int effect, int duration, int value){
        if(effect < 0 || effect >= MAX_EFFECTS)
            return;

        if(active[effect]==0){
            startTimes[effect]=System.currentTimeMillis();
            // A negative duration is clamped to 0, so the slot expires on the next update.
            durations[effect]=(duration<0?0:duration);
            active[effect]=1;
            activeCount++;
        }else{
            int time=(int)(System.currentTimeMillis()-startTimes[effect]);
            if(duration > durations[effect] - time)
                durations[effect] = duration + time;
        }
        values[effect] = value;
    }

    /**
     * Expires each active slot once its elapsed time reaches its duration; the count is lowered
     * here because deactivate leaves it alone.
     */
    public final void update(){
        if(activeCount > 0){
            for(int i=0;i<MAX_EFFECTS;i++){
                if(active[i]==1){
                    int lastTime = (int)(System.currentTimeMillis() - startTimes[i]);
                    if(lastTime >= durations[i]){
                        deactivate(i);
                        activeCount--;
                    }
                }
            }
        }
    }

    /**
     * Clears one slot's fields without a range check and without touching activeCount.
     */
    public final void deactivate(int effect){
        active[effect]=0;
        startTimes[effect]=0L;
        durations[effect]=0;
        values[effect]=0;
    }

    public final boolean isActive(int effect){
        return (effect >= 0 && effect < active.length)?(active[effect]==1):false;
    }

    /**
     * Only TYPE_MONSTER targets supply a position; other types draw at x 0, and y is always 0.
     * GX_MENU uses graphic 1, ITEM_SPEED1 uses graphic 2, and both PLAYER_ATK and PLAYER_DEF use
     * graphic 0; other slots draw nothing.
     */
    public final void draw(Graphics g) {
        if(activeCount <= 0)
            return;

        for(int i=0; i < MAX_EFFECTS; i++){
            if(active[i]==1){
                int posX = 0, posY = 0;
                boolean flip = false;
                switch (type) {
                    case KeepEffect.TYPE_MONSTER:
                        posX = ((Monster)target).posX;
                        flip = ((Monster)target).getFacing()==0;
                        break;
                }
                // Converts the world x into a screen x by subtracting the camera scroll.
                posX = posX - Camera.getInstance().scrollX;
                switch (i) {
                    case GX_MENU:
                        drawState(g, posX, posY, flip, 1);
                    break;
                    case ITEM_SPEED1:
                        drawState(g, posX, posY, flip, 2);
                    break;
                    case PLAYER_ATK:
                        drawState(g, posX, posY, flip, 0);
                    break;
                    case PLAYER_DEF:
                        drawState(g, posX, posY, flip, 0);
                    break;
                    case 14:
                        drawState(g, posX, posY, flip, 2);
                    break;
                }
            }
        }
    }

    /**
     * On first use, reads graphic i's rect, piece and frame tables and its png from the
     * /gx/goleGX.ddt archive. It then draws the current frame and advances the cursor. Any
     * exception, including a failed load, is caught, so that frame is simply not drawn.
     */
    public final void drawState(Graphics g, int posX, int posY, boolean flip, int i){
        try{
        if(images[i]==null)
            if(i < images.length && i>=0){ //load resources only when use the effect
                if(images[i]==null){
                    rects[i] = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/gx/goleGX.ddt", "goleGX_"+i+".dat"));
                    pieces[i] = DrawUtils.loadIndexTable(null, DrawUtils.readPackedEntry("/gx/goleGX.ddt", "goleGX_"+i+".dat"));
                    frameData[i] = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/gx/goleGX.ddt", "goleGX_"+i+".dat"));
                    images[i] = DrawUtils.createImage(DrawUtils.readPackedEntry("/gx/goleGX.ddt", "goleGX_"+i+".png"));
                }
        }
        // frames[i][1] is the position in the sequence; the entry found there is the piece-set
        // index stored in frames[i][0].
        frames[i][0] = (byte) frameData[i][0][frames[i][1]];
        DrawUtils.drawSpriteList(images[i], g, pieces[i][frames[i][0]], rects[i], posX, posY, flip);
        // The cursor wraps at the end of the sequence: with 4 entries, position 3 goes to 4 and
        // resets to 0.
        frames[i][1] = (++frames[i][1] >= frameData[i][0].length)?0:frames[i][1];
        }catch(Exception E){
            String log = "Error: KeepEffect.drawState---------- index="+i;
        }
    }

    /**
     * Applies the GX_MENU bonus and then the PLAYER_ATK bonus, using integer division, and caps
     * the result at 16. Example: val 10 with a GX_MENU value of 50 gives 10*150/100=15; a
     * PLAYER_ATK value of 20 then gives 15*120/100=18, which is capped to 16.
     */
    public final int scaleWithBonus(int val){
        int newVal = val;
        if(active[GX_MENU]==1)
            newVal = (newVal * (100+values[GX_MENU]))/100;
        if(active[PLAYER_ATK]==1)
            newVal = (newVal * (100+values[PLAYER_ATK]))/100;
        if(newVal > 16){
            newVal = 16;
        }
        return newVal;
    }

  private void initFrames(){
    frames = new byte[images.length][2];
    for(int i=0; i < frames.length; i++){
        frames[i][0] = 0;
        frames[i][1] = 0;
    }
  }
}
