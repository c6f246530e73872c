/*
 * Stand-in for Google Now's sign-in library, which no registry serves. No Google account can be
 * reached here, so every request for an auth code is refused as unauthorized.
 */
package com.google.android.now;

import android.content.Context;

import java.io.IOException;

public final class NowAuthService {

    private NowAuthService() {
    }

    public static String getAuthCode(Context context, String clientId) throws IOException,
            TooManyRequestsException, DisabledException, UnauthorizedException, HaveTokenAlreadyException {
        throw new UnauthorizedException("No Google Now account signs in on this device");
    }

    public static class TooManyRequestsException extends Exception {
        public TooManyRequestsException(String message) {
            super(message);
        }
    }

    public static class DisabledException extends Exception {
        public DisabledException(String message) {
            super(message);
        }
    }

    public static class UnauthorizedException extends Exception {
        public UnauthorizedException(String message) {
            super(message);
        }
    }

    public static class HaveTokenAlreadyException extends Exception {
        private final String mAccessToken;

        public HaveTokenAlreadyException(String accessToken) {
            super("An access token is held already");
            mAccessToken = accessToken;
        }

        public String getAccessToken() {
            return mAccessToken;
        }
    }
}
