/*
 * Declares a Binder contract with two queries, a running flag and a device name, and two writes
 * that take a message string and report a boolean. Stub decodes each incoming transaction by its
 * code and calls the subclass's method. Proxy packs the interface token and arguments into a
 * Parcel, makes a blocking transact call, and unpacks the exception status and the result.
 * asInterface returns the local object within one process and a Proxy otherwise.
 */
package jalnora.SIV;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceMeter extends IInterface
{
    public boolean Get_Running() throws RemoteException;
    public String Get_Device_Name() throws RemoteException;
    public boolean Write_Hex(String msg) throws RemoteException;
    public boolean Write_Hex_TypeRetour(String msg,int typeReponse) throws RemoteException;
    
    public static abstract class Stub extends Binder implements IServiceMeter
    {
        private static final String DESCRIPTOR = "jalnora.SIV.IServiceMeter";
        
        /**
         * Proxy and Stub must use the same numbers. Write_Hex_TypeRetour is FIRST_CALL_TRANSACTION
         * + 3, and swapping two codes would route calls to the wrong method and misread their
         * arguments.
         */
        static final int TRANSACTION_Get_Running = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_Get_Device_Name = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_Write_Hex = (IBinder.FIRST_CALL_TRANSACTION+2);
        static final int TRANSACTION_Write_Hex_TypeRetour = (IBinder.FIRST_CALL_TRANSACTION+3);
        
        public Stub()
        {
        	this.attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * Same lookup as the other service interfaces: a null binder gives null, a Stub in this
         * process is returned directly, and anything else is wrapped in a Proxy.
         */
        public static IServiceMeter asInterface(IBinder obj)
        {
               if((obj==null))
               {
                     return null;
               }
               IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
               if(((iin!=null)&&(iin instanceof IServiceMeter)))
               {
                    return (IServiceMeter)iin;
               }
               return new IServiceMeter.Stub.Proxy(obj);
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
                    // Answers the framework's descriptor query without checking a token.
                    reply.writeString(DESCRIPTOR);
      	        	return true;
      	        }
      	        case	TRANSACTION_Get_Running: 
	  		  	{
	  		  		// Rejects a Parcel whose token does not match DESCRIPTOR by throwing
	  		  		// SecurityException.
	  		  		data.enforceInterface(DESCRIPTOR);
	  		  		boolean result = this.Get_Running(); 
	                reply.writeNoException();
	                reply.writeInt(result ? 1 : 0);
	                return true;
	  		  	}
      	        case	TRANSACTION_Get_Device_Name: 
	  		  	{
	  		  		data.enforceInterface(DESCRIPTOR);
	  		  	    String result = this.Get_Device_Name();
	                reply.writeNoException();
	                // A null device name is written as null and read back as null by Proxy.
	                reply.writeString(result);
	                return true;
	  		  	}
      	        case	TRANSACTION_Write_Hex: 
	  		  	{
	  		  		data.enforceInterface(DESCRIPTOR);
	  		  		String param0 = data.readString(); 
	  		  		boolean result = this.Write_Hex(param0);
	                reply.writeNoException();
	                reply.writeInt(result ? 1 : 0);
	                return true;
	  		  	}
      	      case	TRANSACTION_Write_Hex_TypeRetour: 
	  		  	{
	  		  		data.enforceInterface(DESCRIPTOR);
	  		  		// The string must be read before the int because Proxy writes msg first and
	  		  		// typeReponse second; reversing either side misreads both values.
	  		  		String param0 = data.readString(); 
	  		  	  	int param1 = data.readInt(); 
	  		  		boolean result = this.Write_Hex_TypeRetour(param0,param1);
	                reply.writeNoException();
	                reply.writeInt(result ? 1 : 0);
	                return true;
	  		  	}
      	        default:
                {
                    // Codes not listed here fall through to Binder, which handles framework
                    // transactions and otherwise returns false.
                    return super.onTransact(code, data, reply, flags);
                }
            }
		}
    	private static class Proxy implements IServiceMeter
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
				
				// Pooled parcels are recycled in finally, so a RemoteException from transact does
				// not leave them unreturned.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
		        
				boolean _result;
		        try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 blocks the calling thread until the service has replied.
					mRemote.transact(Stub.TRANSACTION_Get_Running, data, reply, 0);
					// Rethrows any exception the Stub recorded, so a failed call never yields a
					// result.
					reply.readException();
					_result = (0 != reply.readInt());
		        } finally {
		        	reply.recycle();
		        	data.recycle();
		        }
				return _result;
			}
			
			@Override
			public String Get_Device_Name() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
		        
				String _result;
		        try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_Get_Device_Name, data, reply, 0);
					reply.readException();
					_result = reply.readString();
		        } finally {
		        	reply.recycle();
		        	data.recycle();
		        }
				return _result;
			}
			
			@Override
			public boolean Write_Hex(String msg) throws RemoteException {
				
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
		        
				boolean _result;
		        try {
					data.writeInterfaceToken(DESCRIPTOR);
					// msg may be null; writeString records it as null and the Stub reads null
					// back.
					data.writeString(msg);
					mRemote.transact(Stub.TRANSACTION_Write_Hex, data, reply, 0);
					reply.readException();
					_result = (0 != reply.readInt());
		        } finally {
		        	reply.recycle();
		        	data.recycle();
		        }
				return _result;
			}
			
			@Override
			public boolean Write_Hex_TypeRetour(String msg, int typeReponse) throws RemoteException {
				
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
		        
				boolean _result;
		        try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(msg);
					// Written after msg, which is the order onTransact reads them in.
					data.writeInt(typeReponse);
					mRemote.transact(Stub.TRANSACTION_Write_Hex_TypeRetour, data, reply, 0);
					reply.readException();
					// Nonzero means true, the reverse of the Stub's 1/0 encoding.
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
