/*
 * Builds the registration settings tab. It shows name and serial fields prefilled from the stored
 * license info, read-only license type and expiry fields, and a status label. Edits to the two
 * fields are copied into the shared config at once. A license check runs when the panel is first
 * shown, and again whenever a 500 ms timer sees credentials that differ from the last checked
 * pair. Each check reports back through updateRegistrationPanel, so draw must run before any
 * check, and on save non-Windows systems also get the credentials written to a global license
 * file.
 */
package com.pelsatec.intellij.ui.page;

import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.JBInsets;
import com.pelsatec.License;
import com.pelsatec.PvsOSUtils;
import com.pelsatec.intellij.ApplicationSettings;
import com.pelsatec.intellij.ui.LicenseCheckWorker;
import com.pelsatec.intellij.ui.UIBundle;
import com.pelsatec.intellij.ui.util.SimpleDocumentListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RegistrationPluginPage extends AbstractPluginPage<ApplicationSettings>
    implements RegistrationStatusTimerStopper {
  private JTextField licenseType;
  private JTextField licenseExpiredDate;
  private JLabel registrationStatus;
  private JTextField userName;
  private JTextField serialNumber;

  /**
   * Static, so the last checked credentials are shared by every instance of this page; draw seeds
   * them from the stored license, so the timer skips the already loaded pair.
   */
  @NotNull private static String previousUsername = "";
  @NotNull private static String previousSerialNumber = "";
  protected Timer registrationStatusTimer;

  public RegistrationPluginPage(@NotNull final Project project) {
    super(project, new SettingsPanel(new GridBagLayout()));
  }

  @Override
  public void draw() {
    // Reads the stored credentials as a pair: left is the user name, right is the serial number.
    final Pair<String, String> userNameAndLicenseKey =
        getPelsaTec().tryLoadPelsaTecLicenseInfo();
    previousUsername = userNameAndLicenseKey.getLeft();
    previousSerialNumber = userNameAndLicenseKey.getRight();

    // userName field
    userName = new JTextField(previousUsername);
    // serialNumber
    serialNumber = new JTextField(previousSerialNumber);

    // Each row puts a label at column 0 with weightx 0 and its field at column 1, where weightx 1
    // makes only the field column grow when the panel widens.
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new JBInsets(5, 10, 0, 0);

    final JPanel settingsPanel = getRootPanel().getSettingsPanel();

    settingsPanel.add(new JLabel(UIBundle.message("settings.username")), gbc);

    // Every edit writes the text straight into the config, so the settings follow the field even
    // before preparePluginSettingsForSave runs.
    userName
        .getDocument()
        .addDocumentListener(
            new SimpleDocumentListener(
                () -> getPelsaTec().getConfig().UserName = userName.getText()));
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new JBInsets(5, 10, 0, 0);
    settingsPanel.add(userName, gbc);

    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 0.0;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new JBInsets(5, 10, 0, 0);
    settingsPanel.add(new JLabel(UIBundle.message("settings.serial_number")), gbc);

    serialNumber
        .getDocument()
        .addDocumentListener(
            new SimpleDocumentListener(
                () -> getPelsaTec().getConfig().SerialNumber = serialNumber.getText()));

    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new JBInsets(5, 10, 0, 0);
    settingsPanel.add(serialNumber, gbc);

    // license type
    final JLabel licenseTypeLabel = new JLabel(UIBundle.message("settings.license_type"));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.weightx = 0.0;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new JBInsets(5, 10, 0, 0);
    settingsPanel.add(licenseTypeLabel, gbc);

    // Read-only; only updateRegistrationPanel fills it.
    licenseType = new JTextField();
    licenseType.setEditable(false);
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 2;
    gbc.weightx = 0.0;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new JBInsets(5, 10, 0, 0);
    settingsPanel.add(licenseType, gbc);

    // expire
    final JLabel licenseExpiredDateLabel = new JLabel(UIBundle.message("settings.license_expired"));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 3;
    gbc.weightx = 0.0;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new JBInsets(5, 10, 0, 0);
    settingsPanel.add(licenseExpiredDateLabel, gbc);

    licenseExpiredDate = new JTextField();
    licenseExpiredDate.setEditable(false);
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 3;
    gbc.weightx = 0.0;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new JBInsets(5, 10, 0, 0);
    settingsPanel.add(licenseExpiredDate, gbc);

    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 4;
    gbc.weightx = 0.0;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.fill = GridBagConstraints.BOTH;
    // REMAINDER lets the status label span both columns, so long status text is not squeezed into
    // the label column.
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.insets = new JBInsets(5, 10, 0, 0);

    // result
    registrationStatus = new JLabel("");
    settingsPanel.add(registrationStatus, gbc);

    // Dummy spacer to fill in the empty space
    final JPanel spacer = new JPanel();
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 5;
    // The spacer's weighty takes all spare height, which keeps the rows above pinned to the top of
    // the panel.
    gbc.weighty = 10;
    gbc.fill = GridBagConstraints.VERTICAL;
    settingsPanel.add(spacer, gbc);

    final AbstractPluginPage.RootPanel pageRootPanel = this.getRootPanel();
    pageRootPanel.addComponentListener(
        new ComponentAdapter() {
          @Override
          public void componentHidden(final ComponentEvent e) {
            pageRootPanel.addComponentListener(this);
          }

          @Override
          public void componentShown(final ComponentEvent e) {
            // Checks whatever the fields hold when the page first becomes visible, because the
            // timer ignores the preloaded credentials.
            new LicenseCheckWorker(
                    userName.getText(),
                    serialNumber.getText(),
                    getPelsaTec(),
                    RegistrationPluginPage.this::updateRegistrationPanel)
                .execute();
            // Detaching after the first show stops later show events from starting more checks
            // through this listener.
            pageRootPanel.removeComponentListener(this);
          }
        });
    // Recheck the license whenever the entered credentials change
    registrationStatusTimer =
        new Timer(
            500,
            e -> {
              final String userName = this.userName.getText();
              final String serialNumber = this.serialNumber.getText();
              // Incomplete credentials are never checked, and clearing either field leaves the
              // last result on screen.
              if (userName.isEmpty() || serialNumber.isEmpty()) {
                return;
              }
              // Example: after checking name A with key K, ticks that still see A and K do
              // nothing. Typing K2 triggers one check, and later ticks then see A and K2 as the
              // previous pair and stay idle.
              if (userName.equals(previousUsername) && serialNumber.equals(previousSerialNumber)) {
                return;
              }
              new LicenseCheckWorker(
                      userName,
                      serialNumber,
                      this.getPelsaTec(),
                      RegistrationPluginPage.this::updateRegistrationPanel)
                  .execute();
              // Recorded as soon as the worker is started, not when it finishes, so the next tick
              // does not start the same check again while it is running.
              previousUsername = userName;
              previousSerialNumber = serialNumber;
            });
    // The Swing timer repeats every 500 ms until stopRegistrationStatusTimer stops it.
    registrationStatusTimer.start();
  }

  @NotNull
  @Override
  public String getTabName() {
    return "Registration";
  }

  @Override
  public void preparePluginSettingsForSave() {
    // Takes the final field text into the config before anything is written out.
    getPelsaTec().getConfig().UserName = userName.getText();
    getPelsaTec().getConfig().SerialNumber = serialNumber.getText();
    // Only non-Windows systems get the file. It is overwritten with the user name, the platform
    // line separator and the serial number, in UTF-8.
    if (!PvsOSUtils.isWindows()) {
      final String globalLicenseFilePath = ApplicationSettings.getGlobalLicenseFilePath();
      try (final Writer out =
          new BufferedWriter(
              new OutputStreamWriter(
                  new FileOutputStream(globalLicenseFilePath), StandardCharsets.UTF_8))) {
        out.write(
            getPelsaTec().getConfig().UserName
                + System.lineSeparator()
                + getPelsaTec().getConfig().SerialNumber);
      } catch (final IOException e) {
        // Write failures go to the plugin's failure table instead of being thrown, so the rest of
        // the save goes on.
        getPelsaTec()
            .addPluginFailToTable(
                e, String.format("Couldn't create license file, path: %s", globalLicenseFilePath));
      }
    }
  }

  @Override
  public void stopRegistrationStatusTimer() {
    // The timer exists only after draw, so calling this before the page is drawn does nothing.
    if (registrationStatusTimer != null) {
      registrationStatusTimer.stop();
    }
  }

  @Override
  public void reset(@NotNull ApplicationSettings defaultSettings) {}

  public void updateRegistrationPanel(@Nullable final License license) {
    // A null license means no result was obtained: the status turns red, the type shows as unknown
    // and the expiry is cleared.
    if (license == null) {
      registrationStatus.setText("License information could not be retrieved");
      registrationStatus.setForeground(JBColor.RED);
      licenseType.setText("Unknown license type");
      licenseExpiredDate.setText("");
      return;
    }
    final License.Status status = license.getStatus();
    // Only Invalid and Timeout are shown in red; every other status is shown in green.
    final JBColor color =
        (status == License.Status.Invalid || status == License.Status.Timeout)
            ? JBColor.RED
            : JBColor.GREEN;
    licenseType.setText(license.type);
    registrationStatus.setForeground(color);
    registrationStatus.setText(license.getStatusText());
    // timeout is in seconds, and multiplying by 1000L gives milliseconds in long arithmetic. For
    // example, 86400 becomes 86400000, one day after the epoch, formatted day first.
    licenseExpiredDate.setText(
        new SimpleDateFormat("dd/MM/yyyy").format(new Date(license.timeout * 1000L)));
  }
}
