/*
 * STAND-IN for the JavaPOS POSPrinter device control and the Star TSP100 behind it, which are not
 * served here. Only the members StarPrinter calls. The device name it answers to is the system
 * property talvilin.starprinter.name (default "Star TSP100 Cutter (TSP143)_1"); any other name
 * fails like an unregistered service. Each printed receipt is appended as plain text, escape
 * sequences removed, to the file named by talvilin.starprinter.file (default star-receipt.txt in
 * the working directory).
 */
package jpos;

import java.io.FileWriter;

import jpos.events.ErrorListener;
import jpos.events.OutputCompleteListener;

public class POSPrinter {
	private boolean opened;
	private boolean inTransaction;
	private int outputID;
	private StringBuilder receipt = new StringBuilder();

	public void addErrorListener(ErrorListener listener) {
	}

	public void addOutputCompleteListener(OutputCompleteListener listener) {
	}

	public void open(String logicalName) throws JposException {
		if (!logicalName.equals(System.getProperty("talvilin.starprinter.name", "Star TSP100 Cutter (TSP143)_1"))) {
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "Service does not exist in loaded JCL registry");
		}
		opened = true;
	}

	public void claim(int timeout) throws JposException {
		checkOpened();
	}

	public void setDeviceEnabled(boolean enabled) throws JposException {
		checkOpened();
	}

	public void setAsyncMode(boolean async) throws JposException {
		checkOpened();
	}

	public void setMapMode(int mode) throws JposException {
		checkOpened();
	}

	public boolean getCoverOpen() throws JposException {
		checkOpened();
		return false;
	}

	public boolean getRecEmpty() throws JposException {
		checkOpened();
		return false;
	}

	public boolean getCapRecBarCode() throws JposException {
		return false;
	}

	public boolean getCapRecBitmap() throws JposException {
		return false;
	}

	public int getOutputID() throws JposException {
		return outputID;
	}

	public void printNormal(int station, String data) throws JposException {
		checkOpened();
		receipt.append(data.replaceAll("\u001b\\|[0-9]*[a-z]*[A-Z]", ""));
		if (!inTransaction) {
			flush();
		}
	}

	public void printBarCode(int station, String data, int symbology, int height, int width, int alignment,
			int textPosition) throws JposException {
		printNormal(station, data + "\n");
	}

	public void transactionPrint(int station, int control) throws JposException {
		checkOpened();
		inTransaction = control == POSPrinterConst.PTR_TP_TRANSACTION;
		if (!inTransaction) {
			flush();
		}
	}

	public void close() throws JposException {
		opened = false;
	}

	private void checkOpened() throws JposException {
		if (!opened) {
			throw new JposException(JposConst.JPOS_E_CLOSED, "The device is not open.");
		}
	}

	private void flush() throws JposException {
		try (FileWriter out = new FileWriter(System.getProperty("talvilin.starprinter.file", "star-receipt.txt"), true)) {
			out.write(receipt.toString());
			receipt.setLength(0);
			outputID++;
		} catch (Exception ex) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "Cannot write the receipt: " + ex.getMessage());
		}
	}
}
