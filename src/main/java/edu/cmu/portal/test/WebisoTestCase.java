package edu.cmu.portal.test;

import com.meterware.httpunit.ClientProperties;
import com.meterware.httpunit.GetMethodWebRequest;
import com.meterware.httpunit.HttpUnitOptions;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebRequest;
import com.meterware.httpunit.WebResponse;
import com.meterware.httpunit.cookies.CookieProperties;

import java.io.IOException;
import java.net.MalformedURLException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import junit.framework.TestCase;

import org.xml.sax.SAXException;

/**
 * Base test case that follows refreshes and logs in through the
 * WebISO form when a request ends up at the WebISO server.
*/
public abstract class WebisoTestCase extends TestCase
{
    
    /**
     * Static, so the handler and credentials are shared by every test instance in the JVM. The
     * user is prompted only once, not once per test method.
     */
    private static CallbackHandler callbackHandler = null;
    private static String user = null;
    private static String pass = null;
    private static String realm = System.getProperty("edu.cmu.portal.test.realm", "REALM.EXAMPLE");

    WebRequest refresh;
    protected WebRequest request;
    protected WebResponse response;
    protected WebConversation wc;

    String webisoServer = System.getProperty("edu.cmu.portal.test.webisoserver", "sso.example");

   /**
	 * Create a new instance of the given test case.
	 * 
	 * @param test Identifier for the test case.
	 * 
	 */
   public WebisoTestCase (String test)
	throws ClassNotFoundException, InstantiationException,
		IllegalAccessException, IOException, UnsupportedCallbackException
   {
	super(test);
	useCallbackHandlerOnce();
   }

   public WebisoTestCase ()
	throws ClassNotFoundException, InstantiationException,
		IllegalAccessException, IOException, UnsupportedCallbackException
   {
	useCallbackHandlerOnce();
   }

   private void useCallbackHandlerOnce()
	throws InstantiationException, IllegalAccessException,
		ClassNotFoundException, IOException, UnsupportedCallbackException
   {
	// Once a handler has been loaded, later constructions return here and reuse the stored user
	// and pass.
	if (callbackHandler != null)
		return;
	// Load the configured callback handler and ask it for the credentials.
	String callbackName = System.getProperty(
		"edu.cmu.portal.test.callbackhandler",
		"com.sun.security.auth.callback.TextCallbackHandler");
	// The handler class comes from a system property and must have a public no-argument
	// constructor. The default handler prompts on the console.
	Class callbackClass = Class.forName(callbackName);
	callbackHandler = (CallbackHandler)callbackClass.newInstance();

	NameCallback nameCallback = new NameCallback("User");
	PasswordCallback passCallback = new PasswordCallback("Password", false);

	Callback[] callbacks = { nameCallback, passCallback };
	callbackHandler.handle(callbacks);

	user = nameCallback.getName();
	// The password is copied out of the char array into a String so it can be passed to
	// form.setParameter later.
	pass = new String(passCallback.getPassword());
   }

	/**
	 * 
	 * @param myUrl the URL to request
	 * @return the response after following the refreshes and WebISO login
	 */
   WebResponse getResponse (String myUrl) {
   	WebResponse myResponse = null;
   	WebRequest myRequest = null;
	myRequest = new GetMethodWebRequest(myUrl);
	myResponse = getResponse(myRequest);		
   	return myResponse;
   }

   /** 
    * 
    * Get response from RequestWeb and follow the refreshes and weblogins. 
    * @param myRequest The WebRequest to request.
    * @return the WebResponse reached after following the refreshes and weblogins. 
    * 
    */
   WebResponse getResponse (WebRequest myRequest) {
   	WebResponse myResponse = null;
    try {
	myResponse = wc.getResponse(myRequest);
    } catch (MalformedURLException e) {
	e.printStackTrace();
	fail("Malformed URL Exception for request: "
		+myRequest+", "+e);
    } catch (IOException e) {
	e.printStackTrace();
	fail("IO Exception for request: "
		+myRequest+", "+e);
    } catch (SAXException e) {
	e.printStackTrace();
	fail("SAX Exception for request: "
		+myRequest+", "+e);
    }
	// fail() throws, so this line runs only when the initial request succeeded and myResponse is
	// set.
	myResponse = doRefreshes(myResponse);
    return myResponse;
   }

   /**
    * Follows the refresh chain and logs in once if it ends at the WebISO host. It then follows the
    * refreshes that the login produces. It fails the test if the final page is still on the WebISO
    * host.
    */
   WebResponse doRefreshes (WebResponse oldResponse) {
	WebRequest refresh;
	WebResponse response = oldResponse;

	// multiple refreshes will show up as a refresh request for
	// another refresh request, so keep doing this until we get to
	// a real refresh.
	while ((refresh = response.getRefreshRequest()) != null)
	{
		try {
			response = wc.getResponse( refresh);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if (e.getCause() != null) e.getCause().printStackTrace();
			fail("Malformed URL Exception for refresh request: "
				+refresh+", "+e);
		} catch (IOException e) {
			e.printStackTrace();
			if (e.getCause() != null) e.getCause().printStackTrace();
			fail("IO Exception for refresh request: "
				+refresh+", "+e);
		} catch (SAXException e) {
			e.printStackTrace();
			if (e.getCause() != null) e.getCause().printStackTrace();
			fail("SAX Exception for refresh request: "
				+refresh+", "+e);
		}
	}

	// we just picked up a webiso refresh; handle it by submitting
	// the form.
	if (response.getURL().getHost().equals(webisoServer))
	{
		response = handleWebisoForm(response);
	}

	// multiple refreshes will show up as a refresh request for
	// another refresh request, so keep doing this until we get to
	// a real refresh.
	while ((refresh = response.getRefreshRequest()) != null)
	{
		try {
			response = wc.getResponse( refresh);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if (e.getCause() != null) e.getCause().printStackTrace();
			fail("Malformed URL Exception for refresh request: "
				+refresh+", "+e);
		} catch (IOException e) {
			e.printStackTrace();
			if (e.getCause() != null) e.getCause().printStackTrace();
			fail("IO Exception for refresh request: "
				+refresh+", "+e);
		} catch (SAXException e) {
			e.printStackTrace();
			if (e.getCause() != null) e.getCause().printStackTrace();
			fail("SAX Exception for refresh request: "
				+refresh+", "+e);
		}
	}

	// Reaching this with the WebISO host still current means the login did not leave the server,
	// for example because the credentials were rejected. Host comparison is exact string equality.
	assertFalse("can't get away from WebISO server ("+webisoServer+")",
		response.getURL().getHost().equals(
			webisoServer));

	return response;
   }

    /**
	 * 
	 * @return the WebISO server host name
	 */
	public String getWebisoServer()
	{
		return webisoServer;
	}
   
	WebResponse handleWebisoForm (WebResponse formResponse)
	{
		WebResponse postSubmitResponse = null;
		// Precondition: callers pass only a response whose host equals webisoServer.
		assertEquals("not at WebISO server ("+webisoServer+")",
			webisoServer,
			formResponse.getURL().getHost());
		WebForm form = null;
		try {
			// The login form is found by its name attribute, "query". Its fields "user", "pass"
			// and "realm" must match the parameters set below.
			form = formResponse.getFormWithName("query");
		} catch (SAXException e) {
			e.printStackTrace();
			if (e.getCause() != null) e.getCause().printStackTrace();
			fail("SAX exception in WebISO login form: "+e);
		}
		assertNotNull("no WebISO form", form);

		// Fill in the login credentials and submit the form
		form.setParameter("user", user);
		form.setParameter("pass", pass);
		// The realm comes from a system property and is read once, when the class is loaded.
		form.setParameter("realm", realm);

		try {
			postSubmitResponse = form.submit();
		} catch (IOException e1) {
			e1.printStackTrace();
			if (e1.getCause() != null) e1.getCause().printStackTrace();
			fail("IO Exception in WebISO form submission: "+e1);
		} catch (SAXException e1) {
			e1.printStackTrace();
			if (e1.getCause() != null) e1.getCause().printStackTrace();
			fail("SAX Exception in WebISO form submission: "+e1);
		}
		assertNotNull("null response in handleWebisoForm()",
			postSubmitResponse);
		return postSubmitResponse;
	}

  protected void setUp()
      {
	// Each test gets a new conversation, so cookies from earlier tests, including the login
	// session, do not carry over.
	wc = new WebConversation();
	// These CookieProperties settings are static and apply to every WebConversation in the JVM,
	// not just this one.
	CookieProperties.setDomainMatchingStrict(false);
	CookieProperties.setPathMatchingStrict(false);
	ClientProperties cprop;
	cprop = wc.getClientProperties();
	// Auto-redirect handles HTTP redirects only. Meta refreshes are followed by doRefreshes.
	cprop.setAutoRedirect(true);

	HttpUnitOptions.setExceptionsThrownOnScriptError(false);
	// Error statuses and script errors come back as responses instead of exceptions, so tests must
	// check the page content themselves.
	HttpUnitOptions.setExceptionsThrownOnErrorStatus(false);
	HttpUnitOptions.setCheckContentLength(false);
   }

	public void setWebisoServer(String webisoServer)
	{
		this.webisoServer = webisoServer;
	}

}
