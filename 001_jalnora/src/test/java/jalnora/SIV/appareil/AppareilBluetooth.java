package jalnora.SIV.appareil;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's part for a paired Bluetooth device: Robolectric's shadow of BluetoothDevice, plus the
 * RFCOMM socket calls the app makes that it lacks (insecure, and by channel through reflection). Each
 * socket the app opens is a new Robolectric socket (its input can be fed, its output read; Robolectric's
 * own shadow hands every device the same socket), kept by device address so the device's side can talk
 * on each connection the app opened to it.
 */
@Implements(BluetoothDevice.class)
public class AppareilBluetooth extends ShadowBluetoothDevice
{
    static final Map<String, List<BluetoothSocket>> m_lstSockets = new ConcurrentHashMap<>();

    @RealObject private BluetoothDevice m_objDevice;

    private BluetoothSocket garde(BluetoothSocket s)
    {
        m_lstSockets.computeIfAbsent(m_objDevice.getAddress(), k -> new CopyOnWriteArrayList<>()).add(s);
        return s;
    }

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException
    {
        return garde(org.robolectric.shadow.api.Shadow.newInstanceOf(BluetoothSocket.class));
    }

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException
    {
        return createRfcommSocketToServiceRecord(uuid);
    }

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocket(int intCanal) throws IOException
    {
        return createRfcommSocketToServiceRecord(null);
    }

    @Implementation
    protected BluetoothSocket createRfcommSocket(int intCanal) throws IOException
    {
        return createRfcommSocketToServiceRecord(null);
    }
}
