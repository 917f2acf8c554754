/*
 * Builds the built-in list of annotation builders that tag library methods with taint flags. get()
 * empties the shared builder list, adds a builder for program entry points, makes one methods(...)
 * call per class and flag set, and returns a copy. Each methods call creates a class builder,
 * widens it to subtypes when asked, and gives every listed method name the same flags with any
 * parameter list. It then appends whatever finish() yields. Rules are registered as plain class
 * and method names, so a name that never occurs in analyzed code has no effect.
 */
package com.pelsatec.annotation.declaration.global;

import static com.pelsatec.annotation.FlagAnnotation.COLLECTION_GETTER;
import static com.pelsatec.annotation.FlagAnnotation.COMMON_SOURCE;
import static com.pelsatec.annotation.FlagAnnotation.COMPARABLE;
import static com.pelsatec.annotation.FlagAnnotation.CONFIGURATION_INJECTION_SINK;
import static com.pelsatec.annotation.FlagAnnotation.CORS_SINK;
import static com.pelsatec.annotation.FlagAnnotation.FIRST_ARGUMENT_SINK;
import static com.pelsatec.annotation.FlagAnnotation.LDAP_INJECTION_SINK;
import static com.pelsatec.annotation.FlagAnnotation.LOG_INJECTION_SINK;
import static com.pelsatec.annotation.FlagAnnotation.MAIN_METHOD;
import static com.pelsatec.annotation.FlagAnnotation.NATIVE_DESERIALIZATION_SINK;
import static com.pelsatec.annotation.FlagAnnotation.NORMALIZED_PATH_TRAVERSAL_SANITIZATION;
import static com.pelsatec.annotation.FlagAnnotation.NOSQL_INJECTION_SINK;
import static com.pelsatec.annotation.FlagAnnotation.OS_COMMAND_SINK;
import static com.pelsatec.annotation.FlagAnnotation.PATH_NORMALIZATION;
import static com.pelsatec.annotation.FlagAnnotation.PATH_TRAVERSAL_SANITIZATION;
import static com.pelsatec.annotation.FlagAnnotation.PATH_TRAVERSAL_SINK;
import static com.pelsatec.annotation.FlagAnnotation.POTENTIAL_COMMON_SANITIZATION;
import static com.pelsatec.annotation.FlagAnnotation.PROPERTY_SOURCE;
import static com.pelsatec.annotation.FlagAnnotation.PUSHING_METHOD;
import static com.pelsatec.annotation.FlagAnnotation.REDIRECT_SINK;
import static com.pelsatec.annotation.FlagAnnotation.REFLECTION_INJECTION_SINK;
import static com.pelsatec.annotation.FlagAnnotation.SECOND_ARGUMENT_SINK;
import static com.pelsatec.annotation.FlagAnnotation.SQL_INJECTION_SINK;
import static com.pelsatec.annotation.FlagAnnotation.SSRF_SINK;
import static com.pelsatec.annotation.FlagAnnotation.STRING_CONCAT;
import static com.pelsatec.annotation.FlagAnnotation.TARGET_SINK;
import static com.pelsatec.annotation.FlagAnnotation.WEB_SOURCE;
import static com.pelsatec.annotation.FlagAnnotation.XEE_PARSER_SANITIZATION;
import static com.pelsatec.annotation.FlagAnnotation.XEE_UNSECURE_PARSER_SOURCE;
import static com.pelsatec.annotation.FlagAnnotation.XML_PARSER_SOURCE;
import static com.pelsatec.annotation.FlagAnnotation.XML_PARSING_SINK;
import static com.pelsatec.annotation.FlagAnnotation.XPATH_INJECTION_SINK;
import static com.pelsatec.annotation.FlagAnnotation.XXE_PARSER_SANITIZATION;
import static com.pelsatec.annotation.FlagAnnotation.ZIP_SLIP_SOURCE;

import com.google.inject.Provider;
import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.annotation.builder.AnnotationBuilder;
import com.pelsatec.annotation.builder.ClassAnnotationBuilder;

import java.util.ArrayList;
import java.util.List;

import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.reference.CtExecutableReference;

/**
 * The built-in sources, sinks and sanitizers of the taint rules, on the JDK and the servlet API
 * (javax and jakarta). User annotation files add to them.
 */
public class GlobalAnnotations implements Provider<List<AnnotationBuilder<?, ?>>> {

    /**
     * Looped over in get(), so every servlet rule is registered once per prefix; adding a
     * namespace here repeats all of them.
     */
    private static final List<String> SERVLET = List.of("javax.servlet", "jakarta.servlet");

    /**
     * Scratch state filled by get() through methods(); callers receive a copy, never this list.
     */
    private final List<AnnotationBuilder<?, ?>> builders = new ArrayList<>();

    @Override
    public List<AnnotationBuilder<?, ?>> get() {
        // Without clearing, a second get() call would return every rule twice.
        builders.clear();
        // Kept apart from the class-based rules because it matches by signature on any class, not
        // by class name.
        builders.add(new MainMethodBuilder());

        for (String servlet : SERVLET) {
            // With subtypes off, HttpServletRequest is not reached through ServletRequest, so both
            // interfaces are named. That gives 2 namespaces times 2 interfaces, 4 class builders
            // each carrying the same twelve methods.
            for (String request : List.of(servlet + ".ServletRequest", servlet + ".http.HttpServletRequest")) {
                methods(request, false, new FlagAnnotation[]{WEB_SOURCE, COMMON_SOURCE},
                        "getParameter", "getParameterValues", "getParameterMap", "getParameterNames", "getHeader",
                        "getHeaders", "getQueryString", "getCookies", "getRequestURI", "getPathInfo", "getReader",
                        "getInputStream");
            }
            // A cookie's value is treated as request input, like the request getters above.
            methods(servlet + ".http.Cookie", false, new FlagAnnotation[]{WEB_SOURCE, COMMON_SOURCE}, "getValue");
            // REDIRECT_SINK is paired with FIRST_ARGUMENT_SINK; sendRedirect takes the location as
            // its only argument.
            methods(servlet + ".http.HttpServletResponse", false, new FlagAnnotation[]{REDIRECT_SINK, FIRST_ARGUMENT_SINK}, "sendRedirect");
            // setHeader and addHeader carry CORS_SINK with no argument-position flag.
            methods(servlet + ".http.HttpServletResponse", false, new FlagAnnotation[]{CORS_SINK}, "setHeader", "addHeader");
        }
        // getenv carries COMMON_SOURCE as well as PROPERTY_SOURCE, while the getProperty rules on
        // System and Properties carry PROPERTY_SOURCE alone.
        methods("java.lang.System", false, new FlagAnnotation[]{PROPERTY_SOURCE, COMMON_SOURCE}, "getenv");
        methods("java.lang.System", false, new FlagAnnotation[]{PROPERTY_SOURCE}, "getProperty");
        // Subtypes on, so a Properties subclass's getProperty is matched too.
        methods("java.util.Properties", true, new FlagAnnotation[]{PROPERTY_SOURCE}, "getProperty");
        // Console, Scanner and BufferedReader reads are general input sources; only BufferedReader
        // is widened to subclasses.
        methods("java.util.Scanner", false, new FlagAnnotation[]{COMMON_SOURCE}, "next", "nextLine");
        methods("java.io.BufferedReader", true, new FlagAnnotation[]{COMMON_SOURCE}, "readLine");
        methods("java.io.Console", false, new FlagAnnotation[]{COMMON_SOURCE}, "readLine");

        // Widened to subtypes, so calls on PreparedStatement or CallableStatement, which extend
        // Statement, are covered as well.
        methods("java.sql.Statement", true, new FlagAnnotation[]{SQL_INJECTION_SINK, FIRST_ARGUMENT_SINK},
                "execute", "executeQuery", "executeUpdate", "executeLargeUpdate", "addBatch");
        // Statement creation gets the same first-argument sink flags as the execute methods.
        methods("java.sql.Connection", true, new FlagAnnotation[]{SQL_INJECTION_SINK, FIRST_ARGUMENT_SINK},
                "prepareStatement", "prepareCall", "nativeSQL");
        // Connection is named in two calls; each call makes its own class builder with its own
        // flag set.
        methods("java.sql.Connection", true, new FlagAnnotation[]{CONFIGURATION_INJECTION_SINK, FIRST_ARGUMENT_SINK}, "setCatalog", "setSchema");
        // SECOND_ARGUMENT_SINK rather than first: in setProperty(key, value) the second parameter
        // is the value.
        methods("java.lang.System", false, new FlagAnnotation[]{CONFIGURATION_INJECTION_SINK, SECOND_ARGUMENT_SINK}, "setProperty");
        // Neither rule has a position flag. "<init>" names constructors, so new
        // ProcessBuilder(...) with any arguments is matched.
        methods("java.lang.Runtime", false, new FlagAnnotation[]{OS_COMMAND_SINK}, "exec");
        methods("java.lang.ProcessBuilder", false, new FlagAnnotation[]{OS_COMMAND_SINK}, "<init>", "command");
        // Widened, so calls through XPath implementations match as well.
        methods("javax.xml.xpath.XPath", true, new FlagAnnotation[]{XPATH_INJECTION_SINK, FIRST_ARGUMENT_SINK}, "compile", "evaluate");
        // Every java.util.logging level method plus log, on Logger and its subclasses.
        methods("java.util.logging.Logger", true, new FlagAnnotation[]{LOG_INJECTION_SINK},
                "severe", "warning", "info", "config", "fine", "finer", "finest", "log");
        // Second-argument flag: in search(name, filter, ...) the filter string is the second
        // parameter.
        methods("javax.naming.directory.DirContext", true, new FlagAnnotation[]{LDAP_INJECTION_SINK, SECOND_ARGUMENT_SINK}, "search");
        // Lookups of classes and members by a name string; of these rules only
        // ClassLoader.loadClass is widened to subtypes.
        methods("java.lang.Class", false, new FlagAnnotation[]{REFLECTION_INJECTION_SINK, FIRST_ARGUMENT_SINK},
                "forName", "getMethod", "getDeclaredMethod", "getField", "getDeclaredField");
        methods("java.lang.ClassLoader", true, new FlagAnnotation[]{REFLECTION_INJECTION_SINK, FIRST_ARGUMENT_SINK}, "loadClass");
        // TARGET_SINK with no argument flag: these calls take the address from the URL object they
        // are invoked on.
        methods("java.net.URL", false, new FlagAnnotation[]{SSRF_SINK, TARGET_SINK}, "openConnection", "openStream");
        // The com.mongodb.client collection's query, delete and update calls take the filter as
        // their first argument.
        methods("com.mongodb.client.MongoCollection", false, new FlagAnnotation[]{NOSQL_INJECTION_SINK, FIRST_ARGUMENT_SINK},
                "find", "countDocuments", "deleteOne", "deleteMany", "updateOne", "updateMany", "findOneAndUpdate", "findOneAndDelete");
        // Only the constructors are flagged; readObject is not listed for either class.
        methods("java.io.ObjectInputStream", false, new FlagAnnotation[]{NATIVE_DESERIALIZATION_SINK, FIRST_ARGUMENT_SINK}, "<init>");
        methods("java.beans.XMLDecoder", false, new FlagAnnotation[]{NATIVE_DESERIALIZATION_SINK, FIRST_ARGUMENT_SINK}, "<init>");

        // Each file class is flagged on its constructors, so new File(name) or new
        // FileWriter(name) is a path sink.
        for (String file : List.of("java.io.File", "java.io.FileInputStream", "java.io.FileOutputStream", "java.io.FileReader",
                "java.io.FileWriter", "java.io.RandomAccessFile")) {
            methods(file, false, new FlagAnnotation[]{PATH_TRAVERSAL_SINK}, "<init>");
        }
        // NIO counterparts of the file constructors; Path is widened so calls on Path
        // implementations match too.
        methods("java.nio.file.Paths", false, new FlagAnnotation[]{PATH_TRAVERSAL_SINK}, "get");
        methods("java.nio.file.Path", true, new FlagAnnotation[]{PATH_TRAVERSAL_SINK}, "of", "resolve");
        // normalize, toRealPath and the canonical File getters are marked as normalizers, a flag
        // kept apart from the sanitizers below.
        methods("java.nio.file.Path", true, new FlagAnnotation[]{PATH_NORMALIZATION}, "normalize", "toRealPath");
        methods("java.io.File", false, new FlagAnnotation[]{PATH_NORMALIZATION}, "getCanonicalPath", "getCanonicalFile");
        // startsWith on Path and on String gets NORMALIZED_PATH_TRAVERSAL_SANITIZATION, while
        // File.getName and Path.getFileName get plain PATH_TRAVERSAL_SANITIZATION.
        methods("java.nio.file.Path", true, new FlagAnnotation[]{NORMALIZED_PATH_TRAVERSAL_SANITIZATION}, "startsWith");
        methods("java.lang.String", false, new FlagAnnotation[]{NORMALIZED_PATH_TRAVERSAL_SANITIZATION}, "startsWith");
        methods("java.io.File", false, new FlagAnnotation[]{PATH_TRAVERSAL_SANITIZATION}, "getName");
        methods("java.nio.file.Path", true, new FlagAnnotation[]{PATH_TRAVERSAL_SANITIZATION}, "getFileName");
        // Same method name as File.getName, but registered under ZipEntry, where it is a
        // ZIP_SLIP_SOURCE instead of a sanitizer.
        methods("java.util.zip.ZipEntry", true, new FlagAnnotation[]{ZIP_SLIP_SOURCE}, "getName");

        // All three factories get the same two name lists: creation methods as parser sources,
        // configuration calls as sanitizations.
        for (String factory : List.of("javax.xml.parsers.DocumentBuilderFactory", "javax.xml.parsers.SAXParserFactory",
                "javax.xml.stream.XMLInputFactory")) {
            methods(factory, false, new FlagAnnotation[]{XML_PARSER_SOURCE, XEE_UNSECURE_PARSER_SOURCE}, "newInstance", "newFactory");
            methods(factory, false, new FlagAnnotation[]{XXE_PARSER_SANITIZATION, XEE_PARSER_SANITIZATION}, "setFeature", "setProperty");
        }
        // XMLReader gets only setFeature as sanitization here, and parse as a sink below.
        methods("org.xml.sax.XMLReader", true, new FlagAnnotation[]{XXE_PARSER_SANITIZATION, XEE_PARSER_SANITIZATION}, "setFeature");
        // The parse calls of DocumentBuilder, SAXParser and XMLReader are the XML parsing sinks.
        methods("javax.xml.parsers.DocumentBuilder", false, new FlagAnnotation[]{XML_PARSING_SINK}, "parse");
        methods("javax.xml.parsers.SAXParser", false, new FlagAnnotation[]{XML_PARSING_SINK}, "parse");
        methods("org.xml.sax.XMLReader", true, new FlagAnnotation[]{XML_PARSING_SINK}, "parse");
        // For XMLInputFactory, creating a stream or event reader plays the role that parse plays
        // elsewhere.
        methods("javax.xml.stream.XMLInputFactory", false, new FlagAnnotation[]{XML_PARSING_SINK}, "createXMLStreamReader", "createXMLEventReader");

        // Concatenation on String and both builder classes; anyParameters makes every append
        // overload match.
        methods("java.lang.String", false, new FlagAnnotation[]{STRING_CONCAT}, "concat");
        methods("java.lang.StringBuilder", false, new FlagAnnotation[]{STRING_CONCAT}, "append");
        methods("java.lang.StringBuffer", false, new FlagAnnotation[]{STRING_CONCAT}, "append");
        // matches on String, Matcher and Pattern is marked as a possible general sanitization.
        methods("java.lang.String", false, new FlagAnnotation[]{POTENTIAL_COMMON_SANITIZATION}, "matches");
        methods("java.util.regex.Matcher", false, new FlagAnnotation[]{POTENTIAL_COMMON_SANITIZATION}, "matches");
        methods("java.util.regex.Pattern", false, new FlagAnnotation[]{POTENTIAL_COMMON_SANITIZATION}, "matches");
        // Insertions into collections and maps push data in, while List.get and Map.get or
        // getOrDefault read it back. All are widened to implementations such as ArrayList or
        // HashMap.
        methods("java.util.Collection", true, new FlagAnnotation[]{PUSHING_METHOD}, "add", "addAll");
        methods("java.util.Map", true, new FlagAnnotation[]{PUSHING_METHOD}, "put", "putAll");
        methods("java.util.List", true, new FlagAnnotation[]{COLLECTION_GETTER}, "get");
        methods("java.util.Map", true, new FlagAnnotation[]{COLLECTION_GETTER}, "get", "getOrDefault");
        // Comparison methods, matched on every Comparable and Comparator implementation.
        methods("java.lang.Comparable", true, new FlagAnnotation[]{COMPARABLE}, "compareTo");
        methods("java.util.Comparator", true, new FlagAnnotation[]{COMPARABLE}, "compare");
        // An unmodifiable copy, so clearing builders on a later get() leaves this result intact.
        return List.copyOf(builders);
    }

    /**
     * The named methods of the class, with any parameters; with subtypes, also those of its
     * subclasses and implementations.
     */
    private void methods(String className, boolean subtypes, FlagAnnotation[] flags, String... methodNames) {
        // A fresh builder per call, so a class named in two calls yields two separate builders.
        ClassAnnotationBuilder owner = AnnotationBuilder.ofClass(className);
        if (subtypes) {
            // Set on the class builder itself, so the widening covers every method name in this
            // call.
            owner.includeSubtypes();
        }
        for (String methodName : methodNames) {
            // anyParameters makes every overload match, for example all forms of Runtime.exec. The
            // same flags array is applied to each name.
            owner.ofMethod(methodName).anyParameters().flags(flags);
        }
        // finish() turns the class builder and its methods into the builders appended to the
        // result, in call order.
        builders.addAll(owner.finish());
    }

    /**
     * Matches public static void main(String[]) of any class.
     */
    private static class MainMethodBuilder extends AnnotationBuilder<CtExecutableReference<?>, MainMethodBuilder> {

        /**
         * The flag is set once at construction, since this rule builds no class or method chain.
         */
        MainMethodBuilder() {
            flags(MAIN_METHOD);
        }

        /**
         * Adds only itself to the result list.
         */
        @Override
        public List<AnnotationBuilder<?, ?>> finish() {
            return List.of(this);
        }

        @Override
        protected boolean matches(CtElement element) {
            // Every condition must hold: a reference named main whose declaration is a method that
            // is public, static and void, with exactly one String[] parameter. If
            // getExecutableDeclaration gives null, the instanceof test fails and the call is not
            // matched. A non-static main or main(String, String) is rejected too.
            return element instanceof CtExecutableReference<?> reference
                    && reference.getSimpleName().equals("main")
                    && reference.getExecutableDeclaration() instanceof CtMethod<?> method
                    && method.isPublic() && method.isStatic()
                    && method.getType().getSimpleName().equals("void")
                    && method.getParameters().size() == 1
                    && method.getParameters().get(0).getType().getQualifiedName().equals("java.lang.String[]");
        }
    }
}
