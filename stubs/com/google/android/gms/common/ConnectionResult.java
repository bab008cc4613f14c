// Stand-in for Google Play services' ConnectionResult: the (never produced) outcome of a failed
// connection.
package com.google.android.gms.common;

public final class ConnectionResult {
}
