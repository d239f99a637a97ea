// Stand-in support: the one SIP message reader, parser and writer of both ends of the stand-in SIP
// link, pjsua2's stand-in (org.pjsip.pjsua2.pjsua2JNI) and the SIP server stand-in (SipServer).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A SIP request or response: its first line, its headers in order, and its body. */
public final class SipMessage {
  public final byte[] raw;
  public final String firstLine;
  public final List<String[]> headers = new ArrayList<>();
  public final String body;

  public SipMessage(byte[] raw) {
    this.raw = raw;
    String text = new String(raw, StandardCharsets.UTF_8);
    int end = text.indexOf("\r\n\r\n");
    String head = end < 0 ? text : text.substring(0, end);
    body = end < 0 ? "" : text.substring(end + 4);
    String[] lines = head.split("\r\n");
    firstLine = lines[0];
    for (int i = 1; i < lines.length; i++) {
      int colon = lines[i].indexOf(':');
      if (colon > 0) {
        headers.add(new String[] {lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim()});
      }
    }
  }

  public String header(String name) {
    for (String[] h : headers) {
      if (h[0].equalsIgnoreCase(name)) {
        return h[1];
      }
    }
    return null;
  }

  public boolean isResponse() {
    return firstLine.startsWith("SIP/2.0 ");
  }

  public int code() {
    return Integer.parseInt(firstLine.substring(8, 11));
  }

  public String method() {
    return firstLine.split(" ")[0];
  }

  public String requestUri() {
    return firstLine.split(" ")[1];
  }

  public int cseq() {
    return Integer.parseInt(header("CSeq").split("\\s+")[0]);
  }

  public String cseqMethod() {
    return header("CSeq").split("\\s+")[1];
  }

  /** Reads one message of a stream: the head up to the blank line, then Content-Length bytes of body. */
  public static byte[] read(InputStream in) throws IOException {
    ByteArrayOutputStream head = new ByteArrayOutputStream();
    int matched = 0;
    while (matched < 4) {
      int b = in.read();
      if (b < 0) {
        return null;
      }
      if (head.size() == 0 && (b == '\r' || b == '\n')) {
        continue;
      }
      head.write(b);
      if (b == (matched % 2 == 0 ? '\r' : '\n')) {
        matched++;
      } else {
        matched = b == '\r' ? 1 : 0;
      }
    }
    int length = 0;
    for (String line : head.toString(StandardCharsets.ISO_8859_1).split("\r\n")) {
      int colon = line.indexOf(':');
      if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
        length = Integer.parseInt(line.substring(colon + 1).trim());
      }
    }
    byte[] body = in.readNBytes(length);
    if (body.length < length) {
      return null;
    }
    head.write(body);
    return head.toByteArray();
  }

  /** The bytes of a message with these headers and body (none for null), Content-Length added. */
  public static byte[] build(String firstLine, List<String[]> headers, String body) {
    StringBuilder sb = new StringBuilder(firstLine).append("\r\n");
    for (String[] h : headers) {
      sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
    }
    byte[] content = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
    sb.append("Content-Length: ").append(content.length).append("\r\n\r\n");
    byte[] head = sb.toString().getBytes(StandardCharsets.UTF_8);
    byte[] all = Arrays.copyOf(head, head.length + content.length);
    System.arraycopy(content, 0, all, head.length, content.length);
    return all;
  }
}
