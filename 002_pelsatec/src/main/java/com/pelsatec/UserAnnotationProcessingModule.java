/*
 * A Guice module that adds one Spoon processor to a multibound set. It collects user annotation
 * files, loads, validates and maps each one into annotation builders, and hands the builders to an
 * ElementAnnotationProcessor. Files come from a recursive walk of the project settings directory
 * plus the paths listed in the config. A problem in one file never stops the processor from being
 * built; it becomes a V019 warning in the shared warnings set. Only a failure of the directory
 * walk itself is thrown.
 */
package com.pelsatec;

import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonLocation;
import com.google.inject.AbstractModule;
import com.google.inject.multibindings.ProvidesIntoSet;
import com.google.inject.name.Named;
import com.pelsatec.annotation.AnnotationService;
import com.pelsatec.annotation.builder.AnnotationBuilder;
import com.pelsatec.annotation.processor.ElementAnnotationProcessor;
import com.pelsatec.annotation.user.UserConfigurationLoader;
import com.pelsatec.annotation.user.UserConfigurationMapper;
import com.pelsatec.annotation.user.UserConfigurationModule;
import com.pelsatec.annotation.user.UserConfigurationValidator;
import com.pelsatec.annotation.user.dto.Locatable;
import com.pelsatec.annotation.user.dto.UserAnnotationConfiguration;
import com.pelsatec.annotation.user.dto.constraint.CustomViolationMessage;
import com.pelsatec.warnings.Warning;
import com.pelsatec.warnings.WarningLevel;
import com.pelsatec.warnings.WarningPosition;

import jakarta.validation.ConstraintViolation;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.hibernate.validator.internal.engine.path.NodeImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spoon.processing.AbstractProcessor;
import spoon.reflect.declaration.CtElement;

public class UserAnnotationProcessingModule extends AbstractModule {

    private final static Logger log = LoggerFactory.getLogger(UserAnnotationProcessingModule.class);

    @Override
    protected void configure() {
        install(new UserConfigurationModule());
    }

    @ProvidesIntoSet
    public AbstractProcessor<? extends CtElement> provideUserAnnotations(
            AnalyzerConfig config,
            @Named("warnings") Set<Warning> warnings,
            AnnotationService service,
            UserConfigurationLoader loader,
            UserConfigurationValidator validator,
            UserConfigurationMapper mapper) {
        Path dotPvs = Path.of(config.projectPath).resolve(AnalyzerConfig.PROJECT_SETTINGS);
        // Files.walk is recursive and must be closed, hence try-with-resources. Without this
        // directory only the files listed in config.annotationFiles are read.
        try (var walk = Files.exists(dotPvs) ? Files.walk(dotPvs) : Stream.<Path>empty()) {
            // Matching uses the string form because Path.endsWith compares whole name elements,
            // not a text suffix; for example "a/b.annotations.json" passes.
            List<Path> annotationFiles = walk.filter(Predicate.not(Files::isDirectory))
                    .map(Path::toString)
                    .filter(path -> path.endsWith(".annotations.json"))
                    .map(Path::of)
                    .collect(Collectors.toList());
            // Configured files are appended after the discovered ones without deduplication, so a
            // file reached both ways is processed twice.
            annotationFiles.addAll(
                    config.annotationFiles.stream().map(Path::of).collect(Collectors.toList()));
            List<AnnotationBuilder<?, ?>> annotations = new ArrayList<>();
            for (Path annotationsFile : annotationFiles) {
                // A missing file gives a warning and is skipped rather than failing the whole
                // provider.
                if (!Files.exists(annotationsFile)) {
                    String message = String.format(
                            "Invalid path to the file with user annotations: '%s'", annotationsFile);
                    warnings.add(deserializationWarning(message));
                    continue;
                }
                try {
                    log.debug("Processing annotation file {}", annotationsFile);
                    UserAnnotationConfiguration configuration = loader.load(annotationsFile);
                    // Violations are reported as warnings but do not keep the configuration from
                    // being mapped below.
                    Set<ConstraintViolation<UserAnnotationConfiguration>> violations = validator.validate(configuration);
                    if (!violations.isEmpty()) {
                        for (ConstraintViolation<UserAnnotationConfiguration> violation : violations) {
                            String message = getMessage(violation);
                            JsonLocation position = getJsonLocation(violation);
                            // The location is a single point: start and end line are equal, and so
                            // are start and end column. Without a located node the warning gets
                            // INVALID_POSITION.
                            WarningPosition warningPosition = position != null
                                    ? new WarningPosition(
                                    annotationsFile.toAbsolutePath().toString(),
                                    position.getLineNr(),
                                    position.getLineNr(),
                                    position.getColumnNr(),
                                    position.getColumnNr(),
                                    null)
                                    : WarningPosition.INVALID_POSITION;
                            warnings.add(new Warning("V019", message, WarningLevel.LEVEL_0, warningPosition));
                        }
                    }
                    log.debug("Processed {} annotations", configuration.getAnnotations().size());
                    annotations.addAll(mapper.map(configuration));
                } catch (JacksonException e) {
                    String message = String.format(
                            "JSON deserialization error. Error message: '%s'. Annotation file: '%s'. Location: '%s'",
                            e.getOriginalMessage(), annotationsFile.getFileName(), e.getLocation());
                    warnings.add(deserializationWarning(message));
                } catch (IOException e) {
                    String message =
                            String.format(
                                    "An error occurred while processing the path to the user annotations. Path: '%s'. Error message: '%s'",
                                    annotationsFile, e.getMessage());
                    warnings.add(deserializationWarning(message));
                }
            }
            return new ElementAnnotationProcessor(service, annotations);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @NotNull
    private String getMessage(ConstraintViolation<UserAnnotationConfiguration> violation) {
        String message;
        if (violation
                .getConstraintDescriptor()
                .getGroups()
                .contains(CustomViolationMessage.class)) {
            message = String.format(violation.getMessage(), violation.getInvalidValue());
        } else {
            message = String.format(
                    "%s. Invalid value: '%s'.",
                    violation.getMessage(), violation.getInvalidValue());
        }
        return message;
    }

    @Nullable
    private JsonLocation getJsonLocation(ConstraintViolation<UserAnnotationConfiguration> violation) {
        JsonLocation position = null;
        for (jakarta.validation.Path.Node node : violation.getPropertyPath()) {
            if (node instanceof NodeImpl) {
                Object object = ((NodeImpl) node).getValue();
                if (object instanceof Locatable) {
                    Locatable locatable = (Locatable) object;
                    position = locatable.jsonLocation();
                }
            }
        }
        return position;
    }

    /**
     * Used for problems that concern a whole file, so no WarningPosition is given.
     */
    private Warning deserializationWarning(String message) {
        return new Warning("V019", message, WarningLevel.LEVEL_0);
    }
}
