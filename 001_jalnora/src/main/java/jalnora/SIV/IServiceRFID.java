/*
 * Declares a Binder contract with two queries, a running flag and a status string, and one
 * command, Peut_Lire_Carte, that takes no arguments. Stub turns each incoming transaction code
 * into a call on the subclass and writes the exception status and any result. Proxy does the
 * reverse: it writes the interface token, makes a blocking transact call, and reads the reply in
 * the same order. asInterface gives callers the local object inside one process and a Proxy
 * otherwise.
 */
package jalnora.SIV;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceRFID extends IInterface
{
    public boolean Get_Running() throws RemoteException;
    public String Get_Statut() throws RemoteException;
    public void Peut_Lire_Carte() throws RemoteException;
    
    public static abstract class Stub extends Binder implements IServiceRFID
    {
        private static final String DESCRIPTOR = "jalnora.SIV.IServiceRFID";
        
        /**
         * Shared by Stub and Proxy; Peut_Lire_Carte is FIRST_CALL_TRANSACTION + 2, and both sides
         * must keep the same numbering or calls reach the wrong method.
         */
        static final int TRANSACTION_Get_Running = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_Get_Statut = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_Peut_Lire_Carte = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub()
        {
        	this.attachInterface(this, DESCRIPTOR);
        }
        
        public static IServiceRFID asInterface(IBinder obj)
        {
               // A null binder yields null, so callers must check the result.
               if((obj==null))
               {
                     return null;
               }
               // A hit means the Stub lives in this process, so calls skip marshalling entirely.
               IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
               if(((iin!=null)&&(iin instanceof IServiceRFID)))
               {
                    return (IServiceRFID)iin;
               }
               return new Stub.Proxy(obj);
        }
        
        @Override
		public IBinder asBinder() 
		{
        	return this;
		}
        
        @Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException 
		{
        	switch (code)
            {
        		case INTERFACE_TRANSACTION:
      	        {
                    // Framework descriptor query, answered without a token check.
                    reply.writeString(DESCRIPTOR);
      	        	return true;
      	        }
      	        case	TRANSACTION_Get_Running: 
	  		  	{
	  		  		// Throws SecurityException if the Parcel carries another interface's token.
	  		  		data.enforceInterface(DESCRIPTOR);
	  		  		boolean result = this.Get_Running(); 
	                reply.writeNoException();
	                reply.writeInt(result ? 1 : 0);
	                return true;
	  		  	}
      	        case	TRANSACTION_Get_Statut: 
	  		  	{
	  		  		data.enforceInterface(DESCRIPTOR);
	  		  		String result = this.Get_Statut();
	                reply.writeNoException();
	                // A null status is written as null and Proxy reads null back.
	                reply.writeString(result);
	                return true;
	  		  	}
      	        case	TRANSACTION_Peut_Lire_Carte: 
	  		  	{
	  		  		data.enforceInterface(DESCRIPTOR);
	  		  		// The call has no arguments and no result, so the reply holds only the
	  		  		// no-exception marker.
	  		  		this.Peut_Lire_Carte();
	                reply.writeNoException();
	                return true;
	  		  	}
      	        default:
                {
                    // Other codes go to Binder, which returns false for codes it does not handle.
                    return super.onTransact(code, data, reply, flags);
                }
            }
		}
    	private static class Proxy implements IServiceRFID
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
			public boolean Get_Running() throws RemoteException {
				
				// Parcels are pooled; the finally block recycles both even when the call throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
		        
				boolean _result;
		        try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 makes the call block until the service replies.
					mRemote.transact(Stub.TRANSACTION_Get_Running, data, reply, 0);
					reply.readException();
					// Any nonzero int reads as true, matching the Stub's 1/0 encoding.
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
			public void Peut_Lire_Carte() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
		        
		        try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_Peut_Lire_Carte, data, reply, 0);
					// Even with no result, reading the status waits for completion and rethrows a
					// failure raised on the other side.
					reply.readException();
		        } finally {
		        	reply.recycle();
		        	data.recycle();
		        }
			}
        }
    }
}
