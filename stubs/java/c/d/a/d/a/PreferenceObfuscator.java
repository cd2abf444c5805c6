// Stand-in for the licensing library: PreferenceObfuscator, preferences written through an a_2.
package c.d.a.d.a;

import android.content.SharedPreferences;

public class PreferenceObfuscator {
    private final SharedPreferences prefs;
    private final a_2 obfuscator;
    private SharedPreferences.Editor editor;

    PreferenceObfuscator(SharedPreferences prefs, a_2 obfuscator) {
        this.prefs = prefs;
        this.obfuscator = obfuscator;
    }

    /** putString; kept until a() commits. */
    public void c(String key, String value) {
        if (editor == null) editor = prefs.edit();
        editor.putString(key, obfuscator.obfuscate(value, key));
    }

    /** commit. */
    public void a() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }

    String getString(String key, String defValue) {
        String value = obfuscator.unobfuscate(prefs.getString(key, null), key);
        return value != null ? value : defValue;
    }
}
