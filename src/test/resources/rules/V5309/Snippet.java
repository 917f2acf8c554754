import java.sql.Connection;
import java.sql.SQLException;
import javax.servlet.http.HttpServletRequest;

public class Snippet {
    void handle(HttpServletRequest request, Connection connection) throws SQLException {
        String id = request.getParameter("id");
        find(connection, id);
        find(connection, "1");
    }

    private void find(Connection connection, String id) throws SQLException {
        connection.createStatement().executeQuery("select * from t where id = " + id); // V5309
    }

    public static void main(String[] args) throws SQLException {
        java.sql.DriverManager.getConnection("jdbc:x").prepareStatement(args[0] + System.getenv("Q")); // V5309
    }
}
