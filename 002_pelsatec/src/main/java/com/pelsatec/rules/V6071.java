/*
 * Checks the file-level comments of each top-level type's source file for copyleft license
 * markers, and adds a LEVEL_1 warning directly to the analyzer's warning list. Class, interface,
 * enum and annotation visits all route to the same check. Within a comment, lines are scanned in
 * order, and the first matching line gets a warning positioned on its own source line with
 * neighbouring lines as navigation context. After one warning, the check for that type stops.
 */
package com.pelsatec.rules;

import com.pelsatec.warnings.NavigationInfo;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningLevel;
import com.pelsatec.warnings.WarningPosition;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import spoon.reflect.code.CtComment;
import spoon.reflect.declaration.CtAnnotationType;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtEnum;
import spoon.reflect.declaration.CtInterface;
import spoon.reflect.declaration.CtType;

public class V6071 extends PelsaTecRule {
    private static final String message = "This file is marked with copyleft license, " +
            "which requires you to open the derived source code.";
    private static final List<String> patterns = new ArrayList<>();
    static {
        patterns.add("GPL");
        patterns.add("General Public License");
        patterns.add("http://www.gnu.org/licenses/");
    }
    /**
     * The markers are joined into one alternation, so a line matches if it contains any of them.
     */
    private static final java.util.regex.Pattern openSourceLicensePattern =
            java.util.regex.Pattern.compile(String.join("|", patterns));

    private <T> void checkOpenSourceLicense(CtType<T> ctType) {
        if (!ctType.isTopLevel())
            return;

        // Nested types return earlier, so one file's comments are checked once per top-level type.
        final List<CtComment> fileComments = getModule().getComments(ctType.getPosition().getFile()).
                stream().filter(c -> c.getCommentType() == CtComment.CommentType.FILE).collect(Collectors.toList());

        for (final CtComment comment : fileComments) {
            final Matcher matcher = openSourceLicensePattern.matcher("");
            final WarningPosition commentPosition = RulesUtils.getPosition(comment, getModule());
            // An unusable position ends the whole check for this type, including any remaining
            // comments.
            if (commentPosition == WarningPosition.INVALID_POSITION) {
                return;
            }

            // locate the copyleft line
            int indexLineInComment = 0;
            final com.pelsatec.projects.Module module = getModule();
            // Raw comment lines are assumed to map one-to-one onto file lines, starting at the
            // comment's first line.
            for (final String commentLine : comment.getRawContent().split("\n")) {
                matcher.reset(commentLine);
                if (matcher.find() && commentPosition.file != null) {
                    // calculate a more accurate position
                    final File commentPositionFile = new File(commentPosition.file);
                    final int lineNumber = commentPosition.line + indexLineInComment;
                    // The previous, matching and next source lines become the navigation context,
                    // with an empty string where a line cannot be read.
                    NavigationInfo navigationInfo =
                            new NavigationInfo(
                                    module.getLine(commentPositionFile, lineNumber - 1).orElse(""),
                                    module.getLine(commentPositionFile, lineNumber).orElse(""),
                                    module.getLine(commentPositionFile, lineNumber + 1).orElse("")
                            );
                    final WarningPosition warningPosition =
                            new WarningPosition(commentPosition.file, lineNumber, lineNumber,
                                    1, commentLine.length(), navigationInfo);

                    getAnalyzer().getWarnings().add(
                            new Warning(getName(), message, WarningLevel.LEVEL_1, warningPosition));
                    // Only the first copyleft line found is reported for the type.
                    return;
                }

                indexLineInComment++;
            }
        }
    }

    @Override
    public <A extends Annotation> void visitCtAnnotationType(CtAnnotationType<A> annotationType) {
        checkOpenSourceLicense(annotationType);
    }

    @Override
    public <T> void visitCtInterface(CtInterface<T> ctInterface) {
        checkOpenSourceLicense(ctInterface);
    }

    @Override
    public <T extends Enum<?>> void visitCtEnum(CtEnum<T> ctEnum) {
        checkOpenSourceLicense(ctEnum);
    }

    @Override
    public <T> void visitCtClass(CtClass<T> ctClass) {
        checkOpenSourceLicense(ctClass);
    }
}
