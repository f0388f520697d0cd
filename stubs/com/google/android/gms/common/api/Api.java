/* Stand-in for Google Play services' Api (Play services are not served here): an opaque token passed to GoogleApiClient.Builder.addApi. */
package com.google.android.gms.common.api;

public final class Api<O> {
}
