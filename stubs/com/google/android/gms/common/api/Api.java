// Stand-in for Play services' Api: names a service that a GoogleApiClient is built for.
package com.google.android.gms.common.api;

public final class Api<O> {
}
