/*
 * Checks that the upgrade check started by the launcher stops at its signature test. Consent is
 * set and the package's signing info is replaced with a single made-up signature. After launch,
 * the NotePad_NotePadUpgrade log must hold nothing but "sign error", once the "upgrade
 * BuildConfig" lines are set aside.
 */
package cn.dradaria.notepad.upgrade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.preference.PreferenceManager;

import cn.dradaria.notepad.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** The upgrade check that the launcher starts, behind its signing pin. */
@RunWith(RobolectricTestRunner.class)
public class NotePadUpgradeTest {

    /** Consent given, no check for three hours, feature on: a foreign signature still stops it. */
    @Test
    public void signatureOtherThanThePinKeepsItFromAskingTheUpgradeServer() throws Exception {
        Application app = AppStart.startProcess();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("cta_warning_agree", true).commit();
        SigningInfo signing = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(signing).setSignatures(new Signature[] {new Signature("308201a2a0030201")});
        // Editing the package manager's internal package info means the app, when it reads its own
        // signatures, gets this one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signingInfo = signing;

        AppStart.launch();
        List<String> trace = ShadowLog.getLogsForTag("NotePad_NotePadUpgrade").stream()
                .map(log -> log.msg).filter(msg -> !msg.startsWith("upgrade BuildConfig")).collect(Collectors.toList());
        // A one-element list prints as "[sign error]"; any further step logged by the check would
        // fail this.
        assertEquals("[sign error]", trace.toString());
    }
}
