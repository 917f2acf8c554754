/*
 * Hosts the plugin's settings page in the IDE settings dialog and keeps the plugin's configuration
 * in step with the dialog's OK, Apply, Cancel and Reset actions. createComponent builds the form
 * once, and in Go, WebStorm and PhpStorm it first backs up the current settings. cancel either
 * restores that backup or reloads the settings from files. apply saves the form and then works out
 * which button fired it from the current AWT event. A static helper also probes a documentation
 * URL to tell whether the network is reachable.
 */
package com.pelsatec.intellij;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.pelsatec.AbstractConfig;
import com.pelsatec.intellij.ui.page.PelsaTecSettingsForm;
import com.pelsatec.intellij.utils.PlatformUtils;

import java.awt.EventQueue;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public class PelsaTecConfiguration implements Configurable {
  private PelsaTecSettingsForm mForm = null;
  private final Project mProject;
  /**
   * Set by each createComponent call and cleared by the next reset, so the reset that follows
   * opening the page returns without asking the user anything.
   */
  private boolean mEnteredCreateComponent;

  public PelsaTecConfiguration(Project project) {
    mProject = project;
  }

  /**
   * Looks the project-level plugin component up again on each call; the result may be null, which
   * createComponent and isModified check for.
   */
  private PelsaTecPlugin<?, ? extends AbstractConfig> getPlugin() {
    //noinspection deprecation
    return mProject.getComponent(PelsaTecPlugin.class);
  }

  @Nls
  @Override
  public String getDisplayName() {
    return PelsaTecPlugin.EXTENSION_ID;
  }

  @Nullable
  @Override
  public JComponent createComponent() {
    // The form is built once and reused until disposeUIResources drops it, so the opening hook and
    // the settings backup run only on that first build.
    if (mForm == null) {
      if (getPlugin() == null) {
        return null;
      }
      getPlugin().beforePluginSettingsPanelOpened();
      if (callBackupAndRestoreAndClearBackuped()) {
        getPlugin().getConfig().backupCurrentSettings();
      }
      mForm = new PelsaTecSettingsForm(mProject);
    }
    mEnteredCreateComponent = true;
    return mForm.getPanel();
  }

  @Override
  public void reset() {
    // Swallows exactly one reset after each createComponent, so later resets are the ones that ask
    // for confirmation.
    if (mEnteredCreateComponent) {
      mEnteredCreateComponent = false;
      return;
    }
    if (mForm != null) {
      // The dialog is parented to the window holding the form, and the form is reverted only when
      // the user answers Yes.
      final int result = Messages.showYesNoDialog(SwingUtilities.getWindowAncestor(mForm.getPanel()),
                                                  getPlugin().getResetSettingsInUiMessageBoxMessage(),
                                                  "Confirmation",
                                                  Messages.getWarningIcon());
      if (result == Messages.YES) {
        mForm.reset();
      }
    }
  }

  @Override
  public void disposeUIResources() {
    if (mForm != null) {
      // The registration timer is stopped before the reference is dropped, and the next
      // createComponent then builds a fresh form.
      mForm.stopRegistrationStatusTimer();
      mForm = null;
    }
  }

  @Override
  public boolean isModified() {
    final PelsaTecPlugin<?, ?> plugin = getPlugin();
    // Modification is not tracked per field; the plugin flag alone decides whether OK, Apply and
    // Reset stay enabled.
    return plugin != null && getPlugin().enableApplyAndOkAndResetButtonsWorkInPluginConfiguration();
  }

  @Override
  public void cancel() {
    // These IDEs have a backup from createComponent, which is restored and then cleared; other
    // IDEs reread the settings from files instead.
    if (callBackupAndRestoreAndClearBackuped()) {
      getPlugin().getConfig().restoreSettingsFromBackup();
      getPlugin().getConfig().clearBackupedSettings();
    } else {
      getPlugin().loadPluginSettingsFromFiles();
    }
  }

  /**
   * True for Go, WebStorm and PhpStorm, the IDEs that use the backup, restore and clear cycle
   * rather than reloading from files.
   */
  private static boolean callBackupAndRestoreAndClearBackuped() {
    return PlatformUtils.isGoIde() || PlatformUtils.isWebStorm() || PlatformUtils.isPhpStorm();
  }


  @Override
  public void apply() {
    if (mForm != null) {
      mForm.save();

      // The source of the AWT event being dispatched shows which dialog button triggered apply,
      // matched by its label and ignoring case.
      Predicate<String> isButtonWithTextClicked = text -> {
        final Object eventSource = EventQueue.getCurrentEvent().getSource();
        return eventSource instanceof AbstractButton && ((AbstractButton)eventSource).getText().equalsIgnoreCase(text);
      };

      // After Apply the current settings become the new backup before the UI elements are rebuilt,
      // so a later Cancel returns to the applied state.
      if (isButtonWithTextClicked.test("Apply") && getPlugin().recreatePluginSettingsUIPagesAfterApplyButtonClicked()) {
        getPlugin().getConfig().backupCurrentSettings();
        mForm.recreateSettingsUiElements();
      }
      // OK closes the dialog, so the backup is no longer needed.
      if (isButtonWithTextClicked.test("OK") && callBackupAndRestoreAndClearBackuped()) {
        getPlugin().getConfig().clearBackupedSettings();
      }
    }
  }

  /**
   * Opens a connection to a fixed documentation URL and reads nothing from it. Any IOException
   * counts as offline, while a malformed URL is thrown again as a RuntimeException.
   */
  public static boolean isOffline() {
    try {
      final URL url = new URL("http://www.analyzer-vendor.example/docs");
      final URLConnection conn = url.openConnection();
      conn.connect();
      conn.getInputStream().close();
    }
    catch (MalformedURLException e) {
      // redirect programmer
      throw new RuntimeException(e);
    }
    catch (IOException e) {
      return true;
    }
    return false;
  }
}
