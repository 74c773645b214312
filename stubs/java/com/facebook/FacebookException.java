// Stand-in for the Facebook SDK's FacebookException: a failed Facebook call, with its message.
package com.facebook;

public class FacebookException extends RuntimeException {
}
