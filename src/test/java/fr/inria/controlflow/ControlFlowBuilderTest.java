package fr.inria.controlflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import org.junit.jupiter.api.Test;
import spoon.Launcher;
import spoon.reflect.code.CtCatchVariable;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.declaration.CtMethod;
import spoon.support.compiler.VirtualFile;

class ControlFlowBuilderTest {

  private static ControlFlowGraph graph(String body) {
    Launcher launcher = new Launcher();
    launcher.getEnvironment().setComplianceLevel(17);
    launcher.getEnvironment().setNoClasspath(true);
    launcher.addInputResource(new VirtualFile("class A { void m(int k, boolean c, int[] a) {" + body + "} }", "A.java"));
    CtMethod<?> method = launcher.buildModel().getElements((CtMethod<?> m) -> true).get(0);
    return new ControlFlowBuilder().defaultOptions().build(method);
  }

  private static ControlFlowNode node(ControlFlowGraph graph, String statement) {
    return graph.vertexSet().stream()
        .filter(n -> n.getStatement() != null && n.getStatement().toString().equals(statement))
        .findFirst().orElseThrow();
  }

  private static ControlFlowNode after(ControlFlowNode node, NodeKind... kinds) {
    for (NodeKind kind : kinds) {
      assertEquals(kind, node.getKind());
      node = node.next().get(0);
    }
    return node;
  }

  @Test
  void ifElseBranchesThenSideFirstAndConverges() {
    ControlFlowGraph graph = graph("if (c) { f(1); } else { f(2); } f(3);");
    List<ControlFlowNode> vertices = List.copyOf(graph.vertexSet());
    assertSame(graph.getEntryNode(), vertices.get(0));
    assertEquals(NodeKind.EXIT, vertices.get(vertices.size() - 1).getKind());

    ControlFlowNode branch = graph.getEntryNode().next().get(0);
    assertInstanceOf(CtIf.class, branch.getStatement().getParent());
    assertSame(node(graph, "f(1)"), after(branch.next().get(0), NodeKind.BLOCK_BEGIN));
    assertSame(node(graph, "f(2)"), after(branch.next().get(1), NodeKind.BLOCK_BEGIN));
    assertSame(node(graph, "f(3)"), after(node(graph, "f(1)").next().get(0), NodeKind.CONVERGE));

    ControlFlowGraph noElse = graph("if (c) { f(1); } f(3);");
    assertSame(node(noElse, "f(3)"), after(noElse.getEntryNode().next().get(0).next().get(1), NodeKind.CONVERGE));
  }

  @Test
  void labelledBreakAndContinueLeaveTheOuterLoop() {
    ControlFlowGraph graph = graph("outer: for (int i = 0; i < k; i++) { for (int v : a) {"
        + " if (v == 0) continue outer; if (v < 0) break outer; f(v); } } f(0);");
    assertEquals(List.of(node(graph, "i++")), node(graph, "continue outer").next());
    assertSame(node(graph, "f(0)"), after(node(graph, "break outer").next().get(0), NodeKind.CONVERGE));
    ControlFlowNode inner = node(graph, "a");
    assertEquals(NodeKind.BRANCH, inner.getKind());
    assertInstanceOf(CtLocalVariable.class, inner.next().get(0).getStatement());
    assertEquals(List.of(inner), node(graph, "f(v)").next());
  }

  @Test
  void switchHasOneNodePerCaseAndFallsThrough() {
    ControlFlowGraph graph = graph("switch (k) { case 1: f(1); break; case 2: f(2); default: f(3); } f(4);");
    List<ControlFlowNode> cases = node(graph, "k").next();
    assertEquals(3, cases.size());
    assertNull(cases.get(2).getStatement());
    assertEquals(List.of(node(graph, "f(3)")), node(graph, "f(2)").next());
    assertSame(node(graph, "f(4)"), after(node(graph, "break").next().get(0), NodeKind.CONVERGE));

    ControlFlowGraph noDefault = graph("switch (k) { case 1: f(1); }");
    assertEquals(NodeKind.CONVERGE, node(noDefault, "k").next().get(1).getKind());

    ControlFlowGraph arrows = graph("switch (k) { case 1 -> f(1); default -> f(2); } f(3);");
    assertSame(node(arrows, "f(3)"), after(node(arrows, "f(1)").next().get(0), NodeKind.CONVERGE));

    ControlFlowGraph expression = graph("int y = switch (k) { case 1 -> 10; default -> { yield 20; } }; f(y);");
    ControlFlowNode start = expression.getEntryNode().next().get(0);
    ControlFlowNode end = (ControlFlowNode) start.getTag();
    assertFalse(start.getIsStatementEnd());
    assertSame(start.getStatement(), end.getStatement());
    assertEquals(List.of(end), node(expression, "yield 20").next());
    assertEquals(List.of(node(expression, "f(y)")), end.next());
  }

  @Test
  void tryBodyLeadsToCatchesAfterItsSuccessorAndFinallyFollows() {
    ControlFlowGraph graph = graph("try { f(1); } catch (RuntimeException e) { f(2); } finally { f(3); }");
    ControlFlowNode body = after(graph.getEntryNode().next().get(0), NodeKind.TRY, NodeKind.BLOCK_BEGIN);
    assertSame(node(graph, "f(1)"), body);
    ControlFlowNode catcher = body.next().get(1);
    assertInstanceOf(CtCatchVariable.class, catcher.getStatement());
    assertSame(node(graph, "f(3)"), after(body.next().get(0), NodeKind.FINALLY));
    assertSame(body.next().get(0), node(graph, "f(2)").next().get(0));

    assertThrows(UnsupportedReturnException.class, () -> graph("try { return; } finally { f(1); }"));
  }
}
