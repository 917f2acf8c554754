package com.pelsatec.toml;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * The reader of the PVS-Studio TOML template file
 */
public class TomlTemplateReader {
    /**
     * The path relative to the resources folder of the TOML settings template file name
     */
    @NotNull public static final String TOML_TEMPLATE_FILE_NAME_WITH_EXTENSION = "pvs-settings.toml";
    /**
     * Single stateless instance.
     */
    @NotNull private static final TomlTemplateReader INSTANCE = new TomlTemplateReader();

    /**
     * Gets the TOML template reader
     *
     * @return the singleton instance
     */
    @NotNull
    public static TomlTemplateReader getInstance() {
        return INSTANCE;
    }

    private TomlTemplateReader() { }

    /**
     * Read the PVS-Studio TOML template file as a String
     *
     * @return the TOML template file contents as a String. Returns an empty String if an error occurs.
     */
    @NotNull
    public String readAsString(final @NotNull Consumer<Exception> exceptionHandler) {
        // The leading "/" resolves the name from the classpath root instead of relative to this
        // class's package.
        try (final InputStream internalTomlTemplateInputStream = TomlTemplateReader.class.getResourceAsStream("/" + TOML_TEMPLATE_FILE_NAME_WITH_EXTENSION)) {
            // getResourceAsStream signals a missing resource with null rather than an exception.
            // Throwing here sends that case through the same handler path.
            if (internalTomlTemplateInputStream == null) {
                throw new FileNotFoundException("TOML settings resource '" + TOML_TEMPLATE_FILE_NAME_WITH_EXTENSION + "' not found in plugin resources");
            }
            // Decoded as UTF-8 regardless of the platform default charset.
            return new String(internalTomlTemplateInputStream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Every failure reaches the handler, and then "" is returned. Callers cannot tell a
            // failure from an empty template except through the handler.
            exceptionHandler.accept(e);
            return "";
        }
    }
}
