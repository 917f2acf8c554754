/*
 * Flags long literals written with a lowercase 'l' suffix, which can be read as the digit 1.
 * visitCtLiteral applies cheap filters first (non-long values, certain values, round numbers, test
 * code), then reads the literal's original source text to confirm the lowercase suffix. Last, it
 * skips serialVersionUID fields and fields or statements containing more than three long literals.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtStatement;
import spoon.reflect.cu.SourcePosition;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtField;
import spoon.reflect.visitor.filter.TypeFilter;

public class V6097 extends PelsaTecRule {
    private final PelsaTecRule.Pattern rule = new PelsaTecRule.PatternBuilder()
            .setMessage("Lowercase 'L' at the end of a long literal can be mistaken for '1'.")
            .setLevel(WarningLevel.LEVEL_3)
            .setSastId("CERT-DCL50-J")
            .build();

    /**
     * Long values that are never reported, whatever suffix they are written with.
     */
    private static final Set<Long> EXCLUDES = new HashSet<>(Arrays.asList(0L, 24L, 256L, 1024L));


    @Override
    public <T> void visitCtLiteral(CtLiteral<T> literal) {
        Object value = literal.getValue();
        if (!(value instanceof Long)) {
            return;
        }
        if (EXCLUDES.contains(value)) {
            return;
        }

        // The checks on this printed form assume it ends in uppercase 'L'. The real suffix case is
        // read from the source text below. For example, 500L and 50L are skipped, while 150L goes
        // on.
        String string = literal.toString();
        // Do not try to check "?00l" and "?0l"
        if (string.endsWith("00L") || string.matches("\\d0L")) {
            return;
        }

        // Skip unit tests
        if (isAnnotated("Test")) {
            return;
        }

        CtClass<?> ctClass = literal.getParent(new TypeFilter<>(CtClass.class));
        if (ctClass != null && (ctClass.getSimpleName().startsWith("Test") || ctClass.getSimpleName().endsWith("Test"))) {
            return;
        }

        // Skip generated elements
        SourcePosition position = literal.getPosition();
        if (!position.isValidPosition()) {
            return;
        }
        // Source end is inclusive, hence the +1 to take the literal's full text.
        String text = position.getCompilationUnit().getOriginalSourceCode();
        String literalSourceCode = text.substring(position.getSourceStart(), position.getSourceEnd() + 1);
        // Only a lowercase suffix in the written source is reported; 'L' literals stop here.
        if (!literalSourceCode.endsWith("l")) {
            return;
        }

        CtField<?> field = literal.getParent(new TypeFilter<>(CtField.class));
        if (field != null && field.getSimpleName().equals("serialVersionUID")) {
            return;
        }

        // Id collection like "Collections.unmodifiableSet(E1, E2,... En)"
        CtElement parentLiteral = field;
        // Outside a field, the enclosing statement is used as the scope for counting.
        if (parentLiteral == null) {
            parentLiteral = literal.getParent(new TypeFilter<>(CtStatement.class));
        }
        if (parentLiteral != null) {
            // The count includes this literal itself, so four or more long literals in one field
            // or statement, such as a list of ids, suppress the warning.
            long countLiterals = parentLiteral.getElements(new TypeFilter<>(CtLiteral.class)).stream()
                    .filter(l -> l.toString().endsWith("L"))
                    .count();
            if (countLiterals > 3) {
                return;
            }
        }

        rule.add(literal);
    }
}
