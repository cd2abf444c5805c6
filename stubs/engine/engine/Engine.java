// Stand-in for the native game engine: records every call the Java side makes into it and keeps
// what an engine keeps (preference values, web-page properties, the push token, the notch override).
package engine;

import com.belrebex.framework.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Engine {
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                text.append(i > 0 ? ", " : "").append(arg instanceof Object[] ? Arrays.toString((Object[]) arg) : String.valueOf(arg));
            }
            return text.append(')').toString();
        }
    }

    public static final List<Call> calls = new ArrayList<>();
    public static final Map<String, Utilities.VariantData> preferences = new HashMap<>();
    /** Custom-dialog button tags the engine answers keep-open to. */
    public static final Set<String> keepOpenTags = new HashSet<>();
    /** Ids of the dialogs the engine answers keep-open to. */
    public static final Set<Integer> keepOpenDialogs = new HashSet<>();
    public static final Map<String, String> propertyNames = new HashMap<>();
    public static final Map<String, String> propertyValues = new HashMap<>();
    public static String pushToken;
    public static int notchOverride;

    private Engine() {
    }

    public static synchronized void reset() {
        calls.clear();
        preferences.clear();
        keepOpenTags.clear();
        keepOpenDialogs.clear();
        propertyNames.clear();
        propertyValues.clear();
        pushToken = null;
        notchOverride = 0;
    }

    public static synchronized void record(String name, Object... args) {
        calls.add(new Call(name, args));
    }

    /** The calls made to the named entry point, oldest first. */
    public static synchronized List<Call> calls(String name) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls) {
            if (call.name.equals(name)) found.add(call);
        }
        return found;
    }

    /** The arguments of the last call to the named entry point, or null. */
    public static synchronized Object[] last(String name) {
        List<Call> found = calls(name);
        return found.isEmpty() ? null : found.get(found.size() - 1).args;
    }

    static synchronized boolean getBool(String key) {
        Utilities.VariantData value = key != null ? preferences.get(key) : null;
        return value != null && value.getBoolean();
    }

    static synchronized Utilities.VariantData[] getValues(String[] keys) {
        Utilities.VariantData[] values = new Utilities.VariantData[keys.length];
        for (int i = 0; i < keys.length; i++) {
            Utilities.VariantData value = preferences.get(keys[i]);
            values[i] = value != null ? value : new Utilities.VariantData(Utilities.VariantData.TYPE_UNKNOWN);
        }
        return values;
    }

    static synchronized void setValues(String[] keys, Utilities.VariantData[] values) {
        for (int i = 0; i < keys.length; i++) {
            preferences.put(keys[i], values[i]);
        }
    }

    static synchronized boolean resetProperties() {
        propertyNames.clear();
        propertyValues.clear();
        return true;
    }

    static synchronized boolean registerProperty(String key, String group, String propertyName) {
        propertyNames.put(key + "/" + group, propertyName);
        return true;
    }

    static synchronized boolean setProperty(String key, String group, String value) {
        if (!propertyNames.containsKey(key + "/" + group)) return false;
        propertyValues.put(key + "/" + group, value);
        return true;
    }

    static synchronized String getProperty(String key, String group) {
        return propertyValues.get(key + "/" + group);
    }

    /** Downloads the url to the path, blocking; nothing is left at the path when it fails. */
    static void download(String url, String path) {
        File part = new File(path + ".part");
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
            in.transferTo(out);
        } catch (Exception e) {
            part.delete();
            return;
        }
        part.renameTo(new File(path));
    }
}
