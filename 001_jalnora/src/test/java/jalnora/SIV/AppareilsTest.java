/*
 * Checks that a Bluetooth pairing request broadcast to the running app is answered with the PIN
 * chosen for that device's name, or with no PIN at all. It also checks that the main screen's
 * receiver logs each request once. A local Serveur plays the dispatch server, and the test waits
 * for the client's hello before it sends any broadcast.
 */
package jalnora.SIV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.AppareilBluetooth;
import jalnora.SIV.appareil.Serveur;

/** J27-J30: the devices in the car, paired over Bluetooth (or an IOIO board), through the app's services. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppareilBluetooth.class)
public class AppareilsTest
{
    private Appareil a;

    @Test
    public void J30_demande_d_appairage_recoit_le_pin_de_l_appareil() throws Exception
    {
        try (Serveur s = new Serveur(""))
        {
            a = new Appareil("127.0.0.1", s.port, s.lookup(), true);
            a.vehicule("12", "Compagnie Locale");
            a.demarre(SplashScreen.class, null);
            // Waits up to 20 s for the hello, so the app's screens and receivers are up before the
            // first pairing request arrives.
            assertNotNull(a.attendsServeur(s, "Message_Bonjour_Serveur", 20000));
            // Each row is a device name and the PIN expected back; "Casque" expects null, so no
            // PIN must have been set on it.
            String[][] lst = { { "BCK2-9", "4545" }, { "GBX-9", "1234" }, { "SPP-9", "0000" }, { "Casque", null } };
            for (String[] d : lst)
            {
                // The address only varies by the name's length (6, 5, 5, 6 for these rows), so two
                // rows share an address.
                android.bluetooth.BluetoothDevice b = org.robolectric.shadows.ShadowBluetoothDevice.newInstance("00:11:22:33:55:1" + d[0].length());
                org.robolectric.Shadows.shadowOf(b).setName(d[0]);
                a.diffuse(new Intent("android.bluetooth.device.action.PAIRING_REQUEST").putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, b));
                byte[] pin = org.robolectric.Shadows.shadowOf(b).getPin();
                // The PIN bytes the app set are decoded as UTF-8, and the device name serves as
                // the assertion message.
                assertEquals(d[0], d[1], pin == null ? null : new String(pin, "UTF-8"));
            }
            // Each broadcast reaches the main screen's one receiver once
            assertEquals(lst.length, org.robolectric.shadows.ShadowLog.getLogsForTag("SIV_Debug").stream()
                    .filter(l -> l.msg.equals("OnReceive Bluetooth: android.bluetooth.device.action.PAIRING_REQUEST")).count());
        }
    }
}
