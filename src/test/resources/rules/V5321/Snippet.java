/*
 * Builds an LDAP filter by concatenating the user request parameter into (uid=...), then searches
 * under ou=users with default search controls.
 */
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.servlet.http.HttpServletRequest;

public class Snippet {
    Object find(HttpServletRequest request, DirContext ctx) throws NamingException {
        String user = request.getParameter("user");
        return ctx.search("ou=users", "(uid=" + user + ")", new SearchControls()); // V5321
    }
}
