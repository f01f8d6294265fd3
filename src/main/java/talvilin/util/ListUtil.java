/*
 * Treats a delimited string as a list: it tokenizes the string into an ArrayList, edits or
 * searches that list, and joins it back. Every edit therefore normalizes the input, because
 * tokenizing drops empty items and joining inserts the full delimiter string. Exceptions are
 * printed and turned into a fallback result instead of being thrown.
 */
package talvilin.util;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 *	A ListUtil object handles various list functions...
 *  <br>
 * 
 */
public class ListUtil {

	/**
	 * Parse a list comma delimited list, and return an ArrayList.
	 * 
	 * @param delimList
	 *            comma delimited list
	 * @return ArrayList representation of delimList.
	 */
	public static ArrayList parseList(String delimList) {
		return parseList(delimList, ",");
	}

	/**
	 * Parse a list <code>delim</code> delimited list, and return an ArrayList.
	 * 
	 * @param delimList
	 *            <code>delim</code> delimited list.
	 * @param delim
	 *            delimiter.
	 * @return ArrayList representation of delimList.
	 */
	public static ArrayList parseList(String delimList, String delim) {
		ArrayList list = new ArrayList();
	
		try {
			// StringTokenizer treats delim as a set of single characters and skips empty tokens,
			// so "a,,b" yields [a, b] and a delim of ",;" splits on either character.
			StringTokenizer st = new StringTokenizer(delimList, delim);
			while (st.hasMoreTokens()) {
				list.add(st.nextToken());
			}
		} catch (Exception ex) {
			// A null delimList makes the tokenizer throw; the stack trace is printed and an empty
			// list is returned.
			ex.printStackTrace();
		}

		// Only trims capacity; the contents are unchanged.
		list.trimToSize();

		return list;
	}

	/**
	 * Determines if <code>item</code> is in <code>delimList</code>
	 * 
	 * @param item
	 *            item to search for in <code>delimList</code>.
	 * @param delimList
	 *            <code>,</code>-delimited list.
	 * @return true if item found in list (case sensitive) <br>
	 *         false if item not found in list or exception occurs.
	 */
	public static boolean isItemInList(String item, String delimList) {
		return isItemInList(item, delimList, ",");
	}

	/**
	 * Determines if <code>item</code> is in <code>delimList</code>
	 * 
	 * @param item
	 *            item to search for in <code>delimList</code>.
	 * @param delimList
	 *            <code>delim</code>-delimited list.
	 * @param delim
	 *            delimiter.
	 * @return true if item found in list (case sensitive) <br>
	 *         false if item not found in list or exception occurs.
	 */
	public static boolean isItemInList(
			String item, String delimList, String delim) {
		
		try {
			ArrayList list = parseList(delimList, delim);
			// Comparison uses equals on whole tokens with no trimming, so "b" is found in "a,b"
			// but not in "a, b".
			return list.contains(item);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * Adds an item to <code>delimList</code>. Assumes <code>,</code>
	 * delimited list. If item is already in list, item will not be added to the
	 * list.
	 * 
	 * @param item
	 *            item to add to <code>delim</code>-delimited list.
	 * @param delimList
	 *            comma-delimited list
	 * @return the new comma-delimited list.
	 */

	public static String addItemToList(String item, String delimList) {
		return addItemToList(item, delimList, ",");
	}

	/**
	 * Adds an item to <code>delimList</code>. Assumes <code>delim</code>
	 * delimited list. If item is already in list, item will not be added to the
	 * list.
	 * 
	 * @param item
	 *            item to add to <code>delim</code>-delimited list.
	 * @param delimList
	 *            <code>delim</code>-delimited list
	 * @param delim
	 *            delimiter.
	 * @return the new <code>delim</code>-delimited list.
	 */
	public static String addItemToList(String item, String delimList, String delim) {
		return addItemToList(item, delimList, delim, false);
	}

	/**
	 * Adds an item to <code>delimList</code>. Assumes <code>delim</code>
	 * delimited list. Allows duplicates.
	 * 
	 * @param item
	 *            item to add to <code>delim</code>-delimited list.
	 * @param delimList
	 *            <code>delim</code>-delimited list
	 * @param delim
	 *            delimiter.
	 * @param allowDuplicate
	 *            boolean to allow duplication. If true, duplicates are allowed.
	 *            If false, duplicates are not allowed.
	 * @return the new <code>delim</code>-delimited list.
	 */
	public static String addItemToList(
			String item, String delimList, String delim, boolean allowDuplicate) {
		
		String finalDelimList = "";
		try {
			ArrayList list = parseList(delimList, delim);
			// The duplicate check uses the same exact-match contains; with allowDuplicate false,
			// adding "b" to "a,b" returns "a,b" unchanged.
			if (allowDuplicate || (list.contains(item) == false)) {
				list.add(item);
			}
			list.trimToSize();
			// Rejoining normalizes the list: adding "c" to "a,,b" gives "a,b,c".
			finalDelimList = getDelimList(list, delim);
		} catch (Exception ex) {
			// Reached only if the list work throws, in which case the input is returned unchanged.
			finalDelimList = delimList;
			ex.printStackTrace();
		}
		return finalDelimList;
	}

	/**
	 * Removes an item from <code>delimList</code>. Assumes <code>,</code>
	 * delimited list.
	 * 
	 * @param item
	 *            item to remove to <code>delim</code>-delimited list.
	 * @param delimList
	 *            <code>,</code>-delimited list
	 * @return the new <code>,</code>-delimited list.
	 */

	public static String removeItemFromList(String item, String delimList) {
		return removeItemFromList(item, delimList, ",");
	}

	/**
	 * Removes an item from <code>delimList</code>. Assumes <code>delim</code>
	 * delimited list.
	 * 
	 * @param item
	 *            item to remove to <code>delim</code>-delimited list.
	 * @param delimList
	 *            <code>delim</code>-delimited list
	 * @param delim
	 *            delimiter.
	 * @return the new <code>delim</code>-delimited list.
	 */
	public static String removeItemFromList(
			String item, String delimList, String delim) {
		
		String finalDelimList = "";
		try {
			ArrayList list = parseList(delimList, delim);
			// ArrayList.remove(Object) drops only the first equal element, so removing "a" from
			// "a,b,a" gives "b,a".
			list.remove(item);
			list.trimToSize();
			finalDelimList = getDelimList(list, delim);
		} catch (Exception ex) {
			finalDelimList = delimList;
			ex.printStackTrace();
		}
		return finalDelimList;
	}

	/**
	 * Converts <code>list</code> to <code>,</code>-delimited list.
	 * 
	 * @param list
	 *            ArrayList to convert to list.
	 * @return <code>,</code>-delimited list. <br>
	 *         <code>""</code> if list is null or if exception occurrs.
	 */
	public static String getDelimList(ArrayList list) {
		return getDelimList(list, ",");
	}

	/**
	 * Converts <code>list</code> to <code>delim</code>-delimited list.
	 * 
	 * @param list
	 *            ArrayList to convert to list.
	 * @param delim
	 * 			delimiter.
	 * @return delim-delimited list. <br>
	 *         <code>""</code> if list is null or if exception occurrs.
	 */
	public static String getDelimList(ArrayList list, String delim) {
		String delimList = "";
		try {
			for (int i = 0; i < list.size(); i++) {
				// Elements are appended by string conversion, so a null element becomes "null".
				delimList += list.get(i);
	
				// The delimiter goes only between elements, so [a, b, c] joins as "a,b,c". A
				// multi-character delim is inserted whole, so parsing "a;b" with ",;" and
				// rejoining gives "a,;b".
				if (i < list.size() - 1) {
					delimList += delim;
				}
			}
			return delimList;
		} catch (Exception ex) {
			// A null list throws NullPointerException at size(), and "" is returned.
			ex.printStackTrace();
		}
		return delimList;
	}

	/**
	 * 
	 * Test method.
	 * 
	 * @param args
	 * 
	 */
	public static void main(String[] args) {
		
	}

}
