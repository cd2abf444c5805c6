package app.dialog;

/**
 * Runnable that marks the dialog's selected row as checked in its list view.
 */
public final class ListItemChecker implements Runnable
{
	public final ListDialog dialog;
	@Override
	public final void run()
	{
		dialog . listView . setItemChecked(dialog . selectedIndex, true);
	}

	public ListItemChecker(ListDialog a)
	{
		dialog = a;
	}
}
