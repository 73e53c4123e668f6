/*
 * Loads, holds and drops the sprite resources of a player avatar: short data tables, frame tables
 * and images read from packed resources through DrawUtils. Static fields hold the shared base,
 * class-attack and wound sets, while instance fields hold fashion parts chosen by id and look,
 * reference copies of both, and per-class effect tables. loadPart and unloadPart fill and clear
 * fashion fields, each id mapping to fixed part-0, part-1 and part-2 fields. loadClassAct loads
 * the class and wound sets, fills the copy fields and sizes the effect arrays that loadGx and
 * unloadGx later fill by packed index. avatarVariant and hairVariant take part in file names, and
 * avatarVariant also picks the class branch, so it must be set before these loaders run.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class AvatarSprites {

	/*base avatar*/
	public static Image baseHeadImage, baseLeftArmImage, baseRightArmImage, baseBodyImage, basePantsImage, baseFootImage;
	/**
	 * Filled by loadClassAct from the warrior, mage or archer pack according to avatarVariant, so
	 * these warrior-named fields hold whichever class set was loaded last.
	 */
	public static Image warriorLeftArmImage, warriorRightArmImage, warriorBodyImage, warriorPantsImage, warriorFootImage;
	/**
	 * headImage is never read from a pack of its own: loadClassAct points it at baseHeadImage. The
	 * wound images come from /woundAct.ddt, which supplies no head image.
	 */
	public static Image headImage, woundLeftArmImage, woundRightArmImage, woundBodyImage, woundPantsImage, woundFootImage;
	/**
	 * Each data array comes from loadShortTable and its matching frame array from loadFrameTable,
	 * both parsing the same .dat entry, and the loaders set a part's data, frames and image side
	 * by side.
	 */
	public static short[] baseHeadData, baseLeftArmData, baseRightArmData, baseBodyData, basePantsData, baseFootData; 
	public static short[] warriorLeftArmData, warriorRightArmData, warriorBodyData, warriorPantsData, warriorFootData;
	public static short[] woundHeadData, woundLeftArmData, woundRightArmData, woundBodyData, woundPantsData, woundFootData;
	public static short[][] baseHeadFrames, baseLeftArmFrames, baseRightArmFrames, baseBodyFrames, basePantsFrames, baseFootFrames;
	/**
	 * warriorHeadFrames has no data or image partner; loadClassAct loads only its frame table.
	 */
	public static short[][] warriorHeadFrames,warriorLeftArmFrames, warriorRightArmFrames, warriorBodyFrames, warriorPantsFrames, warriorFootFrames;
	public static short[][] woundHeadFrames, woundLeftArmFrames, woundRightArmFrames, woundBodyFrames, woundPantsFrames, woundFootFrames;
	/**
	 * The act tables are parsed with loadIndexTable rather than loadFrameTable; baseActFrames is
	 * set by loadBaseAvatar, the other two by loadClassAct.
	 */
	public static short[][] baseActFrames, warriorActFrames, woundActFrames;
	
	/*fashion*/
	public byte avatarVariant=1, hairVariant=1;
	/**
	 * One image serves all three hair parts: loadPart id 17 reads a single png and also assigns it
	 * to bodyImageSlot1 and footImageSlot2.
	 */
	public Image hairImage;
	/**
	 * Part-0 frame tables. hairFrames and the three Slot1 fields belong to hair and the base,
	 * warrior and body sets; avatarHeadFrames1 to 7 belong, in order, to ids 8, 9, 10 (loaded with
	 * 9), 11, 12, 13 and 15/16.
	 */
	public short[][] hairFrames, baseHeadFramesSlot1, warriorHeadFramesSlot1, baseBodyFramesSlot1, avatarHeadFrames1, avatarHeadFrames2, avatarHeadFrames3, avatarHeadFrames4, avatarHeadFrames5, avatarHeadFrames6, avatarHeadFrames7, avatarHeadFrames8;
	/**
	 * Part-0 data tables, numbered the same way as the frame tables above.
	 */
	public short[] hairData, baseHeadDataSlot1, warriorHeadDataSlot1, baseBodyDataSlot1, avatarHeadData1, avatarHeadData2, avatarHeadData3, avatarHeadData4, avatarHeadData5, avatarHeadData6, avatarHeadData7, avatarHeadData8;
	/**
	 * Part-0 images. baseHeadImageAvatar is the base set's only image and also serves its parts 1
	 * and 2; baseLeftArmImageAvatar and baseRightArmImageAvatar hold the part-0 images of the
	 * warrior and body sets; headImageSlot1 to 7 follow the id order of the frame tables.
	 */
	public Image baseHeadImageAvatar, baseLeftArmImageAvatar, baseRightArmImageAvatar, headImageSlot1, headImageSlot2, headImageSlot3, headImageSlot4, headImageSlot5, headImageSlot6, headImageSlot7, headImageSlot8;
	
	/*fashion up*/
	public short[][] hairFramesSlot2, baseHeadFramesSlot2, warriorHeadFramesSlot2, baseBodyFramesSlot2, avatarHeadFrames9, avatarHeadFrames10, avatarHeadFrames11, avatarHeadFrames12, avatarHeadFrames13, avatarHeadFrames14, avatarHeadFrames15, avatarHeadFrames16;
	/**
	 * Part-1 data tables: avatarBodyData1 is hair, 2 to 4 are the base, warrior and body sets, and
	 * 5 to 11 are ids 8, 9, 10, 11, 12, 13 and 15/16. Their frame tables are the Slot2 fields
	 * above and avatarHeadFrames9 to 15.
	 */
	public short[] avatarBodyData1, avatarBodyData2, avatarBodyData3, avatarBodyData4, avatarBodyData5, avatarBodyData6, avatarBodyData7, avatarBodyData8, avatarBodyData9, avatarBodyData10, avatarBodyData11, avatarBodyData12; 
	/**
	 * Part-1 images in the same order; bodyImageSlot1 and bodyImageSlot2 reuse the hair and base
	 * part-0 images instead of reading a png of their own.
	 */
	public Image bodyImageSlot1, bodyImageSlot2, bodyImageSlot3, bodyImageSlot4, bodyImageSlot5, bodyImageSlot6, bodyImageSlot7, bodyImageSlot8, bodyImageSlot9, bodyImageSlot10, bodyImageSlot11, bodyImageSlot12;
	
	/*fashion down*/
	public short[][] hairFramesSlot3, baseHeadFramesSlot3, warriorHeadFramesSlot3, baseBodyFramesSlot3, avatarBodyFrames2, avatarBodyFrames3, avatarBodyFrames4, avatarBodyFrames5, avatarBodyFrames6, avatarBodyFrames7, avatarBodyFrames8, avatarBodyFrames9;
	/**
	 * Part-2 data tables: avatarFootData2 is hair, 3 to 5 are the base, warrior and body sets, and
	 * 6 to 12 are ids 8 through 15/16 as above. Their frame tables are the Slot3 fields and
	 * avatarBodyFrames2 to 8.
	 */
	public short[] avatarFootData2, avatarFootData3, avatarFootData4, avatarFootData5, avatarFootData6, avatarFootData7, avatarFootData8, avatarFootData9, avatarFootData10, avatarFootData11, avatarFootData12, avatarFootData13;
	/**
	 * Part-2 images in the same order; footImageSlot2 and footImageSlot3 again alias the hair and
	 * base part-0 images.
	 */
	public Image footImageSlot2, footImageSlot3, footImageSlot4, footImageSlot5, footImageSlot6, footImageSlot7, footImageSlot8, footImageSlot9, footImageSlot10, footImageSlot11, footImageSlot12, footImageSlot13; 
	

	/*fashion slot state, reset on unload*/
	public short  headAnimFrame, headAnimTimer, warriorAnimTimer, baseBodyAnimTimer, avatarHeadAnimTimer, avatarHeadAnimTimer2, avatarHeadAnimTimer3, avatarBodyAnimTimer, avatarFootAnimTimer, avatarFootAnimTimer2, avatarFootAnimTimer3, avatarFootAnimTimer4; 
	
	/*gx*/
	public Image gxImage, gxImages[], hairImageSlot2;
	/**
	 * Class attack tables. For variant 1 gxFrames, gxData and gxFramesSlot3 hold one attack entry
	 * with its image in hairImageSlot2, and gxDataIndex holds one table per effect index 0 to 8
	 * filled by loadGx. For variant 2 gxFramesSlot2 and gxFramesSlot4 hold the attack entry, with
	 * its image in gxImage.
	 */
	public short[][] gxFrames, gxFramesSlot2, gxFramesSlot3, gxFramesSlot4, gxDataIndex;
	/**
	 * gxFrameIndex and gxFrameIndexSlot2 pair with gxDataIndex by the same index; arrowDataIndex
	 * is indexed [column][slot] for variant 3.
	 */
	public short[][][] gxFrameIndex, gxFrameIndexSlot2, arrowDataIndex;
	/**
	 * arrowFrameData tables share the [column][slot] shape of arrowDataIndex; mageDataIndex is
	 * indexed [row][column][slot] for variant 2, with jagged sizes set by loadClassAct.
	 */
	public short[][][][] arrowFrameData, arrowFrameDataSlot2, mageDataIndex;
	/**
	 * Mage frame tables, in the same [row][column][slot] shape as mageDataIndex.
	 */
	public short[][][][][] mageFrameData, mageFrameDataSlot2;
	public short[] gxData, gxDataSlot2;
	/**
	 * Mage images, allocated per row and column by loadClassAct; the cells it skips, [0][1],
	 * [0][2] and [2][1], stay null.
	 */
	public Image[][][] mageImages;
	/**
	 * Arrow images, three columns holding 1, 9 and 3 slots once loadClassAct has run for variant
	 * 3.
	 */
	public Image[][] arrowImages;
	/**
	 * Created by loadClassAct only for variant 2, with initial capacity 4 and growth step 2.
	 */
	public Vector effectList;
	/**
	 * Set up by loadClassAct for variant 3: five slots and four indexes, each with its first entry
	 * -1, plus effectIndex -1 and effectCounter 0.
	 */
	protected int[] effectSlots;
	protected int[] effectIndexes;
	protected int effectCounter;
	/**
	 * The variant-1 counterpart: five entries with the first set to -1.
	 */
	protected int[] effectSlotsIndex;
	protected int effectIndex;
	
	/*copies*/
	public short[][] baseHeadFramesCopy, baseLeftArmFramesCopy, baseRightArmFramesCopy, baseBodyFramesCopy, basePantsFramesCopy, baseFootFramesCopy;
	/**
	 * The copy fields get plain reference assignments, not clones: they alias the arrays and
	 * images of their sources, so after an unload nulls a source field the copy still holds the
	 * old object. One group of copy fields serves all three fashion parts, and whichever of
	 * copyBodyFields, copyHeadFields or copyFootFields ran last decides what it holds.
	 */
	public short[][] baseActFramesCopy, hairFramesCopy,baseHeadFramesCopy2, warriorHeadFramesCopy,  baseBodyFramesCopy2, avatarHeadFramesCopy1, avatarHeadFramesCopy2, avatarHeadFramesCopy3, avatarHeadFramesCopy4, avatarHeadFramesCopy5, avatarHeadFramesCopy6, avatarHeadFramesCopy7;
	/**
	 * Filled from the static base set by copyBaseFields.
	 */
	public short[] baseHeadDataCopy, baseLeftArmDataCopy, baseRightArmDataCopy, baseBodyDataCopy, basePantsDataCopy, baseFootDataCopy;
	public short[] hairDataCopy, baseHeadDataCopy2, warriorHeadDataCopy, baseBodyDataCopy2, avatarHeadDataCopy1, avatarHeadDataCopy2, avatarHeadDataCopy3, avatarHeadDataCopy4, avatarHeadDataCopy5, avatarHeadDataCopy6, avatarHeadDataCopy7;
	public Image baseHeadImageCopy, baseLeftArmImageCopy, baseRightArmImageCopy, baseBodyImageCopy, basePantsImageCopy, baseFootImageCopy;
	public Image hairImageCopy, baseHeadImageCopy2, baseLeftArmImageCopy2, baseRightArmImageCopy2, headImageCopy, headImageCopy2, headImageCopy3, headImageCopy4, headImageCopy5, headImageCopy6, headImageCopy7;
	
	/**
	 * Loads one id's fashion resources for a look into that id's fixed part-0, part-1 and part-2
	 * fields, overwriting earlier references without unloading them. Packs are
	 * /fashion/avatar_<id>_<look>_0.ddt with entries avatar_<id>_<look>_<part>_<n>, where n is 0
	 * for parts 0 and 2 and avatarVariant for part 1; id 8, look 2 and variant 1 read
	 * avatar_8_2_1_1 for part 1. Ids without a case, and id 14, load nothing.
	 */
	public final void loadPart(int id, int avatarLook) {
		switch (id) {
			case 17:
				// Hair uses a separate pack per part and puts hairVariant in every entry name,
				// with part 1 adding avatarVariant. For look 3, hairVariant 2 and avatarVariant 1
				// the part-1 entry is hair_17_3_1_2_1.dat inside /fashion/hair_3_1.ddt.
				String hairPackHair = "/fashion/hair_" + avatarLook + "_0.ddt";
				/*part 0*/
				String hairFashionPart0 = "hair_" + id + "_" + avatarLook + "_0_" + hairVariant;
				hairImage = DrawUtils.createImage(DrawUtils.readPackedEntry(hairPackHair, hairFashionPart0 + ".png"));
				// The same .dat entry is requested twice, once for the data table and once for the
				// frame table; a png is read only for part 0.
				hairData = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(hairPackHair,hairFashionPart0 + ".dat"));
				hairFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(hairPackHair,hairFashionPart0 + ".dat"));
				/*part 1*/
				hairPackHair = "/fashion/hair_" + avatarLook + "_1.ddt";
				String hairFashionPart1 = "hair_" + id + "_" + avatarLook + "_1_" + hairVariant + "_" + avatarVariant + ".dat";
				avatarBodyData1 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(hairPackHair,hairFashionPart1));
				hairFramesSlot2 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(hairPackHair,hairFashionPart1));
				// Part 1 reads no png and draws with the part-0 hair image, which is why hairImage
				// is set before this point.
				bodyImageSlot1 = hairImage;
				/*part 2*/
				hairPackHair = "/fashion/hair_" + avatarLook + "_2.ddt";
				String hairFashionPart2 = "hair_" + id + "_" + avatarLook + "_2_" + hairVariant + ".dat";
				avatarFootData2 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(hairPackHair,hairFashionPart2));
				hairFramesSlot3 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(hairPackHair,hairFashionPart2));
				footImageSlot2 = hairImage;
				break;
			case 1:
				// Ids 1 to 7 combine three reusable sets: 1 base, 2 warrior, 3 body, 4 base and
				// warrior, 5 base and body, 6 all three, 7 warrior and body. Each set builds names
				// from the id it is given, so a combined id reads its own files into every chosen
				// set's fields.
				loadBaseSet(id, avatarLook);
				break;
			case 2:
				loadWarriorSet(id, avatarLook);
				break;
			case 3:
				loadBodySet(id, avatarLook);
				break;
			case 4:
				// Both sets read the same avatar_4 entries, each into its own field group, so the
				// two groups end up holding tables parsed from the same data.
				loadBaseSet(id, avatarLook);
				loadWarriorSet(id, avatarLook);
				break;
			case 5:
				loadBaseSet(id, avatarLook);
				loadBodySet(id, avatarLook);
				break;
			case 6:
				loadBaseSet(id, avatarLook);
				loadWarriorSet(id, avatarLook);
				loadBodySet(id, avatarLook);
				break;
			case 7:
				loadWarriorSet(id, avatarLook);
				loadBodySet(id, avatarLook);
				break;
				
			case 8:
				/*body 0*/
				String hWHeadUpAvatar = "/fashion/avatar_" + id + "_" + avatarLook + "_0.ddt";
				String hWHeadUpAvatarPart0 = "avatar_" + id + "_" + avatarLook + "_0_0"; 
				avatarHeadData1 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(hWHeadUpAvatar,hWHeadUpAvatarPart0 + ".dat"));
				avatarHeadFrames1 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(hWHeadUpAvatar,hWHeadUpAvatarPart0 + ".dat"));
				headImageSlot1 = DrawUtils.createImage(DrawUtils.readPackedEntry(hWHeadUpAvatar,hWHeadUpAvatarPart0 + ".png"));
				/*part 1*/
				String hWHeadUpAvatarPart1 =  "avatar_" + id + "_" + avatarLook + "_1_" + avatarVariant;
				avatarBodyData5= DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(hWHeadUpAvatar,hWHeadUpAvatarPart1+".dat"));
				avatarHeadFrames9= DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(hWHeadUpAvatar,hWHeadUpAvatarPart1+".dat"));
				bodyImageSlot5 = DrawUtils.createImage(DrawUtils.readPackedEntry(hWHeadUpAvatar,hWHeadUpAvatarPart1+".png"));
				/*part 2*/
				String hWHeadUpAvatarPart2 = "avatar_" + id + "_" + avatarLook + "_2_0";
				avatarFootData6= DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(hWHeadUpAvatar,hWHeadUpAvatarPart2+".dat"));
				avatarBodyFrames2= DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(hWHeadUpAvatar,hWHeadUpAvatarPart2+".dat"));
				footImageSlot6 = DrawUtils.createImage(DrawUtils.readPackedEntry(hWHeadUpAvatar,hWHeadUpAvatarPart2+".png"));
				break;
				
			case 9:
				/*body 0*/
				String hHeadUpAvatar = "/fashion/avatar_" + id + "_" + avatarLook + "_0.ddt";
				String hHeadUpAvatarPart0 = "avatar_" + id + "_" + avatarLook + "_0_0"; 
				avatarHeadData2 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(hHeadUpAvatar,hHeadUpAvatarPart0 +".dat"));
				avatarHeadFrames2 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(hHeadUpAvatar,hHeadUpAvatarPart0+".dat"));
				headImageSlot2 = DrawUtils.createImage(DrawUtils.readPackedEntry(hHeadUpAvatar,hHeadUpAvatarPart0+".png"));
				/*part 1*/
				String hHeadSlot1 = "avatar_" + id + "_" + avatarLook + "_1_" + avatarVariant;
				avatarBodyData6 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(hHeadUpAvatar,hHeadSlot1+".dat"));
				avatarHeadFrames10 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(hHeadUpAvatar,hHeadSlot1+".dat"));
				bodyImageSlot6 = DrawUtils.createImage(DrawUtils.readPackedEntry(hHeadUpAvatar,hHeadSlot1+".png"));
				/*part 2*/
				String hHeadSlot2 = "avatar_" + id + "_" + avatarLook + "_2_0";
				avatarFootData7 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(hHeadUpAvatar,hHeadSlot2+".dat"));
				avatarBodyFrames3 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(hHeadUpAvatar,hHeadSlot2+".dat"));
				footImageSlot7 = DrawUtils.createImage(DrawUtils.readPackedEntry(hHeadUpAvatar,hHeadSlot2+".png"));
				
				/*slot 10 is always loaded together with slot 9*/
				/*body 0*/
				String hHeadUpIIPack  = "/fashion/avatar_" + 10 + "_" + avatarLook + "_0.ddt";
				String hHeadUpIIBody0 = "avatar_" + 10 + "_" + avatarLook + "_0_0";
				avatarHeadData3 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(hHeadUpIIPack,hHeadUpIIBody0+".dat"));
				avatarHeadFrames3 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(hHeadUpIIPack,hHeadUpIIBody0+".dat"));
				headImageSlot3 = DrawUtils.createImage(DrawUtils.readPackedEntry(hHeadUpIIPack,hHeadUpIIBody0+".png"));
				/*body 1*/
				String hHeadUpIIBody1 = "avatar_" + 10 + "_" + avatarLook + "_1_" + avatarVariant;
				avatarBodyData7 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(hHeadUpIIPack,hHeadUpIIBody1+".dat"));
				avatarHeadFrames11 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(hHeadUpIIPack,hHeadUpIIBody1+".dat"));
				bodyImageSlot7 = DrawUtils.createImage(DrawUtils.readPackedEntry(hHeadUpIIPack,hHeadUpIIBody1+".png"));
				/*body 2*/
				String hHeadUpIIBody2 = "avatar_" + 10 + "_" + avatarLook + "_2_0";
				avatarFootData8 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(hHeadUpIIPack,hHeadUpIIBody2+".dat"));
				avatarBodyFrames4 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(hHeadUpIIPack,hHeadUpIIBody2+".dat"));
				footImageSlot8 = DrawUtils.createImage(DrawUtils.readPackedEntry(hHeadUpIIPack,hHeadUpIIBody2+".png"));
				break;
				
			case 11:
				/*body 0*/
				String wHeadUpAvatar = "/fashion/avatar_" + id + "_" + avatarLook + "_0.ddt";
				String wHeadUpPart0  = "avatar_" + id + "_" + avatarLook + "_0_0";
				avatarHeadData4 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(wHeadUpAvatar,wHeadUpPart0+".dat"));
				avatarHeadFrames4 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(wHeadUpAvatar,wHeadUpPart0+".dat"));
				headImageSlot4 = DrawUtils.createImage(DrawUtils.readPackedEntry( wHeadUpAvatar,wHeadUpPart0+".png"));
				/*body 1*/
				String wHeadUpPart1  = "avatar_" + id + "_" + avatarLook + "_1_" + avatarVariant ;
				avatarBodyData8 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(wHeadUpAvatar,wHeadUpPart1+".dat"));
				avatarHeadFrames12 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(wHeadUpAvatar,wHeadUpPart1+".dat"));
				bodyImageSlot8 = DrawUtils.createImage(DrawUtils.readPackedEntry(wHeadUpAvatar,wHeadUpPart1+".png"));
				/*body 2*/
				String wHeadUpPart2  = "avatar_" + id + "_" + avatarLook + "_2_0";
				avatarFootData9 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(wHeadUpAvatar,wHeadUpPart2+".dat"));
				avatarBodyFrames5 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(wHeadUpAvatar,wHeadUpPart2+".dat"));
				footImageSlot9 = DrawUtils.createImage(DrawUtils.readPackedEntry(wHeadUpAvatar,wHeadUpPart2+".png"));
				break;
				
			case 12:
				/*body 0*/
				String wHeadUpIIAvatar = "/fashion/avatar_" + id + "_" + avatarLook + "_0.ddt";
				String wHeadUpIIPart0 = "avatar_" + id + "_" + avatarLook + "_0_0";
				avatarHeadData5 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(wHeadUpIIAvatar,wHeadUpIIPart0+".dat"));
				avatarHeadFrames5 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(wHeadUpIIAvatar,wHeadUpIIPart0+".dat"));
				headImageSlot5 = DrawUtils.createImage(DrawUtils.readPackedEntry(wHeadUpIIAvatar,wHeadUpIIPart0+".png"));
				/*body 1*/
				String wHeadUpIIPart1 = "avatar_" + id + "_" + avatarLook + "_1_" + avatarVariant;
				avatarBodyData9 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(wHeadUpIIAvatar,wHeadUpIIPart1+".dat"));
				avatarHeadFrames13 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry( wHeadUpIIAvatar,wHeadUpIIPart1+".dat"));
				bodyImageSlot9 = DrawUtils.createImage(DrawUtils.readPackedEntry( wHeadUpIIAvatar,wHeadUpIIPart1+".png"));
				/*body 2*/
				String wHeadUpIIPart2 = "avatar_" + id + "_" + avatarLook + "_2_0";
				avatarFootData10 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(wHeadUpIIAvatar,wHeadUpIIPart2+".dat"));
				avatarBodyFrames6 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(wHeadUpIIAvatar,wHeadUpIIPart2+".dat"));
				footImageSlot10 = DrawUtils.createImage(DrawUtils.readPackedEntry(wHeadUpIIAvatar,wHeadUpIIPart2+".png"));
				break;
				
			case 13:
				/*body 0*/
				String hWHeadUpIIAvatar = "/fashion/avatar_" + id + "_" + avatarLook + "_0.ddt";
				String hWHeadUpIIPart0 = "avatar_" + id + "_" + avatarLook + "_0_0";
				avatarHeadData6 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(hWHeadUpIIAvatar,hWHeadUpIIPart0+".dat"));
				avatarHeadFrames6 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(hWHeadUpIIAvatar,hWHeadUpIIPart0+".dat"));
				headImageSlot6 = DrawUtils.createImage(DrawUtils.readPackedEntry(hWHeadUpIIAvatar,hWHeadUpIIPart0+".png"));
				/*body 1*/
				String hWHeadUpIIPart1 = "avatar_" + id + "_" + avatarLook + "_1_" + avatarVariant;
				avatarBodyData10 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(hWHeadUpIIAvatar,hWHeadUpIIPart1+".dat"));
				avatarHeadFrames14 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(hWHeadUpIIAvatar,hWHeadUpIIPart1+".dat"));
				bodyImageSlot10 = DrawUtils.createImage(DrawUtils.readPackedEntry(hWHeadUpIIAvatar,hWHeadUpIIPart1+".png"));
				/*body 2*/
				String hWHeadUpIIPart2 = "avatar_" + id + "_" + avatarLook + "_2_0";
				avatarFootData11 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(hWHeadUpIIAvatar,hWHeadUpIIPart2+".dat"));
				avatarBodyFrames7 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(hWHeadUpIIAvatar,hWHeadUpIIPart2+".dat"));
				footImageSlot11 = DrawUtils.createImage(DrawUtils.readPackedEntry(hWHeadUpIIAvatar,hWHeadUpIIPart2+".png"));
				break;
			
			case 14:
				// Id 14 loads nothing here, and unloadPart clears nothing for it.
				break;
			case 15:
			case 16:
				// Ids 15 and 16 both go to loadExtraSet, whose names always use 15, so both read
				// the same files into the same headImageSlot7, bodyImageSlot11 and footImageSlot12
				// groups.
				this.loadExtraSet(15, avatarLook);
				break;
			}
	}
	
	/**
	 * Clears the fields loadPart filled for the same id and resets the animation counter tied to
	 * that group, so the next load starts animating from zero. Clearing is by field group, not by
	 * what was loaded: unloadPart(1) after loadPart(4) clears the base set that id 4 filled and
	 * leaves its warrior set in place. Unloading an id that was never loaded just writes null over
	 * null.
	 */
	public final void unloadPart(int id) {
		switch (id) {
			case 17:
				// Hair resets headAnimFrame; every other group resets a timer of its own.
				this.headAnimFrame = 0;
				this.hairImage = null;
				this.hairData = null;
				this.hairFrames = null;
				/*part 1*/
				this.avatarBodyData1 = null;
				this.hairFramesSlot2 = null;
				this.bodyImageSlot1 = null;
				/*part 2*/
				this.avatarFootData2 = null;
				this.hairFramesSlot3 = null;
				this.footImageSlot2 = null;
				break;
			case 1:
				unloadBaseSet();
				break;
			case 2:
				unloadWarriorSet();
				break;
			case 3:
				unloadBodySet();
				break;
			case 4:
				unloadBaseSet();
				unloadWarriorSet();
				break;
			case 5:
				unloadBaseSet();
				unloadBodySet();
				break;
			case 6:
				unloadBaseSet();
				unloadWarriorSet();
				unloadBodySet();
				break;
			case 7:
				unloadWarriorSet();
				unloadBodySet();
				break;
			case 8:
				this.avatarHeadAnimTimer = 0;
				this.avatarHeadData1 = null;
				this.avatarHeadFrames1 = null;
				this.headImageSlot1 = null;
				/*body 1*/
				this.avatarBodyData5 = null;
				this.avatarHeadFrames9  = null;
				this.bodyImageSlot5 = null;
				/*body 2*/
				this.avatarFootData6 = null;
				this.avatarBodyFrames2 = null;
				this.footImageSlot6 = null;
				break;
			case 9:
				// Id 9 resets two timers because it also clears the id-10 fields that loadPart(9)
				// filled.
				this.avatarHeadAnimTimer2 = 0;
				this.avatarHeadData2 = null;
				this.avatarHeadFrames2 = null;
				this.headImageSlot2 = null;
				/*body 1*/
				this.avatarBodyData6 = null;
				this.avatarHeadFrames10= null;
				this.bodyImageSlot6 = null;
				/*body 2*/
				this.avatarFootData7 = null;
				this.avatarBodyFrames3 = null;
				this.footImageSlot7 = null;
				
				/*slot 10 is always unloaded together with slot 9*/
				this.avatarHeadAnimTimer3  = 0;
				this.avatarHeadData3 = null;
				this.avatarHeadFrames3 = null;
				this.headImageSlot3 = null;
				/*body 1*/
				this.avatarBodyData7 = null;
				this.avatarHeadFrames11= null;
				this.bodyImageSlot7 = null;
				/*body 2*/
				this.avatarFootData8 = null;
				this.avatarBodyFrames4 = null;
				this.footImageSlot8 = null;
				break;
			case 11:
				// From here the timer names do not follow the slot names: id 11 resets
				// avatarBodyAnimTimer, id 12 avatarFootAnimTimer, id 13 avatarFootAnimTimer2 and
				// ids 15/16 avatarFootAnimTimer3.
				this.avatarBodyAnimTimer  = 0;
				this.avatarHeadData4 = null;
				this.avatarHeadFrames4 = null;
				this.headImageSlot4 = null;
				/*body 1*/
				this.avatarBodyData8 = null;
				this.avatarHeadFrames12= null;
				this.bodyImageSlot8 = null;
				/*body 2*/
				this.avatarFootData9 = null;
				this.avatarBodyFrames5 = null;
				this.footImageSlot9 = null;
				break;
			case 12:
				this.avatarFootAnimTimer  = 0;
				this.avatarHeadData5 = null;
				this.avatarHeadFrames5= null;
				this.headImageSlot5 = null;
				/*body 1*/
				this.avatarBodyData9 = null;
				this.avatarHeadFrames13= null;
				this.bodyImageSlot9 = null;
				/*body 2*/
				this.avatarFootData10 = null;
				this.avatarBodyFrames6 = null;
				this.footImageSlot10 = null;
				break;
			case 13:
				this.avatarFootAnimTimer2 = 0;
				this.avatarHeadData6 = null;
				this.avatarHeadFrames6 = null;
				this.headImageSlot6 = null;
				/*body 1*/
				this.avatarBodyData10 = null;
				this.avatarHeadFrames14 = null;
				this.bodyImageSlot10 = null;
				/*body 2*/	
				this.avatarFootData11 = null;
				this.avatarBodyFrames7 = null;
				this.footImageSlot11 = null;
				break;
			case 14:
				break;
			case 15:
			case 16:
				/*variant 3 reloads the base extra set instead of dropping it*/
				if(avatarVariant == 3){
					// Look 0 makes loadExtraSet replace only the part-1 fields (avatarBodyData11,
					// avatarHeadFrames15, bodyImageSlot11) from /fashion/avatar_15_0_3.ddt; the
					// part-0 and part-2 fields and avatarFootAnimTimer3 keep their current values.
					loadExtraSet(15, 0);
					break;
				}
				this.avatarFootAnimTimer3 = 0;
				this.avatarHeadData7 = null;
				this.avatarHeadFrames7= null;
				this.headImageSlot7 = null;
				/*body1*/
				this.avatarBodyData11 = null;
				this.avatarHeadFrames15 = null;
				this.bodyImageSlot11 = null;
				/*body2*/
				this.avatarFootData12 = null;
				this.avatarBodyFrames8 = null;
				this.footImageSlot12 = null;
				break;
			}
	}

	/**
	 * Loads the base set for the given id. The part-0 png is the only image read, and it also
	 * becomes bodyImageSlot2 and footImageSlot3. The part-1 entry carries avatarVariant and the
	 * part-2 entry ends in _2_0; both names already include .dat, unlike the warrior and body
	 * sets, which append it at each call.
	 */
	private void loadBaseSet(int id, int avatarLook) {
		String pack = "/fashion/avatar_" + id + "_" + avatarLook + "_0.ddt";
		
		String baseHeadSlot1 = "avatar_" + id + "_" + avatarLook + "_0_0";
		baseHeadDataSlot1 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(pack,baseHeadSlot1+".dat"));
		baseHeadFramesSlot1 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(pack,baseHeadSlot1+".dat"));
		baseHeadImageAvatar = DrawUtils.createImage(DrawUtils.readPackedEntry(pack,baseHeadSlot1+".png"));
		
		String baseHeadSlot2 = "avatar_" + id + "_" + avatarLook + "_1_" + avatarVariant + ".dat";
		avatarBodyData2 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(pack,baseHeadSlot2));
		baseHeadFramesSlot2 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(pack,baseHeadSlot2));
		bodyImageSlot2 = baseHeadImageAvatar;
		
		String baseHeadSlot3 = "avatar_" + id + "_" + avatarLook + "_2_0.dat";
		avatarFootData3 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(pack,baseHeadSlot3));
		baseHeadFramesSlot3 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(pack,baseHeadSlot3));
		footImageSlot3 = baseHeadImageAvatar;
	}
	
	/**
	 * Clears every field loadBaseSet set and resets headAnimTimer; the part-1 and part-2 image
	 * fields alias the part-0 image, so all three are cleared to drop the image from this group.
	 */
	private void unloadBaseSet() {
		this.headAnimTimer = 0;
		this.baseHeadDataSlot1 = null;
		this.baseHeadFramesSlot1 = null;
		this.baseHeadImageAvatar = null;
		
		this.avatarBodyData2 =null;
		this.baseHeadFramesSlot2 = null;
		this.bodyImageSlot2 = null;
		
		this.avatarFootData3 = null;
		this.baseHeadFramesSlot3 = null;
		this.footImageSlot3 = null;
	}

	/**
	 * Same naming as loadBaseSet, but each part reads its own png: part 0 into
	 * baseLeftArmImageAvatar, part 1 into bodyImageSlot3 and part 2 into footImageSlot4.
	 */
	private void loadWarriorSet(int id, int avatarLook) {
		String pack = "/fashion/avatar_" + id + "_" + avatarLook + "_0.ddt";
		
		String wHeadSlot1 = "avatar_" + id + "_" + avatarLook + "_0_0";
		warriorHeadDataSlot1 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(pack,wHeadSlot1+".dat"));
		warriorHeadFramesSlot1 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(pack,wHeadSlot1+".dat"));
		baseLeftArmImageAvatar = DrawUtils.createImage(DrawUtils.readPackedEntry(pack,wHeadSlot1+".png"));
		
		String wHeadSlot2 = "avatar_" + id + "_" + avatarLook + "_1_" + avatarVariant;
		avatarBodyData3 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(pack,wHeadSlot2+".dat"));
		warriorHeadFramesSlot2 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(pack,wHeadSlot2+".dat"));
		bodyImageSlot3 = DrawUtils.createImage(DrawUtils.readPackedEntry(pack,wHeadSlot2+".png"));
		
		String wHeadSlot3 = "avatar_" + id + "_" + avatarLook + "_2_0";
		avatarFootData4 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(pack,wHeadSlot3+".dat"));
		warriorHeadFramesSlot3 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(pack,wHeadSlot3+".dat"));
		footImageSlot4 = DrawUtils.createImage(DrawUtils.readPackedEntry(pack,wHeadSlot3+".png"));
	}
	
	/**
	 * Clears the warrior set's fields and resets warriorAnimTimer.
	 */
	private void unloadWarriorSet() {
		this.warriorAnimTimer = 0;
		this.warriorHeadDataSlot1 = null;
		this.warriorHeadFramesSlot1 = null;
		this.baseLeftArmImageAvatar = null;
		
		this.avatarBodyData3 =null;
		this.warriorHeadFramesSlot2 = null;
		this.bodyImageSlot3 = null;
		
		this.avatarFootData4 = null;
		this.warriorHeadFramesSlot3 = null;
		this.footImageSlot4 = null;
	}

	/**
	 * Loads the body set into baseBodyDataSlot1, avatarBodyData4, avatarFootData5 and their frame
	 * tables, with one png per part going to baseRightArmImageAvatar, bodyImageSlot4 and
	 * footImageSlot5.
	 */
	private void loadBodySet(int id, int avatarLook) {
		String pack = "/fashion/avatar_" + id + "_" + avatarLook + "_0.ddt";
		
		String bodySlot1 = "avatar_" + id + "_" + avatarLook + "_0_0";
		baseBodyDataSlot1 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(pack,bodySlot1+".dat"));
		baseBodyFramesSlot1 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(pack,bodySlot1+".dat"));
		baseRightArmImageAvatar = DrawUtils.createImage(DrawUtils.readPackedEntry(pack,bodySlot1+".png"));
		
		String bodySlot2 = "avatar_" + id + "_" + avatarLook + "_1_" + avatarVariant;
		avatarBodyData4 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(pack,bodySlot2+".dat"));
		baseBodyFramesSlot2 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(pack,bodySlot2+".dat"));
		bodyImageSlot4 = DrawUtils.createImage(DrawUtils.readPackedEntry(pack,bodySlot2+".png"));
		
		String bodySlot3 = "avatar_" + id + "_" + avatarLook + "_2_0";
		avatarFootData5 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(pack,bodySlot3+".dat"));
		baseBodyFramesSlot3 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(pack,bodySlot3+".dat"));
		footImageSlot5 = DrawUtils.createImage(DrawUtils.readPackedEntry(pack,bodySlot3+".png"));
	}
	
	/**
	 * Clears the body set's fields and resets baseBodyAnimTimer.
	 */
	private void unloadBodySet() {
		this.baseBodyAnimTimer = 0;
		this.baseBodyDataSlot1 = null;
		this.baseBodyFramesSlot1 = null;
		this.baseRightArmImageAvatar = null;
		
		this.avatarBodyData4 = null;
		this.baseBodyFramesSlot2 = null;
		this.bodyImageSlot4 = null;
		
		this.avatarFootData5 = null;
		this.baseBodyFramesSlot3 = null;
		this.footImageSlot5 = null;
	}
		
	/**
	 * Unlike the other sets, the pack name carries avatarVariant in place of _0, and every name is
	 * built from the literal 15. With look 2 and variant 1 it reads avatar_15_2_0_1,
	 * avatar_15_2_2_1 and avatar_15_2_1_1 from /fashion/avatar_15_2_1.ddt; with look 0 only the
	 * part-1 entry is read and the head and foot fields keep whatever they held.
	 */
	private void loadExtraSet(int header, int avatarLook) {
		String extraHead = "/fashion/avatar_" + 15 + "_" + avatarLook + "_" + avatarVariant + ".ddt";
		String extraHeadPart1 = null;
		/*parts 0 and 2 exist only for a non-zero look*/
		if( avatarLook != 0){
			extraHeadPart1 = "avatar_" + 15 + "_" + avatarLook + "_" + 0 + "_" + avatarVariant;
			avatarHeadData7 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(extraHead,extraHeadPart1+".dat"));
			avatarHeadFrames7 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(extraHead,extraHeadPart1+".dat"));
			headImageSlot7 = DrawUtils.createImage(DrawUtils.readPackedEntry(extraHead,extraHeadPart1+".png"));
			
			extraHeadPart1 = "avatar_" + 15 + "_" + avatarLook + "_" + 2 + "_" + avatarVariant;
			avatarFootData12 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(extraHead,extraHeadPart1+".dat"));
			avatarBodyFrames8 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(extraHead,extraHeadPart1+".dat"));
			footImageSlot12 = DrawUtils.createImage(DrawUtils.readPackedEntry(extraHead,extraHeadPart1+".png"));

		}
		
		// Part 1 is read for every look, including 0.
		extraHeadPart1  = "avatar_" + 15 + "_" + avatarLook + "_" + 1 + "_" + avatarVariant;
		avatarBodyData11 = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry(extraHead,extraHeadPart1+".dat"));
		avatarHeadFrames15 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry(extraHead,extraHeadPart1+".dat"));
		bodyImageSlot11 = DrawUtils.createImage(DrawUtils.readPackedEntry(extraHead,extraHeadPart1+".png"));
	}

	/*loading / unloading methods*/
	
	/*static base set*/
	
	public static void loadBaseAvatar() {
		 // Drops every static base reference and asks for a garbage collection before reading
		 // anything, so the previous set is no longer reachable from these fields while the new
		 // tables and images are created; then it reloads the act table and all six body parts
		 // from /baseAct.ddt.
		 AvatarSprites.baseActFrames = null;
		 AvatarSprites.baseHeadFrames = null;
		 AvatarSprites.baseHeadData = null;
		 AvatarSprites.baseHeadImage = null;
		 
		 AvatarSprites.baseBodyFrames = null;
		 AvatarSprites.baseBodyData = null;
		 AvatarSprites.baseBodyImage = null;
		 
		 AvatarSprites.baseFootFrames = null;
		 AvatarSprites.baseFootData = null;
		 AvatarSprites.baseFootImage = null;

		 AvatarSprites.baseLeftArmFrames = null;
		 AvatarSprites.baseLeftArmData = null;
		 AvatarSprites.baseLeftArmImage = null;
		 
		 AvatarSprites.baseRightArmFrames = null;
		 AvatarSprites.baseRightArmData = null;
		 AvatarSprites.baseRightArmImage = null;
		 
		 AvatarSprites.basePantsFrames = null;
		 AvatarSprites.basePantsData = null;
		 AvatarSprites.basePantsImage = null;
		 
		 System.gc();
		
		// The act table is parsed with loadIndexTable, while each body part gets a frame table and
		// a data table from the same .dat entry plus its png.
		AvatarSprites.baseActFrames = DrawUtils.loadIndexTable(null, DrawUtils.readPackedEntry("/baseAct.ddt","baseAct.dat"));
		
		AvatarSprites.baseHeadFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/baseAct.ddt","baseHead.dat"));
		AvatarSprites.baseHeadData = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/baseAct.ddt","baseHead.dat"));
		AvatarSprites.baseHeadImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/baseAct.ddt","baseHead.png"));
		
		AvatarSprites.baseBodyFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/baseAct.ddt","baseBody.dat"));
		AvatarSprites.baseBodyData = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/baseAct.ddt","baseBody.dat"));
		AvatarSprites.baseBodyImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/baseAct.ddt","baseBody.png"));
		
		AvatarSprites.baseFootFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/baseAct.ddt","baseFoot.dat"));
		AvatarSprites.baseFootData = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/baseAct.ddt","baseFoot.dat"));
		AvatarSprites.baseFootImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/baseAct.ddt","baseFoot.png"));
		
		AvatarSprites.baseLeftArmFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/baseAct.ddt","baseLeftArm.dat"));
		AvatarSprites.baseLeftArmData = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/baseAct.ddt","baseLeftArm.dat"));
		AvatarSprites.baseLeftArmImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/baseAct.ddt","baseLeftArm.png"));
		
		AvatarSprites.baseRightArmFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/baseAct.ddt","baseRightArm.dat"));
		AvatarSprites.baseRightArmData = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/baseAct.ddt","baseRightArm.dat"));
		AvatarSprites.baseRightArmImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/baseAct.ddt","baseRightArm.png"));
		
		AvatarSprites.basePantsFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/baseAct.ddt","basePants.dat"));
		AvatarSprites.basePantsData = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/baseAct.ddt","basePants.dat"));
		AvatarSprites.basePantsImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/baseAct.ddt","basePants.png"));
	}

	/**
	 * Loads the class attack set picked by avatarVariant (1 warrior, 2 mage, 3 archer packs) into
	 * the static warrior fields, then the wound set, then fills the copy fields and prepares the
	 * effect arrays and attack tables for that class. Any other variant loads only the wound set
	 * and the copies. loadGx and unloadGx depend on the arrays built here, so this must run first,
	 * with the same avatarVariant.
	 */
	public final void loadClassAct() {
		switch (this.avatarVariant) {
		case 1:
			warriorActFrames = DrawUtils.loadIndexTable(null, DrawUtils.readPackedEntry("/warriorAtt.ddt","warriorAct.dat"));
			
			warriorHeadFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/warriorAtt.ddt","warriorHead.dat"));
			
			warriorBodyFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/warriorAtt.ddt","warriorBody.dat"));
			warriorBodyData = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/warriorAtt.ddt","warriorBody.dat"));
			warriorBodyImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/warriorAtt.ddt","warriorBody.png"));
			
			warriorFootFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/warriorAtt.ddt","warriorFoot.dat"));
			warriorFootData =  DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/warriorAtt.ddt","warriorFoot.dat"));
			warriorFootImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/warriorAtt.ddt","warriorFoot.png"));
			
			warriorLeftArmFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/warriorAtt.ddt","warriorLeftArm.dat"));
			warriorLeftArmData = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/warriorAtt.ddt","warriorLeftArm.dat"));
			warriorLeftArmImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/warriorAtt.ddt","warriorLeftArm.png"));
			
			warriorRightArmFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/warriorAtt.ddt","warriorRightArm.dat"));
			warriorRightArmData = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/warriorAtt.ddt","warriorRightArm.dat"));
			warriorRightArmImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/warriorAtt.ddt","warriorRightArm.png"));
			
			warriorPantsFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/warriorAtt.ddt","warriorPants.dat"));
			warriorPantsData = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/warriorAtt.ddt","warriorPants.dat"));
			warriorPantsImage =DrawUtils.createImage(DrawUtils.readPackedEntry("/warriorAtt.ddt","warriorPants.png"));
			break;
		case 2:
			// Mage tables go into the same warrior fields, so code reading the class set uses one
			// field group whatever the class.
			warriorActFrames = DrawUtils.loadIndexTable(null, DrawUtils.readPackedEntry("/mageAtt.ddt","mageAct.dat"));
			
			warriorHeadFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/mageAtt.ddt","mageHead.dat"));
			
			warriorBodyFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/mageAtt.ddt","mageBody.dat"));
			warriorBodyData = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/mageAtt.ddt","mageBody.dat"));
			warriorBodyImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/mageAtt.ddt","mageBody.png"));
			
			warriorFootFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/mageAtt.ddt","mageFoot.dat"));
			warriorFootData =  DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/mageAtt.ddt","mageFoot.dat"));
			warriorFootImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/mageAtt.ddt","mageFoot.png"));
			
			warriorLeftArmFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/mageAtt.ddt","mageLeftArm.dat"));
			warriorLeftArmData = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/mageAtt.ddt","mageLeftArm.dat"));
			warriorLeftArmImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/mageAtt.ddt","mageLeftArm.png"));
			
			warriorRightArmFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/mageAtt.ddt","mageRightArm.dat"));
			warriorRightArmData =  DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/mageAtt.ddt","mageRightArm.dat"));
			warriorRightArmImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/mageAtt.ddt","mageRightArm.png"));
			
			warriorPantsFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/mageAtt.ddt","magePants.dat"));
			warriorPantsData = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/mageAtt.ddt","magePants.dat"));
			warriorPantsImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/mageAtt.ddt","magePants.png"));
			break;
		case 3:
			warriorActFrames = DrawUtils.loadIndexTable(null, DrawUtils.readPackedEntry("/archerAtt.ddt","archerAct.dat"));
			
			warriorHeadFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/archerAtt.ddt","archerHead.dat"));
			
			warriorBodyFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/archerAtt.ddt","archerBody.dat"));
			warriorBodyData = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/archerAtt.ddt","archerBody.dat"));
			warriorBodyImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/archerAtt.ddt","archerBody.png"));
			
			warriorFootFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/archerAtt.ddt","archerFoot.dat"));
			warriorFootData =  DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/archerAtt.ddt","archerFoot.dat"));
			warriorFootImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/archerAtt.ddt","archerFoot.png"));
			
			warriorLeftArmFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/archerAtt.ddt","archerLeftArm.dat"));
			warriorLeftArmData = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/archerAtt.ddt","archerLeftArm.dat"));
			warriorLeftArmImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/archerAtt.ddt","archerLeftArm.png"));
			
			warriorRightArmFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/archerAtt.ddt","archerRightArm.dat"));
			warriorRightArmData =  DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/archerAtt.ddt","archerRightArm.dat"));
			warriorRightArmImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/archerAtt.ddt","archerRightArm.png"));
			
			warriorPantsFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/archerAtt.ddt","archerPants.dat"));
			warriorPantsData = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/archerAtt.ddt","archerPants.dat"));
			warriorPantsImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/archerAtt.ddt","archerPants.png"));

		default:
			break;
		}
		
		// The wound set is loaded for every variant, after the class set.
		woundActFrames = DrawUtils.loadIndexTable(null, DrawUtils.readPackedEntry("/woundAct.ddt","woundAct.dat"));
		
		woundHeadFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/woundAct.ddt","woundHead.dat"));
		woundHeadData =   DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/woundAct.ddt","woundHead.dat"));
	
		// The wound set has no head image: headImage reuses the base head png, which is read here
		// only if baseHeadImage is still null.
		if( AvatarSprites.baseHeadImage == null)
		AvatarSprites.baseHeadImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/baseAct.ddt","baseHead.png"));
		AvatarSprites.headImage = AvatarSprites.baseHeadImage;
		
		woundBodyFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/woundAct.ddt","woundBody.dat"));
		woundBodyData= DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/woundAct.ddt","woundBody.dat"));
		woundBodyImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/woundAct.ddt","woundBody.png"));
		
		woundFootFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/woundAct.ddt","woundFoot.dat"));
		woundFootData =  DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/woundAct.ddt","woundFoot.dat"));
		woundFootImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/woundAct.ddt","woundFoot.png"));
		
		woundLeftArmFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/woundAct.ddt","woundLeftArm.dat"));
		woundLeftArmData = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/woundAct.ddt","woundLeftArm.dat"));
		woundLeftArmImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/woundAct.ddt","woundLeftArm.png"));
		
		woundRightArmFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/woundAct.ddt","woundRightArm.dat"));
		woundRightArmData =  DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/woundAct.ddt","woundRightArm.dat"));
		woundRightArmImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/woundAct.ddt","woundRightArm.png"));
		
		woundPantsFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/woundAct.ddt","woundPants.dat"));
		woundPantsData = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/woundAct.ddt","woundPants.dat"));
		woundPantsImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/woundAct.ddt","woundPants.png"));
		
		// Order matters: the three fashion copy methods write the same copy fields, so after this
		// sequence they hold the part-2 references set by copyFootFields. copyBaseFields fills a
		// separate group from whatever the static base fields hold at this moment.
		this.copyBodyFields();
		this.copyHeadFields();
		this.copyFootFields();
		this.copyBaseFields();
		
		// Sizes the per-class effect storage. Each branch nulls the old references before
		// allocating, so a repeat call does not keep both generations reachable from these fields
		// during allocation.
		switch (avatarVariant) {
		case 1:
			gxDataIndex = null;
			gxFrameIndex = null;
			gxFrameIndexSlot2 = null;
			gxImages = null;
			
			// Variant 1 keeps nine effect entries, indexes 0 to 8 for loadGx; effectSlotsIndex
			// gets five entries with the first marked -1.
			effectSlotsIndex = new int[5];
			effectSlotsIndex[0] = -1;
			 
			gxDataIndex = new short[9][];
			gxFrameIndex= new short[9][][];
			gxFrameIndexSlot2  = new short[9][][];
			gxImages = new Image[9];
			break;
		case 2:
			mageFrameDataSlot2 = null;
			mageDataIndex = null;
			mageFrameData = null;
			mageImages = null;
			
			// Mage storage is [row 0-3][column 0-2][slot], and only the cells allocated below
			// exist. The slot count of each cell bounds the numbers loadMageGx can store there,
			// for example 4 for [0][0] and 3 for [2][2].
			mageFrameDataSlot2 = new short[4][3][][][];
			mageDataIndex = new short[4][3][][];
			mageFrameData = new short[4][3][][][];
			mageImages = new Image[4][3][];
			
			mageFrameDataSlot2[0][0] = new short[4][][];
			mageDataIndex[0][0] = new short[4][];
			mageFrameData[0][0] = new short[4][][];
			mageImages[0][0] = new Image[4];
			
			mageFrameDataSlot2[1][0] = new short[2][][];
			mageDataIndex[1][0] = new short[2][];
			mageFrameData[1][0] = new short[2][][];
			mageImages[1][0] = new Image[2];
			
			mageFrameDataSlot2[1][1] = new short[2][][];
			mageDataIndex[1][1] = new short[2][];
			mageFrameData[1][1] = new short[2][][];
			mageImages[1][1] = new Image[2];
			
			mageFrameDataSlot2[1][2] = new short[2][][];
			mageDataIndex[1][2] = new short[2][];
			mageFrameData[1][2] = new short[2][][];
			mageImages[1][2] = new Image[2];
			
			mageFrameDataSlot2[2][0] = new short[2][][];
			mageDataIndex[2][0] = new short[2][];
			mageFrameData[2][0] = new short[2][][];
			mageImages[2][0] = new Image[2];
			
			mageFrameDataSlot2[2][2] = new short[3][][];
			mageDataIndex[2][2] = new short[3][];
			mageFrameData[2][2] = new short[3][][];
			mageImages[2][2] = new Image[3];
			
			mageFrameDataSlot2[3][0] = new short[2][][];
			mageDataIndex[3][0] = new short[2][];
			mageFrameData[3][0] = new short[2][][];
			mageImages[3][0] = new Image[2];
			
			mageFrameDataSlot2[3][1] = new short[4][][];
			mageDataIndex[3][1] = new short[4][];
			mageFrameData[3][1] = new short[4][][];
			mageImages[3][1] = new Image[4];
			
			mageFrameDataSlot2[3][2] = new short[2][][];
			mageDataIndex[3][2] = new short[2][];
			mageFrameData[3][2] = new short[2][][];
			mageImages[3][2] = new Image[2];
			break;
		case 3:
			arrowFrameDataSlot2 = null;
			arrowDataIndex = null;
			arrowFrameData = null;
			arrowImages = null;
			
			// Arrow storage is [column][slot] with 1, 9 and 3 slots; slot 8 of column 1 is where
			// loadArrowGx stores the houseChangepoint entry.
			arrowFrameDataSlot2 = new short[3][][][];
			arrowDataIndex = new short[3][][];
			arrowFrameData = new short[3][][][];
			arrowImages = new Image[3][];
			
			arrowFrameDataSlot2[0] = new short[1][][];
			arrowDataIndex[0] = new short[1][];
			arrowFrameData[0] = new short[1][][];
			arrowImages[0] = new Image[1];
			
			arrowFrameDataSlot2[1] = new short[9][][];
			arrowDataIndex[1] = new short[9][];
			arrowFrameData[1] = new short[9][][];
			arrowImages[1] = new Image[9];
			
			arrowFrameDataSlot2[2] = new short[3][][];
			arrowDataIndex[2] = new short[3][];
			arrowFrameData[2] = new short[3][][];
			arrowImages[2] = new Image[3];
			
			// Variant 3 bookkeeping starts empty: the first slot and index marked -1, no current
			// index and a zero counter.
			effectSlots = new int[5];
			effectIndexes = new int[4];
			this.effectSlots[0] = -1;
			this.effectIndexes[0] = -1;
			this.effectIndex = -1;
			this.effectCounter = 0;
			break;
		}
		switch (this.avatarVariant) {
		case 1:
			// Variant 1 parses one attack entry three ways into gxFrames, gxData and
			// gxFramesSlot3, with its png in hairImageSlot2.
			gxFrames = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/gx/warriorGX.ddt","warriorAtt.dat"));
			gxData = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/gx/warriorGX.ddt","warriorAtt.dat"));
			hairImageSlot2 =  DrawUtils.createImage(DrawUtils.readPackedEntry("/gx/warriorGX.ddt","warriorAtt.png"));
			gxFramesSlot3 = DrawUtils.loadIndexTable(null, DrawUtils.readPackedEntry("/gx/warriorGX.ddt","warriorAtt.dat"));
			break;
		case 2:
			// Variant 2 parses its attack entry into gxFramesSlot2, gxDataSlot2 and gxFramesSlot4
			// with the png in gxImage, and gets a fresh effect list.
			gxFramesSlot2 = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/gx/mageGX.ddt","mageAtt.dat"));
			gxDataSlot2= DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/gx/mageGX.ddt","mageAtt.dat"));
			gxImage = DrawUtils.createImage(DrawUtils.readPackedEntry("/gx/mageGX.ddt","mageAtt.png"));
			gxFramesSlot4 = DrawUtils.loadIndexTable(null, DrawUtils.readPackedEntry("/gx/mageGX.ddt","mageAtt.dat"));
			effectList = new Vector(4, 2);
			break;
		case 3:
			// 1001 is two packed groups of 001: as traced through loadArrowGx, it fills [2][0]
			// from /gx/arrowGX_2_0.ddt and [1][0] from /gx/arrowGX_1_0.ddt, and the third group is
			// 0 and skipped.
			loadGx(1001);
			break;
		}
	}

	/**
	 * Loads one effect, or for variants 2 and 3 a packed set of effects, into the arrays built by
	 * loadClassAct for the current avatarVariant. For variant 1 the index must be 0 to 8 and is
	 * skipped when its image is already present, so a repeat call reads nothing; the other
	 * variants hand off to loadMageGx or loadArrowGx, which overwrite without checking.
	 */
	public final void loadGx(int gxIndex) {
		
		switch (avatarVariant) {
		case 1:
			if (gxIndex >= 0 && gxIndex < gxImages.length && gxImages[gxIndex] == null) {
				
				// Entry names embed avatarVariant, which is 1 on this path; index 5 reads
				// myGX_1_5.dat and myGX_1_5.png from /gx/warriorGX.ddt.
				gxDataIndex[gxIndex] = DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/gx/warriorGX.ddt","myGX_" + avatarVariant + "_" + gxIndex + ".dat"));
				gxFrameIndex[gxIndex] = DrawUtils.loadFrameTable(null,  DrawUtils.readPackedEntry("/gx/warriorGX.ddt","myGX_" + avatarVariant + "_" + gxIndex + ".dat"));
				gxFrameIndexSlot2[gxIndex] = DrawUtils.loadIndexTable(null, DrawUtils.readPackedEntry("/gx/warriorGX.ddt","myGX_" + avatarVariant + "_" + gxIndex + ".dat"));
				gxImages[gxIndex] = DrawUtils.createImage(DrawUtils.readPackedEntry("/gx/warriorGX.ddt","myGX_" + avatarVariant + "_" + gxIndex + ".png"));
			}
			break;
		case 2:
			loadMageGx(gxIndex);
			break;
		case 3: 
			loadArrowGx(gxIndex);
			break;
		}
	}

	/**
	 * Two encodings. Values 1 to 99 address row 0, column 0, slot value minus 1, with the tens
	 * digit naming the pack: 3 reads mage_0_0_3 from /gx/mageGX_0_0_0.ddt into slot 2.
	 * loadClassAct gives that cell 4 slots, so this form takes 1 to 4. Larger values are decoded
	 * by the loop below, and zero or negative values load nothing.
	 */
	private void loadMageGx(int gxIndex) {
		
		if (gxIndex <= 0) 
		return;
		
		if (gxIndex >= 1 && gxIndex <= 99) {
			final int pack = gxIndex / 10;
			
			mageDataIndex[0][0][gxIndex - 1] =  DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/gx/mageGX_0_0_" + pack  + ".ddt","mage_0_0_" + gxIndex + ".dat"));
			
			mageFrameData[0][0][gxIndex - 1] =  DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/gx/mageGX_0_0_" + pack  + ".ddt","mage_0_0_" + gxIndex + ".dat"));
			mageFrameDataSlot2[0][0][gxIndex - 1] =  DrawUtils.loadIndexTable(null, DrawUtils.readPackedEntry("/gx/mageGX_0_0_" + pack  + ".ddt","mage_0_0_" + gxIndex + ".dat"));

			mageImages[0][0][gxIndex - 1] =  DrawUtils.createImage(DrawUtils.readPackedEntry("/gx/mageGX_0_0_" + pack  + ".ddt","mage_0_0_" + gxIndex + ".png"));
		
			return;
		}
		
		/*gxIndex packs up to three 3-digit entries, lowest group first*/
		for (int i = 0; i < 3; i++) {  
			int num;
			
			// Each 3-digit group is a row digit followed by a two-digit number; pack is that
			// number's tens digit, and group i picks column 2 - i, so the lowest group goes to
			// column 2. For 302101 the first pass takes 101 and fills [1][2][0] from
			// /gx/mageGX_1_2_0.ddt entry mage_1_2_1, the second takes 302 and fills [3][1][1] from
			// mageGX_3_1_0.ddt, and the third sees 0 and skips.
			final int row = (num = gxIndex % 1000) / 100;
			final int pack = (num = num % 100) / 10;
			
			// A group with row 0 or number 00 is skipped, which is how a group is left empty; a
			// stored row must lie within 1 to 3 and its number within the cell's slot count from
			// loadClassAct.
			if (row > 0 && row <= 9 && num >= 1) {

				mageDataIndex[row][2 - i][num - 1] =  DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/gx/mageGX_"+ row +"_"+ (2 - i) +"_"+ pack +".ddt","mage_"+ row +"_"+ (2 - i) +"_"+ num +".dat"));
				
				mageFrameData[row][2 - i][num - 1] =  DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/gx/mageGX_"+ row +"_"+ (2 - i) +"_"+ pack +".ddt","mage_"+ row +"_"+ (2 - i) +"_"+ num +".dat"));
				mageFrameDataSlot2[row][2 - i][num - 1] =  DrawUtils.loadIndexTable(null, DrawUtils.readPackedEntry("/gx/mageGX_"+ row +"_"+ (2 - i) +"_"+ pack +".ddt","mage_"+ row +"_"+ (2 - i) +"_"+ num +".dat"));

				mageImages[row][2 - i][num - 1] =  DrawUtils.createImage(DrawUtils.readPackedEntry("/gx/mageGX_"+ row +"_"+ (2 - i) +"_"+ pack +".ddt","mage_"+ row +"_"+ (2 - i) +"_"+ num +".png"));
			}
			
			// Dropping three digits moves to the next group; after three passes any higher digits
			// are ignored.
			gxIndex /= 1000;
		}
	}

	/**
	 * Decodes gxIndex in up to three 3-digit groups like loadMageGx, but each group is just a slot
	 * number: a group value n fills slot n - 1 of column 2 - index, and the pack number is n / 10.
	 * Zero and negative values load nothing.
	 */
	private void loadArrowGx(int gxIndex) {
		
		if (gxIndex <= 0) 
		return;
		
		/*gxIndex packs up to three 3-digit entries, lowest group first*/
		for (int index = 0; index < 3; index++) {
			
			int number;
			
			final int pack = (number = gxIndex % 1000) / 10;
			
			if (number >= 1 ) {

				// The middle group with value 9 is a fixed case: instead of an arrowGX entry it
				// loads houseChangepoint from /baseGX.ddt into [1][8]. For 9001 the low group 001
				// fills [2][0] from /gx/arrowGX_2_0.ddt and the next group, 009, takes this
				// branch.
				if(index == 1 && number == 9){
					GameHud.getInstance();
					arrowDataIndex[2 - index][number - 1] =  DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/baseGX.ddt", "houseChangepoint.dat"));
					GameHud.getInstance();
					arrowFrameData[2 - index][number - 1] = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/baseGX.ddt", "houseChangepoint.dat"));
					GameHud.getInstance();
					arrowFrameDataSlot2[2 - index][number - 1] = DrawUtils.loadIndexTable(null, DrawUtils.readPackedEntry("/baseGX.ddt", "houseChangepoint.dat"));
					GameHud.getInstance();
					arrowImages[2 - index][number - 1] =  DrawUtils.createImage(DrawUtils.readPackedEntry("/baseGX.ddt", "houseChangepoint.png"));
				
				} else {
				
					// A middle group of 005, for example, reads arrowGX_1_5 from
					// /gx/arrowGX_1_0.ddt into [1][4]; the slot counts from loadClassAct, 1, 9 and
					// 3 for columns 0 to 2, bound the values each group can take.
					arrowDataIndex[2 - index][number - 1] =  DrawUtils.loadShortTable(null, DrawUtils.readPackedEntry("/gx/arrowGX_"+ (2 - index) + "_" + pack  +".ddt", "arrowGX_" + (2 - index) + "_" + number + ".dat"));
					arrowFrameData[2 - index][number - 1] = DrawUtils.loadFrameTable(null, DrawUtils.readPackedEntry("/gx/arrowGX_"+ (2 - index) + "_" + pack  +".ddt", "arrowGX_" + (2 - index) + "_" + number + ".dat"));
					arrowFrameDataSlot2[2 - index][number - 1] = DrawUtils.loadIndexTable(null, DrawUtils.readPackedEntry("/gx/arrowGX_"+ (2 - index) + "_" + pack  +".ddt", "arrowGX_" + (2 - index) + "_" + number + ".dat"));
					arrowImages[2 - index][number - 1] =  DrawUtils.createImage(DrawUtils.readPackedEntry("/gx/arrowGX_"+ (2 - index) + "_" + pack  +".ddt", "arrowGX_" + (2 - index) + "_" + number + ".png"));
				}
			}
			
			gxIndex /= 1000;
		}
	}

	/**
	 * Reverses loadGx with the same index encoding for the current avatarVariant, nulling the
	 * stored tables and image; the variant-1 path touches only an index from 0 to 8 that is
	 * currently loaded.
	 */
	public final void unloadGx(int gxIndex) {
		
		switch (avatarVariant) {
		case 1:
			if (gxIndex >= 0 && gxIndex < gxImages.length && gxImages[gxIndex] != null) {
				
				gxDataIndex[gxIndex] = null;
				gxFrameIndex[gxIndex] = null;
				gxFrameIndexSlot2[gxIndex] = null;
				
				gxImages[gxIndex] = null;
			}
			break;
		case 2:
			// Values 1 to 99 clear the row 0, column 0 slot that loadMageGx filled for the same
			// value; larger values go through the group loop, and the pack digit plays no part in
			// clearing.
			if (gxIndex >= 1 && gxIndex <= 99) {
				
				mageDataIndex[0][0][gxIndex - 1] = null;
				mageFrameData[0][0][gxIndex - 1] = null;
				mageFrameDataSlot2[0][0][gxIndex - 1] = null;
				mageImages[0][0][gxIndex - 1] = null;
				
				return;
			}
			
			for (int i = 0; i < 3; i++) {
				int number;
				
				// slot is 0-based, matching num - 1 in loadMageGx. For example, 1203 clears
				// [2][2][2].
				final int row = (number = gxIndex % 1000) / 100;
				final int slot = (number %= 100) - 1;
				
				if (row > 0 && row <= 9 && slot >= 0) {
					
					mageDataIndex[row][2 - i][slot] = null;
					mageFrameData[row][2 - i][slot] = null;
					mageFrameDataSlot2[row][2 - i][slot] = null;
					mageImages[row][2 - i][slot] = null;
				}
				gxIndex /= 1000;
			}
			break;
		case 3:
			// Zero and negative values clear nothing. Each group value j clears slot j - 1 of
			// column 2 - i, including [1][8] for a middle group of 9, which loadArrowGx filled
			// from houseChangepoint.
			if (gxIndex <= 0) 
			return;
			
			for (int i = 0; i < 3; i++) {
				final int j;
				if ((j = gxIndex % 1000) >= 1) {
					
					arrowDataIndex[2 - i][j - 1] = null;
					arrowFrameData[2 - i][j - 1] = null;
					arrowFrameDataSlot2[2 - i][j - 1] = null;
					arrowImages[2 - i][j - 1] = null;
				}
				gxIndex /= 1000;
			}
		}
	}
	
	/*clones*/
	public final void copyBaseFields() {
		// Points the instance base copies at the current static base set; reloading the static set
		// later does not update these until this runs again.
		baseHeadDataCopy = baseHeadData;
		baseBodyDataCopy = baseBodyData;
		baseFootDataCopy = baseFootData;
		baseLeftArmDataCopy = baseLeftArmData;
		baseRightArmDataCopy = baseRightArmData;
		baseHeadFramesCopy = baseHeadFrames;
		baseBodyFramesCopy = baseBodyFrames;
		baseFootFramesCopy = baseFootFrames;
		baseLeftArmFramesCopy = baseLeftArmFrames;
		baseRightArmFramesCopy = baseRightArmFrames;
		baseActFramesCopy = baseActFrames;
		baseHeadImageCopy = baseHeadImage;
		baseBodyImageCopy = baseBodyImage;
		baseFootImageCopy = baseFootImage;
		baseLeftArmImageCopy = baseLeftArmImage;
		baseRightArmImageCopy = baseRightArmImage;
		basePantsImageCopy = basePantsImage;
		basePantsDataCopy = basePantsData;
		basePantsFramesCopy = basePantsFrames;
	}
	
	/**
	 * Points the shared copy fields at the part-0 resources of every fashion group: hair, the
	 * base, warrior and body sets, and the fields of ids 8 through 15/16. copyHeadFields and
	 * copyFootFields write the same fields from parts 1 and 2, so only the last of the three to
	 * run stays visible.
	 */
	public final void copyBodyFields() {
		hairDataCopy = hairData;
		baseHeadDataCopy2 = baseHeadDataSlot1;
		warriorHeadDataCopy = warriorHeadDataSlot1;
		baseBodyDataCopy2 = baseBodyDataSlot1;
		avatarHeadDataCopy1 = avatarHeadData1;
		avatarHeadDataCopy2 = avatarHeadData2;
		avatarHeadDataCopy3 = avatarHeadData3;
		avatarHeadDataCopy4 = avatarHeadData4;
		avatarHeadDataCopy5 = avatarHeadData5;
		avatarHeadDataCopy6 = avatarHeadData6;
		avatarHeadDataCopy7 = avatarHeadData7;
		hairFramesCopy = hairFrames;
		baseHeadFramesCopy2 = baseHeadFramesSlot1;
		warriorHeadFramesCopy = warriorHeadFramesSlot1;
		baseBodyFramesCopy2  = baseBodyFramesSlot1;
		avatarHeadFramesCopy1 = avatarHeadFrames1;
		avatarHeadFramesCopy2 = avatarHeadFrames2;
		avatarHeadFramesCopy3 = avatarHeadFrames3;
		avatarHeadFramesCopy4 = avatarHeadFrames4;
		avatarHeadFramesCopy5 = avatarHeadFrames5;
		avatarHeadFramesCopy6 = avatarHeadFrames6;
		avatarHeadFramesCopy7 = avatarHeadFrames7;
		hairImageCopy = hairImage;
		baseHeadImageCopy2 = baseHeadImageAvatar;
		baseLeftArmImageCopy2 = baseLeftArmImageAvatar;
		baseRightArmImageCopy2 = baseRightArmImageAvatar;
		headImageCopy = headImageSlot1;
		headImageCopy2 = headImageSlot2;
		headImageCopy3 = headImageSlot3;
		headImageCopy4 = headImageSlot4;
		headImageCopy5 = headImageSlot5;
		headImageCopy6 = headImageSlot6;
		headImageCopy7 = headImageSlot7;
	}

	/**
	 * Same targets as copyBodyFields, filled from the part-1 fields: avatarBodyData1 to 11, the
	 * Slot2 and avatarHeadFrames9 to 15 frame tables, and bodyImageSlot1 to 11.
	 */
	public final void copyHeadFields() {
		hairDataCopy = avatarBodyData1;
		baseHeadDataCopy2 = avatarBodyData2;
		warriorHeadDataCopy = avatarBodyData3;
		baseBodyDataCopy2 = avatarBodyData4;
		avatarHeadDataCopy1 = avatarBodyData5;
		avatarHeadDataCopy2 = avatarBodyData6;
		avatarHeadDataCopy3 = avatarBodyData7;
		avatarHeadDataCopy4 = avatarBodyData8;
		avatarHeadDataCopy5 = avatarBodyData9;
		avatarHeadDataCopy6 = avatarBodyData10;
		avatarHeadDataCopy7 = avatarBodyData11;
		hairFramesCopy = hairFramesSlot2;
		baseHeadFramesCopy2 = baseHeadFramesSlot2;
		warriorHeadFramesCopy = warriorHeadFramesSlot2;
		baseBodyFramesCopy2  = baseBodyFramesSlot2;
		avatarHeadFramesCopy1 = avatarHeadFrames9;
		avatarHeadFramesCopy2 = avatarHeadFrames10;
		avatarHeadFramesCopy3 = avatarHeadFrames11;
		avatarHeadFramesCopy4 = avatarHeadFrames12;
		avatarHeadFramesCopy5 = avatarHeadFrames13;
		avatarHeadFramesCopy6 = avatarHeadFrames14;
		avatarHeadFramesCopy7 = avatarHeadFrames15;
		// bodyImageSlot1 and bodyImageSlot2 alias part-0 images, so after this call hairImageCopy
		// and baseHeadImageCopy2 still show the hair and base part-0 images.
		hairImageCopy = bodyImageSlot1;
		baseHeadImageCopy2 = bodyImageSlot2;
		baseLeftArmImageCopy2 = bodyImageSlot3;
		baseRightArmImageCopy2 = bodyImageSlot4;
		headImageCopy = bodyImageSlot5;
		headImageCopy2 = bodyImageSlot6;
		headImageCopy3 = bodyImageSlot7;
		headImageCopy4 = bodyImageSlot8;
		headImageCopy5 = bodyImageSlot9;
		headImageCopy6 = bodyImageSlot10;
		headImageCopy7 = bodyImageSlot11;
	}
	

	/**
	 * Same targets again, filled from the part-2 fields: avatarFootData2 to 12, the Slot3 and
	 * avatarBodyFrames2 to 8 frame tables, and footImageSlot2 to 12. loadClassAct calls this last
	 * of the three, so its references are the ones left in place.
	 */
	public final void copyFootFields() {
		hairDataCopy = avatarFootData2;
		baseHeadDataCopy2 = avatarFootData3;
		warriorHeadDataCopy = avatarFootData4;
		baseBodyDataCopy2 = avatarFootData5;
		avatarHeadDataCopy1 = avatarFootData6;
		avatarHeadDataCopy2 = avatarFootData7;
		avatarHeadDataCopy3 = avatarFootData8;
		avatarHeadDataCopy4 = avatarFootData9;
		avatarHeadDataCopy5 = avatarFootData10;
		avatarHeadDataCopy6 = avatarFootData11;
		avatarHeadDataCopy7 = avatarFootData12;
		hairFramesCopy = hairFramesSlot3;
		baseHeadFramesCopy2 = baseHeadFramesSlot3;
		warriorHeadFramesCopy = warriorHeadFramesSlot3;
		baseBodyFramesCopy2  = baseBodyFramesSlot3;
		avatarHeadFramesCopy1 = avatarBodyFrames2;
		avatarHeadFramesCopy2 = avatarBodyFrames3;
		avatarHeadFramesCopy3 = avatarBodyFrames4;
		avatarHeadFramesCopy4 = avatarBodyFrames5;
		avatarHeadFramesCopy5 = avatarBodyFrames6;
		avatarHeadFramesCopy6 = avatarBodyFrames7;
		avatarHeadFramesCopy7 = avatarBodyFrames8;
		hairImageCopy = footImageSlot2;
		baseHeadImageCopy2 = footImageSlot3;
		baseLeftArmImageCopy2 = footImageSlot4;
		baseRightArmImageCopy2 = footImageSlot5;
		headImageCopy = footImageSlot6;
		headImageCopy2 = footImageSlot7;
		headImageCopy3 = footImageSlot8;
		headImageCopy4 = footImageSlot9;
		headImageCopy5 = footImageSlot10;
		headImageCopy6 = footImageSlot11;
		headImageCopy7 = footImageSlot12;
	}
}
