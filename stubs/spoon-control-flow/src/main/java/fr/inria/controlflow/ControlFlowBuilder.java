/*
 * Stand-in for fr.inria.controlflow.ControlFlowBuilder of spoon-control-flow, which no registry
 * serves. Written from its callers in this project: it builds the control-flow graph of one
 * executable body.
 *
 * Shapes: BEGIN is the first node and EXIT the last. An if is a BRANCH on its condition, then the
 * then block and the else block, each opened by a BLOCK_BEGIN, joined in a CONVERGE (without an
 * else, the BRANCH leads to the CONVERGE too). A loop is a BRANCH on its condition (the iterated
 * expression for a foreach) with a back edge to it and an exit CONVERGE. A switch is a BRANCH on its
 * selector, then one node per case expression (a null statement for default), then the case
 * statements, then a CONVERGE. A statement holding a switch expression is split in a start node and
 * an end node around the switch. A try is a TRY node, the body's BLOCK_BEGIN, CATCH nodes holding
 * the catch variables, and a FINALLY node before the finalizer; every node of the body also leads
 * to the catch nodes, after its ordinary successors.
 */
package fr.inria.controlflow;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

import spoon.reflect.code.CaseKind;
import spoon.reflect.code.CtAbstractSwitch;
import spoon.reflect.code.CtBreak;
import spoon.reflect.code.CtCase;
import spoon.reflect.code.CtCatch;
import spoon.reflect.code.CtComment;
import spoon.reflect.code.CtContinue;
import spoon.reflect.code.CtDo;
import spoon.reflect.code.CtFor;
import spoon.reflect.code.CtForEach;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtLabelledFlowBreak;
import spoon.reflect.code.CtLambda;
import spoon.reflect.code.CtLoop;
import spoon.reflect.code.CtResource;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtStatementList;
import spoon.reflect.code.CtSwitch;
import spoon.reflect.code.CtSwitchExpression;
import spoon.reflect.code.CtSynchronized;
import spoon.reflect.code.CtThrow;
import spoon.reflect.code.CtTry;
import spoon.reflect.code.CtTryWithResource;
import spoon.reflect.code.CtWhile;
import spoon.reflect.code.CtYieldStatement;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtType;
import spoon.reflect.visitor.CtScanner;

public class ControlFlowBuilder {

    /**
     * A statement that break or continue may leave, with the jumps waiting for the node that
     * follows it.
     */
    private record Target(CtStatement statement, List<ControlFlowNode> breaks, List<ControlFlowNode> continues) {
    }

    private ControlFlowGraph graph;
    /**
     * The nodes whose next statement is the next node added.
     */
    private List<ControlFlowNode> open;
    private List<ControlFlowNode> exits;
    private Deque<Target> targets;
    private Deque<List<ControlFlowNode>> yields;
    /**
     * For each try body being built, its nodes; they get edges to the try's catch nodes.
     */
    private Deque<List<ControlFlowNode>> tryBodies;
    private int catchDepth;
    private int finallyDepth;

    public ControlFlowBuilder defaultOptions() {
        return this;
    }

    public ControlFlowGraph build(CtElement executable) {
        graph = new ControlFlowGraph();
        open = new ArrayList<>();
        exits = new ArrayList<>();
        targets = new ArrayDeque<>();
        yields = new ArrayDeque<>();
        tryBodies = new ArrayDeque<>();
        catchDepth = 0;
        finallyDepth = 0;

        graph.setEntryNode(add(NodeKind.BEGIN, null));
        if (executable instanceof CtExecutable<?> e && e.getBody() != null) {
            statements(e.getBody());
        }
        open.addAll(exits);
        add(NodeKind.EXIT, null);
        return graph;
    }

    private ControlFlowNode node(NodeKind kind, CtElement statement) {
        ControlFlowNode node = new ControlFlowNode(statement, graph, kind);
        graph.addVertex(node);
        return node;
    }

    /**
     * Adds a node after the open nodes and makes it the only open node.
     */
    private ControlFlowNode add(NodeKind kind, CtElement statement) {
        ControlFlowNode node = node(kind, statement);
        open.forEach(from -> connect(from, node));
        open = new ArrayList<>(List.of(node));
        boolean mayThrow = kind == NodeKind.BRANCH
                || kind == NodeKind.STATEMENT && !(statement instanceof CtBreak || statement instanceof CtContinue);
        if (statement != null && mayThrow && !tryBodies.isEmpty()) {
            tryBodies.peek().add(node);
        }
        return node;
    }

    /**
     * Edges to catch nodes stay after the other edges of a node.
     */
    private void connect(ControlFlowNode from, ControlFlowNode to) {
        List<ControlFlowNode> catches = to.getKind() == NodeKind.CATCH ? List.of()
                : from.next().stream().filter(n -> n.getKind() == NodeKind.CATCH).toList();
        catches.forEach(c -> graph.removeEdge(from, c));
        graph.addEdge(from, to);
        catches.forEach(c -> graph.addEdge(from, c));
    }

    /**
     * Ends a construct: the open nodes meet in a CONVERGE, unless none is left.
     */
    private void converge() {
        if (!open.isEmpty()) {
            add(NodeKind.CONVERGE, null);
        }
    }

    private void statements(CtStatement statement) {
        if (statement instanceof CtStatementList list) {
            list.getStatements().forEach(this::statement);
        } else {
            statement(statement);
        }
    }

    private void block(CtStatement body) {
        add(NodeKind.BLOCK_BEGIN, null);
        if (body != null) {
            statements(body);
        }
    }

    private void statement(CtStatement statement) {
        if (statement == null || statement instanceof CtComment) {
            return;
        }
        if (statement.getLabel() != null && !(statement instanceof CtLoop || statement instanceof CtSwitch)) {
            Target target = new Target(statement, new ArrayList<>(), new ArrayList<>());
            targets.push(target);
            unlabelled(statement);
            targets.pop();
            open.addAll(target.breaks());
            converge();
        } else {
            unlabelled(statement);
        }
    }

    private void unlabelled(CtStatement statement) {
        if (statement instanceof CtStatementList) {
            statements(statement);
        } else if (statement instanceof CtIf s) {
            ifStatement(s);
        } else if (statement instanceof CtLoop s) {
            loop(s);
        } else if (statement instanceof CtSwitch<?> s) {
            Target target = new Target(s, new ArrayList<>(), new ArrayList<>());
            targets.push(target);
            switchCases(s, false);
            targets.pop();
            open.addAll(target.breaks());
            converge();
        } else if (statement instanceof CtTry s) {
            tryStatement(s);
        } else if (statement instanceof CtSynchronized s) {
            statements(s.getBlock());
        } else if (statement instanceof CtReturn<?> || statement instanceof CtThrow) {
            if (statement instanceof CtReturn<?> && finallyDepth > 0) {
                throw new UnsupportedReturnException("return inside a try statement with a finally block: " + statement);
            }
            simple(statement);
            // A throw inside a try body with catches leads to the catch nodes only.
            if (statement instanceof CtReturn<?> || catchDepth == 0) {
                exits.addAll(open);
            }
            open = new ArrayList<>();
        } else if (statement instanceof CtLabelledFlowBreak jump) {
            simple(statement);
            Target target = target(jump);
            (jump instanceof CtContinue ? target.continues() : target.breaks()).addAll(open);
            open = new ArrayList<>();
        } else if (statement instanceof CtYieldStatement yield && yield.isImplicit()
                && yield.getParent(CtAbstractSwitch.class) instanceof CtSwitch<?>) {
            // An arrow case of a switch statement holds its expression statement in an implicit yield.
            simple(yield.getExpression());
        } else if (statement instanceof CtYieldStatement) {
            simple(statement);
            Objects.requireNonNull(yields.peek(), "yield outside a switch expression").addAll(open);
            open = new ArrayList<>();
        } else {
            simple(statement);
        }
    }

    private Target target(CtLabelledFlowBreak jump) {
        String label = jump.getTargetLabel();
        for (Target target : targets) {
            CtStatement statement = target.statement();
            boolean matches = label != null ? label.equals(statement.getLabel())
                    : statement instanceof CtLoop || statement instanceof CtSwitch && jump instanceof CtBreak;
            if (matches) {
                return target;
            }
        }
        throw new IllegalStateException("No target for " + jump);
    }

    /**
     * One node for a statement; a statement holding switch expressions gets a start node, the
     * switches, and an end node.
     */
    private void simple(CtElement statement) {
        List<CtSwitchExpression<?, ?>> switches = switchExpressions(statement);
        ControlFlowNode start = add(NodeKind.STATEMENT, statement);
        if (switches.isEmpty()) {
            return;
        }
        for (CtSwitchExpression<?, ?> expression : switches) {
            yields.push(new ArrayList<>());
            switchCases(expression, true);
            open.addAll(yields.pop());
            if (expression != switches.get(switches.size() - 1)) {
                converge();
            }
        }
        ControlFlowNode end = add(NodeKind.STATEMENT, statement);
        start.setIsStatementEnd(false);
        start.setTag(end);
        end.setTag(start);
    }

    private static List<CtSwitchExpression<?, ?>> switchExpressions(CtElement statement) {
        List<CtSwitchExpression<?, ?>> found = new ArrayList<>();
        new CtScanner() {
            @Override
            public void scan(CtElement element) {
                if (element instanceof CtSwitchExpression<?, ?> expression) {
                    found.add(expression);
                } else if (!(element instanceof CtLambda<?> || element instanceof CtType<?>)) {
                    super.scan(element);
                }
            }
        }.scan(statement);
        return found;
    }

    private void ifStatement(CtIf statement) {
        ControlFlowNode branch = add(NodeKind.BRANCH, statement.getCondition());
        block(statement.getThenStatement());
        List<ControlFlowNode> ends = open;
        open = new ArrayList<>(List.of(branch));
        if (statement.getElseStatement() != null) {
            block(statement.getElseStatement());
        }
        open.addAll(0, ends);
        converge();
    }

    private void loop(CtLoop loop) {
        Target target = new Target(loop, new ArrayList<>(), new ArrayList<>());
        ControlFlowNode branch = null;
        if (loop instanceof CtDo s) {
            ControlFlowNode begin = add(NodeKind.BLOCK_BEGIN, null);
            targets.push(target);
            statements(s.getBody());
            targets.pop();
            open.addAll(target.continues());
            branch = add(NodeKind.BRANCH, s.getLoopingExpression());
            connect(branch, begin);
        } else {
            if (loop instanceof CtFor s) {
                s.getForInit().forEach(this::statement);
                branch = add(NodeKind.BRANCH, s.getExpression());
            } else if (loop instanceof CtWhile s) {
                branch = add(NodeKind.BRANCH, s.getLoopingExpression());
            } else if (loop instanceof CtForEach s) {
                branch = add(NodeKind.BRANCH, s.getExpression());
                add(NodeKind.STATEMENT, s.getVariable());
            }
            targets.push(target);
            block(loop.getBody());
            targets.pop();
            open.addAll(target.continues());
            if (loop instanceof CtFor s) {
                s.getForUpdate().forEach(this::statement);
            }
            ControlFlowNode head = branch;
            open.forEach(from -> connect(from, head));
        }
        open = new ArrayList<>();
        // for(;;) has no condition and leaves only by a jump.
        if (branch.getStatement() != null) {
            open.add(branch);
        }
        open.addAll(target.breaks());
        converge();
    }

    private void switchCases(CtAbstractSwitch<?> statement, boolean expression) {
        ControlFlowNode branch = add(NodeKind.BRANCH, statement.getSelector());
        List<ControlFlowNode> ends = new ArrayList<>();
        List<ControlFlowNode> fallThrough = new ArrayList<>();
        boolean hasDefault = false;
        for (CtCase<?> c : statement.getCases()) {
            open = new ArrayList<>();
            if (c.getCaseExpressions().isEmpty()) {
                hasDefault = true;
                open.add(node(NodeKind.STATEMENT, null));
            }
            c.getCaseExpressions().forEach(e -> open.add(node(NodeKind.STATEMENT, e)));
            hasDefault |= c.getIncludesDefault();
            open.forEach(n -> connect(branch, n));
            open.addAll(fallThrough);
            c.getStatements().forEach(this::statement);
            if (c.getCaseKind() == CaseKind.ARROW) {
                ends.addAll(open);
                fallThrough = new ArrayList<>();
            } else {
                fallThrough = open;
            }
        }
        open = ends;
        open.addAll(fallThrough);
        if (!hasDefault && !expression) {
            open.add(0, branch);
        }
        if (expression) {
            // A switch expression is left through its yields only.
            open.clear();
        }
    }

    private void tryStatement(CtTry statement) {
        boolean hasFinally = statement.getFinalizer() != null;
        boolean hasCatch = !statement.getCatchers().isEmpty();
        finallyDepth += hasFinally ? 1 : 0;
        catchDepth += hasCatch ? 1 : 0;
        add(NodeKind.TRY, null);
        tryBodies.push(new ArrayList<>());
        add(NodeKind.BLOCK_BEGIN, null);
        if (statement instanceof CtTryWithResource s) {
            for (CtResource<?> resource : s.getResources()) {
                simple(resource);
            }
        }
        statements(statement.getBody());
        List<ControlFlowNode> body = tryBodies.pop();
        catchDepth -= hasCatch ? 1 : 0;

        List<ControlFlowNode> ends = open;
        List<ControlFlowNode> catches = new ArrayList<>();
        for (CtCatch catcher : statement.getCatchers()) {
            ControlFlowNode node = node(NodeKind.CATCH, catcher.getParameter());
            catches.add(node);
            open = new ArrayList<>(List.of(node));
            statements(catcher.getBody());
            ends.addAll(open);
        }
        finallyDepth -= hasFinally ? 1 : 0;
        open = ends;
        if (hasFinally) {
            add(NodeKind.FINALLY, null);
        } else {
            converge();
        }
        body.forEach(from -> catches.forEach(c -> connect(from, c)));
        if (!tryBodies.isEmpty()) {
            tryBodies.peek().addAll(body);
        }
        if (hasFinally) {
            statements(statement.getFinalizer());
            converge();
        }
    }
}
