package com.lge.mtalk.btreader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface with two one-way calls, each carrying one int. Both processes must use the
 * same descriptor string and transaction codes.
 */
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
    private static final String DESCRIPTOR = "com.lge.mtalk.btreader.IRemoteServiceCallback";
    /**
     * Must match the codes Proxy passes to transact: 1 for initTTS, 2 for completeTTS.
     */
    static final int TRANSACTION_completeTTS = 2;
    static final int TRANSACTION_initTTS = 1;

    public Stub()
    {
      attachInterface(this, "com.lge.mtalk.btreader.IRemoteServiceCallback");
    }

    /**
     * Null gives null. A binder from this process returns its local object, so calls skip
     * parceling; any other binder is wrapped in a Proxy.
     */
    public static IRemoteServiceCallback asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("com.lge.mtalk.btreader.IRemoteServiceCallback");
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
      // IBinder.INTERFACE_TRANSACTION: report the interface descriptor
      case 1598968902:
        reply.writeString("com.lge.mtalk.btreader.IRemoteServiceCallback");
        return true;
      case 1:
        // Throws if the caller's interface token names another descriptor.
        data.enforceInterface("com.lge.mtalk.btreader.IRemoteServiceCallback");
        int initValue = data.readInt();
        initTTS(initValue);
        return true;
      // completeTTS is handled after the switch
      case 2:
      }
      // Reached only for code 2. A case added below case 2 must return, or it falls into this
      // path.
      data.enforceInterface("com.lge.mtalk.btreader.IRemoteServiceCallback");
      int completeValue = data.readInt();
      completeTTS(completeValue);
      return true;
    }

    private static class Proxy
      implements IRemoteServiceCallback
    {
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
          parcel.writeInterfaceToken("com.lge.mtalk.btreader.IRemoteServiceCallback");
          parcel.writeInt(value);
          // Flag 1 is FLAG_ONEWAY: transact returns without waiting, so no reply parcel is used
          // and errors in the receiver never reach this caller.
          this.mRemote.transact(2, parcel, null, 1);
          return;
        }
        finally
        {
          // Runs even when transact throws, so the pooled parcel is always returned.
          parcel.recycle();
        }
      }

      public String getInterfaceDescriptor()
      {
        return "com.lge.mtalk.btreader.IRemoteServiceCallback";
      }

      public void initTTS(int value)
        throws RemoteException
      {
        Parcel parcel = Parcel.obtain();
        try
        {
          parcel.writeInterfaceToken("com.lge.mtalk.btreader.IRemoteServiceCallback");
          parcel.writeInt(value);
          this.mRemote.transact(1, parcel, null, 1);
          return;
        }
        finally
        {
          parcel.recycle();
        }
      }
    }
  }
}
