/*
 * Walks the type hierarchy of a type reference and calls visitClass, visitEnum or visitInterface,
 * hooks that subclasses override. A subclass records its outcome with setResult and can stop the
 * walk with terminate. Config flags choose whether a class's interfaces, its superclasses and
 * deeper superinterfaces are followed. The visited-interface set and the terminate flag reset
 * after each scan, while the result persists.
 */
package com.pelsatec.utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.reference.CtTypeReference;

public class TypeArchitectureScanner<T> {
    /**
     * Builder with every flag defaulting to true; the setters return this for chaining.
     */
    public static class Config {
        private boolean scanInterfaceFlag = true;
        private boolean scanParentClassesFlag = true;
        private boolean scanParentInterfacesFlag = true;

        public final Config setInterfaceScanningEnableFlag(boolean flag) {
            this.scanInterfaceFlag = flag;
            return this;
        }

        public final Config setParentClassesScanningEnableFlag(boolean flag) {
            this.scanParentClassesFlag = flag;
            return this;
        }

        public final Config setParentInterfacesScanningEnableFlag(boolean flag) {
            this.scanParentInterfacesFlag = flag;
            return this;
        }
    }

    private T result = null;
    private final boolean scanInterfaceFlag;
    private final boolean scanParentClassesFlag;
    private final boolean scanParentInterfacesFlag;

    /**
     * Checked after each visit; once set, no further hooks run in this scan.
     */
    private boolean terminate = false;
    // interfaces already visited during the current scan
    private final Set<CtTypeReference<?>> qualifiedInterfaces = new HashSet<>();

    protected final void terminate() {
        terminate = true;
    }

    @Nullable
    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public TypeArchitectureScanner(Config config) {
        this.scanInterfaceFlag = config.scanInterfaceFlag;
        this.scanParentClassesFlag = config.scanParentClassesFlag;
        this.scanParentInterfacesFlag = config.scanParentInterfacesFlag;
    }

    public final void scan(CtTypeReference<?> typeInformation) {
        if (typeInformation == null || typeInformation.isPrimitive()) {
            return;
        }

        if (typeInformation.isClass() || typeInformation.isEnum()){
            scanClasses(typeInformation);
        }

        if (typeInformation.isInterface()) {
            scanInterfaces(typeInformation);
        }
        // Reset so the same scanner can scan again; the result is kept and must be cleared with
        // setResult if needed.
        qualifiedInterfaces.clear();
        terminate = false;
    }

    private void scanClasses(CtTypeReference<?> classReference) {
        // Each round visits the class, then its interfaces, then moves to the superclass. With the
        // parent-class flag off, only the given class is visited; otherwise the walk continues
        // until getSuperclass returns null.
        do {
            if (classReference.isEnum()) {
                visitEnum(classReference);
            } else {
                visitClass(classReference);
            }
            if (terminate) {
                return;
            }
            if (scanInterfaceFlag) {
                // takeWhile stops starting further interface walks once a hook has terminated.
                classReference.getSuperInterfaces().stream().takeWhile(i -> !terminate).forEach(this::scanInterfaces);
            }

            classReference = classReference.getSuperclass();
        } while (!terminate && scanParentClassesFlag && classReference != null);
    }

    private void scanInterfaces(CtTypeReference<?> interfaceReference) {
        List<CtTypeReference<?>> superInterfaces = new ArrayList<>();
        superInterfaces.add(interfaceReference);
        do {
            List<CtTypeReference<?>> newSuperInterfaces = new ArrayList<>();
            for (var superInterface : superInterfaces) {
                if (qualifiedInterfaces.contains(superInterface)) {
                    continue;
                }

                visitInterface(superInterface);
                if (terminate) {
                    // A terminating interface is not marked as seen, and the do-while then exits.
                    break;
                }

                qualifiedInterfaces.add(superInterface);
                newSuperInterfaces.addAll(superInterface.getSuperInterfaces());
            }
            superInterfaces = newSuperInterfaces;
        } while (!terminate && scanParentInterfacesFlag && !superInterfaces.isEmpty());
    }

    /**
     * No-op hooks; a subclass overrides only the kinds it cares about.
     */
    protected void visitInterface(CtTypeReference<?> ctInterface) {

    }

    protected void visitClass(CtTypeReference<?> ctClass) {

    }

    protected void visitEnum(CtTypeReference<?> ctEnum) {

    }
}
