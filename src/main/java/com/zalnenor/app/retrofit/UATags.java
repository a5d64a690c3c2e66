package com.zalnenor.app.retrofit;

import java.util.Set;

/**
 * Saved with Gson as {"tags":[...]} in the application preferences, so the field name is the
 * JSON key; renaming it loses the saved selection.
 */
public class UATags {

    private Set<String> tags;

    public UATags(Set<String> tags) {
        this.tags = tags;
    }

    public Set<String> getTags() {
        return tags;
    }
}
