/*
 * Reads and writes warning reports as JSON documents holding a version number and a warnings
 * array. A Gson instance with custom adapters encodes levels as their ordinal and positions as
 * objects whose missing fields get defaults. read checks the version and deserializes the
 * warnings; for reports older than version 3 it also strips target framework suffixes from project
 * names. write wraps the set in a document that always carries version 3. The last document read
 * or written is kept in the json field, which getWarnings reads from.
 */
package com.pelsatec.warnings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.pelsatec.PelsaTecException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonFormat implements WarningsInput, WarningsOutput {
    /**
     * Inclusive range of report versions that read accepts.
     */
    private static final int MIN_VERSION = 1;
    private static final int MAX_VERSION = 4;

    @NotNull
    @Override
    public String[] names() {
        return new String[]{"json"};
    }

    @NotNull
    @Override
    public String[] extensions() {
        return new String[]{"json"};
    }

    private static class Document {
        /**
         * Every written document carries this version, and it is the value passed to the version
         * callback as the expected one.
         */
        final int version = 3;
        Collection<Warning> warnings = null;
    }

    /**
     * Holds the last document read or written; null until the first call to read or write.
     */
    @Nullable
    Document json = null;

    private static class LevelSerializer implements JsonSerializer<WarningLevel>, JsonDeserializer<WarningLevel> {
        @Override
        public WarningLevel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Levels are stored by ordinal, so reordering WarningLevel changes how existing
            // reports read back; an out-of-range number throws ArrayIndexOutOfBoundsException.
            return WarningLevel.values()[json.getAsInt()];
        }

        @Override
        public JsonElement serialize(WarningLevel src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.ordinal());
        }
    }

    private static class PositionSerializer implements JsonSerializer<WarningPosition>, JsonDeserializer<WarningPosition> {
        private int get(JsonObject object, String field, int defaultValue) {
            var res = object.get(field);
            return res == null ? defaultValue : res.getAsInt();
        }

        private String get(JsonObject object, String field, String defaultValue) {
            var res = object.get(field);
            return res == null ? defaultValue : res.getAsString();
        }

        @Override
        public WarningPosition deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            var object = json.getAsJsonObject();
            var file = get(object, "file", (String) null);
            var line = get(object, "line", 1);
            var endLine = get(object, "endLine", line);
            var column = get(object, "column", 1);
            var endColumn = get(object, "endColumn", column);

            var navigationJson = object.get("navigation");
            // A missing navigation and a JSON null navigation both yield null.
            NavigationInfo navigation = ((navigationJson == null) || (navigationJson.isJsonNull()))
                    ? null
                    : context.deserialize(navigationJson, NavigationInfo.class);

            try {
                return new WarningPosition(file, line, endLine, column, endColumn, navigation);
            } catch (PelsaTecException e) {
                // When the constructor rejects the values, the shared default position is used
                // instead of failing the whole read.
                return WarningPosition.DEFAULT;
            }
        }

        @Override
        public JsonElement serialize(WarningPosition src, Type typeOfSrc, JsonSerializationContext context) {
            var object = new JsonObject();
            // The file and navigation keys are left out when null, which matches the defaults used
            // when reading.
            if (src.file != null) {
                object.addProperty("file", src.file);
            }
            object.addProperty("line", src.line);
            object.addProperty("endLine", src.endLine);
            object.addProperty("column", src.column);
            object.addProperty("endColumn", src.endColumn);
            if (src.navigation != null) {
                object.add("navigation", context.serialize(src.navigation));
            }
            return object;
        }
    }

    private Gson gson() {
        // Built anew on each call, with pretty printing and both adapters.
        return new GsonBuilder()
                .setPrettyPrinting()
                .registerTypeAdapter(WarningLevel.class, new LevelSerializer())
                .registerTypeAdapter(WarningPosition.class, new PositionSerializer())
                .create();
    }

    @NotNull
    @Override
    public WarningsSet read(@NotNull BufferedReader reader, @Nullable BiConsumer<Integer, Integer> funcOutputAboutIncorrectVersion) {
        // Reset first so getWarnings returns null warnings after any early return below.
        json = new Document();

        var set = WarningsSet.createNew();
        var root = new JsonParser().parse(new BufferedReader(reader));
        // An empty report yields an empty set.
        if (root.isJsonNull()) return set;
        var jsonObject = root.getAsJsonObject();
        var jsonElement = jsonObject.get("version");
        // A document without a version field is treated as empty.
        if (jsonElement == null) return set;
        var jsonVersion = jsonElement.getAsJsonPrimitive().getAsInt();

        // An out-of-range version stops the read only when a callback is given; the callback
        // receives the found version and the written version.
        if (jsonVersion < MIN_VERSION || jsonVersion > MAX_VERSION) {
            if (funcOutputAboutIncorrectVersion != null) {
                funcOutputAboutIncorrectVersion.accept(jsonVersion, json.version);
                return set;
            }
        }

        json = gson().fromJson(jsonObject, Document.class);
        if (json.warnings != null)
            set.addAll(json.warnings);

        // Only older reports are rewritten. The rewrite happens in place, so the projects list
        // must be mutable; Gson builds an ArrayList for a list field.
        if (jsonVersion < 3) {
            for (var warning : set) {
                if (warning.projects != null) {
                    var projectsNamesWithoutTargetingFramework = warning.projects
                            .stream()
                            .map(JsonFormat::tryGetProjectNameWithoutTargetingFramework)
                            .collect(Collectors.toList());
                    warning.projects.clear();
                    warning.projects.addAll(projectsNamesWithoutTargetingFramework);
                }
            }
        }

        return set;
    }

    private final static String ProjectNameContainingTFPattern = "(.*\\(netcoreapp\\d+.\\d+\\)$)|(.*\\(netstandard\\d+.\\d+\\)$)|(.*\\(net\\d+\\)$)|(.*\\(net\\d+.\\d+\\)$)";
    private static final Pattern ProjectNameContainingTFRegex = Pattern.compile(ProjectNameContainingTFPattern);

    /**
     * Strips a trailing parenthesised target framework such as (netcoreapp3.1), (netstandard2.0),
     * (net48) or (net6.0) by cutting at the last opening parenthesis, so Core(netstandard2.0)
     * becomes Core. Other names, null and empty input come back unchanged.
     */
    public static String tryGetProjectNameWithoutTargetingFramework(@Nullable String projectName) {
        if (StringUtils.isEmpty(projectName) || !projectName.endsWith(")") || !ProjectNameContainingTFRegex.matcher(projectName).find())
            return projectName;
        else {
            var indexOpeningParenthesis = projectName.lastIndexOf('(');
            if (indexOpeningParenthesis == -1) return projectName;
            return projectName.substring(0, indexOpeningParenthesis);
        }
    }

    @Override
    public void write(@Nullable String projectPath, @NotNull WarningsSet warnings, @NotNull BufferedWriter writer) {
        // The set becomes the document's warnings and is streamed to the writer; flushing and
        // closing are left to the caller.
        json = new Document();
        json.warnings = warnings;
        gson().toJson(json, writer);
    }

    @Nullable
    public Collection<Warning> getWarnings() {
        return json.warnings;
    }
}
