/*
 * Adapts TokenListener events to a TokenManager.TokenCreationCallback: createToken builds the
 * token through the enclosing TokenProvider, and updateToken and onError post the result to the
 * main looper, where the callback receives it. The static flowState and flowSeed counters are
 * shared by every instance and rewritten on each call, but no returned token or callback argument
 * depends on their values.
 */
package util.currency;

import android.os.Handler;
import android.os.Looper;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.otp.Token;
import com.welrotec.idp.mobile.otp.TokenManager;
import com.welrotec.idp.mobile.otp.cap.CapToken;

import java.util.Map;

import util.otp.token.TokenListener;

class TokenProvider$1 implements TokenListener {
    /**
     * Static, so all listeners share them without synchronization; each method only stores into
     * them, and its empty if checks leave control flow unchanged.
     */
    private static int flowState = 0;
    private static int flowSeed = 1;
    /**
     * Called only from Runnables posted to the main thread, never on the thread that invoked
     * updateToken or onError.
     */
    final TokenManager.TokenCreationCallback callback;
    final TokenProvider provider;

    TokenProvider$1(TokenProvider provider, TokenManager.TokenCreationCallback callback) {
        super();
        this.provider = provider;
        this.callback = callback;
    }

    /**
     * The result depends only on whether data is null: null takes provider.getToken(name),
     * anything else takes provider.getToken(name, data). The CapToken is returned as is, so an
     * exception from either getter reaches the caller.
     */
    @Override
    public Token createToken(String name, byte[] data) throws IdpException {
        int i = 2 % 2;
        int state = flowState;
        int next = (state & 0x7d) + (state | 0x7d);
        flowSeed = next % 128;
        if (next % 2 == 0) {
        }

        CapToken v0;
        // A null data array maps to case 0, so the one-argument getter is used and no byte array
        // is passed on.
        switch (data == null ? 0 : 1) {
            case 0: {
                int seed = flowSeed;
                int step = -119;
                int negStep = -step;
                int doubled = (seed ^ negStep | seed & negStep) << 1;
                int negStep2 = -step;
                int diff = seed & ~negStep2 | negStep2 & ~seed;
                int before = (doubled & -diff) + (doubled | -diff);
                flowState = before % 128;
                if (before % 2 != 0) {
                }
                v0 = this.provider.getToken(name);
                int after = flowSeed - ~-~71 - 1 - ~-1 - 1;
                flowState = after % 128;
                if (after % 2 != 0) {
                }
                break;
            }
            default: {
                v0 = this.provider.getToken(name, data);
                int after = flowSeed - ~-(-63) - 1;
                flowState = after % 128;
                if (after % 2 != 0) {
                }
                break;
            }
        }

        CapToken token = v0;
        int seed = flowSeed;
        int step = -105;
        int negStep = -step;
        int doubled = (seed ^ negStep | seed & negStep) << 1;
        int negStep2 = -step;
        int diff = -(~(seed & negStep2) & (seed | negStep2));
        int last = ((doubled | diff) << 1) - (doubled ^ diff);
        flowState = last % 128;
        if (last % 2 != 0) {
        }
        return token;
    }

    /**
     * Returns as soon as the Runnable is queued; callback.onSuccess runs later on the main looper,
     * after the counter update below.
     */
    @Override
    public void updateToken(Token token, Map<String, String> params) {
        int i = 2 % 2;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            private int branchState = 0;
            private int branchSeed = 1;

            @Override
            public void run() {
                int i = 2 % 2;
                // The fields start at 0 and 1 in each newly posted Runnable, so next is 126 - 62 =
                // 64, which is even, and case 0 calls onSuccess once and breaks.
                int seed = branchSeed;
                int next = ((seed ^ 0x3f | seed & 0x3f) << 1) - (~(seed & 0x3f) & (seed | 0x3f));
                branchState = next % 128;
                switch (next % 2 != 0 ? 1 : 0) {
                    case 0:
                        callback.onSuccess(token, params);
                        break;
                    default:
                        callback.onSuccess(token, params);
                        try {
                            int unused = 59 / 0;
                            break;
                        } catch (Throwable t) {
                            throw t;
                        }
                }
                // With branchSeed still 1, nextAfter is 1 + 3 = 4, so the default case is taken
                // and run returns normally.
                int seedAfter = branchSeed;
                int nextAfter = (seedAfter & 3) + (seedAfter ^ 3 | seedAfter & 3);
                branchState = nextAfter % 128;
                switch (nextAfter % 2 != 0 ? 0 : 1) {
                    case 0:
                        try {
                            ((Runnable) null).hashCode();
                            return;
                        } catch (Throwable t) {
                            throw t;
                        }
                    default:
                        return;
                }
            }
        });
        int seed = flowSeed - ~-(~(9 & ~0) & (9 | 0xffffffff)) - 1;
        int next = (seed ^ -1) + ((seed & -1) << 1);
        flowState = next % 128;
        if (next % 2 != 0) {
        }
    }

    /**
     * Delivers the exception unchanged to callback.onError, again by posting to the main looper
     * rather than calling it directly.
     */
    @Override
    public void onError(IdpException exception) {
        int i = 2 % 2;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            private int branchState = 0;
            private int branchSeed = 1;

            @Override
            public void run() {
                int i = 2 % 2;
                // Starting from branchState 0, step is -118, so sum is 118 and next is 117; that
                // is odd, and the default case calls onError once.
                int state = branchState;
                int step = 0x75 & ~-1 | ~0 & ~117;
                int sum = (state & -step) + (state | -step);
                int next = (sum ^ -1) + ((sum & -1) << 1);
                branchSeed = next % 128;
                switch (next % 2 == 0 ? 0 : 1) {
                    case 0:
                        callback.onError(exception);
                        try {
                            int unused = 60 / 0;
                            break;
                        } catch (Throwable t) {
                            throw t;
                        }
                    default:
                        callback.onError(exception);
                        break;
                }
                // branchSeed is now 117, giving xor 120 and -carry 10, so nextAfter is 244 - 114 =
                // 130, which selects case 18 and a plain return.
                int seed = branchSeed;
                int xor = ~(seed & 0xd) & (seed | 0xd);
                int mask = seed ^ ~13;
                int carry = -((seed & 0xd) << 1);
                int nextAfter = ((xor | -carry) << 1) - (xor ^ -carry);
                branchState = nextAfter % 128;
                switch (nextAfter % 2 != 0 ? 69 : 18) {
                    case 18:
                        return;
                    default:
                        try {
                            ((Runnable) null).hashCode();
                            return;
                        } catch (Throwable t) {
                            throw t;
                        }
                }
            }
        });
        // Runs on the calling thread right after the post, usually before the posted Runnable
        // executes.
        int state = flowState;
        int next = ((state | 0x35) << 1) - (state ^ 0x35);
        flowSeed = next % 128;
        if (next % 2 == 0) {
        }
    }
}
