/*
 * Ranks analyzer warnings and returns the heaviest ones. The constructor skips false alarms,
 * warnings whose code has no parsable number after its first character, and codes without a
 * nonzero weight in a table loaded once from a bundled JSON resource. The remaining warnings are
 * grouped by numeric code. getBestWarnings multiplies each weight by a chain of coefficients in a
 * fixed order (level, test path, spam share, repeats within a code, shared lines, spread
 * positions) and returns up to maxCount warnings by descending weight. Weights change in place, so
 * each call applies the factors again on top of the previous ones.
 */
package com.pelsatec.intellij;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningLevel;
import com.pelsatec.warnings.WarningPosition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * The class that is responsible for the selection of the best warnings.
 */
public class BestWarningsManager {
  /**
   * Number of warnings kept by the constructor, used as the denominator of the spam share.
   */
  private int warningTotals = 0;
  /**
   * Kept warnings keyed by numeric code, each paired with its weight.
   */
  private final HashMap<Integer, List<BWarning>> warningsDictionary;
  /**
   * Table from numeric code to base weight, filled once by the static block.
   */
  private static HashMap<Integer, Integer> diagnosticsWeights;

  /**
   * Substrings looked for in the lowercased path of a warning's first position to treat it as test
   * code.
   */
  private final List<String> TestAttributes = Arrays.asList("test", "fact", "theory");
  private static final double testCoefficient = 0.1;
  private static final double level3Coefficient = 0.5;
  private static final double level2Coefficient = 0.8;
  private static final double spamWarningCoefficient = 0.9;
  private static final double identicalDiagnosticsCoefficient = 0.25;
  private static final double firstSameLineCoefficient = 1.1;
  private static final double sameLineCoefficient = 0.9;
  private static final double distanceMultiLineCoefficient = 0.95;
  /**
   * A code whose warnings make up at least this share of all kept warnings counts as spam.
   */
  private static final double acceptableSpamPercent = 0.1;
  private static final double identicalDiagnosticsCoefficientSecondElement = 0.5;

  static {
    try {
      // The resource holds an array of code and weight pairs.
      WarningFromJson[] warningFromJson = new ObjectMapper()
                              .readValue(BestWarningsManager.class.getResource("/BestWarnings.json"), WarningFromJson[].class);
      diagnosticsWeights = BestWarningsManager.convertJson(warningFromJson);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public BestWarningsManager(List<Warning> allWarnings) {
    warningsDictionary = new HashMap<>();

    for (Warning warning : allWarnings) {
      if(warning.falseAlarm != null && warning.falseAlarm)
        continue;

      // For example, "V501" gives 501.
      int errorCode = getErrorCode(warning);
      if (errorCode == -1)
        continue;

      // A code missing from the table also yields 0, so only listed codes with a nonzero weight
      // are kept.
      int weight = getDefaultWeight(errorCode);
      if (weight == 0)
        continue;

      if (warningsDictionary.containsKey(errorCode))
        warningsDictionary.get(errorCode).add(new BWarning(warning, weight));
      else {
        List<BWarning> newWarning = new ArrayList<>();
        newWarning.add(new BWarning(warning, weight));
        warningsDictionary.put(errorCode, newWarning);
      }

      warningTotals++;
    }
  }

  /**
   * Select the best warnings among the 'warningsDictionary'.
   * The selected warnings have the highest weight.
   *
   * @param maxCount the limit of warnings to select
   * @return a list of the best warnings.
   */
  public List<Warning> getBestWarnings(int maxCount) {
    if (warningsDictionary.isEmpty())
      return Collections.emptyList();

    // Runs before sorting because it rewrites the weights the sort compares.
    weightDetermine();
    List<BWarning> warnings = new ArrayList<>();
    warningsDictionary.values().forEach(warnings::addAll);
    // Heaviest first. List.sort is stable, so equal weights keep the order of the merged groups.
    warnings.sort(Collections.reverseOrder(Comparator.comparing(e -> e.Weight)));

    return warnings
            .stream()
            .limit(Math.min(warnings.size(), maxCount))
            .map(bWarning -> bWarning.Info)
            .collect(Collectors.toList());
  }

  /**
   * Changes the weights of all warnings in the 'warningsDictionary'.
   */
  private void weightDetermine() {
    // Per-warning factors come first so the later steps, which sort by weight, compare adjusted
    // values.
    for (List<BWarning> warnings : warningsDictionary.values()) {
      warnings.forEach(bWarning -> {
        changeWeightByLevelDiagnostic(bWarning);
        changeWeightTestWarnings(bWarning);
      });
    }

    changeWeightSpamDiagnostic();
    changeWeightIdenticalDiagnostics();
    changeWeightSameLineWarnings();
    changeWeightMultiLineWarnings();
  }

  /**
   * Changes the weight of the warnings that are located in test directories.
   *
   * @param warning the warning to change weight.
   */
  private void changeWeightTestWarnings(@NotNull BWarning warning) {
    // Only the file of the first position decides whether the warning is in test code.
    String path = warning.Info.positions.get(0).file.toLowerCase();
    for (String testAttribute : TestAttributes) {
      if (path.contains(testAttribute)) {
        // For example, a base weight of 10 drops to 1.
        warning.Weight *= testCoefficient;
        break;
      }
    }
  }

  /**
   * Changes the weight of the warnings that have a level different than 1.
   *
   * @param warning the warning to change weight.
   */
  private void changeWeightByLevelDiagnostic(@NotNull BWarning warning) {
    // Level 1 and any other level keep their weight.
    if (warning.Info.level == WarningLevel.LEVEL_3) {
      warning.Weight *= level3Coefficient;
    } else if (warning.Info.level == WarningLevel.LEVEL_2) {
      warning.Weight *= level2Coefficient;
    }
  }

  /**
   * Changes the weight of the warnings that are probably spam.
   */
  private void changeWeightSpamDiagnostic() {
    for (List<BWarning> warnings : warningsDictionary.values()) {
      // For example, 5 warnings of one code out of 40 give 0.125, which is at least 0.1, so each
      // of the 5 is multiplied by 0.9.
      double spamPercent = (double) warnings.size() / warningTotals;
      if (spamPercent >= acceptableSpamPercent) {
        warnings.forEach(warning -> warning.Weight *= spamWarningCoefficient);
      }
    }
  }

  /**
   * Changes the weight of the same warnings.
   */
  private void changeWeightIdenticalDiagnostics() {
    for (List<BWarning> warnings : warningsDictionary.values()) {
      if (warnings.size() <= 1) {
        continue;
      }

      // Sorts the group in place. The heaviest keeps its weight, the second is halved and the rest
      // are quartered, so weights 8, 6, 4 become 8, 3, 1.
      warnings.sort(Collections.reverseOrder(Comparator.comparing(e -> e.Weight)));
      warnings.get(1).Weight *= identicalDiagnosticsCoefficientSecondElement;
      if (warnings.size() > 2) {
        for (int i = 2; i < warnings.size(); ++i) {
          warnings.get(i).Weight *= identicalDiagnosticsCoefficient;
        }
      }
    }
  }

  /**
   * Among warnings sharing a line, raises the heaviest one and lowers the rest.
   */
  private void changeWeightSameLineWarnings() {
    // The keys are line numbers only, so warnings on the same line number in different files fall
    // into one group.
    HashMap<Integer, List<BWarning>> warningByLine = new HashMap<>();

    for (List<BWarning> warnings : warningsDictionary.values()) {
      warnings.forEach(warning -> {
        if (warningByLine.containsKey(warning.Info.getFirstPosition().get().line)) {
          warningByLine.get(warning.Info.getFirstPosition().get().line).add(warning);
        } else {
          List<BWarning> newBWarnings = new ArrayList<>();
          newBWarnings.add(warning);
          warningByLine.put(warning.Info.getFirstPosition().get().line, newBWarnings);
        }
      });
    }

    for (List<BWarning> warnings : warningByLine.values()) {
      if (warnings.size() <= 1) {
        continue;
      }

      warnings.sort(Collections.reverseOrder(Comparator.comparing(e -> e.Weight)));
      // For example, weights 10 and 8 on one line become 11 and 7.2.
      warnings.get(0).Weight *= firstSameLineCoefficient;
      for (int i = 1; i < warnings.size(); ++i) {
        warnings.get(i).Weight *= sameLineCoefficient;
      }
    }
  }

  /**
   * Lowers the weight of warnings whose positions span several files or lines far apart.
   */
  private void changeWeightMultiLineWarnings() {
    for (List<BWarning> warnings : warningsDictionary.values()) {
      warnings.forEach(warning -> {
        List<WarningPosition> positions = warning.Info.positions;
        if (positions.size() <= 1) {
          return;
        }

        Comparator<WarningPosition> compareByFile = Comparator.comparing(e -> e.file);
        Comparator<WarningPosition> compareByLine = Comparator.comparing(e -> e.line);
        Comparator<WarningPosition> comparator = compareByFile.thenComparing(compareByLine);

        // Sorts the warning's own positions list in place, by file and then by line.
        positions.sort(comparator);
        // After sorting, a first and last file that differ mean the positions cover more than one
        // file.
        if (!positions.get(0).file.equals(positions.get(positions.size() - 1).file)) {
          warning.Weight *= distanceMultiLineCoefficient;
          return;
        }

        int distance = positions.get(positions.size() - 1).line - positions.get(0).line;
        if (Math.abs(distance) > 15) {
          warning.Weight *= distanceMultiLineCoefficient;
        }
      });
    }
  }

  /**
   * Returns -1 for an empty code or one whose text after the first character is not an integer.
   */
  private Integer getErrorCode(Warning warning) {
    if (warning.code.isEmpty())
        return -1;

    try {
      // delete V
      return Integer.parseInt(warning.code.substring(1));
    } catch (Exception e) {
      return -1;
    }
  }

  private int getDefaultWeight(int diagnosticNumber) {
    return diagnosticsWeights.getOrDefault(diagnosticNumber, 0);
  }

  /**
   * If a code appears more than once, the last entry wins.
   */
  private static HashMap<Integer, Integer> convertJson(WarningFromJson[] warningsFromJson) {
    HashMap<Integer, Integer> warnings = new HashMap<>();
    for (WarningFromJson warning : warningsFromJson) {
      warnings.put(warning.code, warning.weight);
    }
    return warnings;
  }

  /**
   * Pairs a warning with a mutable weight that starts at its table weight.
   */
  static class BWarning {
    public final Warning Info;
    public double Weight;

    public BWarning(Warning info, double weight) {
      Info = info;
      Weight = weight;
    }
  }

  /**
   * Shape of one JSON entry, bound through its public fields.
   */
  private static class WarningFromJson {
    public int code;
    public int weight;
  }
}
