/*
 * STAND-IN for the Star TSP100 receipt printer and its maker's JavaPOS device service, which cannot
 * be had here. The real JavaPOS control (jpos.POSPrinter, from org.javapos:javapos) finds it through
 * the jpos.xml beside this file, which registers it as "Star TSP100 Cutter (TSP143)_1"; the loader
 * calls createInstance, and the control then drives the returned service. Only what the control's
 * open/claim/enable/close path and StarPrinter's calls reach does anything; any other member of the
 * service interface fails with JPOS_E_ILLEGAL. The printer never reports an open cover or an empty
 * paper roll, and has no barcode or bitmap support. Each receipt is appended as plain text, escape
 * sequences removed, to the file named by the system property talvilin.starprinter.file (default
 * star-receipt.txt in the working directory).
 */
package starprinter;

import java.io.FileWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;
import jpos.services.POSPrinterService114;

public class StarTsp100Service implements JposServiceInstanceFactory, InvocationHandler {
	private boolean inTransaction;
	private int outputID;
	private StringBuilder receipt = new StringBuilder();

	public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException {
		return (JposServiceInstance) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {POSPrinterService114.class, JposServiceInstance.class}, new StarTsp100Service());
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		switch (method.getName()) {
		case "getDeviceServiceVersion":
			return 1014000;
		case "open": case "claim": case "release": case "close": case "deleteInstance":
		case "setDeviceEnabled": case "setAsyncMode": case "setMapMode":
			return null;
		case "getCoverOpen": case "getRecEmpty": case "getCapRecBarCode": case "getCapRecBitmap":
			return false;
		case "getOutputID":
			return outputID;
		case "printNormal":
			receipt.append(((String) args[1]).replaceAll("\u001b\\|[0-9]*[a-z]*[A-Z]", ""));
			if (!inTransaction) {
				flush();
			}
			return null;
		case "transactionPrint":
			inTransaction = (Integer) args[1] == POSPrinterConst.PTR_TP_TRANSACTION;
			if (!inTransaction) {
				flush();
			}
			return null;
		}
		throw new JposException(JposConst.JPOS_E_ILLEGAL, method.getName() + " is not supported by the stand-in printer");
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
