// Stand-in for Google Play services' Scope: a token naming a scope to add to a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Scope {
}
