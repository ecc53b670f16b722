/*
 * Stand-in for cn.norvavio.core.runtime.Platform of the office engine (a host program that
 * MOfficePrintActivity talks to), which can't be had here. Plain stand-in: the resource manager
 * answers a string name from the app's own strings (res/values/stubs.xml holds the engine's), or
 * with the name itself when the app has no such string.
 */
package cn.norvavio.core.runtime;

import android.content.Context;

import com.lenovo.vop.VOPApplication;

public class Platform {

    private static final ResourceManager sResourceManager = new ResourceManager();

    public static ResourceManager getResourceManager() {
        return sResourceManager;
    }

    public static class ResourceManager {
        public String getString(String name) {
            Context context = VOPApplication.getInst();
            int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
            return id == 0 ? name : context.getString(id);
        }
    }
}
