/*
 * Checks a license in the background and hands the result back on the Swing event thread.
 * doInBackground asks PvsIntellijPluginsUtils for a license from the user name, serial number and
 * project, logging any exception to the plugin's failure table and yielding null. done then stores
 * the result on the plugin, passes it to the consumer, and on null opens the download prompt.
 */
package com.pelsatec.intellij.ui;

import com.pelsatec.License;
import com.pelsatec.intellij.PelsaTecPluginImpl;
import com.pelsatec.intellij.utils.PvsIntellijPluginsUtils;

import java.util.function.Consumer;

import javax.swing.SwingWorker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LicenseCheckWorker extends SwingWorker<License, Object> {

    private static final String CHECK_LICENSE_EXCEPTION_MESSAGE = "An exception occurred while checking the license";

    private final String userName;
    private final String serialNumber;
    private final PelsaTecPluginImpl pelsaTec;
    private final Consumer<License> consumer;

    public LicenseCheckWorker(@NotNull String userName,
                              @NotNull String serialNumber,
                              @NotNull PelsaTecPluginImpl pelsaTec,
                              @NotNull Consumer<License> consumer) {
        this.userName = userName;
        this.serialNumber = serialNumber;
        this.pelsaTec = pelsaTec;
        this.consumer = consumer;
    }

    @Override
    @Nullable
    public License doInBackground() {
        try {
            return PvsIntellijPluginsUtils.getLicenseFromPelsaTecExe(userName, serialNumber, pelsaTec.getProject());
        } catch (Exception e) {
            pelsaTec.addPluginFailToTable(e, CHECK_LICENSE_EXCEPTION_MESSAGE);
            return null;
        }
    }

    @Override
    protected void done() {
        try {
            // get() returns what doInBackground produced and throws if the task was cancelled or
            // interrupted, which the catch below records.
            License license = get();
            pelsaTec.setLicense(license);
            // The consumer also receives null, so it must handle the no-license case.
            consumer.accept(license);
            if (license == null) {
                PvsIntellijPluginsUtils.openPvsSiteToDownload(UIBundle.message("coreNotFoundMessage"),
                        PvsIntellijPluginsUtils.PVS_STUDIO_EXECUTABLE_NAME, pelsaTec.getProject());
            }
        } catch (Exception e) {
            pelsaTec.addPluginFailToTable(e, CHECK_LICENSE_EXCEPTION_MESSAGE);
        }
    }
}
