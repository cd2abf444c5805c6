/*
 * Shared completion listener for a token request: a successful task with a non-null result passes
 * the token to FeralCloudMessagingService.nativeTokenObtained, and any other outcome is ignored.
 */
package app.firebase;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.belrebex.framework.firebase.FeralCloudMessagingService;

public final class TokenReceiver implements OnCompleteListener<String>
{
	//--------------------------------------------------------------------------------------------------
	public static final TokenReceiver INSTANCE = new TokenReceiver();

	@Override
	public final void onComplete( Task<String> task )
	{
		if(task.isSuccessful() && task . getResult() != null)
		{
			final String nativeToken = task.getResult();
			FeralCloudMessagingService.nativeTokenObtained(nativeToken);
		}
	}
}
