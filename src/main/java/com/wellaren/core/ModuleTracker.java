package com.wellaren.core;

import java.util.HashMap;
import java.util.Map;

// Counts how often each module, by its guid, is shown.
public final class ModuleTracker {
    public final Map<String, Integer> counts = new HashMap<String, Integer>();

    public void track(String guid) {
        counts.merge(guid, 1, Integer::sum);
    }
}
