/*
 * Opens the file request parameter twice: once appended to /data/ as is, and once cut down by
 * File.getName to its last name segment.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import javax.servlet.http.HttpServletRequest;

public class Snippet {
    void read(HttpServletRequest request) throws IOException {
        String name = request.getParameter("file");
        new FileInputStream("/data/" + name).close(); // V5332
        new FileInputStream(new File(name).getName()).close();
    }
}
