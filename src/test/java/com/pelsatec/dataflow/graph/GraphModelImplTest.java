/*
 * Builds a method with a constant-guarded if, asks GraphModelImpl for its control-flow graph, and
 * collects the source text of every vertex that carries a statement. It then checks that the
 * def-use graph is also produced.
 */
package com.pelsatec.dataflow.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import fr.inria.controlflow.ControlFlowGraph;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import spoon.Launcher;
import spoon.reflect.declaration.CtMethod;
import spoon.support.compiler.VirtualFile;

class GraphModelImplTest {

  @Test
  void constantPropagationRemovesTheDeadBranch() {
    Launcher launcher = new Launcher();
    launcher.getEnvironment().setNoClasspath(true);
    launcher.addInputResource(new VirtualFile(
        "class A { void m() { int x = 5; if (x > 10) { dead(); } else { live(); } after(); } }", "A.java"));
    CtMethod<?> method = launcher.buildModel().getElements((CtMethod<?> m) -> m.getSimpleName().equals("m")).get(0);

    GraphModel model = new GraphModelImpl();
    ControlFlowGraph graph = model.getControlGraph(method);

    // Vertices without a statement map to null and are filtered out, so only real statements are
    // compared.
    Set<String> statements = graph.vertexSet().stream()
        .map(n -> n.getStatement() == null ? null : n.getStatement().toString())
        .filter(Objects::nonNull).collect(Collectors.toSet());
    // x is 5, so x > 10 is false: the dead() branch is expected to be gone, while the condition,
    // live() and after() remain.
    assertEquals(Set.of("int x = 5", "x > 10", "live()", "after()"), statements);
    assertNotNull(model.getDefUseGraph(method));
  }
}
