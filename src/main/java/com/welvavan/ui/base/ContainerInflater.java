/*
 * Wraps every inflated layout in a subclass-supplied container before handing it back. Parsing is
 * done by a second LayoutInflater taken from the same context, and each of the four inflate
 * overloads passes its result to attachToContainer. Subclasses decide the wrapping by implementing
 * createRootGroup and getContainer. Callers receive the group from createRootGroup rather than the
 * view that was inflated.
 */
package com.welvavan.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xmlpull.v1.XmlPullParser;

public abstract class ContainerInflater extends LayoutInflater {
    /**
     * Inflater from LayoutInflater.from(context) that does the actual parsing; this class only
     * post-processes what it returns.
     */
    private LayoutInflater mInflater;

    protected ContainerInflater(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 不支持clone，始终返回null
     */
    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        return null;
    }

    @Override
    public View inflate(XmlPullParser parser, ViewGroup root) {
        View oldContainerRoot = mInflater.inflate(parser, root);
        return attachToContainer(oldContainerRoot);
    }

    @Override
    public View inflate(XmlPullParser parser, ViewGroup root, boolean attachToRoot) {
        View oldContainerRoot = mInflater.inflate(parser, root, attachToRoot);
        return attachToContainer(oldContainerRoot);
    }

    @Override
    public View inflate(int resource, ViewGroup root) {
        View oldContainerRoot = mInflater.inflate(resource, root);
        return attachToContainer(oldContainerRoot);
    }

    @Override
    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        View oldContainerRoot = mInflater.inflate(resource, root, attachToRoot);
        return attachToContainer(oldContainerRoot);
    }

    // 将加载出的视图放入容器，返回外层根布局
    private ViewGroup attachToContainer(View containerRoot) {
        // A null result from the delegate returns null at once, so neither abstract method is
        // called.
        if (containerRoot == null)
            return null;

        // createRootGroup runs before getContainer on every inflation. The inflated view goes into
        // the container, but callers get the wrapper.
        ViewGroup wrapper = createRootGroup();
        ViewGroup container = getContainer();
        container.addView(containerRoot);
        return wrapper;
    }

    abstract ViewGroup createRootGroup();

    abstract ViewGroup getContainer();
}
