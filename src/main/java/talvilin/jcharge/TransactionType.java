/*
 * Integer codes 0 to 6 for the kinds of transaction, passed around as transactionType.
 */
package talvilin.jcharge;

public class TransactionType {
  
  public static final int SALES = 0;
  public static final int CREDIT = 1;
  public static final int AUTH = 2;
  public static final int POSTAUTH = 3;
  public static final int CHECK = 4;
  public static final int CAPTURE = 5;
  public static final int VOID = 6;

}
