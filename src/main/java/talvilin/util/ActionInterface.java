/*
 * Callback pair that reports either successful completion or an error message.
 */
package talvilin.util;

public interface ActionInterface {
	public void done();
	public void error(String message);
}
