package com.pelsatec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import picocli.CommandLine;

/**
 * Reads the task's -P project properties that are named as the analyzer's command-line options
 * ("-Poutput-type=xml" for "--output-type xml") and parses them as the command line is. A flag is
 * set by "-Pverbose" or "-Pverbose=true"; an option of several values takes them comma-separated.
 */
public class GradleTaskParameterConverter implements TaskParameterConverter {

    @NotNull
    private final Map<String, String> properties;

    public GradleTaskParameterConverter(@NotNull Map<String, String> properties) {
        this.properties = properties;
    }

    @NotNull
    @Override
    public AnalyzerConfig convert() {
        CommandLine.Model.CommandSpec spec = new CommandLine(AnalyzerConfig.blankConfig()).getCommandSpec();
        List<String> args = new ArrayList<>();
        properties.forEach((name, value) -> {
            CommandLine.Model.OptionSpec option = spec.findOption("--" + name);
            if (option == null) {
                return;
            }
            if (option.arity().max() == 0) {
                if (value.isEmpty() || Boolean.parseBoolean(value)) {
                    args.add(option.longestName());
                }
            } else {
                args.add(option.longestName());
                Collections.addAll(args, option.arity().max() > 1 ? value.split(",") : new String[]{value});
            }
        });
        return CommandLine.populateCommand(AnalyzerConfig.blankConfig(), args.toArray(new String[0]));
    }
}
