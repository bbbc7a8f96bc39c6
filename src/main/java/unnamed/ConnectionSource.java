/*
 * Reads the kernel's IPv4 and then IPv6 TCP socket tables under /proc and returns a loopback host
 * and port for each row in the listening state. The tcp rows come first in the list.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the local TCP ports in the LISTEN state from the system's socket tables.
 */
public class ConnectionSource
{
    /**
     * The st column holds the state as hex; only rows equal to this are kept.
     */
    private static final String LISTEN_STATE = "0A";
    /**
     * A tcp6 address that starts with these digits is reported as IPv4.
     */
    private static final String IPV4_MAPPED_PREFIX = "0000000000000000FFFF0000";

    public ArrayList<ConnectionInfo> getConnections() throws IOException
    {
        ArrayList<ConnectionInfo> list = new ArrayList<>();
        read("/proc/net/tcp", list);
        read("/proc/net/tcp6", list);
        return list;
    }

    private void read(String table, ArrayList<ConnectionInfo> list) throws IOException
    {
        try (BufferedReader reader = new BufferedReader(new FileReader(table)))
        {
            String line = reader.readLine(); // header
            while ((line = reader.readLine()) != null)
            {
                // sl local_address rem_address st ...; local_address is HEXADDR:HEXPORT
                String[] fields = line.trim().split("\\s+");
                // Rows with fewer than four fields are skipped, so a short line does not throw.
                if (fields.length < 4 || !LISTEN_STATE.equals(fields[3]))
                {
                    continue;
                }
                String[] local = fields[1].split(":");
                boolean ipv4 = local[0].length() == 8 || local[0].startsWith(IPV4_MAPPED_PREFIX);
                // The port is hex, so 1F90 parses to 8080.
                list.add(new ConnectionInfo(ipv4 ? "127.0.0.1" : "::1", Integer.parseInt(local[1], 16)));
            }
        }
    }
}
