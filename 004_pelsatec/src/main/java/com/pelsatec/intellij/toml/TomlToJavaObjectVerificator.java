package com.pelsatec.intellij.toml;

import com.pelsatec.toml.format.commonlevel.CommonLevelSettingsObject;

import io.github.wasabithumb.jtoml.key.TomlKey;
import io.github.wasabithumb.jtoml.serial.reflect.ReflectTomlSerializer;
import io.github.wasabithumb.jtoml.value.table.TomlTable;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Allows to verify keys of TOML-table with list
 * of keys in mapping-class
 * @param <T> type of mapping-class
 */
public class TomlToJavaObjectVerificator<T extends CommonLevelSettingsObject> {
    @NotNull
    public final ReflectTomlSerializer<T> reflectTomlSerializer;

    protected TomlToJavaObjectVerificator(@NotNull ReflectTomlSerializer<T> reflectTomlSerializer) {
        this.reflectTomlSerializer = reflectTomlSerializer;
    }

    /**
     * Returns a set of keys that not exists in the mapping class
     * @param tomlTable the TOML-table with keys
     * @return a set of keys that not exists in the mapping class
     */
    @NotNull
    public Set<TomlKey> getInvalidTomlKeys(@NotNull TomlTable tomlTable) {
        // Collects each key the serializer rejected; the set holds every key at most once.
        final Set<TomlKey> invalidTomlKeys = new HashSet<>();

        TomlTable currentTable = tomlTable;
        // Continue the process until the TOML-table is empty or the TOML-serializer
        // has converted the table without exceptions
        while (!currentTable.keys().isEmpty()) {
            try {
                reflectTomlSerializer.fromToml(currentTable);
                // if no exception - then the table has been successfully parsed
                break;
            }
            catch (Exception exception) {
                // if TomlSerializer throws an exception, then the table has invalid key
                // so we needs to find this key and continue the parsing without this key
                TomlKey invalidTomlKey = getInvalidKey(currentTable);
                // Only the single key found here is removed from the table; keys tried before it
                // stay, so a later pass still checks them.
                if (invalidTomlKey != null) {
                    invalidTomlKeys.add(invalidTomlKey);
                    currentTable = createTableCopyWithoutKeys(currentTable, invalidTomlKey);
                }
            }
        }

        return invalidTomlKeys;
    }

    /**
     * Finds the key whose removal (together with the keys before it) lets the table be deserialized
     *
     * @param tomlTable a table in witch to search the invalid key
     * @return a TOML-key with unknown name or <code>null</code> if reflectTomlSerializer cannot
     * deserialize the table even after removing its keys
     */
    @Nullable
    private TomlKey getInvalidKey(@NotNull TomlTable tomlTable) {
        // Keys are removed cumulatively, so the key returned is the first one whose removal,
        // together with every key before it, lets the table deserialize. Example: with keys a, b,
        // c and b unknown, the table without a still fails, and without a and b it succeeds, so b
        // is returned.
        TomlTable currentTableWithoutCurrentKey = tomlTable;

        // this cycle allows to determine witch key verificator cant recognise
        // by consistently removing keys and trying to parse the resulting table
        for (TomlKey currentKey : currentTableWithoutCurrentKey.keys()) {
            currentTableWithoutCurrentKey = createTableCopyWithoutKeys(currentTableWithoutCurrentKey, currentKey);

            try {
                reflectTomlSerializer.fromToml(currentTableWithoutCurrentKey);
                // if no exception - then we have found the key with unknown name
                // on the current cycle iteration
                return currentKey;
            } catch (Exception ignored) {
            }
        }

        // Reached when the table has no keys, or when it fails to deserialize even with all of
        // them removed.
        return null;
    }

    @NotNull
    public static TomlTable createTableCopyWithoutKeys(@NotNull TomlTable tomlTable, @NotNull TomlKey... keysForRemove) {
        // Builds a new table, so the input is left unchanged; with no keys to remove the result
        // holds every entry.
        TomlTable tableWithoutKeysForRemove = TomlTable.create();

        tomlTable
                .toMap()
                .entrySet()
                .stream()
                .filter(pair -> !ArrayUtils.contains(keysForRemove, pair.getKey()))
                .forEach(pair -> tableWithoutKeysForRemove.put(pair.getKey(), pair.getValue()));

        return tableWithoutKeysForRemove;
    }

    public enum ErrorType {
        INVALID_TOML_VALUE_TYPE("Invalid setting value"),
        INVALID_SETTINGS_COMBINATION("Invalid combination of settings")
        ;

        @NotNull
        public final String message;

        ErrorType(@NotNull String message) {
            this.message = message;
        }
    }
}
