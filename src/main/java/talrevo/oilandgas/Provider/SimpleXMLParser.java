/*
 * Pulls records out of an XML document at a URL with a streaming pull parser. parseData walks the
 * events once. An opening tag with the wanted name starts a table seeded with its attributes. Each
 * direct child's text is gathered until that child closes and is stored under the child's name.
 * The record's closing tag adds the table to the results, which build up across calls and are
 * returned as the live list.
 */
package talrevo.oilandgas.Provider;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads an XML document and collects one table for each element of a given name: the element's
 * attributes, and the text of each of its child elements by the child's name.
 */
public class SimpleXMLParser {
	private ArrayList<Hashtable<String, String>> c_alResults = new ArrayList<Hashtable<String, String>>();
	
	/**
	 * An unreachable URL or a broken document is logged, and leaves the elements read so far.
	 */
	public void parseData(URL url, String strTag) {
		InputStream is = null;
		try {
			is = url.openStream();
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser work it out from the document's declaration or its
			// bytes.
			parser.setInput(is, null);
			
			Hashtable<String, String> hElement = null;
			int intElementDepth = 0;
			String strChild = null;
			StringBuilder sbChildText = new StringBuilder();
			
			for (int intEvent = parser.getEventType(); intEvent != XmlPullParser.END_DOCUMENT; intEvent = parser.next()) {
				if (intEvent == XmlPullParser.START_TAG) {
					// A record starts only when none is open, so a same-named element inside a
					// record is treated as an ordinary child, or ignored if it sits deeper.
					if (hElement == null && parser.getName().equals(strTag)) {
						hElement = new Hashtable<String, String>();
						intElementDepth = parser.getDepth();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							hElement.put(parser.getAttributeName(i), parser.getAttributeValue(i));
						}
					} else if (hElement != null && parser.getDepth() == intElementDepth + 1) {
						strChild = parser.getName();
						sbChildText.setLength(0);
					}
				} else if (intEvent == XmlPullParser.TEXT && strChild != null) {
					sbChildText.append(parser.getText());
				} else if (intEvent == XmlPullParser.END_TAG && hElement != null) {
					// The pull parser reports the same depth at an end tag as at its start tag,
					// which is how the record's closing is told apart from a child's.
					if (parser.getDepth() == intElementDepth) {
						c_alResults.add(hElement);
						hElement = null;
					} else if (parser.getDepth() == intElementDepth + 1) {
						// Text is trimmed, and a repeated child name overwrites the earlier value,
						// so of two phone children only the last is kept.
						hElement.put(strChild, sbChildText.toString().trim());
						strChild = null;
					}
				}
			}
		} catch (Exception e) {
			// Any failure is logged and swallowed, and a record still open at that moment is
			// dropped because it never reached its closing tag.
			Log.e("SimpleXMLParser", "Failed reading " + url, e);
		} finally {
			// is is null only when openStream failed, in which case there is nothing to close.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					Log.e("SimpleXMLParser", e.toString());
				}
			}
		}
	}
	
	public ArrayList<Hashtable<String, String>> getResults() {
		return c_alResults;
	}
}
