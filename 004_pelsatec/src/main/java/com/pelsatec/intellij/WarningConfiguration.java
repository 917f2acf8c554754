package com.pelsatec.intellij;

import com.pelsatec.WarningGroup;
import com.pelsatec.WarningLanguage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Which diagnostic groups and rules an edition runs. A group is switched per language; a rule runs
 * only while its group is enabled and the rule itself is. Every change is saved and then told to
 * the listeners.
 */
public abstract class WarningConfiguration {
    public enum GroupStatus {
        ENABLED("Enabled"),
        CUSTOM("Custom"),
        DISABLED("Disabled");

        @NotNull
        public final String statusText;

        GroupStatus(@NotNull String statusText) {
            this.statusText = statusText;
        }
    }

    @NotNull
    private final List<Runnable> listeners = new ArrayList<>();

    @NotNull
    public abstract Collection<WarningLanguage> getSupportedLanguages();

    @NotNull
    public abstract Collection<WarningGroup> getSupportedGroups();

    protected abstract boolean groupIsDisabledForLanguage(@NotNull WarningLanguage language, @NotNull WarningGroup group);

    protected abstract void setGroupStatusForLanguageAndGroup(@NotNull WarningLanguage language,
                                                              @NotNull WarningGroup group,
                                                              @NotNull GroupStatus status);

    protected abstract void disableOrEnableWarning(@NotNull String warningErrorCode, boolean enabled);

    protected abstract boolean isWarningEnabled(@NotNull String warningCode);

    protected abstract void saveAndNotifyListeners();

    public void addListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }

    protected void notifyListeners() {
        listeners.forEach(Runnable::run);
    }

    /**
     * The rules of the group in that language; the fails group is asked for with the UNKNOWN
     * language and holds the fail codes of every language.
     */
    @NotNull
    private List<WarningDescription> getGroupDescriptions(@NotNull WarningLanguage language, @NotNull WarningGroup group) {
        return getWarningsDescriptions().stream()
                .filter(d -> d.getGroup() == group && (d.getLanguage() == language || language == WarningLanguage.UNKNOWN))
                .toList();
    }

    /**
     * DISABLED when the group is switched off, ENABLED when every rule of the group is on, CUSTOM
     * otherwise.
     */
    @NotNull
    public GroupStatus getGroupStatus(@NotNull WarningLanguage language, @NotNull WarningGroup group) {
        if (groupIsDisabledForLanguage(language, group)) {
            return GroupStatus.DISABLED;
        }
        return getGroupDescriptions(language, group).stream().allMatch(d -> isWarningEnabled(d.getName()))
                ? GroupStatus.ENABLED
                : GroupStatus.CUSTOM;
    }

    /**
     * ENABLED also switches on every rule of the group; CUSTOM keeps the rules as they are.
     */
    public void setGroupStatus(@NotNull WarningLanguage language, @NotNull WarningGroup group, @NotNull GroupStatus status) {
        setGroupStatusForLanguageAndGroup(language, group, status);
        if (status == GroupStatus.ENABLED) {
            getGroupDescriptions(language, group).forEach(d -> disableOrEnableWarning(d.getName(), true));
        }
        saveAndNotifyListeners();
    }

    public void setWarningEnabled(@NotNull WarningDescription description, boolean enabled) {
        disableOrEnableWarning(description.getName(), enabled);
        saveAndNotifyListeners();
    }

    public boolean shouldExecuteRule(@NotNull WarningDescription description) {
        return !groupIsDisabledForLanguage(description.getLanguage(), description.getGroup())
                && isWarningEnabled(description.getName());
    }

    public boolean allSupportedGroupsForAllSupportedLanguagesDisabled() {
        return getSupportedLanguages().stream().allMatch(language ->
                getSupportedGroups().stream().allMatch(group -> groupIsDisabledForLanguage(language, group)));
    }

    /**
     * The rules of the generated PelsaTecWarnings class, each nested class named after a code with
     * a static description, kept when their language and group are supported (fail codes when their
     * language is supported or unknown).
     */
    @NotNull
    public Set<WarningDescription> getWarningsDescriptions() {
        final Set<WarningDescription> result = new HashSet<>();
        for (Class<?> warningClass : PelsaTecWarnings.class.getDeclaredClasses()) {
            try {
                final Field descriptionField = warningClass.getDeclaredField("description");
                final WarningDescription description =
                        new WarningDescription(warningClass.getSimpleName(), (String) descriptionField.get(null));
                final boolean isFail = description.getGroup() == WarningGroup.FAILS;
                if ((getSupportedLanguages().contains(description.getLanguage())
                        || (isFail && description.getLanguage() == WarningLanguage.UNKNOWN))
                        && (isFail || getSupportedGroups().contains(description.getGroup()))) {
                    result.add(description);
                }
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
                // a nested class without a readable description is no rule
            }
        }
        return result;
    }
}
