/*
 * Renders Spoon code elements as single-line Java text. print() first tries to copy the element's
 * exact span from the module's source lines, strip comments, join the lines with spaces and prefix
 * any casts. If the position is unusable, a line is missing or slicing throws, it falls back to
 * scanning the tree with the overridden visitors. During a scan, enterCtExpression and
 * exitCtExpression share a stack of expressions with open parentheses. visitField reads the type
 * stack kept by enterType and exitType, so callers must pair those calls around the elements of
 * each type.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.Warning;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import spoon.compiler.Environment;
import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtConditional;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldAccess;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtFieldWrite;
import spoon.reflect.code.CtTargetedExpression;
import spoon.reflect.code.CtTypeAccess;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.cu.SourcePosition;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtType;
import spoon.reflect.declaration.ParentNotInitializedException;
import spoon.reflect.reference.CtFieldReference;
import spoon.reflect.reference.CtTypeReference;
import spoon.reflect.visitor.DefaultJavaPrettyPrinter;
import spoon.reflect.visitor.DefaultTokenWriter;
import spoon.reflect.visitor.PrinterHelper;
import spoon.reflect.visitor.TokenWriter;

public class PrettyPrinter extends DefaultJavaPrettyPrinter {
    private final TokenWriter printer;
    /**
     * Stack of expressions that opened a parenthesis. An expression can be pushed twice, once by
     * addParentheses and once after its casts, and each entry is closed by one ")".
     */
    private final List<CtExpression<?>> parentheses = new ArrayList<>();
    /**
     * Enclosing types in nesting order; visitField reads only the innermost one.
     */
    private final List<CtType<?>> types = new ArrayList<>();
    private final com.pelsatec.projects.Module module;

    public PrettyPrinter(@NotNull Environment e, com.pelsatec.projects.Module module) {
        super(e);
        this.module = module;
        printer = new DefaultTokenWriter(new PrinterHelper(e));
        setPrinterTokenWriter(printer);
        // Separators become spaces so printed elements always come out on a single line. Set after
        // the token writer, whose helper it changes.
        setLineSeparator(" ");
    }

    public void enterType(CtType<?> type) {
        types.add(type);
    }

    /**
     * Pops the type pushed by the matching enterType; calling it with an empty stack throws
     * IndexOutOfBoundsException.
     */
    public void exitType() {
        types.remove(types.size() - 1);
    }

    public String print(@NotNull CtElement e) {
        // Clears output left from earlier calls so getResult returns only this element.
        printer.reset();
        SourcePosition position = e.getPosition();
        if (position != null && position.isValidPosition()) {
            File file = position.getFile();
            int line = position.getLine();
            int endLine = position.getEndLine();
            int column = position.getColumn();
            int endColumn = position.getEndColumn();
            // Positions are 1-based, so the zero checks keep the substring arithmetic below from
            // going negative.
            if (file != null && line > 0 && endLine > 0 && column > 0 && endColumn > 0) {
                StringBuilder prettyBuilder = new StringBuilder();
                boolean failed = false;
                try {
                    for (int i = line; i <= endLine; i++) {
                        Optional<String> lineStrOpt = module.getLine(file, i);
                        if (lineStrOpt.isEmpty()) {
                            failed = true;
                            break;
                        }
                        String currentLine = lineStrOpt.get();
                        if (i == line && i == endLine) {
                            currentLine = currentLine.substring(column - 1, endColumn);
                        } else if (i == line) {
                            currentLine = currentLine.substring(column - 1);
                        } else if (i == endLine) {
                            currentLine = currentLine.substring(0, endColumn);
                        }
                        if (i != line) {
                            prettyBuilder.append(' ');
                        }
                        prettyBuilder.append(Warning.removeTrailingComments(currentLine).trim());
                    }
                } catch (Exception ex) {
                    // Any failure, such as a column past the end of the line, drops the partial
                    // text and uses the tree printer instead.
                    failed = true;
                }
                if (!failed) {
                    // Inline comments are removed after joining, so a comment that runs across
                    // line boundaries is seen whole.
                    String pretty = Warning.removeInlineComments(prettyBuilder);
                    // Casts are written from the model using simple names, each followed by a
                    // space. For example, a single cast to int gives "(int) " before the copied
                    // text.
                    if (e instanceof CtExpression) {
                        List<CtTypeReference<?>> casts = ((CtExpression<?>) e).getTypeCasts();
                        if (!casts.isEmpty()) {
                            String castsStr =
                                    casts.stream().map(cast -> "(" + cast.getSimpleName() + ") ").collect(Collectors.joining());
                            pretty = castsStr + pretty;
                        }
                    }
                    // The copied text is written as one identifier token, so the printer does not
                    // re-tokenize or re-space it.
                    printer.writeIdentifier(pretty);
                } else {
                    scan(e);
                }
            } else {
                scan(e);
            }
        } else {
            scan(e);
        }
        return getResult();
    }

    @Override
    protected void enterCtExpression(CtExpression<?> e) {
        // Parentheses for precedence open before the casts. For a cast to int on a + b, this opens
        // "(", the loop writes "(int)", and then " (" opens around the operand. exitCtExpression
        // closes both, giving "((int) (a + b))".
        if (addParentheses(e)) {
            parentheses.add(e);
            printer.writeSeparator("(");
        }
        if (!e.getTypeCasts().isEmpty()) {
            for (CtTypeReference<?> r : e.getTypeCasts()) {
                printer.writeSeparator("(");
                scan(r);
                printer.writeSeparator(")");
            }

            printer.writeSpace();
            // A variable access needs no parentheses after its cast, so none are pushed for it.
            if (!(e instanceof CtVariableAccess<?>)) {
                printer.writeSeparator("(");
                parentheses.add(e);
            }
        }
    }

    /**
     * A higher number binds tighter. Kinds not listed return -1, which turns off precedence
     * parentheses in the overload below.
     */
    private int operatorPrecedence(BinaryOperatorKind kind) {
        switch (kind) {
            case MUL:
            case DIV:
            case MOD:
                return 12;
            case PLUS:
            case MINUS:
                return 11;
            case SL:
            case SR:
            case USR:
                return 10;
            case LT:
            case LE:
            case GE:
            case GT:
            case INSTANCEOF:
                return 9;
            case EQ:
            case NE:
                return 8;
            case BITAND:
                return 7;
            case BITXOR:
                return 6;
            case BITOR:
                return 5;
            case AND:
                return 4;
            case OR:
                return 3;
        }
        return -1;
    }

    private boolean addParentheses(CtBinaryOperator<?> op, CtBinaryOperator<?> parent) {
        int operatorPrecedence = operatorPrecedence(op.getKind());
        int parentPrecedence = operatorPrecedence(parent.getKind());
        // Parentheses are needed when the child binds more loosely than its parent, or when both
        // are equal and the child is not the left operand. For a - (b - c), the inner MINUS is the
        // right operand at level 11, so it keeps its parentheses. For (a - b) - c, the inner MINUS
        // is the left operand, so it prints without them.
        return operatorPrecedence != -1 && parentPrecedence != -1 && (operatorPrecedence < parentPrecedence ||
                operatorPrecedence == parentPrecedence && parent.getLeftHandOperand() != op);
    }

    private boolean addParentheses(CtExpression<?> e) {
        // Any cast forces parentheses, so the cast applies to the whole expression.
        if (!e.getTypeCasts().isEmpty()) {
            return true;
        }
        try {
            CtElement parent = e.getParent();
            if (parent instanceof CtBinaryOperator<?>) {
                return e instanceof CtAssignment ||
                        e instanceof CtConditional ||
                        e instanceof CtBinaryOperator &&
                                addParentheses((CtBinaryOperator<?>) e, (CtBinaryOperator<?>) parent);
            } else if (parent instanceof CtUnaryOperator<?>) {
                return e instanceof CtAssignment ||
                        e instanceof CtConditional ||
                        e instanceof CtUnaryOperator ||
                        e instanceof CtBinaryOperator;
            } else if (parent instanceof CtTargetedExpression<?, ?>) {
                return e instanceof CtBinaryOperator ||
                        e instanceof CtAssignment ||
                        e instanceof CtConditional ||
                        e instanceof CtUnaryOperator;
            } else {
                return false;
            }
        } catch (ParentNotInitializedException ex) {
            // An element with no parent has no surrounding operator to conflict with.
            return false;
        }
    }

    private void visitField(CtFieldAccess<?> f) {
        enterCtExpression(f);
        CtExpression<?> target = f.getTarget();
        CtFieldReference<?> variable = f.getVariable();
        // The target is printed unless the field is static and accessed through the innermost
        // entered type, or the target is null or implicit. For example, a constant read inside its
        // own class prints as MAX rather than Foo.MAX.
        if (!(variable.isStatic() && !types.isEmpty() &&
                target instanceof CtTypeAccess<?> &&
                ((CtTypeAccess<?>) target).getAccessedType()
                        .getQualifiedName()
                        .equals(types.get(types.size() - 1).getQualifiedName())) &&
                target != null && !target.isImplicit()) {
            scan(target);
            printer.writeSeparator(".");
        }
        printer.writeIdentifier(variable.getSimpleName());
        exitCtExpression(f);
    }

    @Override
    public <T> void visitCtFieldRead(CtFieldRead<T> f) {
        visitField(f);
    }

    @Override
    public <T> void visitCtFieldWrite(CtFieldWrite<T> f) {
        visitField(f);
    }

    @Override
    protected void exitCtExpression(CtExpression<?> e) {
        // Pops every stack entry equal to this expression, which closes both the cast and the
        // precedence parentheses it opened.
        while (!parentheses.isEmpty() && e == parentheses.get(parentheses.size() - 1)) {
            parentheses.remove(parentheses.size() - 1);
            printer.writeSeparator(")");
        }
    }
}
