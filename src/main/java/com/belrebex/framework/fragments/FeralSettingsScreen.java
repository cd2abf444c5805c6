/*
 * Shows settings from preference XML resources and keeps them in step with values held in native
 * code. onCreate builds the screen, and addPreferences gathers the leaf preferences into a flat
 * list while registering this fragment as their change listener. loadValues fetches native values
 * for those keys on start or when shown. onPreferenceChange records each real edit as a
 * VariantData in changedValues, keyed by preference key. saveValues sends the recorded edits back
 * in one native call on stop or when hidden, and flags whether any of those keys needs a restart.
 */
package com.belrebex.framework.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.util.ArrayMap;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.Utilities;
import com.belrebex.framework.Utilities.VariantData;
import com.belrebex.framework.layoutComponents.HideablePreferenceCategory;
import com.belrebex.framework.layoutComponents.NoticePreference;
import com.belrebex.framework.layoutComponents.NumberEditPreference;
import com.belrebex.framework.layoutComponents.SeekBarPreference;
import com.belrebex.gridas.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeralSettingsScreen extends PreferenceFragment implements Preference.OnPreferenceChangeListener
{
    
    
    /**
     * Read from resources in onCreate; a string change on this key switches the activity locale at
     * once.
     */
    public String languageKey;
    /**
     * Merged from two string arrays in onCreate; saveValues asks for a restart when any changed
     * key appears here.
     */
    public List<String> restartRequiredKeys;
    /**
     * Leaf preferences in screen order, excluding NoticePreference; index i matches
     * currentValues[i] and the key array sent to native code.
     */
    public List<Preference> preferences;
    /**
     * Values last fetched by loadValues, used as the baseline in onPreferenceChange to decide
     * whether an edit is a real change.
     */
    public Utilities.VariantData[] currentValues;
    /**
     * Pending edits since the last load or save, keyed by preference key; an edit back to the
     * loaded value removes its entry.
     */
    public Map<String, Utilities.VariantData> changedValues;

    /**
     * Must be set before onCreate; zero means no screen is built and the lifecycle methods never
     * load or save.
     */
    public int preferenceResId;
    /**
     * Optional second resource whose preferences are placed ahead of those from preferenceResId.
     */
    public int extraPreferenceResId;
    
    public final void addPreferences(PreferenceGroup prefGroup)
    {
        // Null starts a fresh collection from the whole screen; recursive calls pass a group and
        // append to the same list.
        if (prefGroup == null)
        {
            // Top-level call
            preferences = new ArrayList<>();
            prefGroup = getPreferenceScreen();
        }
        
        int preferenceCount = prefGroup.getPreferenceCount();
        for (int i = 0; i < preferenceCount; i++)
        {
            Preference preference = prefGroup.getPreference(i);
            if (preference instanceof PreferenceGroup) // Nested group
            {
                boolean hidden = false;
                if (preference instanceof HideablePreferenceCategory)// If the preference category is hidden, remove it altogether
                {
                    hidden = ((HideablePreferenceCategory) preference).hidden;
                    if (hidden)
                    {
                        getPreferenceScreen().removePreference(preference);// Remove the category preference and its contents
                        // Removal shifts later preferences down one slot, so lowering i and the
                        // count makes the loop examine the preference now at i instead of skipping
                        // it.
                        --i;
                        --preferenceCount;
                    }
                }
                
                // Nested PreferenceScreen groups are not descended into, so their preferences are
                // neither listened to nor loaded; groups themselves never enter the list.
                if (!(preference instanceof PreferenceScreen) && !hidden)
                {
                    addPreferences((PreferenceGroup)preference);
                }
            }
            else
            {
                // Update any summaries for preferences, that may change dynamically with value or selection.
                String summary = (String)preference.getSummary();
                // Only non-empty summaries are rewritten or considered for manual updating.
                if (summary != null && !summary.isEmpty())
                {
                    // Summaries that need updating have a manually inserted %s in the preference xml
                    // Double the newlines
                    summary = summary.replace("\n", "\n\n");
                    
                    // The native call rewrites the summary text, and the %s test below runs on
                    // that result.
                    summary = FeralGameActivity.nativeStringReplace(summary);
                    
                    // Reset the summary back
                    preference.setSummary(summary);
                    
                    // Need to manually update summary when it changes
                    boolean needsManualSummary = summary.contains("%s");
                    if (preference instanceof EditTextPreference)
                    {
                        EditTextPreference eTP = (EditTextPreference)preference;
                        needsManualSummary = summary.contains("%s");
                    }
                    else if (preference instanceof ListPreference)
                    {
                        ListPreference lP = (ListPreference)preference;
                        CharSequence entry = lP.getEntry();
                        // ListPreference.getSummary already fills in the current entry, so a
                        // summary equal to the entry text (a bare "%s" showing "High", for
                        // example) is marked for manual updates.
                        needsManualSummary = entry != null && summary.contentEquals(entry);
                    }
                    
                    if (needsManualSummary)
                    {
                        // The template is kept in the preference's extras, where
                        // updateManualSummary finds it and formats each new value into it.
                        preference.getExtras().putString("manual_summary", summary);
                    }
                }
                
                // NoticePreference items get no listener and no slot in the list, so they are
                // never loaded or saved.
                if (!(preference instanceof NoticePreference))
                {
                    preference.setOnPreferenceChangeListener(this);
                    preferences.add(preference);
                }
            }
        }
    }
    
    public static native VariantData[] nativeGetPreferenceValues(String[] preferenceKeys, int[] dataTypes);
    
    public final void loadValues()
    {
        // Clearing first discards unsaved edits, because the freshly loaded values become the new
        // baseline.
        changedValues.clear();
        int preferenceCount = preferences.size();
        if (preferenceCount > 0)
        {
            String[] preferenceKeyValues = new String[preferenceCount];
            int[] dataTypes = new int[preferenceCount];
            for (int i = 0; i < preferenceCount; i++)
            {
                Preference preference = preferences.get(i);
                preferenceKeyValues[i] = preference.getKey();
                // Every type goes out as TYPE_UNKNOWN and native code picks each value's type; the
                // ListPreference branch below reads mType from the result.
                dataTypes[i] = VariantData.TYPE_UNKNOWN;
            }
            
            // The result is read by index in step with preferences. A null result leaves all
            // controls untouched, and a null element skips that one preference.
            currentValues = nativeGetPreferenceValues(preferenceKeyValues, dataTypes);
            if (currentValues != null)
            {
                for (int i = 0; i < preferenceCount; i++)
                {
                    VariantData data = currentValues[i];
                    if (data != null)
                    {
                        Preference preference = preferences.get(i);
                        String keyValue = preference.getKey();
                        String label = data.toString();
                        
                        if (preference instanceof TwoStatePreference) // both CheckBoxPreference and SwitchPreference
                        {
                            TwoStatePreference tsp = (TwoStatePreference)preference;
                            
                            // Unchecked if the Preferences did not have the value
                            boolean newValue = data.isValid() ? data.getBoolean() : false;
                            tsp.setChecked(newValue);
                        }
                        else if (preference instanceof SeekBarPreference)
                        {
                            SeekBarPreference sbp = (SeekBarPreference)preference;
                            float newValue = (float) data.getFloat();
                            sbp.setValue(newValue);
                        }
                        else if (preference instanceof NumberEditPreference)
                        {
                            NumberEditPreference nep = (NumberEditPreference)preference;
                            int newValue = data.getInteger();
                            // Clamping example: a stored -5 shows as "0" when the control
                            // disallows negatives; other values pass through unchanged.
                            if (!nep.allowNegative && newValue < 0)
                            {
                                newValue = 0;
                            }
                            nep.setText(Integer.toString(newValue));
                        }
                        else if (preference instanceof EditTextPreference)
                        {
                            EditTextPreference etp = (EditTextPreference)preference;
                            String newValue = data.getString();
                            etp.setText(newValue);

                            // Values set in code do not pass through onPreferenceChange, so the
                            // summary template is filled here.
                            updateManualSummary(preference, newValue);
                        }
                        else if (preference instanceof ListPreference)
                        {
                            ListPreference lp = (ListPreference)preference;
                            String newValue = null;
                            // List values are strings, so the integer 2 becomes "2" to match an
                            // entry value. Any other type falls back to the first entry value in
                            // the XML.
                            switch (data.mType)
                            {
                                case VariantData.TYPE_INTEGER:
                                {
                                    newValue = Integer.toString(data.getInteger());
                                    break;
                                }
                                case VariantData.TYPE_STRING:
                                {
                                    newValue = data.getString();
                                    break;
                                }
                                default:
                                {
                                    // Use the first listed entry in xml
                                    newValue = (String)lp.getEntryValues()[0];
                                    break;
                                }
                            }
                            lp.setValue(newValue);
                            updateManualSummary(preference, newValue);
                        }
                        else
                        {
                            String valueText = preference.getClass().getSimpleName(); // A type of control the preference code doesn't recognise
                        }
                    }
                    else
                    {
                        String mName = preferenceKeyValues[i];
                    }
                } // for (i = 0; i < count; ++i)
            } // if currentValues != null
        }
    }
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Where needed, keep custom summary text up to date.
        // (not needed for standard text summary displays, which update themselves automatically) 
        updateManualSummary(preference, newValue);
        
        if (preference instanceof ListPreference && newValue instanceof String)
        {
            String newValueString = (String)newValue;
            if (!newValueString.isEmpty() && Utilities.INTEGER_PATTERN.matcher(newValueString).matches())
            {
                // A list value that matches the pattern, such as "3", becomes the int 3 in base
                // 10. It is then stored as TYPE_INTEGER rather than as a string.
                int valueAsInt = Integer.parseInt(newValueString, 0x0a);
                newValue = valueAsInt;// and carry on as if a new int value was received
            }
        }

        VariantData newData = null;
        if (newValue instanceof Boolean)
        {
            // Booleans are stored as integers: true is 1 and false is 0.
            newData = new VariantData(VariantData.TYPE_INTEGER);
            newData.mInt = ((Boolean)newValue)? 1 : 0;
        }
        else if (newValue instanceof Integer)
        {
            newData = new VariantData(VariantData.TYPE_INTEGER);
            newData.mInt = (Integer)newValue;
        }
        else if (newValue instanceof Float)
        {
            newData = new VariantData(VariantData.TYPE_FLOAT);
            newData.mFloat = (Float)newValue;
        }
        else if (newValue instanceof String)
        {
            newData = new VariantData(VariantData.TYPE_STRING);
            newData.mString = (String)newValue;
            
            // Changing language
            FeralGameActivity currentActivity = (FeralGameActivity)getActivity();
            if (currentActivity != null)
            {
                // The locale changes immediately; the language string is also recorded below and
                // saved along with the other edits.
                if (preference.getKey().equals(languageKey))
                {
                    currentActivity.setCurrentLocale(newData.getString());
                }
                else if (preference.getKey().equals("CommandLineText") && newValue.equals("feralinternal"))
                {
                    // Each of the two exact command-line strings sets one shared-preferences flag;
                    // the test uses the raw newValue text.
                    PreferenceManager.getDefaultSharedPreferences(currentActivity).edit().putBoolean("feralinternal", true).apply();
                }
                else if (preference.getKey().equals("CommandLineText") && newValue.equals("feralinternal harmfulinternalfeatures"))
                {
                    PreferenceManager.getDefaultSharedPreferences(currentActivity).edit().putBoolean("feralinternal harmfulinternalfeatures", true).apply();
                }
                else
                {
                    // Any other string change, on any key, clears both flags.
                    PreferenceManager.getDefaultSharedPreferences(currentActivity).edit().putBoolean("feralinternal", false).apply();
                    PreferenceManager.getDefaultSharedPreferences(currentActivity).edit().putBoolean("feralinternal harmfulinternalfeatures", false).apply();
                }
            }
        }
        else if (newValue != null)
        {
            String valueText = newValue.getClass().getSimpleName(); // An unhandled data type
        }
        
        boolean hasChanged = false;
        if (newData != null)
        {
            int preferenceCount = preferences.size();
            // Without loaded values or a key, hasChanged stays false and the entry is removed
            // below, so nothing is saved for this edit.
            if (preferenceCount > 0 && preference.hasKey() && currentValues != null)
            {
                for (int i = 0; i < preferenceCount; i++)
                {
                    VariantData data = currentValues[i];
                    if (data != null && preferences.get(i).getKey().equals(preference.getKey()))
                    {
                        // The loaded value is compared with newValue after the list conversion
                        // above, not with newData.
                        hasChanged = !data.equals(newValue);
                        break;
                    }
                }
            }
            
            if (hasChanged)
            {
                String keyValue = preference.getKey();
                String valueString = newData.toString();
                
                changedValues.put(preference.getKey(), newData);
                return true;
            }
        }
        
        // An unchanged value, an unhandled type or a missing key drops any earlier pending edit
        // for this key, so setting a value back to its loaded state cancels its save. Both paths
        // return true, so the preference always accepts the value.
        changedValues.remove(preference.getKey());
        return true;
    }

    public static native void nativeSetPreferenceValues(String[] keys, VariantData[] values, boolean restartRequired);
    
    public final void saveValues()
    {
        if (changedValues.size() > 0)
        {
            // Save changes
            int mod_count = changedValues.size();
            
            Set<String> keys = changedValues.keySet();
            boolean restartRequired = false;
            Iterator<String> iter = keys.iterator();
            String s;
            while (iter.hasNext())
            {
                s = iter.next();
                // One changed key found in restartRequiredKeys is enough to flag the whole batch.
                if (restartRequiredKeys.contains(s))
                {
                    restartRequired = true;
                    break;
                }
            }
            
            // Keys and values come from the same map with no change in between, so position i of
            // each array pairs a key with its value.
            nativeSetPreferenceValues(keys.toArray(new String[0]), changedValues.values().toArray(new VariantData[0]), restartRequired);
        }
        // Cleared even when nothing was sent, so a later save does not resend the same edits.
        changedValues.clear();
    }
    
    public void updateManualSummary(Preference preference, Object newValue)
    {
        Bundle extras = preference.getExtras();
        if (extras.containsKey("manual_summary"))
        {
            // For example, the template "Scale: %s" with 1.5f gives "Scale: 1.5". A null value
            // prints as an empty string, and a Boolean prints as true or false.
            Object value = newValue != null ? newValue : "";
            preference.setSummary(String.format(extras.getString("manual_summary"), value));
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // get standard preferences that require a restart
        String[] moreRestartRequiredKeys = getActivity().getResources().getStringArray(R.array.standard_settings_restart_required);
        
        // get game specific restart required keys
        String[] gameSpecificRestartKeys = getActivity().getResources().getStringArray(R.array.settings_restart_required);

        // Standard keys come first, then game-specific ones. The values are copied into an
        // ArrayList because Arrays.asList gives a fixed-size list that addAll could not grow.
        restartRequiredKeys = new ArrayList<String>(Arrays.asList(moreRestartRequiredKeys));
        restartRequiredKeys.addAll(Arrays.asList(gameSpecificRestartKeys));
        restartRequiredKeys.toString();
        
        // Created here because loadValues and onPreferenceChange use it without a null check.
        changedValues = new ArrayMap<>();
        
        if (preferenceResId != 0)
        {
            addPreferencesFromResource(preferenceResId);
            if (extraPreferenceResId != 0)
            {
                // The screen built from preferenceResId is emptied and refilled. The extra
                // resource is inflated into it first and the saved standard preferences are
                // appended after, so the extras appear on top.
                PreferenceScreen wantedScreen = getPreferenceScreen();
                List<Preference> standardPreferences = new ArrayList<Preference>(wantedScreen.getPreferenceCount());

                for (int i = 0; i < wantedScreen.getPreferenceCount(); ++i)
                {
                    standardPreferences.add(wantedScreen.getPreference(i));
                }
                wantedScreen.removeAll();
                addPreferencesFromResource(extraPreferenceResId);

                wantedScreen = getPreferenceScreen();
                for (int i = 0; i < standardPreferences.size(); ++i)
                {
                    wantedScreen.addPreference(standardPreferences.get(i));
                }
            }
            // Collecting only after both resources are merged means the flat list matches the
            // final screen.
            addPreferences(null);
        }

        languageKey = getActivity().getResources().getString(R.string.PreferenceLanguage);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (preferenceResId != 0)
        {
            // Each start refreshes the controls from native values and discards unsaved edits.
            loadValues();
        }
    }
    
    @Override
    public void onStop()
    {
        if (preferenceResId != 0) 
        {
            // Pending edits are sent to native code on every stop.
            saveValues();
        }
        super.onStop();
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Only while resumed; otherwise onStart and onStop do the load and save. Like them, only
        // with a preference resource.
        if (isResumed() && preferenceResId != 0)
        {
            // Becoming visible reloads the values and discards unsaved edits; becoming hidden
            // saves them.
            if (isVisibleToUser)
            {
                loadValues();
            }
            else
            {
                saveValues();
            }
        }
    }
}
