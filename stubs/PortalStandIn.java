/*
 * Stand-in for every web host that the portal tests talk to; not part of the
 * product. One small HTTP server on 127.0.0.1 (port on the command line, 8080
 * when none), reached as the HTTP proxy (-Dhttp.proxyHost=localhost
 * -Dhttp.proxyPort=8080), so that no host name in the code changes. It picks
 * the site by the host of each request:
 *   my.portal.example, portal.example, portal-dev1.portal.example: the portal
 *   sso.example: the WebISO login server
 *   www.google.com and directory.example: the searches
 *   radio.example and news.example: the RSS feeds and their channel pages
 *   web0.portal.example: a few pages linking to each other
 * Who may sign in comes from stubs/users.txt; what users save is kept in memory.
 *
 *   java stubs/PortalStandIn.java [port]     (from the project's top folder)
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PortalStandIn implements Runnable {

	static final String STUBS = "stubs/";
	static final String REALM = "REALM.EXAMPLE";
	static final String SESSION_COOKIE = "PORTALSESSION";

	/** The portlets of the private home, in the order of the default layout. */
	static final String[] PORTLETS = { "My Andrew Email", "Event Calendar", "My Calendar",
		"My Weather (Beta)", "My Bookmarks", "My Notes", "My Tasks",
		"Telecom Personal PIN (PBN) Portlet", "My (CMU) RSS Channel 1", "My (CMU) RSS Channel 2" };
	static final String[] TABS = { "Home", "Academics", "Campus Life", "Research" };

	/** Host, feed path and file of each feed. */
	static final String[][] FEEDS = {
		{ "radio.example", "/feed.cgi", STUBS + "radio.xml" },
		{ "news.example", "/news/rss/index.xml", STUBS + "news.rdf" } };

	static final String[][] EVENTS = {
		{ "Dec 14", "Lecture: Computing at the University" },
		{ "Dec 15", "Cluster maintenance, Hunt Library" },
		{ "Dec 18", "Winter concert" } };

	static final String[][] PRINTERS = {
		{ "hunt-1", "ready" }, { "wean-5", "ready" }, { "baker-2", "out of paper" } };

	/** Page of web0.portal.example and the pages it links to. */
	static final String[][] WEB0 = {
		{ "/", "/about", "/news" },
		{ "/about", "/", "/contact" },
		{ "/news", "/", "/about" },
		{ "/contact", "/" } };

	static Map accounts = new HashMap();
	static Map sessions = new ConcurrentHashMap();
	static Map tickets = new ConcurrentHashMap();
	static byte[] mapImage;

	/** A user from the users file, with the layout and the things saved. */
	static class Account {
		String name, password, pbn;
		boolean calendar;
		boolean[] shown = new boolean[PORTLETS.length];
		List bookmarks = new ArrayList();
		List notes = new ArrayList();
		List tasks = new ArrayList();
	}

	static class Request {
		String method, host, uri, path;
		Map headers = new HashMap();
		Map params = new HashMap();

		String param(String name) {
			return (String)params.get(name);
		}
	}

	static class Response {
		int status = 200;
		String type = "text/html; charset=UTF-8";
		String headers = "";
		byte[] body = new byte[0];
	}

	Socket socket;

	PortalStandIn(Socket socket) {
		this.socket = socket;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		loadUsers();
		BufferedImage map = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
		Graphics g = map.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 240, 160);
		g.setColor(Color.BLUE);
		g.drawString("Clusters", 90, 80);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(map, "png", png);
		mapImage = png.toByteArray();

		ServerSocket server = new ServerSocket(port, 500, InetAddress.getLoopbackAddress());
		System.out.println("HTTP stand-in listening on 127.0.0.1:" + port);
		ExecutorService pool = Executors.newCachedThreadPool();
		while (true)
			pool.execute(new PortalStandIn(server.accept()));
	}

	/** The rows of a data file in stubs/ that have the fields asked for; lines starting "#" are comments. */
	static List rows(String file, String separator, int fields) throws IOException {
		List rows = new ArrayList();
		BufferedReader in = new BufferedReader(new FileReader(STUBS + file));
		for (String line; (line = in.readLine()) != null; ) {
			String[] f = line.trim().split(separator);
			if (!line.startsWith("#") && f.length >= fields)
				rows.add(f);
		}
		in.close();
		return rows;
	}

	/** Reads stubs/users.txt: name, password, calendar account (yes/no), PBN. */
	static void loadUsers() throws IOException {
		List rows = rows("users.txt", "\\s+", 4);
		for (int i = 0; i < rows.size(); i++) {
			String[] f = (String[])rows.get(i);
			Account a = new Account();
			a.name = f[0];
			a.password = f[1];
			a.calendar = f[2].equals("yes");
			a.pbn = f[3];
			Arrays.fill(a.shown, true);
			accounts.put(a.name, a);
		}
	}

	public void run() {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String line = readLine(in);
			if (line == null || line.indexOf(' ') < 0)
				return;
			Request req = new Request();
			req.method = line.substring(0, line.indexOf(' '));
			String uri = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
			for (String h; (h = readLine(in)) != null && h.length() > 0; )
				req.headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(),
					h.substring(h.indexOf(':') + 1).trim());
			req.host = (String)req.headers.get("host");
			if (uri.startsWith("http://")) {
				int slash = uri.indexOf('/', 7);
				req.host = uri.substring(7, slash < 0 ? uri.length() : slash);
				uri = slash < 0 ? "/" : uri.substring(slash);
			}
			req.host = req.host == null ? "" : req.host.replaceAll(":\\d+$", "").toLowerCase();
			req.uri = uri;
			int q = uri.indexOf('?');
			req.path = q < 0 ? uri : uri.substring(0, q);
			parseParams(q < 0 ? "" : uri.substring(q + 1), req.params);
			String length = (String)req.headers.get("content-length");
			// Only a body announced by Content-Length is read; a chunked request body, which
			// HTTP/1.1 servers accept, is left unread here and its parameters are lost.
			if (length != null)
				parseParams(new String(in.readNBytes(Integer.parseInt(length)), "ISO-8859-1"), req.params);

			Response resp = serve(req);
			OutputStream out = socket.getOutputStream();
			// Each socket serves one request and is then closed, unlike an HTTP/1.1 server that
			// keeps the connection open for further requests.
			out.write(("HTTP/1.1 " + resp.status + (resp.status == 200 ? " OK" : " Status")
				+ "\r\nContent-Type: " + resp.type + "\r\nContent-Length: " + resp.body.length
				+ "\r\nConnection: close\r\n" + resp.headers + "\r\n").getBytes("ISO-8859-1"));
			out.write(resp.body);
			out.flush();
			System.out.println(req.method + " http://" + req.host + uri + " " + resp.status);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				line.write(c);
		return c == -1 && line.size() == 0 ? null : line.toString("ISO-8859-1");
	}

	static void parseParams(String s, Map params) throws IOException {
		String[] pairs = s.split("&");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8"),
					URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
		}
	}

	static Response serve(Request req) throws Exception {
		String host = req.host;
		if (host.equals("my.portal.example") || host.equals("portal.example")
				|| host.equals("portal-dev1.portal.example"))
			return portal(req);
		if (host.equals("sso.example"))
			return webiso(req);
		if (host.equals("www.google.com"))
			return google(req);
		if (host.equals("directory.example"))
			return directory(req);
		for (int i = 0; i < FEEDS.length; i++)
			if (host.equals(FEEDS[i][0]))
				return feedSite(req, FEEDS[i]);
		if (host.equals("web0.portal.example"))
			return web0(req);
		return notFound(req);
	}

	// ---------------------------------------------------------------- portal

	static Response portal(Request req) throws Exception {
		String[] parts = req.path.split("/");
		if (req.path.equals("/"))
			return redirect(req, "/site/main");
		if (req.path.equals("/search"))
			return compositeSearch(req);
		if (req.path.startsWith("/images/")) {
			Response resp = new Response();
			resp.type = "image/png";
			resp.body = mapImage;
			return resp;
		}
		if (req.path.startsWith("/public/site/") && parts.length >= 4)
			return publicSite(req, "/public/site/" + parts[3], parts.length > 4 ? parts[4] : "");
		if (!req.path.startsWith("/site/") || parts.length < 3)
			return notFound(req);

		// sign in: Basic credentials, else the session cookie, else WebISO
		Account user = null;
		String auth = (String)req.headers.get("authorization");
		if (auth != null && auth.startsWith("Basic ")) {
			String[] pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), "UTF-8").split(":", 2);
			user = signIn(pair[0], pair.length > 1 ? pair[1] : "");
		}
		String token = cookie(req, SESSION_COOKIE);
		if (user == null && token != null && sessions.containsKey(token))
			user = (Account)accounts.get(sessions.get(token));
		if (user == null && req.param("ticket") != null) {
			String name = validateTicket(req.param("ticket"));
			if (name != null) {
				token = UUID.randomUUID().toString();
				sessions.put(token, name);
				Response resp = redirect(req, req.uri.substring(0, req.uri.lastIndexOf("ticket=") - 1));
				resp.headers += "Set-Cookie: " + SESSION_COOKIE + "=" + token + "; Path=/\r\n";
				return resp;
			}
		}
		if (user == null)
			return redirect(req, "http://sso.example/login?service="
				+ encode("http://" + req.host + req.uri));
		synchronized (user) {
			return privateSite(req, user, "/site/" + parts[2], parts.length > 3 ? parts[3] : "");
		}
	}

	static Account signIn(String name, String password) {
		Account a = (Account)accounts.get(name);
		return a != null && a.password.equals(password) ? a : null;
	}

	static String cookie(Request req, String name) {
		String cookies = (String)req.headers.get("cookie");
		if (cookies == null)
			return null;
		String[] c = cookies.split(";");
		for (int i = 0; i < c.length; i++)
			if (c[i].trim().startsWith(name + "="))
				return c[i].trim().substring(name.length() + 1);
		return null;
	}

	static Response publicSite(Request req, String home, String page) throws Exception {
		if (page.equals("events"))
			return events(req);
		if (!page.equals(""))
			return notFound(req);
		StringBuffer b = new StringBuffer();
		b.append("<p><a href=\"http://portal.example/\">my.cmu.edu</a></p>\n");
		b.append(searchForm());
		String explore = link("http://www.university.example/", "University home")
			+ "<br>" + link("http://www.university.example/about/", "About the university");
		if (req.param("expand") != null)
			explore += "<br>" + link("http://www.university.example/research/", "Research")
				+ "<br>" + link(home, "Collapse");
		else
			explore += "<br>" + link(home + "?expand=1", "Expand");
		b.append(portlet("Explore Carnegie Mellon", "", explore));
		b.append(portlet("Cluster Information", "",
			"The computing clusters are open to all students, 24 hours a day."));
		b.append(portlet("Cluster Software", "",
			"<ul><li>Office suite</li><li>Mathematica</li><li>Java development kit</li></ul>"));
		b.append(portlet("Event Calendar", "", eventLinks(home)));
		StringBuffer printers = new StringBuffer("<table><tr><td>Name</td><td>Status</td></tr>");
		for (int i = 0; i < PRINTERS.length; i++)
			printers.append("<tr><td>" + PRINTERS[i][0] + "</td><td>" + PRINTERS[i][1] + "</td></tr>");
		printers.append("</table>");
		b.append(portlet("Cluster Printers", "",
			"<table><tr><td><table><tr><td>" + printers + "</td></tr></table></td></tr></table>"));
		b.append(portlet("Cluster Map", "", "<img src=\"/images/clusters-map.png\" alt=\"Map of Clusters\">"));
		return page("Computing Clusters", b.toString());
	}

	static String eventLinks(String home) {
		return link(home + "/events", "View Events") + "<br>" + link(home + "/events?browse=1", "Browse Events");
	}

	static Response events(Request req) {
		StringBuffer b = new StringBuffer(req.param("browse") != null ? "<h2>Browse events</h2><ul>" : "<h2>Upcoming events</h2><ul>");
		for (int i = 0; i < EVENTS.length; i++)
			b.append("<li>" + EVENTS[i][0] + ": " + EVENTS[i][1] + "</li>");
		return page("Event Calendar", b + "</ul>");
	}

	static String searchForm() {
		return "<form name=\"CmuCompositeSearch\" method=\"get\" action=\"/search\">\n"
			+ "<select name=\"type\"><option value=\"cmu\">Carnegie Mellon</option>"
			+ "<option value=\"google\">The web</option><option value=\"directory\">Directory</option></select>\n"
			+ "<input type=\"text\" name=\"string\"> <input type=\"submit\" value=\"Search\">\n</form>\n";
	}

	static Response compositeSearch(Request req) throws IOException {
		String type = req.param("type");
		String string = encode(req.param("string") == null ? "" : req.param("string"));
		if ("cmu".equals(type))
			return redirect(req, "http://www.google.com/u/portal?sitesearch=university.example&q=" + string);
		if ("google".equals(type))
			return redirect(req, "http://www.google.com/search?q=" + string);
		if ("directory".equals(type))
			return redirect(req, "http://directory.example/ldap/search?SIMPLE=" + string);
		return notFound(req);
	}

	/** The pages of a signed-in user; the caller holds the user's lock. */
	static Response privateSite(Request req, Account user, String home, String page) throws Exception {
		boolean post = req.method.equals("POST");
		if (page.equals("") && req.param("remove") != null) {
			user.shown[Integer.parseInt(req.param("remove"))] = false;
			return redirect(req, home);
		}
		if (page.equals(""))
			return privateHome(req, user, home);
		if (page.equals("edit")) {
			StringBuffer b = new StringBuffer("<h2>Edit your page</h2><ul>");
			for (int i = 0; i < PORTLETS.length; i++)
				if (user.shown[i])
					b.append("<li>" + escape(PORTLETS[i]) + "</li>");
			return page("Edit page", b + "</ul>" + link(home + "/add", "Add Portlets") + " " + link(home, "Done"));
		}
		if (page.equals("add") && post) {
			for (int i = 0; i < PORTLETS.length; i++)
				if (req.param("portlet" + i) != null)
					user.shown[i] = true;
			return redirect(req, home);
		}
		if (page.equals("add")) {
			StringBuffer b = new StringBuffer("<form name=\"add_form\" method=\"post\" action=\"" + home + "/add\">\n");
			for (int i = 0; i < PORTLETS.length; i++)
				if (!user.shown[i])
					b.append("<input type=\"checkbox\" name=\"portlet" + i + "\" id=\"" + escape(PORTLETS[i])
						+ "\" value=\"on\"> " + escape(PORTLETS[i]) + "<br>\n");
			return page("Add Portlets", b + "<input type=\"submit\" name=\"add\" value=\"Add\">\n</form>");
		}
		if (page.equals("bookmarks") && post) {
			String name = req.param("name0"), url = req.param("url0");
			if (name != null && url != null && name.length() > 0 && url.length() > 0)
				user.bookmarks.add(new String[] { name, url });
			return redirect(req, home);
		}
		if (page.equals("bookmarks"))
			return page("Edit My Bookmarks",
				"<form name=\"done\" method=\"get\" action=\"" + home + "\"><input type=\"submit\" value=\"Done\"></form>\n"
				+ "<form name=\"bookmarks\" method=\"post\" action=\"" + home + "/bookmarks\">\n"
				+ "Name <input type=\"text\" name=\"name0\"> URL <input type=\"text\" name=\"url0\">\n"
				+ "<input type=\"submit\" name=\"update\" value=\"Update\">\n</form>");
		if (page.equals("note") && post) {
			String text = req.param("NoteText");
			if (text == null || text.trim().length() == 0)
				return redirect(req, home + "/template.ERROR?reason=" + encode("A note needs some text."));
			user.notes.add(text);
			return redirect(req, home);
		}
		if (page.equals("note") && req.param("n") != null)
			return page("Note", "<p>" + escape((String)user.notes.get(Integer.parseInt(req.param("n")))) + "</p>");
		if (page.equals("note"))
			return page("Create New Note", "<form name=\"NewNoteForm\" method=\"post\" action=\"" + home + "/note\">\n"
				+ "<textarea name=\"NoteText\"></textarea>\n<input type=\"submit\" name=\"Save\" value=\"Save\">\n</form>");
		if (page.equals("task") && post) {
			String subject = req.param("subject"), date = req.param("date");
			SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy");
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date due = date == null ? null : format.parse(date, pos);
			if (subject == null || subject.trim().length() == 0)
				return redirect(req, home + "/template.ERROR?reason=" + encode("A task needs a subject."));
			if (due == null || pos.getIndex() != date.length())
				return redirect(req, home + "/template.ERROR?reason=" + encode("Not a date (M/D/YYYY): " + date));
			user.tasks.add(new String[] { subject, format.format(due), req.param("details") });
			return redirect(req, home);
		}
		if (page.equals("task") && req.param("n") != null) {
			String[] task = (String[])user.tasks.get(Integer.parseInt(req.param("n")));
			return page("Task", "<p>" + escape(task[0]) + ", due " + task[1] + "</p><p>" + escape(task[2]) + "</p>");
		}
		if (page.equals("task"))
			return page("Add Task", "<form name=\"addTask\" method=\"post\" action=\"" + home + "/task\">\n"
				+ "Subject <input type=\"text\" name=\"subject\"> Date <input type=\"text\" name=\"date\">\n"
				+ "Details <textarea name=\"details\"></textarea>\n"
				+ "<input type=\"submit\" name=\"SAVE_BUTTON\" value=\"Save\">\n</form>");
		if (page.equals("pbn"))
			return page("Telecom PBN", "<table><tr><td>Telecom PBN:</td><td>" + escape(user.pbn) + "</td></tr></table>");
		if (page.equals("events"))
			return events(req);
		if (page.equals("template.ERROR"))
			return page("Error", "<p>An error occurred: " + escape(String.valueOf(req.param("reason"))) + "</p>");
		return notFound(req);
	}

	static Response privateHome(Request req, Account user, String home) throws Exception {
		String tab = req.param("tab") == null ? TABS[0] : req.param("tab");
		StringBuffer b = new StringBuffer("<p>");
		for (int i = 0; i < TABS.length; i++)
			b.append("<a href=\"" + home + "?tab=" + encode(TABS[i]) + "\" class=\""
				+ (TABS[i].equals(tab) ? "tabOn" : "tabOff") + "\">" + TABS[i] + "</a> ");
		b.append("<a id=\"cmuTabOnEditLink\" href=\"" + home + "/edit\">Edit this page</a></p>\n");
		b.append(searchForm());
		for (int i = 0; i < PORTLETS.length; i++) {
			if (!user.shown[i])
				continue;
			String bar = " <a href=\"" + home + "?remove=" + i + "\" title=\"Remove portlet\">x</a>";
			String content;
			if (i == 0)
				content = "You have no new messages.";
			else if (i == 1)
				content = eventLinks(home);
			else if (i == 2 && user.calendar)
				content = link("#calendar", "Andrew Calendar") + " " + link("#help", "Help");
			else if (i == 2)
				content = "You have no calendar account; " + link("#create", "you can create one") + ".";
			else if (i == 3)
				content = "Pittsburgh, PA: 41 F, cloudy";
			else if (i == 4) {
				bar = " <a href=\"" + home + "/bookmarks\"><img src=\"/images/edit.png\" alt=\"Edit\"></a>" + bar;
				content = "";
				for (int j = 0; j < user.bookmarks.size(); j++) {
					String[] bookmark = (String[])user.bookmarks.get(j);
					content += link(bookmark[1], bookmark[0]) + "<br>";
				}
			} else if (i == 5) {
				content = "";
				for (int j = 0; j < user.notes.size(); j++)
					content += link(home + "/note?n=" + j, (String)user.notes.get(j)) + "<br>";
				content += link(home + "/note", "Create New Note");
			} else if (i == 6) {
				content = "";
				for (int j = 0; j < user.tasks.size(); j++)
					content += link(home + "/task?n=" + j, ((String[])user.tasks.get(j))[0]) + "<br>";
				content += link(home + "/task", "Add Task");
			} else if (i == 7)
				content = "Your personal PIN is shown " + link(home + "/pbn", "here") + ".";
			else
				content = feedPortlet(FEEDS[i - 8][2]);
			b.append(portlet(PORTLETS[i], bar, content));
		}
		return page("My Portal: " + tab, b.toString());
	}

	/** The channel link first, then the items, read from the feed file. */
	static String feedPortlet(String file) throws Exception {
		Element channel = channel(file);
		StringBuffer b = new StringBuffer(link(child(channel, "link"), child(channel, "title")) + "<ul>");
		NodeList items = channel.getOwnerDocument().getElementsByTagName("item");
		for (int i = 0; i < items.getLength(); i++)
			b.append("<li>" + link(child((Element)items.item(i), "link"), child((Element)items.item(i), "title")) + "</li>");
		return b + "</ul>";
	}

	static Element channel(String file) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file));
		return (Element)doc.getElementsByTagName("channel").item(0);
	}

	/** Text of the first child element with the given name. */
	static String child(Element e, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeName().equals(name))
				return n.getTextContent().trim();
		return "";
	}

	// ---------------------------------------------------------------- WebISO

	static Response webiso(Request req) throws IOException {
		if (!req.path.equals("/login"))
			return notFound(req);
		String service = req.param("service") == null ? "" : req.param("service");
		String reason = "Please sign in.";
		if (req.method.equals("POST")) {
			Account user = signIn(String.valueOf(req.param("user")), String.valueOf(req.param("pass")));
			if (user != null && REALM.equals(req.param("realm")) && service.length() > 0) {
				String ticket = UUID.randomUUID().toString();
				tickets.put(ticket, user.name);
				return redirect(req, service + (service.indexOf('?') < 0 ? "?" : "&") + "ticket=" + ticket);
			}
			reason = user == null ? "Wrong user name or password." : "Unknown realm or no service to return to.";
		}
		return page("WebISO Login", "<p>" + reason + "</p>\n"
			+ "<form name=\"query\" method=\"post\" action=\"/login\">\n"
			+ "User <input type=\"text\" name=\"user\"> Password <input type=\"password\" name=\"pass\">\n"
			+ "Realm <input type=\"text\" name=\"realm\" value=\"" + REALM + "\">\n"
			+ "<input type=\"hidden\" name=\"service\" value=\"" + escape(service) + "\">\n"
			+ "<input type=\"submit\" value=\"Sign in\">\n</form>");
	}

	/** The portal's check of a ticket: the user it was made for, once. */
	static String validateTicket(String ticket) {
		return (String)tickets.remove(ticket);
	}

	// ---------------------------------------------------------------- other hosts

	static Response google(Request req) throws IOException {
		// Results come from stubs/pages.txt through a plain substring match on title and snippet,
		// unlike the real search service, which queries its own web index.
		if (!req.path.equals("/search") && !req.path.startsWith("/u/"))
			return notFound(req);
		String q = req.param("q") == null ? "" : req.param("q");
		String site = req.path.equals("/search") ? null : req.param("sitesearch");
		StringBuffer results = new StringBuffer("<ol>");
		int count = 0;
		List pages = rows("pages.txt", "\t", 3);
		for (int i = 0; i < pages.size(); i++) {
			String[] f = (String[])pages.get(i);
			String host = f[0].replaceAll("^http://([^/]*).*$", "$1");
			if ((site != null && !host.endsWith(site))
					|| (f[1] + " " + f[2]).toLowerCase().indexOf(q.toLowerCase()) < 0)
				continue;
			results.append("<li>" + link(f[0], f[1]) + "<br>" + escape(f[2]) + "</li>\n");
			count++;
		}
		return page(q + " - Search", "<form name=\"gs\" method=\"get\" action=\"" + req.path + "\">"
			+ "<input type=\"text\" name=\"q\" value=\"" + escape(q) + "\">"
			+ (site == null ? "" : "<input type=\"hidden\" name=\"sitesearch\" value=\"" + escape(site) + "\">")
			+ "<input type=\"submit\" value=\"Search\"></form>\n"
			+ "<table><tr><td>Search</td></tr></table>\n"
			+ "<table><tr><td>" + (site == null ? "Web" : "Site") + "</td></tr></table>\n"
			+ "<table><tr><td><table><tr><td>Searched for " + escape(q) + " on "
			+ (site == null ? "the web" : escape(site)) + ": " + count + " results</td></tr></table></td></tr></table>\n"
			+ results + "</ol>");
	}

	static Response directory(Request req) throws IOException {
		if (!req.path.equals("/ldap/search"))
			return notFound(req);
		String name = req.param("SIMPLE") == null ? "" : req.param("SIMPLE").trim();
		String[] words = name.toLowerCase().split("\\s+");
		StringBuffer b = new StringBuffer("<table>");
		int count = 0;
		List people = rows("directory.txt", "\t", 3);
		for (int j = 0; j < people.size(); j++) {
			String[] f = (String[])people.get(j);
			boolean match = true;
			for (int i = 0; match && i < words.length; i++)
				match = f[0].toLowerCase().indexOf(words[i]) >= 0;
			if (match) {
				b.append("<tr><td>" + escape(f[0]) + "</td><td>" + escape(f[1]) + "</td><td>" + escape(f[2]) + "</td></tr>");
				count++;
			}
		}
		return page("Directory search for " + name + ": " + count + " found", b + "</table>");
	}

	/** A feed file, or the channel page that the feed links to. */
	static Response feedSite(Request req, String[] feed) throws Exception {
		if (req.path.equals(feed[1])) {
			Response resp = new Response();
			resp.type = "text/xml";
			InputStream in = new FileInputStream(feed[2]);
			resp.body = in.readAllBytes();
			in.close();
			return resp;
		}
		Element channel = channel(feed[2]);
		if (!child(channel, "link").equals("http://" + req.host + req.path))
			return notFound(req);
		StringBuffer b = new StringBuffer("<p>" + escape(child(channel, "description")) + "</p>");
		NodeList items = channel.getOwnerDocument().getElementsByTagName("item");
		for (int i = 0; i < items.getLength(); i++) {
			String anchor = child((Element)items.item(i), "link").replaceAll("^[^#]*#?", "");
			b.append("<h2 id=\"" + anchor + "\">" + escape(child((Element)items.item(i), "title")) + "</h2>");
		}
		return page(child(channel, "title"), b.toString());
	}

	static Response web0(Request req) {
		for (int i = 0; i < WEB0.length; i++) {
			if (!WEB0[i][0].equals(req.path))
				continue;
			StringBuffer b = new StringBuffer("<ul>");
			for (int j = 1; j < WEB0[i].length; j++)
				b.append("<li>" + link(WEB0[i][j], "web0" + WEB0[i][j]) + "</li>");
			return page("web0" + req.path, b + "</ul>");
		}
		return notFound(req);
	}

	// ---------------------------------------------------------------- HTML

	static String portlet(String title, String bar, String content) {
		return "<table summary=\"" + escape(title) + "\" name=\"" + escape(title) + "\" class=\"portlet\">"
			+ "<tr><td class=\"portletTitle\">" + escape(title) + bar + "</td></tr>"
			+ "<tr><td class=\"portletContent\">" + content + "</td></tr></table>\n";
	}

	static String link(String href, String text) {
		return "<a href=\"" + escape(href) + "\">" + escape(text) + "</a>";
	}

	static String escape(String s) {
		return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
	}

	static String encode(String s) throws IOException {
		return URLEncoder.encode(s, "UTF-8");
	}

	static Response page(String title, String body) {
		Response resp = new Response();
		try {
			resp.body = ("<html><head><title>" + escape(title) + "</title></head><body>\n<h1>" + escape(title)
				+ "</h1>\n" + body + "\n</body></html>\n").getBytes("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return resp;
	}

	static Response redirect(Request req, String location) {
		Response resp = page("Moved", link(location, location));
		resp.status = 302;
		resp.headers = "Location: " + (location.startsWith("/") ? "http://" + req.host + location : location) + "\r\n" + resp.headers;
		return resp;
	}

	static Response notFound(Request req) {
		Response resp = page("Not found", "No page " + escape(req.path) + " on " + escape(req.host) + ".");
		resp.status = 404;
		return resp;
	}
}
