package com.pelsatec;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class Utils {
    private Utils() {
        throw new IllegalStateException("utility class");
    }

    /**
     * Returns the absolute path of file. <br>
     * Converts Windows backward slashes to forward slashes. <br>
     * Expands a leading `~` to the user home directory.
     *
     * @param path relative/absolute path to file
     * @return absolute path of file
     */
    @NotNull
    public static String absolutePath(@NotNull String path) {
        // Only a bare "~" or "~" followed by a separator is expanded; "~name" stays a relative
        // name and resolves against the working directory.
        if (path.equals("~")) {
            path = System.getProperty("user.home");
        } else if (path.startsWith("~\\") || path.startsWith("~/")) {
            path = System.getProperty("user.home") + path.substring(1);
        }
        try {
            // The canonical form resolves "." and ".." and symbolic links. If that throws, the
            // absolute form is used, which keeps those segments unresolved.
            path = new File(path).getCanonicalPath();
        } catch (IOException ignored) {
            path = new File(path).getAbsolutePath();
        }
        // Normalizing last means the result always uses forward slashes, with no single trailing
        // separator.
        return normalizePath(path);
    }

    /**
     * Joins the given path parts and returns the absolute path of the result. <br>
     * Converts Windows backward slashes to forward slashes. <br>
     * Expands a leading `~` to the user home directory.
     *
     * @param path  first part of the path (typically a directory)
     * @param paths parts to be appended to the first part
     * @return absolute path of the joined parts
     */
    @NotNull
    public static String absolutePath(@NotNull String path, @NotNull String ... paths) {
        return absolutePath(joinPath(path, paths));
    }

    /**
     * Normalizes the path by converting Windows backward slashes to Unix-style forward slashes,
     * and removing a trailing slash.
     *
     * @param path path to be normalized
     * @return normalized path
     */
    @NotNull
    public static String normalizePath(@NotNull String path) {
        // Only one trailing separator is dropped, for example "C:\dir\" gives "C:/dir", but "a//"
        // gives "a/".
        if (path.endsWith("/") || path.endsWith("\\")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.replace("\\", "/");
    }

    /**
     * Returns the name of the file, the part of the normalized path after its last slash.
     *
     * @param path relative/absolute path to file
     * @return file name
     */
    @NotNull
    public static String getFileName(@NotNull String path) {
        final String normalizedPath = normalizePath(path);
        return normalizedPath.substring(normalizedPath.lastIndexOf('/') + 1);
    }

    /**
     * Check if given path is absolute.
     *
     * @param path path to be checked
     * @return <code>true</code> if <code>path</code> is absolute
     */
    public static boolean isAbsolutePath(@NotNull String path) {
        // "~" forms count as absolute because absolutePath expands them to the home directory.
        return path.equals("~")
            || path.startsWith("~/") || path.startsWith("~\\")
            || new File(path).isAbsolute();
    }

    /**
     * Join path parts to a single path. An absolute part replaces everything before it.
     *
     * @param path first part (typically a directory)
     * @param tail parts to be appended to first part
     * @return first part of the path with appended <code>tail</code> parts
     */
    @NotNull
    public static String joinPath(@NotNull String path, @NotNull String ... tail) {
        String res = path;
        for (String part : tail) {
            // An empty prefix takes the part unchanged, so no "/" is put in front of it.
            if (res.isEmpty()) {
                res = part;
            } else if (isAbsolutePath(part)) {
                // An absolute part discards everything joined so far. For example, joinPath("a",
                // "b", "/c", "d") gives "/c/d".
                res = normalizePath(part);
            } else {
                // Only the prefix is normalized. The appended part keeps its own separators until
                // the next iteration or absolutePath.
                res = normalizePath(res) + '/' + part;
            }
        }
        return res;
    }

    /**
     * @param path    of which the relative path is calculated
     * @param workDir project working directory
     * @return path relative to the « workDir » folder
     */
    @NotNull
    public static String getProjectRelativePath(@NotNull String path, @NotNull String workDir) {
        workDir = new File(workDir).getAbsolutePath();
        // Surrounding spaces and double quotes are removed, so "\"src/A.java\" " becomes
        // "src/A.java".
        path = StringUtils.strip(path, " \"");
        File pathFile = new File(path);
        if (!pathFile.isAbsolute()) {
            path = new File(workDir, path).getAbsolutePath();
        }
        return makeRelativePath(path, workDir);
    }

    /**
     * @param path          to be converted to relative path
     * @param root          root path
     * @param relativeMark  new root path representation (e.g. ".")
     * @param isAbsoluteMap if <code>true</code> converts paths to absolute before map
     * @return relative path if <code>root</code> path was prefix of <code>path</code>, else <code>path</code>
     */
    @NotNull
    public static String makeRelativePath(@NotNull String path, @NotNull String root,
                                          @NotNull String relativeMark, boolean isAbsoluteMap) {
        // An empty root maps nothing, and the path is returned without being made absolute.
        if (root.isEmpty()) {
            return path;
        }
        if (isAbsoluteMap) {
            path = absolutePath(path);
            root = absolutePath(root);
        }
        // A path equal to the root maps to the mark alone, for example ".".
        if (path.equals(root)) {
            return relativeMark;
        }
        // Appending "/" keeps "/p/srcX" from matching root "/p/src". Root "/p" and path
        // "/p/src/A.java" give "./src/A.java".
        if (path.startsWith(root + '/')) {
            return relativeMark + '/' + path.substring(root.length() + 1);
        }
        return path;
    }

    /**
     * @param path         to be converted to relative path
     * @param root         root path
     * @param relativeMark new root path representation (e.g. ".")
     * @return relative path if <code>root</code> path was prefix of <code>path</code>, else <code>path</code>
     */
    @NotNull
    public static String makeRelativePath(@NotNull String path, @NotNull String root,
                                          @NotNull String relativeMark) {
        return makeRelativePath(path, root, relativeMark, true);
    }

    /**
     * @param path          to be converted to relative path
     * @param root          root path
     * @param isAbsoluteMap if <code>true</code> converts paths to absolute before map
     * @return relative path if <code>root</code> path was prefix of <code>path</code>, else <code>path</code>
     */
    @NotNull
    public static String makeRelativePath(@NotNull String path, @NotNull String root, boolean isAbsoluteMap) {
        return makeRelativePath(path, root, ".", isAbsoluteMap);

    }

    /**
     * @param path to be converted to relative path
     * @param root root path
     * @return relative path if <code>root</code> path was prefix of <code>path</code>, else <code>path</code>
     */
    @NotNull
    public static String makeRelativePath(@NotNull String path, @NotNull String root) {
        return makeRelativePath(path, root, ".");
    }

    /**
     * @param path        to be checked
     * @param projectRoot root path
     * @return <code>true</code> if <code>path</code> may be converted to relative path using given <code>projectRoot</code>
     */
    public static boolean isRelative(@NotNull String path, @NotNull String projectRoot, boolean isAbsoluteMap) {
        // Without absolutizing, separators are unified here so that the "/" comparison in
        // makeRelativePath can match Windows paths.
        if (!isAbsoluteMap) {
            path = path.replace('\\', '/');
            projectRoot = projectRoot.replace('\\', '/');
        }
        // The path counts as relative exactly when mapping changes it. The comparison is against
        // the slash-converted path, or against the absolutized path when mapping absolutizes it.
        String compared = isAbsoluteMap && !projectRoot.isEmpty() ? absolutePath(path) : path;
        return !makeRelativePath(path, projectRoot, isAbsoluteMap).equals(compared);
    }

    /**
     * @param path        to be checked
     * @param projectRoot root path
     * @return <code>true</code> if <code>path</code> may be converted to relative path using given <code>projectRoot</code>
     */
    public static boolean isRelative(@NotNull String path, @NotNull String projectRoot) {
        // This overload always absolutizes both arguments before comparing.
        return isRelative(path, projectRoot, true);
    }

    /**
     * Returns the absolute path of file. <br>
     * Expands a leading `~` to the user home directory.
     *
     * @param path relative/absolute path to file
     * @return absolute path of file
     */
    @NotNull
    public static File absolutePath(@NotNull File path) {
        // The path is made absolute against the working directory first, then canonicalized and
        // slash-normalized by the String overload.
        return new File(absolutePath(path.getAbsolutePath()));
    }

    /**
     * Tells onMissing which credential is missing; the user name is checked first.
     *
     * @return <code>true</code> if both the user name and the license key are given
     */
    public static boolean allCredentialsPresent(@NotNull AnalyzerConfig config, @NotNull Consumer<String> onMissing) {
        if (StringUtils.isEmpty(config.getUserName())) {
            onMissing.accept("License user name is not specified. Please provide it via the '--username' flag or a license file.");
            return false;
        }
        if (StringUtils.isEmpty(config.getLicenseKey())) {
            onMissing.accept("License key is not specified. Please provide it via the '--license-key' flag or a license file.");
            return false;
        }
        return true;
    }

    /**
     * A non-empty enabled list admits only its rules; the disabled list always wins.
     */
    public static boolean isRuleEnabled(@NotNull AnalyzerConfig config, @NotNull String ruleName) {
        if (config.disabledWarnings != null && config.disabledWarnings.contains(ruleName)) {
            return false;
        }
        return config.enabledWarnings == null || config.enabledWarnings.isEmpty()
            || config.enabledWarnings.contains(ruleName);
    }

    /**
     * Files are taken as they are; directories give every .java file below them.
     */
    @NotNull
    public static Set<File> collectAllJavaFiles(@Nullable Set<String> paths) {
        return collectFiles(paths, "java");
    }

    /**
     * Files are taken as they are; a directory stays a classpath entry (of .class files) and adds
     * every .jar file below it.
     */
    @NotNull
    public static Collection<File> collectAllClasspathFiles(@Nullable Set<String> paths) {
        Set<File> res = collectFiles(paths, "jar");
        if (paths != null) {
            paths.stream().map(File::new).filter(File::isDirectory).forEach(res::add);
        }
        return res;
    }

    @NotNull
    private static Set<File> collectFiles(@Nullable Set<String> paths, @NotNull String extension) {
        Set<File> res = new HashSet<>();
        if (paths == null) {
            return res;
        }
        for (String path : paths) {
            File file = new File(path);
            if (file.isDirectory()) {
                res.addAll(FileUtils.listFiles(file, new String[] {extension}, true));
            } else {
                res.add(file);
            }
        }
        return res;
    }

    public static void createDirectoriesToFile(@NotNull File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
    }

    public static int getRecommendedThreadsCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    @NotNull
    public static String getFileExtensionWithoutPoint(@NotNull File file) {
        return FilenameUtils.getExtension(file.getName());
    }

    /**
     * Reads UserName and SerialNumber from the IDE plug-ins' settings XML; a missing element gives an
     * empty string.
     *
     * @return user name and license key joined by the line separator
     */
    @NotNull
    public static String getLicenseInfoFromSettingsXml(@NotNull String path)
        throws ParserConfigurationException, IOException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element root = factory.newDocumentBuilder().parse(new File(path)).getDocumentElement();
        return getXmlElementText(root, "UserName") + System.lineSeparator() + getXmlElementText(root, "SerialNumber");
    }

    @NotNull
    private static String getXmlElementText(@NotNull Element root, @NotNull String name) {
        NodeList nodes = root.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    /**
     * Splits camelCase and snake_case into words. For example, "parseHTTPRequest_id" gives [parse,
     * HTTP, Request, id]. Empty pieces from leading or doubled underscores are dropped.
     */
    public static List<String> splitWords(@NotNull final String str) {
        final String RE_CAMELCASE_OR_SNAKECASE =
            "(?<!(^|[A-Z]))(?=[A-Z])|(?<!^)(?=[A-Z][a-z])|_";

        return Arrays.stream(str.split(RE_CAMELCASE_OR_SNAKECASE))
            .filter(word -> !word.isEmpty())
            .collect(Collectors.toList());
    }
}
