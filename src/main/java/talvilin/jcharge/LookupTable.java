package talvilin.jcharge;

import java.util.HashMap;

/**
 * The name/value pairs of a gateway reply, as CgiParser reads them.
 */
public class LookupTable extends HashMap {

	/** @return the value stored under name, or null when the reply had no such name. */
	public String getValue(String name) {
		return (String) get(name);
	}
}
