package braratia.mobi;

/**
*
* Class Constants holds the constants used in the game.
* It holds all the frame id's
* It also has all the text which is used to display the menu, the instructions and the about screen
*/
public final class Constants 
{
	
	/**
	 * Frame ids are compared by value elsewhere, so each id must stay distinct from every other
	 * one in this class.
	 */
	public static final int GAMEDATA=200;
	public static final int GAMEFRAME=10;
	public static final int INTROFRAME=99;
	public static final int ABOUTFRAME=202;
	public static final int OPTIONFRAME=204;
	public static final int SHOWGLOBALFRAME=203;
	public static final int CHANGESCREEN=205;
	public static final int LOADINGFRAME=20;
	public static final int INSTRUCTIONFRAME = 23;
	public static final int LOGOFRAME = 111;
	public static final int GLOBALFRAME = 201;
	public static final int SCOREFRAME = 22;
	
	/**
	 * The menu draws these entries in this order, so an index into this array selects a menu item;
	 * reordering changes which action each index means.
	 */
	public static final String [] menu_str={"Start Game","Instructions","Sound On","Top Score","Global ScoreCard","About Rapidplay","Exit"};
	public static final String [] DIFFICULT_STR = {"LEVEL: EASY","LEVEL: MEDIUM","LEVEL: DIFFICULT"};

	public static String RANK = "RANK:";
	public static String BACK = "Back";
	/**
	 * Each entry is one display line, split by hand to fit the screen width rather than wrapped at
	 * run time.
	 */
	public static String[] HELP_STRING = {"Move right&left on  ","your mobile keypad "," to control your ","race car and move ","up to accelerate.","You have 2 laps to","set the best time","and grab a place on","the podium. Good","luck and keep the","adrenaline pumping."};
	public static final String[] ABOUT_text = {"Did you know that ","Fugu is a fatal ","delicacy? Now ","experience the same ","heart pounding but","yet deliciously prepared ","menu of games@ ","www.rapidplay.example. ","What r u waiting for? ","Get Hooked!"};  
	/**
	 * Not final, so this text can be reassigned at run time.
	 */
	public static String DIFFICULTY="Where do you want to race?";
	public static String SCORECARD = "SCORECARD";
	public static String RACETIME="RACE TIME:";
	public static String RACESCORE="SCORE:";
};
