/*
 * Flags integer literals written in octal form, such as 010, which equals 8, and reports both the
 * source text and the decimal value. Octal arguments of a call are handled by visitCtInvocation,
 * and every other octal literal by visitCtLiteral, which returns for literals whose parent is an
 * invocation, so no literal is handled twice. Both run exclusion checks, then
 * applyOtherFiltersAndCollectWarnings applies neighbouring-line and keyword filters before adding
 * the warning. Detection reads the literal's raw text through getModule().getLine, since the
 * parsed value does not show the radix.
 */
package com.pelsatec.rules;

import com.pelsatec.core.FormatterStyle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.mutable.MutableBoolean;

import spoon.reflect.code.BinaryOperatorKind;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtNewArray;
import spoon.reflect.code.CtOperatorAssignment;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.code.CtVariableWrite;
import spoon.reflect.code.UnaryOperatorKind;
import spoon.reflect.cu.SourcePosition;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtVariable;

public class V6061 extends PelsaTecRule {
    /**
     * The message takes the literal's source text and its decimal value, e.g. "Oct: 0755, Dec:
     * 493".
     */
    private final Pattern rule = new PatternBuilder()
            .setMessage("Be advised that the utilized constant value is represented by an octal form. Oct: %s, Dec: %s.")
            .setCwe(682)
            .setSastId("CERT-DCL50-J")
            .build();

    // Method, invocation, and line analysis for exclusion of some Third false positive errors.
    private boolean isException3(Optional<String> line) {
        if (!line.isPresent()) {
            return false;
        }

        // Case-insensitive substring test, so "mode" also matches names like setMode or model; an
        // empty Optional never matches.
        String str = line.get().toLowerCase();
        return str.contains("chmod") ||
                str.contains("permission") ||
                str.contains("octal") ||
                str.contains("mask") ||
                str.contains("canread") ||
                str.contains("canwrite") ||
                str.contains("canexecute") ||
                str.contains("unixmode") ||
                str.contains("owner_read") ||
                str.contains("owner_write") ||
                str.contains("owner_execute") ||
                str.contains("group_read") ||
                str.contains("group_write") ||
                str.contains("group_execute") ||
                str.contains("others_read") ||
                str.contains("others_write") ||
                str.contains("others_execute") ||
                str.contains("mode") ||
                str.contains("perm");
    }

    // Method, invocation, and line analysis for exclusion of some Fifth false positive errors.
    private boolean isException5(Optional<String> line) {
        if (!line.isPresent()) {
            return false;
        }

        // The same substring test as isException3, using file and directory keywords.
        String str = line.get().toLowerCase();
        return str.contains("file") ||
                str.contains("mode") ||
                str.contains("mkdir") ||
                str.contains("permission") ||
                str.contains("mask") ||
                str.contains("folder") ||
                str.contains("directory") ||
                str.contains("directories") ||
                str.contains("access");
    }

    // Return true if the node is CtLiteral and its valueString has the octal format.
    private boolean isOctalLiteral(CtLiteral<?> literal) {
        Object value = literal.getValue();
        if (value == null) {
            return false;
        }

        // Only Integer, Long, Short and Byte values qualify, so floating, char and String literals
        // are skipped.
        Class<?> cls = value.getClass();
        if (cls != Integer.class && cls != Long.class && cls != Short.class && cls != Byte.class) {
            return false;
        }

        // The literal's text is cut from its source line: getColumn is 1-based and getEndColumn is
        // inclusive, so substring(column - 1, endColumn) yields exactly the literal. A missing
        // line or a range outside the line returns false.
        SourcePosition position = literal.getPosition();
        Optional<String> line = getModule().getLine(position.getFile(), position.getLine());

        // Full line not available. Exclude this warning.
        if (line.isEmpty()) {
            return false;
        }

        String valueString;
        try {
            valueString = line.get().substring(position.getColumn() - 1, position.getEndColumn());
        } catch (IndexOutOfBoundsException ignored) {
            return false;
        }

        // Octal form means a leading '0' followed by a digit: "0755" and "010" pass, while "0",
        // "0L" and "0x1F" fail.
        if (valueString.length() < 2) {
            return false;
        }

        return valueString.charAt(0) == '0' && Character.isDigit(valueString.charAt(1));
    }

    // Return true if there are 3 or more Octal constants in elements.
    private boolean isOctalCounterException(List<?> elements) {
        // Non-literal elements are ignored, and the scan stops as soon as it reaches the third
        // octal literal.
        int octalCounter = 0;
        for (Object element : elements) {
            if (element instanceof CtLiteral) {
                if (isOctalLiteral((CtLiteral<?>) element)) {
                    octalCounter++;
                    if (octalCounter == 3) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Method for analyzing octal format specifiers.
    private boolean containsOctalFormatSpecifier(String input) {
        // V6046.parse splits the format string into specifiers; a %o or %O among them counts.
        return V6046.parse(input).stream().anyMatch(formatSpecifier -> formatSpecifier.type.equalsIgnoreCase("o"));
    }

    // Applying other filters to the error and collect warning.
    private void applyOtherFiltersAndCollectWarnings(CtLiteral<?> literal, long longValue, Optional<String> line) {
        if (!line.isPresent()) {
            return;
        }

        // Two lines above and two below the literal are read; a line that does not exist leaves
        // its flag false.
        SourcePosition position = literal.getPosition();
        Optional<String> prevLine = getModule().getLine(position.getFile(),position.getLine() - 1);
        Optional<String> prevLine2 = getModule().getLine(position.getFile(),position.getLine() - 2);
        Optional<String> nextLine = getModule().getLine(position.getFile(), position.getLine() + 1);

        // Finds a standalone 0 followed by octal digits, e.g. "0644" in "x = 0644;". It does not
        // match inside "10644" or "a0644", because the lookarounds reject neighbouring digits and
        // word characters, and it never matches "09".
        java.util.regex.Pattern octalNumberRegExp = java.util.regex.Pattern.compile("(?<![\\d|\\w])0[0-7]+(?![\\d|\\w])");
        // Return true if the line contains octal constants.
        MutableBoolean prevLineContainsOctalLiteral = new MutableBoolean(false);
        prevLine.ifPresent(l -> prevLineContainsOctalLiteral.setValue(octalNumberRegExp.matcher(l).find()));
        MutableBoolean prevLine2ContainsOctalLiteral = new MutableBoolean(false);
        prevLine2.ifPresent(l -> prevLine2ContainsOctalLiteral.setValue(octalNumberRegExp.matcher(l).find()));
        MutableBoolean nextLineContainsOctalLiteral = new MutableBoolean(false);
        nextLine.ifPresent(l -> nextLineContainsOctalLiteral.setValue(octalNumberRegExp.matcher(l).find()));
        MutableBoolean nextLine2ContainsOctalLiteral = new MutableBoolean(false);
        Optional<String> nextLine2 = getModule().getLine(position.getFile(),position.getLine() + 2);
        nextLine2.ifPresent(l -> nextLine2ContainsOctalLiteral.setValue(octalNumberRegExp.matcher(l).find()));

        // First exception. When the line consists of a continuous sequence of octal constants, the array lines, the numeric table, etc.
        if (prevLineContainsOctalLiteral.getValue() && prevLine2ContainsOctalLiteral.getValue()) {
            return;
        }

        // Second exception. When the line is followed by a line that consists of a continuous sequence of octal constants,
        // the array lines, the numeric table, etc.
        if (nextLineContainsOctalLiteral.getValue() && nextLine2ContainsOctalLiteral.getValue()) {
            return;
        }

        // Third exception. Checking lines for adjacent lines when there are octal numbers and next line.
        if (prevLineContainsOctalLiteral.getValue() && nextLineContainsOctalLiteral.getValue()) {
            return;
        }

        // The names of the enclosing call and method are also fed to the keyword filters, so a
        // literal inside setPermissions(...) or inside a method named chmodFile is skipped.
        CtInvocation<?> parentInvocation = literal.getParent(CtInvocation.class);
        CtMethod<?> parentMethod = literal.getParent(CtMethod.class);
        Optional<String> invocationName = Optional.empty();
        Optional<String> methodName = Optional.empty();
        if (parentInvocation != null && parentInvocation.getExecutable() != null) {
            invocationName = Optional.of(parentInvocation.getExecutable().getSimpleName());
        }
        if (parentMethod != null) {
            methodName = Optional.of(parentMethod.getSimpleName());
        }

        // Third exception. If it concerns the separation of capabilities.
        if (isException3(prevLine) || isException3(line) || isException3(nextLine) || isException3(invocationName) || isException3(methodName)) {
            return;
        }

        // Fifth exception. If it is a permission to work with files, folders, directories, etc.
        if (!(longValue > 511L && (longValue < 32768L || longValue > 33206L)) &&
                (isException5(prevLine) || isException5(line) || isException5(nextLine) || isException5(invocationName) || isException5(methodName))) {
            return;
        }

        // The text is cut the same way as in isOctalLiteral, so the message shows the literal as
        // written next to longValue in decimal.
        String valueString = line.get().substring(position.getColumn() - 1, position.getEndColumn());
        rule.add(literal, valueString, longValue);
    }

    // Return true if the value is a set of permissions and the variable repeats them.
    private boolean isPermissionVariable(long longValue, String varName) {
        // Values outside 0 to 511 (octal 0 to 0777), or a null name, never match.
        if (varName == null || longValue > 511L || longValue < 0L) {
            return false;
        }

        Map<Character, String> map = new HashMap<>();
        map.put('7', "rwx");
        map.put('6', "rw");
        map.put('5', "rx");
        map.put('4', "r");
        map.put('3', "wx");
        map.put('2', "w");
        map.put('1', "x");
        map.put('0', "");

        StringBuilder permName = new StringBuilder();
        StringBuilder permNameWithSpace = new StringBuilder();
        // Each octal digit maps to its letters, so 0644 gives "644", permName "rwrr" and the
        // spaced form "rw r r", which becomes "rw_r_r". Names such as mode_rw_r_r or RWRR match,
        // with case ignored. Zero digits add nothing, so 0700 gives "rwx" in both forms.
        char[] chars = Long.toOctalString(longValue).toCharArray();

        for (int i = 0; i < chars.length; i++) {
            String get = map.get(chars[i]);
            permName.append(get);
            permNameWithSpace.append(get);

            if (i != chars.length - 1) {
                permNameWithSpace.append(' ');
            }
        }

        return varName.toLowerCase().contains(permName.toString().toLowerCase()) ||
                varName.toLowerCase().contains(permNameWithSpace.toString().trim().replaceAll(" ", "_").toLowerCase());
    }

    /**
     * Values below 8 read the same in octal and decimal (07 is 7), so they are never reported.
     * Otherwise the literal is excluded when isSuppressed returns true for the "OctalInteger" key,
     * in either its general or its per-literal form.
     */
    private boolean isFirstOrSecondException(CtLiteral<?> literal, long longValue) {
        if (longValue < 8L) {
            return true;
        }

        return isSuppressed("OctalInteger") || isSuppressed(literal, "OctalInteger");
    }

    @Override
    public <T> void visitCtInvocation(CtInvocation<T> inv) {
        // Keeps the octal argument literals not excluded by isFirstOrSecondException; the cast to
        // Number holds because isOctalLiteral admits only integer wrapper types.
        List<CtLiteral<?>> octalLiterals = inv.getArguments().stream()
                .filter(CtLiteral.class::isInstance)
                .map((arg) -> ((CtLiteral<?>) arg))
                .filter(this::isOctalLiteral)
                .filter((arg) -> !isFirstOrSecondException(arg, ((Number)arg.getValue()).longValue()))
                .collect(Collectors.toList());

        // Three or more such arguments in one call, e.g. 0644, 0755 and 0700, leave the whole call
        // unreported.
        if (isOctalCounterException(octalLiterals)) {
            return;
        }

        if (!octalLiterals.isEmpty()) {
            // Fourth exception. If there is a function that prints something with an octal format specifier in its contents.
            if (getMethodAnnotation(inv).getFormatArgument() != null &&
                    getMethodAnnotation(inv).getFormatArgument().getStyle() == FormatterStyle.Printf) {
                CtExpression<?> formatString = inv.getArguments().get(getMethodAnnotation(inv).getFormatArgument().getIndex());
                if (formatString instanceof CtLiteral) {
                    Object currentString = ((CtLiteral<?>) formatString).getValue();
                    if (currentString instanceof String && containsOctalFormatSpecifier((String) currentString)) {
                        return;
                    }
                }
                if (formatString instanceof CtVariableRead) {
                    if (((CtVariableRead<?>) formatString).getType().getQualifiedName().equals("java.lang.String")) {
                        if (containsOctalFormatSpecifier(getValue(formatString).getVirtualValue().getSingletonString().get())) {
                            return;
                        }
                    }
                }
            }

            // Each remaining literal goes through the line and keyword filters with its own source
            // line.
            for (CtLiteral<?> octalLiteral : octalLiterals) {
                SourcePosition position = octalLiteral.getPosition();
                this.applyOtherFiltersAndCollectWarnings(octalLiteral, ((Number)octalLiteral.getValue()).longValue(), getModule().getLine(position.getFile(), position.getLine()));
            }
        }
    }

    /**
     * Runs the value and suppression checks first, then checks the kind of parent, then any
     * permission-style variable name, and last the shared line filters.
     */
    public <T> void visitCtLiteral(CtLiteral<T> literal){
        if(!isOctalLiteral(literal)) {
            return;
        }

        long longValue = ((Number)literal.getValue()).longValue();

        if (isFirstOrSecondException(literal, longValue)) {
            return;
        }

        CtElement parent = literal.getParent();

        //Second exception. If the constant is used in function arguments
        if(parent instanceof CtInvocation<?>){
            return;
        }

        //Fourth and fifth exceptions. If the constant is part of an expression containing binary and bitwise operations
        if(parent instanceof CtBinaryOperator){
            BinaryOperatorKind kind = ((CtBinaryOperator<?>) parent).getKind();
            if(kind == BinaryOperatorKind.BITOR || kind == BinaryOperatorKind.BITAND || kind == BinaryOperatorKind.BITXOR){
                return;
            }
        }

        if(parent instanceof CtOperatorAssignment){
            BinaryOperatorKind kind = ((CtOperatorAssignment<?,?>) parent).getKind();
            if(kind == BinaryOperatorKind.BITOR || kind == BinaryOperatorKind.BITAND || kind == BinaryOperatorKind.BITXOR){
                return;
            }
        }

        if(parent instanceof CtUnaryOperator){
            UnaryOperatorKind kind = ((CtUnaryOperator<?>) parent).getKind();
            if(kind == UnaryOperatorKind.COMPL){
                return;
            }
        }

        //Sixth exception. If there are 3 or more constants in an array at its initialization
        if(parent instanceof CtNewArray){
            List<?> elements = ((CtNewArray<?>) parent).getElements();
            if (isOctalCounterException(elements)) {
                return;
            }
        }

        // For an assignment, the name comes from the assigned variable or variable write; for a
        // declaration, it comes from the variable itself. So int rwx_rx_rx = 0755 is skipped.
        if(parent instanceof CtAssignment){
            String varName = null;
            if (((CtAssignment<?, ?>) parent).getAssigned() instanceof CtVariable) {
                varName = ((CtVariable<?>) ((CtAssignment<?, ?>) parent).getAssigned()).getSimpleName();
            } else if (((CtAssignment<?, ?>) parent).getAssigned() instanceof CtVariableWrite) {
                varName = ((CtVariableWrite<?>) ((CtAssignment<?, ?>) parent).getAssigned()).getVariable().getSimpleName();
            }
            if (isPermissionVariable(longValue, varName)) {
                return;
            }
        } else if (parent instanceof CtVariable) { //Seventh exception. If the constant is used to define a variable
            if (isPermissionVariable(longValue, ((CtVariable<?>) parent).getSimpleName())) {
                return;
            }
        }

        SourcePosition position = literal.getPosition();
        this.applyOtherFiltersAndCollectWarnings(literal, longValue, getModule().getLine(position.getFile(), position.getLine()));
    }

}
