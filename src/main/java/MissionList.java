/*
 * Holds the mission entries read from a DataBuffer; each entry has an id, a name, a flag byte and
 * three talk strings. load replaces all earlier data and picks one status from the set of flags
 * present, which draw uses to index the HUD stage images. The getters return empty defaults when
 * data is missing or an index is past the end.
 */
import javax.microedition.lcdui.Graphics;

public final class MissionList{

    private byte status;
    private byte[] flags;
    private short[] ids;
    private String[] names;
    private String[][] talkTexts;

    public final void load(DataBuffer db){
    status=-1;
    ids=null;
    names=null;
    flags=null;
    talkTexts=null;
        byte count;
        // Format: a count byte, then for each entry a short id, a name string, a flag byte and
        // three strings. A count of 0 or less leaves every array null and status at -1.
        if((count=db.readByte())>0){
            ids = new short[count];
            names = new String[count];

            int flagsMask=0;
            flags = new byte[count];
            talkTexts = new String[count][3];
            for(int i=0; i < count; i++){
                ids[i] = db.readShort();
                names[i] = db.readString();
                flags[i] = db.readByte();
                talkTexts[i][0] = db.readString();
                talkTexts[i][1] = db.readString();
                talkTexts[i][2] = db.readString();
                // Each flag value sets the bit with that number. Flag 2 outranks flag 3, and flag
                // 3 outranks flag 1: entries flagged 1 and 3 give bits 1 and 3, so status is 2.
                // With none of those bits set, status is -1.
                flagsMask |= (1<<flags[i]);
            }
        // status icon chosen by priority of the flags present
        status = (byte)(((flagsMask>>2&0x01)==1) ?
                1 :
                ((flagsMask>>3&0x01)==1) ?
                2 :
                ((flagsMask>>1&0x01)==1) ?
                0 : -1);

           for(int i = 0 ; i<names.length; i++){
                String s = "mission name===="+names[i];
                String s1 = "mission id===="+ids[i];
                String s2 = "mission flag====="+flags[i];


                String s3 = "Npc--- talk 可接受="+talkTexts[i][0];
                String s4 = "Npc--- talk 未完成="+talkTexts[i][1];
                String s5 = "Npc--- talk 可完成="+talkTexts[i][2];

            }
        }
    }

    public final int getCount(){
        return (ids == null)?0:ids.length;
    }

    public final int getStatus(){
        return status;
    }

    public final byte getFlag(int index){
        // An index past the end yields flag 0.
        return (flags != null && index < flags.length)?flags[index]:0;
    }

    public final String getName(int index){
        return (names != null && index < names.length)?names[index]:"";
    }

    public final short getId(int index){
        return (ids != null && index < ids.length)?ids[index]:-1;
    }

    public final String getTalkText(int index, int state){
        // state picks one of the three talk strings; indexes that are out of range give an empty
        // string.
        return (talkTexts != null && index < talkTexts.length && state < talkTexts[index].length)?talkTexts[index][state]:"";
    }

    public final void draw(Graphics g, int x, int y){
        // Draws nothing while status is -1; the icon's bottom centre sits at x, y.
        if(status >= 0){
            g.drawImage(GameHud.getInstance().stageImages[status], x, y, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }
}
