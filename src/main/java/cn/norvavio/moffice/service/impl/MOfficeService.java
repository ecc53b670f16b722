package cn.norvavio.moffice.service.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.norvavio.base.assertion.Assert;
import cn.norvavio.base.log.Log;
import cn.norvavio.core.runtime.IClassLoaderManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class MOfficeService extends Service
{
	/**
	 * Loaded by name through reflection. It needs a public constructor taking a Service and must
	 * implement ServiceInterface.
	 */
	private static final String ServiceImpl = "cn.norvavio.moffice.service.impl.MOfficeServiceImpl";
    private static final String TAG = null;

    public interface ServiceInterface
	{
		IBinder onBind(Intent intent);
	}

	private ServiceInterface mImpl = null;

	public IBinder onBind( Intent intent )
	{
		// load the implementation lazily on first bind
		if( mImpl == null )
		{
			Constructor<?> Ctor = null;
			IClassLoaderManager classLoader = IClassLoaderManager.getInstance();
			Class<?> ServiceImplClass = null;
			// The dedicated service class loader is tried first, then the class loader of this
			// class.
			if( classLoader != null )
			{
				ClassLoader cl = classLoader.getMoServiceClassLoader();
				Assert.assertNotNull("cl should not be null", cl); //$NON-NLS-1$
				try {
					ServiceImplClass = cl.loadClass(ServiceImpl);
				} catch (ClassNotFoundException e)
				{
					Log.e(TAG, "ClassNotFoundException", e);
				}
			}
			if (ServiceImplClass == null) {
				try {
					ServiceImplClass = Class.forName(ServiceImpl);
				} catch (ClassNotFoundException e) {
				}
			}
			// Found by neither loader: mImpl stays null, as below.
			if (ServiceImplClass == null) {
				return null;
			}
			try {
				Ctor = ServiceImplClass.getConstructor(new Class[]{Service.class});
			} catch (SecurityException e)
			{
				Log.e(TAG, "SecurityException", e);
			} catch (NoSuchMethodException e)
			{
				Log.e(TAG, "NoSuchMethodException", e);
			}

			// If loading or construction fails, mImpl stays null and the next bind tries again.
			if (Ctor == null) {
				return null;
			}

			Object Retobj = null;
			try {
				Retobj = Ctor.newInstance(new Object[]{this});
				if( Retobj != null ) {
					mImpl = (ServiceInterface)Retobj;
				}
			} catch (IllegalArgumentException e)
			{
				Log.e(TAG, "IllegalArgumentException", e);
			} catch (InstantiationException e)
			{
				Log.e(TAG, "InstantiationException", e);
			} catch (IllegalAccessException e)
			{
				Log.e(TAG, "IllegalAccessException", e);
			} catch (InvocationTargetException e)
			{
				Log.e(TAG, "InvocationTargetException", e);
			}
		}
		if( mImpl == null )
		{
			// A null binder means the bind gives the client no interface.
			return null;
		}
		return mImpl.onBind( intent );
	}
}
