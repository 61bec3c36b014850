// Stand-in for the third-party sign-in SDKs (the platforms' login SDKs): a player who is signed in to a
// platform on this device consents and the app gets his open id and an access token; the platforms'
// token check tells which open id a token was issued for. No player is signed in unless a caller signs one in.
package thirdparty;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class ThirdPartySignIn {
    public interface Callback {
        void onSuccess(String openId, String token);

        /** No player is signed in to the platform, or he declined. */
        void onCancel();
    }

    private static final Map<String, String> players = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();

    private ThirdPartySignIn() {
    }

    /** The player signs in to {@code platform} on the device (null signs him out). */
    public static synchronized void setPlayer(String platform, String openId) {
        if (openId == null) {
            players.remove(platform);
        } else {
            players.put(platform, openId);
        }
    }

    /** Asks the platform's player for consent; the answer comes on the main thread, as the platform's screen returns. */
    public static void signIn(Activity activity, String platform, Callback callback) {
        String openId;
        String token = UUID.randomUUID().toString();
        synchronized (ThirdPartySignIn.class) {
            openId = players.get(platform);
            if (openId != null) {
                tokens.put(platform + "/" + token, openId);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (openId == null || activity.isFinishing()) {
                callback.onCancel();
            } else {
                callback.onSuccess(openId, token);
            }
        });
    }

    /** The platform's token check: the open id {@code token} was issued for, else null. */
    public static synchronized String openIdOf(String platform, String token) {
        return tokens.get(platform + "/" + token);
    }
}
