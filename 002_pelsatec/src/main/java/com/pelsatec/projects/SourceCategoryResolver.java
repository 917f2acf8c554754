/*
 * Classifies a Spoon element as test or main code. Main looks up the element's file by absolute
 * path in a given set of test sources. Heuristic inspects the element's enclosing type and the
 * types around it. Module uses Main when test source paths are supplied.
 */
package com.pelsatec.projects;

import java.io.File;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtType;

public interface SourceCategoryResolver {

  class Main implements SourceCategoryResolver {
    private final Set<String> testSources;

    public Main(Set<String> testSources) {
      this.testSources = testSources;
    }

    @Override
    public @NotNull SourceCategory resolve(@NotNull CtElement element) {
      final File file = element.getPosition().getFile();
      // Elements without a source file are treated as main code.
      if (file != null) {
        final String path = file.getAbsolutePath();
        if (this.testSources.contains(path)) {
          return SourceCategory.TEST;
        }
      }
      return SourceCategory.MAIN;
    }
  }

  class Heuristic implements SourceCategoryResolver {
    /**
     * Walks outward through declaring types. A type counts as a test if its simple name ends in
     * "Test", if it directly extends junit.framework.TestCase, or if any of its methods has an
     * annotation named Test or from a junit package. A helper class nested in FooTest is therefore
     * classed as test.
     */
    private boolean isTestClass(CtType<?> type) {
      CtType<?> currentType = type;
      while (currentType != null) {
        if (currentType.getSimpleName().endsWith("Test")) {
          return true;
        }
        if (currentType.getSuperclass() != null
            && Objects.equals(currentType.getSuperclass().getQualifiedName(), "junit.framework.TestCase")) {
          return true;
        }

        final boolean hasTestMarkers =
            currentType.getMethods()
                .stream()
                .flatMap(it -> it.getAnnotations().stream())
                .anyMatch(it -> it.getType() != null
                    && (Objects.equals(it.getType().getSimpleName(), "Test")
                    || it.getType().getQualifiedName().startsWith("junit.")));

        if (hasTestMarkers) {
          return true;
        }

        currentType = currentType.getDeclaringType();
      }
      return false;
    }

    @Override
    public @NotNull SourceCategory resolve(@NotNull CtElement e) {
      final CtType<?> declaringType = e.getParent(CtType.class);

      // Elements with no enclosing type are treated as main code.
      if (declaringType != null && isTestClass(declaringType)) {
        return SourceCategory.TEST;
      }

      return SourceCategory.MAIN;
    }
  }

  @NotNull
  SourceCategory resolve(@NotNull CtElement element);
}
