/*
 * Reports reads of environment variables that have an equivalent Java system property, and names
 * that property in the message. visitCtInvocation accepts Map lookups, getenv(String) and
 * String-returning methods with env in their name. It resolves the first argument to a string,
 * either from a constant expression or from the variable's analyzed value, and passes it to
 * checkRule. checkRule matches the string case-insensitively against targetMap's keys and reports
 * the key together with its property.
 */
package com.pelsatec.rules;

import com.pelsatec.core.OptionalStringVirtualValue;
import com.pelsatec.core.VirtualValue;
import com.pelsatec.warnings.WarningLevel;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.reference.CtExecutableReference;

public class V6110 extends PelsaTecRule {

    private final Pattern rule = new PatternBuilder()
            .setMessage("Using the '%s' environment variable could be unsafe or unreliable. Consider using trusted system property '%s' instead.")
            .setLevel(WarningLevel.LEVEL_3).setSastId("CERT-ENV02-J").build();

    /**
     * Keys are environment variable names and values are the system properties suggested in the
     * message; several keys can share one property.
     */
    private final static Map<String, String> targetMap =
            Map.ofEntries(
                    Map.entry("JAVA_VERSION", "java.version"),
                    Map.entry("TEMP", "java.io.tmpdir"),
                    Map.entry("TMP", "java.io.tmpdir"),
                    Map.entry("PROCESSOR_ARCHITECTURE", "os.arch"),
                    Map.entry("OS", "os.name"),
                    Map.entry("USER", "user.name"),
                    Map.entry("USERNAME", "user.name"),
                    Map.entry("HOME", "user.home"),
                    Map.entry("HOMEPATH", "user.home"),
                    Map.entry("CD", "user.dir"),
                    Map.entry("PWD", "user.dir")
            );

    @Override
    public <T> void visitCtInvocation(CtInvocation<T> inv) {

        if (isTargetInvocation(inv)) {
            if (!inv.getArguments().isEmpty()) {
                CtExpression<?> ex = (CtExpression<?>) inv.getArguments().get(0);
                // Constant expressions are tried first; only when none is found is a variable
                // access resolved through its virtual value.
                Object objectConst = RulesUtils.getConstantExpression(getDataFlow().getVariablesCache(), ex);

                if (objectConst != null) {
                    checkRule(inv, objectConst);
                    return;
                } else {
                    if (ex instanceof CtVariableAccess) {
                        VirtualValue virtualValue = getValue(ex).getVirtualValue();
                        if (!virtualValue.isEmpty()) {
                            OptionalStringVirtualValue value = virtualValue.getString();
                            // Only a present string value is checked, and its single value is what
                            // gets compared.
                            if (value.isPresent()) {
                                checkRule(inv, value.get().singletonValue().toString());
                            }
                        }
                    }
                }
            }
        }
    }

    private void checkRule(CtInvocation<?> inv, Object value) {
        // Constants that are not strings are ignored.
        if (value instanceof String) {
            Set<String> keyset = targetMap.keySet();
            // The keys differ even when case is ignored, so at most one matches;
            // System.getenv("temp") reports TEMP with java.io.tmpdir.
            Optional<String> optional = keyset.stream().filter(t -> t.equalsIgnoreCase((String) value)).findAny();
            if (optional.isPresent()) {
                String s = optional.get();

                // Map lookups by these keys are too common to be reported
                if (isStringMap(inv.getExecutable())) {
                    if (s.equalsIgnoreCase("USER") || s.equalsIgnoreCase("USERNAME") || s.equalsIgnoreCase("HOME")
                            || s.equalsIgnoreCase("HOMEPATH"))
                                return;
                }

                rule.add(inv, s, targetMap.get(s));
            }
        }
    }

    private boolean isTargetInvocation(CtInvocation<?> inv) {
        CtExecutableReference<?> exe = inv.getExecutable();
        if (exe == null) return false;
        if (isStringMap(exe)) return true;
        // Matches any executable whose text form is getenv(java.lang.String).
        if (exe.toString().equals("getenv(" + String.class.getName() + ")")) return true;
        if (exe.getType() != null && exe.getType().getSimpleName().equals("String")) {
            // Accepts one or two parameters that are all of simple type String, as in
            // readEnv(String, String); a method with three parameters fails.
            if (exe.getSimpleName().toLowerCase().contains("env") && !exe.getParameters().isEmpty() && exe.getParameters().size() <= 2) {
                return exe.getParameters().stream().allMatch(s -> s.getSimpleName().equals("String"));
            }
        }
        return false;
    }

    private boolean isStringMap(CtExecutableReference<?> exe) {
        // Any type whose simple name is Map qualifies for get or getOrDefault; the argument types
        // are not checked.
        if (((exe.getSimpleName().equals("get") || exe.getSimpleName().equals("getOrDefault"))
                && exe.getDeclaringType() != null && exe.getDeclaringType().getSimpleName().equals("Map"))) {
            return true;
        }
        return false;
    }

}
