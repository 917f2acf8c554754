/*
 * Saves one object of a given class as pretty-printed UTF-8 JSON in a file and loads it back
 * through Gson. write holds an exclusive file lock while it replaces the contents, and read holds
 * a shared lock while it parses. Each call opens its own RandomAccessFile, and closing that file
 * releases the lock it took.
 */
package com.pelsatec.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelsatec.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public class ConfigReader<T> {
    public static class InvalidFormatException extends IOException {
        public InvalidFormatException(String message) {
            super(message);
        }
    }

    @NotNull
    private final Path path;

    @NotNull
    private final Class<T> configClass;

    private static final Gson DEFAULT_GSON = new GsonBuilder()
            .setLenient()
            .setPrettyPrinting()
            .create();

    public ConfigReader(@NotNull Path path, @NotNull Class<T> configClass) {
        this.path = path;
        this.configClass = configClass;
    }

    public boolean exists() {
        return Files.exists(path);
    }

    public void write(T value) throws IOException {
        Utils.createDirectoriesToFile(path.toFile());
        try (RandomAccessFile raf = new RandomAccessFile(path.toFile(), "rw")) {
            FileChannel channel = raf.getChannel();
            // Blocks until other processes release conflicting locks; an overlapping lock taken
            // inside this same JVM throws instead of waiting.
            channel.lock();
            try (BufferedWriter buffWriter = new BufferedWriter(
                    new OutputStreamWriter(Channels.newOutputStream(channel), StandardCharsets.UTF_8))) {
                // Mode "rw" keeps the old bytes, so without this a 40-byte JSON written over an
                // 80-byte file would leave 40 stale bytes behind it.
                channel.truncate(0);
                DEFAULT_GSON.toJson(value, buffWriter);
            }
        }
    }

    @NotNull
    public T read() throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(path.toFile(), "r")) {
            FileChannel channel = raf.getChannel();
            // A shared lock over the whole file lets readers overlap with each other while still
            // excluding a writer's exclusive lock.
            channel.lock(0, Long.MAX_VALUE, true);
            try (BufferedReader buffReader = new BufferedReader(
                    new InputStreamReader(Channels.newInputStream(channel), StandardCharsets.UTF_8))) {
                T config = DEFAULT_GSON.fromJson(buffReader, configClass);
                // Gson yields null for input with no JSON value, such as an empty file.
                if (config == null) {
                    throw new InvalidFormatException("Invalid config at " + path);
                }
                return config;
            }
        }
    }
}
