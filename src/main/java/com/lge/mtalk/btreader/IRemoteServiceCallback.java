/*
 * Defines a Binder callback contract with two one-way notifications, initTTS and completeTTS, each
 * carrying one int. A receiving process subclasses Stub, whose onTransact checks the interface
 * token and calls the matching method with the int read from the parcel. A caller turns an IBinder
 * into this interface through asInterface. Within the same process it gets the Stub object itself;
 * otherwise it gets a Proxy that writes the token and the int and sends them. Both sides must
 * agree on the descriptor and the two transaction codes.
 */
package com.lge.mtalk.btreader;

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
    /**
     * Proxy writes this string as the interface token, and enforceInterface checks it on receipt.
     * If the two sides hold different strings, the receiver throws instead of dispatching.
     */
    private static final String DESCRIPTOR = "com.lge.mtalk.btreader.IRemoteServiceCallback";
    static final int TRANSACTION_completeTTS = 2;
    static final int TRANSACTION_initTTS = 1;

    public Stub()
    {
      // Registering this object lets queryLocalInterface in the same process hand it back
      // directly, so calls skip parceling.
      attachInterface(this, DESCRIPTOR);
    }

    public static IRemoteServiceCallback asInterface(IBinder binder)
    {
      // A null binder yields null rather than a Proxy.
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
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
      // Descriptor queries are answered without a token check, since the request carries no token.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_initTTS:
        data.enforceInterface(DESCRIPTOR);
        // Reads follow the Proxy's write order: the token first, then the int.
        initTTS(data.readInt());
        return true;
      // completeTTS is handled after the switch
      case TRANSACTION_completeTTS:
      }
      // Reached only for completeTTS. A case added below it must return, or it falls into this
      // path.
      data.enforceInterface(DESCRIPTOR);
      completeTTS(data.readInt());
      return true;
    }

    private static class Proxy
      implements IRemoteServiceCallback
    {
      /**
       * The remote end's binder, which is also what asBinder exposes for this side.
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
        // The parcel comes from a pool and is recycled in finally, even when transact throws.
        Parcel parcel = Parcel.obtain();
        try
        {
          parcel.writeInterfaceToken(DESCRIPTOR);
          parcel.writeInt(value);
          // FLAG_ONEWAY: transact returns without waiting, so no reply parcel is used
          // and errors in the receiver never reach this caller.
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
