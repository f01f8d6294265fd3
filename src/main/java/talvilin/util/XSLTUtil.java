/*
 * Renders the invoice XML that InvoiceDialog builds through one of the receipt templates shipped
 * under /talvilin/templates, giving the HTML that the invoice window shows.
 */
package talvilin.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XSLTUtil {

	public static String transformToXhtml(String xml, String xslName) throws Exception {
		URL xsl = XSLTUtil.class.getResource("/talvilin/templates/" + xslName);
		if (xsl == null) {
			throw new Exception("No receipt template named " + xslName);
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(xsl.toString()));
		StringWriter html = new StringWriter();
		transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(html));
		return html.toString();
	}
}
