package com.pelsatec.visitors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtBodyHolder;
import spoon.reflect.code.CtCase;
import spoon.reflect.code.CtCatch;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtStatementList;
import spoon.reflect.code.CtSwitch;
import spoon.reflect.code.CtSynchronized;
import spoon.reflect.code.CtTry;

/**
 * This abstract class allows to walk through all statements.
 * Simple way to implement analysis of statement-level flow like an if-else chains inside the method.
 */
public abstract class StatementWalker {

    /**
     * A chain of statement blocks that transfers from the root statement to the current child.
     */
    public static class Path {
        /**
         * Null only on the root path, which walk() creates.
         */
        private final CtStatement statement;
        private final Path parent;

        private Path() {
            this.statement = null;
            this.parent = null;
        }

        private Path(CtStatement statement, Path parent) {
            this.statement = statement;
            this.parent = parent;
        }

        /**
         * Returns a statement for the current node on the path.
         */
        @Nullable
        public CtStatement getStatement() {
            return statement;
        }

        /**
         * Returns parent path or null if the current node is a root.
         */
        @Nullable
        public Path getParent() {
            return parent;
        }

        /**
         * Returns true if the other path is one of the ancestors of the current path.
         */
        public boolean isInsideOf(@NotNull Path path) {
            // Compares by identity and starts from the parent, so a path is never inside itself.
            for (Path currentParent = parent; currentParent != null; currentParent = currentParent.parent) {
                if (currentParent == path) {
                    return true;
                }
            }
            return false;
        }
    }

    private final CtStatement initialStatement;
    private boolean isTerminated = false;

    public StatementWalker(CtStatement statement) {
        initialStatement = statement;
    }

    protected void terminate() {
        isTerminated = true;
    }

    /**
     * The first time when current statement is a normal statement.
     * Parent statement block dividing by sections, like an if branches, try / catch / finally, switch cases etc.
     * If the parent statement is not a split statement,
     * then order of children, for children of the same parent, will be equal to the order in the code.
     *
     * @param statement current statement in processing.
     * @param path cumulative path which contains current statement.
     */
    protected abstract void onStatement(CtStatement statement, Path path);

    /**
     * Containers extend the path and recurse, and only leaf statements reach onStatement.
     * Termination is checked on entry, so statements after terminate() are skipped, but the
     * current onStatement call finishes.
     */
    private void walk(CtStatement statement, Path path) {
        if (isTerminated) {
            return;
        }
        if (statement instanceof CtIf) {
            // Both branches share one path, so they are siblings under the if.
            Path ifPath = new Path(statement, path);

            CtStatement thenBranch = ((CtIf) statement).getThenStatement();
            if (thenBranch != null) {
                walk(thenBranch, ifPath);
            }

            CtStatement elseBranch = ((CtIf) statement).getElseStatement();
            if (elseBranch != null) {
                walk(elseBranch, ifPath);
            }
            return;
        }

        if (statement instanceof CtSwitch) {
            Path switchPath =  new Path(statement, path);
            // Each case gets its own path under the switch path.
            for (CtCase<?> ctCase : ((CtSwitch<?>) statement).getCases()) {
                walk(ctCase, switchPath);
            }
            return;
        }

        if (statement instanceof CtTry) {
            // The body, catch blocks and finally block share one path. Resources are not walked.
            Path tryPath = new Path(statement, path);
            CtTry tryStatement = (CtTry) statement;

            if (tryStatement.getBody() != null) {
                walk(tryStatement.getBody(), tryPath);
            }
            for (CtCatch ctCatch : tryStatement.getCatchers()) {
                walk(ctCatch.getBody(), tryPath);
            }
            if (tryStatement.getFinalizer() != null) {
                walk(tryStatement.getFinalizer(), tryPath);
            }
            return;
        }

        CtStatementList nestedStatements = null;

        if (statement instanceof CtStatementList) {
            nestedStatements = (CtStatementList) statement;
        } else if (statement instanceof CtSynchronized) {
            nestedStatements = ((CtSynchronized) statement).getBlock();
        } else if (statement instanceof CtBodyHolder) {
            CtStatement body = ((CtBodyHolder) statement).getBody();

            if (body instanceof CtStatementList) {
                nestedStatements = (CtStatementList) body;
            }
        }

        if (nestedStatements != null) {
            Path nestedPath = new Path(statement, path);

            for (CtStatement stmt : nestedStatements) {
                walk(stmt, nestedPath);
            }
        } else {
            onStatement(statement, path);
        }
    }

    /**
     * Start walking from the initial statement.
     */
    public final void walk() {
        // Reset so that one walker can walk again after terminate().
        isTerminated = false;
        walk(initialStatement, new Path());
    }
}
