/*
 * Warns when String.split or String.replaceAll gets a first argument whose data-flow value is
 * exactly ".", "|", "^" or "$". As a regex, each of these matches any character, the empty string
 * or an input boundary rather than the character itself.
 */
package com.pelsatec.rules;

import com.pelsatec.core.OptionalStringView;

import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;

public class V6059 extends PelsaTecRule {
    private final Pattern rule = new PatternBuilder()
            .setMessage("An odd use of a special character in a regular expression. Possibly, it was intended to be escaped.")
            .setExtendedMessage("The first argument of the '%s' function is a regular expression. An odd use of a special character '%s'. Possibly, it was intended to be escaped.")
            .setCwe(185)
            .build();

    @Override
    public <T> void visitCtInvocation(CtInvocation<T> inv) {
        if(inv.getArguments().isEmpty()) {
            return;
        }

        String name = RulesUtils.getQualifiedName(inv);

        if(name.equals("java.lang.String.split") || name.equals("java.lang.String.replaceAll")) {
            CtExpression<?> regexArg = inv.getArguments().get(0);
            // When data flow yields no single string for the argument, regexOpt is empty and
            // nothing is reported.
            OptionalStringView regexOpt = getValue(regexArg).getVirtualValue().getSingletonString();

            if(regexOpt.isPresent()) {
                String regex = regexOpt.get();

                if(regex.equals(".") || regex.equals("|") || regex.equals("^") || regex.equals("$")) {
                    // The warning is placed on the regex argument itself and names the method and
                    // the character.
                    rule.add(regexArg, inv.getExecutable().getSimpleName(), regex);
                }
            }
        }
    }
}
