package talvilin.jcharge;

import java.util.StringTokenizer;

/**
 * Splits a reply such as "UMstatus=Approved&UMrefNum=123" into a LookupTable, URL-decoding each
 * value. A pair without a separator is stored with an empty value.
 */
public class CgiParser {

	private String text;
	private String pairSeparator;
	private String nameValueSeparator;

	public CgiParser(String text, String pairSeparator, String nameValueSeparator) {
		this.text = text;
		this.pairSeparator = pairSeparator;
		this.nameValueSeparator = nameValueSeparator;
	}

	public LookupTable parse() {
		LookupTable table = new LookupTable();
		StringTokenizer st = new StringTokenizer(text.trim(), pairSeparator);
		while (st.hasMoreTokens()) {
			String pair = st.nextToken();
			int i = pair.indexOf(nameValueSeparator);
			if (i < 0) {
				table.put(pair, "");
			} else {
				table.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + nameValueSeparator.length())));
			}
		}
		return table;
	}
}
