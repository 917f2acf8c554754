/*
 * Request parameters, program arguments and environment values reach SQL strings through
 * concatenation. The paths cover a helper call, branches fixed by constant values, a
 * value-dependent branch and a chained assignment. Each marked call is an expected V5309 report,
 * and no other line may be reported.
 */
import java.sql.Connection;
import java.sql.SQLException;
import javax.servlet.http.HttpServletRequest;

public class Snippet {
    void handle(HttpServletRequest request, Connection connection) throws SQLException {
        String id = request.getParameter("id");
        find(connection, id);
        // This call passes a constant. The expected report inside find is only its own query line.
        find(connection, "1");
    }

    private void find(Connection connection, String id) throws SQLException {
        connection.createStatement().executeQuery("select * from t where id = " + id); // V5309
    }

    void ccp(HttpServletRequest request, Connection connection) throws SQLException {
        String id = request.getParameter("id");
        int mode = 0;
        // mode is 1 after this step, so the branch below is taken and runs the query with request
        // data.
        mode += 1;
        if (mode == 1) {
            connection.createStatement().executeQuery("select * from t where id = " + id); // V5309
        }
    }

    void dflt(HttpServletRequest request, Connection connection) throws SQLException {
        String id = request.getParameter("id");
        int kind = 3;
        // kind is 3, which matches no case, so control reaches the default branch and its query.
        switch (kind) {
            case 1: break;
            default: connection.createStatement().executeQuery("select * from t where id = " + id); // V5309
        }
    }

    void range(HttpServletRequest request, Connection connection, int x) throws SQLException {
        String id;
        if (x > 5) { id = "2"; } else { id = request.getParameter("id"); }
        // x == 5 means x > 5 was false, so on this path id holds the request parameter.
        if (x == 5) {
            connection.createStatement().executeQuery("select * from t where id = " + id); // V5309
        }
    }

    void chain(HttpServletRequest request, Connection connection) throws SQLException {
        String a, b;
        // The chained assignment gives both a and b the request parameter.
        a = b = request.getParameter("id");
        connection.createStatement().executeQuery("select * from t where id = " + a); // V5309
    }

    public static void main(String[] args) throws SQLException {
        // A program argument concatenated with an environment value reaches prepareStatement.
        java.sql.DriverManager.getConnection("jdbc:x").prepareStatement(args[0] + System.getenv("Q")); // V5309
    }
}
