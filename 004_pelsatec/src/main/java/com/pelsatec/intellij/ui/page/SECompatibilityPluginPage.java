/*
 * Builds a settings page for one analysis rule on a grid layout: a title row, a combo to turn the
 * rule on or off, source and target Java SE version combos, and a free-text field of packages to
 * exclude. Every control writes its value straight into the shared config from
 * getPelsaTec().getConfig() and saves the plugin settings at once, so preparePluginSettingsForSave
 * and reset have nothing to do. The on/off combo also enables or disables the other three
 * controls. draw must run before any text change, since it creates the field that
 * updateExcludePackages reads.
 */
package com.pelsatec.intellij.ui.page;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.util.ui.JBInsets;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.PvsJavaPluginConfig;
import com.pelsatec.intellij.ui.util.SimpleDocumentListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

/**
 * The plugin page of the diagnostic rule
 * that detects potential API compatibility issues
 * between the chosen Java SE versions.
 */
public class SECompatibilityPluginPage extends AbstractPluginPage<PvsJavaPluginConfig> {

	private JTextField excludePackages;

	public SECompatibilityPluginPage(@NotNull Project project) {
		// The page's content is laid out with GridBagLayout, so every control below is placed by
		// its own GridBagConstraints.
		super(project, new SettingsPanel(new GridBagLayout()));
	}

	@Override
	public void draw() {
		GridBagConstraints gbc = new GridBagConstraints();

		// Section title

		gbc.gridx = 0;
		gbc.gridy = 0;
		// The title spans ten columns, so the narrow label and combo columns below it are not
		// widened to fit its text.
		gbc.weightx = 1;
		gbc.gridwidth = 10;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new JBInsets(5, 10, 10, 0);
		
		final JPanel settingsPanel = getRootPanel().getSettingsPanel();
		settingsPanel.add(new JLabel(
				"Configuration of the V6078 diagnostic rule, " +
				"that detects potential API compatibility issues between the chosen Java SE versions."),
				gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0.005;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.LINE_START;
		gbc.insets = new JBInsets(5, 10, 0, 0);
		settingsPanel.add(new JLabel("Enable Rule:"), gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 0.005;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new JBInsets(5, 10, 0, 0);

		// Enable/Disable the rule
		final ComboBox<Boolean> javaCompatibility = new ComboBox<>(new Boolean[]{Boolean.FALSE, Boolean.TRUE});
		// Maps the primitive flag to the same Boolean constants held by the combo, so the
		// selection matches an item and the == Boolean.TRUE checks below hold.
		javaCompatibility.setSelectedItem(getPelsaTec().getConfig().compatibility ? Boolean.TRUE : Boolean.FALSE);
		settingsPanel.add(javaCompatibility, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.LINE_START;
		gbc.insets = new JBInsets(5, 10, 0, 0);
		settingsPanel.add(new JLabel("Source Java SE:"), gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.weightx = 0.05;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new JBInsets(5, 10, 0, 0);

		// Source Java SE
		Integer[] items = new Integer[]{
				8,
				9, 10, 11, 12, 13,
				14
		};

		final ComboBox<Integer> mSourceJava = new ComboBox<>(items);
		mSourceJava.setSelectedItem(getPelsaTec().getConfig().sourceJava);
		// Initial enabled state follows the rule combo, so this must come after that combo's
		// selection is set.
		mSourceJava.setEnabled(javaCompatibility.getSelectedItem() == Boolean.TRUE);
		// The listener is added after the initial selection, so filling the combo from the config
		// does not trigger a save.
		mSourceJava.addActionListener(e -> {
			Integer selectedItemFrom = (Integer) mSourceJava.getSelectedItem();
			if (selectedItemFrom != null) {
				getPelsaTec().getConfig().sourceJava = selectedItemFrom;
				getPelsaTec().savePvsPluginSettings();
			}
		});
		settingsPanel.add(mSourceJava, gbc);

		// Target Java SE
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		// Row 3 holds no component, and GridBagLayout gives it no height, so the target row sits
		// just below the source row.
		gbc.gridy = 4;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.LINE_START;
		gbc.insets = new JBInsets(5, 10, 0, 0);
		settingsPanel.add(new JLabel("Target Java SE:"), gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 4;
		gbc.weightx = 0.05;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new JBInsets(5, 10, 0, 0);

		// Shares the same items array as the source combo, so both offer versions 8 through 14.
		final ComboBox<Integer> targetJava = new ComboBox<>(items);
		targetJava.setEnabled(javaCompatibility.getSelectedItem() == Boolean.TRUE);
		targetJava.setSelectedItem(getPelsaTec().getConfig().targetJava);
		targetJava.addActionListener(e -> {
			Integer selectedItem = (Integer) targetJava.getSelectedItem();
			if (selectedItem != null) {
				getPelsaTec().getConfig().targetJava = selectedItem;
				getPelsaTec().savePvsPluginSettings();
			}
		});
		settingsPanel.add(targetJava, gbc);

		// Packages to exclude from analysis
		final JLabel excludedPackagesLabel = new JLabel("Exclude packages:");
		gbc = new GridBagConstraints();
		// Column 2 of row 2 puts the exclude field on the same row as the source version, to its
		// right.
		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.weightx = 0.2;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.LINE_START;
		gbc.insets = new JBInsets(5, 10, 0, 0);
		settingsPanel.add(excludedPackagesLabel, gbc);

		excludePackages = new JTextField(10);
		excludePackages.setHorizontalAlignment(JTextField.LEADING);
		excludePackages.setToolTipText("Packages to be excluded from compatibility analysis (comma-separated list)");
		excludePackages.setEnabled(javaCompatibility.getSelectedItem() == Boolean.TRUE);
		final Set<String> excludedPackages = getPelsaTec().getConfig().excludePackages;
		// Joined with " , " so updateExcludePackages, which splits on commas and trims, reads back
		// the same names: {"a.b","c"} becomes "a.b , c", then "a.b " and " c", then "a.b" and "c".
		excludePackages.setText(excludedPackages != null ? String.join(" , ", excludedPackages) : "");
		// The listener is attached after setText, so loading the saved list does not fire a save.
		excludePackages.getDocument().addDocumentListener(new SimpleDocumentListener(this::updateExcludePackages));

		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 2;
		// The large weight gives this field most of the row's spare width.
		gbc.weightx = 8;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new JBInsets(5, 10, 0, 0);
		settingsPanel.add(excludePackages, gbc);

		// Action Listeners
		javaCompatibility.addActionListener(e -> {
			// Enable/Disable the rule
			Boolean isCompatibility = (Boolean) javaCompatibility.getSelectedItem();
			if (isCompatibility == null) return;
			// Besides the flag, the current source and target selections are copied into the
			// config, so all three reach the settings in the one save at the end.
			getPelsaTec().getConfig().compatibility = isCompatibility;

			// Disable/Enable combo box of the Source Java SE
			mSourceJava.setEnabled(isCompatibility);
			Integer selectedItem = (Integer) mSourceJava.getSelectedItem();
			if (selectedItem != null) {
				getPelsaTec().getConfig().sourceJava = selectedItem;
			}

			// Disable/Enable combo box of the Target Java SE
			targetJava.setEnabled(isCompatibility);
			selectedItem = (Integer) targetJava.getSelectedItem();
			if (selectedItem != null) {
				getPelsaTec().getConfig().targetJava = selectedItem;
			}

			// Enable/Disable edit box of the Exclude Packages
			excludePackages.setEnabled(isCompatibility);

			getPelsaTec().savePvsPluginSettings();
		});

		// Corresponds to empty padding
		// and for correct aligning of the section title
		final JPanel spacer = new JPanel();
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 6;
		// The spacer's vertical weight takes up the spare height, which keeps the rows above
		// packed at the top.
		gbc.weighty = 10;
		gbc.fill = GridBagConstraints.VERTICAL;
		settingsPanel.add(spacer, gbc);
	}

	@Override
	public void preparePluginSettingsForSave() {
		
	}

	@Override
	@SuppressWarnings("ConstantConditions")
	public void reset(@NotNull PvsJavaPluginConfig settingsForResetSettingsChangesInUI) {
	}

	@Override
	@NotNull
	public String getTabName() {
		return "API Compatibility Issue Detection";
	}

	/**
	 * Rebuilds the exclude set from the whole field text on each edit: "a, ,b" keeps only "a" and
	 * "b", an empty field leaves the set empty, and repeated names collapse into one set entry.
	 */
	private void updateExcludePackages() {
		AnalyzerConfig config = getPelsaTec().getConfig();
		String text = excludePackages.getText();
		config.excludePackages.clear();
		config.excludePackages.addAll(
				Arrays.stream(text.split(","))
						.map(String::trim)
						.filter(str -> !str.isEmpty())
						.collect(Collectors.toList()));
		getPelsaTec().savePvsPluginSettings();
	}
}
