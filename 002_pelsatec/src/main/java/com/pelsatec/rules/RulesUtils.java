/*
 * Static helpers that analysis rules call on a Spoon code model. They sort expressions into kinds
 * (constants, literals, boolean and numeric types, parameters), flatten chains of one binary
 * operator or of assignments, and read loop counters, annotations and @SuppressWarnings values.
 * They also map operator kinds to source tokens and core results to warning levels, and turn
 * elements into WarningPosition records that carry the surrounding source lines from the module.
 * Some helpers look up string constants through DataFlow and its VariablesCache: they try the
 * declared literal first and then the data flow value. The class keeps no state except a logger,
 * so its methods can be called in any order.
 */
package com.pelsatec.rules;

import com.google.common.base.Strings;
import com.pelsatec.PelsaTecException;
import com.pelsatec.core.OptionalStringVirtualValue;
import com.pelsatec.core.Result;
import com.pelsatec.core.VirtualValue;
import com.pelsatec.dataflow.DataFlow;
import com.pelsatec.dataflow.MethodAnnotation;
import com.pelsatec.dataflow.VariablesCache;
import com.pelsatec.utility.TypeArchitectureScanner;
import com.pelsatec.visitors.PelsaTecEqualsVisitor;
import com.pelsatec.warnings.NavigationInfo;
import com.pelsatec.warnings.WarningLevel;
import com.pelsatec.warnings.WarningPosition;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.mutable.MutableInt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtCFlowBreak;
import spoon.reflect.code.CtCase;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFor;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtNewArray;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtStatementList;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.UnaryOperatorKind;
import spoon.reflect.cu.SourcePosition;
import spoon.reflect.declaration.CtAnnotation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtEnumValue;
import spoon.reflect.declaration.CtTypedElement;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.reference.CtParameterReference;
import spoon.reflect.reference.CtTypeParameterReference;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.visitor.filter.TypeFilter;

/**
 * Non-instantiable holder of static helpers; the logger records failures when a type lookup
 * throws.
 */
public final class RulesUtils {
    private static final Logger logger = LoggerFactory.getLogger(RulesUtils.class);

    /**
     * Throws instead of constructing, so even reflective instantiation fails.
     */
    private RulesUtils() {
        throw new IllegalStateException("utility class");
    }

    /**
     * Peels parentheses that wrap the whole text, layer by layer, then folds line breaks. For
     * example, "((a + b))" becomes "a + b", while "(a) + (b)" is kept as is because its first ')'
     * closes the opening '(' before the last character. That early return also skips the
     * line-break folding.
     */
    public static String astToString(String codeElement) {
        while (true) {
            if (codeElement.length() > 2 && codeElement.startsWith("(") && codeElement.endsWith(")")) {
                // check that the last parenthesis balances the first one
                int depth = 0;
                // Scans only the inner characters; depth counts the unmatched '(' seen so far, so
                // a ')' at depth 0 means the outer '(' closes before the end.
                for (int i = 1; i < codeElement.length() - 1; ++i) {
                    char c = codeElement.charAt(i);
                    if (c == '(')
                        ++depth;
                    else if (c == ')') {
                        if (depth == 0)
                            return codeElement;
                        else
                            --depth;
                    }
                }
                // The pair wraps everything, so drop both characters and loop to peel the next
                // layer.
                codeElement = codeElement.substring(1, codeElement.length() - 1);
            } else
                break;
        }
        // Newlines become spaces and carriage returns are dropped, so "a\r\n+ b" becomes "a + b"
        // with one space.
        codeElement = codeElement.replace("\n", " ").replace("\r", "");
        return codeElement;
    }

    /**
     * True when the expression's type, or its first listed cast, is a subtype of any given
     * qualified name. Both sides are boxed first, so an int expression matches
     * "java.lang.Integer". A null argument, null names, an unknown type or a type parameter such
     * as T give false.
     */
    public static boolean isSubtypeOf(CtExpression<?> argument, String... types) {
        if (argument == null || types == null)
            return false;
        if (argument.getType() == null || argument.getType() instanceof CtTypeParameterReference)
            return false;

        // A cast takes precedence over the static type, so (Object) s is judged as Object.
        var argumentType = argument.getTypeCasts().isEmpty() ? argument.getType() : argument.getTypeCasts().get(0);
        if (argumentType == null) return false;

        return Stream.of(types)
                .anyMatch(type -> argumentType.box().isSubtypeOf(argument.getFactory().Type().createReference(type).box()));
    }

    /**
     * Builds a scanner that always visits interfaces and visits parent classes and parent
     * interfaces only when checkSuperTypes is true. It reports whether any visited class,
     * interface or enum has exactly the given qualified name.
     */
    public static boolean implementsType(@NotNull CtTypeReference<?> ctType, @NotNull String typeQualifiedNameToFind, boolean checkSuperTypes) {
        final TypeArchitectureScanner.Config config = new TypeArchitectureScanner.Config()
                .setInterfaceScanningEnableFlag(true)
                .setParentClassesScanningEnableFlag(checkSuperTypes)
                .setParentInterfacesScanningEnableFlag(checkSuperTypes);
        final TypeArchitectureScanner<Boolean> scanner = new TypeArchitectureScanner<Boolean>(config) {
            // Shared match for all three kinds: on a hit it records true and calls terminate() so
            // the walk can stop early.
            void visitTypeReference(CtTypeReference<?> typeReference) {
                if (typeReference.getQualifiedName().equals(typeQualifiedNameToFind)) {
                    setResult(true);
                    terminate();
                }
            }

            @Override
            protected void visitInterface(CtTypeReference<?> ctInterface) {
                visitTypeReference(ctInterface);
            }

            @Override
            protected void visitClass(CtTypeReference<?> ctClass) {
                visitTypeReference(ctClass);
            }

            @Override
            protected void visitEnum(CtTypeReference<?> ctEnum) {
                visitTypeReference(ctEnum);
            }
        };
        scanner.scan(ctType);
        // The result stays null when nothing matched, so null is read as false instead of being
        // unboxed.
        return scanner.getResult() != null && scanner.getResult();
    }

    /**
     * A case with no case expression is the default branch.
     */
    public static boolean isDefault(CtCase<?> caseStatement) {
        return caseStatement.getCaseExpression() == null;
    }

    /**
     * Works recursively. A literal is constant, and an operator is constant when every operand is.
     * A variable access is constant when it resolves to an enum value or a static final variable.
     * An array creation counts only with no initializer elements and all dimensions constant, so
     * new int[3] counts and new int[]{1} does not. Every other expression kind, such as a method
     * call, gives false.
     */
    public static boolean isConstantExpression(VariablesCache vars, CtExpression<?> e) {
        if (e instanceof CtLiteral)
            return true;

        if (e instanceof CtBinaryOperator) {
            CtBinaryOperator<?> op = (CtBinaryOperator<?>) e;
            return isConstantExpression(vars, op.getLeftHandOperand()) && isConstantExpression(vars, op.getRightHandOperand());
        }

        if (e instanceof CtUnaryOperator)
            return isConstantExpression(vars, ((CtUnaryOperator<?>) e).getOperand());

        if (e instanceof CtVariableAccess) {
            CtVariable<?> var = vars.resolve(((CtVariableAccess) e).getVariable());
            // An unresolved variable (null) is not constant; an enum value counts before its
            // modifiers are looked at.
            return var instanceof CtEnumValue || (var != null && var.isStatic() && var.isFinal());
        }

        if (e instanceof CtNewArray)
            return ((CtNewArray) e).getElements().isEmpty()
                    && ((CtNewArray<?>) e).getDimensionExpressions().stream().allMatch(el -> isConstantExpression(vars, el));

        return false;
    }

    /**
     * Returns a literal's own value, or the literal initializer of a static final variable;
     * anything else gives null, including a binary expression that isConstantExpression accepts. A
     * null result looks the same as a null literal.
     */
    public static Object getConstantExpression(VariablesCache vars, CtExpression<?> e) {
        if (e instanceof CtLiteral)
            return ((CtLiteral) e).getValue();

        if (e instanceof CtVariableAccess) {
            CtVariable<?> val = vars.resolve(((CtVariableAccess) e).getVariable());
            // The initializer must itself be a literal, so static final int X = 2 * 3 gives null.
            if (val != null && val.isStatic() && val.isFinal() && val.getDefaultExpression() != null && val.getDefaultExpression() instanceof CtLiteral)
                return ((CtLiteral) val.getDefaultExpression()).getValue();
        }

        return null;
    }

    /**
     * Matches only the null literal; a variable that holds null is not a literal.
     */
    public static boolean isNullLiteral(CtElement e) {
        return e instanceof CtLiteral && ((CtLiteral) e).getValue() == null;
    }

    /**
     * Only a literal whose value is Boolean false matches; Boolean.FALSE (a field read) or !true
     * (an operator) gives false.
     */
    public static boolean isFalseLiteral(CtExpression<?> e) {
        if (e instanceof CtLiteral) {
            Object value = ((CtLiteral) e).getValue();
            return (value instanceof Boolean) && !((Boolean) value);
        } else {
            return false;
        }
    }

    /**
     * Matches the simple file name, without directories, against any of the substrings, so "Test"
     * matches FooTest.java. The element's position must have a file, because its name is read
     * without a null check.
     */
    public static boolean isFileNameContains(@NotNull CtElement element, @NotNull String... names) {
        File file = element.getPosition().getFile();

        return Stream.of(names)
                .anyMatch(arg -> file.getName().contains(arg));

    }

    public static boolean isTrueLiteral(CtExpression<?> e) {
        if (e instanceof CtLiteral) {
            Object value = ((CtLiteral) e).getValue();
            return (value instanceof Boolean) && ((Boolean) value);
        } else {
            return false;
        }
    }

    /**
     * Returns the Java token; prefix and postfix forms share one text, so callers need the kind
     * itself to know which side the token goes on.
     */
    public static String getOperatorText(UnaryOperatorKind o) {
        switch (o) {
            case POS:
                return "+";
            case NEG:
                return "-";
            case NOT:
                return "!";
            case COMPL:
                return "~";
            case PREINC:
                return "++";
            case POSTINC:
                return "++";
            case PREDEC:
                return "--";
            case POSTDEC:
                return "--";
            default:
                // Any kind not listed throws rather than returning a guess.
                throw new PelsaTecException("Unsupported operator " + o.name());
        }
    }

    /**
     * Maps each binary kind to its Java token, with instanceof written as the keyword; kinds not
     * listed throw.
     */
    public static String getOperatorText(BinaryOperatorKind o) {
        switch (o) {
            case OR:
                return "||";
            case AND:
                return "&&";
            case BITOR:
                return "|";
            case BITXOR:
                return "^";
            case BITAND:
                return "&";
            case EQ:
                return "==";
            case NE:
                return "!=";
            case LT:
                return "<";
            case GT:
                return ">";
            case LE:
                return "<=";
            case GE:
                return ">=";
            case SL:
                return "<<";
            case SR:
                return ">>";
            case USR:
                return ">>>";
            case PLUS:
                return "+";
            case MINUS:
                return "-";
            case MUL:
                return "*";
            case DIV:
                return "/";
            case MOD:
                return "%";
            case INSTANCEOF:
                return "instanceof";
            default:
                throw new PelsaTecException("Unsupported operator " + o.name());
        }
    }

    /**
     * Structural equality is delegated to PelsaTecEqualsVisitor; the overload below passes its
     * Equality flags straight through.
     */
    public static boolean equals(CtElement a, CtElement b) {
        return PelsaTecEqualsVisitor.equals(a, b);
    }

    public static boolean equals(CtElement a, CtElement b, Equality first, Equality... flags) {
        return PelsaTecEqualsVisitor.equals(a, b, first, flags);
    }

    /**
     * A constructor call reads as "new" plus the simple type name, e.g. "new ArrayList"; any other
     * invocation gives the simple method name without its owner.
     */
    public static String getFunctionName(CtAbstractInvocation<?> invocation) {
        if (invocation instanceof CtConstructorCall)
            return "new " + ((CtConstructorCall<?>) invocation).getType().getSimpleName();
        else
            return invocation.getExecutable().getSimpleName();
    }

    /**
     * Flattens a nested chain of the given operator into its operands in source order: with AND, a
     * && (b && c) gives [a, b, c]. An operand of a different operator stays whole, so (a && b) ||
     * c passed with AND is added as one expression.
     */
    public static void getSubExpressions(BinaryOperatorKind operator, @NotNull CtExpression<?> e, List<CtExpression<?>> expressions) {
        if (e instanceof CtBinaryOperator) {
            final CtBinaryOperator<?> sub = (CtBinaryOperator<?>) e;
            if (sub.getKind() == operator) {
                getSubExpressions(operator, sub.getLeftHandOperand(), expressions);
                getSubExpressions(operator, sub.getRightHandOperand(), expressions);

                // Return here so the operator node is not added alongside its operands.
                return;
            }
        }
        expressions.add(e);
    }

    /**
     * Collects into a fresh list; the result is never empty, because an expression that does not
     * match is added as itself.
     */
    public static List<CtExpression<?>> getSubExpressions(BinaryOperatorKind operator, @NotNull CtExpression<?> e) {
        List<CtExpression<?>> expressions = new ArrayList<>();
        getSubExpressions(operator, e, expressions);
        return expressions;
    }

    /**
     * Splits chained assignments into every target and the final value: a = b = c gives [a, b, c],
     * because the right side of a = (b = c) is itself an assignment. Compound forms such as a += 1
     * also split, giving [a, 1].
     */
    public static void getAssignmentSubExpressions(@NotNull CtExpression<?> e, List<CtExpression<?>> expressions) {
        if (e instanceof CtAssignment) {
            final CtAssignment<?, ?> sub = (CtAssignment<?, ?>) e;
            getAssignmentSubExpressions(sub.getAssigned(), expressions);
            getAssignmentSubExpressions(sub.getAssignment(), expressions);
        } else
            expressions.add(e);
    }

    public static List<CtExpression<?>> getAssignmentSubExpressions(@NotNull CtExpression<?> e) {
        List<CtExpression<?>> expressions = new ArrayList<>();
        getAssignmentSubExpressions(e, expressions);
        return expressions;
    }

    /**
     * Returns the qualified name, or the empty string for a null type or one named var, so callers
     * can compare with equals without null checks.
     */
    @NotNull
    public static String getTypeName(CtTypeReference<?> type) {
        if (type != null) {
            final String qualifiedName = type.getQualifiedName();
            if (!qualifiedName.equals("var")) {
                return qualifiedName;
            }
        }
        return "";
    }

    @NotNull
    public static String getTypeName(CtExpression<?> element) {
        return getTypeName(getType(element));
    }

    /**
     * The first type cast wins over the static type, so (long) i reports long; any exception from
     * the model is logged and gives null.
     */
    @Nullable
    public static CtTypeReference<?> getType(CtExpression<?> element) {
        if (element == null) return null;
        try {
            if (!element.getTypeCasts().isEmpty()) {
                return element.getTypeCasts().get(0);
            }
            return element.getType();
        } catch (Exception ex) {
            logger.error("Failure to get a type", ex);
            return null;
        }
    }

    /**
     * Reads the declared type and ignores casts, unlike getTypeName(CtExpression); a failure is
     * logged and gives the empty string.
     */
    @NotNull
    public static String getRawTypeName(CtTypedElement<?> element) {
        try {
            return getTypeName(element == null ? null : element.getType());
        } catch (Exception ex) {
            logger.error("Failure to get a type", ex);
            return "";
        }
    }

    /**
     * Primitive boolean only; like the predicates below, it compares the name from getTypeName, so
     * a null or unresolved expression never matches.
     */
    public static boolean isBoolean(@Nullable CtExpression<?> e) {
        return getTypeName(e).equals("boolean");
    }

    public static boolean isBoxedBoolean(@Nullable CtExpression<?> e) {
        return getTypeName(e).equals("java.lang.Boolean");
    }

    public static boolean isBooleanOrBoxed(@Nullable CtExpression<?> e) {
        final String s = getTypeName(e);
        return s.equals("boolean") || s.equals("java.lang.Boolean");
    }

    /**
     * Uses the declared type; casts are not considered.
     */
    public static boolean isPrimitive(@Nullable CtTypedElement<?> e) {
        return e != null && e.getType() != null && e.getType().isPrimitive();
    }

    /**
     * Reads one Java-serialized object and casts it unchecked, so a wrong type surfaces as a
     * ClassCastException where the caller uses the result. Class mismatches and unknown classes
     * are rethrown as is, so callers can tell them apart from I/O failures; any other I/O failure,
     * including a missing file, becomes a PelsaTecException.
     */
    public static <T extends Serializable> T loadObject(@NotNull File file) throws InvalidClassException, ClassNotFoundException {
        try (FileInputStream fileStream = new FileInputStream(file);
             ObjectInputStream objectStream = new ObjectInputStream(new BufferedInputStream(fileStream))) {
            @SuppressWarnings("unchecked")
            T ans = (T) objectStream.readObject();
            return ans;
        } catch (InvalidClassException | ClassNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new PelsaTecException("unable to load object", e);
        }
    }

    /**
     * Writes the object with Java serialization; any failure, including one thrown while the
     * streams close, is wrapped in a PelsaTecException.
     */
    public static <T extends Serializable> void saveObject(@NotNull T obj, @NotNull File file) {
        try (FileOutputStream fileStream = new FileOutputStream(file);
             ObjectOutputStream objectStream = new ObjectOutputStream(new BufferedOutputStream(fileStream))) {
            objectStream.writeObject(obj);
            objectStream.flush();
        } catch (Exception e) {
            throw new PelsaTecException("unable to save object", e);
        }
    }

    @NotNull
    public static List<String> getLoopCounters(@NotNull CtFor loop) {
        final List<String> res = new ArrayList<>();
        for (var var : loop.getForInit()) {
            if (var instanceof CtLocalVariable<?>)
                res.add(((CtLocalVariable<?>) var).getSimpleName());
            else if (var instanceof CtAssignment<?, ?>) {
                final CtAssignment<?, ?> loc = (CtAssignment<?, ?>) var;
                res.add(loc.getAssigned().toString());
            }
        }

        for (var var : loop.getForUpdate()) {
            CtExpression<?> identifier = null;
            if (var instanceof CtUnaryOperator<?>) {
                final CtUnaryOperator<?> loc = (CtUnaryOperator<?>) var;
                // Only increment and decrement mark a counter; other unary forms such as -i are
                // ignored.
                if (loc.getKind() == UnaryOperatorKind.POSTDEC ||
                        loc.getKind() == UnaryOperatorKind.POSTINC ||
                        loc.getKind() == UnaryOperatorKind.PREDEC ||
                        loc.getKind() == UnaryOperatorKind.PREINC) {
                    identifier = loc.getOperand();
                }
            } else if (var instanceof CtAssignment<?, ?>) {
                final CtAssignment<?, ?> loc = (CtAssignment<?, ?>) var;
                identifier = loc.getAssigned();
            }

            if (identifier != null && !res.contains(identifier.toString())) {
                res.add(identifier.toString());
            }
        }

        return res;
    }

    /**
     * Returns loop variable name only if it can be exactly identified as such
     * If there are multiple candidates, function returns null
     */
    @Nullable
    public static String getSingleLoopCounter(@NotNull CtFor loop) {
        // For a header like for (;; i++, j--) the list is [i, j], so this returns null; an empty
        // header also gives null.
        List<String> res = getLoopCounters(loop);
        return res.size() == 1 ? res.get(0) : null;
    }

    /**
     * Splits the sequence into words
     * For example for the sequence "SpaceBox" the following sequence will be "Space" , "Box"
     * For the sequence "HELLO_World" will be returned "HELLO", "World"
     * The function does this without the use of regular expressions
     */
    @NotNull
    public static List<String> splitName(@Nullable String name) {
        // Null or empty input gives an immutable empty list; otherwise the words go into a fresh
        // mutable list.
        if (Strings.isNullOrEmpty(name)) {
            return Collections.emptyList();
        }

        // Makes one pass: a lowercase run, a capital followed by lowercase letters, a run of
        // capitals or a run of digits each forms a word. Underscores are skipped and any other
        // character is a word by itself. For example, "parseHTTPCode2" gives "parse", "HTTPC",
        // "ode", "2", because a capital run takes every following capital.
        final List<String> res = new ArrayList<>();

        // The position is a MutableInt because the lambda below must advance it, and lambdas can
        // capture only effectively final locals.
        final MutableInt i = new MutableInt(0);
        // Reads one word at the current position: the first character is always taken, then
        // following characters while the predicate holds, and the position moves past the word.
        final Consumer<Predicate<Character>> reader = predicate -> {
            int start = i.intValue();
            int end = start + 1;
            while (end < name.length() && predicate.test(name.charAt(end))) {
                ++end;
            }
            res.add(name.substring(start, end));
            i.setValue(end);
        };

        while (i.intValue() < name.length()) {
            char ch = name.charAt(i.intValue());

            if (Character.isLowerCase(ch)) {
                reader.accept(Character::isLowerCase);
            } else if (i.intValue() < name.length() - 1 && Character.isUpperCase(ch)) {
                ch = name.charAt(i.intValue() + 1);
                if (Character.isUpperCase(ch)) {
                    reader.accept(Character::isUpperCase);
                } else if (Character.isLowerCase(ch)) {
                    reader.accept(Character::isLowerCase);
                } else {
                    reader.accept(c -> false);
                }
            } else if (Character.isDigit(ch)) {
                reader.accept(Character::isDigit);
            } else if (ch == '_') {
                // Underscores separate words and never become part of one.
                i.increment();
            } else {
                reader.accept(c -> false);
            }
        }

        return res;
    }

    /**
     * Matches only float and double; the boxed forms are checked by isBoxedRealType.
     */
    public static boolean isRealType(@Nullable CtExpression<?> exp) {
        final String name = RulesUtils.getTypeName(exp);
        return name.equals("float") || name.equals("double");
    }

    public static boolean isBoxedRealType(@Nullable CtExpression<?> exp) {
        final String name = RulesUtils.getTypeName(exp);
        return name.equals("java.lang.Float") ||
                name.equals("java.lang.Double");
    }

    /**
     * char counts as an integer type here, along with byte, short, int and long.
     */
    public static boolean isIntegerType(@Nullable CtExpression<?> exp) {
        final String name = RulesUtils.getTypeName(exp);
        return name.equals("char") ||
                name.equals("byte") ||
                name.equals("short") ||
                name.equals("int") ||
                name.equals("long");
    }

    public static boolean isBoxedIntegerType(@Nullable CtExpression<?> exp) {
        final String name = RulesUtils.getTypeName(exp);
        return name.equals("java.lang.Character") ||
                name.equals("java.lang.Byte") ||
                name.equals("java.lang.Short") ||
                name.equals("java.lang.Integer") ||
                name.equals("java.lang.Long");
    }

    /**
     * True only when the expression reads a parameter variable directly; fields and locals give
     * false.
     */
    public static boolean isParameter(CtExpression<?> lhs) {
        return lhs instanceof CtVariableAccess && ((CtVariableAccess<?>) lhs).getVariable() instanceof CtParameterReference<?>;
    }

    /**
     * The value is either an array such as {"a", "b"} or a single expression; both become a stream
     * of elements.
     */
    private static Stream<? extends CtElement> getSuppressed(@NotNull CtAnnotation<?> annotation) {
        final CtExpression<?> values = annotation.getValue("value");
        if (values instanceof CtNewArray)
            return ((CtNewArray<?>) values).getElements().stream();
        return Stream.of(values);
    }

    public static Stream<String> getSuppressed(@NotNull CtElement e) {
        return e.getAnnotations().stream().filter(Objects::nonNull)
                .filter(annotation -> annotation.getType() != null)
                .filter(annotation -> annotation.getType().getQualifiedName().equals("java.lang.SuppressWarnings"))
                .flatMap(RulesUtils::getSuppressed)
                .filter(CtLiteral.class::isInstance)
                .map(l -> (CtLiteral<?>) l)
                .map(CtLiteral::getValue)
                .filter(String.class::isInstance)
                .map(String.class::cast);
    }

    /**
     * convert the analysis result level to the warning level
     *
     * @param res analysis result level
     * @return warning level
     */
    @NotNull
    public static WarningLevel getLevel(@NotNull Result res) {
        // Only the three level results map to warnings; any other Result value throws.
        return switch (res) {
            case Level1 -> WarningLevel.LEVEL_1;
            case Level2 -> WarningLevel.LEVEL_2;
            case Level3 -> WarningLevel.LEVEL_3;
            default -> throw new PelsaTecException("Invalid core.Result value");
        };
    }

    /**
     * form the position information from the CtElement
     *
     * @param element element (Nullable)
     * @param module  module
     * @return warning position information
     */
    @NotNull
    public static WarningPosition getPosition(@Nullable CtElement element, @NotNull com.pelsatec.projects.Module module) {
        // A null element gives DEFAULT, and an element without a valid source position gives
        // INVALID_POSITION, which getPositions drops.
        if (element == null) {
            return WarningPosition.DEFAULT;
        }
        final SourcePosition position = element.getPosition();
        if (!position.isValidPosition()) {
            return WarningPosition.INVALID_POSITION;
        }

        final File positionFile = position.getFile();
        final int positionLine = position.getLine();
        // A column of 0 is raised to 1, and other columns pass through. The navigation info holds
        // the lines before, at and after the start line, each set to the empty string when
        // module.getLine returns nothing. A missing file gives a null path.
        return new WarningPosition(
                positionFile != null ? positionFile.getAbsolutePath() : null,
                positionLine,
                position.getEndLine(),
                position.getColumn() == 0 ? position.getColumn() + 1 : position.getColumn(),
                position.getEndColumn(),
                new NavigationInfo(
                        module.getLine(positionFile, positionLine - 1).orElse(""),
                        module.getLine(positionFile, positionLine).orElse(""),
                        module.getLine(positionFile, positionLine + 1).orElse(""))
        );
    }

    /**
     * checks whether the comment suppresses the diagnostic with the "noinspection" flag
     *
     * @param comment the text of the comment fetched from the source file
     * @param id      the diagnostic id is sought in this string
     * @return true, if the diagnostic id is present after the "noinspection" flag
     */
    public static boolean isNoinspectionComment(@NotNull String comment, @NotNull String id) {
        final String noinspection = "noinspection";
        int idx = comment.indexOf(noinspection);
        if (idx >= 0) {
            idx += noinspection.length();
            while (idx < comment.length() && Character.isWhitespace(comment.charAt(idx))) {
                ++idx;
            }

            if (idx < comment.length()) {
                int last = comment.indexOf(' ', idx);
                if (last == -1) {
                    last = comment.length();
                }
                // split drops trailing empty strings, so "A," gives just [A]; the match is exact
                // and case-sensitive.
                return ArrayUtils.contains(comment.substring(idx, last).split(","), id);
            }
        }
        return false;
    }

    /**
     * Keeps each element's position except INVALID_POSITION; a null element still adds a DEFAULT
     * entry.
     */
    @NotNull
    public static List<WarningPosition> getPositions(@NotNull Iterable<? extends CtElement> expressions, @NotNull com.pelsatec.projects.Module module) {
        List<WarningPosition> result = new ArrayList<>();
        for (final CtElement expression : expressions) {
            WarningPosition position = getPosition(expression, module);
            // A reference comparison is enough, because getPosition returns the shared constant
            // itself.
            if (position != WarningPosition.INVALID_POSITION) {
                result.add(position);
            }
        }

        return result;
    }

    /**
     * Joins the declaring type's qualified name and the simple method name, e.g.
     * "java.util.List.add"; the result is empty when the executable or its declaring type is
     * unknown.
     */
    @NotNull
    public static String getQualifiedName(@NotNull CtAbstractInvocation<?> invocation) {
        final CtExecutableReference<?> executable = invocation.getExecutable();
        if (executable != null && executable.getDeclaringType() != null) {
            return executable.getDeclaringType().getQualifiedName() + "." + executable.getSimpleName();
        } else {
            return "";
        }
    }

    /**
     * Appends the simple name with type arguments written recursively, so Map<String,
     * List<Integer>> comes out as "Map<String, List<Integer>>" with no package prefixes.
     */
    public static void getSimpleNameType(@NotNull CtTypeReference<?> type, @NotNull StringBuilder name) {
        name.append(type.getSimpleName());
        if (!type.getActualTypeArguments().isEmpty()) {
            name.append('<');
            final ListIterator<CtTypeReference<?>> iterator = type.getActualTypeArguments().listIterator();
            while (iterator.hasNext()) {
                getSimpleNameType(iterator.next(), name);
                if (iterator.hasNext()) {
                    name.append(", ");
                }
            }
            name.append('>');
        }
    }

    /**
     * Keeps only one row of the edit table, so memory grows with b; an empty a returns b.length(),
     * and an empty b returns a.length().
     */
    public static int calculateLevenshteinDistance(@NotNull String a, @NotNull String b) {
        // An implementation of the Levenstein distance calculation algorithm
        // Calculates the minimal number of operations (insertion, deletion, substitution)
        // to convert one string to the other
        int[] costs = IntStream.range(0, b.length() + 1).toArray();

        // Before row i, costs[j] holds the distance from the first i-1 characters of a to the
        // first j characters of b, and nw keeps the old diagonal. For "cat" against "cut" the rows
        // end as [1,0,1,2], [2,1,1,2], [3,2,2,1], so the result is 1.
        for (int i = 1; i <= a.length(); ++i) {
            costs[0] = i;
            int nw = i - 1;
            for (int j = 1; j <= b.length(); ++j) {
                // Takes the minimum of deletion (costs[j] from the previous row), insertion
                // (costs[j-1], already updated in this row) and substitution or match through the
                // diagonal nw.
                int cj = Math.min(1 + Math.min(costs[j], costs[j - 1]), a.charAt(i - 1) == b.charAt(j - 1) ? nw : nw + 1);
                nw = costs[j];
                costs[j] = cj;
            }
        }

        return costs[b.length()];
    }

    /**
     * The expression counts as modifying when it contains any ++ or -- at any depth, checked
     * before invocations are considered.
     */
    public static boolean isModifyValue(CtExpression<?> expr, DataFlow df) {

        if (expr.getElements(new TypeFilter<>(CtUnaryOperator.class)).stream()
                .anyMatch(arg -> arg.getKind() == UnaryOperatorKind.POSTINC
                        || arg.getKind() == UnaryOperatorKind.PREINC
                        || arg.getKind() == UnaryOperatorKind.POSTDEC
                        || arg.getKind() == UnaryOperatorKind.PREDEC)) {
            return true;
        }

        // Includes constructor calls, because CtConstructorCall is also a CtAbstractInvocation.
        final List<CtAbstractInvocation<?>> invocations = expr.getElements(new TypeFilter<>(CtAbstractInvocation.class));

        if (!invocations.isEmpty()) {
            final List<MethodAnnotation> methodAnnotations = invocations.stream().map(df::getMethodAnnotation).filter(Objects::nonNull).collect(Collectors.toList());

            // When no invocation has a MethodAnnotation, the result is true; otherwise calls
            // without one are filtered out, so in a(x) + b(y) with only a annotated pure, the
            // result is false.
            return methodAnnotations.isEmpty() || !methodAnnotations.stream().allMatch(arg -> arg.getAnnotation().getPure());
        }
        return false;
    }

    /**
     * True when the statement ends in a CtCFlowBreak such as return, throw, break or continue. A
     * block checks only its last statement, and an if needs an else with both branches ending so.
     * An empty block, an if without else, and other compound statements such as loops or try give
     * false.
     */
    public static boolean endsWithFlowControl(CtStatement statement) {
        if (statement instanceof CtStatementList) {
            final CtStatementList statementList = (CtStatementList) statement;
            return !statementList.getStatements().isEmpty() && endsWithFlowControl(statementList.getLastStatement());
        }
        if (statement instanceof CtIf) {
            final CtIf ifStatement = (CtIf) statement;
            return ifStatement.getElseStatement() != null && endsWithFlowControl(ifStatement.getThenStatement()) && endsWithFlowControl(ifStatement.getElseStatement());
        }
        return statement instanceof CtCFlowBreak;
    }

    /**
     * Exact qualified-name match on annotations placed directly on the element; a call with one
     * name resolves to this overload instead of the varargs one.
     */
    public static boolean isAnnotated(@NotNull CtElement element, @NotNull String annotationType) {
        for (final CtAnnotation<?> annotation : element.getAnnotations()) {
            final CtTypeReference<?> type = annotation.getAnnotationType();
            if (type != null && Objects.equals(type.getQualifiedName(), annotationType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same check against several names; an empty list returns false without reading
     * annotations.
     */
    public static boolean isAnnotated(@NotNull CtElement element, @NotNull String... annotationTypes) {
        if (annotationTypes.length == 0) {
            return false;
        }
        for (final CtAnnotation<?> annotation : element.getAnnotations()) {
            final CtTypeReference<?> type = annotation.getAnnotationType();
            if (type != null) {
                final String qualifiedName = type.getQualifiedName();
                for (final String wantedType : annotationTypes) {
                    if (Objects.equals(qualifiedName, wantedType)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Ascend the element hierarchy until an element of the specified type is encountered or until
     * the specified bound is reached.
     *
     * @param element element to start from
     * @param bound   stop condition
     * @param type    element type
     * @param <T>     element type
     * @return parent element of the specified type or <code>null</code>.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T> T getParentBounded(@Nullable CtElement element, @Nullable CtElement bound, @NotNull Class<T> type) {
        // Tests the element itself first, so a start element of the requested type is returned.
        // The bound is also tested for the type before the walk stops there. Null comes back when
        // nothing matches before the bound or once getParent returns null.
        while (element != null) {
            if (type.isInstance(element)) {
                return (T) element;
            }
            if (element == bound) {
                break;
            }
            element = element.getParent();
        }
        return null;
    }

    /**
     * Asks the data flow for the element's virtual value; when that is non-empty and has a string
     * part, returns the toString() of the string part's singletonValue(), otherwise null.
     */
    public static String getStringFromDataFlow(DataFlow df, CtElement el) {
        VirtualValue virtualValue = df.getValue(el).getVirtualValue();
        String arg = null;

        if (!virtualValue.isEmpty()) {
            OptionalStringVirtualValue value = virtualValue.getString();

            if (value.isPresent()) {
                arg = value.get().singletonValue().toString();
            }
        }
        return arg;
    }

    /**
     * Returns a literal's raw value of any type, not only strings; any other expression gives
     * null.
     */
    public static Object getStringFromExpression(CtExpression<?> expr) {
        if (expr instanceof CtLiteral) {
            return ((CtLiteral) expr).getValue();
        }
        return null;
    }

    /**
     * Tries the constant path first: a literal, or a static final variable with a literal
     * initializer, turned into text by toString, so 42 becomes "42". Only when that gives null
     * does it fall back to the data flow string, and it is empty when both fail.
     */
    @NotNull
    public static Optional<String> lookupStringValue(@NotNull DataFlow dataFlow, @NotNull CtExpression<?> expression) {
        return Optional.ofNullable(getConstantExpression(dataFlow.getVariablesCache(), expression))
                .map(Object::toString)
                .or(() -> Optional.ofNullable(getStringFromDataFlow(dataFlow, expression)));
    }
}
