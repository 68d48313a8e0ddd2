package com.welvavan.ui.h5game;

import android.app.Activity;
import android.util.SparseArray;

import com.welvavan.h5.jsbridge.JsHandler;
import com.welvavan.h5.jsbridge.ResponseCallback;
import com.welvavan.utils.jsbridge.JsCallback;
import com.welvavan.utils.jsbridge.JsProcessor;
import com.welvavan.utils.jsbridge.factory.DefaultProcessorFactory;
import com.welvavan.utils.jsbridge.registry.ProcessorRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * The bridge handlers every H5 page gets: the app's standard page actions (ProcessorRegistry),
 * each under its ActionCodes value as the handler name. The map is new on each call, so a page
 * can add or replace handlers.
 */
public class DefaultHandlers {

    public static Map<String, JsHandler> create(Activity activity) {
        SparseArray<JsProcessor> processors = ProcessorRegistry.createProcessors(new DefaultProcessorFactory(activity));
        Map<String, JsHandler> handlers = new HashMap<>();
        for (int i = 0; i < processors.size(); i++) {
            final JsProcessor processor = processors.valueAt(i);
            if (processor != null) {
                handlers.put(String.valueOf(processors.keyAt(i)), new JsHandler() {
                    @Override
                    public void handle(String data, final ResponseCallback function) {
                        processor.handle(data, new JsCallback(null, null) {
                            @Override
                            public void callback(String answer) {
                                if (function != null) {
                                    function.respond(answer);
                                }
                            }
                        });
                    }
                });
            }
        }
        return handlers;
    }
}
