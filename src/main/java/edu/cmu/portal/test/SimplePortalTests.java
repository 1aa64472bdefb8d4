/*
 * Exercises a live portal through an HttpUnit web client inherited from PortalTestCase. Each test
 * sets credentials on the client, loads the home page into the shared response field, finds a
 * portlet by its table summary, and asserts on the links, forms or text inside it. Write tests
 * submit text made unique with a timestamp, so a later fetch of the home page can find the exact
 * entry just created. Search tests fetch an outside search page directly and compare a banner cell
 * or title with what the portal's combined search form returns. The two RSS helpers parse the feed
 * themselves and check that the portlet's first link equals the feed's channel link.
 */
package edu.cmu.portal.test;

import com.meterware.httpunit.GetMethodWebRequest;
import com.meterware.httpunit.SubmitButton;
import com.meterware.httpunit.TableCell;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebLink;
import com.meterware.httpunit.WebRequest;
import com.meterware.httpunit.WebResponse;
import com.meterware.httpunit.WebTable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.security.auth.callback.UnsupportedCallbackException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The fields wc, response and server, and the methods goHome and getResponse, come from
 * PortalTestCase; JUnit builds one instance per test method through the String constructor.
 */
public class SimplePortalTests
    extends PortalTestCase
{
  /**
   * The argument is the name of the test method to run; any class-loading, instantiation, IO or
   * callback exception from the superclass constructor passes straight through.
   */
  public SimplePortalTests (String test)
      throws ClassNotFoundException, InstantiationException, 
          IllegalAccessException, IOException, UnsupportedCallbackException
  {
    super(test);
  }

  public void testMainSite ()
  {
    // Credentials are set before goHome so the home page request carries them; every test repeats
    // this same first step.
    wc.setAuthorization("testuser", "PASSWORD_PLACEHOLDER");
    response = this.goHome();
    // Passes when the host of the URL the response came from equals the inherited server value.
    assertEquals("not at the host " + server,
                 server,
                 response.getURL().getHost());
  }

  /**
   * Passes when the calendar portlet's content cell holds a link whose text contains the phrase
   * offered to users without an account.
   */
  public void testAndrewCalendarHasNoAccount ()
      throws SAXException, IOException
  {
    wc.setAuthorization("testuser", "PASSWORD_PLACEHOLDER");
    response = this.goHome();

    String portletName = "My Calendar";

    WebTable table = response.getTableWithSummary(portletName);
    assertNotNull("user has no Andrew Calendar portlet", table);

    // Row 1, column 0 is read as the portlet body; row 0 holds header controls, where the bookmark
    // test finds its Edit image.
    TableCell cell = table.getTableCell(1, 0);
    assertNotNull("unknown structure encountered", cell);

    WebLink link = cell.getLinkWith("you can create one");
    assertNotNull("user has a calendar account", link);
  }

  /**
   * Asserts the opposite of the previous test on the same link, so for a given user only one of
   * the two passes.
   */
  public void testAndrewCalendarHasAccount ()
      throws SAXException
  {
    wc.setAuthorization("testuser", "PASSWORD_PLACEHOLDER");
    response = this.goHome();

    String portletName = "My Calendar";

    WebTable table = response.getTableWithSummary(portletName);
    assertNotNull("user has no Andrew Calendar portlet", table);

    TableCell cell = table.getTableCell(1, 0);
    assertNotNull("unknown structure encountered", cell);

    WebLink link = cell.getLinkWith("you can create one");
    assertNull("user has no calendar account", link);
  }

  /**
   * Opens the bookmark portlet's edit page, fills the first bookmark slot, submits it, and checks
   * that the returned page lists the new bookmark with the same URL.
   */
  public void testBookmarkPortletAddBookmark ()
      throws SAXException, IOException
  {

    wc.setAuthorization("testuser", "PASSWORD_PLACEHOLDER");
    response = this.goHome();

    String portletName = "My Bookmarks";

    WebTable table = response.getTableWithSummary(portletName);
    assertNotNull("user has no " + "My Bookmark" + " portlet", table);

    // The Edit link is matched by its image's alt text in the header row, not by link text.
    WebLink link = table.getTableCell(0, 0).getLinkWithImageText("Edit");
    assertNotNull("bookmark portlet is not editable", link);

    WebResponse editClickResponse = link.click();
    assertNotNull(editClickResponse);

    // The millisecond suffix makes the name unique per run (for example "Front door:
    // 1150000000000"), so the lookup after saving cannot match a bookmark left by an earlier run.
    String bookmarkText = "Front door: " + System.currentTimeMillis();
    String bookmarkUrl = "http://www.university.example/";

    // The form is chosen by position, the second on the edit page; the assert only guards a null
    // entry, and a page with fewer than two forms ends the test with an index exception instead.
    WebForm addBookmarkForm = editClickResponse.getForms()[1];
    assertNotNull("error getting edit page", addBookmarkForm);

    // name0 and url0 are the first slot on the form; submitting through the update button also
    // sends that button's name and value.
    SubmitButton button = addBookmarkForm.getSubmitButton("update");

    addBookmarkForm.setParameter("name0", bookmarkText);
    addBookmarkForm.setParameter("url0", bookmarkUrl);

    WebResponse editUpdateResponse = addBookmarkForm.submit(button);
    assertNotNull("edit update failed", editUpdateResponse);

    // The submit response is expected to show the portlet again, with row 1 now holding a link
    // whose text contains the timestamped name.
    WebLink newlyAddedBookmark = editUpdateResponse
        .getTableWithSummary(portletName).getTableCell(1, 0)
        .getLinkWith(bookmarkText);

    assertNotNull("error retrieving saved bookmark", newlyAddedBookmark);
    assertEquals("unexpected value in saved bookmark",
                 newlyAddedBookmark.getURLString(), bookmarkUrl);
  }

  /**
   * Creates a note through the notes portlet's form, then reloads the home page and looks for the
   * note's text as a link.
   */
  public void testNotePortletAddNote ()
      throws SAXException, IOException
  {

    wc.setAuthorization("testuser", "PASSWORD_PLACEHOLDER");
    response = this.goHome();

    String portletName = "My Notes";

    WebTable table = response.getTableWithSummary(portletName);
    assertNotNull("user has no " + portletName + " portlet", table);

    WebLink link = table.getTableCell(1, 0).getLinkWith("Create New Note");
    assertNotNull("notes portlet is not editable", link);

    WebResponse actionClickResponse = link.click();
    assertNotNull(actionClickResponse);

    // The add-note form is looked up by its name attribute, so its position on the page does not
    // matter.
    WebForm form = actionClickResponse.getFormWithName("NewNoteForm");
    assertNotNull("error getting add note page", form);

    SubmitButton button = form.getSubmitButton("Save");

    // The timestamp suffix keeps the note text unique, so the final getLinkWith can match only
    // this run's note.
    String noteText = "This is a test: " + System.currentTimeMillis();
    form.setParameter("NoteText", noteText);

    WebResponse formSubmitResponse = form.submit(button);
    assertNotNull("form submit failed", formSubmitResponse);

    // An error is detected only through the final URL's path containing template.ERROR; indexOf
    // returns -1 when that marker is absent.
    assertTrue("an error occurred while submitting the form",
               formSubmitResponse.getURL().getPath()
               .indexOf("template.ERROR") == -1);

    // so far so good; retrieve the page to see if the note field has
    // been updated.

    response = this.goHome();

    // The home page is fetched fresh instead of reusing the submit response, so the note must have
    // been stored and shown on a new request.
    WebTable newTable = response.getTableWithSummary(portletName);
    assertNotNull("no portlet found", newTable);

    TableCell cell = newTable.getTableCell(1, 0);
    assertNotNull("no cell found", cell);

    WebLink newLink = cell.getLinkWith(noteText);
    assertNotNull("error retrieving saved bookmark", newLink);
  }

  /**
   * Adds a task through the tasks portlet's addTask form, then reloads the home page and looks for
   * the task's subject as a link.
   */
  public void testTaskPortletAddTask()
      throws SAXException, IOException
  {
    wc.setAuthorization("testuser", "PASSWORD_PLACEHOLDER");
    response = this.goHome();

    String portletName = "My Tasks";

    WebTable table = response.getTableWithSummary(portletName);
    assertNotNull("user has no " + portletName + " portlet", table);

    WebLink link = table.getTableCell(1, 0).getLinkWith("Add Task");
    assertNotNull("link portlet is not editable", link);

    WebResponse actionClickResponse = link.click();
    assertNotNull(actionClickResponse);

    WebForm form = actionClickResponse.getFormWithName("addTask");
    assertNotNull("error getting add task page", form);

    SubmitButton button = form.getSubmitButton("SAVE_BUTTON");

    // Only the subject is made unique with the timestamp, and it is the only field checked
    // afterwards.
    String taskSubject = "This is a task: " + System.currentTimeMillis();
    form.setParameter("subject", taskSubject);

    // A fixed month/day/year date and fixed details are sent; their stored values are never
    // checked.
    String taskDate = "8/23/2006";
    form.setParameter("date", taskDate);

    String taskDetails = "Throw a hammer in a lake.";
    form.setParameter("details", taskDetails);

    WebResponse formSubmitResponse = form.submit(button);
    assertNotNull("form submit failed", formSubmitResponse);

    // Same error check as in the notes test: the path of the final URL must not contain
    // template.ERROR.
    assertTrue("an error occurred while submitting the form",
               formSubmitResponse.getURL().getPath()
               .indexOf("template.ERROR") == -1);

    // so far so good; retrieve the page to see if the new task has
    // been added.

    response = this.goHome();

    WebTable newTable = response.getTableWithSummary(portletName);
    assertNotNull("no portlet found", newTable);

    TableCell cell = newTable.getTableCell(1, 0);
    assertNotNull("no cell found", cell);

    WebLink newLink = cell.getLinkWith(taskSubject);
    assertNotNull("error retrieving new task", newLink);
  }

  /**
   * Follows the PBN portlet's link to the detail page and checks that a PBN value cell exists
   * beside its label.
   */
  public void testTelecomPortletReadPBN ()
      throws SAXException, IOException
  {
    wc.setAuthorization("testuser", "PASSWORD_PLACEHOLDER");
    response = this.goHome();

    String portletName = "Telecom Personal PIN (PBN) Portlet";

    WebTable table = response.getTableWithSummary(portletName);
    assertNotNull("user has no " + portletName + " portlet", table);

    // Picks the first link in the content cell whose text contains "here".
    WebLink link = table.getTableCell(1, 0).getLinkWith("here");
    assertNotNull("user has no PBN data", link);

    WebResponse actionClickResponse = link.click();
    assertNotNull("error following link", actionClickResponse);

    // Finds the table whose first cell text begins with the label; the value is expected in row 0,
    // column 1, next to that label, and only its presence is asserted.
    table = actionClickResponse.getTableStartingWith("Telecom PBN:");
    assertNotNull("error fetching PBN header", table);

    TableCell cell = table.getTableCell(0, 1);
    assertNotNull("error fetching PBN", cell);
  }

  /**
   * Runs the same query through an outside site search and through the portal's CmuCompositeSearch
   * form with type cmu, and requires the banner text of both result pages to match.
   */
  public void testCombinedSearchCMU()
      throws SAXException, IOException
  {
    wc.setAuthorization("testuser", "PASSWORD_PLACEHOLDER");
    response = this.goHome();

    String searchType = "cmu";
    String searchString = "foo";

    String underlyingSearchUrl =
        "http://www.google.com/u/portal?sitesearch=university.example&q=" + searchString;

    WebResponse myResponse = null;
    WebRequest myRequest = null;

    // The outside search is fetched through the inherited getResponse, using the same client as
    // the portal pages.
    myRequest = new GetMethodWebRequest(underlyingSearchUrl);
    myResponse = getResponse(myRequest);
    assertNotNull("underlying search failed", myResponse);

    // The banner is reached by position: the third top-level table, its first cell, the first
    // table nested there, then that table's cell 0,0; a layout change on the outside page shifts
    // these indices.
    WebTable underlyingResultTable = myResponse.getTables()[2]
        .getTableCell(0, 0).getTables()[0];
    TableCell underlyingResultBannerCell =
      underlyingResultTable.getTableCell(0, 0);
    String underlyingSearchedFrom = underlyingResultBannerCell.asText();

    // The home page was loaded before the outside fetch; it is checked here because the form
    // lookup below uses it.
    assertNotNull("error getting the home page", response);

    WebForm form = response.getFormWithName("CmuCompositeSearch");
    assertNotNull("error getting form", form);

    // The first submit button on the form is used; type picks the backend the portal searches and
    // string carries the query.
    SubmitButton button = form.getSubmitButtons()[0];

    form.setParameter("type", searchType);
    form.setParameter("string", searchString);

    WebResponse formSubmitResponse = form.submit(button);
    assertNotNull("form submit failed", formSubmitResponse);

    WebTable portalResultTable = formSubmitResponse
        .getTables()[2].getTableCell(0, 0).getTables()[0];
    TableCell portalResultBannerCell =
      portalResultTable.getTableCell(0, 0);
    String portalSearchedFrom = portalResultBannerCell.asText();

    assertEquals("underlying search results and portal search results inconsistent",
                 underlyingSearchedFrom, portalSearchedFrom);

  }

  /**
   * Same comparison as the cmu search, but against a general web search whose banner sits directly
   * in cell 0,0 of the third top-level table, with no nested table.
   */
  public void testCombinedSearchWWW()
      throws SAXException, IOException
  {
    wc.setAuthorization("testuser", "PASSWORD_PLACEHOLDER");
    response = this.goHome();
    String searchType = "google";
    String searchString = "foo";

    String underlyingSearchUrl =
        "http://www.google.com/search?q=" + searchString;

    WebResponse myResponse = null;
    WebRequest myRequest = null;

    myRequest = new GetMethodWebRequest(underlyingSearchUrl);
    myResponse = getResponse(myRequest);
    assertNotNull("underlying search failed", myResponse);

    WebTable underlyingResultTable = myResponse.getTables()[2];
    TableCell underlyingResultBannerCell =
      underlyingResultTable.getTableCell(0, 0);
    String underlyingSearchedFrom = underlyingResultBannerCell.asText();

    assertNotNull("error getting the home page", response);

    WebForm form = response.getFormWithName("CmuCompositeSearch");
    assertNotNull("error getting form", form);

    SubmitButton button = form.getSubmitButtons()[0];

    form.setParameter("type", searchType);
    form.setParameter("string", searchString);

    WebResponse formSubmitResponse = form.submit(button);
    assertNotNull("form submit failed", formSubmitResponse);

    WebTable portalResultTable = formSubmitResponse
        .getTables()[2];
    TableCell portalResultBannerCell =
      portalResultTable.getTableCell(0, 0);
    String portalSearchedFrom = portalResultBannerCell.asText();

    assertEquals("underlying search results and portal search results inconsistent",
                 underlyingSearchedFrom, portalSearchedFrom);

  }

  /**
   * Checks the directory backend by comparing page titles instead of banner cells, since no table
   * is read from either page.
   */
  public void testCombinedSearchDirectory()
      throws SAXException, IOException
  {
    wc.setAuthorization("testuser", "PASSWORD_PLACEHOLDER");
    response = this.goHome();
    String searchType = "directory";
    String searchString = "Jane Sample";

    String underlyingSearchUrl =
        "http://directory.example/ldap/search?SIMPLE=" + searchString;

    WebResponse myResponse = null;
    WebRequest myRequest = null;

    myRequest = new GetMethodWebRequest(underlyingSearchUrl);
    myResponse = getResponse(myRequest);
    assertNotNull("underlying search failed", myResponse);

    assertNotNull("error getting the home page", response);

    WebForm form = response.getFormWithName("CmuCompositeSearch");
    assertNotNull("error getting form", form);

    SubmitButton button = form.getSubmitButtons()[0];

    form.setParameter("type", searchType);
    form.setParameter("string", searchString);

    WebResponse formSubmitResponse = form.submit(button);
    assertNotNull("form submit failed", formSubmitResponse);

    // Passes only when the outside directory page and the portal's result page have identical
    // titles for this query.
    assertEquals("underlying search results and portal search results inconsistent",
                 myResponse.getTitle(), formSubmitResponse.getTitle());

  }

  /**
   * Hands this portlet's summary text and the address of its RSS 0.9x feed to the shared helper.
   */
  public void testRSSPoint9Portlet ()
      throws SAXException, IOException
  {
    wc.setAuthorization("testuser", "PASSWORD_PLACEHOLDER");
    response = this.goHome();

    String portletName = "My (CMU) RSS Channel 1";
    String feedUrlStr = "http://radio.example/feed.cgi";

    abstractTestRSSPoint9Generic(portletName, feedUrlStr, response);
  }

  /**
   * Hands this portlet's summary text and the address of its RDF-rooted RSS 1.0 feed to the shared
   * helper.
   */
  public void testRSSOneOhPortlet ()
      throws SAXException, IOException
  {
    wc.setAuthorization("testuser", "PASSWORD_PLACEHOLDER");
    response = this.goHome();

    String portletName = "My (CMU) RSS Channel 2";
    String feedUrlStr = "http://news.example/news/rss/index.xml";

    abstractTestRSSOneOhGeneric(portletName, feedUrlStr, response);
  }

  /**
   * Reads the feed with DOM, requires a root named rss, walks the child nodes to channel and then
   * to its first link child, and uses that element's text as the expected URL for the portlet's
   * first link.
   */
  public void abstractTestRSSPoint9Generic(String portletName,
                                           String feedUrlStr,
                                           WebResponse response)
      throws SAXException, IOException
  {
    String channelLink = null;

    try {
      // Fetch and parse exceptions are turned into test failures carrying the exception text; fail
      // throws an Error, which these catch blocks do not intercept.
      URL feedUrl = new URL(feedUrlStr);
      InputStream feedStream = feedUrl.openStream();
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // do not resolve external entities from the remote feed
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setExpandEntityReferences(false);
      DocumentBuilder docBuilder = factory.newDocumentBuilder();
      Document document = docBuilder.parse(feedStream);

      // The document's first child is taken as the root, so a comment or processing instruction
      // before the root element would fail the name check.
      Node tmpNode = document.getFirstChild();
      String nodeName = tmpNode.getNodeName();
      if (!nodeName.equals("rss"))
        fail("underlying feed is of unknown format.");
      
      // descend into channel
      for (tmpNode = tmpNode.getFirstChild(); tmpNode != null; 
           tmpNode = tmpNode.getNextSibling())
      {
      	// Text and whitespace nodes are skipped as well, because only the node name decides.
      	nodeName = tmpNode.getNodeName();
      	
        if (nodeName.equals("channel"))
          break;
      }
      
      // descend into channel description and find the channel link
      for (tmpNode = tmpNode.getFirstChild(); tmpNode != null; 
           tmpNode = tmpNode.getNextSibling())
      {
      	nodeName = tmpNode.getNodeName();
      	
        if (nodeName.equals("link")) {
          // The first child of link is its text node, whose node value is the URL string itself.
          channelLink = tmpNode.getFirstChild().getNodeValue();
          break;
        }
      }
    } catch (IOException e) {
      fail("error fetching feed: " + e);

    } catch (SAXException e) {
      fail("error parsing feed: " + e);

    } catch (ParserConfigurationException e) {
      fail("error parsing feed: " + e);
    }

    assertNotNull("no channel link found in feed", channelLink);

    WebTable table = response.getTableWithSummary(portletName);
    assertNotNull("user has no " + portletName + " portlet", table);

    // The first link in the portlet's content cell is taken as the channel title link; its URL
    // must equal the feed's channel link exactly, as a string.
    WebLink link = table.getTableCell(1, 0).getLinks()[0];
    assertNotNull("no title link found", link);
    assertEquals("discrepency between feed channel link in portlet and underlying feed", 
    		         link.getURLString(), channelLink);
    
    // Following the link only checks that some response comes back.
    WebResponse actionClickResponse = link.click();
    assertNotNull("error following link", actionClickResponse);
  }

  /**
   * Same steps as the 0.9 helper, except that the root must be named rdf:RDF; channel and link are
   * still matched by their plain node names.
   */
  public void abstractTestRSSOneOhGeneric(String portletName,
                                          String feedUrlStr,
                                          WebResponse response)
      throws SAXException, IOException
  {
    String channelLink = null;

    try {
      URL feedUrl = new URL(feedUrlStr);
      InputStream feedStream = feedUrl.openStream();
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // do not resolve external entities from the remote feed
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setExpandEntityReferences(false);
      DocumentBuilder docBuilder = factory.newDocumentBuilder();
      Document document = docBuilder.parse(feedStream);

      Node tmpNode = document.getFirstChild();
      String nodeName = tmpNode.getNodeName();
      // getNodeName returns the qualified name, so the prefix must be exactly rdf for this check
      // to pass.
      if (!nodeName.equals("rdf:RDF"))
        fail("underlying feed is of unknown format.");
      
      // descend into channel
      for (tmpNode = tmpNode.getFirstChild(); tmpNode != null; 
           tmpNode = tmpNode.getNextSibling())
      {
      	nodeName = tmpNode.getNodeName();
      	
        if (nodeName.equals("channel"))
          break;
      }
      
      // descend into channel description and find the channel link
      for (tmpNode = tmpNode.getFirstChild(); tmpNode != null; 
           tmpNode = tmpNode.getNextSibling())
      {
      	nodeName = tmpNode.getNodeName();
      	
        if (nodeName.equals("link")) {
          channelLink = tmpNode.getFirstChild().getNodeValue();
          break;
        }
      }
    } catch (IOException e) {
      fail("error fetching feed: " + e);

    } catch (SAXException e) {
      fail("error parsing feed: " + e);

    } catch (ParserConfigurationException e) {
      fail("error parsing feed: " + e);
    }

    assertNotNull("no channel link found in feed", channelLink);

    WebTable table = response.getTableWithSummary(portletName);
    assertNotNull("user has no " + portletName + " portlet", table);

    WebLink link = table.getTableCell(1, 0).getLinks()[0];
    assertNotNull("no title link found", link);
    assertEquals("discrepency between feed channel link in portlet and underlying feed", 
    		         link.getURLString(), channelLink);
    
    WebResponse actionClickResponse = link.click();
    assertNotNull("error following link", actionClickResponse);
  }
}
