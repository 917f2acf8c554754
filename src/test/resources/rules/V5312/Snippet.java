/*
 * Reads the name request parameter and pastes it, unchanged, into the quoted attribute test of an
 * XPath query that is then evaluated against the given document.
 */
import javax.servlet.http.HttpServletRequest;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import org.w3c.dom.Document;

public class Snippet {
    String find(HttpServletRequest request, XPath xpath, Document doc) throws XPathExpressionException {
        String name = request.getParameter("name");
        return xpath.evaluate("//user[@name='" + name + "']", doc); // V5312
    }
}
