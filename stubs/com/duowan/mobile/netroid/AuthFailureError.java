// Stand-in for Netroid's AuthFailureError (com.duowan.mobile.netroid): may be thrown while a request builds its body.
package com.duowan.mobile.netroid;

public class AuthFailureError extends NetroidError {
}
