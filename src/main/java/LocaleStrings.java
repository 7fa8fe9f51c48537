import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet's strings, read from a resource of "key=value" lines; a missing resource throws, so
 * the caller can fall back to another.
 */
public class LocaleStrings {

	private Hashtable strings = new Hashtable();

	public LocaleStrings (MIDlet midlet, String name) throws IOException {
		InputStream is = midlet.getClass().getResourceAsStream( name );
		if (is == null)
			throw new IOException( name );
		InputStreamReader reader = new InputStreamReader( is, "UTF-8" );
		StringBuffer line = new StringBuffer();
		int c;
		do {
			c = reader.read();
			// End of stream also ends a line, so a last line without a newline still counts;
			// dropping \r makes CRLF files read alike.
			if (c == -1 || c == '\n') {
				addLine( line.toString() );
				line.setLength( 0 );
			} else if (c != '\r') {
				line.append( (char) c );
			}
		} while (c != -1);
		reader.close();
	}

	private void addLine (String line) {
		int eq = line.indexOf( '=' );
		// eq > 0 skips lines without '=' and lines with an empty key; the value may itself hold
		// '='.
		if (eq > 0)
			strings.put( line.substring( 0, eq ), line.substring( eq + 1 ) );
	}

	public String getString (String key) {
		// An unknown key gives null.
		return (String) strings.get( key );
	}
}
