/*
 * A build-time tool that collects every character the game can show. It renders each one with a
 * desktop font into a 12 px image and packs the pixels into one-bit rows. Characters come from
 * ASCII, from Java literals found by literals, and from resource files, and the TreeSet removes
 * duplicates. All codes are written before any bitmap, and each bitmap is height times
 * bytes-per-row long, so glyph i's bitmap sits at a fixed offset after the table.
 */
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Stream;

/**
 * Writes src/main/resources/bin/font.bin, the fixed-width 12 px font PixelFont reads:
 * byte height, short count, count sorted (as signed short) char codes, then per glyph
 * height rows of ceil(height/8) bytes, MSB = left pixel. Chars below 127 are height/2+1 wide.
 * The glyph set is printable ASCII plus every char in the string and char literals of the
 * .java sources (src/main/java, tools) and in the text resources under src/main/resources/bin
 * (.txt read as UTF-8, or as GBK when not valid UTF-8; other non-image files scanned as UTF-8).
 * Run from the project root: java tools/MakeFont.java   (needs fonts-wqy-zenhei)
 */
public class MakeFont {
    static final int H = 12;

    public static void main(String[] args) throws Exception {
        TreeSet<Character> chars = new TreeSet<>();
        for (char c = 32; c < 127; c++) chars.add(c);
        for (String dir : new String[] { "src/main/java", "tools" }) {
            try (Stream<Path> s = Files.walk(Paths.get(dir))) {
                for (Path p : (Iterable<Path>) s.filter(f -> f.toString().endsWith(".java"))::iterator) {
                    literals(new String(Files.readAllBytes(p), StandardCharsets.UTF_8), chars);
                }
            }
        }
        try (Stream<Path> s = Files.walk(Paths.get("src/main/resources/bin"))) {
            for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                String n = p.getFileName().toString();
                // Images, MIDI and the font output itself are skipped so their binary bytes add no
                // characters.
                if (n.endsWith(".png") || n.endsWith(".mid") || n.equals("font.bin")) continue;
                byte[] b = Files.readAllBytes(p);
                String t = new String(b, StandardCharsets.UTF_8);
                if (n.endsWith(".txt")) {
                    try {
                        // A strict decoder throws on invalid UTF-8, where new String would
                        // substitute U+FFFD; that throw is what triggers the GBK retry.
                        t = StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(b)).toString();
                    } catch (java.nio.charset.CharacterCodingException e) {
                        t = new String(b, Charset.forName("GBK"));
                    }
                }
                for (char c : t.toCharArray()) {
                    // From resources, only chars from U+2000 up are kept, and U+FFFD and lone
                    // surrogate halves are dropped.
                    if (c >= 0x2000 && c != 0xFFFD && !Character.isSurrogate(c)) chars.add(c);
                }
            }
        }
        List<Character> list = new ArrayList<>(chars);
        // Comparing as signed shorts puts chars from U+8000 up before ASCII; for example, U+9F99
        // becomes -24679.
        list.sort((a, b) -> Short.compare((short) (char) a, (short) (char) b));

        Font font = new Font("WenQuanYi Zen Hei Sharp", Font.PLAIN, H);
        BufferedImage img = new BufferedImage(H, H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(font);
        int ascent = g.getFontMetrics().getAscent();
        int descent = g.getFontMetrics().getDescent();
        // The baseline centres ascent plus descent in the cell and keeps at least 1 px below it.
        // For example, ascent 11 and descent 3 give (12-14)/2+3 = 2, so base is 10.
        int base = H - Math.max(1, (H - (ascent + descent)) / 2 + descent);
        // Bytes per row round up: 12 px needs 11/8+1 = 2 bytes.
        int bpr = (H - 1) / 8 + 1;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream("src/main/resources/bin/font.bin"))) {
            out.writeByte(H);
            out.writeShort(list.size());
            for (char c : list) out.writeShort(c);
            for (char c : list) {
                g.setColor(java.awt.Color.BLACK);
                // The image is cleared to black before each glyph, since drawString only adds
                // white pixels.
                g.fillRect(0, 0, H, H);
                g.setColor(java.awt.Color.WHITE);
                int w = c < 127 ? (H >> 1) + 1 : H;
                // Centres the glyph in its cell width; a glyph wider than the cell gets a negative
                // offset, which is clamped to 0.
                int x = (w - g.getFontMetrics().charWidth(c)) / 2;
                g.drawString(String.valueOf(c), Math.max(0, x), base);
                for (int y = 0; y < H; y++) {
                    byte[] row = new byte[bpr];
                    for (int i = 0; i < w; i++) {
                        // Only the first w columns are tested, so bits past w stay 0. A pixel
                        // counts as set when its blue byte is over 127.
                        if ((img.getRGB(i, y) & 0xFF) > 127) row[i >> 3] |= 0x80 >> (i & 7);
                    }
                    out.write(row);
                }
            }
        }
        System.out.println("font.bin: " + list.size() + " glyphs");
    }

    // Adds the chars of every string and char literal (comments skipped, escapes decoded).
    static void literals(String src, TreeSet<Character> chars) {
        int i = 0, n = src.length();
        while (i < n) {
            char c = src.charAt(i);
            if (c == '/' && i + 1 < n && src.charAt(i + 1) == '/') {
                while (i < n && src.charAt(i) != '\n') i++;
            } else if (c == '/' && i + 1 < n && src.charAt(i + 1) == '*') {
                // An unclosed block comment skips to the end of the source.
                int e = src.indexOf("*/", i + 2);
                i = e < 0 ? n : e + 2;
            } else if (c == '"' || c == '\'') {
                i++;
                while (i < n && src.charAt(i) != c) {
                    char d = src.charAt(i++);
                    if (d == '\\') {
                        char e = src.charAt(i++);
                        if (e == 'u') {
                            while (src.charAt(i) == 'u') i++;
                            d = (char) Integer.parseInt(src.substring(i, i + 4), 16);
                            i += 4;
                        } else {
                            // Other escapes are dropped, but the escaped char is consumed here, so
                            // \" does not end the literal.
                            continue;
                        }
                    }
                    if (d >= 32) chars.add(d);
                }
                i++;
            } else {
                i++;
            }
        }
    }
}
