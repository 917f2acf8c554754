package com.pelsatec.dataflow.traversal;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsatec.dataflow.graph.GraphModelImpl;
import com.pelsatec.dataflow.utility.InvocationWrapper;
import java.util.List;
import org.junit.jupiter.api.Test;
import spoon.Launcher;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.declaration.CtMethod;
import spoon.support.compiler.VirtualFile;

class CFGMethodInvocationCheckerTest {

  private static boolean closedOnAllPaths(String body) {
    Launcher launcher = new Launcher();
    launcher.getEnvironment().setNoClasspath(true);
    launcher.addInputResource(new VirtualFile("import java.io.*;\n"
        + "class A { void m(boolean c) throws IOException {" + body + "} }", "A.java"));
    CtMethod<?> method = launcher.buildModel().getElements((CtMethod<?> m) -> m.getSimpleName().equals("m")).get(0);
    CtLocalVariable<?> resource = method.getElements((CtLocalVariable<?> v) -> v.getSimpleName().equals("r")).get(0);
    InvocationWrapper close = new InvocationWrapper("close", "void", List.of(), "java.io.Reader");
    return new CFGMethodInvocationChecker(new GraphModelImpl(), List.of(close), List.of())
        .methodCallsFromAllControlFlowPaths(method, resource, resource.getReference());
  }

  @Test
  void closeOnOnePathOnlyIsNotEnough() {
    assertFalse(closedOnAllPaths("Reader r = new FileReader(\"f\"); if (c) { r.close(); } r.read();"));
  }

  @Test
  void closeInFinallyCoversEveryPath() {
    assertTrue(closedOnAllPaths("Reader r = new FileReader(\"f\"); try { r.read(); } finally { r.close(); }"));
  }
}
