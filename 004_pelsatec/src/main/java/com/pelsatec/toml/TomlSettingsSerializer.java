/*
 * Reads and writes TOML settings tables through one shared JToml instance built from fixed
 * options, and defines type adapters that map TOML values to Java types. Callers take the
 * singleton, then call serializeToFile with a target path and a table, or deserializeFrom with a
 * supplier that opens a Reader; each method closes the stream it uses. The adapters turn strings
 * into help languages, parsed rule controls, analysis paths, file paths and durations. They also
 * replace the library's boolean and integer adapters with strict, non-negative versions, and any
 * value an adapter rejects raises UnsupportedOperationException.
 */
package com.pelsatec.toml;

import com.pelsatec.toml.format.parsers.AnalysisPath;
import com.pelsatec.toml.format.parsers.AnalysisPathsParser;
import com.pelsatec.toml.format.parsers.RuleControl;
import com.pelsatec.toml.format.parsers.RuleControlsParser;

import io.github.wasabithumb.jtoml.JToml;
import io.github.wasabithumb.jtoml.option.JTomlOption;
import io.github.wasabithumb.jtoml.option.JTomlOptions;
import io.github.wasabithumb.jtoml.option.prop.ArrayStrategy;
import io.github.wasabithumb.jtoml.option.prop.IndentationPolicy;
import io.github.wasabithumb.jtoml.option.prop.LineSeparator;
import io.github.wasabithumb.jtoml.option.prop.OrderMarkPolicy;
import io.github.wasabithumb.jtoml.option.prop.PaddingPolicy;
import io.github.wasabithumb.jtoml.option.prop.SortMethod;
import io.github.wasabithumb.jtoml.option.prop.SpacingPolicy;
import io.github.wasabithumb.jtoml.option.prop.SpecVersion;
import io.github.wasabithumb.jtoml.serial.reflect.adapter.TypeAdapter;
import io.github.wasabithumb.jtoml.serial.reflect.adapter.TypeAdapters;
import io.github.wasabithumb.jtoml.value.primitive.TomlPrimitive;
import io.github.wasabithumb.jtoml.value.table.TomlTable;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * The serializer for converting a JToml object into a TOML file and converting a TOML file into a JToml object
 * using the opinionated options required for PVS-Studio's TOML file generation.
 */
public class TomlSettingsSerializer {
    /**
     * Created before the options below, which works because the empty constructor reads no static
     * field.
     */
    @NotNull
    private static final TomlSettingsSerializer INSTANCE = new TomlSettingsSerializer();

    /**
     * Gets the TOML serializer configured with similar settings to used in PVS-Studio.
     *
     * @return the singleton instance preconfigured for PVS-Studio's TOML settings
     */
    @NotNull
    public static TomlSettingsSerializer getInstance() {
        return INSTANCE;
    }

    private TomlSettingsSerializer() { }

    /**
     * Comments are kept on both read and write, empty tables are written, arrays are laid out
     * tall, indentation uses spaces, times use UTC, a byte order mark is read or written only if
     * present, and parsing follows TOML 1.1.0.
     */
    @NotNull private static final JTomlOptions TOML_CONFIGURATION_OPTIONS = JTomlOptions.builder()
            // ---- PVS-Studio TOMl settings specific options ----
            // By setting WRITE_EMPTY_TABLES to true we allow to write empty groups like analyzers and plugins
            .set(JTomlOption.WRITE_EMPTY_TABLES, true)
            .set(JTomlOption.READ_COMMENTS, true)
            .set(JTomlOption.WRITE_COMMENTS, true)
            .set(JTomlOption.EXTENSION_GUARD, true)
            .set(JTomlOption.SPACING, SpacingPolicy.STANDARD)
            .set(JTomlOption.PADDING, PaddingPolicy.STANDARD)
            .set(JTomlOption.SORTING, SortMethod.TIME)
            .set(JTomlOption.ARRAY_STRATEGY, ArrayStrategy.TALL)
            .set(JTomlOption.INDENTATION, new IndentationPolicy.Builder()
                    .indentChar(' ')
                    .build())
            .set(JTomlOption.LINE_SEPARATOR, LineSeparator.SYSTEM)
            .set(JTomlOption.TIME_ZONE, ZoneOffset.UTC)
            .set(JTomlOption.READ_BOM, OrderMarkPolicy.IF_PRESENT)
            .set(JTomlOption.WRITE_BOM, OrderMarkPolicy.IF_PRESENT)
            .set(JTomlOption.COMPLIANCE, SpecVersion.V1_1_0)
            .build();

    /**
     * Must stay declared after TOML_CONFIGURATION_OPTIONS, because static fields initialise in
     * textual order and the options would still be null here otherwise.
     */
    @NotNull private static final JToml CONFIGURED_TOML = JToml.jToml(TOML_CONFIGURATION_OPTIONS);

    /**
     * Reading picks the first HelpLanguage whose getTomlString equals the TOML string and throws
     * if none matches; writing emits that same string, so a value read and written back keeps its
     * text.
     */
    @NotNull private static final TypeAdapter<HelpLanguage> HELP_LANGUAGE_TYPE_ADAPTER = TypeAdapter.of(
            HelpLanguage.class,
            tomlValue -> Arrays.stream(HelpLanguage.values())
                    .filter(hl -> hl.getTomlString().equals(tomlValue.asPrimitive().asString()))
                    .findFirst()
                    .orElseThrow(UnsupportedOperationException::new),
            javaValue -> TomlPrimitive.of(javaValue.getTomlString())
    );

    /**
     * Parsing is delegated to RuleControlsParser, and writing uses getTomlString, so both
     * directions share the parser's textual form.
     */
    @NotNull private static final TypeAdapter<RuleControl> RULE_AND_FAIL_CONTROL_TYPE_ADAPTER = TypeAdapter.of(
            RuleControl.class,
            tomlValue -> RuleControlsParser.INSTANCE.parse(tomlValue.asPrimitive().asString()),
            javaValue -> TomlPrimitive.of(javaValue.getTomlString())
    );

    @NotNull private static final TypeAdapter<AnalysisPath> ANALYSIS_PATH_TYPE_ADAPTER = TypeAdapter.of(
            AnalysisPath.class,
            tomlValue -> AnalysisPathsParser.INSTANCE.parse(tomlValue.asPrimitive().asString()),
            javaValue -> TomlPrimitive.of(javaValue.getTomlString())
    );

    /**
     * Written back with toString, so the separators are those of the platform's Path
     * implementation.
     */
    @NotNull private static final TypeAdapter<Path> PATH_TYPE_ADAPTER = TypeAdapter.of(
            Path.class,
            tomlValue -> Path.of(tomlValue.asPrimitive().asString()),
            javaValue -> TomlPrimitive.of(javaValue.toString())
    );

    @NotNull private static final String DURATION_STR_PT_PREFIX = "PT";

    /**
     * Duration.toString gives a form like "PT1M30S"; lowercasing and dropping the two-character
     * prefix yields "1m30s", and zero becomes "0s".
     */
    @NotNull
    private static String convertToTomlTimeoutString(@NotNull final Duration duration) {
        // Remove the duration prefix for serialization -- TOML serialization is simpler
        return duration.toString().toLowerCase().substring(DURATION_STR_PT_PREFIX.length());
    }

    /**
     * The reverse of convertToTomlTimeoutString: "1m30s" is uppercased and prefixed to "PT1M30S",
     * which parses to 90 seconds, while a day unit such as "1d" fails because "PT1D" is not a
     * valid duration.
     */
    @NotNull private static final TypeAdapter<Duration> FILE_ANALYSIS_TIMEOUT_TYPE_ADAPTER = TypeAdapter.of(
            Duration.class,
            tomlValue -> {
                try {
                    final var value = tomlValue.asPrimitive().asString();
                    // Empty input is rejected explicitly, before any parse is attempted.
                    if (value.isEmpty()) {
                        throw new UnsupportedOperationException();
                    }
                    Duration parsedDuration = Duration.parse(DURATION_STR_PT_PREFIX + tomlValue.asPrimitive().asString().toUpperCase());
                    // Input like "-5s" parses to a negative duration and is rejected here.
                    if (parsedDuration.isNegative()) {
                        throw new UnsupportedOperationException();
                    }
                    return parsedDuration;
                } catch (DateTimeParseException e) {
                    throw new UnsupportedOperationException(e);
                }
            },
            javaValue -> TomlPrimitive.of(convertToTomlTimeoutString(javaValue))
    );

    /**
     * Accepts only a TOML boolean value; a string such as "true" is rejected rather than
     * converted.
     */
    @NotNull private static final TypeAdapter<Boolean> STRICT_ONLY_TRUE_OR_FALSE_VALUE = TypeAdapter.of(
            Boolean.class,
            tomlValue -> {
                final var asPrimitive = tomlValue.asPrimitive();
                if (asPrimitive.isBoolean()) {
                    return asPrimitive.asBoolean();
                }
                throw new UnsupportedOperationException();
            },
            TomlPrimitive::of
    );

    /**
     * Accepts 0 to 127 only, so 200 is rejected even though it would fit an unsigned byte; writing
     * widens the value to int.
     */
    @NotNull public static final TypeAdapter<Byte> UNSIGNED_BYTE = TypeAdapter.of(
            Byte.class,
            tomlValue -> {
                int asInteger = tomlValue.asPrimitive().asInteger();
                if (asInteger < 0 || asInteger > Byte.MAX_VALUE) {
                    throw new UnsupportedOperationException();
                } else {
                    return (byte) asInteger;
                }
            },
            b -> TomlPrimitive.of(b.intValue())
    );

    /**
     * Accepts 0 to 32767 and rejects negative values; the value is written as an int.
     */
    @NotNull public static final TypeAdapter<Short> UNSIGNED_SHORT = TypeAdapter.of(
            Short.class,
            tomlValue -> {
                int asInteger = tomlValue.asPrimitive().asInteger();
                if (asInteger < 0 || asInteger > Short.MAX_VALUE) {
                    throw new UnsupportedOperationException();
                } else {
                    return (short) asInteger;
                }
            },
            s -> TomlPrimitive.of(s.intValue())
    );

    /**
     * Any non-negative int value is accepted; a negative one is rejected.
     */
    @NotNull public static final TypeAdapter<Integer> UNSIGNED_INT = TypeAdapter.of(
            Integer.class,
            tomlValue -> {
                int asInteger = tomlValue.asPrimitive().asInteger();
                if (asInteger < 0) {
                    throw new UnsupportedOperationException();
                } else {
                    return asInteger;
                }
            },
            TomlPrimitive::of
    );

    /**
     * Reads through asLong, so this adapter has the widest range of the non-negative integer
     * adapters.
     */
    @NotNull public static final TypeAdapter<Long> UNSIGNED_LONG = TypeAdapter.of(
            Long.class,
            tomlValue -> {
                long asLong = tomlValue.asPrimitive().asLong();
                if (asLong < 0) {
                    throw new UnsupportedOperationException();
                } else {
                    return asLong;
                }
            },
            TomlPrimitive::of
    );

    /**
     * Keeps every library default adapter except BOOL, BYTE, SHORT, INT and LONG, puts the strict
     * and non-negative replacements in their place, and then adds the settings-specific adapters.
     */
    @NotNull public static final TypeAdapters TYPE_ADAPTERS = TypeAdapters.builder()
            // Add the default type adapters for the basic types first
            .add(
                    Stream.concat(
                            // Then remove any default type adapters used also in TOML settings
                            Arrays.stream(TypeAdapter.values())
                                    .filter(e -> e != TypeAdapter.BOOL)
                                    .filter(e -> e != TypeAdapter.BYTE)
                                    .filter(e -> e != TypeAdapter.SHORT)
                                    .filter(e -> e != TypeAdapter.INT)
                                    .filter(e -> e != TypeAdapter.LONG),
                            Stream.of(
                                    // replace with more explicit types used in TOML settings
                                    STRICT_ONLY_TRUE_OR_FALSE_VALUE,
                                    // Unsigned variants of the removed integer types
                                    UNSIGNED_BYTE,
                                    UNSIGNED_SHORT,
                                    UNSIGNED_INT,
                                    UNSIGNED_LONG
                            )
                    ).toList()
            )
            // Then add the custom supported type adapters
            .add(HELP_LANGUAGE_TYPE_ADAPTER)
            .add(RULE_AND_FAIL_CONTROL_TYPE_ADAPTER)
            .add(ANALYSIS_PATH_TYPE_ADAPTER)
            .add(PATH_TYPE_ADAPTER)
            .add(FILE_ANALYSIS_TIMEOUT_TYPE_ADAPTER)
            .build();

    /**
     * Files.newBufferedWriter creates the file or truncates an existing one, and
     * try-with-resources closes the writer even when the write throws.
     */
    public void serializeToFile(@NotNull final Path filePath, @NotNull final TomlTable tomlTable) throws IOException {
        try (final BufferedWriter fileWriter = Files.newBufferedWriter(filePath, StandardCharsets.UTF_8)) {
            CONFIGURED_TOML.write(fileWriter, tomlTable);
        }
    }

    /**
     * The supplier creates the Reader and this method closes it once reading ends or fails; a
     * checked exception from the supplier propagates as E.
     */
    @NotNull
    public <E extends Exception> TomlTable deserializeFrom(@NotNull final ThrowableSupplier<Reader, E> readerProvider) throws IOException, E {
        try (final Reader fileReader = readerProvider.get()) {
            return CONFIGURED_TOML.read(fileReader);
        }
    }

    /**
     * An interface that can supply a value and throw an exception.
     */
    @FunctionalInterface
    public interface ThrowableSupplier<T, E extends Exception> {
        /**
         * Lets a caller pass a lambda that opens a file and throws a checked exception, which a
         * plain Supplier cannot do.
         */
        T get() throws E;
    }
}
