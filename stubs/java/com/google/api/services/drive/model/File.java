// Stand-in for the Drive REST client: the File model.
package com.google.api.services.drive.model;

import java.util.List;
import java.util.Map;

public class File {
    /**
     * Fields are public here; the Drive client's File keeps them private behind getters and
     * setters.
     */
    public String id;
    public String name;
    public String mimeType;
    public List<String> parents;
    public Map<String, String> appProperties;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getAppProperties() {
        return appProperties;
    }

    public String getMimeType() {
        return mimeType;
    }

    public File setAppProperties(Map<String, String> value) {
        appProperties = value;
        return this;
    }

    public File setMimeType(String value) {
        mimeType = value;
        return this;
    }

    public File setName(String value) {
        name = value;
        return this;
    }

    public File setParents(List<String> value) {
        parents = value;
        return this;
    }
}
