/*
 * Receives an operation's outcome: a typed result, error text, or a request to log in or resend.
 */
package by.valbero.tasks.service;

public interface ITypedCallback<T> {
    void onSucceed(T result);

    void onError(String error);

    void onIsNeedToLogin();

    void onIsNeedToResend();
}
