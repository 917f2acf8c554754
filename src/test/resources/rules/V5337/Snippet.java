/*
 * Queries the users collection with a $where JavaScript predicate whose single-quoted string
 * literal is the name request parameter pasted in as is.
 */
import com.mongodb.BasicDBObject;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import javax.servlet.http.HttpServletRequest;
import org.bson.Document;

public class Snippet {
    FindIterable<Document> find(HttpServletRequest request, MongoCollection<Document> users) {
        String name = request.getParameter("name");
        return users.find(new BasicDBObject("$where", "this.name == '" + name + "'")); // V5337
    }
}
