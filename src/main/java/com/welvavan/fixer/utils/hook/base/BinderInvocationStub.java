package com.welvavan.fixer.utils.hook.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.ShellCallback;

import java.io.FileDescriptor;

/**
 * Binder that stands for a hooked service: queryLocalInterface hands out the proxy interface, so a
 * caller that looks the service up in the ServiceManager cache gets the hooked one; everything
 * else goes to the real binder.
 */
public class BinderInvocationStub extends MethodInvocationStub<IInterface> implements IBinder {
    private final IBinder baseBinder;

    public BinderInvocationStub(IInterface baseInterface) {
        super(baseInterface);
        baseBinder = baseInterface != null ? baseInterface.asBinder() : null;
    }

    @Override
    public String getInterfaceDescriptor() throws RemoteException {
        return baseBinder.getInterfaceDescriptor();
    }

    @Override
    public boolean pingBinder() {
        return baseBinder.pingBinder();
    }

    @Override
    public boolean isBinderAlive() {
        return baseBinder.isBinderAlive();
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return getProxyInterface();
    }

    @Override
    public void dump(FileDescriptor fd, String[] args) throws RemoteException {
        baseBinder.dump(fd, args);
    }

    @Override
    public void dumpAsync(FileDescriptor fd, String[] args) throws RemoteException {
        baseBinder.dumpAsync(fd, args);
    }

    @Override
    public void shellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err, String[] args,
            ShellCallback shellCallback, ResultReceiver resultReceiver) throws RemoteException {
        baseBinder.shellCommand(in, out, err, args, shellCallback, resultReceiver);
    }

    @Override
    public boolean transact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return baseBinder.transact(code, data, reply, flags);
    }

    @Override
    public void linkToDeath(DeathRecipient recipient, int flags) throws RemoteException {
        baseBinder.linkToDeath(recipient, flags);
    }

    @Override
    public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
        return baseBinder.unlinkToDeath(recipient, flags);
    }
}
