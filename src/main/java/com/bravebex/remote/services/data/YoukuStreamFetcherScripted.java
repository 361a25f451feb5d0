/*
 * Gets Youku streams by running a loaded script instead of calling the API itself. The script text
 * is fetched from IRemoteScriptLoader under "youku" on every call and run with the video id. The
 * result goes through YoukuStreamFetcherV1.parseStreams, so scripted and direct answers are
 * filtered and sorted the same way.
 */
package com.bravebex.remote.services.data;

import com.bravebex.dynamicengine.DynamicScriptEngine2;
import com.bravebex.dynamicengine.ScriptExecutionResult;
import com.bravebex.dynamicengine.SuccessExecutionResult;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.remote.IRemoteScriptLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Runs the "youku" script with {"videoId"}. The script returns {title, streams: [{url, width,
 * height}]}. Returns null when the script fails.
 */
public class YoukuStreamFetcherScripted extends YoukuStreamFetcher {
    private final DynamicScriptEngine2 scriptEngine;
    private final IRemoteScriptLoader scriptLoader;

    public YoukuStreamFetcherScripted(DynamicScriptEngine2 scriptEngine, IRemoteScriptLoader scriptLoader) {
        this.scriptEngine = scriptEngine;
        this.scriptLoader = scriptLoader;
    }

    @Override
    public List<VideoItem> getStreams(String videoSchemeId) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("videoId", videoSchemeId);
        ScriptExecutionResult result = scriptEngine.executeDynamicScript(scriptLoader.getScriptForSource("youku"), parameters);
        // Any result other than success gives null rather than an exception, whereas V1 throws;
        // callers must check for null.
        if (!(result instanceof SuccessExecutionResult)) {
            FdLog.e(TAG, "youku script failed");
            return null;
        }
        // parseStreams drops entries without a url and sorts the rest; an empty list is returned
        // as it is, not treated as an error.
        return YoukuStreamFetcherV1.parseStreams(((SuccessExecutionResult) result).getResultContext());
    }
}
