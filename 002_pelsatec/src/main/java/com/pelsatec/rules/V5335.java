/*
 * Reports XXE findings by pairing two taint flows. One is tainted data reaching an
 * XML_PARSING_SINK. The other is the parser declarations, sourced as XML_PARSER_SOURCE, whenever
 * the resolver leaves the sink without XXE_PARSER_SANITIZATION. isSink runs the resolver and
 * stores the parser declarations and the call's receiver in fields. visitTaintedElement and
 * getExtendedMessage then read those fields, so they depend on isSink having run first. Each
 * finding joins one data source with one parser declaration from the same method.
 */
package com.pelsatec.rules;

import com.pelsatec.annotation.FlagAnnotation;
import com.pelsatec.dataflow.resolvers.XmlParserSanitizationResolver;
import com.pelsatec.dataflow.taint.TaintResult;
import com.pelsatec.dataflow.taint.TaintSource;
import com.pelsatec.dataflow.taint.stategy.TaintRuleStrategy;
import com.pelsatec.warnings.WarningLevel;

import java.util.List;

import spoon.reflect.code.CtInvocation;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtParameter;

public class V5335 extends TaintRule {

    /**
     * Both fields are overwritten by each isSink call that returns true, so they hold the latest
     * accepted sink's parser declarations and receiver.
     */
    private List<TaintResult> xmlParsersDeclarations;
    private CtElement parser;

    @Override
    protected PelsaTecRule.PatternBuilder getPatternBuilder() {
        // A new builder on every call, so the setLevel and setExtendedMessage calls made per
        // finding never carry into another finding.
        return new PelsaTecRule.PatternBuilder().setMessage("Potential XXE vulnerability. Insecure XML parser is used to process potentially tainted data.")
                .setSastId("OWASP-5.5.2").setSecId("SEC-TAINT").setCwe(611);
    }

    @Override
    protected FlagAnnotation getSanitizationAnnotation() {
        return FlagAnnotation.XXE_PARSER_SANITIZATION;
    }

    @Override
    protected FlagAnnotation getSinkAnnotation() {
        return FlagAnnotation.XML_PARSING_SINK;
    }

    @Override
    protected String getExtendedMessage(String prefix, String type) {
        String parserString = "";
        // A receiver that is itself a call, such as a factory chain, is left out of the text. Any
        // other receiver has its prefix, source text and type inserted before "is used".
        if (!(parser instanceof CtInvocation<?>)) {
            String parserPrefix = getPrefixForMessage(parser);
            String parserType = getTypeForMessage(parser);
            parserString = " " + parserPrefix + " '" + parser + "' " + parserType;
        }
        return "Potential XXE vulnerability. Insecure XML parser" + parserString + " is used to process potentially tainted data " +
                prefix + " '%s' " + type + ".";
    }

    @Override
    protected boolean isSink(CtElement element) {
        if (!hasAnnotation(element, getSinkAnnotation())) {
            return false;
        }
        XmlParserSanitizationResolver resolver = new XmlParserSanitizationResolver(getJavaDataFlow(), annotationService,
                getSanitizationAnnotation(), FlagAnnotation.XML_PARSER_SOURCE, this.getClass());
        resolver.resolve(element);
        // Checked only after resolve(element), so it sees the element as the resolver left it; a
        // sanitized element is not a sink.
        if (!hasAnnotation(element, getSanitizationAnnotation())) {
            xmlParsersDeclarations = resolver.getDeclarationPlaces();
            parser = getParser(element);
            return true;
        }
        return false;
    }

    private CtElement getParser(CtElement sink) {
        if (sink instanceof CtInvocation<?> sinkInv) {
            return sinkInv.getTarget();
        }
        // A sink flagged XML_PARSING_SINK that is not a method call makes isSink throw instead of
        // returning.
        throw new IllegalArgumentException("get " + sink.getClass() + " type. Expected CtInvocation type.");
    }

    @Override
    protected TaintRuleStrategy getStrategy() {
        return new TaintRule.DefaultStrategy() {
            @Override
            public boolean isStringsOnly() {
                return false;
            }
        };
    }

    @Override
    protected void visitTaintedElement(CtElement tainted) {
        List<TaintResult> result = getJavaDataFlow().scanTaint(tainted, getStrategy(), this.getClass());
        if (result == null || result.isEmpty()) {
            return;
        }

        com.pelsatec.projects.Module module = getModule();
        for (TaintResult taintResult: result) {
            CtElement sink = taintResult.getSinkElement();
            String type = getTypeForMessage(sink);
            String prefix = getPrefixForMessage(sink);
            for (TaintSource dataSource : taintResult.getSources()) {
                CtElement dataSourceElement = dataSource.getElement();
                for (TaintResult parserResult : xmlParsersDeclarations) {
                    for (TaintSource parserSource : parserResult.getSources()) {
                        CtElement parserDeclaration = parserSource.getElement();
                        CtExecutable<?> executableWithParserDeclaration = parserDeclaration.getParent(CtExecutable.class);
                        // A pair is skipped only when neither the data source nor the tainted
                        // element lies in the executable declaring the parser. For example, data
                        // read in one method and a parser built in another, meeting in a third,
                        // give no finding.
                        if (dataSourceElement.getParent(CtExecutable.class) != executableWithParserDeclaration &&
                                tainted.getParent(CtExecutable.class) != executableWithParserDeclaration) {
                            continue;
                        }
                        WarningLevel dataLevel = getLevel(dataSource);
                        // Example: a data source from a non-main parameter (LEVEL_3) with a parser
                        // from a local declaration (LEVEL_1) gives LEVEL_2. Two LEVEL_1 sources
                        // stay LEVEL_1.
                        WarningLevel warningLevel = dataLevel == getLevel(parserSource) ? dataLevel : WarningLevel.LEVEL_2;
                        getPatternBuilder()
                                .setLevel(warningLevel)
                                .setExtendedMessage(getExtendedMessage(prefix, type))
                                .build()
                                .add(tainted, sink, dataSource)
                                .addSourcePosition(dataSourceElement, module)
                                .addSourcePosition(parserDeclaration, module);
                    }
                }
            }
        }
    }

    private WarningLevel getLevel(TaintSource result) {
        CtElement element = result.getElement();
        // A parameter's parent is its executable, so only parameters of methods flagged
        // MAIN_METHOD, plus every non-parameter source, get LEVEL_1.
        if (element instanceof CtParameter<?> && !hasAnnotation(element.getParent(), FlagAnnotation.MAIN_METHOD)) {
            return WarningLevel.LEVEL_3;
        }
        return WarningLevel.LEVEL_1;
    }
}
