/*
 * Stand-in for the QQ Connect SDK's error type; the app only uses it as a parameter type. The
 * real QQ service is not rebuilt here.
 */
package com.tencent.tauth;

/**
 * Lacks the SDK's errorCode and errorMessage fields.
 */
public class UiError {
}
