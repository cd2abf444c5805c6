/*
 * An overlay tab that lists settings screens in an expandable list and shows the chosen one in a
 * child container. Callers fill the flat tabs list with addGroup and addTab before the view is
 * created. onCreateView makes each group entry a list group and each following non-group entry a
 * child row, creates its FeralSettingsScreen, and stores the entry's index under ENTRY_ID.
 * selectTab swaps that screen into R.id.settingsScreen; it is reached from child clicks, from
 * command 200, from onResume and from onCreateView.
 */
package app.dialog;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.belrebex.framework.fragments.FeralOverlay;
import com.belrebex.framework.fragments.FeralSettingsScreen;
import com.belrebex.gridas.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingsOverlayFragment extends FeralOverlay.OverlayTab implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
    /**
     * Ordered entries; a group entry heads the non-group entries that follow it, up to the next
     * group.
     */
    public final List<TabEntry> tabs = new ArrayList<TabEntry>();
    public ExpandableListView settingsList;
    /**
     * Index into tabs of the entry being shown, or -1 for none.
     */
    public int selectedTab = -1;

    public static class TabEntry {
        public boolean isGroup;
        public int titleRes;
        public int preferenceResId;
        public int extraPreferenceResId;
        public String key;
        public FeralSettingsScreen screen;
    }

    @Override
    public Object onCommand(int messageId, Object messageData) {
        switch (messageId) {
            case 200:
                // Opens overlay tab 1 and, if the data is a String, selects the first entry whose
                // key equals it; a key with no match selects nothing.
                overlay.showTab(1);
                if (messageData instanceof String) {
                    String key = (String)messageData;
                    for (int i = 0, size = tabs.size(); i < size; ++i) {
                        if (tabs.get(i).key != null && tabs.get(i).key.equals(key)) {
                            selectTab(i);
                            break;
                        }
                    }
                }
                break;
        }

        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        ArrayList<Map<String, Object>> groupData = new ArrayList<Map<String, Object>>();
        ArrayList<List<Map<String, Object>>> childData = new ArrayList<List<Map<String, Object>>>();
        List<Map<String, Object>> childList = null;
        for (int i = 0, tabCount = tabs.size(); i < tabCount; ++i) {
            TabEntry tab = tabs.get(i);

            // Each row map holds the title and the entry's index in tabs, which onChildClick reads
            // back to select the entry.
            Map<String, Object> data = new ArrayMap<String, Object>(2);
            data.put("TITLE", getActivity().getString(tab.titleRes));
            data.put("ENTRY_ID", i);

            if (tab.isGroup) {
                groupData.add(data);
                childList = new ArrayList<Map<String, Object>>();
                childData.add(childList);
            } else {
                FeralSettingsScreen f = new FeralSettingsScreen();
                f.preferenceResId = tab.preferenceResId;

                if (tab.extraPreferenceResId != 0) {
                     f.extraPreferenceResId = tab.extraPreferenceResId;
                }

                tab.screen = f;

                // Entries placed before any group still get a screen but no row in the list.
                if (childList != null) {
                    childList.add(data);
                }
            }
        }

        View v = inflater.inflate(R.layout.fragment_feral_overlay_settings, container, false);
        settingsList = (ExpandableListView) v.findViewById(R.id.settingsList);
        settingsList.setGroupIndicator(null);
        SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(getActivity(), groupData, R.layout.expandablelistview_group_item, new String[] { "TITLE" }, new int[] { android.R.id.text1 }, childData, R.layout.expandablelistview_item, new String[] { "TITLE" }, new int[] { android.R.id.text1 });
        settingsList.setAdapter(adapter);
        settingsList.setOnGroupClickListener(this);
        settingsList.setOnChildClickListener(this);
        // Expands every group; because onGroupClick returns true, the groups then stay open.
        for (int i = 0, l = adapter.getGroupCount(); i < l; ++i) {
            settingsList.expandGroup(i);
        }

        // Replays a selection made before the view existed; selectedTab is reset first because
        // selectTab returns early for the index already selected.
        if (selectedTab != -1 && tabs.size() > 0) {
            int tab = selectedTab;
            selectedTab = -1;
            selectTab(tab);
        }

        return v;
    }

    public void addTab(int preferenceResId, int extraPreferenceResId, int titleResId, String key) {
        // The first tab added gets a group with the same title, so it has a group row to sit
        // under.
        if (tabs.size() == 0) {
            addGroup(titleResId);
        }

        TabEntry t = new TabEntry();
        t.titleRes = titleResId;
        t.preferenceResId = preferenceResId;
        t.extraPreferenceResId = extraPreferenceResId;
        t.key = key;
        t.screen = null;
        tabs.add(t);
    }

    public void addGroup(int titleResId) {
        TabEntry t = new TabEntry();
        t.isGroup = true;
        t.titleRes = titleResId;
        t.preferenceResId = 0;
        t.extraPreferenceResId = 0;
        t.key = null;
        t.screen = null;
        tabs.add(t);
    }

    public void selectTab(int i) {
        // Selecting the current index again does nothing, so the same screen is not replaced.
        if (selectedTab == i) {
            return;
        }

        if (i < 0 || i >= tabs.size()) {
            return;
        }

        selectedTab = i;
        TabEntry tab = tabs.get(i);
        if (tab != null) {
            FeralSettingsScreen screen = tab.screen;
            // A group has no screen, so selecting it moves selectedTab on to the next entry and
            // shows that entry's screen if it is not a group; selectTab(0) on [group, tab] ends
            // with selectedTab at 1.
            if (screen == null && tab.isGroup && i + 1 < tabs.size()) {
                TabEntry nextTab = tabs.get(++selectedTab);
                if (nextTab != null && !nextTab.isGroup) {
                    screen = nextTab.screen;
                }
            }

            if (screen != null) {
                getChildFragmentManager().beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out).replace(R.id.settingsScreen, screen).commit();
                getActivity().runOnUiThread(new ListItemChecker(this));
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Look up the item the user actually clicked from its flat list position
        long packedPosition = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
        // Counts group rows as well as children, so getItemAtPosition returns the clicked child's
        // map.
        int flatPosition = settingsList.getFlatListPosition(packedPosition);
        Object o = settingsList.getItemAtPosition(flatPosition);
        if (o instanceof ArrayMap<?, ?>) {
            // ENTRY_ID is the index in tabs, not the child position, because group entries take
            // indexes too.
            int tab = (Integer) ((ArrayMap<?, ?>) o).get("ENTRY_ID");
            selectTab(tab);
        }
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes the click, so groups cannot be collapsed.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Force the selected tab if we have no tab currently selected.
        if (selectedTab == -1 && tabs.size() > 0) {
            selectTab(0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Index 0 is skipped; when tabs was built with addTab, that entry is a group, which has no
        // screen.
        if (isResumed() && selectedTab > 0 && selectedTab < tabs.size()) {
            FeralSettingsScreen screen = tabs.get(selectedTab).screen;
            if (screen != null) {
                screen.setUserVisibleHint(isVisibleToUser);
            }
        }
    }
}
