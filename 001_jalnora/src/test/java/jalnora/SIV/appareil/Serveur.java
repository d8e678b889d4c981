/*
 * Starts stubs.dispatch.DispatchServer as a separate Java process on two free ports, with a script
 * written to a temporary file, and lets a test read and wait on what it prints. A daemon thread
 * reads the process's merged output and adds each line to a shared list under that list's lock,
 * waking any waiters. attend waits on the same lock until some line matches or time runs out. The
 * constructor itself waits for the startup line, and close ends the process.
 */
package jalnora.SIV.appareil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The dispatch stand-in (stubs/), started for a test as its own process, with a script; its log
 * lines are kept so that a test can wait for a frame.
 */
public class Serveur implements AutoCloseable
{
    /**
     * Both ports are picked by libre as fields are initialised, before the constructor body builds
     * the command line.
     */
    public final int port = libre(), http = libre();
    private final Process m_objProcess;
    private final List<String> m_lstLignes = new ArrayList<>();

    public Serveur(String strScript) throws IOException
    {
        Path script = Files.createTempFile("script", ".txt");
        Files.write(script, strScript.getBytes(StandardCharsets.UTF_8));
        // Resolved against the working directory, so tests must run from a directory beside stubs;
        // the canonical form hands the child absolute paths.
        File stubs = new File("../stubs").getCanonicalFile();
        // Uses the same Java runtime as the test. Merging stderr into stdout puts error output in
        // the log lines too.
        m_objProcess = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", new File(stubs, "target/classes").getPath(),
                "stubs.dispatch.DispatchServer", "--port", "" + port, "--http", "" + http, "--dir", new File(stubs, "dispatch").getPath(),
                "--script", script.toString()).redirectErrorStream(true).start();
        // Reading stops at end of stream when the process exits. A read error also just ends the
        // thread.
        Thread t = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(m_objProcess.getInputStream(), StandardCharsets.UTF_8)))
            {
                String l;
                while ((l = r.readLine()) != null)
                    synchronized (m_lstLignes) { m_lstLignes.add(l); m_lstLignes.notifyAll(); }
            }
            catch (IOException ex) { }
        });
        // Daemon, so an unread stream never keeps the test JVM alive.
        t.setDaemon(true);
        t.start();
        // The result is not checked, so after 10 s the constructor returns even without this line.
        attend("Dispatch stand-in: TCP", 10000);
    }

    /** The script stubs/dispatch/scripts/NAME.txt. */
    public static String script(String strNom) throws IOException
    {
        // Relative to the working directory, like the paths in the constructor.
        return new String(Files.readAllBytes(new File("../stubs/dispatch/scripts/" + strNom + ".txt").toPath()), StandardCharsets.UTF_8);
    }

    public String lookup()
    {
        return "http://127.0.0.1:" + http;
    }

    /** Its log so far. */
    public String log()
    {
        synchronized (m_lstLignes) { return String.join("\n", m_lstLignes); }
    }

    /** Waits for a log line that holds this regex; returns it, or null when time runs out. */
    public String attend(String strRegex, long lngMs)
    {
        Pattern p = Pattern.compile(strRegex);
        long fin = System.currentTimeMillis() + lngMs;
        synchronized (m_lstLignes)
        {
            while (true)
            {
                // The whole list is scanned on every round, so a line logged before the call also
                // counts.
                for (String l : m_lstLignes)
                    if (p.matcher(l).find())
                        return l;
                long reste = fin - System.currentTimeMillis();
                if (reste <= 0)
                    return null;
                // The wait releases the lock so the reader can add lines, and it is capped at 100
                // ms. For example, with 250 ms left it waits 100, 100, then 50. Interruption gives
                // null.
                try { m_lstLignes.wait(Math.min(reste, 100)); } catch (InterruptedException ex) { return null; }
            }
        }
    }

    private static int libre()
    {
        // Port 0 lets the system pick a free port, read back before the socket closes.
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
        catch (IOException ex) { throw new IllegalStateException(ex); }
    }

    @Override
    public void close()
    {
        m_objProcess.destroy();
    }
}
