/*
 * Reports a class field that most methods access only under a lock but that one to three methods
 * access without one. The rule works over the Spoon code model. visitCtSynchronized records each
 * method that holds a synchronized block in a shared identity set. visitCtClass reads that set, so
 * only blocks recorded before a class is visited count, and it then removes that class's methods
 * from the set; clear resets the set. For each candidate field, visitCtClass sorts the methods
 * that touch it into locked, lock-object and unlocked tallies in an AnalyzedField, then applies
 * count and percentage thresholds and picks the warning level.
 */
package com.pelsatec.rules;

import com.google.common.collect.Sets;
import com.pelsatec.core.Annotation;
import com.pelsatec.core.TypeClassification;
import com.pelsatec.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldAccess;
import spoon.reflect.code.CtFieldWrite;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtSynchronized;
import spoon.reflect.code.CtThisAccess;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtField;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.ModifierKind;
import spoon.reflect.visitor.filter.TypeFilter;

/**
 * V6102 - Inconsistent synchronization of a field. Consider synchronizing the field on all usages.
 *
 * Detects fields that are accessed without synchronization in at most
 * {@link V6102#MAX_USE_WITHOUT_SYNCHRO} methods of the class, while at least
 * {@link V6102#SAFE_PERCENT_OF_NON_SYNCHRO_USES} % of the methods using the field
 * access it under synchronization.
 *
 * @example
 * <code>
 * LinkedHashSet<V8_4_H_FunctionalInterfaceMembers> microSet = new LinkedHashSet<>();
 *
 * public void remove(V8_4_H_FunctionalInterfaceMembers valueToRemove) {
 *     synchronized (microSet) {
 *         microSet.remove(valueToRemove);
 *     }
 * }
 *
 * public void add(V8_4_H_FunctionalInterfaceMembers valueToAdd) {
 *     microSet.add(valueToAdd);
 * }
 *
 * public V8_4_H_FunctionalInterfaceMembers checkContains(V8_4_H_FunctionalInterfaceMembers other) {
 *     synchronized (microSet) {
 *         if (microSet.contains(other)) {
 *             return other;
 *         }
 *         return null;
 *     }
 * }
 *
 * public Set<V8_4_H_FunctionalInterfaceMembers> getMicroSet() {
 *     synchronized (microSet) {
 *         return microSet;
 *     }
 * }
 * </code>
 */
public class V6102 extends PelsaTecRule {
    /**
     * The %s placeholder takes the field's simple name, which visitCtClass fills in when it adds
     * the warning.
     */
    private final PelsaTecRule.Pattern pattern = new PelsaTecRule.PatternBuilder()
            .setMessage("Inconsistent synchronization of the '%s' field. Consider synchronizing the field on all usages.")
            .setCwe(662)
            .setSecId("SEC-SYNCHRONIZATION")
            .build();

    /**
     * Upper bound on methods that touch the field without a lock; a field with four or more
     * unlocked methods is skipped entirely.
     */
    private static final int MAX_USE_WITHOUT_SYNCHRO = 3;
    /**
     * Minimum share of locked methods, computed with integer division: 2 locked and 1 unlocked
     * gives 200 / 3 = 66, which just passes, while 1 and 1 gives 50 and is skipped.
     */
    private static final int SAFE_PERCENT_OF_NON_SYNCHRO_USES = 66;
    /**
     * At this share the warning rises to LEVEL_2, for example 6 locked and 1 unlocked gives 600 /
     * 7 = 85.
     */
    private static final int PERCENT_FOR_UP_WARNING = 85;
    /**
     * Exact qualified names treated as safe to share without a lock; types under
     * java.util.concurrent are accepted separately by a prefix check.
     */
    private static final List<String> THREAD_SAFE = List.of(
            "java.util.logging.Logger",
            "org.apache.logging.log4j.Logger",
            "org.slf4j.Logger",
            "java.util.Vector",
            "java.util.Stack",
            "java.util.Hashtable"
    );

    /**
     * Identity-based, so methods are told apart by reference, not by structural equality; entries
     * stay across classes until visitCtClass removes the visited class's methods.
     */
    private Set<CtMethod<?>> methodsWithSynchroBlock = Sets.newIdentityHashSet();

    private void clearMethodsWithSynchroBlock() {
        methodsWithSynchroBlock = Sets.newIdentityHashSet();
    }

    public void visitCtSynchronized(CtSynchronized synchro) {
        // Stores the nearest enclosing CtMethod: a block inside a lambda marks the method around
        // the lambda, while a block in an anonymous class marks that class's own method.
        methodsWithSynchroBlock.add((CtMethod<?>) synchro.getParent(CtMethod.class));
    }

    @Override
    public void clear() {
        // The parent state is cleared first, then the block set is replaced so no method from an
        // earlier run is remembered.
        super.clear();
        clearMethodsWithSynchroBlock();
    }

    public <T> void visitCtClass(CtClass<T> ctClass) {
        if (isInsideTestSources(ctClass)) {
            return;
        }
        // A class qualifies if it declares a synchronized method, or if any method is recorded
        // with a block, whether from this class or from another class not yet visited.
        boolean hasSynchroMethods = ctClass.getMethods()
                .stream()
                .anyMatch(method -> method.hasModifier(ModifierKind.SYNCHRONIZED));
        if (!hasSynchroMethods && methodsWithSynchroBlock.isEmpty()) {
            return;
        }
        var fieldsForAnalysis = new ArrayList<AnalyzedField>();
        // Fields that are volatile, of a thread-safe type, initialized with a thread-safe value,
        // or static final and immutable need no lock and are not tallied.
        for (var field : ctClass.getFields()) {
            if (field.hasModifier(ModifierKind.VOLATILE)) {
                continue;
            }
            if (isThreadSafeType(field)) {
                continue;
            }
            if (isDefaultExprSynchroContext(field)) {
                continue;
            }
            if (isStaticFinalImmutableType(field)) {
                continue;
            }
            fieldsForAnalysis.add(new AnalyzedField(field));
        }
        // Fields that a constructor assigns a thread-safe object are also dropped; if no field
        // remains, there is nothing to tally.
        removeFieldsSynchronizedInConstructor(ctClass, fieldsForAnalysis);
        if (fieldsForAnalysis.isEmpty()) {
            return;
        }
        for (var method : ctClass.getMethods()) {
            // Collects every field read and write nested anywhere in the method body.
            method.getElements(new TypeFilter<>(CtFieldAccess.class)).forEach(
                element -> {
                    // A field matches by simple name only, and only when it is accessed through a
                    // this target or is static, so field.x on another object is not counted.
                    AnalyzedField found = fieldsForAnalysis.stream()
                        .filter(field -> field.equalsElementName(element))
                        .filter(field -> (element.getTarget() instanceof CtThisAccess) ||
                            ((CtField<?>) field.ctElement).isStatic()
                        )
                        .findFirst()
                        .orElse(null);
                    if (found == null) {
                        return;
                    }
                    // The enclosing method can belong to an anonymous or local class inside
                    // method, but every tally below is still recorded against the outer method.
                    var parentMethod = (CtMethod<?>) element.getParent(CtMethod.class);
                    // A synchronized method counts as locking the field only when both are static
                    // or both are instance members, because a static synchronized method locks the
                    // class and an instance one locks this; a mismatch falls through to the block
                    // checks.
                    if (parentMethod.hasModifier(ModifierKind.SYNCHRONIZED) &&
                        element.getVariable().isStatic() == method.isStatic()) {
                        found.addSynchroMethod(method);
                    } else {
                        // When the access is not covered by a synchronized method, it counts as
                        // locked only if its method is recorded with a block and the access lies
                        // inside a synchronized statement.
                        if (methodsWithSynchroBlock.contains(parentMethod)) {
                            var parent = element.getParent(CtSynchronized.class);
                            // Inside a block, a static field guarded by a lock that is neither a
                            // static field nor Class-typed counts as unlocked, because an instance
                            // lock does not exclude other instances; an access that is itself the
                            // lock expression counts as a lock-object use; any other access counts
                            // as locked.
                            if (parent != null) {
                                // Check if variable for sync block is static
                                if (element.getVariable().isStatic() && !isSynchronizedExpressionStatic(parent.getExpression())) {
                                    found.addNonSynchroMethod(method, element);
                                } else if (element.getParent() instanceof CtSynchronized) {
                                    // The field itself is the lock expression of the synchronized block
                                    found.addObjSynchroMethod(method);
                                } else {
                                    found.addSynchroMethod(method);
                                }
                            } else {
                                // The method has a block, but this access lies outside it.
                                found.addNonSynchroMethod(method, element);
                            }
                        } else {
                            found.addNonSynchroMethod(method, element);
                        }
                    }
                }
            );
        }
        for (var analyzedField : fieldsForAnalysis) {
            int synchroCounter = analyzedField.getSynchroMethodsSize();
            int objSynchroCounter = analyzedField.getObjSynchroMethodsSize();
            int nonSynchroCounter = analyzedField.getNonSynchroMethodsSize();
            // Lock-object uses do not enter the percentage; a field is reported only with one to
            // MAX_USE_WITHOUT_SYNCHRO unlocked methods and at least one locked method.
            if (    nonSynchroCounter == 0 ||
                    nonSynchroCounter > MAX_USE_WITHOUT_SYNCHRO ||
                    synchroCounter == 0
            ) {
                continue;
            }
            // In the microSet example of the class comment, remove, checkContains and getMicroSet
            // each count as locked and as lock-object, and add counts as unlocked: 300 / 4 = 75
            // passes, and lock-object 3 >= locked 3 gives LEVEL_2.
            var percentSynchroUsage = (synchroCounter * 100) / (nonSynchroCounter + synchroCounter);
            if (percentSynchroUsage < SAFE_PERCENT_OF_NON_SYNCHRO_USES) {
                continue;
            }
            var level = WarningLevel.LEVEL_3;
            // LEVEL_2 applies when the field serves as the lock in at least as many methods as are
            // locked, or when the locked share reaches PERCENT_FOR_UP_WARNING.
            if (objSynchroCounter >= synchroCounter || percentSynchroUsage >= PERCENT_FOR_UP_WARNING) {
                level = WarningLevel.LEVEL_2;
            }
            // The warning is anchored on the field declaration, and each method's first unlocked
            // access is added as an extra source position.
            WarningAdapter warning = pattern
                    .add(analyzedField.getElement(), ((CtField<?>) analyzedField.getElement()).getSimpleName())
                    .setLevel(level);
            for (var nonSynchroElement : analyzedField.getNonSynchroElements()) {
                warning.addSourcePosition(nonSynchroElement, getModule());
            }
        }
        // Removing this class's methods keeps the shared set from carrying them into the
        // qualifying check for later classes.
        ctClass.getMethods().forEach(methodsWithSynchroBlock::remove);
    }

    /**
     * A lock counts as static when it is an access to a static field or to a field of type
     * java.lang.Class; any other expression, such as this or a local variable, does not.
     */
    private boolean isSynchronizedExpressionStatic(CtExpression<?> expression) {
        if (!(expression instanceof CtFieldAccess)) {
            return false;
        }
        var fieldAccess = (CtFieldAccess<?>) expression;
        return fieldAccess.getVariable().isStatic() ||
                fieldAccess.getVariable().getType().getQualifiedName().equals("java.lang.Class");
    }

    private boolean isThreadSafeType(CtField<?> field) {
        // An unresolved type, or one with no package reference, is not treated as thread-safe.
        if (field.getType() == null || field.getType().getPackage() == null) {
            return false;
        }
        var fieldPackage = field.getType().getPackage().getSimpleName();
        var fieldType = field.getType().getQualifiedName();
        return fieldPackage.startsWith("java.util.concurrent") || THREAD_SAFE.contains(fieldType);
    }

    private boolean isDefaultExprSynchroContext(CtField<?> field) {
        // A Collections.synchronized* initializer, or a constructor call of a java.util.concurrent
        // or THREAD_SAFE type, marks the field as thread-safe whatever its declared type, for
        // example List<String> l = new Vector<>().
        if (field.getDefaultExpression() instanceof CtInvocation) {
            // case: Map map = Collections.synchronizedMap(new HashMap<>());
            var executable = ((CtInvocation<?>) field.getDefaultExpression()).getExecutable();
            // If the declaring type of the called method is unknown, the check ends in false and
            // the field stays in the analysis.
            if (executable.getDeclaringType() != null) {
                String qualifiedName = executable.getDeclaringType().getQualifiedName();
                return Objects.equals(qualifiedName, "java.util.Collections") &&
                        executable.getSimpleName().startsWith("synchronized");
            }
        } else if (field.getDefaultExpression() instanceof CtConstructorCall) {
            var signature = ((CtConstructorCall<?>) field.getDefaultExpression())
                    .getExecutable()
                    .getDeclaringType()
                    .getQualifiedName();
            return signature.startsWith("java.util.concurrent") || THREAD_SAFE.contains(signature);
        }
        return false;
    }

    /**
     * Matches constructor writes to candidate fields by name only and checks the static type of
     * the assigned value, so this.map = new ConcurrentHashMap<>() removes map. A field is removed
     * once any such assignment is seen, even if another constructor assigns it an unsafe value.
     */
    private <T> void removeFieldsSynchronizedInConstructor(CtClass<?> parent, List<AnalyzedField> varForAnalysis) {
        for (var constructor : parent.getConstructors()) {
            List<CtFieldWrite<?>> ctFieldWrites = constructor.getElements(CtFieldWrite.class::isInstance);
            for (var write : ctFieldWrites) {
                var found = varForAnalysis.stream()
                        .filter(field -> field.equalsElementName(write))
                        .findFirst()
                        .orElse(null);
                if (found == null) {
                    continue;
                }
                // Only a write that is the direct target of an assignment has a value whose type
                // can be checked.
                if (!(write.getParent() instanceof CtAssignment)) {
                    continue;
                }
                var typeReference = ((CtAssignment<?, ?>) write.getParent()).getAssignment().getType();
                if (typeReference == null) {
                    continue;
                }
                var name = typeReference.getQualifiedName();
                if (name.startsWith("java.util.concurrent") || THREAD_SAFE.contains(name)) {
                    varForAnalysis.remove(found);
                }
            }
        }
    }

    /**
     * Returns true if field variable is static, constant and immutable.
     * This kind of field does not need synchronization, even in multithreading.
     */
    private boolean isStaticFinalImmutableType(CtField<?> field) {
        // A static final primitive is always skipped. For other static final fields the data-flow
        // type annotation decides, and a missing annotation also counts as immutable.
        if (field.isStatic() && field.isFinal()) {
            if (RulesUtils.isPrimitive(field)) {
                return true;
            }
            Annotation ann = getDataFlow().getTypeAnnotation(field);
            return ann == null || (ann.is(TypeClassification.Immutable));
        }
        return false;
    }

    /**
     * Holds the tallies for one field. Each identity set holds the methods that access the field
     * in one way, so repeated accesses in one method count once, and one method can be in several
     * sets.
     */
    private static class AnalyzedField {
        private final CtElement ctElement;
        private final Set<CtMethod<?>> synchroMethods = Sets.newIdentityHashSet();
        private final Set<CtMethod<?>> objSynchroMethods = Sets.newIdentityHashSet();
        private final Set<CtMethod<?>> nonSynchroMethods = Sets.newIdentityHashSet();
        // First non-synchronized access of the field in each such method
        private final List<CtElement> nonSynchroElements = new ArrayList<>();

        public AnalyzedField(CtElement ctElement) {
            this.ctElement = ctElement;
        }

        public CtElement getElement() {
            return ctElement;
        }

        /**
         * Assumes the stored element is a CtField and the argument a CtFieldAccess; a field of
         * another class with the same simple name also matches.
         */
        public boolean equalsElementName(CtElement element) {
            // Compares the field name with the name of the accessed variable
            return Objects.equals(
                    ((CtField<?>) ctElement).getSimpleName(),
                    ((CtFieldAccess<?>) element).getVariable().getSimpleName()
            );
        }

        public void addSynchroMethod(CtMethod<?> method) {
            synchroMethods.add(method);
        }

        public void addObjSynchroMethod(CtMethod<?> method) {
            if (objSynchroMethods.contains(method)) {
                return;
            }
            objSynchroMethods.add(method);
        }

        /**
         * Only the first unlocked access in each method is kept, so nonSynchroElements holds one
         * access per method, in encounter order.
         */
        public void addNonSynchroMethod(CtMethod<?> method, CtElement ctElement) {
            if (nonSynchroMethods.contains(method)) {
                return;
            }
            nonSynchroElements.add(ctElement);
            nonSynchroMethods.add(method);
        }

        public int getSynchroMethodsSize() {
            return synchroMethods.size();
        }

        public int getObjSynchroMethodsSize() {
            return objSynchroMethods.size();
        }

        public int getNonSynchroMethodsSize() {
            return nonSynchroMethods.size();
        }

        /**
         * Returns the live list, not a copy.
         */
        public List<CtElement> getNonSynchroElements() {
            return nonSynchroElements;
        }
    }
}
