/*
 * Implements the resource component interface without any resource handling. Every download,
 * lookup, path, registration and init method checks its non-null parameters, then throws
 * kotlin.NotImplementedError, so a caller gets an Error instead of a result or a callback. Only
 * the bitmap pool getter and setter complete normally; they forward to the interface's default
 * bodies through DefaultImpls. The class holds no fields, so instances are interchangeable and the
 * order of calls changes nothing.
 */
package com.calnonex.component.base.empty_component;

import android.content.Context;
import android.util.Pair;

import com.calnonex.component.base.bmppool.UFBitmapPool;
import com.calnonex.component.base.component.res.IDownloadCallback;
import com.calnonex.component.base.component.res.IMultiDownloadCallback;
import com.calnonex.component.base.component.res.IResComponent;
import com.calnonex.component.base.component.res.IResConfig;
import com.calnonex.component.base.component.res.LocalResource;
import app.resource.tree2.ResourceGroup;
import com.calnonex.component.base.component.res.news.Category;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.NotImplementedError;

import kotlin.Unit;

/**
 * NotImplementedError extends Error rather than Exception, so a catch of Exception around any of
 * these calls does not intercept it.
 */
public final class EmptyResComponent implements IResComponent {


    /**
     * The checks run in parameter order, so if url and context are both null the failure names
     * url. callback is not checked, and a null callback leads to the same throw.
     */
    @Override
    public void downloadRes(String url, Context context, String resName, int resType, IDownloadCallback callback) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(resName, "resName");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * Only context and resourceMap are checked. An empty map passes its check and still reaches
     * the throw, and callback is never invoked.
     */
    @Override
    public void requestMultieRemoteRes(Context context, int resType, Map<String, Pair<Integer, String>> resourceMap, IMultiDownloadCallback callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(resourceMap, "resourceMap");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * Neither init overload records host or config, so calling init has no effect on what any
     * later method does.
     */
    @Override
    public void init(Context context, String host, IResConfig config) {
       Intrinsics.checkNotNullParameter(context, "context");
       Intrinsics.checkNotNullParameter(host, "host");
       Intrinsics.checkNotNullParameter(config, "config");
       throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void init(Context context, String host) {
       Intrinsics.checkNotNullParameter(context, "context");
       Intrinsics.checkNotNullParameter(host, "host");
       throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * With no parameters to check, this throws on every call; no IResConfig can be obtained from
     * this class.
     */
    @Override
    public IResConfig getConfig() {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void registerLocalResource(Context context, int resType, String rootPath) {
       Intrinsics.checkNotNullParameter(context, "context");
       Intrinsics.checkNotNullParameter(rootPath, "rootPath");
       throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * resType is a primitive int, so there is nothing to check; every value, including 0 or a
     * negative one, reaches the throw.
     */
    @Override
    public List<LocalResource> getLocalResourceList(int resType) {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public LocalResource getLocalResource(int resType, String resName) {
        Intrinsics.checkNotNullParameter(resName, "resName");
       throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public List<String> getRemoteResGroupList(int resType) {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * onError and onSuccess are not checked and are never called. The failure arrives
     * synchronously as a thrown Error rather than through onError.
     */
    @Override
    public void getRemoteResGroupList(Context context, int resType, int groupId, String country, Function1<? super String, Unit> onError, Function1<? super List<ResourceGroup>, Unit> onSuccess) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(country, "country");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * An empty resTypeIds list passes the null check and still throws, just as a single type does.
     */
    @Override
    public void getRemoteResGroupList(Context context, ArrayList<Integer> resTypeIds, int groupId, String country, Function1<? super String, Unit> onError, Function1<? super List<ResourceGroup>, Unit> onSuccess) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(resTypeIds, "resTypeIds");
        Intrinsics.checkNotNullParameter(country, "country");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * extra and callback are unchecked, so only a null context or resName can fail before the
     * throw.
     */
    @Override
    public void requestRemoteRes(Context context, String resName, int resType, int groupId, String extra, IDownloadCallback callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(resName, "resName");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * None of the path getters returns a value, not even null; each one ends in the throw after
     * its checks.
     */
    @Override
    public String getLocalResPath(Context context, int resType, String resName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(resName, "resName");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public String getLocalResGroupJsonPath(int resType, String fileName) {
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public String getRemoteResPath(Context context, int resType, String resName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(resName, "resName");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * Only context is checked here. Both callbacks may be null, and neither is ever called.
     */
    @Override
    public void getRemoteResCategoryGroupList(Context context, int resType, int groupId, Function1<? super String, Unit> onError, Function1<? super List<Category>, Unit> onSuccess) {
        Intrinsics.checkNotNullParameter(context, "context");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public String getRemoteFontPath(Context context, int resType, String fontName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(fontName, "fontName");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * Both root path setters validate the path but never store it, so later path lookups are
     * unaffected.
     */
    @Override
    public void setDownloadRootPath(String rootPath) {
        Intrinsics.checkNotNullParameter(rootPath, "rootPath");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void setLocalRootPath(String rootPath) {
        Intrinsics.checkNotNullParameter(rootPath, "rootPath");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * This yields no boolean, so a caller that needs true or false to decide on a download must
     * handle the Error.
     */
    @Override
    public boolean isUpdateRes(Context context, String downloadUrl, int resType, String resName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(downloadUrl, "downloadUrl");
        Intrinsics.checkNotNullParameter(resName, "resName");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * This runs the same three checks in the same order as downloadRes, then throws.
     */
    @Override
    public void downloadResLimited(String url, Context context, String resName, int resType, IDownloadCallback callback) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(resName, "resName");
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    /**
     * These are the only members that return normally. They pass this as the receiver to the
     * interface default bodies that Kotlin compiles into DefaultImpls, so pool behaviour is
     * whatever that interface defines.
     */
    @Override
    public UFBitmapPool getBmpPool() {
        return IResComponent.DefaultImpls.getBmpPool(this);
    }

    @Override
    public void setBmpPool(UFBitmapPool pool) {
        IResComponent.DefaultImpls.setBmpPool(this, pool);
    }

}
