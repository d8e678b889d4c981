// Stand-in for an IOIO board, not the real board nor its firmware link: the library's own
// interfaces IOIO, DigitalInput and DigitalOutput answered for the members the app calls (open a
// digital input or output, read, write, disconnect). Inputs read what a test or a step sets; with
// PULL_UP an input nothing pulls down reads high.
package stubs.ioio;

import ioio.lib.api.DigitalInput;
import ioio.lib.api.DigitalOutput;
import ioio.lib.api.IOIO;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlaqueIOIO
{
    private final Map<Integer, Boolean> m_lstPins = new ConcurrentHashMap<>();
    public volatile boolean bolDeconnecte = false;

    /** What the pin reads from now on (false = pulled to ground). */
    public void pin(int intPin, boolean bolValeur)
    {
        m_lstPins.put(intPin, bolValeur);
    }

    public boolean lit(int intPin)
    {
        return m_lstPins.getOrDefault(intPin, true);
    }

    public IOIO ioio()
    {
        return (IOIO) Proxy.newProxyInstance(IOIO.class.getClassLoader(), new Class<?>[] { IOIO.class }, (p, m, a) ->
        {
            switch (m.getName())
            {
                case "openDigitalInput":
                    int intPin = (Integer) a[0];
                    return Proxy.newProxyInstance(IOIO.class.getClassLoader(), new Class<?>[] { DigitalInput.class },
                            (p2, m2, a2) -> m2.getName().equals("read") ? (Object) lit(intPin) : null);
                case "openDigitalOutput":
                    int intSortie = (Integer) a[0];
                    return Proxy.newProxyInstance(IOIO.class.getClassLoader(), new Class<?>[] { DigitalOutput.class },
                            (p2, m2, a2) -> { if (m2.getName().equals("write")) pin(intSortie, (Boolean) a2[0]); return null; });
                case "disconnect":
                    bolDeconnecte = true;
                    return null;
                default:
                    throw new UnsupportedOperationException("IOIO." + m.getName());
            }
        });
    }
}
