/*
 * Stand-in for the Weibo SDK's exception type; the app only uses it as a parameter type. The
 * real Weibo service is not rebuilt here.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
