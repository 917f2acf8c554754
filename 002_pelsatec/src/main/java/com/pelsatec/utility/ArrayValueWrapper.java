/*
 * Refines the value that the data flow reports for an array read such as a[i], by looking up one
 * element of the array's variable. getValue first takes the data flow's own value, then tries to
 * improve on it. It does this only when the index is a known integer and isUsedOnlyIntroprocedural
 * accepts the array variable. That check scans the executable found by getParentExecutable and
 * rejects arrays written from a nested lambda or anonymous class. Every failed step falls back to
 * the data flow's value.
 */
package com.pelsatec.utility;

import com.pelsatec.core.OptionalInt;
import com.pelsatec.core.Value;
import com.pelsatec.core.Variable;
import com.pelsatec.core.VirtualValue;
import com.pelsatec.dataflow.DataFlow;
import com.pelsatec.dataflow.taint.utils.traverse.ReverseScanner;

import java.math.BigInteger;
import java.util.Optional;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.apache.commons.lang3.mutable.MutableObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtArrayRead;
import spoon.reflect.code.CtArrayWrite;
import spoon.reflect.code.CtLambda;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtNewClass;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtConstructor;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtEnum;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtInterface;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.reference.CtVariableReference;
import spoon.reflect.visitor.EarlyTerminatingScanner;

public class ArrayValueWrapper {

    private final DataFlow dataFlow;

    public ArrayValueWrapper(DataFlow dataFlow) {
        this.dataFlow = dataFlow;
    }

    @NotNull
    public final Value getValue(CtArrayRead<?> arrayRead) {
        // Computed up front because every bail-out below returns it unchanged.
        Value defaultValue = dataFlow.getValue(arrayRead);
        // Only a plain variable target is refined; a target such as f()[0], or the outer read in
        // a[0][1], keeps the default.
        if (!(arrayRead.getTarget() instanceof CtVariableAccess)) {
            return defaultValue;
        }

        var variableReference = ((CtVariableAccess<?>) arrayRead.getTarget()).getVariable();
        // An element lookup is trusted only when the array is declared in this executable and
        // never written from nested code.
        if (!isUsedOnlyIntroprocedural(variableReference)) {
            return defaultValue;
        }

        // The index must reduce to an int. A null at any map step, or an absent OptionalInt,
        // empties the Optional; e.g. an index i known to hold 2 yields 2.
        var optionalIndex = Optional.of(dataFlow.getValue(arrayRead.getIndexExpression()))
                .map(Value::getVirtualValue)
                .map(VirtualValue::toInt)
                .filter(OptionalInt::isPresent)
                .map(OptionalInt::get);

        if (optionalIndex.isEmpty()) {
            return defaultValue;
        }

        BigInteger index = BigInteger.valueOf(optionalIndex.get());

        // The element is looked up on the variable behind the target's value; an element whose
        // value is empty counts as unknown, so the default wins.
        Optional<Value> optionalValue = Optional.of(dataFlow.getValue(arrayRead.getTarget()))
                .map(Value::getVariable)
                .map(variable -> variable.findArrayElement(index))
                .map(Variable::getValue)
                .filter(value -> !value.isEmpty());

        return optionalValue.orElse(defaultValue);
    }

    /**
     * Returns true only if the variable is declared as a parameter or top-level local of its
     * enclosing executable and no array write to it occurs inside a nested lambda or anonymous
     * class there.
     */
    public boolean isUsedOnlyIntroprocedural(CtVariableReference<?> variable) {
        var containsDeclaration = new MutableBoolean(false);
        // Lambda and parameter checks in the scanner compare against this executable, so a lambda
        // that is itself the enclosing executable counts as top level.
        var executable = getParentExecutable(variable);

        var scanner = new EarlyTerminatingScanner<Boolean>() {
            // false while scanning inside a lambda or an anonymous class
            private boolean oneMethodDepth = true;

            @Override
            public <T> void visitCtLambda(CtLambda<T> lambda) {
                // The previous depth is saved and restored, so leaving a nested lambda returns to
                // the outer state.
                boolean memory = oneMethodDepth;
                oneMethodDepth = lambda == executable;
                super.visitCtLambda(lambda);
                oneMethodDepth = memory;
            }

            @Override
            public <T> void visitCtNewClass(CtNewClass<T> newClass) {
                boolean memory = oneMethodDepth;
                // An anonymous class body is always nested, even inside a lambda that is the
                // executable.
                oneMethodDepth = false;
                super.visitCtNewClass(newClass);
                oneMethodDepth = memory;
            }

            @Override
            public <T> void visitCtArrayWrite(CtArrayWrite<T> arrayWrite) {
                if (arrayWrite.getTarget() instanceof CtVariableAccess) {
                    CtVariableAccess<?> variableAccess = (CtVariableAccess<?>) arrayWrite.getTarget();
                    // Writes at top depth are allowed; only a nested write to the same variable
                    // disqualifies.
                    if (!oneMethodDepth) {
                        if (variable.equals(variableAccess.getVariable())) {
                            // Storing false and terminating ends the scan at the first offending
                            // write.
                            setResult(false);
                            terminate();
                            return;
                        }
                    }
                }
                super.visitCtArrayWrite(arrayWrite);
            }

            @Override
            public <T> void visitCtParameter(CtParameter<T> parameter) {
                // Only a parameter owned by the executable itself counts, not one of a nested
                // lambda or method.
                if (parameter.getReference().equals(variable) && parameter.getParent() == executable) {
                    containsDeclaration.setTrue();
                }
            }

            @Override
            public <T> void visitCtLocalVariable(CtLocalVariable<T> localVariable) {
                // A local declared inside nested code does not count as the declaration.
                if (localVariable.getReference().equals(variable) && oneMethodDepth) {
                    containsDeclaration.setTrue();
                }
                super.visitCtLocalVariable(localVariable);
            }
        };
        scanner.scan(getParentExecutable(variable));

        // The result stays null unless a nested write was found, so null passes. For example,
        // int[] a declared locally and written only at top level gives null and true, which yields
        // true.
        return !Boolean.FALSE.equals(scanner.getResult()) && containsDeclaration.isTrue();
    }

    @Nullable
    private CtExecutable<?> getParentExecutable(CtElement element) {
        // Starts as null and keeps whatever the last visited lambda, method, constructor or
        // anonymous class set. If none is reached, null is returned.
        var executableMutableObject = new MutableObject<CtExecutable<?>>(null);
        // walks up the parents; an anonymous class resets the found executable
        var scanner = new ReverseScanner() {
            @Override
            public <T> void visitCtLambda(CtLambda<T> ctLambda) {
                executableMutableObject.setValue(ctLambda);
            }

            @Override
            public <T> void visitCtNewClass(CtNewClass<T> ctNewClass) {
                executableMutableObject.setValue(null);
            }

            // Left empty so that passing a type declaration changes nothing.
            @Override
            public <T> void visitCtClass(CtClass<T> ctClass) {

            }

            @Override
            public <T extends Enum<?>> void visitCtEnum(CtEnum<T> ctEnum) {

            }

            @Override
            public <T> void visitCtInterface(CtInterface<T> ctInterface) {

            }

            @Override
            public <T> void visitCtMethod(CtMethod<T> ctMethod) {
                executableMutableObject.setValue(ctMethod);
            }

            @Override
            public <T> void visitCtConstructor(CtConstructor<T> ctConstructor) {
                executableMutableObject.setValue(ctConstructor);
            }
        };
        scanner.scan(element);

        return executableMutableObject.getValue();
    }
}
