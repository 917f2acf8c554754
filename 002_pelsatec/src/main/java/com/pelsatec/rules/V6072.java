/*
 * Reports likely copy-paste typos inside one code block: two back-to-back runs of statements that
 * are identical once variable names are ignored, where names were renamed consistently except for
 * one occurrence left unchanged. visitCtBlock slides pairs of adjacent fragments of one to
 * maxAnalyzedBlockLines statements over the block. It filters them by source-line layout and node
 * shape, then hands the aligned variable occurrences to findRulesWarnings. NodeInfo caches, per
 * statement, its variable occurrences, its nodes and a clone with names replaced for
 * name-insensitive equality. findRulesWarnings leaves copyDirection, countReplaces and possibly
 * warningLevel in fields that visitCtBlock reads right after the call, so that state belongs to
 * one pair evaluation.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtBlock;
import spoon.reflect.code.CtFieldAccess;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.cu.SourcePosition;
import spoon.reflect.cu.position.NoSourcePosition;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtField;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.visitor.Filter;

public class V6072 extends PelsaTecRule {
    /**
     * Separates fields from other variables, so a field and a local with the same name count as
     * different keys wherever pairs are compared by name and kind.
     */
    private enum VariableType {
        Field,
        Variable
    }

    /**
     * Wraps one statement of the current block and builds three views of it lazily, each computed
     * once and reused by every fragment pair that includes the statement; it is an inner class
     * because it reads the outer variableFilter.
     */
    private final class NodeInfo {
        final CtElement ctElement;

        private CtElement cloneElement;

        /**
         * Every variable name in the clone, at declarations and accesses alike, becomes "temp", so
         * statements differing only in variable names can compare equal in fullComparePairNodes;
         * the renaming is applied to the clone, not to the statement.
         */
        public CtElement getCloneElement() {
            if (cloneElement == null) {
                cloneElement = ctElement.clone();
                cloneElement.getElements(variableFilter).forEach(el -> {
                    if (el instanceof CtVariableAccess) {
                        ((CtVariableAccess) el).getVariable().setSimpleName("temp");
                    }
                    if (el instanceof CtVariable) {
                        ((CtVariable) el).setSimpleName("temp");
                    }
                });

            }
            return cloneElement;
        }

        private List<VariableInfo> variableInfoList;
        private List<CtElement> allNodes;

        /**
         * Lists each variable declaration or access in the order getElements visits them;
         * visitCtBlock relies on that order to pair the k-th occurrence of one statement with the
         * k-th of its counterpart.
         */
        public List<VariableInfo> getVariableInfoList() {
            if (variableInfoList == null) {
                variableInfoList = ctElement.getElements(variableFilter)
                        .stream()
                        .map(el ->
                        {
                            VariableInfo info = new VariableInfo(
                                    el instanceof CtVariableAccess ?
                                            ((CtVariableAccess<?>) el).getVariable().getSimpleName() :
                                            ((CtVariable<?>) el).getSimpleName(), el
                            );
                            return info;
                        })
                        .collect(Collectors.toList());
            }
            return variableInfoList;
        }

        /**
         * All elements under the statement, taken with an always-true filter;
         * partialComparePairNodes walks these lists index by index.
         */
        public List<CtElement> getAllNodes() {
            if (allNodes == null) {
                allNodes = ctElement.getElements(el -> true);
            }
            return allNodes;
        }

        NodeInfo(CtElement element) {
            ctElement = element;
        }
    }

    private static final class VariableInfo {
        public final String name;
        public final CtElement ctElement;

        public VariableType getType() {
            return type;
        }

        public VariableType type = null;

        VariableInfo(String name, CtElement element) {
            this.name = name;
            this.ctElement = element;
            // The field test comes first because in Spoon a field access is also a variable access
            // and a field is also a variable; elements passed by variableFilter always hit one of
            // the two branches, so their type is set.
            if (element instanceof CtFieldAccess || element instanceof CtField) {
                this.type = VariableType.Field;
            } else if (element instanceof CtVariableAccess || element instanceof CtVariable) {
                this.type = VariableType.Variable;
            }
        }
    }

    /**
     * Pairs the occurrence at one index in the first fragment (main) with the one at the same
     * index in the second fragment (sub).
     */
    private static final class VariablePairInfo {
        VariablePairInfo(VariableInfo mainVarInfo, VariableInfo subVarInfo) {
            this.mainVarInfo = mainVarInfo;
            this.subVarInfo = subVarInfo;
        }

        public final VariableInfo mainVarInfo;
        public final VariableInfo subVarInfo;

        boolean mainFullEquals(VariablePairInfo pairInfo) {
            return mainVarInfo.name.equals(pairInfo.mainVarInfo.name) && mainVarInfo.type == pairInfo.mainVarInfo.type;
        }

        boolean subFullEquals(VariablePairInfo pairInfo) {
            return subVarInfo.name.equals(pairInfo.subVarInfo.name) && subVarInfo.type == pairInfo.subVarInfo.type;
        }

        boolean mainNameEquals(VariablePairInfo pairInfo) {
            return mainVarInfo.name.equals(pairInfo.mainVarInfo.name);
        }

        boolean subNameEquals(VariablePairInfo pairInfo) {
            return subVarInfo.name.equals(pairInfo.subVarInfo.name);
        }

        /**
         * Key of name and kind ordinal, e.g. field x gives "x:0" and local a gives "a:1";
         * findRulesWarnings collects these keys in sets.
         */
        String mainToString() {
            return mainVarInfo.name + ":" + mainVarInfo.type.ordinal();
        }

        String subToString() {
            return subVarInfo.name + ":" + subVarInfo.type.ordinal();
        }
    }

    /**
     * Set by findRulesWarnings: true puts the warning on the leftover occurrence in the second
     * fragment, false on the one in the first, null while no direction is chosen.
     */
    Boolean copyDirection = null;

    /**
     * Caps the fragment length in statements, not in source lines.
     */
    private final int maxAnalyzedBlockLines = 25;

    private final Filter<CtElement> variableFilter = el -> el instanceof CtVariableAccess || el instanceof CtVariable;

    List<NodeInfo> nodesInfo = new ArrayList<>();

    /**
     * Count of distinct renamings, stored by findRulesWarnings only when it passes all its
     * rejections.
     */
    int countReplaces = 0;
    private final int maxReplaces = 3;

    /**
     * The first %s gets the suggested name and the second the name found; both reporting branches
     * pass them in that order.
     */
    private final Pattern rule = new PatternBuilder()
            .setMessage("Two similar code fragments were found. Perhaps, this is a typo and '%s' variable should be used instead of '%s'.")
            .setCwe(682)
            .build();

    private WarningLevel warningLevel;

    public <R> void visitCtBlock(CtBlock<R> block) {
        // The level and the per-statement caches are reset for each block. The level is also
        // reset before each fragment pair is evaluated.
        warningLevel = null;
        nodesInfo.clear();
        for (CtElement element : block.getStatements())
            nodesInfo.add(new NodeInfo(element));

        List<VariableInfo> mainBlockVariables = new ArrayList<>();
        List<VariableInfo> subBlockVariables = new ArrayList<>();

        // Fragment lengths run from one statement up to half the block, capped at
        // maxAnalyzedBlockLines; a block of 7 statements tries lengths 1 to 3.
        for (int blockSize = 1; blockSize <= nodesInfo.size() / 2 && blockSize <= maxAnalyzedBlockLines; blockSize++) {
            // The bound keeps the second fragment inside the block: with 6 statements and
            // blockSize 2, walk runs 0 to 2 and the last pair is statements 2-3 against 4-5.
            for (int walk = 0; walk < nodesInfo.size() - (blockSize - 1 + blockSize); walk++) {
                mainBlockVariables.clear();
                subBlockVariables.clear();
                // The second fragment starts right after the first ends, e.g. walk 2 and blockSize
                // 3 give statements 2-4 and 5-7.
                int indexStart1 = walk;
                int indexEnd1 = walk + blockSize - 1;
                int indexStart2 = walk + blockSize;
                int indexEnd2 = walk + blockSize + blockSize - 1;

                // statements inside both fragments must follow each other line by line
                boolean adjacent = true;
                // With blockSize 1 this loop does not run, and a statement without a source
                // position never breaks adjacency.
                for (int i = indexStart1; i < indexEnd1; i++) {
                    SourcePosition mainPos1 = nodesInfo.get(i).ctElement.getPosition();
                    SourcePosition mainPos2 = nodesInfo.get(i + 1).ctElement.getPosition();
                    SourcePosition subPos1 = nodesInfo.get(i + blockSize).ctElement.getPosition();
                    SourcePosition subPos2 = nodesInfo.get(i + blockSize + 1).ctElement.getPosition();
                    if (!(mainPos1 instanceof NoSourcePosition || mainPos2 instanceof NoSourcePosition || subPos1 instanceof NoSourcePosition || subPos2 instanceof NoSourcePosition
                            || (mainPos1.getEndLine() + 1 == mainPos2.getLine() && subPos1.getEndLine() + 1 == subPos2.getLine()))) {
                        adjacent = false;
                        break;
                    }
                }
                if (!adjacent) {
                    continue;
                }

                SourcePosition start1 = nodesInfo.get(indexStart1).ctElement.getPosition();
                SourcePosition end1 = nodesInfo.get(indexEnd1).ctElement.getPosition();
                SourcePosition start2 = nodesInfo.get(indexStart2).ctElement.getPosition();
                SourcePosition end2 = nodesInfo.get(indexEnd2).ctElement.getPosition();
                if (start1 instanceof NoSourcePosition || start2 instanceof NoSourcePosition || end1 instanceof NoSourcePosition || end2 instanceof NoSourcePosition
                        || (end1.getEndLine() - start1.getLine() == end2.getEndLine() - start2.getLine() && end1.getEndLine() != start2.getLine())) {

                    // Any break below drops the pair, because reporting happens only once the last
                    // statement pair, i1 == indexEnd1, is reached.
                    for (int i1 = indexStart1; i1 <= indexEnd1; i1++) {
                        NodeInfo mainNodeInfo = nodesInfo.get(i1);
                        NodeInfo subNodeInfo = nodesInfo.get(i1 + blockSize);

                        SourcePosition mainPosition = mainNodeInfo.ctElement.getPosition();
                        SourcePosition subPosition = subNodeInfo.ctElement.getPosition();
                        if (!(mainPosition instanceof NoSourcePosition) && !(subPosition instanceof NoSourcePosition)) {
                            // Matching statements must span equal line counts: main 10-12 with sub
                            // 13-15 gives 3 and 3, while sub 13-16 gives 3 and 4 and stops the
                            // walk.
                            if (subPosition.getLine() - mainPosition.getLine() != subPosition.getEndLine() - mainPosition.getEndLine()) {
                                break;
                            }
                        }
                        if (!partialComparePairNodes(mainNodeInfo, subNodeInfo)) {
                            break;
                        }

                        // Appending in statement order keeps index k of both lists on matching
                        // occurrences, which findRulesWarnings depends on.
                        mainBlockVariables.addAll(mainNodeInfo.getVariableInfoList());
                        subBlockVariables.addAll(subNodeInfo.getVariableInfoList());

                        if (i1 == indexEnd1) {
                            // A pair at the block start that stops short of the end is skipped
                            // when the next statement repeats its last one and all its statements
                            // repeat each other. A pair at the end is checked the same way against
                            // the statement before it. A middle pair is skipped when its ends
                            // match, a neighbour extends the run and all statements repeat. A pair
                            // covering the whole block is never skipped.
                            if (mainBlockVariables.size() == subBlockVariables.size()) {
                                // fragments that belong to a longer run of identical statements are skipped
                                if (!((indexStart1 == 0 && indexEnd2 != nodesInfo.size() - 1) ?
                                        (fullComparePairNodes(nodesInfo.get(indexEnd2), nodesInfo.get(indexEnd2 + 1)) && compareAllNodesInBlock(0, blockSize * 2)) :
                                        ((indexStart1 != 0 && indexEnd2 == nodesInfo.size() - 1) ?
                                                (fullComparePairNodes(nodesInfo.get(indexStart1), nodesInfo.get(indexStart1 - 1)) && compareAllNodesInBlock(nodesInfo.size() - 2 * blockSize, blockSize * 2)) :
                                                (indexStart1 != 0 && indexEnd2 != nodesInfo.size() - 1 && fullComparePairNodes(nodesInfo.get(indexEnd2), nodesInfo.get(indexStart1)) &&
                                                        (fullComparePairNodes(nodesInfo.get(indexEnd2), nodesInfo.get(indexEnd2 + 1)) || fullComparePairNodes(nodesInfo.get(indexStart1), nodesInfo.get(indexStart1 - 1))) && compareAllNodesInBlock(indexStart1, blockSize * 2)))
                                )) {
                                    warningLevel = null;
                                    // Returns the suspect occurrence pair or null, and may set
                                    // copyDirection, countReplaces and warningLevel, which the
                                    // lines below read.
                                    VariablePairInfo warning = findRulesWarnings(mainBlockVariables, subBlockVariables);
                                    if (warning != null) {
                                        List<NodeInfo> mainNodesInfo = new ArrayList<>();
                                        List<NodeInfo> subNodesInfo = new ArrayList<>();
                                        for (int i2 = indexStart1; i2 <= indexEnd1; i2++) {
                                            mainNodesInfo.add(nodesInfo.get(i2));
                                            subNodesInfo.add(nodesInfo.get(i2 + blockSize));
                                        }
                                        // The fragments must be identical once variable names are
                                        // ignored; partialComparePairNodes only checked their
                                        // shape.
                                        if (fullCompareBlocks(mainNodesInfo, subNodesInfo)) {
                                            // A LEVEL_1 set inside findRulesWarnings is kept;
                                            // otherwise exactly maxReplaces distinct renamings
                                            // give LEVEL_3 and fewer give LEVEL_2.
                                            if (warningLevel == null) warningLevel = countReplaces == maxReplaces ? WarningLevel.LEVEL_3 : WarningLevel.LEVEL_2;
                                            CtElement mainBlockStart = nodesInfo.get(indexStart1).ctElement;
                                            CtElement mainBlockEnd = nodesInfo.get(indexEnd1).ctElement;
                                            CtElement subBlockStart = nodesInfo.get(indexStart2).ctElement;
                                            CtElement subBlockEnd = nodesInfo.get(indexEnd2).ctElement;

                                            // copyDirection is non-null here because
                                            // findRulesWarnings sets result only together with it.
                                            // When true, the warning sits on the second fragment's
                                            // leftover and points back at the first; when false,
                                            // the roles swap.
                                            if (copyDirection) {
                                                rule.add(warning.subVarInfo.ctElement, warning.subVarInfo.name, warning.mainVarInfo.name)
                                                        .addSourcePosition(warning.mainVarInfo.ctElement, getModule())
                                                        .addSourcePosition(mainBlockStart, mainBlockEnd, getModule())
                                                        .addSourcePosition(subBlockStart, subBlockEnd, getModule())
                                                        .setLevel(warningLevel);
                                            } else {
                                                rule.add(warning.mainVarInfo.ctElement, warning.mainVarInfo.name, warning.subVarInfo.name)
                                                        .addSourcePosition(warning.subVarInfo.ctElement, getModule())
                                                        .addSourcePosition(mainBlockStart, mainBlockEnd, getModule())
                                                        .addSourcePosition(subBlockStart, subBlockEnd, getModule())
                                                        .setLevel(warningLevel);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Names equal at the same index go to equalIdentifiers, differing ones to notEqualIdentifiers.
     * Renamings must be few, one-to-one and disjoint, and a name kept exactly once must be renamed
     * at least twice elsewhere in one direction. With pairs a/b, a/b, a/a, name a is kept once and
     * renamed twice, so the result names a and b on the kept pair's elements.
     */
    @Nullable
    private VariablePairInfo findRulesWarnings(List<VariableInfo> mainBlockVariables, List<VariableInfo> subBlockVariables) {
        if (mainBlockVariables.isEmpty() && subBlockVariables.isEmpty()) return null;

        // Cleared per call so a direction from an earlier pair cannot set off the conflict checks
        // below.
        copyDirection = null;

        List<VariablePairInfo> equalIdentifiers = new ArrayList<>();
        List<VariablePairInfo> notEqualIdentifiers = new ArrayList<>();

        for (int i = 0; i < mainBlockVariables.size(); i++) {
            VariableInfo mainVarInfo = mainBlockVariables.get(i);
            VariableInfo subVarInfo = subBlockVariables.get(i);
            if (mainVarInfo.name.equals(subVarInfo.name)) {
                equalIdentifiers.add(new VariablePairInfo(mainVarInfo, subVarInfo));
            } else {
                notEqualIdentifiers.add(new VariablePairInfo(mainVarInfo, subVarInfo));
            }
        }

        Set<String> mainVarNames = new HashSet<>();
        Set<String> subVarNames = new HashSet<>();
        Set<String> replaces = new HashSet<>();
        for (VariablePairInfo info : notEqualIdentifiers) {
            mainVarNames.add(info.mainToString());
            subVarNames.add(info.subToString());
            replaces.add(info.mainToString() + "|" + info.subToString());
        }
        // Rejects more than maxReplaces distinct renamings, merges such as a→c with b→c, where the
        // key counts differ, and chains such as a→b with b→c; removeAll returns true exactly when
        // the two sets share a key.
        if (replaces.size() > maxReplaces || mainVarNames.size() != subVarNames.size() || mainVarNames.removeAll(subVarNames)) {
            return null;
        }
        // A name kept exactly once is a candidate leftover; a name kept several times is allowed
        // only if it is never renamed on either side.
        List<VariablePairInfo> foundOnce = new ArrayList<>();
        for (VariablePairInfo info : equalIdentifiers) {
            List<VariablePairInfo> equals = equalIdentifiers.stream().filter(p -> p.mainFullEquals(info)).collect(Collectors.toList());
            if (equals.size() == 1) {
                foundOnce.add(equals.get(0));
            } else if (equals.size() > 1) {
                List<VariablePairInfo> leftKeys = notEqualIdentifiers.stream().filter(p -> p.mainFullEquals(info)).collect(Collectors.toList());
                if (!leftKeys.isEmpty()) return null;
                List<VariablePairInfo> rightKeys = notEqualIdentifiers.stream().filter(p -> p.subFullEquals(info)).collect(Collectors.toList());
                if (!rightKeys.isEmpty()) return null;
            } else return null;
        }
        // Each old key must map to one new name and each new key must come from one old name, so
        // a→b together with a→c is rejected.
        for (VariablePairInfo compareInfo : notEqualIdentifiers) {
            if (!((notEqualIdentifiers.stream().filter(p -> p.mainFullEquals(compareInfo)).allMatch(p -> p.subNameEquals(compareInfo))
                    &&
                    notEqualIdentifiers.stream().filter(p -> p.subFullEquals(compareInfo)).allMatch(p -> p.mainNameEquals(compareInfo))))) {
                return null;
            }
        }
        VariablePairInfo result = null;
        // leftKeys holds renamings that start from this kept name, rightKeys renamings that end at
        // it.
        for (VariablePairInfo info : foundOnce) {
            List<VariablePairInfo> leftKeys = notEqualIdentifiers.stream().filter(p -> p.mainFullEquals(info)).collect(Collectors.toList());
            List<VariablePairInfo> rightKeys = notEqualIdentifiers.stream().filter(p -> p.subFullEquals(info)).collect(Collectors.toList());

            // One leftover whose name is renamed three or more times on one side gets LEVEL_1.
            if (foundOnce.size() == 1 && (leftKeys.size() >= 3 || rightKeys.size() >= 3)) {
                warningLevel = WarningLevel.LEVEL_1;
            }

            // The name was renamed at least twice from main to sub yet kept once, so the kept
            // occurrence in the second fragment is suspect. Only the first leftover becomes the
            // result, and a later leftover pointing the other way rejects the pair.
            if (leftKeys.size() > 1 && rightKeys.isEmpty()) {
                if (copyDirection != null && !copyDirection) return null;
                copyDirection = true;
                if (result == null) {
                    VariablePairInfo replacesInfo = leftKeys.get(0);
                    // Names come from the renaming, elements from the kept occurrence, so the
                    // report points at the unrenamed use.
                    result = new VariablePairInfo(new VariableInfo(replacesInfo.mainVarInfo.name, info.mainVarInfo.ctElement), new VariableInfo(replacesInfo.subVarInfo.name, info.subVarInfo.ctElement));
                }
            } else if (rightKeys.size() > 1 && leftKeys.isEmpty()) {
                // Mirror case: other names became this name twice or more while it stayed once, so
                // the first fragment's occurrence is suspect; w/x, w/x, x/x suggests w instead of
                // x.
                if (copyDirection != null && copyDirection) return null;
                copyDirection = false;
                if (result == null) {
                    VariablePairInfo replacesInfo = rightKeys.get(0);
                    result = new VariablePairInfo(new VariableInfo(replacesInfo.mainVarInfo.name, info.mainVarInfo.ctElement), new VariableInfo(replacesInfo.subVarInfo.name, info.subVarInfo.ctElement));
                }
            } else if (!leftKeys.isEmpty() || !rightKeys.isEmpty()) {
                // A kept name renamed only once, or renamed on both sides, is not reported.
                return null;
            }
        }

        // Reached only when no rejection fired, even if result is null.
        countReplaces = replaces.size();
        return result;
    }

    /**
     * Every statement pair is evaluated, not stopped at the first mismatch, so each clone cache
     * gets filled.
     */
    public boolean fullCompareBlocks(List<NodeInfo> main, List<NodeInfo> sub) {
        if (main.size() != sub.size()) return false;

        boolean result = true;
        for (int i = 0; i < main.size(); i++) {
            result &= fullComparePairNodes(main.get(i), sub.get(i));
        }
        return result;
    }

    /**
     * Compares only shape: equal counts of variable occurrences and of all elements, and the same
     * element class and role in parent at each index; names and other values are not compared.
     */
    private boolean partialComparePairNodes(NodeInfo main, NodeInfo sub) {
        if (!(main.getVariableInfoList().size() == sub.getVariableInfoList().size()
                && main.getAllNodes().size() == sub.getAllNodes().size())) return false;

        for (int i = 0; i < main.getAllNodes().size(); i++) {
            CtElement mainNode = main.getAllNodes().get(i);
            CtElement subNode = sub.getAllNodes().get(i);
            if (mainNode.getClass() != subNode.getClass()
                    ||
                    mainNode.getRoleInParent() != subNode.getRoleInParent()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares the renamed clones with RulesUtils.equals, so variable names take no part in the
     * result.
     */
    private boolean fullComparePairNodes(NodeInfo main, NodeInfo sub) {
        return RulesUtils.equals(main.getCloneElement(), sub.getCloneElement());
    }

    /**
     * Checks that blockNodesCount consecutive statements from startIndex each match their next
     * neighbour; start 0 with count 4 compares 0-1, 1-2 and 2-3, and a count of 1 compares nothing
     * and returns true.
     */
    private boolean compareAllNodesInBlock(int startIndex, int blockNodesCount) {
        boolean allNodesSameWithoutIdentifiers = true;
        int endIndex = startIndex + blockNodesCount - 1;
        for (int i = startIndex; i < endIndex; i++) {
            allNodesSameWithoutIdentifiers &= fullComparePairNodes(nodesInfo.get(i), nodesInfo.get(i + 1));
        }
        return allNodesSameWithoutIdentifiers;
    }


}
