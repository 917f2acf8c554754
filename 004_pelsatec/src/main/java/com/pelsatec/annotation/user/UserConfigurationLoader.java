/*
 * Reads a user annotation configuration file into a UserAnnotationConfiguration, choosing the JSON
 * or YAML mapper from the file name's extension.
 */
package com.pelsatec.annotation.user;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.pelsatec.annotation.user.dto.UserAnnotationConfiguration;

import java.io.IOException;
import java.nio.file.Path;

public class UserConfigurationLoader {
    private final ObjectMapper jsonMapper;
    private final ObjectMapper yamlMapper;

    @Inject
    public UserConfigurationLoader(
            @Named("jsonMapper") ObjectMapper jsonMapper,
            @Named("yamlMapper") ObjectMapper yamlMapper
    ) {
        this.jsonMapper = jsonMapper;
        this.yamlMapper = yamlMapper;
    }

    /**
     * Extension matching is case sensitive. config.json and config.yaml are parsed, while
     * config.JSON or config.txt raises IllegalArgumentException. Read and parse failures surface
     * as IOException.
     */
    public UserAnnotationConfiguration load(Path filePath) throws IOException {
        String fileName = filePath.getFileName().toString();

        if (fileName.endsWith(".json")) {
            return jsonMapper.readValue(filePath.toFile(), UserAnnotationConfiguration.class);
        }

        if (fileName.endsWith(".yml") || fileName.endsWith(".yaml")) {
            return yamlMapper.readValue(filePath.toFile(), UserAnnotationConfiguration.class);
        }

        throw new IllegalArgumentException("Unsupported configuration file extension: "
                + filePath.getFileName());
    }
}
