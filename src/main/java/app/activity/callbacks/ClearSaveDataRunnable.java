package app.activity.callbacks;

import android.content.res.Resources;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.gridas.R;

public final class ClearSaveDataRunnable implements Runnable {
    public final FeralGameActivity activity;
    public final FeralCommonDialog.ResultCallback dialogListener;

    public ClearSaveDataRunnable(FeralGameActivity activity, FeralCommonDialog.ResultCallback dialogListener) {
        this.activity = activity;
        this.dialogListener = dialogListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Resources resources = activity.getResources();
        synchronized (FeralGameActivity.dialogLock) {
            FeralCommonDialog.createDialog(activity.clearUserDataRequestId, activity, dialogListener, null, resources.getString(R.string.StockSpecificationAlerts_ClearSaveData_Title), resources.getString(R.string.StockSpecificationAlerts_ClearSaveData_Body), new String[]{resources.getString(R.string.GenericUI_Continue), resources.getString(R.string.GenericUI_Cancel)}, new int[]{1, 0}, null);
        }
    }
}
