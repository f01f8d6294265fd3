/*
 * Callbacks a transaction screen provides: start a manual, swiped or new entry, receive the
 * outcome, and close.
 */
package talvilin.jcharge;

public interface TransactionInterface {

  public void manualTransaction();
  public void swipeTransaction();
  public void newTransaction();
  public void transactionCompletedSuccessfully(TalviLinTransaction tran);
  public void transactionCompletedWithErrors(TalviLinTransaction tran);
  public void transactionException(Exception ex);
  public void close();
  
}
