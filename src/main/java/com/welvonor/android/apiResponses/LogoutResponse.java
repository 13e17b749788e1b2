/*
 * Declares an empty type with no fields or methods, so instances carry no data.
 */
package com.welvonor.android.apiResponses;

public final class LogoutResponse {
}
