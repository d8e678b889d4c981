package jalnora.SIV;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for the printer service (Service/SIV_PrinterService). The descriptor and codes
 * must be identical in caller and service.
 */
public interface IServicePrinter extends IInterface
{
    public boolean Get_Running() throws RemoteException;
    public String Get_Device_Name() throws RemoteException;
    public boolean Print(String strPrint) throws RemoteException;
    
    public static abstract class Stub extends Binder implements IServicePrinter
    {
        private static final String DESCRIPTOR = "jalnora.SIV.IServicePrinter";
        
        static final int TRANSACTION_Get_Running = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_Get_Device_Name = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_Print = (IBinder.FIRST_CALL_TRANSACTION + 2);
        
        public Stub()
        {
        	this.attachInterface(this, DESCRIPTOR);
        }
        
        public static IServicePrinter asInterface(IBinder obj)
        {
               if((obj==null))
               {
                     return null;
               }
               IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
               if(((iin!=null)&&(iin instanceof IServicePrinter)))
               {
                    return (IServicePrinter)iin;
               }
               return new IServicePrinter.Stub.Proxy(obj);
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
                    reply.writeString(DESCRIPTOR);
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
      	        case	TRANSACTION_Get_Device_Name: 
	  		  	{
	  		  		data.enforceInterface(DESCRIPTOR);
	  		  	    String result = this.Get_Device_Name();
	                reply.writeNoException();
	                reply.writeString(result);
	                return true;
	  		  	}
      	        case	TRANSACTION_Print: 
	  		  	{
	  		  		data.enforceInterface(DESCRIPTOR);
	  		  		String param0 = data.readString(); 
	  		  		boolean result = this.Print(param0);
	                reply.writeNoException();
	                reply.writeInt(result ? 1 : 0);
	                return true;
	  		  	}
      	        default:
                {
                    return super.onTransact(code, data, reply, flags);
                }
            }
		}
    	
    	private static class Proxy implements IServicePrinter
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
			public boolean Print(String strPrint) throws RemoteException {
				
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
		        
				boolean _result;
		        try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(strPrint);
					mRemote.transact(Stub.TRANSACTION_Print, data, reply, 0);
					reply.readException();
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
