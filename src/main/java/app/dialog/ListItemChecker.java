/*
 * Runnable that, when run, marks the dialog's selected tab as checked in its settings list.
 */
package app.dialog;

public final class ListItemChecker implements Runnable
{
	public final SettingsOverlayFragment dialog;
	@Override
	public final void run()
	{
		dialog . settingsList . setItemChecked(dialog . selectedTab, true);
	}

	public ListItemChecker(SettingsOverlayFragment dialog)
	{
		this.dialog = dialog;
	}
}
