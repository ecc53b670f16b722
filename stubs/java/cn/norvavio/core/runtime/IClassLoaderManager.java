/*
 * Stand-in for cn.norvavio.core.runtime.IClassLoaderManager of the office engine (a host program
 * that MOfficeService talks to), which can't be had here. Plain stand-in: with no engine present,
 * the service class loader is the app's own.
 */
package cn.norvavio.core.runtime;

public abstract class IClassLoaderManager {

    private static IClassLoaderManager sInstance = new IClassLoaderManager() {
        @Override
        public ClassLoader getMoServiceClassLoader() {
            return IClassLoaderManager.class.getClassLoader();
        }
    };

    public static IClassLoaderManager getInstance() {
        return sInstance;
    }

    public abstract ClassLoader getMoServiceClassLoader();
}
