/*
 * Builds a Spoon model from an in-memory class in which a calls b and c and b calls c, runs the
 * call-graph processor over it, and checks callers and callees by simple name. The processor and
 * the CallGraph both come from one Guice injector, so the assertions pass only if the injector
 * returns the same graph the processor filled.
 */
package com.pelsatec.callgraph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.pelsatec.callgraph.graph.CallGraph;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import spoon.Launcher;
import spoon.reflect.CtModel;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtMethod;
import spoon.support.compiler.VirtualFile;

class CallGraphProcessorTest {

  @Test
  void callersAndCalleesOfAMethodComeFromTheModel() {
    Launcher launcher = new Launcher();
    launcher.addInputResource(new VirtualFile(
        "class A {\n"
        + "  void a() { b(); c(); }\n"
        + "  void b() { c(); }\n"
        + "  void c() { }\n"
        + "}\n", "A.java"));
    // No-classpath mode lets Spoon build the model from the snippet alone, without resolving types
    // that are not on the classpath.
    launcher.getEnvironment().setNoClasspath(true);
    CtModel model = launcher.buildModel();

    Injector injector = Guice.createInjector(new CallGraphModule());
    model.processWith(injector.getInstance(CallGraphProcessor.class));
    CallGraph graph = injector.getInstance(CallGraph.class);

    CtMethod<?> c = model.getElements((CtMethod<?> m) -> m.getSimpleName().equals("c")).get(0);
    CtMethod<?> a = model.getElements((CtMethod<?> m) -> m.getSimpleName().equals("a")).get(0);
    // c is called from a and from b, so its callers are {a, b}; a calls b and c, so its callees
    // are {b, c}.
    assertEquals(Set.of("a", "b"), names(graph.getCallers(c)));
    assertEquals(Set.of("b", "c"), names(graph.getCalls(a)));
  }

  /**
   * Compares by simple name in a set, so order and repeated calls do not affect the result.
   */
  private static Set<String> names(Set<CtExecutable<?>> executables) {
    return executables.stream().map(CtExecutable::getSimpleName).collect(Collectors.toSet());
  }
}
