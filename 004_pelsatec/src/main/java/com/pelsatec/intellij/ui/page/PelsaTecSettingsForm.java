/*
 * Holds the settings UI as one panel with a tabbed pane of plugin pages, which come from the
 * project's plugin component. Building the pane runs initSubPanels and then draw on each page
 * before adding its root panel as a tab. save has every page write back into the config and then
 * persists it, and reset pushes the plugin's reset settings into every page.
 * recreateSettingsUiElements throws away the pages and rebuilds them while keeping the selected
 * tab.
 */
package com.pelsatec.intellij.ui.page;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBTabbedPane;
import com.pelsatec.AbstractConfig;
import com.pelsatec.intellij.PelsaTecPlugin;

import java.awt.BorderLayout;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class PelsaTecSettingsForm {
  @NotNull
  private final JPanel panel;
  @NotNull
  private PluginJBTabbedPane<? extends AbstractPluginPage<? extends AbstractConfig>> tabbedPluginPagesPane;
  @NotNull
  private final PelsaTecPlugin<?, ?> pelsaTec;

  public PelsaTecSettingsForm(@NotNull Project project) {
    panel = new JPanel(new BorderLayout());
    pelsaTec = project.getComponent(PelsaTecPlugin.class);
    createTabbedPaneAndAddToPanel();
  }
  private void createTabbedPaneAndAddToPanel() {
    tabbedPluginPagesPane = new PluginJBTabbedPane<>(pelsaTec.createPluginSettingsPages());
    getPanel().add(tabbedPluginPagesPane, BorderLayout.CENTER);
  }

  public void recreateSettingsUiElements() {
    // The index is read before the rebuild, because the new pane would start on its first tab.
    final int selectedPaneIndex = tabbedPluginPagesPane.getSelectedIndex();
    // Timers of the old pages are stopped before those pages are thrown away.
    stopRegistrationStatusTimer();
    final JPanel panel = getPanel();
    panel.removeAll();
    createTabbedPaneAndAddToPanel();
    panel.revalidate();
    panel.repaint();
    tabbedPluginPagesPane.setSelectedIndex(selectedPaneIndex);
  }

  @NotNull
  public final JPanel getPanel() {
    return panel;
  }

  /**
   * Only pages that implement RegistrationStatusTimerStopper are affected, and the rest are
   * skipped.
   */
  public void stopRegistrationStatusTimer() {
    getPluginPages()
      .filter(RegistrationStatusTimerStopper.class::isInstance)
      .map(RegistrationStatusTimerStopper.class::cast)
      .forEach(RegistrationStatusTimerStopper::stopRegistrationStatusTimer);
  }

  public void save() {
    // Every page copies its UI state into the config first, and only then is the config saved, so
    // the saved file reflects the current tables.
    getPluginPages().forEach(AbstractPluginPage::preparePluginSettingsForSave);
    pelsaTec.savePvsPluginSettings();
    pelsaTec.updateUILevelAndGroupButtons();
  }

  public void reset() {
    final AbstractConfig settingsForResetSettingsChangesInUI = pelsaTec.getSettingsForResetSettingsChangesInUI();
    getPluginPages().forEach(p -> p.reset(settingsForResetSettingsChangesInUI));
  }

  /**
   * The raw cast widens the element type so that reset can pass an AbstractConfig to every page.
   */
  @NotNull
  private Stream<? extends AbstractPluginPage<? super AbstractConfig>> getPluginPages() {
    //noinspection unchecked
    return (Stream) tabbedPluginPagesPane.pluginPages.stream();
  }

  private static class PluginJBTabbedPane<T extends AbstractPluginPage<? extends AbstractConfig>> extends JBTabbedPane {
    @NotNull
    public final List<T> pluginPages;

    private PluginJBTabbedPane(@NotNull List<T> pluginPages) {
      this.pluginPages = pluginPages;

      // Pages are set up in list order, which is also the tab order, and initSubPanels runs before
      // draw for each page.
      for (T pluginPage : this.pluginPages) {
        pluginPage.initSubPanels();
        pluginPage.draw();
        addTabRootPanelWithName(pluginPage.getTabName(), pluginPage.getRootPanel());
      }
    }

    private void addTabRootPanelWithName(@NotNull String tabName, @NotNull AbstractPluginPage.RootPanel rootPanel) {
      addTab(tabName, rootPanel);
    }
  }
}
