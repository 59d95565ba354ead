/*
 * Loads a whole text resource into the public text field when constructed.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;

public final class TextReader {
    public String text;

    // Reads the whole resource /bin/<name> in the given encoding.
    public TextReader(final String name, final String encoding) {
        final StringBuffer sb = new StringBuffer();
        try {
            final InputStream in = this.getClass().getResourceAsStream("/bin/" + name);
            final InputStreamReader reader = new InputStreamReader(in, encoding);
            int c;
            while ((c = reader.read()) != -1) {
                sb.append((char)c);
            }
            reader.close();
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        this.text = sb.toString();
    }
}
