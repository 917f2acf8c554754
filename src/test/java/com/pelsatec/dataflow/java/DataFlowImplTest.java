package com.pelsatec.dataflow.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.pelsatec.annotation.AnnotationProcessor;
import com.pelsatec.annotation.AnnotationService;
import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.annotation.builder.AnnotationBuilder;
import com.pelsatec.annotation.declaration.JavaAnnotationModule;
import com.pelsatec.annotation.processor.ElementAnnotationProcessor;
import com.pelsatec.callgraph.CallGraphProcessor;
import com.pelsatec.dataflow.DataFlowLauncher;
import com.pelsatec.dataflow.DataFlowModule;
import com.pelsatec.dataflow.annotation.DataFlowAnnotationSetter;
import com.pelsatec.dataflow.annotation.OneTimeAnnotationSetter;
import com.pelsatec.dataflow.taint.TaintResult;
import com.pelsatec.dataflow.taint.stategy.Context;
import com.pelsatec.dataflow.taint.stategy.TaintRuleStrategy;
import com.pelsatec.timeout.DefaultTimeoutCheckerFactory;
import com.pelsatec.timeout.TimeoutCheckerFactory;
import java.time.Duration;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import spoon.Launcher;
import spoon.reflect.CtModel;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.reference.CtTypeReference;
import spoon.support.compiler.VirtualFile;

class DataFlowImplTest {

  private static CtModel model;
  private static DataFlow dataFlow;
  private static AnnotationService service;

  @BeforeAll
  static void analyse() {
    Launcher launcher = new Launcher();
    launcher.getEnvironment().setNoClasspath(true);
    launcher.addInputResource(new VirtualFile("import java.sql.*;\n"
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
        + "}\n", "A.java"));
    model = launcher.buildModel();

    Injector injector = Guice.createInjector(new JavaAnnotationModule(), new DataFlowModule(), new AbstractModule() {
      @Provides
      @Singleton
      AnnotationSetter annotationSetter(DataFlow dataFlow, AnnotationService annotationService) {
        return new OneTimeAnnotationSetter(new DataFlowAnnotationSetter(dataFlow, annotationService));
      }

      @Provides
      @Singleton
      TimeoutCheckerFactory timeoutCheckerFactory() {
        return new DefaultTimeoutCheckerFactory(Duration.ofMinutes(1));
      }
    });
    service = injector.getInstance(AnnotationService.class);
    AnnotationProcessor processor = injector.getInstance(AnnotationProcessor.class);
    processor.addProcessor(new ElementAnnotationProcessor(service,
        AnnotationBuilder.ofClass("A").ofMethod("clean").anyParameters().flags(FlagAnnotation.SQL_SANITIZATION).finish()));
    processor.annotateModel(model);
    model.processWith(injector.getInstance(CallGraphProcessor.class));
    dataFlow = injector.getInstance(DataFlow.class);
    dataFlow.setGraphModel(new DataFlowLauncher().buildGraphModel(model));
  }

  @Test
  void webSourceReachesSqlSinkThroughACallButNotThroughTheSanitizer() {
    List<TaintResult> inCallee = dataFlow.scanTaint(sinkArgument("run"), new SqlStrategy(), SqlStrategy.class);
    assertEquals(List.of("request.getParameter(\"id\")"), inCallee.stream().filter(TaintResult::isTainted)
        .flatMap(r -> r.getSources().stream()).map(s -> s.getElement().toString()).distinct().toList());

    List<TaintResult> sanitized = dataFlow.scanTaint(sinkArgument("handle"), new SqlStrategy(), SqlStrategy.class);
    assertTrue(sanitized.stream().noneMatch(TaintResult::isTainted));
  }

  @Test
  void defUseAndCallGraphQueries() {
    CtLocalVariable<?> id = model.getElements((CtLocalVariable<?> v) -> v.getSimpleName().equals("id")).get(0);
    assertEquals(List.of("run(st, id)"), dataFlow.getVariableUsages(id).map(CtElement::toString).toList());
    CtInvocation<?> run = model.getElements((CtInvocation<?> i) -> i.getExecutable().getSimpleName().equals("run")).get(0);
    assertEquals(2, dataFlow.getSameInvocationsCount(run));
  }

  private static CtElement sinkArgument(String method) {
    return model.getElements((CtInvocation<?> i) -> has(i, FlagAnnotation.SQL_INJECTION_SINK)
        && i.getParent(CtExecutable.class).getSimpleName().equals(method)).get(0).getArguments().get(0);
  }

  private static boolean has(CtElement element, FlagAnnotation flag) {
    return service.getAnnotations(element).contains(flag);
  }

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
