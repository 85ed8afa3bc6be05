/*
 * Registers the stand-ins of the apps that the AI writing dialog talks to (AI model service,
 * billing, chat records, analytics) with Robolectric, as if they were installed on the phone.
 */
package com.talletia.aigc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.talletia.aigc.partner.record.RecordContentProvider;
import com.talletia.aimodel.VendorAIModelService;
import com.talletia.analytics.datacollection.DataCollectionService;

import org.robolectric.Robolectric;

/**
 * The AI hosts, bound under the intents that the app's callers use.
 */
public final class AigcHosts {
    private AigcHosts() {
    }

    public static void register(Application app) {
        bind(app, new Intent("com.talletia.aimodel.IVendorAIModelService").setComponent(new ComponentName(
                "com.talletia.aimodel", "com.talletia.aimodel.VendorAIModelService")), VendorAIModelService.class);
        bind(app, new Intent().setComponent(new ComponentName("com.talletia.aigc", "com.talletia.aigc.BillingService")),
                BillingService.class);
        bind(app, new Intent().setComponent(new ComponentName("com.talletia.analytics",
                "com.talletia.analytics.datacollection.DataCollectionService")), DataCollectionService.class);
        Robolectric.setupContentProvider(RecordContentProvider.class, RecordContentProvider.AUTHORITY);
    }

    private static void bind(Application app, Intent intent, Class<? extends Service> type) {
        // The service is created and its onCreate run here, at registration, whereas on a phone a
        // bound service is created at its first bind.
        Service service = Robolectric.setupService(type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                service.onBind(intent));
    }
}
