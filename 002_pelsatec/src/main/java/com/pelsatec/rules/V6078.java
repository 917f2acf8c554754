/*
 * Warns about uses of JDK APIs that are deleted, changed or deprecated between a configured source
 * and target Java version. init checks the version pair and loads one migration resource per
 * consecutive version step. It merges them into a map keyed by package name and also sets the
 * message prefix and excluded package prefixes. visitCtInvocation looks up each invoked method by
 * package, class and a signature key. visitCtClass checks the imports of each top-level class
 * against package and class entries. When the check is disabled or loading fails, the map stays
 * empty and both visitors return at once.
 */
package com.pelsatec.rules;

import com.pelsatec.AnalyzerConfig;
import com.pelsatec.annotation.AnnotationService;
import com.pelsatec.migration.ClassInfo;
import com.pelsatec.migration.MethodInfo;
import com.pelsatec.migration.MigrationUtils;
import com.pelsatec.migration.PackageInfo;
import com.pelsatec.runner.PelsaTecAnalyzer;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningLevel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

import spoon.experimental.CtUnresolvedImport;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtImport;
import spoon.reflect.declaration.CtImportKind;
import spoon.reflect.declaration.CtTypeInformation;
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.reference.CtFieldReference;
import spoon.reflect.reference.CtPackageReference;
import spoon.reflect.reference.CtReference;
import spoon.reflect.reference.CtTypeReference;
import spoon.support.util.ModelList;

public class V6078 extends PelsaTecRule {

  /**
   * Inclusive range of supported JDK versions; init rejects source or target versions outside it.
   */
  private final int minJdk = 8;
  private final int maxJdk = 14;
  /**
   * Package name to migration data, filled by init; while it is empty both visitors skip all work.
   */
  private Map<String, PackageInfo> migration = new HashMap<>();
  private String prefixMessage = "";
  /**
   * Prefixes from the configuration; a package whose name starts with any of them is not checked.
   */
  private final Set<String> excludedPackages = new HashSet<>();

  /**
   * Deleted APIs are reported at level 1, changed signatures at level 2 and deprecations at level
   * 3.
   */
  private final Pattern ruleDeletedMethod =
      new PatternBuilder()
          .setMessage("%s The '%s' method will be removed.")
          .setLevel(WarningLevel.LEVEL_1)
          .build();

  private final Pattern ruleDeletedClass =
      new PatternBuilder()
          .setMessage("%s The '%s' class will be removed.")
          .setLevel(WarningLevel.LEVEL_1)
          .build();

  private final Pattern ruleDeletedPackage =
      new PatternBuilder()
          .setMessage("%s The '%s.*' package will be removed.")
          .setLevel(WarningLevel.LEVEL_1)
          .build();

  private final Pattern ruleNotFound =
      new PatternBuilder()
          .setMessage("%s The '%s' method will be removed or its signature will be changed.")
          .setLevel(WarningLevel.LEVEL_2)
          .build();

  private final Pattern ruleDeprecatedMethod =
      new PatternBuilder()
          .setMessage("%s The '%s' method will be marked as deprecated.")
          .setLevel(WarningLevel.LEVEL_3)
          .build();

  private final Pattern ruleDeprecatedClass =
      new PatternBuilder()
          .setMessage("%s The '%s' class will be marked as deprecated.")
          .setLevel(WarningLevel.LEVEL_3)
          .build();

  private final Pattern ruleDeprecatedPackage =
      new PatternBuilder()
          .setMessage("%s The '%s.*' package will be marked as deprecated.")
          .setLevel(WarningLevel.LEVEL_3)
          .build();

  @Override
  public void init(@NotNull PelsaTecAnalyzer analyzer, AnnotationService annotationService) {
    super.init(analyzer, annotationService);
    if (!shouldBeExecuted()) {
      return;
    }
    AnalyzerConfig config = analyzer.getConfig();
    if (!config.compatibility) {
      return;
    }
    // Both versions must be set, lie between minJdk and maxJdk and not be in descending order;
    // otherwise a configuration warning is added and nothing is loaded.
    if (config.sourceJava == null
        || config.targetJava == null
        || config.sourceJava < minJdk
        || config.targetJava > maxJdk
        || config.sourceJava > config.targetJava) {
      analyzer
          .getWarnings()
          .add(
              new Warning(
                  this.getClass().getSimpleName(),
                  String.format(
                      "Incorrectly specified versions of JDK. Supported versions of JDK: %d to %d.",
                      minJdk, maxJdk),
                  WarningLevel.LEVEL_1));
      return;
    }
    // One resource name per step, e.g. source 8 and target 11 give "8-9", "9-10" and "10-11";
    // equal versions give no steps and leave the rule inactive without a warning.
    List<String> resourceNames =
        IntStream.range(config.sourceJava, config.targetJava)
            .mapToObj(i -> String.format("%d-%d", i, i + 1))
            .collect(Collectors.toList());
    if (resourceNames.isEmpty()) {
      return;
    }
    for (String resource : resourceNames) {
      Map<String, PackageInfo> infoFromFile =
          MigrationUtils.getInfoFromFile(getClass().getResourceAsStream("/migration/" + resource));
      // An empty step makes the chain unusable, so all merged data is discarded and the failure
      // warning below is raised.
      if (infoFromFile.isEmpty()) {
        migration.clear();
        break;
      } else {
        migration = MigrationUtils.merge(migration, infoFromFile);
      }
    }
    if (migration.isEmpty()) {
      analyzer
          .getWarnings()
          .add(
              new Warning(
                  this.getClass().getSimpleName(),
                  "Load compatibility rules failed.",
                  WarningLevel.LEVEL_1));
    }
    excludedPackages.addAll(config.excludePackages);
    prefixMessage =
        String.format(
            "API compatibility issue between versions %d and %d.",
            config.sourceJava, config.targetJava);
  }

  @NotNull
  private Pair<String, String> getNamePackClass(@NotNull CtTypeReference<?> ctTypeReference) {
    String qualifiedDeclTypeName = ctTypeReference.getQualifiedName();
    int indexLastDot = qualifiedDeclTypeName.lastIndexOf('.');
    // Returns an empty pair when the name has no dot or begins or ends with one; otherwise splits
    // at the last dot, e.g. "java.util.Date" gives ("java.util", "Date").
    if (indexLastDot < 1 || indexLastDot > qualifiedDeclTypeName.length() - 2) {
      return new ImmutablePair<>("", "");
    }
    return new ImmutablePair<>(
        qualifiedDeclTypeName.substring(0, indexLastDot),
        qualifiedDeclTypeName.substring(indexLastDot + 1));
  }

  @Override
  public <T> void visitCtInvocation(CtInvocation<T> invocation) {
    // Implicit calls and calls without a resolved executable or declaring type cannot be matched
    // against the migration data.
    if (migration.isEmpty() || invocation.isImplicit() || invocation.getExecutable() == null || invocation.getExecutable().getDeclaringType() == null) {
      return;
    }
    Pair<String, String> pair = getNamePackClass(invocation.getExecutable().getDeclaringType());
    String packageName = pair.getLeft();
    if (excludedPackages.stream().anyMatch(packageName::startsWith)) {
      return;
    }
    String className = pair.getRight();
    String invocationName = invocation.getExecutable().getSimpleName();
    PackageInfo packageInfo = migration.getOrDefault(packageName, null);
    if (packageInfo == null) {
      return;
    }
    // Calls into a deleted package or class are not reported here; visitCtClass reports those
    // where they are imported.
    if (packageInfo.isDeleted()) {
      return;
    }
    ClassInfo classInfo = packageInfo.getClass(className);
    if (classInfo == null) {
      return;
    }
    if (classInfo.isDeleted()) {
      return;
    }
    String invocationArgs =
        invocation.getExecutable().getParameters().stream()
            .map(CtTypeInformation::getQualifiedName)
            .collect(Collectors.joining(","));
    CtTypeReference<T> type = invocation.getExecutable().getType();
    if (type == null) {
      return;
    }
    String invocationReturnType = type.getSimpleName();
    // The lookup key joins the method name, qualified parameter types and simple return type name,
    // e.g. "parse(java.lang.String)->Date".
    String fullName =
        String.format("%s(%s)->%s", invocationName, invocationArgs, invocationReturnType);

    MethodInfo method = classInfo.getMethod(fullName);
    if (method != null) {
      // Only the most severe status is reported: deletion, then changed signature, then
      // deprecation.
      if (method.isDeleted()) {
        ruleDeletedMethod.add(invocation, prefixMessage, invocationName);
      } else if (method.isDeletedSignature()) {
        ruleNotFound.add(invocation, prefixMessage, invocationName);
      } else if (method.isDeprecated()) {
        ruleDeprecatedMethod.add(invocation, prefixMessage, invocationName);
      }
    }
  }

  public <T> void visitCtClass(CtClass<T> ctClass) {
    // Imports belong to the compilation unit, so only top-level classes with a valid source
    // position are checked.
    if (migration.isEmpty() || !ctClass.isTopLevel()) {
      return;
    }
    if (!ctClass.getPosition().isValidPosition()) {
      return;
    }
    ModelList<CtImport> imports = ctClass.getPosition().getCompilationUnit().getImports();
    for (CtImport imp : imports) {
      String packageName = "";
      String className = "";
      CtImportKind importKind = imp.getImportKind();
      // Unresolved imports carry only text, so package and class names are inferred from the
      // dotted string.
      if (importKind == CtImportKind.UNRESOLVED) {
        String unresolvedReference = ((CtUnresolvedImport) imp).getUnresolvedReference();
        int indexLastDot = unresolvedReference.lastIndexOf('.');
        if (indexLastDot < 1 || indexLastDot > unresolvedReference.length() - 1) {
          continue;
        }
        // Wildcard segments are dropped, so "java.util.*" yields the tokens java and util.
        List<String> tokens =
            Arrays.stream(unresolvedReference.split("\\."))
                .filter(x -> !x.equals("*"))
                .collect(Collectors.toList());
        // Lower-case tokens form the package, capitalized ones the (nested) class name
        StringBuilder sbPackageName = new StringBuilder();
        StringBuilder sbClassName = new StringBuilder();
        for (String token : tokens) {
          // Example: "java.util.Map.Entry" gives package "java.util" and class "Map$Entry". The
          // scan ends at a lower-case token after a class name, or at a mixed-case token that does
          // not start upper-case.
          if (token.equals(token.toLowerCase()) && sbClassName.toString().isEmpty()) {
            sbPackageName.append('.');
            sbPackageName.append(token);
          } else if (!token.isEmpty() && Character.isUpperCase(token.charAt(0))) {
            if (!sbClassName.toString().isEmpty()) {
              sbClassName.append('$');
            }
            sbClassName.append(token);
          } else {
            break;
          }
        }
        // The builder starts with a dot, so a length above one means at least one package token;
        // substring(1) removes the dot.
        if (sbPackageName.toString().length() > 1) {
          packageName = sbPackageName.substring(1);
        }
        className = sbClassName.toString();
      } else {
        CtReference reference = imp.getReference();
        // Type imports name the class directly, static field and method imports use their
        // declaring type, and package imports give only a package name, leaving className empty.
        if (reference instanceof CtTypeReference) {
          Pair<String, String> pair = getNamePackClass((CtTypeReference<?>) reference);
          packageName = pair.getLeft();
          className = pair.getRight();
        } else if (reference instanceof CtFieldReference) {
          Pair<String, String> pair =
              getNamePackClass(((CtFieldReference<?>) reference).getDeclaringType());
          packageName = pair.getLeft();
          className = pair.getRight();
        } else if (reference instanceof CtExecutableReference) {
          Pair<String, String> pair =
              getNamePackClass(((CtExecutableReference<?>) reference).getDeclaringType());
          packageName = pair.getLeft();
          className = pair.getRight();
        } else if (reference instanceof CtPackageReference) {
          packageName = ((CtPackageReference) reference).getQualifiedName();
        }
      }
      if (excludedPackages.stream().anyMatch(packageName::startsWith)) {
        continue;
      }
      boolean isDeprecatedPackage = false;
      boolean isDeprecatedClass = false;
      PackageInfo packageInfo = migration.getOrDefault(packageName, null);
      if (packageInfo == null) {
        continue;
      }
      // A deleted package is reported for the import and hides any class-level status.
      if (packageInfo.isDeleted()) {
        ruleDeletedPackage.add(imp, prefixMessage, packageName);
        continue;
      }
      isDeprecatedPackage = packageInfo.isDeprecated();
      ClassInfo classInfo = packageInfo.getClass(className);
      if (classInfo != null) {
        isDeprecatedClass = classInfo.isDeprecated();
        // A deleted class is reported and skips both deprecation checks.
        if (classInfo.isDeleted()) {
          ruleDeletedClass.add(imp, prefixMessage, className);
          continue;
        }
      }
      // At most one deprecation warning per import, with the package status taking precedence over
      // the class status.
      if (isDeprecatedPackage) {
        ruleDeprecatedPackage.add(imp, prefixMessage, packageName);
      } else if (isDeprecatedClass) {
        ruleDeprecatedClass.add(imp, prefixMessage, className);
      }
    }
  }
}
