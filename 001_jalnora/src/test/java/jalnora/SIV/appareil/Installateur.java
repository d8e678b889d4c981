package jalnora.SIV.appareil;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;

/**
 * The device's package installer where Robolectric's answers a commit with no status: a committed
 * session answers as the system does, asking the user to confirm the install
 * (STATUS_PENDING_USER_ACTION with the confirmation intent).
 */
@Implements(value = PackageInstaller.Session.class, minSdk = 21)
public class Installateur extends ShadowPackageInstaller.ShadowSession
{
    public static final String CONFIRMATION = "android.content.pm.action.CONFIRM_INSTALL";

    @Implementation
    @Override
    protected void commit(IntentSender statusReceiver)
    {
        Intent reponse = new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, new Intent(CONFIRMATION));
        try
        {
            statusReceiver.sendIntent(RuntimeEnvironment.getApplication(), 0, reponse, null, null);
        }
        catch (IntentSender.SendIntentException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
