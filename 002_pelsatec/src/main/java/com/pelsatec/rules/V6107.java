/*
 * Reports double literals whose digits begin a known mathematical constant and suggests the
 * library expression for it. visitCtLiteral normalises the literal text and filters it by length
 * and array context. It then drops the last digit and prefix-matches the rest against every value
 * in constsMap, adding one warning per matching entry.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.Map;

import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtNewArray;
import spoon.reflect.declaration.CtElement;
import spoon.support.reflect.code.CtUnaryOperatorImpl;

public class V6107 extends PelsaTecRule {
  private final Pattern rule = new PatternBuilder()
      .setMessage("The constant %s is being utilized. The resulting value could be inaccurate." +
          " Consider using %s.")
      .setLevel(WarningLevel.LEVEL_3)
      .setCwe(547)
      .build();

  /**
   * Bounds in characters on the literal text, measured after any leading zero is added.
   */
  private static final byte MIN_STRING_LENGTH = 6;
  private static final byte MAX_STRING_LENGTH = 15;
  /**
   * An array initializer with more than this many elements is treated as a data table, and its
   * literals are skipped.
   */
  private static final byte BIG_ARRAY_SIZE = 10;
  private static final Map<String, String> constsMap = Map.ofEntries(
      Map.entry("Math.PI", "3.141592653589793"),
      Map.entry("Math.PI * 2", "6.283185307179586"),
      Map.entry("Math.E", "2.718281828459045"),
      Map.entry("Math.log(Math.E) / Math.log(2)", "1.4426950408889634"),
      Map.entry("Math.log10(Math.E)", "0.4342944819032518"),
      Map.entry("Math.log(2)", "0.6931471805599453"),
      Map.entry("Math.log(10)", "2.302585092994046"),
      Map.entry("Math.PI / 2", "1.5707963267948966"),
      Map.entry("Math.PI / 4", "0.7853981633974483"),
      Map.entry("1 / Math.PI", "0.3183098861837907"),
      Map.entry("2 / Math.PI", "0.6366197723675814"),
      Map.entry("2 / Math.sqrt(Math.PI)", "1.1283791670955126"),
      Map.entry("Math.sqrt(2)", "1.4142135623730951"),
      Map.entry("Math.sqrt(0.5)", "0.7071067811865476"),
      Map.entry("180 / Math.PI or Math.toDegrees(...)", "57.29577951308232"),
      Map.entry("Math.PI / 180 or Math.toRadians(...)", "0.017453292519943295"));

  @Override
  public final <T> void visitCtLiteral(CtLiteral<T> literal) {
    if (isInsideTestSources(literal)) return;
    if (!literal.getType().getSimpleName().equals("double")) return;

    String value = literal.getValue().toString();

    if (value.charAt(0) == '.') {
      value = "0".concat(value);
    }

    if (value.length() < MIN_STRING_LENGTH
        || value.length() > MAX_STRING_LENGTH) return;
    if (isInBigArray(literal)) return;

    // drop the last digit, plus a trailing type suffix letter if present
    int substringLength = Character.isLetter(value.charAt(value.length() - 1))
        ? value.length() - 2
        : value.length() - 1;

    // Trace 3.14159: the text has 7 characters and its prefix 3.1415 begins the Math.PI value, so
    // the literal is reported with Math.PI suggested. Dropping the last digit lets a rounded final
    // digit still match.
    String compareString = value.substring(0, substringLength);

    // A short prefix can begin more than one value, and each match gives its own warning.
    for (Map.Entry<String, String> pair : constsMap.entrySet()) {
      if (pair.getValue().startsWith(compareString)) {
        rule.add(literal, value, pair.getKey());
      }
    }
  }

  private <T> Boolean isInBigArray(CtLiteral<T> literal) {
    CtElement element = literal.getParent();
    // A negated literal's parent is the unary operator, so the walk starts one level higher.
    // Nested array initializers are climbed level by level, and any level with more than ten
    // elements returns true.
    if (element instanceof CtUnaryOperatorImpl) {
      element = element.getParent();
    }
    while (element instanceof CtNewArray) {
      if (((CtNewArray<?>) element).getElements().size() > BIG_ARRAY_SIZE) return true;
      element = element.getParent();
    }
    return false;
  }
}
