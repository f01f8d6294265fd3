/*
 * Keeps an in-memory list of transactions under one key string; callers add, read and remove
 * entries by position. getAllTransactions returns the live list itself, so changes made through it
 * show up here. Serializing an instance needs every stored transaction to be serializable.
 */
package talvilin.jcharge;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Stores the transactions performed with a particular
 * database key.
 */
public class TransactionDatabase implements Serializable
{
    /**
     * Public and writable, so it can change after construction.
     */
    public String key;
    /**
     * Our list of transactions that our transactionDatabase pertains to.
     */
    private ArrayList transaction = new ArrayList();

    /**
     * Constructor.
     *
     * @param key Database key for this transactionDatabase.
     */
    public TransactionDatabase(String key)
    {
        this.key = key;
    }

    /**
     * Adds this transaction to the list.
     *
     * @param txn The transaction to add.
     */
    public void addTransaction(TalviLinTransaction txn)
    {
        transaction.add(txn);
    }

    /**
     * Returns a list of all the transactions associated with this database.
     * @see TalviLinTransaction
     */
    public ArrayList getAllTransactions(){
      return transaction;
    }

    /**
     * Retrieves the specified transaction at the specified place.
     * @param index The index of the transaction to get.
     * @see TalviLinTransaction
     */
    public TalviLinTransaction getTransaction(int index)
    {
      // An index outside 0 to size-1 throws IndexOutOfBoundsException; an element that is not a
      // TalviLinTransaction, added through the live list, throws ClassCastException.
      return (TalviLinTransaction) transaction.get(index);
    }

    /**
     * Deletes a particular transaction from the list.
     *
     * @param index The location of the transaction in the Arraylist.
     */
    public void removeTransaction(int index)
    {
        // Later entries shift down: removing index 1 of three moves the old index 2 to index 1.
        transaction.remove(index);
    }
}
