package app.firebase;

import c.d.a.b.k.d_2;
import c.d.a.b.k.i;

import com.belrebex.framework.firebase.FeralCloudMessagingService;

/**
 * Completion callback for a token request; it reports the token only when the task succeeded and
 * returned a non-null result, otherwise it does nothing.
 */
public final class TokenReceiver implements d_2<String>
{
	//--------------------------------------------------------------------------------------------------
	public static final TokenReceiver INSTANCE = new TokenReceiver();

	@Override
	public final void a( i<String> task )
	{
		if(task.p() && task . l() != null)
		{
			final String nativeToken = task.l();
			FeralCloudMessagingService.nativeTokenObtained(nativeToken);
		}
	}
}
