/*
 * Tests the help system. RemoteHelpParser reads a descriptor over HTTP from a JDK HttpServer that
 * serves files from the temporary folder, and a HelpButton opens JavaHelpFrame on the page it asks
 * for. XmlHelpBuilder, XmlHelpParser and FileHelpParser build a help tree from a local folder, and
 * JavaHelpPanel shows its pages. names flattens a parser's tree into text such as
 * "guide{index;Été;};" for comparison, and assertShows polls the editor because pages load in the
 * background.
 */
package com.melmelin.util.ui.help;

import static com.melmelin.util.ui.swing.SwingTestSupport.find;
import static com.melmelin.util.ui.swing.SwingTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JFrame;

import nanoxml.XMLElement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HelpTest {

  /**
   * JUnit gives each test a new empty folder here.
   */
  @TempDir
  File tmp;

  /**
   * Creates any missing parent folders, so nested paths such as "guide/ete.html" can be written
   * directly.
   */
  private static void write(File f, String text) throws Exception {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  private static String page(String text) {
    return "<html><body><p>" + text + "</p></body></html>";
  }

  /** Waits until the editor, which loads pages in the background, shows the text. */
  static void assertShows(JEditorPane editor, String text) throws Exception {
    // Polls up to 100 times at 100 ms, about ten seconds, and reads the document text on the EDT
    // each time.
    String shown = "";
    for (int i = 0; i < 100 && !shown.contains(text); i++) {
      Thread.sleep(100);
      shown = onEdt(() -> editor.getDocument().getText(0, editor.getDocument().getLength()));
    }
    assertTrue(shown.contains(text), "editor shows: " + shown);
  }

  /**
   * Recurses into folders, so a folder named guide with children index and Été becomes
   * "guide{index;Été;};".
   */
  private static String names(HelpParser parser, HelpNode parent) {
    StringBuilder sb = new StringBuilder();
    for (HelpNode node : parser.getChildren(parent)) {
      sb.append(node.getName()).append(node.isFolder() ? "{" + names(parser, node) + "}" : "").append(';');
    }
    return sb.toString();
  }

  /**
   * A help folder served over HTTP, its descriptor loaded by RemoteHelpParser, then a HelpButton
   * click opens JavaHelpFrame on the asked page. The descriptor holds a long accented title across
   * the 2000-byte read chunks, and the help has an index.html at the top.
   */
  @Test
  void remoteHelpOpensAskedPage() throws Exception {
    File help = new File(tmp, "help");
    write(new File(help, "index.html"), page("Welcome"));
    write(new File(help, "guide/index.html"), page("Guide"));
    write(new File(help, "guide/ete.html"), page("Déjà vu à l'été, crème brûlée"));
    StringBuilder longTitle = new StringBuilder();
    // Each 'é' takes two UTF-8 bytes, so the title is 2200 bytes long, more than one 2000-byte
    // chunk.
    for (int i = 0; i < 1100; i++) {
      longTitle.append('é');
    }
    String head = "<node url=\"help\" name=\"help\" isFolder=\"true\">\n"
        + "<node url=\"index.html\" name=\"Accueil\" isFolder=\"false\"></node>\n";
    String longNode = "<node url=\"long.html\" name=\"";
    // Starts the two-byte run at an odd offset, so the even chunk boundaries cut a character.
    if ((head + longNode).getBytes(StandardCharsets.UTF_8).length % 2 == 0) {
      // One extra byte moves the start of the run from an even offset to an odd one.
      head += " ";
    }
    write(new File(help, "help.xml"), head + longNode + longTitle + "\" isFolder=\"false\"></node>\n"
        + "<node url=\"guide\" name=\"guide\" isFolder=\"true\">\n"
        + "<node url=\"index.html\" name=\"index\" isFolder=\"false\"></node>\n"
        + "<node url=\"ete.html\" name=\"Été\" isFolder=\"false\"></node>\n"
        + "</node>\n</node>\n");

    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      // The request path is resolved under tmp, so "/help/help.xml" serves tmp/help/help.xml.
      File f = new File(tmp, exchange.getRequestURI().getPath());
      byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
      exchange.getResponseHeaders().set("Content-Type",
          f.getName().endsWith(".html") ? "text/html; charset=UTF-8" : "text/xml");
      // A length of -1 tells HttpServer that there is no body, so a missing file gets a 404 with
      // no body.
      exchange.sendResponseHeaders(f.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    JFrame frame = null;
    try {
      String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/help";
      HelpParser parser = RemoteHelpParser.loadHelpDescriptor(base, "help.xml");
      assertNotNull(parser);
      // A null parent lists the children of the root "help" node, whose name itself is not shown;
      // index.html appears under its name "Accueil".
      assertEquals("Accueil;" + longTitle + ";guide{index;Été;};", names(parser, null));

      frame = onEdt(() -> {
        JFrame f = new JFrame("Help");
        // The button names its page by the path of node names, the folder "guide" followed by the
        // node "Été".
        HelpButton button = new HelpButton("guide/Été");
        f.add(button);
        f.pack();
        f.setVisible(true);
        button.doClick();
        return f;
      });
      // Searches on the EDT for the JavaHelpFrame that the click opened and made visible.
      JavaHelpFrame helpFrame = onEdt(() -> {
        for (Window w : Window.getWindows()) {
          if (w instanceof JavaHelpFrame && w.isShowing()) {
            return (JavaHelpFrame) w;
          }
        }
        return null;
      });
      assertNotNull(helpFrame);
      assertShows(find(helpFrame, JEditorPane.class, e -> true), "Déjà vu à l'été, crème brûlée");
      onEdt(() -> helpFrame.dispose());

      // A failed load keeps the parser loaded before.
      assertSame(parser, RemoteHelpParser.loadHelpDescriptor(base, "missing.xml"));
    } finally {
      server.stop(0);
      if (frame != null) {
        JFrame f = frame;
        // The frame is copied into an effectively final local so the lambda can capture it.
        onEdt(() -> f.dispose());
      }
    }
  }

  /**
   * XmlHelpBuilder writes the descriptor of a folder, XmlHelpParser reads it back into the
   * folder's tree, and FileHelpParser shows the same folder in JavaHelpPanel (a folder shows its
   * index page).
   */
  @Test
  void descriptorOfFolderAndLocalHelpPanel() throws Exception {
    File help = new File(tmp, "local");
    write(new File(help, "index.html"), page("Home page"));
    write(new File(help, "a.html"), page("Alpha page"));
    // A file that is not HTML is left out of the built descriptor.
    write(new File(help, "notes.txt"), "not help");
    write(new File(help, "sub/index.html"), page("Sub index"));
    write(new File(help, "sub/b.html"), page("Beta page"));

    StringBuffer sb = new StringBuffer();
    XmlHelpBuilder.buildFile(help, sb);
    XMLElement xml = new XMLElement();
    xml.parseString(sb.toString());
    XmlHelpParser parser = new XmlHelpParser(xml, help.toURI().toURL());
    // Children are listed as a, index and sub, and notes.txt does not appear.
    assertEquals("a;index;sub{b;index;};", names(parser, null));
    List<String> paths = new ArrayList<String>();
    collectPaths(parser, null, help, paths);
    // A folder's page URL is the folder itself, so "sub" is listed as a path of its own.
    assertEquals("[a.html, index.html, sub, sub/b.html, sub/index.html]", paths.toString());

    JavaHelpPanel panel = onEdt(() -> {
      JavaHelpPanel p = new JavaHelpPanel();
      p.loadHelp(new FileHelpParser(help));
      // The page is asked for by its path without the .html extension.
      p.showPage("sub/b");
      return p;
    });
    JEditorPane editor = find(panel, JEditorPane.class, e -> true);
    assertShows(editor, "Beta page");
    // Asking for the folder "sub" shows its index page.
    onEdt(() -> panel.showPage("sub"));
    assertShows(editor, "Sub index");
  }

  /**
   * Walks the tree depth-first and records each page URL relative to the help root.
   */
  private static void collectPaths(HelpParser parser, HelpNode parent, File root, List<String> paths)
      throws Exception {
    for (HelpNode node : parser.getChildren(parent)) {
      URL url = node.getPageUrl();
      paths.add(root.toPath().relativize(new File(url.toURI()).toPath()).toString());
      collectPaths(parser, node, root, paths);
    }
  }
}
