/*
 * Runs Norvino.main end to end against a local HTTP server that answers one fixed HTML page, then
 * reads back the XML result file that main wrote. Each test calls serve first to get a host
 * string, then run, which passes the host and a script name to main as command-line arguments. The
 * server and every recorded file name are shared per-test state that cleanUp releases after each
 * test, whether it passed or failed.
 */
package norvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

public class NorvinoTest
{
    private HttpServer server;
    /**
     * Every result file name handed out by setFileName, in order, so tests can compare them and
     * cleanUp can delete them.
     */
    private final List<String> made = new ArrayList<String>();

    // serves the same page for every path and returns "localhost:PORT"
    private String serve(String page) throws IOException
    {
        // Port 0 lets the system choose a free loopback port, so tests never clash on a fixed
        // number; the real port is read back after start.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        return "localhost:" + server.getAddress().getPort();
    }

    // runs main the way the command line does and returns the result file it wrote
    private String run(String host, String script) throws IOException
    {
        String fileName = Norvino.setFileName("result.xml");
        // The name is recorded before main runs, so the file is deleted even if main or an
        // assertion fails.
        made.add(fileName);
        Norvino.main(new String[] {host, script});
        return read(fileName);
    }

    private static String read(String fileName) throws IOException
    {
        return new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8);
    }

    @After
    public void cleanUp()
    {
        if (server != null)
        {
            server.stop(0);
        }
        for (String name : made)
        {
            new File(name).delete();
        }
    }

    @Test
    public void passingPageWritesPassingTestcaseAndPrintsReportLink() throws IOException
    {
        String host = serve("<html>\n<p>Completed: login</p>\n<a href=\"/r/7\">report</a>\n</html>\n");
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush sends everything main prints into the buffer, and the finally block restores
        // the console even if run throws.
        System.setOut(new PrintStream(printed, true));
        String xml;
        try
        {
            xml = run(host, "login");
        }
        finally
        {
            System.setOut(console);
        }
        assertEquals(host + "\nlogin\nhttp://" + host + "/r/7\n", printed.toString().replace("\r\n", "\n"));
        assertTrue(xml.startsWith("<testsuite tests=\"1\">\n"));
        assertTrue(xml.contains("<testcase classname=\"JAuto\" name=\"login\"/>"));
        assertFalse(xml.contains("<failure"));
        assertTrue(xml.trim().endsWith("</testsuite>"));
    }

    @Test
    public void failingPageWritesFailureWithAbsoluteLinkToNextFreeFile() throws IOException
    {
        String host = serve("<html><p>Stopped: step 3</p><a href=\"/r/1\">report</a></html>");
        // A page saying Stopped should yield a failure whose text is the absolute report link,
        // with the & in the script name escaped as &amp;.
        String first = run(host, "a&b");
        assertTrue(first.contains("<testcase classname=\"JAuto\" name=\"a&amp;b\">\n"
                + "<failure type=\"Failed\">http://" + host + "/r/1</failure></testcase>"));

        String second = run(host, "a&b");
        // The first file still exists when setFileName is called again, so the second run must get
        // another name, write identical content and leave the first file unchanged.
        assertNotEquals(made.get(0), made.get(1));
        assertEquals(first, second);
        assertEquals(first, read(made.get(0)));
    }

    @Test
    public void pageWithoutLinkStillWritesFailure() throws IOException
    {
        String host = serve("<html><p class=\"x\">Stopped</p></html>");
        assertTrue(run(host, "x").contains("<failure type=\"Failed\">http://" + host + "</failure>"));
    }

    @Test
    public void removeResultFileDeletesIt() throws IOException
    {
        File file = new File(Norvino.setFileName("result.xml"));
        made.add(file.getName());
        // Returning true proves the file was absent before, so the later exists check really
        // reflects removeResultFile.
        assertTrue(file.createNewFile());
        Norvino.removeResultFile(file.getName());
        assertFalse(file.exists());
    }
}
