/*
 * Declares a Binder callback with two one-way int notifications, initTTS (code 1) and completeTTS
 * (code 2). A receiving service subclasses Stub, and its onTransact verifies the token and calls
 * the method that matches the code. A caller obtains the interface from an IBinder through
 * asInterface. Callers in the same process get the Stub directly; others get a Proxy that parcels
 * the token and value and sends them without waiting. The descriptor and codes must be identical
 * in the sending and receiving builds.
 */
package com.lge.mtalk.sfbttts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IRemoteServiceCallback
  extends IInterface
{
  public abstract void completeTTS(int value)
    throws RemoteException;
  
  public abstract void initTTS(int value)
    throws RemoteException;

  public static abstract class Stub
    extends Binder
    implements IRemoteServiceCallback
  {
    private static final String DESCRIPTOR = "com.lge.mtalk.sfbttts.IRemoteServiceCallback";
    /**
     * These codes identify the method on the wire, so changing one breaks peers built with the old
     * value.
     */
    static final int TRANSACTION_completeTTS = 2;
    static final int TRANSACTION_initTTS = 1;

    public Stub()
    {
      // attachInterface lets asInterface find this instance locally instead of building a Proxy.
      attachInterface(this, DESCRIPTOR);
    }

    public static IRemoteServiceCallback asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      // The instanceof check guards against a different class registered under the same
      // descriptor.
      if ((localInterface != null) && ((localInterface instanceof IRemoteServiceCallback)))
        return (IRemoteServiceCallback)localInterface;
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // This answers the framework's descriptor query, so no token is enforced here.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_initTTS:
        data.enforceInterface(DESCRIPTOR);
        initTTS(data.readInt());
        return true;
      // completeTTS is handled after the switch
      case TRANSACTION_completeTTS:
      }
      // Only completeTTS arrives here. Any case added after it needs its own return.
      data.enforceInterface(DESCRIPTOR);
      completeTTS(data.readInt());
      return true;
    }
    
    private static class Proxy
    implements IRemoteServiceCallback
    {
      /**
       * The remote binder is held for the Proxy's lifetime and returned by asBinder.
       */
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public void completeTTS(int value)
      throws RemoteException
      {
        Parcel parcel = Parcel.obtain();
        try
        {
          parcel.writeInterfaceToken(DESCRIPTOR);
          parcel.writeInt(value);
          // One-way call: no reply parcel, no waiting, and the receiver's exceptions are
          // not returned.
          this.mRemote.transact(TRANSACTION_completeTTS, parcel, null, IBinder.FLAG_ONEWAY);
        }
        finally
        {
          parcel.recycle();
        }
      }
      
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      
      public void initTTS(int value)
      throws RemoteException
      {
        // The parcel is taken from the pool and always returned in finally, including when
        // transact fails.
        Parcel parcel = Parcel.obtain();
        try
        {
          parcel.writeInterfaceToken(DESCRIPTOR);
          parcel.writeInt(value);
          this.mRemote.transact(TRANSACTION_initTTS, parcel, null, IBinder.FLAG_ONEWAY);
        }
        finally
        {
          parcel.recycle();
        }
      }
    }
  }
}
