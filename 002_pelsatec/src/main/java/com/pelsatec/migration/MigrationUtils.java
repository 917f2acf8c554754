package com.pelsatec.migration;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BinaryOperator;

/**
 * Reads the migration data of one Java release step (resources /migration/&lt;from&gt;-&lt;to&gt;): a JSON
 * object of package name to {deleted, deprecated, classes: {simple name ('$' for nested) to
 * {deleted, deprecated, methods: {"name(qualified,param,types)->SimpleReturnType" to {deleted,
 * deprecated, deletedSignature}}}}}.
 */
public final class MigrationUtils {

    private MigrationUtils() {
    }

    /**
     * Empty when the stream is null or cannot be read as migration data.
     */
    public static Map<String, PackageInfo> getInfoFromFile(InputStream stream) {
        if (stream == null) {
            return Collections.emptyMap();
        }
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            Map<String, PackageInfo> result = new Gson().fromJson(reader, new TypeToken<Map<String, PackageInfo>>() { }.getType());
            return result == null ? Collections.emptyMap() : result;
        } catch (IOException | JsonParseException e) {
            return Collections.emptyMap();
        }
    }

    /**
     * The data of both steps: what either marks deleted or deprecated stays so.
     */
    public static Map<String, PackageInfo> merge(Map<String, PackageInfo> first, Map<String, PackageInfo> second) {
        return mergeMaps(first, second, PackageInfo::merge);
    }

    static <T> Map<String, T> mergeMaps(Map<String, T> first, Map<String, T> second, BinaryOperator<T> merger) {
        Map<String, T> result = new HashMap<>();
        if (first != null) {
            result.putAll(first);
        }
        if (second != null) {
            second.forEach((name, info) -> result.merge(name, info, merger));
        }
        return result;
    }
}
