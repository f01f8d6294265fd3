/*
 * Stores transaction history as one serialized TransactionDatabase file per key, in a folder under
 * the working directory. Each add or prune loads the whole database, changes it and writes the
 * whole file back. Card numbers are masked before they are stored, and entries older than
 * TRANS_HISTORY days can be removed.
 */
package talvilin.jcharge;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class TransactionHistoryManager {
  
  static String path = System.getProperty("user.dir") + System.getProperty("file.separator") + "ePayCharge" + System.getProperty("file.separator") + "TransactionHistory";
  /**
   * Retention period in days. It is a long, so the millisecond product in removeOldTransaction is
   * computed without int overflow.
   */
  public static long TRANS_HISTORY = 90;
  
  static {
    // Runs once when the class loads, so the folder exists before any save.
    try {
      File f = new File(path);
      if(!f.exists()) {
        f.mkdirs();
      }
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }
  
  public static TransactionDatabase loadTransactionDatabase(String key) {
    TransactionDatabase tnDb = null;
    try {
      // The file is named "txn_" followed by the key.
      File f = new File(path + System.getProperty("file.separator") + "txn_" + key);
      if(f.exists()) {
        ObjectInputStream s = new ObjectInputStream(new FileInputStream(f));
        tnDb = (TransactionDatabase) s.readObject();
        s.close();
      }
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    // A missing file or any read error gives a new empty database, so callers never get null.
    if(tnDb == null) {
      tnDb = new TransactionDatabase(key);
    }
    
    return tnDb;
  }
  
  public static void saveTransactionDatabase(TransactionDatabase tnDb) {
    try {
      File f = new File(path + System.getProperty("file.separator") + "txn_" + tnDb.key);
      // Overwrites any earlier file for the same key.
      ObjectOutputStream s = new ObjectOutputStream(new FileOutputStream(f));
      s.writeObject(tnDb);
      s.flush();
      s.close();
    } catch(Exception ex) {
      ex.printStackTrace();
    }

  }
  
  public static void addTransaction(String key, TalviLinTransaction tn) {
    TransactionDatabase db = loadTransactionDatabase(key);
    tn.username = Login.getUser();
    //Get last 4 digit of CC No.
    String cc = tn.card;
    if (tn.card == null) {
      cc = "";
    } else if(tn.card.length() > 4) {
      cc = tn.card.substring(tn.card.length() - 4, tn.card.length());
    }
    //Mask card number for storage
    try {
      // Keeps the first character, twelve '#' and the last four digits. For example,
      // "4111111111111111" becomes "4############1111", and "1234" becomes "1############1234".
      tn.card = tn.card.charAt(0) + "############" + cc;
    } catch (Exception ex) {
      // Reached when the card is null or empty; charAt throws, and only the mask and cc (empty for
      // null) are stored.
      tn.card = "############" + cc;
    }
    db.addTransaction(tn);
    // Every add rewrites the whole file.
    saveTransactionDatabase(db);
  }

  public static void removeOldTransaction(String key) {
    try {
      TransactionDatabase db = loadTransactionDatabase(key);
      ArrayList transList = db.getAllTransactions();
      Date current = new Date();
    
      for(int i=0;i<transList.size();i++) {
        TalviLinTransaction tn = (TalviLinTransaction) transList.get(i);
        if(tn.transactionTime == null) continue; // no reply was parsed: no date to age by
        System.out.println("Diff:" + (current.getTime() - tn.transactionTime.getTime()));
        System.out.println("Trans:" + (TRANS_HISTORY * 24 * 60 * 60 * 1000));
        // With 90 days the limit is 90*24*60*60*1000 = 7,776,000,000 ms, which is larger than an
        // int can hold.
        if((current.getTime() - tn.transactionTime.getTime()) > TRANS_HISTORY * 24 * 60 * 60 * 1000) {
          transList.remove(i);
          // Steps back after a removal, so the element that moved into slot i is not skipped.
          i--;
        }
      }
      saveTransactionDatabase(db);
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }
}
