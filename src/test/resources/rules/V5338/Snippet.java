/*
 * Resolves a zip entry's stored name as a File under dir without inspecting it.
 */
import java.io.File;
import java.util.zip.ZipEntry;

public class Snippet {
    File target(File dir, ZipEntry entry) {
        String name = entry.getName();
        return new File(dir, name); // V5338
    }
}
