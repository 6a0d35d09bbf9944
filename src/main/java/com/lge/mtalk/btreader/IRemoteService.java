package com.lge.mtalk.btreader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The older engine service's interface, as lg.speech.tts.LGSFTextToSpeech calls it. Every call is
 * two-way: the reply carries the service's exception, if any, and then the result.
 */
public abstract interface IRemoteService
  extends IInterface
{
  public abstract void registerCallback(IRemoteServiceCallback callback) throws RemoteException;
  public abstract void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException;
  public abstract int setSpeechProgress(boolean flag) throws RemoteException;
  public abstract int setSpeechRate(float rate) throws RemoteException;
  public abstract float getSpeechRate() throws RemoteException;
  public abstract int setVoiceActor(int voiceActor) throws RemoteException;
  public abstract int getVoiceActor() throws RemoteException;
  public abstract int setLanguage(String language, String country) throws RemoteException;
  public abstract String getLanguage() throws RemoteException;
  public abstract int getNumberOfAvailableLanguage() throws RemoteException;
  public abstract String getLanguageFromIndex(int index) throws RemoteException;
  public abstract int speak(String text) throws RemoteException;
  public abstract int stop() throws RemoteException;
  public abstract int getPlayState() throws RemoteException;

  public static abstract class Stub
    extends Binder
    implements IRemoteService
  {
    private static final String DESCRIPTOR = "com.lge.mtalk.btreader.IRemoteService";
    /**
     * The codes follow the order of the methods above; Proxy passes the same ones.
     */
    static final int TRANSACTION_registerCallback = 1;
    static final int TRANSACTION_unregisterCallback = 2;
    static final int TRANSACTION_setSpeechProgress = 3;
    static final int TRANSACTION_setSpeechRate = 4;
    static final int TRANSACTION_getSpeechRate = 5;
    static final int TRANSACTION_setVoiceActor = 6;
    static final int TRANSACTION_getVoiceActor = 7;
    static final int TRANSACTION_setLanguage = 8;
    static final int TRANSACTION_getLanguage = 9;
    static final int TRANSACTION_getNumberOfAvailableLanguage = 10;
    static final int TRANSACTION_getLanguageFromIndex = 11;
    static final int TRANSACTION_speak = 12;
    static final int TRANSACTION_stop = 13;
    static final int TRANSACTION_getPlayState = 14;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Null gives null; a binder of this process gives its local object, any other a Proxy.
     */
    public static IRemoteService asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof IRemoteService)))
        return (IRemoteService)localInterface;
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      if (code == INTERFACE_TRANSACTION)
      {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      if (code < TRANSACTION_registerCallback || code > TRANSACTION_getPlayState)
        return super.onTransact(code, data, reply, flags);
      data.enforceInterface(DESCRIPTOR);
      switch (code)
      {
      case TRANSACTION_registerCallback:
        registerCallback(IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_unregisterCallback:
        unregisterCallback(IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_getSpeechRate:
        float rate = getSpeechRate();
        reply.writeNoException();
        reply.writeFloat(rate);
        return true;
      case TRANSACTION_getLanguage:
      case TRANSACTION_getLanguageFromIndex:
        String language = code == TRANSACTION_getLanguage ? getLanguage() : getLanguageFromIndex(data.readInt());
        reply.writeNoException();
        reply.writeString(language);
        return true;
      }
      int result;
      switch (code)
      {
      case TRANSACTION_setSpeechProgress: result = setSpeechProgress(data.readInt() != 0); break;
      case TRANSACTION_setSpeechRate: result = setSpeechRate(data.readFloat()); break;
      case TRANSACTION_setVoiceActor: result = setVoiceActor(data.readInt()); break;
      case TRANSACTION_getVoiceActor: result = getVoiceActor(); break;
      case TRANSACTION_setLanguage: result = setLanguage(data.readString(), data.readString()); break;
      case TRANSACTION_getNumberOfAvailableLanguage: result = getNumberOfAvailableLanguage(); break;
      case TRANSACTION_speak: result = speak(data.readString()); break;
      case TRANSACTION_stop: result = stop(); break;
      default: result = getPlayState(); break;
      }
      reply.writeNoException();
      reply.writeInt(result);
      return true;
    }

    private static class Proxy
      implements IRemoteService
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

      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }

      /**
       * Writes the arguments in order (a flag as 1 or 0, a callback as its binder) and returns the
       * reply after its exception has been read; the caller reads the result and recycles it.
       */
      private Parcel call(int code, Object... args) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          for (Object arg : args)
          {
            if (arg instanceof Integer)
              data.writeInt((Integer) arg);
            else if (arg instanceof Boolean)
              data.writeInt((Boolean) arg ? 1 : 0);
            else if (arg instanceof Float)
              data.writeFloat((Float) arg);
            else if (arg instanceof IInterface)
              data.writeStrongBinder(((IInterface) arg).asBinder());
            else
              data.writeString((String) arg);
          }
          this.mRemote.transact(code, data, reply, 0);
          reply.readException();
          return reply;
        }
        catch (RemoteException e)
        {
          reply.recycle();
          throw e;
        }
        finally
        {
          data.recycle();
        }
      }

      private int callInt(int code, Object... args) throws RemoteException
      {
        Parcel reply = call(code, args);
        try
        {
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
        }
      }

      private String callString(int code, Object... args) throws RemoteException
      {
        Parcel reply = call(code, args);
        try
        {
          return reply.readString();
        }
        finally
        {
          reply.recycle();
        }
      }

      public void registerCallback(IRemoteServiceCallback callback) throws RemoteException
      {
        call(TRANSACTION_registerCallback, callback).recycle();
      }

      public void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException
      {
        call(TRANSACTION_unregisterCallback, callback).recycle();
      }

      public int setSpeechProgress(boolean flag) throws RemoteException
      {
        return callInt(TRANSACTION_setSpeechProgress, flag);
      }

      public int setSpeechRate(float rate) throws RemoteException
      {
        return callInt(TRANSACTION_setSpeechRate, rate);
      }

      public float getSpeechRate() throws RemoteException
      {
        Parcel reply = call(TRANSACTION_getSpeechRate);
        try
        {
          return reply.readFloat();
        }
        finally
        {
          reply.recycle();
        }
      }

      public int setVoiceActor(int voiceActor) throws RemoteException
      {
        return callInt(TRANSACTION_setVoiceActor, voiceActor);
      }

      public int getVoiceActor() throws RemoteException
      {
        return callInt(TRANSACTION_getVoiceActor);
      }

      public int setLanguage(String language, String country) throws RemoteException
      {
        return callInt(TRANSACTION_setLanguage, language, country);
      }

      public String getLanguage() throws RemoteException
      {
        return callString(TRANSACTION_getLanguage);
      }

      public int getNumberOfAvailableLanguage() throws RemoteException
      {
        return callInt(TRANSACTION_getNumberOfAvailableLanguage);
      }

      public String getLanguageFromIndex(int index) throws RemoteException
      {
        return callString(TRANSACTION_getLanguageFromIndex, index);
      }

      public int speak(String text) throws RemoteException
      {
        return callInt(TRANSACTION_speak, text);
      }

      public int stop() throws RemoteException
      {
        return callInt(TRANSACTION_stop);
      }

      public int getPlayState() throws RemoteException
      {
        return callInt(TRANSACTION_getPlayState);
      }
    }
  }
}
