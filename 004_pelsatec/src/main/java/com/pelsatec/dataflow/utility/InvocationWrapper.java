/*
 * Describes one method by its simple name, return type name, parameter type names and a class
 * name. It offers four predicates of differing strictness that test whether a Spoon invocation
 * calls that method. The fields are final, so a single instance can be matched against many
 * invocations.
 */
package com.pelsatec.dataflow.utility;

import java.util.List;

import spoon.reflect.code.CtInvocation;
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.reference.CtTypeReference;

public class InvocationWrapper {
    private final String invSimpleName;
    private final String returnQualifiedName;
    private final List<String> paramsTypeQualifiedNames;
    private final String classQualifiedName;

    /**
     * The last argument is stored as classQualifiedName. It is compared against the target's
     * source text in isSameMethodNameAndClassName and against the target type's qualified name in
     * isSameInvocationWithClass.
     */
    public InvocationWrapper(String invSimpleName, String returnQualifiedName, List<String> paramsTypeQualifiedNames, String classSimpleName) {
        this.invSimpleName = invSimpleName;
        this.returnQualifiedName = returnQualifiedName;
        this.paramsTypeQualifiedNames = paramsTypeQualifiedNames;
        this.classQualifiedName = classSimpleName;
    }

    /**
     * Checks run in order: name, arity, each parameter, then return type. Parameters are compared
     * by simple name, so an entry of "String" matches a java.lang.String parameter and
     * "java.lang.String" does not. A null return type passes.
     */
    public boolean isSameInvocation(CtInvocation<?> inv) {
        CtExecutableReference<?> exec = inv.getExecutable();
        if (!exec.getSimpleName().equals(invSimpleName)) {
            return false;
        }

        if (exec.getParameters().size() != paramsTypeQualifiedNames.size()) {
            return false;
        }

        for (int i = 0; i < paramsTypeQualifiedNames.size(); i++) {
            CtTypeReference<?> parameter = exec.getParameters().get(i);
            if (!parameter.getSimpleName().equals(paramsTypeQualifiedNames.get(i))) {
                return false;
            }
        }

        if (exec.getType() == null) {
            return true;
        }

        return exec.getType().getQualifiedName().equals(returnQualifiedName);
    }

    public boolean isSameMethodNameAndClassName(CtInvocation<?> inv) {
        // Compares the target's printed source, so a call Math.max matches the class name "Math"
        // and method name "max". The target is dereferenced directly.
        return (inv.getTarget().toString() + "." + inv.getExecutable().getSimpleName()).equals(classQualifiedName + "." + invSimpleName);
    }


    /**
     * Matches on the name alone, so every overload and every receiver counts.
     */
    public boolean isSameInvocationName(CtInvocation<?> inv) {
        return inv.getExecutable().getSimpleName().equals(invSimpleName);
    }

    public boolean isSameInvocationWithClass(CtInvocation<?> inv) {
        CtExecutableReference<?> exec = inv.getExecutable();
        if (!exec.getSimpleName().equals(invSimpleName)) {
            return false;
        }

        if (exec.getParameters().size() != paramsTypeQualifiedNames.size()) {
            return false;
        }

        // The receiver's static type is compared by qualified name after the arity check and
        // before the per-parameter checks.
        if (!inv.getTarget().getType().getQualifiedName().equals(classQualifiedName)) {
            return false;
        }

        for (int i = 0; i < paramsTypeQualifiedNames.size(); i++) {
            CtTypeReference<?> parameter = exec.getParameters().get(i);
            if (!parameter.getSimpleName().equals(paramsTypeQualifiedNames.get(i))) {
                return false;
            }
        }

        if (exec.getType() == null) {
            return true;
        }

        return exec.getType().getQualifiedName().equals(returnQualifiedName);
    }
}
