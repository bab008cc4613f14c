// Stand-in for Google Play services' GoogleApiClient: a client that never connects, so no
// connection callback is ever called.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        /**
         * It builds even with no API added, whereas the library's build throws.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }

    /** There is no Play Games service to reach: the client stays disconnected. */
    public void connect() {
    }

    public boolean isConnected() {
        return false;
    }

    public void disconnect() {
    }
}
