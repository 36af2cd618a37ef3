// Stand-in for the test-automation host that Norvino reads; the real host cannot be had here.
// Start: java stubs/AutomationHost.java PORT FOLDER
// GET /NAME runs FOLDER/NAME with sh, keeps its output as the report at /reports/N and answers
// a page that says "Completed: NAME" when the script exited 0, with a link to that report.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AutomationHost
{
    static List<String> reports = new ArrayList<String>();

    public static void main(String[] args) throws IOException
    {
        File folder = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            if (name.startsWith("reports/"))
            {
                int number = Integer.parseInt(name.substring(8));
                if (number < 1 || number > reports.size())
                {
                    answer(exchange, 404, "text/plain", "no such report");
                }
                else
                {
                    answer(exchange, 200, "text/plain", reports.get(number - 1));
                }
                return;
            }
            Process run = new ProcessBuilder("sh", new File(folder, name).getPath()).redirectErrorStream(true).start();
            String output = new String(run.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            int exitCode;
            try
            {
                exitCode = run.waitFor();
            }
            catch (InterruptedException e)
            {
                throw new IOException(e);
            }
            reports.add(output);
            String status = exitCode == 0 ? "Completed: " + name : "Failed (exit " + exitCode + "): " + name;
            answer(exchange, 200, "text/html", "<html><body>\n<p>" + status + "</p>\n<a href=\"/reports/"
                    + reports.size() + "\">report</a>\n</body></html>\n");
        });
        server.start();
        System.out.println("stand-in host on " + server.getAddress() + ", running scripts from " + folder);
    }

    static void answer(HttpExchange exchange, int code, String type, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
