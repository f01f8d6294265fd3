/*
 * Declares a public class with only an empty constructor and no members.
 */
package talvilin.jcharge;

public class Prefs {

  public Prefs() {
  }
}
