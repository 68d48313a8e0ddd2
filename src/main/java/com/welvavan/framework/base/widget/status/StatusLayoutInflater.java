package com.welvavan.framework.base.widget.status;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflater of a status fragment: the first view it inflates (the fragment's root) comes back
 * wrapped in a StatusLayout, so the fragment gets a status area above its content.
 */
public class StatusLayoutInflater extends LayoutInflater {
    private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

    private boolean rootWrapped;

    public StatusLayoutInflater(Context context) {
        super(context);
    }

    private StatusLayoutInflater(LayoutInflater original, Context newContext) {
        super(original, newContext);
        rootWrapped = true;
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        return new StatusLayoutInflater(this, newContext);
    }

    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        for (String prefix : PREFIXES) {
            try {
                View view = createView(name, prefix, attrs);
                if (view != null) {
                    return view;
                }
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        return super.onCreateView(name, attrs);
    }

    @Override
    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        if (rootWrapped || attachToRoot) {
            return super.inflate(resource, root, attachToRoot);
        }
        rootWrapped = true;
        return StatusLayout.wrapFullScreen(super.inflate(resource, root, false));
    }
}
