/*
 * Walks an element and records, in an identity map, each expression that writes or may change a
 * variable together with the variable's resolved declaration. The flag is false for a direct
 * assignment and true when only the object's state may change: array writes, returned values, call
 * targets and non-primitive call arguments. scan builds a fresh scanner on each call and reports
 * the elapsed time to Benchmark; hasAnyModification only checks that something was recorded.
 */
package com.pelsatec.visitors;

import com.pelsatec.dataflow.VariablesCache;
import com.pelsatec.runner.Benchmark;

import java.util.IdentityHashMap;
import java.util.Map;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtArrayAccess;
import spoon.reflect.code.CtArrayWrite;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldAccess;
import spoon.reflect.code.CtFieldWrite;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtNewClass;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtTargetedExpression;
import spoon.reflect.code.CtThisAccess;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableWrite;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtVariableReference;
import spoon.reflect.visitor.CtScanner;

/**
 * Вспомогательный класс для поиска изменений.<br>
 * Возвращает набор выражений в которых содержатся изменения переменных, изменяемых в теле.
 * Используется в рамках статического анализа для анализа вложенных блоков по поиск потенциальных изменений переменных
 * из дополнительных веток выполнения.
 */
public final class ModificationsScanner extends CtScanner {
    /**
     * Результирующее множество.
     */
    private final Map<CtElement, Boolean> result = new IdentityHashMap<>();
    /**
     * Кэш объявления и использования переменных
     */
    private final VariablesCache vars;

    private ModificationsScanner(VariablesCache vars) {
        this.vars = vars;
    }

    public static Map<CtElement, Boolean> scan(CtElement e, VariablesCache vars) {
        long start = System.currentTimeMillis();
        ModificationsScanner scanner = new ModificationsScanner(vars);
        // accept visits e itself as well, so a write that is e itself is recorded too.
        e.accept(scanner);
        Benchmark.instance().step("Static analysis: modifications scanner", System.currentTimeMillis() - start);
        return scanner.result;
    }

    public static boolean hasAnyModification(CtElement e, VariablesCache vars) {
        return !ModificationsScanner.scan(e, vars).isEmpty();
    }

    private void modify(CtVariableReference<?> e, boolean onlyState) {
        if (e != null) {
            // Unresolved references add nothing; a later put for the same declaration replaces its
            // flag, so the last visit in scan order wins.
            CtVariable<?> var = vars.resolve(e);
            if (var != null) {
                result.put(var, onlyState);
            }
        }
    }

    private void modify(CtExpression<?> e, boolean onlyState) {
        // Writing an element changes only the state of the array, so the target is recorded as
        // state-only; e.g. a[i] = 5 records a[i] and the variable a with true, while x = 5 records
        // x with false.
        if (e instanceof CtArrayAccess) {
            result.put(e, onlyState);
            modify(((CtArrayAccess<?, ?>) e).getTarget(), true);
        } else if (e instanceof CtThisAccess) {
            // A this access has no variable to resolve and is always state-only.
            result.put(e, true);
        } else if (e instanceof CtFieldAccess) {
            result.put(e, onlyState);
            modify(((CtFieldAccess<?>) e).getVariable(), onlyState);
        } else if (e instanceof CtVariableAccess) {
            result.put(e, onlyState);
            modify(((CtVariableAccess<?>) e).getVariable(), onlyState);
        }
    }

    @Override
    public <T> void visitCtReturn(CtReturn<T> ret) {
        // A returned variable is marked state-only, not reassigned: return x records x with true.
        modify(ret.getReturnedExpression(), true);
        super.visitCtReturn(ret);
    }

    private <T> void visitAbstractInvocation(CtAbstractInvocation<T> invocation) {
        if (invocation instanceof CtTargetedExpression) {
            // The call may change its target, e.g. list.add(y) records list with true.
            modify(((CtTargetedExpression<?, ?>) invocation).getTarget(), true);
        }
        for (CtExpression<?> arg : invocation.getArguments()) {
            // Primitive arguments are passed by value and skipped; an argument whose type is
            // unknown is still recorded.
            if (arg.getType() != null && arg.getType().isPrimitive()) {
                continue;
            }
            modify(arg, true);
        }
    }

    @Override
    public <T> void visitCtInvocation(CtInvocation<T> invocation) {
        visitAbstractInvocation(invocation);
        super.visitCtInvocation(invocation);
    }

    @Override
    public <T> void visitCtNewClass(CtNewClass<T> newClass) {
        visitAbstractInvocation(newClass);
        super.visitCtNewClass(newClass);
    }

    @Override
    public <T> void visitCtConstructorCall(CtConstructorCall<T> constructorCall) {
        visitAbstractInvocation(constructorCall);
        super.visitCtConstructorCall(constructorCall);
    }

    @Override
    public <T> void visitCtArrayWrite(CtArrayWrite<T> arrayWrite) {
        modify(arrayWrite, true);
        super.visitCtArrayWrite(arrayWrite);
    }

    @Override
    public <T> void visitCtVariableWrite(CtVariableWrite<T> variableWrite) {
        modify(variableWrite, false);
        super.visitCtVariableWrite(variableWrite);
    }

    @Override
    public <T> void visitCtFieldWrite(CtFieldWrite<T> fieldWrite) {
        modify(fieldWrite, false);
        super.visitCtFieldWrite(fieldWrite);
    }
}
