package com.pelsatec.rules;

import com.pelsatec.dataflow.resolvers.ParserResolver;
import com.pelsatec.dataflow.taint.TaintResult;
import com.pelsatec.dataflow.taint.TaintSource;

import java.util.List;

import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;

/**
 * Abstract class for taint rules whose sink is accessed through a parser object. <br/>
 * <br/>
 * Resolver contains information about the parser and its {@link TaintResult}s. <br/>
 * <br/>
 * See {@link #isSink(CtElement)}.
 */
public abstract class ParserTaintRule extends TaintRule {

    /**
     * Set by isSink only when it accepts a sink, so visitTaintedElement works with the parser data
     * of the most recently accepted sink.
     */
    protected List<TaintResult> parserSources;
    protected CtElement parserAccess;

    /**
     * Checking if specified element is a sink that is not marked with the sanitization annotation.
     * Remembers the resolved parser sources and the parser access expression.
     *
     * @param element element to check.
     * @return {@code true} if the element is a sink without the sanitization annotation.
     */
    @Override
    protected boolean isSink(CtElement element) {
        // The base sink check runs first, so parsers are resolved only for elements it already
        // accepts.
        if (!super.isSink(element)) {
            return false;
        }
        ParserResolver parserResolver = getParserResolver();
        // Parsers are resolved before the annotation check, so this runs even for sinks that are
        // then rejected as sanitized.
        final List<TaintResult> results = parserResolver.resolveParsers(element);
        if (!hasAnnotation(element, getSanitizationAnnotation())) {
            parserSources = results;
            parserAccess = getParserAccess(element);
            return true;
        }
        return false;
    }

    /**
     * Only invocations are handled. For a call such as p.parse(x) the parser access is the target
     * p, and any other sink type throws.
     */
    private CtElement getParserAccess(CtElement sink) {
        if (sink instanceof CtInvocation) {
            return ((CtInvocation<?>) sink).getTarget();
        }
        throw new IllegalArgumentException("got " + sink.getClass() + " type. Expected CtInvocation type.");
    }

    @Override
    protected void visitTaintedElement(CtElement tainted) {
        final List<TaintResult> dataTaintResults = getJavaDataFlow().scanTaint(tainted, getStrategy(), getClass());
        // Null or empty means no tainted data reaches a sink, so there is nothing to report.
        if (dataTaintResults == null || dataTaintResults.isEmpty()) {
            return;
        }

        dataTaintResults.forEach(taintResult -> {
            final CtElement sinkElement = taintResult.getSinkElement();
            taintResult.getSources().forEach(dataSource -> {
                final CtElement sourceElement = dataSource.getElement();
                // Every data source is paired with every parser source of every resolved parser,
                // so one tainted path can yield several warnings.
                parserSources.stream().flatMap(r -> r.getSources().stream()).forEach(parserSource -> {
                    final CtElement parserDeclaration = parserSource.getElement();
                    // A warning is added unless the parser source may walk upward and both the
                    // data source and the tainted element lie outside the parser's executable.
                    if (!containsNotIntersectingPaths(parserDeclaration, sourceElement, tainted, parserSource)) {
                        addWarning(sinkElement, sourceElement, parserDeclaration, dataSource, parserSource, tainted);
                    }
                });
            });
        });
    }

    /**
     * Returns true when the parser source is not restricted to walking down and both
     * the data source and the tainted element lie outside the executable declaring the parser.
     */
    private boolean containsNotIntersectingPaths(CtElement parser, CtElement source, CtElement tainted, TaintSource parserSource) {
        // Enclosing executables are compared by reference, not with equals.
        final CtExecutable<?> executableWithParser = parser.getParent(CtExecutable.class);
        return !parserSource.isWalkOnlyDown()
                && source.getParent(CtExecutable.class) != executableWithParser
                && tainted.getParent(CtExecutable.class) != executableWithParser;
    }

    /**
     * Return parser resolver used by the rule.
     *
     * @return parser resolver used by the rule.
     */
    protected abstract ParserResolver getParserResolver();

    /**
     * Adding a warning for a data source that reaches the sink together with a parser source.
     *
     * @param parserDeclaration element of the parser source.
     * @param sourceElement     element of the data source.
     */
    protected abstract void addWarning(
            CtElement sinkElement,
            CtElement sourceElement,
            CtElement parserDeclaration,
            TaintSource dataSource,
            TaintSource parserSource,
            CtElement tainted);
}
