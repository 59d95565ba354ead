/*
 * Holds the game's fixed Chinese UI strings as public arrays: twelve help tips, four armour-set
 * names, shop entries, gift states, revive options, difficulty names and pause and main menu
 * labels.
 */
package unnamed;

public final class TextTable {
   public static final String[] helpTexts = {
     "每次打造的装备属性都不相同","武器有炙热 寒霜 嗜血 锋利 雷霆几种附加属性",
     "装备名分为前缀中缀和后缀，当中缀名和后缀名相同时，就会触发套装效果，额外增加属性值之外，还有很炫的套装效果出现在人物脚底",
     "当怒气值满后按0键可释放隐藏必杀技","利用升级宝石可以对装备进行强化，其他各种属性的宝石可以对装备进行镶嵌",
     "当不知该做什么时可以按右软件查看任务列表","每次升级后会获得技能点数，可利用技能点学习技能和升级技能",
     "各种装备的配方可以从宝箱中获得，也可通过完成支线任务获得","等级不够与BOSS实力悬殊时可以去野外打怪升级",
     "完成神秘商人的任务后可从他那买到各种装备的配方","技能分为主动技能和被动技能，主动技能可安装到快捷键施放，被动技能可增加各种属性",
    "右上角的小地图能显示当前的地图信息" };

  public static final String[] setNames = { "大地的守护套装", "斯巴达荣誉套装", "龙之毁灭套装", "战神之怒套装" };
  public static final String[] shopItems = {
    "随身商店", "购买金币", "快速升级", "购买极品套装", "领取礼包",
    "购买等级上限", "购买复活硬币", "购买双倍掉宝率", "购买重置技能点数" };
  /**
   * Twelve entries in three blocks over four gift tiers (not obtained, claimed, claimable), so the
   * index is block times four plus tier; e.g. a claimable 8-yuan gift is 2*4+2 = 10.
   */
  public static final String[] giftStatus = {
    "4元礼包未获得", "6元礼包未获得", "8元礼包未获得", "16元礼包未获得",
    "4元礼包已领取", "6元礼包已领取", "8元礼包已领取", "16元礼包已领取",
    "4元礼包可领取", "6元礼包可领取", "8元礼包可领取", "16元礼包可领取" };
  public static final String[] returnMenus = { "使用复活硬币", "购买复活硬币", "返回大地图" };
  public static final String[] difficulties = { "简单", "噩梦", "地狱" };
  /**
   * Entries 2 and 3 are on/off labels and 4 and 5 yes/no labels; 8 and 9 are the auto-potion and
   * music setting captions.
   */
  public static final String[] menuOptions = {
    "返回大地图", "读取存档", "开", "关", "是",
    "否", "帮助", "返回主菜单", "自动喝药:", "开启音乐:" };
 public static final String[] saveOptions = { "选择存档", "读取存档" };
 public static final String[] purchaseLabels = { "购买数量", "价格" };
  public static final String[] helpEntries = { "帮助", "关于" };
 
   public static final String[] mainMenuItems = { "系统", "任务", "地图(0键)", "商城(*键)" };
}
