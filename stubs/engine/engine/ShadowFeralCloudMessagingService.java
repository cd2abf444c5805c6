// Stand-in for the native game engine: the push token it receives.
package engine;

import com.belrebex.framework.firebase.FeralCloudMessagingService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

@Implements(FeralCloudMessagingService.class)
public class ShadowFeralCloudMessagingService extends ShadowService {
    @Implementation
    protected static void nativeTokenObtained(String token) {
        Engine.record("nativeTokenObtained", token);
        Engine.pushToken = token;
    }
}
