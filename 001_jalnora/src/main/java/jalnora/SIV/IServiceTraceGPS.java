/*
 * Declares a Binder contract with a single query, Get_Running, which reports a boolean. Stub
 * answers it in onTransact by writing a no-exception marker followed by 1 or 0. Proxy sends the
 * interface token, blocks in transact, then reads the marker and the int back, turning any nonzero
 * value into true. asInterface hands out the local Stub inside one process and a Proxy otherwise.
 */
package jalnora.SIV;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceTraceGPS extends IInterface
{
    public boolean Get_Running() throws RemoteException;

    public static abstract class Stub extends Binder implements IServiceTraceGPS
    {
        private static final String DESCRIPTOR = "jalnora.SIV.IServiceTraceGPS";
        
        /**
         * Proxy and Stub both use this code, so they must stay equal for the call to be
         * dispatched.
         */
        static final int TRANSACTION_Get_Running = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub()
        {
        	// Attaching under DESCRIPTOR is what lets queryLocalInterface in asInterface find this
        	// object within the same process.
        	this.attachInterface(this, DESCRIPTOR);
        }
        
        public static IServiceTraceGPS asInterface(IBinder obj)
        {
               // A null binder gives null, so callers must check before use.
               if((obj==null))
               {
                     return null;
               }
               IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
               if(((iin!=null)&&(iin instanceof IServiceTraceGPS)))
               {
                    return (IServiceTraceGPS)iin;
               }
               // A binder from another process is wrapped, so each call is marshalled through
               // Parcels.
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
                    // Framework descriptor query, answered without checking a token.
                    reply.writeString(DESCRIPTOR);
      	        	return true;
      	        }
      	        case	TRANSACTION_Get_Running: 
	  		  	{
	  		  		// Throws SecurityException when the token written by Proxy does not match
	  		  		// DESCRIPTOR.
	  		  		data.enforceInterface(DESCRIPTOR);
	  		  		boolean result = this.Get_Running(); 
	                // Written before the result because Proxy reads the exception status first.
	                reply.writeNoException();
	                reply.writeInt(result ? 1 : 0);
	                return true;
	  		  	}
      	        default:
                {
                    // Unknown codes go to Binder, which returns false for codes it does not
                    // handle.
                    return super.onTransact(code, data, reply, flags);
                }
            }
		}
    	private static class Proxy implements IServiceTraceGPS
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
				
				// Both parcels come from a pool and are recycled in finally even if the call
				// fails.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
		        
				boolean _result;
		        try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 makes this a blocking call that waits for the reply.
					mRemote.transact(Stub.TRANSACTION_Get_Running, data, reply, 0);
					reply.readException();
					// Rethrows a remote exception first, then turns 0 into false and any other
					// value into true.
					_result = (0 != reply.readInt());
		        } finally {
		        	reply.recycle();
		        	data.recycle();
		        }
				return _result;
			}
        }
    }
}
