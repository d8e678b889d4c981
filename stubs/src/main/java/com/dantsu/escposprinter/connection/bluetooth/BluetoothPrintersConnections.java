// Stand-in for the ESC/POS printer library's BluetoothPrintersConnections
// (com.dantsu.escposprinter.connection.bluetooth), not the real thing: the library is not served
// here. Written from the app's calls: setPrinter_List (the printer names the app knows),
// havePrinter (is a paired device named in a list), selectFirstPaired (the link to the first
// paired device named in the list given to setPrinter_List, or null) and DeviceConnectable (can
// a link to this device be opened). One link is kept per device, so that the check and the
// printing share it.
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BluetoothPrintersConnections
{
	private static List<String> m_lstNoms_Imprimantes = new ArrayList<String>();
	private static final Map<String, BluetoothConnection> m_mapConnexions = new HashMap<String, BluetoothConnection>();

	// Kept by reference: names the app adds to its list later count too.
	public static void setPrinter_List(List<String> lstNoms_Imprimantes)
	{
		m_lstNoms_Imprimantes = (lstNoms_Imprimantes == null ? new ArrayList<String>() : lstNoms_Imprimantes);
	}

	public static boolean havePrinter(List<String> lstNoms_Imprimantes)
	{
		return Premiere_Imprimante_Appariee(lstNoms_Imprimantes) != null;
	}

	public static BluetoothConnection selectFirstPaired()
	{
		BluetoothDevice objDevice = Premiere_Imprimante_Appariee(m_lstNoms_Imprimantes);
		return objDevice == null ? null : Connexion(objDevice);
	}

	// Opens the device's link (or finds it open) and leaves it open for the printing.
	public static boolean DeviceConnectable(BluetoothDevice objDevice)
	{
		if (objDevice == null)
		{
			return false;
		}
		try
		{
			Connexion(objDevice).connect();
			return true;
		}
		catch (IOException | RuntimeException ex)
		{
			return false;
		}
	}

	private static synchronized BluetoothConnection Connexion(BluetoothDevice objDevice)
	{
		BluetoothConnection objConnexion = m_mapConnexions.get(objDevice.getAddress());
		if (objConnexion == null)
		{
			objConnexion = new BluetoothConnection(objDevice);
			m_mapConnexions.put(objDevice.getAddress(), objConnexion);
		}
		return objConnexion;
	}

	private static BluetoothDevice Premiere_Imprimante_Appariee(List<String> lstNoms_Imprimantes)
	{
		BluetoothAdapter objAdaptateur = BluetoothAdapter.getDefaultAdapter();
		if (objAdaptateur == null || lstNoms_Imprimantes == null)
		{
			return null;
		}
		Set<BluetoothDevice> setAppareils = objAdaptateur.getBondedDevices();
		if (setAppareils == null)
		{
			return null;
		}
		for (BluetoothDevice objDevice : setAppareils)
		{
			if (objDevice != null && objDevice.getName() != null && lstNoms_Imprimantes.contains(objDevice.getName()))
			{
				return objDevice;
			}
		}
		return null;
	}
}
