/*
 * Analyses one in-memory class once for all tests. The setup builds the Spoon model, annotates it
 * through the analyzer's Guice module plus one extra rule that marks A.clean as an SQL sanitizer,
 * fills the call graph, and gives DataFlow a graph model built by DataFlowLauncher. Setup runs
 * these steps in a fixed order: annotate, build the call graph, then set the graph model. The
 * tests then query the shared DataFlow for taint from web sources to SQL sinks, def-use and
 * invocation counts, whether close() is reached on every path, and XML parser sanitization. Every
 * flag check reads the one shared AnnotationService.
 */
package com.pelsatec.dataflow.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.AnalyzerModule;
import com.pelsatec.annotation.AnnotationProcessor;
import com.pelsatec.annotation.AnnotationService;
import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.annotation.builder.AnnotationBuilder;
import com.pelsatec.annotation.processor.ElementAnnotationProcessor;
import com.pelsatec.callgraph.CallGraphProcessor;
import com.pelsatec.dataflow.DataFlowLauncher;
import com.pelsatec.dataflow.resolvers.XmlParserSanitizationResolver;
import com.pelsatec.dataflow.taint.TaintResult;
import com.pelsatec.dataflow.taint.stategy.Context;
import com.pelsatec.dataflow.taint.stategy.TaintRuleStrategy;
import com.pelsatec.dataflow.utility.InvocationWrapper;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import spoon.Launcher;
import spoon.reflect.CtModel;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.reference.CtTypeReference;
import spoon.support.compiler.VirtualFile;

class DataFlowImplTest {

  @TempDir
  static Path project;

  /**
   * Built once in analyse and shared by every test and by the static helpers below.
   */
  private static CtModel model;
  private static DataFlow dataFlow;
  private static AnnotationService service;

  @BeforeAll
  static void analyse() {
    Launcher launcher = new Launcher();
    // The servlet, SQL and XML types in the snippet need not be on the test classpath in this
    // mode.
    launcher.getEnvironment().setNoClasspath(true);
    launcher.addInputResource(new VirtualFile("import java.sql.*;\n"
        + "import java.io.*;\n"
        + "import javax.xml.parsers.DocumentBuilderFactory;\n"
        + "import javax.servlet.http.HttpServletRequest;\n"
        + "class A {\n"
        + "  void handle(HttpServletRequest request, Statement st) throws SQLException {\n"
        + "    String id = request.getParameter(\"id\");\n"
        + "    run(st, id);\n"
        + "    String safe = clean(request.getParameter(\"name\"));\n"
        + "    st.executeQuery(safe);\n"
        + "    run(st, \"1\");\n"
        + "  }\n"
        + "  void run(Statement st, String q) throws SQLException {\n"
        + "    st.executeQuery(\"select * from t where id = \" + q);\n"
        + "  }\n"
        + "  static String clean(String s) { return s.replace(\"'\", \"\"); }\n"
        + "  void closedOnOnePath(boolean c) throws IOException {\n"
        + "    Reader r = new FileReader(\"f\"); if (c) { r.close(); } r.read();\n"
        + "  }\n"
        + "  void closedInFinally() throws IOException {\n"
        + "    Reader r = new FileReader(\"f\"); try { r.read(); r.read(); } finally { r.close(); }\n"
        + "  }\n"
        + "  void insecure(InputStream in) throws Exception {\n"
        + "    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();\n"
        + "    f.newDocumentBuilder().parse(in);\n"
        + "  }\n"
        + "  void secure(InputStream in) throws Exception {\n"
        + "    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();\n"
        + "    f.setFeature(\"http://apache.org/xml/features/disallow-doctype-decl\", true);\n"
        + "    f.newDocumentBuilder().parse(in);\n"
        + "  }\n"
        + "}\n", "A.java"));
    model = launcher.buildModel();

    AnalyzerConfig config = AnalyzerConfig.defaultConfig();
    config.projectPath = project.toString();
    // Runs after projectPath is set, so it sees the temporary directory.
    config.normalize();
    Injector injector = Guice.createInjector(new AnalyzerModule(config));
    service = injector.getInstance(AnnotationService.class);
    AnnotationProcessor processor = injector.getInstance(AnnotationProcessor.class);
    // Flags every overload of A.clean with SQL_SANITIZATION, so a value returned by clean(...)
    // counts as sanitized in the taint scan.
    processor.addProcessor(new ElementAnnotationProcessor(service,
        AnnotationBuilder.ofClass("A").ofMethod("clean").anyParameters().flags(FlagAnnotation.SQL_SANITIZATION).finish()));
    // Annotation runs before call-graph processing and graph building, so both later steps and the
    // queries see the flags.
    processor.annotateModel(model);
    model.processWith(injector.getInstance(CallGraphProcessor.class));
    dataFlow = injector.getInstance(DataFlow.class);
    dataFlow.setGraphModel(new DataFlowLauncher().buildGraphModel(model));
  }

  @Test
  void webSourceReachesSqlSinkThroughACallButNotThroughTheSanitizer() {
    // The sink in run receives q, which comes from id = request.getParameter("id") through the
    // call run(st, id). The other call, run(st, "1"), passes a literal, so exactly one distinct
    // tainted source is expected.
    List<TaintResult> inCallee = dataFlow.scanTaint(sinkArgument("run"), new SqlStrategy(), SqlStrategy.class);
    assertEquals(List.of("request.getParameter(\"id\")"), inCallee.stream().filter(TaintResult::isTainted)
        .flatMap(r -> r.getSources().stream()).map(s -> s.getElement().toString()).distinct().toList());

    // The first SQL sink in handle is st.executeQuery(safe), and safe comes from clean(...), which
    // is flagged as a sanitizer, so no result may be tainted.
    List<TaintResult> sanitized = dataFlow.scanTaint(sinkArgument("handle"), new SqlStrategy(), SqlStrategy.class);
    assertTrue(sanitized.stream().noneMatch(TaintResult::isTainted));
  }

  @Test
  void defUseAndCallGraphQueries() {
    CtLocalVariable<?> id = model.getElements((CtLocalVariable<?> v) -> v.getSimpleName().equals("id")).get(0);
    // id is read only once, as an argument of run(st, id).
    assertEquals(List.of("run(st, id)"), dataFlow.getVariableUsages(id).map(CtElement::toString).toList());
    CtInvocation<?> run = model.getElements((CtInvocation<?> i) -> i.getExecutable().getSimpleName().equals("run")).get(0);
    // run is called twice in handle, once with id and once with "1".
    assertEquals(2, dataFlow.getSameInvocationsCount(run));
    // In model order, index 1 is the first r.read() inside closedInFinally's try block, so index 0
    // is the read in closedOnOnePath.
    CtInvocation<?> read = model.getElements((CtInvocation<?> i) -> i.getExecutable().getSimpleName().equals("read")).get(1);
    // From that read, the later uses of r are the second r.read() and r.close() in finally; the
    // list is sorted, so order does not matter.
    assertEquals(List.of("r.close()", "r.read()"),
        dataFlow.getReachableUsages(read.getTarget(), ref -> true).stream().map(CtElement::toString).sorted().toList());
  }

  @Test
  void resourceMustBeClosedOnEveryPath() {
    // Describes a call to close() on java.io.Reader with no parameters and a void result.
    InvocationWrapper close = new InvocationWrapper("close", "void", List.of(), "java.io.Reader");
    List<Boolean> closed = Stream.of("closedOnOnePath", "closedInFinally").map(name -> {
      CtMethod<?> method = model.getElements((CtMethod<?> m) -> m.getSimpleName().equals(name)).get(0);
      // The first local variable of each method is the Reader r, whose close() is tracked.
      CtLocalVariable<?> resource = method.getElements((CtLocalVariable<?> v) -> true).get(0);
      return dataFlow.methodCallsFromAllControlFlowPaths(method, resource, resource.getReference(), List.of(close), List.of());
    }).toList();
    // closedOnOnePath closes r only when c is true, so the result is false; closedInFinally closes
    // r in finally, so the result is true.
    assertEquals(List.of(false, true), closed);
  }

  @Test
  void xmlParserConfiguredBeforeParsingIsMarkedSanitized() {
    // The parse calls flagged as XML parsing sinks come in source order: first insecure's, then
    // secure's.
    List<CtInvocation<?>> parses = model.getElements((CtInvocation<?> i) -> has(i, FlagAnnotation.XML_PARSING_SINK));
    XmlParserSanitizationResolver resolver = new XmlParserSanitizationResolver(dataFlow, service,
        FlagAnnotation.XXE_PARSER_SANITIZATION, FlagAnnotation.XML_PARSER_SOURCE, XmlParserSanitizationResolver.class);
    parses.forEach(resolver::resolve);
    // Only the parse in secure, where setFeature runs on the factory before parsing, is expected
    // to gain the sanitization flag.
    assertEquals(List.of(false, true), parses.stream().map(p -> has(p, FlagAnnotation.XXE_PARSER_SANITIZATION)).toList());
  }

  /**
   * Returns the first argument of the first SQL-sink invocation inside the named method; get(0)
   * throws IndexOutOfBoundsException if there is none.
   */
  private static CtElement sinkArgument(String method) {
    return model.getElements((CtInvocation<?> i) -> has(i, FlagAnnotation.SQL_INJECTION_SINK)
        && i.getParent(CtExecutable.class).getSimpleName().equals(method)).get(0).getArguments().get(0);
  }

  private static boolean has(CtElement element, FlagAnnotation flag) {
    return service.getAnnotations(element).contains(flag);
  }

  /**
   * Bases every decision on annotation flags: web sources, SQL sinks, SQL sanitizers and string
   * concatenation. Only string values are scanned (isStringsOnly is true), and every other hook
   * answers false.
   */
  private static class SqlStrategy extends TaintRuleStrategy {
    public boolean isSource(CtElement e, CtExecutable<?> executable) {
      return has(e, FlagAnnotation.WEB_SOURCE);
    }

    public boolean isSink(CtElement e) {
      return has(e, FlagAnnotation.SQL_INJECTION_SINK);
    }

    public boolean isSanitized(CtElement e, Context context) {
      return has(e, FlagAnnotation.SQL_SANITIZATION);
    }

    public boolean isBranchDirectionReversed(CtElement e) {
      return false;
    }

    public boolean isStringConcatenationMethod(CtInvocation<?> i) {
      return has(i, FlagAnnotation.STRING_CONCAT);
    }

    public boolean isStringsOnly() {
      return true;
    }

    public boolean isTypeIgnored(CtTypeReference<?> type) {
      return false;
    }

    public boolean isBlackListCommonSanitization(CtElement e) {
      return false;
    }

    public boolean isCommonSanitization(CtElement e) {
      return false;
    }

    public boolean isPushingCollectionMethod(CtInvocation<?> i) {
      return false;
    }

    public boolean shouldScanArgumentsOf(CtInvocation<?> i) {
      return false;
    }

    public boolean isSourceFirstElementsOnly() {
      return false;
    }
  }
}
