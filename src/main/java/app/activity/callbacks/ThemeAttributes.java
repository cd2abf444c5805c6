package app.activity.callbacks;

import com.belrebex.gridas.R;

/**
 * Attribute arrays for obtainStyledAttributes, in ascending id order as res/values/attrs.xml
 * declares them; each reader's index is the attribute's place in its array.
 */
public final class ThemeAttributes {
    // 0 background, 1 logo; read from the dialog theme.
    public static int[] loadingScreen = R.styleable.LoadingScreen;
    // 0 condition
    public static int[] hideablePreferenceCategory = R.styleable.HideablePreferenceCategory;
    // 0 background
    public static int[] noticePreference = R.styleable.NoticePreference;
    // 0 allowNegative
    public static int[] numberEditPreference = R.styleable.NumberEditPreference;
    // 0 default, 1 max, 2 min, 3 useInt, 4 format, 5 text size
    public static int[] seekBarPreference = R.styleable.SeekBarPreference;
}
