import java.sql.SQLException;
import java.sql.Statement;
import javax.servlet.http.HttpServletRequest;

public class Snippet {
    void find(HttpServletRequest request, Statement st) throws SQLException {
        String id = request.getParameter("id");
        st.execute("select * from t where id = " + id); // V5309
        st.execute("select * from t where id = 1");
    }
}
