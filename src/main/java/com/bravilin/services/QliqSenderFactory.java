/*
 * Plugs QliqReportSender into ACRA: each create call returns a new sender, and the factory reports
 * itself enabled regardless of configuration.
 */
package com.bravilin.services;

import android.content.Context;

import org.acra.config.CoreConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public class QliqSenderFactory implements ReportSenderFactory {
    @Override
    public ReportSender create(Context context, CoreConfiguration config) {
        return new QliqReportSender();
    }

    @Override
    public boolean enabled(CoreConfiguration coreConfig) {
        return true;
    }
}
