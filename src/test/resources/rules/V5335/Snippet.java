/*
 * Parses the request body as XML with a DocumentBuilderFactory left at its defaults, with no
 * feature or attribute set before newDocumentBuilder is called.
 */
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;

public class Snippet {
    Document parse(HttpServletRequest request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(request.getInputStream()); // V5335
    }
}
