/*
 * Reports an empty string literal, outside test sources, used as a database password. It must sit
 * either at the password position of a DriverManager or DataSource getConnection call, or be
 * passed to a setPassword declared in a class whose simple name contains DataSource or
 * HikariConfig.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtType;
import spoon.reflect.path.CtRole;
import spoon.reflect.reference.CtExecutableReference;

public class V5326 extends PelsaTecRule {
    private final Pattern rule = new PatternBuilder()
            .setMessage("A password for a database connection should not be empty.")
            .setLevel(WarningLevel.LEVEL_1)
            .setSecId("SEC-SECURITY")
            .setCwe(521)
            .build();

    /**
     * Maps each qualified method name to the 1-based position of its password argument.
     */
    private final Map<String, Integer> methods = Map.ofEntries(
            Map.entry("java.sql.DriverManager.getConnection", 3),
            Map.entry("javax.sql.DataSource.getConnection", 2)
    );

    private final List<String> markerWords = Arrays.asList("DataSource", "HikariConfig");

    public <T> void visitCtLiteral(CtLiteral<T> literal) {
        if (isInsideTestSources(literal)) {
            return;
        }
        if (literal.getRoleInParent() == CtRole.ARGUMENT) {
            // Nearest enclosing invocation; pos stays -1 when the literal is not one of its direct
            // arguments, and -1 + 1 = 0 matches no map value.
            CtInvocation inv = literal.getParent(CtInvocation.class);
            if (inv == null) {
                return;
            }
            String invName = RulesUtils.getQualifiedName(inv);
            int pos = -1;
            for (int i = 0; i < inv.getArguments().size(); i++) {
                if (inv.getArguments().get(i) == literal) {
                    pos = i;
                    break;
                }
            }
            String str = RulesUtils.getStringFromDataFlow(getDataFlow(), literal);

            // A null str means data flow resolved no string, so nothing is reported.
            if (str != null && str.isEmpty()) {
                // getConnection(url, user, "") on DriverManager puts the literal at index 2, and 2
                // + 1 equals the mapped 3.
                if (methods.containsKey(invName) && pos + 1 == methods.get(invName)) {
                    rule.add(literal);
                } else if (inv.getExecutable().getSimpleName().equals("setPassword")) {
                    // An unresolved declaration or enclosing class empties the Optional, so there
                    // is no report; the name test is a case-sensitive substring match, so
                    // MyDataSourceImpl qualifies.
                    Optional.of(inv)
                            .map(CtAbstractInvocation::getExecutable)
                            .map(CtExecutableReference::getDeclaration)
                            .map(x -> x.getParent(CtClass.class))
                            .map(CtType::getSimpleName)
                            .filter(x -> markerWords.stream().anyMatch(x::contains))
                            .ifPresent(ignore -> rule.add(literal));
                }
            }
        }
    }
}
