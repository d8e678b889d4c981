/*
 * Defines a Binder contract with four calls that return a boolean or a string (Reset_Pins,
 * Get_Running, Get_ThreadPrincipal_Running, Get_Statut) and two setters that each take a boolean.
 * Stub is the receiving side: a service subclasses it, and onTransact decodes each incoming call
 * by its transaction code and runs the matching method. Proxy is the calling side: each method
 * writes the interface token and arguments into a Parcel, sends it through the remote IBinder,
 * then reads back the exception status and the result. asInterface chooses between the two, so a
 * caller gets the object itself within one process and a Proxy across processes.
 */
package jalnora.SIV;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceIO extends IInterface{
	public boolean Reset_Pins() throws RemoteException;
    public boolean Get_Running() throws RemoteException;
    public boolean Get_ThreadPrincipal_Running() throws RemoteException;
    public String Get_Statut() throws RemoteException;
	public void setBouton_Panic(boolean bouton_Panic) throws RemoteException;
	public void setMeter(boolean meter) throws RemoteException;

    
    public static abstract class Stub extends Binder implements IServiceIO{
		private static final String DESCRIPTOR = "jalnora.SIV.IServiceIO";
        /**
         * Stub and Proxy share these codes so both sides pick the same method. They count up from
         * FIRST_CALL_TRANSACTION, so Get_Statut is FIRST_CALL_TRANSACTION + 3; renumbering only
         * one side would send calls to the wrong method.
         */
        static final int TRANSACTION_Reset_Pins = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_Get_Running = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_Get_ThreadPrincipal_Running = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_Get_Statut = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setBouton_Panic = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_setMeter = (IBinder.FIRST_CALL_TRANSACTION + 5);

        
        public Stub()
        {
        	// Registering this object under DESCRIPTOR lets queryLocalInterface find it, which is
        	// how asInterface recognises a caller in the same process.
        	this.attachInterface(this, DESCRIPTOR);
        }
        
        public static IServiceIO asInterface(IBinder obj)
        {
               // A null binder yields null rather than a Proxy, so callers must check the result
               // before using it.
               if((obj == null))
               {
                     return null;
               }
               // The object itself is returned only when the binder lives in this process and was
               // attached with this descriptor; the instanceof test rejects an object registered
               // under the name with another type.
               IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
               if(((iin!=null)&&(iin instanceof IServiceIO)))
               {
                    return (IServiceIO)iin;
               }
               // Otherwise the binder belongs to another process, and every call goes through
               // Proxy and then onTransact.
               return new IServiceIO.Stub.Proxy(obj);
        }
        
        @Override
		public IBinder asBinder() 
		{
        	// The Stub is its own binder, whereas Proxy hands back the remote one.
        	return this;
		}
        
        // Only the boxes wired to the meter (CDG, Centrodyne, TDIO) override it; the others have no meter line.
        @Override
        public void setMeter(boolean meter) throws RemoteException
        {
        }
        
        @Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException 
		{
        	// Each case reads arguments in the order Proxy wrote them and writes the reply in the
        	// order Proxy reads it; any mismatch throws the Parcel positions out of step.
        	switch (code)
            {
        		// Framework descriptor query, answered before any token check.
        		case INTERFACE_TRANSACTION:
      	        {
                    reply.writeString(DESCRIPTOR);
      	        	return true;
      	        }
      	        case	TRANSACTION_Reset_Pins: 
	  		  	{
	  		  		// Throws SecurityException when the caller's token differs from DESCRIPTOR,
	  		  		// which rejects a Parcel meant for another interface.
	  		  		data.enforceInterface(DESCRIPTOR);
	  		  		boolean result = this.Reset_Pins();
	                // The no-exception marker must come before the result because Proxy calls
	                // readException before it reads the value.
	                reply.writeNoException();
	                // Booleans travel as ints: true becomes 1 and false becomes 0, and the reader
	                // treats any nonzero value as true.
	                reply.writeInt(result ? 1 : 0);
	                return true;
	  		  	}
      	        case	TRANSACTION_Get_Running: 
	  		  	{
	  		  		data.enforceInterface(DESCRIPTOR);
	  		  		boolean result = this.Get_Running(); 
	                reply.writeNoException();
	                reply.writeInt(result ? 1 : 0);
	                return true;
	  		  	}
      	        case	TRANSACTION_Get_ThreadPrincipal_Running: 
	  		  	{
	  		  		data.enforceInterface(DESCRIPTOR);
	  		  	    boolean result = this.Get_ThreadPrincipal_Running();
	                reply.writeNoException();
	                reply.writeInt(result ? 1 : 0);
	                return true;
	  		  	}
      	        case	TRANSACTION_Get_Statut:
	  		  	{
	  		  		data.enforceInterface(DESCRIPTOR);
	  		  	    String result = this.Get_Statut(); 
	                reply.writeNoException();
	                // A null status is written as null and reaches the caller as null.
	                reply.writeString(result);
	                return true;
	  		  	}
	  		  	case	TRANSACTION_setBouton_Panic:
	  		  	{
	  		  		data.enforceInterface(DESCRIPTOR);
	  		  	    // Any nonzero int becomes true, so a sender writing 2 still sets the flag.
	  		  	    this.setBouton_Panic(data.readInt() != 0); 
	                reply.writeNoException();
	                return true;
	  		  	}
	  		  	case	TRANSACTION_setMeter:
	  		  	{
	  		  		data.enforceInterface(DESCRIPTOR);
	  		  	    // Unless a subclass overrides setMeter, this reaches the empty default and
	  		  	    // only acknowledges the call.
	  		  	    this.setMeter(data.readInt() != 0); 
	                reply.writeNoException();
	                return true;
	  		  	}
      	        default:
                {
                    // Codes not listed here go to Binder, which handles framework codes and
                    // returns false for codes it does not know.
                    return super.onTransact(code, data, reply, flags);
                }
            }
		}
    	/**
    	 * Client side, which holds only the remote binder and keeps no other state.
    	 */
    	private static class Proxy implements IServiceIO
        {
              private IBinder mRemote;
              Proxy(IBinder remote)
              {
                  mRemote = remote;
              }
              
        	@Override
        	public IBinder asBinder() {
                return mRemote;
        	}
            
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
			
			@Override
			public boolean Reset_Pins() throws RemoteException {
				// Parcels come from a pool and must be recycled; the finally block returns both
				// even when transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
		        
				boolean _result;
		        try {
		        	data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 makes this a blocking call that waits until the other process has
					// filled reply.
					mRemote.transact(Stub.TRANSACTION_Reset_Pins, data, reply, 0);
		        	// Rethrows an exception that the Stub wrote in place of the no-exception
		        	// marker, before any result is read.
		        	reply.readException();
		        	// Mirrors the Stub's 1/0 encoding: 0 gives false and any other value gives
		        	// true.
		        	_result = (0 != reply.readInt());
		        } finally {
		        	reply.recycle();
		        	data.recycle();
		        }
		        return _result;
			}
			
			@Override
			public boolean Get_Running() throws RemoteException {
				
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
		        
				boolean _result;
		        try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_Get_Running, data, reply, 0);
					reply.readException();
					_result = (0 != reply.readInt());
		        } finally {
		        	reply.recycle();
		        	data.recycle();
		        }
				return _result;
			}
			
			@Override
			public boolean Get_ThreadPrincipal_Running() throws RemoteException {
				
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
		        
				boolean _result;
		        try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_Get_ThreadPrincipal_Running, data, reply, 0);
					reply.readException();
					_result = (0 != reply.readInt());
		        } finally {
		        	reply.recycle();
		        	data.recycle();
		        }
				return _result;
			}
			
			@Override
			public String Get_Statut() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
		        
				String _result;
		        try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_Get_Statut, data, reply, 0);
					reply.readException();
					_result = reply.readString();
		        } finally {
		        	reply.recycle();
		        	data.recycle();
		        }
				return _result;
			}
			
			@Override
			public void setBouton_Panic(boolean bouton_Panic) throws RemoteException {
				
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The flag travels as an int, which onTransact reads back with readInt.
					data.writeInt(bouton_Panic ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_setBouton_Panic, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void setMeter(boolean meter) throws RemoteException {
				
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(meter ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_setMeter, data, reply, 0);
					// No result is read, but readException still waits for completion and passes
					// on a failure raised on the other side.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
        }
    }
}
