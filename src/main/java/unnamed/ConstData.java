/*
 * loadScript compiles the script into program, a Vector of token arrays, plus labels mapping names
 * to command indices, and moves each say or caption text into stringTable with its break and style
 * marks in labelInfo. tick is the interpreter: pc survives between calls, so a command that opens
 * a screen returns with pc already past it and the next tick carries on there. Commands pass their
 * operands to other screens through static fields of DialogManager, StageScreen, TargetScreen and
 * the registry timers; loadScript must run for the stage before tick.
 */
package unnamed;

import game.GameCanvas;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

// Stage script runner. loadScript(stage) reads /bin/script<stage>.txt: one command a line, tokens split by
// spaces, "#" starts a comment line, ":name" marks a label. Each time play hands over to screen 101
// (PlayScreen) with nothing running, the script runs from its top; commands run until one opens a screen,
// which comes back to 101 to go on, or until "end", which returns to play (screen 4).
// Operands: a number, or vN variable, pN param, cN choice answer, qN quest status, tN 1 if stage entity N is
// gone (a cutscene trigger that fired, a killed actor) else 0. Texts are one token (no spaces): "|" breaks
// the line; in dialog lines "{n}" switches to text style n.
public final class ConstData {
	/**
	 * True from the tick that starts the script until finish.
	 */
	public static boolean scriptRunning;
	/**
	 * Null means the next tick starts the program from command 0; tick then sets it to program.
	 */
	public static Object scriptQueue;
	public static boolean exitRequested;
	public static boolean featureLocked;
	public static boolean needsRefresh;
	public static boolean blessed;
	public static boolean hasBonus;
	public static short[] varValues = new short[50];
	public static byte[] varTypes = new byte[50];
	public static short[] constShorts = new short[0];
	public static short[] params = { -1, -1 };
	public static short[] heroLevel = new short[1];
	public static int chapterIndex;
	public static int spawnX = -1;
	public static int spawnY = -1;
	public static String[] stringTable;
	public static short[][] labelInfo;
	public static Object cacheA;
	public static Object cacheB;
	public static Object cacheC;
	private static Vector program;
	private static Hashtable labels;
	private static int pc;
	/**
	 * Label tick jumps to when exitRequested is set; chosen by the last skip command.
	 */
	private static String skipLabel;
	/**
	 * Number of walk and act commands run since the last wait; tick holds the script while they
	 * are non-zero and a registry timer is still above 0.
	 */
	private static int walkers;
	private static int casters;

	public static Actor getActor(int actorId) {
		return GameCanvas.getActor(actorId);
	}

	public static void loadScript(int stage) {
		program = new Vector();
		labels = new Hashtable();
		Vector texts = new Vector();
		Vector infos = new Vector();
		scriptQueue = null;
		scriptRunning = false;
		needsRefresh = false;
		walkers = casters = 0;
		if (GameCanvas.hero != null) {
			heroLevel[0] = (short) GameCanvas.hero.stats[19];
		}
		try {
			// Without the resource the program stays empty, so tick finishes at once and returns
			// to play.
			InputStream in = ConstData.class.getResourceAsStream("/bin/script" + stage + ".txt");
			if (in != null) {
				InputStreamReader reader = new InputStreamReader(in, "UTF-8");
				StringBuffer sb = new StringBuffer();
				int ch;
				while ((ch = reader.read()) != -1) {
					sb.append((char) ch);
				}
				reader.close();
				// The added newline lets the loop below also take a last line that has none.
				String all = sb.append('\n').toString();
				for (int start = 0, end; (end = all.indexOf('\n', start)) >= 0; start = end + 1) {
					String[] cmd = tokens(all.substring(start, end));
					// tokens returns only non-empty tokens, so charAt(0) always has a character.
					if (cmd.length == 0 || cmd[0].charAt(0) == '#') {
						continue;
					}
					if (cmd[0].charAt(0) == ':') {
						// A label stands for the index of the next command; one at the end equals
						// program.size(), and jumping there ends the run.
						labels.put(cmd[0].substring(1), new Integer(program.size()));
					} else if (cmd[0].equals("type")) {
						// type lines set varTypes while loading and never become commands.
						varTypes[Integer.parseInt(cmd[1])] = Byte.parseByte(cmd[2]);
					} else {
						if (cmd[0].equals("say") || cmd[0].equals("caption")) {
							String text = cmd[cmd.length - 1];
							StringBuffer plain = new StringBuffer();
							Vector signs = new Vector();
							for (int i = 0; i < text.length(); i++) {
								char c = text.charAt(i);
								// Caption text is kept as written, with no marks.
								if (cmd[0].equals("caption")) {
									plain.append(c);
									continue;
								}
								// Each mark is {offset in plain text, kind, value}: "Hi|{3}Yo"
								// becomes plain "HiYo" with info {2, 0, 0, 2, 2, 3}.
								if (c == '|') {
									signs.addElement(new int[] { plain.length(), 0, 0 });
								} else if (c == '{') {
									int close = text.indexOf('}', i);
									signs.addElement(new int[] { plain.length(), 2, Integer.parseInt(text.substring(i + 1, close)) });
									i = close;
								} else {
									plain.append(c);
								}
							}
							short[] info = new short[signs.size() * 3];
							for (int i = 0; i < info.length; i++) {
								info[i] = (short) ((int[]) signs.elementAt(i / 3))[i % 3];
							}
							// The text token becomes its stringTable index, which val later reads
							// as a plain number.
							cmd[cmd.length - 1] = String.valueOf(texts.size());
							texts.addElement(plain.toString());
							infos.addElement(info);
						}
						program.addElement(cmd);
					}
				}
			}
		} catch (Exception e) {
			// A parse error stops loading; commands read so far are kept.
			e.printStackTrace();
		}
		stringTable = new String[texts.size()];
		texts.copyInto(stringTable);
		labelInfo = new short[infos.size()][];
		infos.copyInto(labelInfo);
	}

	private static String[] tokens(String line) {
		Vector v = new Vector();
		int i = 0;
		while (i < line.length()) {
			if (line.charAt(i) <= ' ') {
				i++;
				continue;
			}
			int j = i;
			while (j < line.length() && line.charAt(j) > ' ') {
				j++;
			}
			v.addElement(line.substring(i, j));
			i = j;
		}
		String[] out = new String[v.size()];
		v.copyInto(out);
		return out;
	}

	private static int val(String s) {
		// Only a leading char above '9', a letter, gets an index parsed after it; numbers such as
		// -1 or 12 fall to the default and parse whole. For "v12", n is 12 and varValues[12] is
		// returned.
		int n = s.length() > 1 && s.charAt(0) > '9' ? Integer.parseInt(s.substring(1)) : 0;
		switch (s.charAt(0)) {
		case 'v':
			return varValues[n];
		case 'p':
			return params[n];
		case 'c':
			return game.GameData.choiceDefaults[n];
		case 'q':
			return QuestTable.rewards[n].status;
		case 't':
			// 1 when bit 2 is set in the entry two after entity N's node offset.
			return (game.GameData.edgeData[game.GameData.nodeOffsets[n] + 2] & 2) != 0 ? 1 : 0;
		default:
			return Integer.parseInt(s);
		}
	}

	// A kill of the monster row that a counted quest in progress names ("row|need|variable") raises that variable;
	// at the need the quest is ready to hand in (99), which a stage script's "quest <id> 100" then does.
	public static void countKill(int row) {
		// Ids start at 1 and stop at the first null row.
		for (int id = 1; id < QuestTable.rewards.length && QuestTable.rewards[id] != null; id++) {
			String[] parts = game.GameUtils.splitString(QuestTable.rewards[id].extra, "|");
			// Only quests in progress (status 1) whose extra has three parts count: with "7|5|12",
			// each kill of row 7 adds 1 to v12, and at 5 the status becomes 99.
			if (QuestTable.rewards[id].status == 1 && parts.length == 3 && Integer.parseInt(parts[0]) == row) {
				if (++varValues[Integer.parseInt(parts[2])] >= Integer.parseInt(parts[1])) {
					QuestTable.rewards[id].status = 99;
				}
				needsRefresh = true;
				GameCanvas.refreshTipText();
			}
		}
	}

	private static void jump(String label) {
		// The label must exist; an unknown one gives null and the unboxing throws.
		pc = ((Integer) labels.get(label)).intValue();
	}

	private static void finish() {
		scriptQueue = null;
		scriptRunning = false;
		GameCanvas.isSkipped = false;
	}

	public static void tick() {
		// After finish or loadScript, the next tick runs from command 0.
		if (scriptQueue == null) {
			scriptQueue = program;
			scriptRunning = true;
			pc = 0;
		}
		// A requested exit jumps to the label from the last skip before anything else; if a wait
		// is still pending, commands resume from there once it clears.
		if (exitRequested) {
			exitRequested = false;
			GameCanvas.isSkipped = false;
			jump(skipLabel);
		}
		if (walkers + casters > 0) {
			// While either registry timer is still above 0, tick hands back to play (screen 4) and
			// runs no command; once both are at most 0 the counts clear.
			if (ActorRegistry.pendingTimer > 0 || ActorRegistry.spawnTimer > 0) {
				GameCanvas.setScreen(4);
				return;
			}
			walkers = casters = 0;
		}
		heroLevel[0] = (short) GameCanvas.hero.stats[19];
		while (pc < program.size()) {
			// pc moves past the command before it runs, so a screen that comes back to 101 resumes
			// with the next one.
			String[] cmd = (String[]) program.elementAt(pc++);
			String op = cmd[0];
			if (op.equals("end")) {
				break;
			} else if (op.equals("goto")) {
				jump(cmd[1]);
			} else if (op.equals("if")) {
				int a = val(cmd[1]);
				int b = val(cmd[3]);
				char rel = cmd[2].charAt(0);
				// Relations are '=', '!' (not equal), '<' and, for any other sign, '>': "if v3 < 5
				// done" jumps to :done while v3 is below 5.
				if (rel == '=' ? a == b : rel == '!' ? a != b : rel == '<' ? a < b : a > b) {
					jump(cmd[4]);
				}
			} else if (op.equals("set")) {
				varValues[Integer.parseInt(cmd[1])] = (short) val(cmd[2]);
			} else if (op.equals("flag")) {
				boolean on = val(cmd[2]) != 0;
				if (cmd[1].equals("lock")) {
					featureLocked = on;
				} else if (cmd[1].equals("bonus")) {
					hasBonus = on;
				} else {
					// Any flag name other than lock or bonus sets blessed.
					blessed = on;
				}
			} else if (op.equals("skip")) {
				// "skip label" arms skipping to that label; a bare "skip" disarms it.
				GameCanvas.isSkipped = cmd.length > 1;
				skipLabel = GameCanvas.isSkipped ? cmd[1] : null;
			} else if (op.equals("quest")) {
				int id = val(cmd[1]);
				QuestTable.rewards[id].status = (short) val(cmd[2]);
				// Only status 100 grants the reward and shows its subtitle; any status refreshes
				// the tip text.
				if (QuestTable.rewards[id].status == 100) {
					QuestTable.grant(id);
					GameCanvas.showSubtitle(QuestTable.describe(id));
				}
				needsRefresh = true;
				GameCanvas.refreshTipText();
			} else if (op.equals("gold")) {
				// stats[14] holds gold and stats[7] experience.
				GameCanvas.hero.stats[14] += val(cmd[1]);
			} else if (op.equals("exp")) {
				GameCanvas.hero.stats[7] += val(cmd[1]);
			} else if (op.equals("item")) {
				Actor.applyItem(Equipment.createByDropType((byte) val(cmd[1]), (short) val(cmd[2])), val(cmd[3]));
			} else if (op.equals("timer")) {
				GameCanvas.startTimer(true);
			} else if (op.equals("act")) {
				Actor actor = getActor(val(cmd[1]));
				actor.targetIndex = val(cmd[2]);
				actor.castTimer = val(cmd[3]);
				actor.fromOwner = true;
				actor.setAction(121);
				casters++;
			} else if (op.equals("walk")) {
				Actor actor = getActor(val(cmd[1]));
				// Map coordinates go in as 8.8 fixed point: 10 becomes 2560.
				actor.homeX = val(cmd[2]) << 8;
				actor.homeY = val(cmd[3]) << 8;
				actor.setAction(122);
				walkers++;
			} else if (op.equals("wait")) {
				// The counts become the registry timers that the top of tick waits on.
				ActorRegistry.spawnTimer = casters;
				ActorRegistry.pendingTimer = walkers;
				GameCanvas.setScreen(4);
				return;
			} else if (op.equals("keys")) {
				int[] keys = new int[cmd.length - 1];
				for (int i = 0; i < keys.length; i++) {
					keys[i] = val(cmd[i + 1]);
				}
				KeyState.enqueue(keys);
				GameCanvas.setScreen(4);
				return;
			} else if (op.equals("say")) {
				int speaker = val(cmd[1]);
				DialogManager.speaker = speaker < 0 ? GameCanvas.hero : getActor(speaker);
				DialogManager.boxStyle = (short) val(cmd[2]);
				DialogManager.portraitIndex = (short) val(cmd[3]);
				DialogManager.state = (short) val(cmd[4]);
				DialogManager.textIndex = (short) val(cmd[5]);
				GameCanvas.setScreen(102);
				return;
			} else if (op.equals("choose")) {
				DialogManager.menuIndex = (byte) val(cmd[1]);
				GameCanvas.setScreen(103);
				return;
			} else if (op.equals("pan")) {
				TargetScreen.targetX = val(cmd[1]) << 8;
				TargetScreen.targetY = val(cmd[2]) << 8;
				TargetScreen.speed = val(cmd[3]) << 8;
				GameCanvas.setScreen(104);
				return;
			} else if (op.equals("caption")) {
				StageScreen.stageId = (short) val(cmd[1]);
				StageScreen.levelIndex = (short) val(cmd[2]);
				DialogManager.textIndex = (short) val(cmd[3]);
				if (GameCanvas.animations[StageScreen.stageId] == null) {
					AnimationData.load("caption.bin", new int[] { StageScreen.stageId }, GameCanvas.animations, GameCanvas.tileSets);
				}
				GameCanvas.setScreen(105);
				return;
			} else if (op.equals("group")) {
				getActor(val(cmd[1])).focusOn();
				GameCanvas.setScreen(19);
				return;
			} else if (op.equals("shop")) {
				chapterIndex = val(cmd[1]);
				GameCanvas.setScreen(13);
				return;
			} else if (op.equals("story")) {
				// finish clears the queue first, so when play next hands over to 101 the script
				// starts over rather than resuming.
				finish();
				StoryScreen.mode = val(cmd[1]);
				GameCanvas.setScreen(36);
				return;
			} else if (op.equals("stage")) {
				finish();
				int stage = val(cmd[1]);
				spawnX = val(cmd[2]);
				spawnY = val(cmd[3]);
				params[1] = -1;
				GameCanvas.setPendingTarget(stage, spawnX, spawnY, val(cmd[4]));
				return;
			}
		}
		finish();
		GameCanvas.setScreen(4);
	}
}
