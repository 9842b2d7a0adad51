/*
 * Stand-in for the QQ Connect SDK's result listener. The real QQ service is not rebuilt here.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
