package edu.cmu.portal.test;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Callback handler for suites that run unattended: it asks nobody, but
 * answers with the name in system property edu.cmu.portal.test.user and
 * the password in edu.cmu.portal.test.pass (each empty when unset).
 */
public class DumbassCallbackHandler implements CallbackHandler {

	/**
	 * Callbacks are answered in array order. Any callback other than a name or a password ends the
	 * whole call with UnsupportedCallbackException, even after earlier ones were filled.
	 */
	public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
		for(int i = 0; i < callbacks.length; i++) {
			if(callbacks[i] instanceof NameCallback) {
				((NameCallback)callbacks[i]).setName(
					System.getProperty("edu.cmu.portal.test.user", ""));
			} else if(callbacks[i] instanceof PasswordCallback) {
				((PasswordCallback)callbacks[i]).setPassword(
					System.getProperty("edu.cmu.portal.test.pass", "").toCharArray());
			} else {
				throw new UnsupportedCallbackException(callbacks[i]);
			}
		}
	}
}
