package standin.qx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the memory of the native qx core (libqxlib), which no registry serves: the objects
 * that the SWIG proxies of com.bravilin.qx.web address by a long. Each address maps to an Obj that
 * keeps the fields set on it, the structs embedded in it (owned by it, handed out by address), the
 * items of a vector or set, and, for a director class, the Java object that native calls go to.
 */
public final class NativeHeap {

  /** One native object. */
  public static final class Obj {
    public final String type;
    public final Map<String, Object> fields = new HashMap<>();
    /** embedded structs by field name: the address of a struct this object owns */
    public final Map<String, Long> children = new HashMap<>();
    /** vector items (addresses of owned elements, or strings) or the strings of a set */
    public Collection<Object> items;
    Object director;
    boolean directorWeak;

    Obj(String type) {
      this.type = type;
    }
  }

  private static final Map<Long, Obj> objects = new ConcurrentHashMap<>();
  private static final AtomicLong next = new AtomicLong(0x10000);

  private NativeHeap() {
  }

  static void reset() {
    objects.clear();
  }

  public static long alloc(String type) {
    long address = next.addAndGet(16);
    objects.put(address, new Obj(type));
    return address;
  }

  public static Obj obj(long address) {
    Obj o = objects.get(address);
    if (o == null) {
      throw new IllegalStateException("no native object at " + address);
    }
    return o;
  }

  public static boolean exists(long address) {
    return address != 0 && objects.containsKey(address);
  }

  /** Frees the object and everything it owns. */
  public static void free(long address) {
    Obj o = objects.remove(address);
    if (o == null) {
      return;
    }
    for (long child : o.children.values()) {
      free(child);
    }
    if (o.items != null) {
      for (Object item : o.items) {
        if (item instanceof Long) {
          free((Long) item);
        }
      }
    }
  }

  /** A deep copy, as a C++ copy constructor makes it. */
  public static long copy(long source) {
    Obj from = obj(source);
    long address = alloc(from.type);
    Obj to = obj(address);
    synchronized (from) {
      to.fields.putAll(from.fields);
      for (Map.Entry<String, Long> e : from.children.entrySet()) {
        to.children.put(e.getKey(), copy(e.getValue()));
      }
      if (from.items != null) {
        Collection<Object> items = newItems(from.type);
        for (Object item : from.items) {
          items.add(item instanceof Long ? (Object) copy((Long) item) : item);
        }
        to.items = items;
      }
    }
    return address;
  }

  // ------------------------------------------------------------------ fields

  public static void set(long address, String field, Object value) {
    Obj o = obj(address);
    synchronized (o) {
      o.fields.put(field, value == null ? "" : value);
    }
  }

  public static Object get(long address, String field) {
    Obj o = obj(address);
    synchronized (o) {
      return o.fields.get(field);
    }
  }

  public static String str(long address, String field) {
    Object v = get(address, field);
    return v == null ? "" : String.valueOf(v);
  }

  public static int integer(long address, String field) {
    Object v = get(address, field);
    return v instanceof Number ? ((Number) v).intValue() : 0;
  }

  public static long lng(long address, String field) {
    Object v = get(address, field);
    return v instanceof Number ? ((Number) v).longValue() : 0L;
  }

  public static boolean bool(long address, String field) {
    Object v = get(address, field);
    return v instanceof Boolean && (Boolean) v;
  }

  /** The address of the struct embedded under field (made empty on first use); the parent owns it. */
  public static long child(long address, String field, String type) {
    Obj o = obj(address);
    synchronized (o) {
      Long c = o.children.get(field);
      if (c == null) {
        c = alloc(type);
        o.children.put(field, c);
      }
      return c;
    }
  }

  /** Assigns a struct field: the parent keeps its own copy of source. */
  public static void setChild(long address, String field, long source) {
    Obj o = obj(address);
    long c = copy(source);
    Long old;
    synchronized (o) {
      old = o.children.put(field, c);
    }
    if (old != null) {
      free(old);
    }
  }

  // ------------------------------------------------------------------ vectors and sets

  private static Collection<Object> newItems(String type) {
    return type.endsWith("Set") ? new TreeSet<>() : new ArrayList<>();
  }

  public static Collection<Object> items(long address) {
    Obj o = obj(address);
    synchronized (o) {
      if (o.items == null) {
        o.items = newItems(o.type);
      }
      return o.items;
    }
  }

  public static int size(long address) {
    return items(address).size();
  }

  /** Adds a string, or the address of an element the vector owns; false when a set had it already. */
  public static boolean add(long address, Object item) {
    Collection<Object> items = items(address);
    synchronized (obj(address)) {
      return items.add(item == null ? "" : item);
    }
  }

  public static Object item(long address, int index) {
    Collection<Object> items = items(address);
    synchronized (obj(address)) {
      if (!(items instanceof List) || index < 0 || index >= items.size()) {
        throw new IndexOutOfBoundsException("vector index out of range: " + index);
      }
      return ((List<Object>) items).get(index);
    }
  }

  public static long itemAddress(long address, int index) {
    return (Long) item(address, index);
  }

  public static String itemString(long address, int index) {
    return (String) item(address, index);
  }

  // ------------------------------------------------------------------ directors

  /** director_connect: native calls on this object go to the Java object from now on. */
  public static void connect(long address, Object javaObject, boolean weak) {
    Obj o = obj(address);
    synchronized (o) {
      o.directorWeak = weak;
      o.director = weak ? new WeakReference<>(javaObject) : javaObject;
    }
  }

  /** change_ownership: when Java owns the native object the native side holds its Java object weakly. */
  public static void ownership(long address, Object javaObject, boolean javaOwns) {
    if (exists(address)) {
      connect(address, javaObject, javaOwns);
    }
  }

  /** The Java object of a director, or null when there is none (or it was collected). */
  public static Object director(long address) {
    Obj o = objects.get(address);
    if (o == null) {
      return null;
    }
    synchronized (o) {
      return o.director instanceof WeakReference ? ((WeakReference<?>) o.director).get() : o.director;
    }
  }
}
