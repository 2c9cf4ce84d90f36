/*
 * Builds one DNS query packet, sends it from a fresh UDP socket, waits for a single datagram and
 * parses it. The response must echo the query id, be flagged as a response and carry no error
 * code. Otherwise it fails with an IOException, and malformed packets are reported the same way.
 */
package qiniu.happydns.local;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import qiniu.happydns.Domain;
import qiniu.happydns.IResolver;
import qiniu.happydns.NetworkInfo;
import qiniu.happydns.Record;

/**
 * Asks one DNS server over UDP for the A records of a name (one query, recursion desired) and
 * answers with the addresses in the response's answer section.
 */
public final class Resolver implements IResolver {
    private static final Random RANDOM = new Random();
    private final InetAddress address;
    private final int port;

    public Resolver(InetAddress address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public Record[] resolve(Domain domain, NetworkInfo netInfo) throws IOException {
        // The id fits the 16-bit header field (0 to 0xFFFF), and parse rejects a reply that
        // carries another id.
        int id = RANDOM.nextInt(0x10000);
        byte[] query = query(id, domain.domain);
        // A longer datagram is cut to this size; reading past the cut throws a runtime exception,
        // which is mapped at the catch below.
        byte[] buffer = new byte[1500];
        DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
        DatagramSocket socket = new DatagramSocket();
        try {
            // The timeout is in seconds, so it is converted to milliseconds; if no reply comes in
            // time, receive throws SocketTimeoutException, an IOException.
            socket.setSoTimeout(DNS_DEFAULT_TIMEOUT * 1000);
            socket.send(new DatagramPacket(query, query.length, address, port));
            socket.receive(answer);
        } finally {
            socket.close();
        }
        try {
            // Trimming to the received length makes the buffer's limit the end of the datagram, so
            // overruns throw instead of reading stale zeros.
            return parse(ByteBuffer.wrap(Arrays.copyOf(buffer, answer.getLength())), id);
        } catch (RuntimeException e) {
            throw new IOException("malformed DNS response", e);
        }
    }

    private static byte[] query(int id, String host) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(id);
        out.writeShort(0x0100); // standard query, recursion desired
        out.writeShort(1);      // one question, no other records
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        for (String label : host.split("\\.")) {
            byte[] b = label.getBytes("US-ASCII");
            // 63 is the largest label length, because the top two bits of the length byte mark
            // compression pointers.
            if (b.length == 0 || b.length > 63) {
                throw new IOException("bad host name " + host);
            }
            out.writeByte(b.length);
            out.write(b);
        }
        out.writeByte(0);
        out.writeShort(Record.TYPE_A);
        out.writeShort(1);      // class IN
        return bytes.toByteArray();
    }

    private static Record[] parse(ByteBuffer in, int id) throws IOException {
        if ((in.getShort() & 0xFFFF) != id) {
            throw new IOException("DNS response to another query");
        }
        int flags = in.getShort() & 0xFFFF;
        // Bit 0x8000 must be set, marking a response, and the low four bits (the response code)
        // must be zero. For example, flags 0x8183 carry code 3 and are rejected.
        if ((flags & 0x8000) == 0 || (flags & 0xF) != 0) {
            throw new IOException("DNS error, flags " + Integer.toHexString(flags));
        }
        int questions = in.getShort() & 0xFFFF;
        int answers = in.getShort() & 0xFFFF;
        in.getInt(); // authority and additional counts
        for (int i = 0; i < questions; i++) {
            skipName(in);
            in.getInt(); // type and class
        }
        List<Record> records = new ArrayList<>();
        for (int i = 0; i < answers; i++) {
            skipName(in);
            int type = in.getShort() & 0xFFFF;
            in.getShort(); // class
            in.getInt();   // ttl
            int length = in.getShort() & 0xFFFF;
            // Only A records with 4 data bytes are kept, and others such as CNAME are skipped by
            // their length. An answer holding only a CNAME therefore gives an empty array, and
            // DnsManager then tries its next resolver.
            if (type == Record.TYPE_A && length == 4) {
                byte[] ip = new byte[4];
                in.get(ip);
                records.add(new Record(InetAddress.getByAddress(ip).getHostAddress()));
            } else {
                in.position(in.position() + length);
            }
        }
        return records.toArray(new Record[0]);
    }

    /** Skips a name: labels up to a zero byte, or a compression pointer that ends it. */
    private static void skipName(ByteBuffer in) {
        while (true) {
            int length = in.get() & 0xFF;
            if (length == 0) {
                return;
            }
            // A pointer takes two bytes and always ends the name, so only its second byte is
            // skipped.
            if ((length & 0xC0) == 0xC0) {
                in.get();
                return;
            }
            // Otherwise, a label length of 1 to 63 is skipped together with its bytes.
            in.position(in.position() + length);
        }
    }
}
