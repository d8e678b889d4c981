// Part of the stand-in for the ESC/POS printer library (not the real thing): the link to one
// Bluetooth printer, an RFCOMM socket on the serial port profile (SPP) UUID, opened by connect()
// and written to by write(). Robolectric's Bluetooth shadows let a test read what is written.
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothConnection
{
	private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final BluetoothDevice m_objDevice;
	private BluetoothSocket m_objSocket = null;
	private OutputStream m_objSortie = null;

	BluetoothConnection(BluetoothDevice objDevice)
	{
		m_objDevice = objDevice;
	}

	public BluetoothDevice getDevice()
	{
		return m_objDevice;
	}

	public synchronized boolean isConnected()
	{
		return m_objSocket != null && m_objSortie != null && m_objSocket.isConnected();
	}

	public synchronized void connect() throws IOException
	{
		if (isConnected())
		{
			return;
		}
		disconnect();
		BluetoothSocket objSocket = m_objDevice.createRfcommSocketToServiceRecord(UUID_SPP);
		try
		{
			objSocket.connect();
			m_objSortie = objSocket.getOutputStream();
			m_objSocket = objSocket;
		}
		catch (IOException ex)
		{
			m_objSortie = null;
			try
			{
				objSocket.close();
			}
			catch (IOException ex2)
			{
			}
			throw ex;
		}
	}

	public synchronized void write(byte[] bytDonnees) throws IOException
	{
		connect();
		m_objSortie.write(bytDonnees);
		m_objSortie.flush();
	}

	public synchronized void disconnect()
	{
		try
		{
			if (m_objSortie != null)
			{
				m_objSortie.close();
			}
		}
		catch (IOException ex)
		{
		}
		try
		{
			if (m_objSocket != null)
			{
				m_objSocket.close();
			}
		}
		catch (IOException ex)
		{
		}
		m_objSortie = null;
		m_objSocket = null;
	}
}
