// Stand-in for the Drive REST client: the File model.
package c.d.b.b.a.c;

import java.util.List;
import java.util.Map;

public class a_2 {
    public String id;
    public String name;
    public String mimeType;
    public List<String> parents;
    public Map<String, String> appProperties;

    /** getId */
    public String j() {
        return id;
    }

    /** getName */
    public String k() {
        return name;
    }

    /** getAppProperties */
    public Map<String, String> i() {
        return appProperties;
    }

    /** getMimeType */
    public String g() {
        return mimeType;
    }

    /** setAppProperties */
    public a_2 l(Map<String, String> value) {
        appProperties = value;
        return this;
    }

    /** setMimeType */
    public a_2 m(String value) {
        mimeType = value;
        return this;
    }

    /** setName */
    public a_2 n(String value) {
        name = value;
        return this;
    }

    /** setParents */
    public a_2 o(List<String> value) {
        parents = value;
        return this;
    }
}
