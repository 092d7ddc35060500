package unnamed;

/**
 * GameContent - static game texts (prompts, help, card descriptions, battle histories)
 * and numeric index tables.
 */
public final class GameContent {
	
	// ===== URLs =====
	public static String siteUrl = "http://portal.example/gamecms/go/jpgd";
	
	// ===== UI TEXT =====
	public static String exitPromptText = "是否退出游戏，访问更多精彩游戏频道？";
	/**
	 * Each entry is a card name, an ASCII colon, then its effect. helpText lists the same three
	 * effects again under 进攻模式, so edits belong in both places.
	 */
	public static String[] attackItems = {
		"时间卡片:计时器暂停计时5秒钟",
		"地雷卡片:让鬼子附带一个地雷5秒钟，速度减半",
		"快速卡片:道具出现几率为原来两倍，持续5秒钟"
	};
	/**
	 * This has the same layout as attackItems. helpText repeats these texts under 躲避模式 with
	 * slightly different wording, so changing one means checking the other.
	 */
	public static String[] defendItems = {
		"无敌卡片:周身出现防护5秒钟，所有道具攻击免疫",
		"快速卡片:增加移动速度1.5倍持续5秒钟，而且头顶石头也不会摔倒",
		"生命卡片:恢复自身一定生命值，生命值达到最大上限时不再增加"
	};
	/**
	 * Line breaks are embedded as \n. The first line is the same heading used in attackTutorial.
	 */
	public static String defendTutorial = "游戏操作说明:\n躲避模式:\n方向键左，右或数字键4，6控制小兵左右移动来躲避鬼子的投掷攻击，注意利用各种卡片便于自己的躲避。";
	public static String attackTutorial = "游戏操作说明:\n进攻模式:\n方向键左，右或数字键4，6控制小兵移动方向，数字键5或中心键拾起道具，持有道具状态时按5键或中心键投掷道具。";
	/**
	 * This is one string with \n\n between sections. Its card section is a separate copy of the
	 * card arrays, not built from them.
	 */
	public static String helpText = "小兵传奇-抗日英雄\n\n游戏介绍:\n日寇入侵，全民抗战！尽管只是个小兵，平型关大捷，血战台儿庄，平原地道战，百团大战，一场战斗都不能少！小鬼子，狗汉奸，一个敌人也不放过！不管他是伍长，军曹，大佐还是什么名将之花，小兵誓要将日寇赶出中华！\n\n游戏规则:\n故事模式:每关有2个回合，第一回合为躲避模式，鬼子站在玩家对面，不断投掷出石头，手榴弹和炸弹，玩家需要通过方向键或数字键控制左右躲避鬼子的投掷攻击，在限定时间内不使生命值消耗为0即获胜。第二回合为进攻模式，玩家需要在不断出现的投掷道具中选择适合的道具攻击敌人，在限定的时间内耗完敌人的血量，游戏胜利。只有在躲避模式和进攻模式中都取得胜利才能开启下一关卡。\n\n游戏难度分为“简单”，“普通”，“困难”，不同难度的敌人投掷道具和躲避攻击的能力各有不同\n生存模式:\n开始时玩家需要在“村庄”，“水塘”，“战壕”，“碉堡”四个场景中选择一个场景，然后选择“躲避模式”或“进攻模式”，之后进入游戏。\n\n游戏操作:\n数字键4或方向键左向左移动\n数字键6或方向键右向右移动\n数字键5或中心键:投掷道具拾起道具(进攻模式中)\n左功能键进入下一步操作开始游戏\n右功能键返回上一步操作\n\n道具说明:\n石头:状态性道具，降低敌人移动速度，石头越多，敌人越容易滑倒\n手榴弹:攻击型道具，击中后直接对敌人造成大量伤害\n炸弹:攻击型道具，投掷后会往敌人所在方向移动一段距离后爆炸，杀伤力巨大\n\n卡片效果:\n进攻模式:\n时间卡片:计时器暂停计时5秒钟\n地雷卡片:让鬼子附带一个地雷5秒钟，速度减半\n快速卡片:道具出现几率为原来两倍，持续5秒钟\n\n躲避模式:\n无敌卡片:周身出现防护5秒钟，所有道具攻击免疫\n快速卡片:增加自身移动速度1.5倍持续5秒钟，而且头顶石头时也不会摔倒\n生命卡片:恢复自身一定生命值，生命值达到最大上限时不再增加";
	public static String aboutText = "小兵传奇-抗日英雄\n\n发行商：\n星河游戏工作室\n邮箱：\nsupport@publisher.example\n客服电话：\n000-00000000\n内容提供商：\n蓝海内容工作室";
	
	// ===== NUMERIC INDEX TABLES =====
	public static int[] winTitle = { 63, 64, 83, 78, 72 };
	public static int[][] modeMenu = {
		{ 46, 47, 25, 26 },
		{ 44, 45, 25, 26 }
	};
	public static int[][] difficultyMenu = { { 1, 2 }, { 3, 4 }, { 5, 6 } };
	public static int[][] mapMenu = { { 7, 8 }, { 9, 10 }, { 11, 12 }, { 14, 15 } };
	public static int[] retryLabel = { 37, 38 };
	public static int[][] uploadMenu = { { 80, 81, 13, 82, 77, 65 } };
	public static int[][] continueMenu = { { 16, 17, 18 }, { 37, 0, 38 } };
	public static int[][] mainMenu = {
		{ 27, 28, 25, 26 }, { 23, 24, 25, 26 }, { 35, 36, 46, 47 }, 
		{ 17, 18, 33, 34 }, { 17, 18, 72, 73 }, { 40, 41, 17, 18 }
	};
	public static int[][] pauseMenu = {
		{ 37, 38, 17, 18 }, { 19, 20, 21, 22 }, { 36, 36, 0, 0 }, 
		{ 17, 18, 33, 34 }, { 32, 79, 42, 43 }
	};
	public static int[][] softKeys = { { 29, 30 }, { 31, 32 } };
	public static int[][] resultRows = {
		{ 53, 54, 83 }, { 55, 56, 83 }, { 0, 0, 0 }, 
		{ 36, 71, 72 }, { 54, 0, 73 }
	};
	public static int[] yesLabel = { 13 };
	public static int[] noLabel = { 39 };
	public static int[][] soundPromptRows = { { 13, 39, 21, 22, 35, 36, 65 } };
	public static int[] pressKeyRow = { 49, 84, 85, 51, 90, 50, 51, 37, 38 };
	public static int[][] exitPromptRows = { { 29, 30, 40, 41, 77, 65 } };
	public static int[][] returnPromptRows = { { 32, 79, 42, 43, 77, 65 } };
	/**
	 * The rows here differ in length (6 and 4 entries), so code reading newGameRows cannot assume
	 * a fixed row width, unlike the other frame tables.
	 */
	public static int[][] newGameRows = {
		{ 57, 58, 59, 60, 61, 62 }, { 61, 62, 77, 65 } 
	};
	public static int[] doneLabel = { 29, 30 };
	public static int[] nameEntryTitle = { 96, 97, 98, 99, 100 };
	public static int[] nextLabel = { 79, 42, 43 };
	
	// ===== BATTLE DATA =====
	public static String[] levelTitles = {
		"平型关大捷",
		"台儿庄大捷",
		"淞沪大会战",
		"平原地道战",
		"百团大战",
		"常德会战"
	};
	/**
	 * Each history lines up by index with the entry in levelTitles. Both arrays hold six entries,
	 * so a new battle goes into both at the same position.
	 */
	public static String[] levelStories = {
		"1937年9月，八路军115师3个团在山西省大同市灵丘县白崖台乡平型关伏击日本第5板垣师团21旅团辎重部队，歼其1000余人，缴获辎重无数，这是中国开战以来第一个歼灭战，有效配合了当时正在进行的太原会战，尤其是在正面战场不利的情况下，更是极大鼓舞了全国人民的士气。",
		"1938年春，日军坂垣师团、矶谷师团配合挺进，欲速取位于苏鲁交界的台儿庄以图徐州。第五战区司令长官李宗仁以孙连仲部防守台儿庄，在以台儿庄为重心的广大鲁南地区进行了一场大规模的战役，经过一个月的战斗，在国共双方的紧密配合下，中国军队歼灭日寇10000余人，是当时在抗日正面战场取得的最大胜利",
		"1937年8月13日，日本侵略军投入8个师团和6个旅30万余人进攻上海，中国军队投入75个师和9个旅60余万人守卫，至1937年11月12日上海沦陷时造成日军伤亡7万余人，历经三个月之久的淞沪会战也成为抗日战争中规模最大、战斗最惨烈的战役，有力打击了日寇的狂妄气焰。",
		"1937年“七·七”事变后，日本侵略军的铁蹄踏进华北，河北中部广大地区组织民兵挖筑地道对日伪军进行作战。地道由简单的单洞口发展为打藏一体，具有防毒、防火、防钻功能的大规模战斗地道网，民兵依托战斗地道神出鬼没打击敌人，使敌后日军陷入了人民战争的汪洋大海。",
		"1940年8月至12月，华北地区的八路军与日军发生的一次规模最大、持续时间最长的战役。八路军的晋察冀军区、第129、第120师在总部统一指挥下，发动了以破袭正太铁路(石家庄至太原)为重点的战役。战役发起后，八路军实际参战部队已达105个团，故称此为“百团大战”。",
		"1943年秋，日本侵略军为牵制中国军队对云南的反攻和掠夺战略物资，出动45个步兵大队约8.5万人攻第六战区第10集团军右翼，在外围的中国军队30个师围攻下攻克了常德，虽然日军重创了前来解围的第10军等部队，但中国军队最终收复常德。"
	};
}
