import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import javax.imageio.ImageIO;

// Writes the game's data files into src/main/resources/bin/, laid out as the readers in the code read them
// (game.GameData, unnamed.GameData, TileMap, AnimationData, ItemGroup, SmallMap, QuestTable).
// Run from the repository root: java tools/MakeData.java
public class MakeData {
	static final String OUT = "src/main/resources/bin/";

	static class W extends DataOutputStream {
		W() { super(new ByteArrayOutputStream()); }
		/**
		 * out is the ByteArrayOutputStream passed to super; values go out big-endian, and s and b
		 * keep only the low 16 and 8 bits.
		 */
		byte[] bytes() { return ((ByteArrayOutputStream) out).toByteArray(); }
		W s(int... v) throws IOException { for (int x : v) writeShort(x); return this; }
		W i(int... v) throws IOException { for (int x : v) writeInt(x); return this; }
		W b(int... v) throws IOException { for (int x : v) writeByte(x); return this; }
		W u(String... v) throws IOException { for (String x : v) writeUTF(x); return this; }
		W raw(byte[] v) throws IOException { write(v); return this; }
	}

	static void save(String name, byte[] data) throws IOException {
		// An existing file of that name is overwritten.
		try (FileOutputStream f = new FileOutputStream(OUT + name)) { f.write(data); }
	}

	// modules: {w, h, argb}; laid out left to right. Returns {png, module rects}.
	static Object[] strip(int[][] mods) throws IOException {
		int w = 0, h = 1;
		for (int[] m : mods) { w += m[0]; h = Math.max(h, m[1]); }
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		short[] rects = new short[mods.length * 4];
		int x = 0;
		for (int k = 0; k < mods.length; k++) {
			int[] m = mods[k];
			for (int yy = 0; yy < m[1]; yy++)
				for (int xx = 0; xx < m[0]; xx++) {
					boolean edge = xx == 0 || yy == 0 || xx == m[0] - 1 || yy == m[1] - 1;
					int c = m[2];
					// Opaque modules wider than 2 px get a darker 1 px edge and, where the fourth
					// value is present, a dot every 8 px. Halving each channel with the 0x7F7F7F
					// mask keeps a bit from spilling into the channel below: 0xFF3060C0 becomes
					// 0xFF183060.
					if ((c >>> 24) != 0 && m[0] > 2 && (edge || (m.length > 3 && xx % 8 == 3 && yy % 8 == 3)))
						c = 0xFF000000 | ((c >> 1) & 0x7F7F7F);
					img.setRGB(x + xx, yy, c);
				}
			// Each rect is {x, 0, w, h}: y is always 0 in the strip.
			rects[k * 4] = (short) x; rects[k * 4 + 2] = (short) m[0]; rects[k * 4 + 3] = (short) m[1];
			x += m[0];
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		return new Object[] { png.toByteArray(), rects };
	}

	// ItemGroup record: short module count; count x {x, y, w, h}; int png length; png bytes.
	static byte[] itemGroup(int[][] mods) throws IOException {
		Object[] s = strip(mods);
		short[] r = (short[]) s[1];
		W w = new W().s(r.length / 4);
		for (short v : r) w.s(v);
		return w.i(((byte[]) s[0]).length).raw((byte[]) s[0]).bytes();
	}

	static void image(String name, int w, int h, int argb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, argb);
		ImageIO.write(img, "png", new File(OUT + name + ".png"));
	}

	// Offset table of the records plus the records, as the readers skip through them.
	static W table(W w, List<byte[]> recs, boolean cumulative) throws IOException {
		int off = 0;
		w.i(0);
		for (byte[] r : recs) w.i(off += r.length);
		for (byte[] r : recs) w.raw(r);
		return w;
	}

	// ---------------------------------------------------------------- animations
	// Sprite image (anim image 0) and icon image (anim image 1) modules.
	static final int[][] SPRITES = {
		{ 24, 40, 0xFF3060C0, 1 }, { 24, 40, 0xFF4878E0, 1 }, // 0,1 hero
		{ 24, 36, 0xFFB03030, 1 }, { 24, 36, 0xFFD04848, 1 }, // 2,3 monster (Monster3)
		{ 28, 32, 0xFFC07020, 1 }, { 28, 32, 0xFFE09040, 1 }, // 4,5 monster (Monster2)
		{ 40, 56, 0xFF702090, 1 }, { 40, 56, 0xFF9040B0, 1 }, // 6,7 boss
		{ 20, 40, 0xFF30A040 }, { 16, 20, 0xFFFFD020 }, { 32, 24, 0xFF806040, 1 }, // 8 npc, 9 avatar, 10 stage node
		{ 12, 12, 0xFFE0C000 }, { 1, 1, 0 }, { 40, 48, 0xFF909090, 1 }, // 11 loot sack, 12 empty, 13 portrait
		{ 24, 40, 0xFFC03060, 1 }, { 24, 40, 0xFFE05080, 1 }, // 14,15 transformed hero
		{ 6, 6, 0xFFF0F0F0 } };                                // 16 weather particle
	static final int[] ICON_COLORS = { 0xFFE03030, 0xFF30C030, 0xFF3060E0, 0xFFE0C020, 0xFFC040C0, 0xFF30C0C0,
		0xFFE08020, 0xFFF0F0F0, 0xFF8040E0, 0xFF80C040, 0xFFC08060, 0xFF4080A0, 0xFFA0A0A0, 0xFFFF8080,
		0xFF80FF80, 0xFF606060 };

	static int[][] icons() {
		int[][] m = new int[17][];
		for (int k = 0; k < 16; k++) m[k] = new int[] { 16, 16, ICON_COLORS[k] };
		// Module 16 is a transparent 1x1 blank, which action 109 of animation 23 shows.
		m[16] = new int[] { 1, 1, 0 };
		return m;
	}

	// One animation record. frames: {module, dx, dy}; seq(a) gives the frames of action a (3 ticks each).
	static byte[] anim(int img, int[][] frames, int[] body, int[] atk, int actions, java.util.function.IntFunction<int[]> seq) throws IOException {
		return anim(img, frames, body, atk, actions, seq, 0);
	}

	// walk: speed of the walk pose (action 6, Actor.ACTION_TABLE[1]) as its motion (keyData vx), 0 for none.
	static byte[] anim(int img, int[][] frames, int[] body, int[] atk, int actions, java.util.function.IntFunction<int[]> seq, int walk) throws IOException {
		return anim(img, frames, body, atk, actions, seq, walk, 0);
	}

	// key: second word of each sequence's second step (hit type | hit-stop delay << 4 | knock-back << 8 | frame event << 12):
	// non-zero makes that step the key frame where an attack hits (Actor.canAct). Fighters use 0x0011: no knock-back,
	// which Actor.tick would apply as a step forward on every action's key frame, idle ones too.
	static byte[] anim(int img, int[][] frames, int[] body, int[] atk, int actions, java.util.function.IntFunction<int[]> seq, int walk, int key) throws IOException {
		// Leading shorts: one entry, whose id is the image index this record draws from.
		W w = new W().s(1, img).s(0).b(0);                       // entries: image id, no group refs, no variants
		w.s(frames.length);
		for (int[] f : frames) w.i(img << 16 | f[0]);              // dataValues: one module per frame
		w.s(frames.length);
		// Per frame, two bytes saying whether it has a body box and an attack box.
		for (int f = 0; f < frames.length; f++) w.b(body == null ? 0 : 1, atk == null ? 0 : 1);
		for (int f = 0; f < frames.length; f++) w.b(1);
		// Frame f is the single part running from f to f + 1.
		for (int f = 0; f <= frames.length; f++) w.s(f);
		w.s(frames.length);
		// The frame index sits above bit 18, with dx and dy as 9-bit two's complement fields, so
		// offsets must lie in -256..255. For example, dx -12 is stored as 500.
		for (int f = 0; f < frames.length; f++) w.i(f << 18 | (frames[f][1] & 511) << 9 | (frames[f][2] & 511));
		List<String> keys = new ArrayList<>();
		List<int[]> groups = new ArrayList<>();
		int g = 0;
		for (int a = 0; a < actions; a++) {
			int[] s = seq.apply(a);
			// Actions with the same sequence share one group, so 64 actions of {0, 1} store it
			// only once.
			String k = Arrays.toString(s);
			int at = keys.indexOf(k);
			if (at < 0) { keys.add(k); groups.add(s); }
		}
		int[] starts = new int[groups.size()];
		// Each group takes its length plus the two padding steps written below.
		for (int k = 0; k < groups.size(); k++) { starts[k] = g; g += groups.get(k).length + 2; }
		w.s(actions);
		// Only action 6 with a walk speed selects motion entry 1, written last; every other action
		// uses the all-zero entry 0.
		for (int a = 0; a < actions; a++) w.b(a == 6 && walk != 0 ? 1 : 0);
		for (int a = 0; a < actions; a++) w.b(seq.apply(a).length);
		// Offsets count shorts, and each step is two shorts, hence the doubling.
		for (int a = 0; a < actions; a++) w.s(2 * starts[keys.indexOf(Arrays.toString(seq.apply(a)))]);
		w.s(0);
		w.s(g);
		for (int[] s : groups) {                                   // each sequence list plus two copies of its last
			// Three ticks in the bits above 10, with the frame in the low 10 bits; the key word
			// goes only on step 1, so a one-step sequence would never get one.
			for (int k = 0; k < s.length; k++) w.s(3 << 10 | s[k], k == 1 ? key : 0); // frame: the animator reads past the end
			w.s(3 << 10 | s[s.length - 1], 0, 3 << 10 | s[s.length - 1], 0);
		}
		// Four boxes of {left, top, right, bottom}: an empty one, the body, an empty one, the
		// attack. A missing box is written as zeros.
		w.s(2, 2).s(0, 0, 0, 0).s(body == null ? new int[4] : body).s(0, 0, 0, 0).s(atk == null ? new int[4] : atk);
		return (walk == 0 ? w.s(1).b(0, 0, 0, 0, 0) : w.s(2).b(0, 0, 0, 0, 0).b(walk, 0, 0, 0, 0)).bytes();
	}

	static byte[] fighter(int mod, int w, int h, int reach) throws IOException {
		// Both frames are anchored bottom-centre on the actor's position.
		int[][] fr = { { mod, -w / 2, -h }, { mod + 1, -w / 2, -h } };
		// The hero's attack box is {0, -30, 36, -10}: from the centre to 24 px past the body's
		// right edge, over the middle half of its height.
		return anim(0, fr, new int[] { -w / 2, -h, w / 2, 0 }, new int[] { 0, -h * 3 / 4, w / 2 + reach, -h / 4 }, 64, a -> new int[] { 0, 1 }, 2, 0x0011);
	}

	static byte[] still(int img, int mod, int dx, int dy, int actions) throws IOException {
		return anim(img, new int[][] { { mod, dx, dy } }, null, null, actions, a -> new int[] { 0, 0 });
	}

	static byte[] animations() throws IOException {
		List<byte[]> recs = new ArrayList<>();
		// Ids with no art get this 22-byte all-zero record, so the table still holds ANIMS
		// records.
		byte[] empty = new W().s(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0).bytes();
		for (int id = 0; id < ANIMS; id++) {
			byte[] r;
			switch (id) {
			case 0: case 21: r = fighter(0, 24, 40, 24); break;               // hero, hero preview
			case 24: r = fighter(14, 24, 40, 24); break;                      // transformed hero
			case 1: r = fighter(2, 24, 36, 16); break;                        // Monster3
			case 2: r = fighter(4, 28, 32, 16); break;                        // Monster2
			case 3: r = fighter(6, 40, 56, 24); break;                        // bosses
			case 13: r = anim(0, new int[][] { { 8, -10, -40 } }, new int[] { -10, -40, 10, 0 }, null, 64, a -> new int[] { 0, 0 }, 2); break; // npc (walks 2 px a tick)
			case 15: r = still(0, 16, 0, 0, 64); break;                       // weather particle (ScreenFx)
			case 16: r = anim(2, new int[][] { { 0, 0, 0 } }, null, null, 8, a -> new int[] { 0, 0 }); break; // UI placeholder (Frames)
			case 5: r = anim(0, new int[][] { { 9, -8, -20 } }, new int[] { -8, -8, 8, 0 }, null, 64, a -> new int[] { 0, 0 }); break;    // avatar
			case 6: r = still(0, 10, -16, -24, 64); break;                    // stage node
			case 7: r = anim(0, new int[][] { { 11, -6, -12 } }, new int[] { -8, -12, 8, 0 }, null, 64, a -> new int[] { 0, 0 }); break;  // loot
			case 8: case 83: case 84: case 85: r = still(0, 12, 0, 0, 64); break; // cutscene trigger, auras
			case 9: case 10: case 11: case 12: r = still(0, 13, -20, -48, 64); break; // portraits / bubbles
			case 23: {                                                        // item and skill icons
				int[][] fr = new int[17][];
				for (int k = 0; k < 17; k++) fr[k] = new int[] { k, -8, -8 };
				// Action a shows icon a mod 15, except 93 (icon 15) and 109 (the blank module 16).
				r = anim(1, fr, null, null, 128, a -> { int f = a == 109 ? 16 : a == 93 ? 15 : a % 15; return new int[] { f, f }; });
				break;
			}
			case 14: r = anim(1, new int[][] { { 7, -8, -8 } }, new int[] { -8, -8, 8, 8 }, null, 8, a -> new int[] { 0, 0 }); break; // projectile
			case 59: r = still(1, 3, -8, -44, 8); break;                      // "!" over a stage node
			case 65: r = anim(1, new int[][] { { 7, -8, -32 }, { 13, -8, -32 } }, null, null, 64, a -> new int[] { 0, 1 }); break; // effects
			// Actions cycle through the four icons by their low two bits.
			case 67: r = anim(1, new int[][] { { 3, -8, -60 }, { 12, -8, -60 }, { 1, -8, -60 }, { 7, -8, -60 } }, null, null, 8, a -> new int[] { a & 3, a & 3 }); break; // quest icon
			default: r = empty;
			}
			recs.add(r);
		}
		// The first count is the number of animation records and the second the number of images;
		// both tables follow in that order.
		W w = new W().s(ANIMS, 3);
		table(w, recs, true);
		// The list order sets the image index, so it must match the img argument given to anim
		// above.
		List<byte[]> imgs = Arrays.asList(itemGroup(SPRITES), itemGroup(icons()), itemGroup(new int[][] { { 1, 1, 0 } })); // image 2: blank UI art
		return table(w, imgs, true).bytes();
	}

	// caption.bin: the stage-caption animations StageScreen plays from GameCanvas.animations (5 ids, images < 10).
	static byte[] captions() throws IOException {
		List<byte[]> recs = new ArrayList<>();
		int[][] plates = new int[5][];
		for (int k = 0; k < 5; k++) {
			// Offsets -80, -16 centre the 160x32 plate; plate k is module k.
			recs.add(still(0, k, -80, -16, 8));
			// Plate colours step by 0x101828: k = 4 gives 0x602020 + 0x4060A0 = 0xA080C0.
			plates[k] = new int[] { 160, 32, 0xFF000000 | (0x602020 + 0x101828 * k), 1 };
		}
		return table(table(new W().s(5, 1), recs, true), Arrays.asList(itemGroup(plates)), true).bytes();
	}

	/**
	 * Every id in STAGE_ANIMS and in CLASSES must stay below this.
	 */
	static final int ANIMS = 90;
	static final int[] STAGE_ANIMS = { 0, 1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 21, 23, 24, 59, 65, 67, 83, 84, 85 };

	// sprite.bin (SpriteData.frames, read by game.GameData.loadSprites with each stage): short n; n x (short k; k x 14 shorts)
	// projectile templates {0 motion (0 straight), 1 animation, 2 action, 3 damage (set when fired), 4 angle, 5 speed,
	// 6 action after a hit (-1 none), 7/8 acceleration, 9/10 offset, 11 loop, 12 stops at walls, 13 delay}.
	static byte[] sprites() throws IOException {
		// One group holding one template: animation 14 at speed 6, looping, with no action after a
		// hit.
		return new W().s(1).s(1).s(0, 14, 0, 0, 0, 6, -1, 0, 0, 0, 0, 1, 0, 0).bytes();
	}

	// ---------------------------------------------------------------- classes and scenes
	// class id -> {anim, AI kind, entry flags (1 enemy, 8 map collision, 128 drops loot)}
	static final int[][] CLASSES = {
		{ 0, 0, 8 },      // 0 hero
		{ 1, 20, 137 },   // 1 Monster3, kind 20
		{ 2, 21, 137 },   // 2 Monster2, kind 21
		{ 13, 30, 0 },    // 3 NPC with quest marker
		{ 7, 45, 0 },     // 4 loot drop template 45
		{ 7, 52, 0 },     // 5 loot drop template 52
		{ 7, 53, 0 },     // 6 loot drop template 53
		{ 7, 54, 0 },     // 7 loot drop template 54
		{ 8, 51, 0 },     // 8 cutscene trigger
		{ 5, 71, 8 },     // 9 world-map avatar
		{ 6, 73, 0 },     // 10 world-map stage node
		{ 1, 23, 137 },   // 11 Monster3, kind 23
		{ 3, 20, 137 },   // 12 Monster3, kind 20 (boss; kind 24's AI never takes hits)
		{ 2, 22, 129 },   // 13 Monster2, kind 22 (falls from above the map: no map collision)
		{ 2, 25, 137 },   // 14 Monster2, kind 25
		{ 3, 26, 137 } }; // 15 Monster2, kind 26 (boss)

	static final int SLOTS = 56;

	// Actor record: 0 class, 2 flags (2 spawn only when forced, 4 always active, 8 visible), 3 action, 4 attack,
	// 5 team, 7 frame, 8 x, 9 y, 10-13 activation box, 14 monster row, 15.. class parameters {slot, value, ...}.
	static short[] actor(int cls, int flags, int x, int y, int box, int row, int... params) {
		short[] r = new short[SLOTS];
		// The team is the class's enemy bit, so monsters land on team 1 and everything else on
		// team 0.
		r[0] = (short) cls; r[2] = (short) flags; r[5] = (short) (CLASSES[cls][2] & 1); r[8] = (short) x; r[9] = (short) y;
		// Activation box: x 300, y 150, box 120 gives 180, 30, 420, 270.
		r[10] = (short) (x - box); r[11] = (short) (y - box); r[12] = (short) (x + box); r[13] = (short) (y + box);
		r[14] = (short) row;
		// Pairs of slot and value; a slot below 15 overwrites the fixed fields above, and a slot
		// of 56 or more throws.
		for (int k = 0; k < params.length; k += 2) r[params[k]] = (short) params[k + 1];
		return r;
	}

	// Monster3 parameters: 18 AI mode (4: active at once), 19 patrol count, 22 attack range, 25/26 close-attack range/chance, 33-36 flee/chase/ranged/dash %,
	// 44-46 chase/idle/move time, 47 approach speed, 48 aggro %, 49 approach time, 51 tier (2 = boss), 52 1001 = boss stage,
	// 54 quest item (pet row), 55 quest id.
	static short[] monster3(int cls, int x, int y, int row, int tier, int questItem, int quest) {
		return actor(cls, 8, x, y, 120, row, 18, 4, 19, 2, 22, 40, 25, 60, 26, 50, 29, 80, 31, 100, 34, 60, 35, 0, 36, 20, 33, 5,
			44, 30, 45, 30, 46, 40, 47, 3, 48, 80, 49, 30, 51, tier, 52, tier == 2 ? 1001 : 0, 53, -1, 54, questItem, 55, quest);
	}

	// Monster2 parameters: 22 decision time, 23 rush, 20/17 attack weights, 18/16 attack ranges, 27 defend, 44 walk,
	// 21 resume %, 33 rage charge, 34 rush time, 39 score, 37 tier (2 = boss), 38 1001 = boss stage,
	// 19 > 0: its first attack fires projectile group 35 (SpriteData.frames), from up to 150 px away (kind 25 never
	// turns: it shoots to the right).
	static short[] monster2(int cls, int x, int y, int row, int tier) {
		return monster2(cls, x, y, row, tier, 0);
	}

	static short[] monster2(int cls, int x, int y, int row, int tier, int ranged) {
		return actor(cls, 8, x, y, 120, row, 19, ranged, 22, 30, 23, 20, 24, 10, 25, 20, 26, 30, 27, 10, 33, 100, 34, 30,
			20, 50, 17, 20, 18, ranged > 0 ? 150 : 40, 16, 60, 21, 50, 44, 40, 39, 10, 37, tier, 38, tier == 2 ? 1001 : 0);
	}

	static List<short[]> fightHead(int x, int y) {
		List<short[]> l = new ArrayList<>();
		// The order of the first five actors fixes the entity indices that tracks and the later
		// comments use.
		l.add(actor(0, 12, x, y, 16, -1, 16, 2, 18, 1));    // 0 hero (always active); param 16 = facing (2 right), 18 = loot-drop template entity
		for (int k = 0; k < 4; k++) l.add(actor(4 + k, 4, 8, 8, 4, -1)); // 1-4 loot-drop templates 45/52/53/54
		return l;
	}

	static List<List<short[]>> scenes() {
		List<List<short[]>> s = new ArrayList<>();
		List<short[]> a = fightHead(48, 150);                 // stage 0 幽暗森林
		a.add(actor(3, 12, 112, 120, 32, -1, 15, 1, 16, 1, 17, 1, 18, 0)); // 5 NPC 村长, quest 1 (always active: the script waits for it)
		a.add(actor(8, 0, 200, 150, 24, -1, 15, 0));         // 6 cutscene trigger (track 0); param 15 = camera mode 0 (follow it)
		// Quest item 3 is the pet row of 狼牙, the item quest 1 asks for.
		a.add(monster3(1, 300, 150, 0, 0, 3, 1));           // 7 狼人 (20), drops 狼牙 for quest 1
		a.add(monster2(2, 380, 120, 1, 0));                  // 8 骷髅兵 (21)
		a.add(monster3(11, 440, 170, 0, 0, 3, 1));          // 9 狼人 (23)
		a.add(monster2(14, 500, 140, 1, 0, 1));              // 10 骷髅兵 (25), shoots
		a.add(monster3(12, 580, 150, 2, 2, -1, -1));        // 11 狼王 (20), boss
		a.add(actor(8, 2, 112, 120, 24, -1, 15, 0));         // 12 cutscene focus, spawned only by the script (track 1)
		a.add(actor(8, 0, 660, 150, 24, -1, 15, 1));         // 13 exit trigger behind the boss (track 2)
		s.add(a);
		List<short[]> b = fightHead(40, 150);                 // stage 1 废弃矿洞
		b.add(actor(13, 8, 220, 120, 120, 1, 15, 20, 16, 4, 17, 1)); // 5 落石 (22): waits 20, then falls (speed 4, accel 1)
		b.add(monster2(14, 300, 170, 1, 0, 1));              // 6 骷髅兵 (25), shoots
		b.add(monster3(1, 360, 140, 0, 0, -1, -1));         // 7 狼人 (20)
		// Monster row 3 is 骷髅王, the target of quest 2 ("3|1|12").
		b.add(monster2(15, 420, 150, 3, 2));                 // 8 骷髅王 (26), boss
		b.add(actor(8, 0, 460, 150, 24, -1, 15, 1));         // 9 exit trigger behind the boss (track 0)
		s.add(b);
		List<short[]> c = new ArrayList<>();                  // stage 2 world map
		c.add(actor(0, 8, 64, 160, 16, -1, 16, 2, 18, -1));  // 0 hero (hidden by the avatar)
		c.add(actor(9, 12, 64, 160, 16, -1));                // 1 avatar
		// stage nodes: 15 active, 16 title, 17 text, 18 frame, 19 quest, 20 options, 21/26/31 labels,
		// 23/28/33 quests that show an option, 24/29/34 sub-stage picked (-> ConstData.params[1])
		c.add(actor(10, 12, 128, 96, 20, -1, 15, 1, 16, 0, 17, 1, 18, 0, 19, 1, 20, 2, 21, 4, 23, 1, 24, 0,
			26, 5, 28, 3, 29, 0, 31, 4, 33, -1, 34, -1));
		c.add(actor(10, 12, 256, 96, 20, -1, 15, 1, 16, 2, 17, 3, 18, 0, 19, 2, 20, 1, 21, 6, 23, 2, 24, 1,
			26, 6, 28, -1, 29, -1, 31, 6, 33, -1, 34, -1));
		s.add(c);
		return s;
	}

	// Cut-scene tracks: {duration, entity, cue..., -1, entity, cue..., ...}; a cue = {tick, frame, x, y, flags
	// (1 face left, 2 hidden, 4 despawn unless focus, 8 stop)}. A trigger (type 51) plays the track it is in.
	// The chief's two tracks hold the hero where the entrance trigger stopped him, so that he can't walk on into the exit.
	static final int[][][] TRACKS = {
		{ hold(new int[] { 60, 6, 0, 8, 200, 150, 2, 30, 3, 200, 150, 2, 60, 8, 200, 150, 2, -1, 5, 0, 0, 112, 120, 0, 30, 1, 180, 140, 0, 60, 0, 112, 120, 0 }, 188, 150),
		  hold(new int[] { 40, 12, 0, 8, 112, 120, 2, 40, 8, 112, 120, 2, -1, 5, 0, 0, 112, 120, 0, 20, 1, 150, 120, 0, 40, 0, 112, 120, 0 }, 188, 150),
		  { 30, 13, 0, 8, 660, 150, 2, 30, 8, 660, 150, 2 } },
		{ { 30, 9, 0, 8, 460, 150, 2, 30, 8, 460, 150, 2 } },
		{} };

	// Adds the hero (entity 0) to a track with a cue at (x, y) on every tick: Actor.tickScript puts him back there each
	// frame, wherever the player's keys walked him since.
	static int[] hold(int[] track, int x, int y) {
		// Room for a -1 separator, entity 0 (Arrays.copyOf zero-fills) and one 5-int cue per tick
		// from 0 to the duration: 60 ticks add 2 + 61 x 5 = 307 ints.
		int[] t = Arrays.copyOf(track, track.length + 2 + (track[0] + 1) * 5);
		t[track.length] = -1;
		for (int k = 0; k <= track[0]; k++) {
			int at = track.length + 2 + k * 5;
			t[at] = k;
			t[at + 2] = x;
			t[at + 3] = y;
		}
		return t;
	}

	static byte[] scene(List<short[]> actors, int[][] tracks) throws IOException {
		W w = new W().s(0, -1).i(0).s(0).s(actors.size());
		// One offset more than actors; each record is 56 shorts, or 112 bytes.
		for (int k = 0; k <= actors.size(); k++) w.i(k * SLOTS * 2);
		for (short[] r : actors) for (short v : r) w.s(v);
		w.b(tracks.length);
		for (int[] t : tracks) {
			List<int[]> parts = new ArrayList<>();
			// The -1 entries split the rest of the track into parts of {entity, cues...}.
			for (int k = 1, st = 1; k <= t.length; k++)
				if (k == t.length || t[k] == -1) { parts.add(Arrays.copyOfRange(t, st, k)); st = k + 1; }
			w.s(t[0]).b(parts.size());
			for (int[] p : parts) {
				w.s(p[0]).b((p.length - 1) / 5);
				// Each cue becomes 8 bytes: short tick, byte frame, byte 0, short x, short y, byte
				// flags.
				for (int k = 1; k < p.length; k += 5) w.s(p[k]).b(p[k + 1], 0).s(p[k + 2], p[k + 3]).b(p[k + 4]);
			}
		}
		return w.bytes();
	}

	static byte[] config(int[] sceneOffsets) throws IOException {
		// The scene count comes first, then count + 1 offsets, the last one being the end of
		// scenes.bin.
		W w = new W().b(sceneOffsets.length - 1);
		for (int o : sceneOffsets) w.i(o);
		w.s(9, 10, 11, 12).s(ANIMS, 1, 3);
		// Every scene loads the same list of animations.
		for (int k = 0; k < sceneOffsets.length - 1; k++) {
			w.s(STAGE_ANIMS.length);
			for (int a : STAGE_ANIMS) w.s(a);
		}
		w.b(CLASSES.length);
		// Per class: short animation, short AI kind, then bytes 0, entry flags, 0.
		for (int[] c : CLASSES) w.s(c[0], c[1]).b(0, c[2], 0);
		return w.bytes();
	}

	// ---------------------------------------------------------------- map
	static byte[] level(int cols, int rows, boolean world) throws IOException {
		// A 16x16 tile size; stage 0's 44 columns make 704 px, enough for the exit trigger at x
		// 660, and stage 1's 32 columns make 512 px for x 460.
		W w = new W().s(cols, rows).b(16, 16, 0, 0);
		byte[] base = new byte[cols * rows], detail = new byte[cols * rows], coll = new byte[cols * rows];
		for (int y = 0; y < rows; y++)
			for (int x = 0; x < cols; x++) {
				// Fight stages are solid in the top five rows as well as at the border.
				boolean border = x == 0 || y == 0 || x == cols - 1 || y == rows - 1 || (!world && y < 5);
				base[y * cols + x] = (byte) (border ? (world ? 3 : 1) : (world ? (y == 6 || x % 8 == 4 ? 2 : 0) : (y == 9 ? 2 : 0)));
				// -1 means no detail tile, matching the fill in MapAndAnimationTest.
				detail[y * cols + x] = -1;
				coll[y * cols + x] = (byte) (border ? 12 : 0);
			}
		return w.raw(base).raw(detail).raw(coll).bytes();
	}

	static byte[] map() throws IOException {
		W w = new W().b(0).i(0);
		w.b(3);
		// Level k is the map of scene k, so the order must follow scenes().
		table(w, Arrays.asList(level(44, 15, false), level(32, 15, false), level(24, 16, true)), true);
		w.b(1);
		table(w, Arrays.asList(new W().b(1).s(0).s(0).b(4, 0, 0, 1, 0, 2, 0, 3, 0).b(4, 0, 0, 0, 1, 0, 2, 0, 3).bytes()), true);
		w.b(1);
		table(w, Arrays.asList(new W().b(0).b(0).b(0).bytes()), true);
		int[][] tiles = { { 16, 16, 0xFF2E6B2E, 1 }, { 16, 16, 0xFF505058, 1 }, { 16, 16, 0xFF8B6B3B, 1 }, { 16, 16, 0xFF2040A0, 1 } };
		return table(w, Arrays.asList(itemGroup(tiles)), true).bytes();
	}

	// ---------------------------------------------------------------- gameData.bin
	static W shorts(W w, int... v) throws IOException { w.b(v.length); return w.s(v); }

	static short[] row12(int... pairs) {
		short[] r = new short[12];
		for (int k = 0; k < pairs.length; k += 2) r[pairs[k]] = (short) pairs[k + 1];
		return r;
	}

	static W shortsArr(W w, short[] v) throws IOException { w.b(v.length); for (short x : v) w.s(x); return w; }

	static final String[] SLOT_NAMES = { "剑", "甲", "盔", "靴", "戒" };

	static byte[] gameData() throws IOException {
		W w = new W().b(0).i(0).b(0);
		w.b(12);
		for (int k = 1; k <= 12; k++) w.u(k + "级");
		w.b(0).b(0);
		// constants (rects): row -> {[0], [1], [2], [3]}
		int[][] rects = new int[84][4];
		// Must match the 220 equipment rows written below.
		rects[15][3] = 220;                                            // equipment count
		for (int k = 16; k <= 18; k++) rects[k] = new int[] { 0, 30 + 10 * (k - 16), 0, 2 + (k - 16) }; // item drop %, max drops
		for (int k = 21; k <= 24; k++) rects[k][1] = k - 21;          // shop equipment ids
		rects[25][1] = 5;                                              // purifier (pet row)
		rects[26][1] = 2;                                              // world-map stage
		for (int k = 27; k <= 58; k++) rects[k] = new int[] { 0, 50, 0, 20 }; // difficulty % raises
		rects[66][1] = 6;                                              // revive coin (pet row)
		rects[67][1] = 50;                                             // spawn chance %
		rects[68][1] = 10;                                             // exp lost on return %
		rects[69][1] = 0;                                              // portable shop set
		// Rows 71, 75, 79 and 83 point to equipment 10, 14, 18 and 22, the first row of each
		// four-row gift pack; 83 is the last row of the 84.
		for (int k = 0; k < 4; k++) rects[71 + 4 * k][1] = 10 + 4 * k;  // gift packs: first equipment row
		w.b(rects.length);
		for (int k = 0; k < rects.length; k++) w.u("r" + k).s(rects[k]);
		// units: 0-11 skills, 12-19 unused, 20-45 achievements
		String[] skills = { "战斗精通", "重斩", "旋风斩", "连击精通", "冲锋", "狂暴连击", "蓄力精通", "坚韧", "减速打击", "狂怒", "护盾", "吸血" };
		int[] passive = { 0, -1, -1, 5, -1, 6, 7, 0, -1, -1, -1, 10 };
		// Must match the 46 units written by the loop.
		w.b(46);
		for (int k = 0; k < 46; k++) {
			if (k < 12) {
				boolean act = passive[k] < 0;
				w.u(skills[k], act ? "主动技能" : "被动技能", "技能");
				w.s(32 + k, act ? 0 : 2, 1, 0, 0, 0, 50, 10, 60, act ? 10 : 0, 5, 5);
				shorts(w);
				shortsArr(w, row12(0, 1, 1, act ? 0 : passive[k], 2, 1, 3, 5, 4, k == 0 ? 2 : 0, 5, k == 7 ? 2 : 0, 6, 5, 7, 1, 11, -1));
			} else if (k < 20) {
				w.u("无", "", "").s(0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0);
				shorts(w);
				shortsArr(w, row12(11, -1));
			} else {
				int id = k - 20;
				w.u("成就" + (id + 1), "完成目标" + (id + 1), "").s(0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0);
				shorts(w);
				// forge, skill and stage-clear ones (4-7, 11, 14) pay when the game marks them, so they count to no target
				boolean marked = id >= 4 && id <= 7 || id == 11 || id == 14;
				shortsArr(w, row12(0, id, 1, id < 2 ? 3 : marked ? 0 : 5, 3, 1, 4, 100, 5, 50, 6, -1, 7, id == 1 ? 0 : -1));
			}
			w.b(0);
		}
		// equipment: 0-4 basic pieces, 5 high level, 6 cursed, 7-8 gems, 9 filler..., 10-25 gift packs, 148-166 suits, 200-203 mall texts
		w.b(220);
		for (int k = 0; k < 220; k++) {
			int slot = k % 5;
			if (k == 7 || k == 8) {
				w.u(k == 7 ? "红宝石" : "蓝宝石", "镶嵌后附加效果", "宝石");
				w.s(8 + k, 50, 1, 0, 0, 30, k - 7, 0, 8);
				shorts(w);
				shortsArr(w, row12(1, 10, 2, 5, 3, 1, 8, 50, 11, 100));
			} else if (k >= 10 && k < 26) {
				w.u("礼包" + ((k - 10) / 4 + 1), "礼包内容", "礼包");
				w.s(7, 0, 1, 0, 0, 0, 0, 0, 0);
				shorts(w);
				// Only the first row of each pack holds contents; the other three are empty.
				shortsArr(w, (k - 10) % 4 == 0 ? row12(0, 1, 1, 0, 2, 3, 3, 0, 4, slot, 5, 1) : row12());
			} else if (k >= 200 && k < 204) {
				w.u("极品套装" + (k - 199), "一套四件极品装备", "购买极品套装" + (k - 199) + ",获得四件套装装备。");
				w.s(7, 0, 1, 0, 0, 0, 0, 0, 0);
				shorts(w);
				shortsArr(w, row12());
			} else {
				// Rows 148-152 are suit 1, 153-157 suit 2, and so on up to 166 in suit 4.
				int suit = k >= 148 && k <= 166 ? (k - 143) / 5 : 0;
				// The level rises by one every 40 rows: row 120 is level 4, priced 20 + 5 x 4 =
				// 40.
				int lvl = k == 5 ? 10 : 1 + k / 40;
				String name = (suit > 0 ? "套装" + suit : k == 5 ? "精钢" : k == 6 ? "诅咒" : "普通") + SLOT_NAMES[slot];
				w.u(name, "一件" + SLOT_NAMES[slot] + "类装备", "装备");
				w.s(16 + slot, 20 + 5 * lvl, lvl, slot, 0, 0, 0, 0, 0);
				shorts(w);
				shortsArr(w, row12(1, slot == 2 ? 20 : 0, 2, suit > 0 ? 4 : k == 5 ? 3 : 1, 3, 0, 4, slot == 0 ? 5 * lvl : 0,
					5, slot == 1 ? 3 * lvl : 0, 6, slot == 3 ? 2 : 0, 7, slot == 4 ? 10 : 0, 8, 50, 9, k == 6 ? 1000 : suit, 10, 0, 11, 0));
			}
		}
		// pets / consumables: petStats [0] icon, [1] price, [7] drop type (1 potion, 2 quest item / coin, 3 box, 4 forge stone)
		String[] pets = { "小红药", "大红药", "力量药剂", "狼牙", "宝箱", "净化水", "复活币", "强化石", "攻击精炼石", "防御精炼石",
			"必杀精炼石", "闪避精炼石", "命中精炼石", "幸运符" };
		w.b(47);
		for (int k = 0; k < 47; k++) {
			String name = k < pets.length ? pets[k] : k == 46 ? "神秘宝箱" : "药水" + k;
			// Rows 3 and 6 are quest items or coins, 4 and 46 boxes, 7-13 forge stones, and the
			// rest potions.
			int type = k == 3 || k == 6 ? 2 : k == 4 || k == 46 ? 3 : k >= 7 && k <= 13 ? 4 : 1;
			w.u(name, name + "的说明", type == 1 ? "药品" : type == 2 ? "任务物品" : type == 3 ? "宝箱" : "锻造材料");
			w.s(k % 15, 10 + k, 1, 0, 0, 0, 0, type);
			short[] p = type == 1 ? row12(0, k == 0 ? 30 : 0, 2, k == 1 ? 300 : k > 13 ? 50 : 0, 4, k == 2 ? 2 : 0, 8, 100)
				: type == 3 ? row12(0, k == 46 ? 1 : 0, 8, 20) : type == 4 ? row12(0, k - 7, 2, 100, 8, 30, 9, k == 13 ? 10 : 0, 11, 100)
				: row12(8, 10);
			shortsArr(w, p);
			w.b(0);
		}
		w.b(0);                                                        // buffs
		// skills table: row 0 = hero growth, levelStats[stat] = cubic coefficients x100
		w.b(1).u("成长", "人物成长").s(new int[15]).s(12);
		int[][] grow = new int[12][4];
		grow[1] = new int[] { 0, 0, 2000, 10000 };   // max HP
		grow[3] = new int[] { 0, 0, 0, 10000 };      // max rage
		grow[4] = new int[] { 0, 0, 300, 1000 };     // attack
		grow[5] = new int[] { 0, 0, 100, 300 };      // defence
		grow[6] = new int[] { 0, 0, 0, 500 };        // dodge
		grow[7] = new int[] { 0, 0, 0, 5000 };       // crit (0.1 %)
		grow[10] = new int[] { 0, 0, 0, 9000 };      // hit
		grow[11] = new int[] { 0, 2000, 3000, 0 };   // exp to next level
		for (int[] g : grow) w.s(g);
		w.s(0, 0, 0, 0, 0).s(0).b(0);
		// sets: 0 shop and common drops, 1 boss drops
		int[][][] sets = { { { 0, 1, 2, 3, 4, 7, 8 }, { 0, 1, 2, 4, 7, 8, 13 } }, { { 5, 6, 148, 149, 150, 151 }, { 1, 7, 46 } } };
		w.b(sets.length);
		for (int[][] set : sets) {
			w.u("掉落", "").s(0, 0).s(0).s(set[0].length).s(set[0]).s(set[1].length).s(set[1]);
		}
		// monsters: itemStats [2] gold, [3] buff rate, [4] buff slot, [6] threshold slot, [7] gold drop %, [11/13/15] drop set
		// monsterStats [0] hp, [4] atk, [5] def, [6] dodge, [7] crit, [8] drop set base, [10] hit, [11] exp
		String[] mons = { "狼人", "骷髅兵", "狼王", "骷髅王" };
		int[][] ms = { { 60, 0, 0, 0, 8, 2, 5, 20, 0, 0, 80, 20 }, { 80, 0, 0, 0, 10, 3, 5, 20, 0, 0, 80, 25 },
			{ 400, 0, 0, 0, 15, 5, 5, 50, 1, 0, 90, 150 }, { 500, 0, 0, 0, 18, 6, 5, 50, 1, 0, 90, 200 } };
		w.b(mons.length);
		for (int k = 0; k < mons.length; k++) {
			w.u(mons[k], mons[k] + "的说明").s(0, 0, 10 + 5 * k, 0, -1, 0, -1, 60, 0, 0, 0, 0, 0, 0, 0, 0);
			shorts(w);
			shorts(w, ms[k]);
		}
		return w.bytes();
	}

	// ---------------------------------------------------------------- texts
	static byte[] strings() throws IOException {
		String[][] blocks = {
			{ "勇士", "村长", "狼人", "骷髅兵", "狼王", "骷髅王", "游戏已保存!", "按5键攻击" },
			{ "幽暗森林", "森林中出没着狼人,村长请你前去查看。", "废弃矿洞", "矿洞深处传来骷髅的声音。", "森林小径", "狼王巢穴",
				"矿洞入口", "按5键进入关卡", "击败头领可获得宝箱" },
			{ "按*键进入商城", "按0键打开小地图", "击败头领可以获得宝箱", "血量低时会自动喝药" } };
		W w = new W().s(2);
		List<byte[]> bs = new ArrayList<>();
		// Each block is a short string count and UTF strings; the lengths of all blocks come
		// before their bytes.
		for (String[] b : blocks) { W x = new W().s(b.length); for (String s : b) x.u(s); bs.add(x.bytes()); }
		for (byte[] b : bs) w.i(b.length);
		for (byte[] b : bs) w.raw(b);
		return w.bytes();
	}

	static byte[] choices() throws IOException {
		W w = new W().s(1).i(0, 0);
		w.s(0).u("你愿意帮助村长吗?").s(2).s(0).u("愿意").s(0).u("不愿意");
		return w.bytes();
	}

	static byte[] styles() throws IOException {
		return new W().s(4).s(0, 0, 0).s(1, 1, 0).s(2, 2, 0).s(3, 0, 0).bytes();
	}

	// QuestTable.load: short n; n x {byte id; byte type (0 main, 1 side); UTF title, description, hint ("item|need"),
	// extra ("monster row|need|variable"); 2 x (byte 1, short 7 exp / 14 gold, byte, short value); 2 x (byte 1, short id, short count)}
	static byte[] quests() throws IOException {
		W w = new W().s(3);
		// Hint "3|3": pet row 3 (狼牙), three of them.
		w.b(1, 0).u("村长的请求", "村长请你去幽暗森林收集3颗狼牙。", "3|3", "");
		w.b(1).s(7).b(0).s(100).b(1).s(14).b(0).s(200).b(1).s(0, 3).b(1).s(0, 1);
		w.b(2, 0).u("矿洞探险", "去废弃矿洞击败骷髅王。", "", "3|1|12");
		w.b(1).s(7).b(0).s(300).b(1).s(14).b(0).s(500).b(0).b(0);
		// Extra "0|3|11": monster row 0 (狼人), three kills.
		w.b(3, 1).u("清理狼群", "击败3只狼人。", "", "0|3|11");
		w.b(1).s(14).b(0).s(100).b(0).b(1).s(1, 2).b(0);
		return w.bytes();
	}

	// SmallMap type 102: cell size; nodes (index = stage) {4 ints, x, y, neighbours, ids, boolean, values}; areas.
	static byte[] smallMap() throws IOException {
		W w = new W().s(102).i(48, 36, 0, 2);
		w.i(0, 0, 0, 0).i(0, 0).i(1, 1).i(0).writeBoolean(false);
		w.i(1, 2);
		w.i(0, 0, 0, 0).i(2, 0).i(0).i(0).writeBoolean(false);
		w.i(1, 3);
		return w.i(1).i(0, 0, 2, 0).i(2, 0, 1).i(0).bytes();
	}

	static void text(String name, String s) throws IOException {
		// Written as GBK bytes, so the reader must decode them as GBK.
		save(name, s.getBytes("GBK"));
	}

	public static void main(String[] args) throws Exception {
		new File(OUT).mkdirs();
		List<List<short[]>> sc = scenes();
		W all = new W();
		int[] offs = new int[sc.size() + 1];
		// Scenes are written back to back, and offs records where each one starts plus the end;
		// config needs these, so it is written after.
		for (int k = 0; k < sc.size(); k++) { offs[k] = all.size(); all.raw(scene(sc.get(k), TRACKS[k])); }
		offs[sc.size()] = all.size();
		save("scenes.bin", all.bytes());
		save("config.bin", config(offs));
		save("map.bin", map());
		save("animation.bin", animations());
		save("caption.bin", captions());
		save("sprite.bin", sprites());
		save("gameData.bin", gameData());
		save("string.bin", strings());
		save("choice.bin", choices());
		save("CSS.bin", styles());
		save("quest.bin", quests());
		save("SmallMapInfo.bin", smallMap());
		text("heroinfo.txt", "勇士的故事|很久以前,黑暗降临大地。|勇士踏上了旅程。");
		text("levelend.txt", "狼王倒下了。|森林重归宁静。|新的冒险在等待着你。");
		image("shopUP", 16, 10, 0xFFE0C060);
		image("showDown", 16, 10, 0xFFE0C060);
		// Half-transparent black: alpha 0x80.
		image("cd", 48, 48, 0x80000000);
	}
}
