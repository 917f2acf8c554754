/*
 * Checks the built-in annotations, which apply without any user files. A Spoon model of one class
 * that uses JDBC, servlet requests, an environment lookup and Runtime.exec is annotated by the
 * processor from a JavaAnnotationModule injector. The annotation service must then show the
 * matching source or sink flag on each call, and the main-method flag only on main. The helpers
 * find the first call or method with a simple name and test it for one flag.
 */
package com.pelsatec.annotation.declaration;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.pelsatec.annotation.AnnotationProcessor;
import com.pelsatec.annotation.AnnotationService;
import com.pelsatec.annotation.FlagAnnotation;
import org.junit.jupiter.api.Test;
import spoon.Launcher;
import spoon.reflect.CtModel;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtMethod;
import spoon.support.compiler.VirtualFile;

class GlobalAnnotationsTest {

  @Test
  void builtInSourcesSinksAndMainAreAnnotated() {
    Launcher launcher = new Launcher();
    // No-classpath mode lets the model be built even where types such as the servlet request
    // cannot be resolved.
    launcher.getEnvironment().setNoClasspath(true);
    launcher.addInputResource(new VirtualFile("import java.sql.*;\n"
        + "import javax.servlet.http.HttpServletRequest;\n"
        + "class A {\n"
        + "  public static void main(String[] args) { }\n"
        + "  void query(HttpServletRequest request, Connection c) throws SQLException {\n"
        + "    PreparedStatement st = c.prepareStatement(\"select 1\");\n"
        + "    st.executeQuery(request.getParameter(\"id\") + System.getenv(\"HOME\"));\n"
        + "    Runtime.getRuntime().exec(\"ls\");\n"
        + "  }\n"
        + "}\n", "A.java"));
    CtModel model = launcher.buildModel();

    // Only the annotation module is needed here, as no config or user annotation file takes part.
    Injector injector = Guice.createInjector(new JavaAnnotationModule());
    injector.getInstance(AnnotationProcessor.class).annotateModel(model);
    AnnotationService service = injector.getInstance(AnnotationService.class);

    assertTrue(has(service, call(model, "executeQuery"), FlagAnnotation.SQL_INJECTION_SINK));
    assertTrue(has(service, call(model, "getParameter"), FlagAnnotation.WEB_SOURCE));
    assertTrue(has(service, call(model, "getenv"), FlagAnnotation.COMMON_SOURCE));
    assertTrue(has(service, call(model, "exec"), FlagAnnotation.OS_COMMAND_SINK));
    // main with a String[] parameter gets the flag, and the ordinary method query does not.
    assertTrue(has(service, method(model, "main"), FlagAnnotation.MAIN_METHOD));
    assertFalse(has(service, method(model, "query"), FlagAnnotation.MAIN_METHOD));
  }

  private static boolean has(AnnotationService service, CtElement element, FlagAnnotation flag) {
    return service.getAnnotations(element).contains(flag);
  }

  /**
   * get(0) throws when no call has that name, which makes a missing call fail the test.
   */
  private static CtInvocation<?> call(CtModel model, String name) {
    return model.getElements((CtInvocation<?> i) -> i.getExecutable().getSimpleName().equals(name)).get(0);
  }

  /**
   * Returns the first method declaration with that simple name, and throws in the same way when
   * there is none.
   */
  private static CtMethod<?> method(CtModel model, String name) {
    return model.getElements((CtMethod<?> m) -> m.getSimpleName().equals(name)).get(0);
  }
}
