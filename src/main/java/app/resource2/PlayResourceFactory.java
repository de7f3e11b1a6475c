/*
 * Factory registered under type "play" with priority 15 and no fallback name; it produces a
 * DataResourceGroup from a ResourceContext.
 */
package app.resource2;

import android.util.Log;

import app.sink.TreeMarker;
import app.marker.ResourceContext;

import app.log.LogDispatcher;

/**
 * Data资源加载
 */
public final class PlayResourceFactory extends factory.BaseResourceFactory<DataResourceGroup> implements TreeMarker {
    @Override
    public DataResourceGroup createResourceGroup(ResourceContext rc) {
        // Any construction failure is logged with its stack trace and turned into a null result,
        // so callers must handle null instead of an exception.
        try{
            return new DataResourceGroup(rc);
        } catch (Exception e){
            LogDispatcher.warn("1718test" , "createResourceGroup: err == "+ Log.getStackTraceString(e));
            return null;
        }
    }

    @Override
    public int getPriority() {
        return 15;
    }

    @Override
    public String getType() {
        return "play";
    }

    @Override
    public String getFallbackName() {
        return null;
    }
}
