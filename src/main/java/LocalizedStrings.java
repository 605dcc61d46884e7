/*
 * Gives strings by key from a key=value resource that is parsed in full on the first lookup. Each
 * key runs up to '='. Each value runs to the end of the line and is decoded from one to three byte
 * UTF-8 by hand. If parsing fails, the failure is remembered, so every later lookup returns an
 * error text at once without retrying. Lookups with a value pass the found text through
 * Util.format.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.util.Hashtable;

public final class LocalizedStrings {

  //
  // Attributes
  //

  private Hashtable table;
  private StringBuffer buffer = new StringBuffer();
  /**
   * Set once the stream runs out, so the next readKey or readValue returns null and parsing stops.
   */
  private boolean atEnd = false;
  private String resourcePath;

  private boolean loaded = false;
  /**
   * Sticky: once set, load and openResource return at once and the resource is never read again.
   */
  private boolean loadFailed = false;



  //
  // Constructors
  //

  public LocalizedStrings(String fileName) {
    loaded = false;
    resourcePath = fileName;
  }



  //
  // Public Methods
  //

  public final String getString(String id) {
    return getFormattedString(id,null);
  }

  public final String getFormattedString(String id, String value) {
    String result;

    if (!loaded) {
      if (!load()) {
        // Errors come back as normal strings, so callers show them instead of getting an
        // exception.
        return "Error read "+resourcePath;
      }
    }

    if ((result = (String) table.get(id))==null) {
      return "Error "+resourcePath+" '"+id+"' not found!";
    }

    return value!=null ? Util.format(result,value) : result;

  }



  //
  // Private Methods
  //

  private void clear() {
    // Frees the partly built table after a failure and marks the stream as ended.
    table = null;
    loaded = false;
    atEnd = true;
    buffer = null;
  }

  private boolean load() {
    DataInputStream input = null;
    InputStream resIn;
    String key;
    String value;

    if (loadFailed) return false;

    try {
      if ((resIn = openResource())==null) {
        return false;
      }

      input = new DataInputStream(resIn);

      table = new Hashtable();
      atEnd = false;
      buffer = new StringBuffer();

      // parse all

      key =  readKey(input);
      while(key != null) {
        key = key.trim();
        // A blank key is skipped, but its value is still read, so the rest of that line is used
        // up.
        if ( key.length() > 0 & ((value = readValue(input)) != null) ) {
          table.put(key,value.trim());
        }
        key = readKey(input);
      }

      input.close();

      loaded = true;

    } catch(Exception e) {
      loadFailed = true;
      clear();
      return false;

    } finally {

      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {}
      }

    }

    return true;
  }

  private InputStream openResource() {
    if (loadFailed) return null;

    // open resource
    return getClass().getResourceAsStream(resourcePath);

  }

  private String readKey(DataInputStream input) throws IOException {
    int ch;
    if(atEnd) return null;

    buffer.setLength(0);
    // A zero byte ends the key just like EOF, but only -1 marks the stream as ended.
    while(((ch = input.read()) > 0) && (ch != '\n') && (ch != '=')) {
      buffer.append((char)ch);
    }
    if (ch == -1) {
      atEnd=true;
      return null;
    }

    return buffer.toString();
  }

  private String readValue(InputStream in) throws IOException {
    int ch;
    int ch2;
    int ch3;

    if (atEnd) return null;
    buffer.setLength(0);

    while(((ch = in.read()) > 0) && (ch != '\n')) {
      // Leads 0x80 to 0xBF and 0xF0 and above are rejected by the default case; for example, 0xD0
      // 0x90 gives (0x10<<6)|0x10 = 0x410.
      ch &= 0xFF;
      switch (ch >> 4) {
        case 0x0:
        case 0x1:
        case 0x2:
        case 0x3:
        case 0x4:
        case 0x5:
        case 0x6:
        case 0x7:
          buffer.append((char) ch);
          break;
        case 0xc:
        case 0xd:
          ch2 = readUtfByte(in);
          if ((ch2 & 0xC0) != 0x80) {
            throw new UTFDataFormatException();
          }
          buffer.append((char) (((ch & 0x1F) << 6) | (ch2 & 0x3F)));
          break;
        case 0xe:
          ch2 = readUtfByte(in);
          ch3 = readUtfByte(in);
          if ((ch2 & 0xC0) != 0x80 || (ch3 & 0xC0) != 0x80) {
            throw new UTFDataFormatException();
          }
          buffer.append((char) (((ch & 0x0F) << 12) |
            ((ch2 & 0x3F) << 6) |
            ((ch3 & 0x3F) << 0)));
          break;
        default:
          throw new UTFDataFormatException();
      }
    }

    return buffer.toString();
  }

  private int readUtfByte(InputStream in) throws IOException, UTFDataFormatException {
    int tmp;
    tmp = in.read();
    // A line or file that ends inside a multi-byte sequence fails the whole load, because load
    // catches the exception and sets loadFailed.
    if (tmp < 0 || tmp == '\n') {
      atEnd = true;
      throw new UTFDataFormatException();
    }
    return tmp;
  }


}
