/*
 * Runs a full-screen MIDP canvas that asks the player to confirm a paid game item, then tracks
 * payment by SMS and saves the progress in record stores. The constructor picks the item's record
 * store, loads the saved progress, reads the pay settings from DataStore, builds the SMS text and
 * number, and starts a repaint thread. Key and pointer input move a shared state from 0 (confirm)
 * to 1 (sending) to 2 (result). sendSms and finishPayment update the static flags that paint
 * reads. All state is static, so only one purchase screen can be active at a time.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import game.GameUtils;

/**
 * Almost every field is static, and run() clears them when the screen closes, so a second instance
 * built while one is running would overwrite the first one's payment data.
 */
public final class SmsPayCanvas extends Canvas implements Runnable {
	private DataStore gameData = null; // 游戏数据存储器
	private static String arg_hostServerPhoneNumber;// 主要支付时，指定主要服务器号码
	private static String arg_payUserID;
	private static String arg_payUserName;
	private static String arg_payUserRegion;
	private static String arg_payUserGroup;
	private static String arg_payUserPrice;
	/**
	 * A value of 0 selects the primary payload, the host number and 2 yuan per message; any other
	 * value selects the backup instruction and number, with the whole cost in one message.
	 */
	private static int arg_payGroupIndex; // 当前支付组索引值，为0时使用主要支付
	private static String arg_backupPayInstruction;// 仅备用支付时，指令字符串
	private static String arg_backupServerPhoneNumber;// 仅备用支付时，指定备用服务器号码
	private static String smsPayload; // 实际发送的短信内容
	private static String smsNumber; // 实际发送的短信号码

	private static int screenWidth; // 游戏界面宽度
	private static int screenHeight; // 游戏界面高度
	/**
	 * 0 shows the confirmation page, 1 shows the sending page and ignores the right softkey, and 2
	 * shows the result page; keyPressed, finishPayment and paint all switch on this value.
	 */
	private static byte state; // 窗口状态
	private static boolean running; // 绘图线程运行标志
	private static boolean smsFailed; // 短信计费是否失败
	private static boolean smsSent; // 短信是否已经发送
	private static MessageConnection smsConnection; // 短信数据通讯
	private static String primaryPayload; // 主要支付指令字符串
	private static String channelCode = "Z600";
	/**
	 * Index into the parallel item arrays, 0 to 7; it stays -1 only when the constructor returns
	 * early for an item that is already bought.
	 */
	private byte itemIndex = -1; // 计费的商品索引号
	private static String separator = " "; // 分隔符
	private static String itemDescription; // 商品用户描述
	private static String priceText; // 价格提示信息
	/**
	 * Yuan added to paidCount for each message; it also divides the counts shown in paint, so it
	 * must not be 0 while state is 0.
	 */
	private static int messagePrice; // 每条短信价格
	private static int totalCost;
	public static int totalPaid = 0; // 已支付总金额
	private static boolean purchaseComplete = false; // 计费是否完全付费成功
	/**
	 * Yuan paid so far toward the current item; loadState restores it, and saveState writes it
	 * together with purchaseComplete.
	 */
	private static int paidCount = 0; // 当前商品已支付金额
	private static String saveKey = null; // 检测保存计费信息的键名
	/**
	 * Record ID inside the store named by saveKey; writeRecord pads the store with one-byte
	 * records until this ID exists.
	 */
	private static byte saveKeyIndex;
	private static MIDlet midlet;
	private static Callback resultListener; // 计费成功后跳转回去时，要执行的操作实例
	private static Displayable returnScreen;
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	// 汉字字体高度
	private static int fontHeight;

	static {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		fontHeight = font.getHeight() - 1;
		font.stringWidth("宽");
		font.getBaselinePosition();
	}

	private static int selectedIndex = -1;
	private static String serviceCode = "199";
	private static String serviceSubCode = "108";
	// 购买商品项目代码
	private static String[] itemCodes = { "03", "06", "01", "15", "11", "03",
			"10", "10" };

	// 购买商品类型
	private static int[] itemTypes = { 1, 2, 3, 4, 1, 1, 1, 1 };

	// 购买商品所需信息费(元)
	private static int[] itemMessageCounts = { 2, 2, 4, 2, 2, 2, 2, 2 };

	// 购买商品用户描述
	private static String[] itemDescriptions = {
			"购买极品套装,体验如同战神般无人能敌的快感并可获得一次免费抽取极品装备的机会",
			"金钱不是万能的,没有金钱是万万不能的!立即获得30000金币，并可获得一次免费抽取极品装备的机会!",
			"暗黑再临,人类命运岌岌可危,唯有夺回神器才能获得与黑暗对抗的战神之力.立即激活游戏,便可永久激活后续精彩剧情并获赠高级套装奖励!",
			"无需枯燥的练级,立即连升3级,并可获得一次免费抽取极品装备的机会!",
			"购买等级上限-再也不用为无法穿戴顶级装备而烦恼,突破60级等级限制,体验高等级杀怪的快感并可获得一次免费抽取极品装备的机会!",
			"购买复活硬币,一次性购买4个复活硬币并可获得一次免费抽取极品装备的机会!",
			"购买双倍掉宝率,打怪掉宝率变为双倍,获得极品装备的概率大大增加并可获得一次免费抽取极品装备的机会!",
			"购买重置技能点数,便可重新分配目前获得的所有技能点并可获得一次免费抽取极品装备的机会!" };

	// 专属套装名称
	private static String[] suitNames = { "大地的守护套装", "斯巴达荣誉套装", "龙之毁灭套装",
			"战神之怒套装" };

	/**
	 * Four flags saved as record 10 of the store "AnHei_isGETLIBAO" by saveLibaoFlags and read
	 * back by loadLibaoFlags.
	 */
	private static boolean[] libaoFlags = new boolean[4];

	public SmsPayCanvas() {

	}

	/**
	 * 计费界面构造函数
	 */
	public SmsPayCanvas(MIDlet midlet, Displayable returnScreen,
			Callback resultListener, byte IndexItem, int selectedIndex) {

		SmsPayCanvas.selectedIndex = selectedIndex;

		// 设置游戏界面全屏显示
		this.setFullScreenMode(true);

		// itemCodes, itemTypes, itemMessageCounts and itemDescriptions are parallel arrays indexed
		// by IndexItem. Items with the same code share a store, so items 0 and 5 ("03") share one
		// progress record, and so do items 6 and 7 ("10").
		String itemClass = itemCodes[IndexItem];

		if (itemClass.equals("01")) {
			saveKey = "AnHei_isBuyLevel";
			saveKeyIndex = 2;
		} else if (itemClass.equals("13")) {
			saveKey = "AnHei_isBuyTimesExperience";
			saveKeyIndex = 3;
		} else if (itemClass.equals("06")) {
			saveKey = "AnHei_isBuyMoney";
			saveKeyIndex = 4;
		} else if (itemClass.equals("02")) {
			saveKey = "AnHei_isBuyRevive";
			saveKeyIndex = 5;
		} else if (itemClass.equals("15")) {
			saveKey = "AnHei_isBuyGrade";
			saveKeyIndex = 6;
		} else if (itemClass.equals("04")) {
			saveKey = "AnHei_isBuySuit";
			saveKeyIndex = 7;
		} else if (itemClass.equals("10")) {
			saveKey = "AnHei_isBuySkill";
			saveKeyIndex = 8;
		} else if (itemClass.equals("03")) {
			saveKey = "AnHei_isBuySpecialProps";
			saveKeyIndex = 9;
		} else if (itemClass.equals("11")) {
			saveKey = "AnHei_isMaxLevel";
			saveKeyIndex = 11;
		} else {
			saveKey = null;
			saveKeyIndex = 0;
		}

		// Restores purchaseComplete and paidCount for this item; if the record is missing,
		// readRecord resets both to false and 0.
		loadState(saveKey, saveKeyIndex);

		// After saveState, only the stores "AnHei_isBuyLevel" and "AnHei_isBuyTimesExperience" can
		// hold true, so in practice only item 2 (code "01") skips the screen. This return happens
		// before midlet is stored and before the thread starts.
		if (purchaseComplete) {
			Display.getDisplay(midlet).setCurrent(returnScreen);
			return;
		}

		SmsPayCanvas.midlet = midlet;
		SmsPayCanvas.returnScreen = returnScreen;
		running = true;
		this.itemIndex = IndexItem;
		// The layout uses fixed 320x240 coordinates rather than the canvas's reported size.
		screenWidth = 320;
		screenHeight = 240;
		SmsPayCanvas.resultListener = resultListener;

		gameData = new DataStore(midlet); // 构造游戏数据存储器实例对象

		// 读取计费参数
		if (gameData != null) {

			gameData.readSection(1);
			// The primary SMS number is the second element of section 2.
			arg_hostServerPhoneNumber = gameData.readSection(2)[1];

			gameData.initialize();
			gameData.loadConfig();
			gameData.loadRecords();

			// serviceCode is parsed to 199 here; the pair returned gives the backup instruction
			// and then the backup number.
			String[] ss = gameData.getPayChannel(itemTypes[IndexItem],
					Integer.parseInt(serviceCode));

			arg_backupPayInstruction = ss[0];
			arg_backupServerPhoneNumber = ss[1];

			arg_payUserID = gameData.getUserId();
			arg_payUserName = gameData.getUserName();
			arg_payUserRegion = gameData.getUserRegion();
			arg_payUserGroup = gameData.getUserGroup();
			arg_payUserPrice = gameData.getUserPrice();
			arg_payGroupIndex = gameData.getPayGroupIndex();
		}
		// totalCost is in yuan. The primary payload built next joins twelve space-separated
		// fields; for item 0 it reads "1 199 108 Z600 name region group id price 03 1 Z600".
		totalCost = itemMessageCounts[itemIndex];

		// 设置发送短信指令字符
		primaryPayload = "1" + separator +
				serviceCode + separator + serviceSubCode + separator
				+ channelCode + separator +
				arg_payUserName + separator +
				arg_payUserRegion + separator +
				arg_payUserGroup + separator +
				arg_payUserID + separator +
				arg_payUserPrice + separator +
				itemCodes[itemIndex] + separator + // 计费点的编码即项目的编码
				(itemIndex + 1) + separator +
				channelCode;

		// Both flags are cleared so that a result left over from an earlier screen does not show
		// as this purchase's outcome.
		smsFailed = false;
		smsSent = false;
		itemDescription = itemDescriptions[itemIndex];

		// 设置支付号码、指令串，收费金额
		if (arg_payGroupIndex == 0) {
			smsPayload = primaryPayload;
			smsNumber = arg_hostServerPhoneNumber;
			// In primary mode, item 2 (cost 4) gives a price line of "需发送2条短信" at 2 yuan each.
			messagePrice = 2;
		} else {
			smsPayload = arg_backupPayInstruction;
			smsNumber = arg_backupServerPhoneNumber;
			// Because messagePrice equals totalCost here, the price line always says one message.
			messagePrice = totalCost;
		}
		// 用户提示重要信息协议
		priceText = "只需信息费" + totalCost + "元&需发送" + (totalCost / messagePrice)
				+ "条短信&" + messagePrice + "元/条(不含通信费)";

		// 把当前状态设置为待机状态
		state = 0;

		// The canvas is shown before the thread starts, so the first repaint draws onto a visible
		// screen.
		Display.getDisplay(midlet).setCurrent(this);

		// 启动绘图线程
		new Thread(this).start();
	}

	/**
	 * Repaints about every 100 ms until running is cleared by the right softkey. After that it
	 * resets the shared statics but keeps totalPaid.
	 */
	public final void run() {
		long mtime;
		while (running) {
			mtime = System.currentTimeMillis();
			this.repaint();
			this.serviceRepaints();
			// Sleeps for the rest of the 100 ms frame; if the sleep is interrupted early, the loop
			// sleeps again for what remains.
			while ((System.currentTimeMillis() - mtime) < 100) {
				try {
					Thread
							.sleep(100 - (System.currentTimeMillis() - mtime));
				} catch (Exception e) {
				}
			}
		}
		// The loop only exits when running is false, so this block always runs. It clears
		// per-purchase progress; the next constructor reloads paidCount from the record store.
		if (!running) {
			screenWidth = 0;
			screenHeight = 0;
			running = false;
			state = 0;
			midlet = null;
			gameData = null; // 清除数据存储器资源
			returnScreen = null;
			resultListener = null;

			// 清除计费状态标志
			smsFailed = false;
			smsSent = false;
			purchaseComplete = false;
			saveKey = null;
			saveKeyIndex = 0;
			messagePrice = 0;
			totalCost = 0;
			paidCount = 0;
			itemDescription = null;
			priceText = null;
		}
	}

	/**
	 * 响应按键事件
	 */
	protected final void keyPressed(int keyCode) {
		// Taking the absolute value means a negative code and its positive form reach the same
		// case.
		keyCode = Math.abs(keyCode);
		// 6 为左软键，7 为右软键
		switch (keyCode)
		{
		case 6:
			switch (state) {
			case 0: // 确认购买
				// State 1 is set right away so that the sending page shows and further
				// left-softkey presses do nothing until finishPayment changes the state.
				PauseThread pt = new PauseThread(this);
				pt.start();
				state = 1;
				break;
			}
			break;
		case 7:
			switch (state) {
			case 0: // 取消购买，直接返回
				// The listener gets smsSent, which is false here unless a send just set it.
				// Setting running to false ends run(), which then clears the shared state.
				resultListener.handle(smsSent, itemIndex, selectedIndex);
				if (midlet != null && returnScreen != null)
					Display.getDisplay(midlet).setCurrent(returnScreen);
				running = false;
				break;
			case 1: // 短信发送中收到按键，不处理
				break;
			case 2: // 显示发送结果后，直接返回
				resultListener.handle(smsSent, itemIndex, selectedIndex);
				if (midlet != null && returnScreen != null)
					Display.getDisplay(midlet).setCurrent(returnScreen);
				running = false;
				break;
			default:
				break;
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 响应触摸屏事件
	 */
	public final void pointerPressed(int x, int y) {
		// Both areas are 40 pixels high at the bottom edge; with 320x240 they are
		// {284,200,324,240} on the right and {0,200,40,240} on the left, and a hit acts like the
		// matching softkey.
		int[] softkeyRightRect = new int[] {
				(screenWidth - 36),
				(screenHeight - 40),
				(screenWidth - 36 + 40),
				(screenHeight - 40 + 40) };
		int[] softkeyLeftRect = new int[] {
				0,
				(screenHeight - 40),
				40,
				(screenHeight - 40 + 40) };

		// 软键位置
		if (GameUtils.pointInRect(x, y, softkeyRightRect)) {
			keyPressed(7);
			return;
		} else if (GameUtils.pointInRect(x, y, softkeyLeftRect)) {

			keyPressed(6);
			return;
		}

	}

	/**
	 * 建立短信连接并设置支付信息
	 */

	public static void sendSms() {
		try {
			// 建立短信连接
			smsConnection = (MessageConnection) Connector
					.open("sms://" + smsNumber);
			TextMessage smsMessage = (TextMessage) smsConnection
					.newMessage("text");

			smsMessage.setPayloadText(smsPayload);

			// 修改标志位
			smsSent = true;
			smsFailed = false;
			return;

		} catch (Exception e) {
			System.out.println("短信连接到指令接入号时失败！");
			smsFailed = true;
			smsSent = false;
		}

	}

	/**
	 * 短信处理完成后更新支付记录，保存计费状态并切换界面状态。
	 */
	public static void finishPayment() {

		// On success it first reloads totalPaid from record 1 of "AnHei_hadPayMoney", then adds
		// one message's price to both counters and saves totalPaid. If that store lacks the
		// record, readRecord also resets purchaseComplete and paidCount.
		if (smsSent == true) {
			loadState("AnHei_hadPayMoney", 1);
			paidCount += messagePrice;
			totalPaid += messagePrice;
			saveState("AnHei_hadPayMoney", 1);
		}

		// A failed send still saves the item's progress and goes to the result page, which shows
		// the failure text.
		if (smsFailed == true) {
			// 失败时保存状态并显示结果
			purchaseComplete = false;
			saveState(saveKey, saveKeyIndex);
			state = 2;
			return;
		}

		// The purchase completes once enough yuan are paid. For example, with totalCost 4 and
		// messagePrice 2, the first send gives paidCount 2 and returns to state 0 with smsSent
		// cleared; the second gives 4 and moves to state 2.
		if (paidCount >= totalCost) {
			purchaseComplete = true;
			state = 2;
		} else {
			purchaseComplete = false;
			smsSent = false;
			state = 0;
		}
		saveState(saveKey, saveKeyIndex);
	}

	/**
	 * 绘制界面
	 */
	protected final void paint(Graphics g) {
		// Each state redraws the whole frame, because drawFrame fills the full screen before any
		// text is drawn.
		switch (state) {

		case 0:// 短信确认
			drawFrame(g);
			drawWrappedText(g, itemDescription, new int[] { 0, 16, 30,
					screenWidth - 32, 120 }, 0x792386);
			drawWrappedText(g, priceText, new int[] { 0, 10, 100,
					screenWidth - 10, 120 }, 0x8A401F);
			// drawWrappedText leaves its own clip, font and colour set, so the clip is reset to
			// the inner border before the softkey labels are drawn.
			g.setClip(12, 12, screenWidth - 24, screenHeight - 24);
			g.setColor(0x8A401F);
			// 绘制左右软键
			g.drawString("是", 13, screenHeight - 13, 36);
			g.drawString("否", screenWidth - 13, screenHeight - 13, 40);

			g.setColor(0xFF0000);
			// Counts are shown as numbers of messages: with totalCost 4, paidCount 2 and
			// messagePrice 2, it shows 1 sent and 1 remaining.
			g.drawString("已发送" + paidCount / messagePrice + "条", screenWidth / 2,
					screenHeight - 60, 33);
			g.drawString("仅需再发送" + (totalCost - paidCount) / messagePrice + "条",
					screenWidth / 2, screenHeight - 40, 33);
			break;

		case 1: // 发送短信中
			drawFrame(g);
			g.setColor(0x8A401F);
			g.setFont(font);
			g.drawString("短信发送中，请稍后...", screenWidth / 2, screenHeight / 2, 17);
			break;

		case 2: // 发送短信完成
			drawFrame(g);

			g.setFont(font);
			g.setColor(0x8A401F);
			if (smsFailed == true)
				g.drawString("短信发送失败!", screenWidth / 2, screenHeight / 2 - 60, 17);
			else if (smsSent == true) {
				g.drawString("短信发送成功!", screenWidth / 2, 30, 17);

				// Each item index has its own success text; index 2 has no case, so it shows only
				// the success heading and the back label.
				switch (itemIndex) {
				case 0:
					// selectedIndex indexes suitNames, so for item 0 it must be in 0 to 3.
					g.drawString("成功购买" + suitNames[SmsPayCanvas.selectedIndex],
							screenWidth / 2, screenHeight / 2 - 30, 17);
					g
							.drawString("并获得特质宝箱一个", screenWidth / 2,
									screenHeight / 2, 17);
					g.drawString("请及时注意保存游戏", screenWidth / 2,
							screenHeight / 2 + 30, 17);
					break;
				case 1:
					g.drawString("成功购买30000金币", screenWidth / 2, screenHeight / 2 - 30,
							17);
					g
							.drawString("并获得特质宝箱一个", screenWidth / 2,
									screenHeight / 2, 17);
					g.drawString("请及时注意保存游戏", screenWidth / 2,
							screenHeight / 2 + 30, 17);
					break;
				case 3:
					g.drawString("成功连升3级!", screenWidth / 2, screenHeight / 2 - 30,
							17);
					g
							.drawString("并获得特质宝箱一个", screenWidth / 2,
									screenHeight / 2, 17);
					g.drawString("请及时注意保存游戏", screenWidth / 2,
							screenHeight / 2 + 30, 17);
					break;
				case 4:
					g.drawString("成功购买<等级上限>", screenWidth / 2, screenHeight / 2 - 30,
							17);
					g
							.drawString("并获得铁质宝箱一个", screenWidth / 2,
									screenHeight / 2, 17);
					g.drawString("请及时注意保存游戏", screenWidth / 2,
							screenHeight / 2 + 30, 17);
					break;
				case 5:
					g.drawString("成功购买4个复活币", screenWidth / 2, screenHeight / 2 - 30,
							17);
					g
							.drawString("并获得铁质宝箱一个", screenWidth / 2,
									screenHeight / 2, 17);
					g.drawString("请及时注意保存游戏", screenWidth / 2,
							screenHeight / 2 + 30, 17);
					break;
				case 6:
					g.drawString("成功购买<双倍掉宝率>", screenWidth / 2,
							screenHeight / 2 - 30, 17);
					g
							.drawString("并获得铁质宝箱一个", screenWidth / 2,
									screenHeight / 2, 17);
					g.drawString("请及时注意保存游戏", screenWidth / 2,
							screenHeight / 2 + 30, 17);
					break;
				case 7:
					g.drawString("成功购买<重置技能点数>", screenWidth / 2,
							screenHeight / 2 - 30, 17);
					g
							.drawString("并获得铁质宝箱一个", screenWidth / 2,
									screenHeight / 2, 17);
					g.drawString("请及时注意保存游戏", screenWidth / 2,
							screenHeight / 2 + 30, 17);
					break;
				default:
					break;
				}
			} else
				break;
			// Reached after either the failure or the success text; if neither flag is set, the
			// earlier break skips the back label.
			g.setColor(0x8A401F);
			g.drawString("返回", screenWidth - 13, screenHeight - 13, 40);
			break;

		default:
			break;
		}
	}

	/**
	 * 绘制计费界面框架
	 * 
	 * @param g
	 */
	private static void drawFrame(Graphics g) {
		// Draws three nested borders, inset 3, 8 and 12 pixels, over a filled background; paint's
		// clip at 12 matches the innermost border.
		g.setColor(0xFFFFDB);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.setColor(0x731C00);
		g.drawRect(3, 3, screenWidth - 6, screenHeight - 6);
		g.setColor(0x56563E);
		g.drawRect(8, 8, screenWidth - 16, screenHeight - 16);
		g.setColor(0xF8AF69);
		g.drawRect(12, 12, screenWidth - 24, screenHeight - 24);

	}

	/**
	 * 保存计费状态,记录购买成功标志、已支付金额及礼包领取标志。
	 */

	private static boolean saveState(String saveKey, int iIndex) {
		// The format is a boolean (purchaseComplete) then an int (paidCount) for item keys, a
		// single int for "AnHei_hadPayMoney", and four booleans for "AnHei_isGETLIBAO"; loadState
		// must read back the same layout.
		try {
			ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
			DataOutputStream dos2 = new DataOutputStream(bos2);
			ByteArrayOutputStream bos = bos2;
			DataOutputStream dos = dos2;
			String key = saveKey;

			byte[] bytes2;

			// These two keys keep purchaseComplete true once paid, so the constructor's early
			// return can skip the screen later.
			if (key.equals("AnHei_isBuyLevel")) {
				dos.writeBoolean(purchaseComplete);
				dos.writeInt(paidCount);
				bytes2 = bos.toByteArray();
			} else if (key.equals("AnHei_isBuyTimesExperience")) {
				dos.writeBoolean(purchaseComplete);
				dos.writeInt(paidCount);
				bytes2 = bos.toByteArray();
			} else if (key.equals("AnHei_isBuyMoney")) {
				// For repeatable items, a completed purchase is stored as not bought with 0 paid,
				// so the item can be bought again. This also clears the static fields, but the
				// result page is already selected.
				if (purchaseComplete == true) {
					purchaseComplete = false;
					paidCount = 0;
				}
				dos.writeBoolean(purchaseComplete);
				dos.writeInt(paidCount);
				bytes2 = bos.toByteArray();
			} else if (key.equals("AnHei_isBuyRevive")) {
				if (purchaseComplete == true) {
					purchaseComplete = false;
					paidCount = 0;
				}
				dos.writeBoolean(purchaseComplete);
				dos.writeInt(paidCount);
				bytes2 = bos.toByteArray();
			} else if (key.equals("AnHei_isBuyGrade")) {
				if (purchaseComplete == true) {
					purchaseComplete = false;
					paidCount = 0;
				}
				dos.writeBoolean(purchaseComplete);
				dos.writeInt(paidCount);
				bytes2 = bos.toByteArray();
			} else if (key.equals("AnHei_hadPayMoney")) {
				dos.writeInt(totalPaid);
				bytes2 = bos.toByteArray();
			} else if (key.equals("AnHei_isBuySuit")) {
				if (purchaseComplete == true) {
					purchaseComplete = false;
					paidCount = 0;
				}
				dos.writeBoolean(purchaseComplete);
				dos.writeInt(paidCount);
				bytes2 = bos.toByteArray();
			} else if (key.equals("AnHei_isBuySkill")) {
				if (purchaseComplete == true) {
					purchaseComplete = false;
					paidCount = 0;
				}
				dos.writeBoolean(purchaseComplete);
				dos.writeInt(paidCount);
				bytes2 = bos.toByteArray();
			} else if (key.equals("AnHei_isBuySpecialProps")) {
				if (purchaseComplete == true) {
					purchaseComplete = false;
					paidCount = 0;
				}
				dos.writeBoolean(purchaseComplete);
				dos.writeInt(paidCount);
				bytes2 = bos.toByteArray();
			} else if (key.equals("AnHei_isMaxLevel")) {
				if (purchaseComplete == true) {
					purchaseComplete = false;
					paidCount = 0;
				}
				dos.writeBoolean(purchaseComplete);
				dos.writeInt(paidCount);
				bytes2 = bos.toByteArray();
			} else if (key.equals("AnHei_isGETLIBAO")) {

				dos.writeBoolean(libaoFlags[0]);
				dos.writeBoolean(libaoFlags[1]);
				dos.writeBoolean(libaoFlags[2]);
				dos.writeBoolean(libaoFlags[3]);
				bytes2 = bos.toByteArray();
			} else {
				// An unknown key gives null data, so writeRecord fails on data.length and returns
				// false.
				bytes2 = null;
			}

			byte[] bytes = bytes2;

			// 写存储记录
			writeRecord(saveKey, iIndex, bytes);
			bos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * 加载计费保存的状态。
	 */
	public static boolean loadState(String saveKey, int iIndex) {
		// Fills purchaseComplete and paidCount, totalPaid, or libaoFlags, depending on the key,
		// using the layout written by saveState. It returns true only when a record was read.
		DataInputStream dis;
		try {
			// 读取存储记录
			byte[] bytes = readRecord(saveKey, iIndex);

			// readRecord has already reset purchaseComplete and paidCount in the missing-record
			// case, so callers see a fresh state.
			if (bytes == null)
				return false;

			// 打开字节流
			dis = new DataInputStream(new ByteArrayInputStream(bytes));
			DataInputStream dis2 = dis;
			String key = saveKey;

			if (key.equals("AnHei_isBuyLevel")) {
				purchaseComplete = dis2.readBoolean();
				paidCount = dis2.readInt();
			} else if (key.equals("AnHei_isBuyTimesExperience")) {
				purchaseComplete = dis2.readBoolean();
				paidCount = dis2.readInt();
			} else if (key.equals("AnHei_isBuyMoney")) {
				purchaseComplete = dis2.readBoolean();
				paidCount = dis2.readInt();
			} else if (key.equals("AnHei_isBuyRevive")) {
				purchaseComplete = dis2.readBoolean();
				paidCount = dis2.readInt();
			} else if (key.equals("AnHei_isBuyGrade")) {
				purchaseComplete = dis2.readBoolean();
				paidCount = dis2.readInt();
			} else if (key.equals("AnHei_hadPayMoney")) {
				totalPaid = dis2.readInt();
			} else if (key.equals("AnHei_isBuySuit")) {
				purchaseComplete = dis2.readBoolean();
				paidCount = dis2.readInt();
			} else if (key.equals("AnHei_isBuySkill")) {
				purchaseComplete = dis2.readBoolean();
				paidCount = dis2.readInt();
			} else if (key.equals("AnHei_isBuySpecialProps")) {
				purchaseComplete = dis2.readBoolean();
				paidCount = dis2.readInt();
			} else if (key.equals("AnHei_isMaxLevel")) {
				purchaseComplete = dis2.readBoolean();
				paidCount = dis2.readInt();
			} else if (key.equals("AnHei_isGETLIBAO")) {

				libaoFlags[0] = dis2.readBoolean();
				libaoFlags[1] = dis2.readBoolean();
				libaoFlags[2] = dis2.readBoolean();
				libaoFlags[3] = dis2.readBoolean();

			}
			dis.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 将数据存入指定的记录表
	 * 
	 * @param recordStoreName
	 *            记录表名
	 * @param recordID
	 *            记录ID
	 * @param data
	 *            存入的数据
	 * @return 是否存入成功
	 */
	private static boolean writeRecord(String recordStoreName, int recordID,
			byte[] data) {
		// Record IDs start at 1, so padding is added first. For example, ID 9 on an empty store
		// adds nine one-byte records (IDs 1 to 9) and then overwrites ID 9.
		try {
			RecordStore rs = RecordStore.openRecordStore(recordStoreName, true);
			if (rs == null)
				return false;
			while (rs.getNumRecords() < recordID) {
				rs.addRecord(new byte[] { 0 }, 0, 1);
			}
			rs.setRecord(recordID, data, 0, data.length);
			rs.closeRecordStore();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 从指定的记录表中读取数据
	 * 
	 * @param recordStoreName
	 *            记录表名
	 * @param recordID
	 *            记录ID
	 * @return 读取到的数据
	 */
	private static byte[] readRecord(String recordStoreName, int recordID) {
		try {
			RecordStore rs = RecordStore.openRecordStore(recordStoreName, true);
			// The reset applies whatever the store is, including "AnHei_hadPayMoney" and
			// "AnHei_isGETLIBAO". The store is created if it does not exist, so a first read finds
			// 0 records.
			if ((rs == null) || (rs.getNumRecords() < recordID)) {
				// 记录不存在，重置计费状态
				purchaseComplete = false;
				paidCount = 0;
				return null;
			}
			byte[] data = rs.getRecord(recordID);
			rs.closeRecordStore();
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 绘制多行文字提示信息，'&' 表示强制换行
	 * 
	 * @param g
	 *            Graphics图形类对象
	 * @param text
	 *            原始的文本信息
	 * @param rect
	 *            显示信息的矩形区域
	 * @param wordWidth
	 *            文字颜色
	 */

	private static void drawWrappedText(Graphics g, String text, int[] rect,
			int wordWidth) {
		// The last parameter is used as the text colour.
		int cursorH = 0, cursorE = 0;
		int height = font.getHeight();
		// rect[0] is not read; rect[1] and rect[2] are the left and top edges, rect[3] the width
		// and rect[4] the clip height. Lines are centred at rect[1] + rect[3]/2 + 2.
		int X = rect[1] + rect[3] / 2;
		int Width = rect[3];
		int Y = rect[2];
		X += 2;
		boolean atEnd = false;
		boolean outputReturnLine = false;
		int row = 0;
		g.setClip(rect[1], rect[2], rect[3], rect[4]);
		g.setFont(font);
		g.setColor(wordWidth);

		while (!atEnd) {
			// Extends the line one character at a time until its width reaches Width - 4, the text
			// ends, or the next character is '&'. Each single character must be narrower than
			// Width - 4, or cursorE never moves past cursorH.
			while (font.stringWidth(text.substring(cursorH, cursorE)) < (Width - 4)) {
				cursorE++;
				if (cursorE > text.length()) {
					atEnd = true;
					break;
				} else if ((cursorE < text.length()) && (text.charAt(cursorE) == '&')) {
					// 输出换行
					outputReturnLine = true;
					break;
				}
			}
			// When stopped by width or by the end of the text, cursorE is one past the last
			// character that fits, so it steps back one. A stop at '&' already ends the line
			// before the '&'.
			if (!outputReturnLine) {
				cursorE--;
			}
			g.drawString(text.substring(cursorH, cursorE), X, Y + row * height
					+ 2, Graphics.TOP | Graphics.HCENTER);
			// Skips the '&' so that it is not drawn. For example, "2元&需发送" draws "2元" on one row
			// and "需发送" on the next.
			if (outputReturnLine) {
				// 跳过换行符
				cursorE++;
			}
			// 换行
			cursorH = cursorE;
			row++;
			outputReturnLine = false;
		}

	}

	/**
	 * Copies four flags, so the caller's array must hold at least four, and then saves them as
	 * record 10.
	 */
	public static void saveLibaoFlags(boolean[] libaoflags) {

		System.arraycopy(libaoflags, 0, SmsPayCanvas.libaoFlags, 0,
				SmsPayCanvas.libaoFlags.length);
		saveState("AnHei_isGETLIBAO", 10);
	}

	/**
	 * Returns a copy, so the caller cannot change the static array. If the record is missing, the
	 * flags keep their current values, and purchaseComplete and paidCount are reset.
	 */
	public static boolean[] loadLibaoFlags() {
		boolean[] b = new boolean[4];
		loadState("AnHei_isGETLIBAO", 10);
		System.arraycopy(libaoFlags, 0, b, 0, libaoFlags.length);
		return b;
	}

}
