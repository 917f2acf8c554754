package com.pelsatec.callgraph.util;

import com.pelsatec.callgraph.exception.SignatureBuildException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtLambda;
import spoon.reflect.code.CtNewClass;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.declaration.CtType;
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.reference.CtTypeReference;

/**
 * Method signature representation using fully qualified class name and its parameters' types simple name.
 */
public class MethodSignature {

    private final String qualifiedName;
    private final String clazz;
    private final String simpleName;
    private final List<String> parameters;

    private MethodSignature(String qualifiedName, String clazz, String simpleName, List<String> parameters) {
        this.qualifiedName = qualifiedName;
        this.clazz = clazz;
        this.simpleName = simpleName;
        this.parameters = parameters;
    }

    /**
     * Returns fully qualified name of the method's class.
     *
     * @return fully qualified name
     * @see CtType#getQualifiedName()
     */
    public String getQualifiedName() {
        return qualifiedName;
    }

    /**
     * Returns simple name of the method's class.
     *
     * @return simple name
     * @see CtType#getSimpleName()
     */
    public String getClazz() {
        return clazz;
    }

    /**
     * Returns unqualified name of the method.
     *
     * @return simple name
     */
    public String getSimpleName() {
        return simpleName;
    }

    /**
     * Returns list of the method's parameter types.
     *
     * @return list of simple names
     */
    public List<String> getParameters() {
        return parameters;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MethodSignature that = (MethodSignature) o;
        // All four fields take part, and parameters are compared in order, so overloads stay
        // distinct vertices.
        return Objects.equals(qualifiedName, that.qualifiedName) &&
                Objects.equals(clazz, that.clazz) &&
                Objects.equals(simpleName, that.simpleName) &&
                Objects.equals(parameters, that.parameters);
    }

    @Override
    public int hashCode() {
        return Objects.hash(qualifiedName, clazz, simpleName, parameters);
    }

    @Override
    public String toString() {
        // Each parameter is cut to its first letter in upper case, so class "Foo", name "bar" and
        // parameters ["int", "String"] give "Foo.bar(IS)". Different overloads can print the same
        // text.
        return clazz + "." + simpleName + "(" + parameters.stream().map(x -> x.substring(0, 1).toUpperCase()).collect(Collectors.joining()) + ")";
    }

    /**
     * Creates {@link MethodSignature} using {@link CtTypeReference#getQualifiedName()} and parameters types names.
     *
     * @param invocation method call
     * @return MethodSignature of {@code invocation} or {@code null}.
     */
    public static MethodSignature of(CtAbstractInvocation<?> invocation) {
        CtExecutableReference<?> executable = invocation.getExecutable();
        // With no declaring type the result is null, so callers must check it before using it as a
        // vertex.
        if (executable.getDeclaringType() != null) {
            CtTypeReference<?> declaringType = executable.getDeclaringType();
            List<String> parameters = new ArrayList<>();
            for (CtTypeReference<?> parameter : executable.getParameters()) {
                // Null parameter references are skipped, so the list may have fewer entries than
                // the call's arguments.
                if (parameter != null) {
                    parameters.add(parameter.getSimpleName());
                }
            }
            return new MethodSignature(declaringType.getQualifiedName(), declaringType.getSimpleName(), executable.getSimpleName(), parameters);

        }
        return null;
    }

    /**
     * Creates {@link MethodSignature} using {@link CtType#getQualifiedName()} and parameters types names.
     *
     * @param executable method declaration
     * @return MethodSignature of {@code executable} or {@code null}.
     * @throws SignatureBuildException if executable is lambda or anonymous executable
     */
    public static MethodSignature of(CtExecutable<?> executable) {
        // Lambdas and anonymous classes raise an exception here instead of returning null like the
        // other unsupported case below.
        if (executable instanceof CtLambda || executable instanceof CtNewClass) {
            // if executable is lambda or anonymous executable
            throw new SignatureBuildException("MethodSignature is not support lambda and anonymous executables!");
        }

        // The nearest enclosing type is used, so a method of a nested class takes the nested
        // class's names.
        CtType<?> type = executable.getParent(CtType.class);
        if (type != null) {
            List<String> parameters = new ArrayList<>();
            for (CtParameter<?> parameter : executable.getParameters()) {
                // Parameters without a type are dropped, so the list can be shorter than the
                // declared arity.
                if (parameter.getType() != null) {
                    parameters.add(parameter.getType().getSimpleName());
                }
            }
            String exeName = executable.getSimpleName();
            // The static check must come first, because isInitBlock is also true for static
            // blocks, and reversing the order would name them "<init>".
            if (CallGraphUtils.isStaticInitBlock(executable)) {
                exeName = "<cinit>";
            } else if (CallGraphUtils.isInitBlock(executable)) {
                exeName = "<init>";
            }
            return new MethodSignature(type.getQualifiedName(), type.getSimpleName(), exeName, parameters);
        }
        return null;
    }
}
