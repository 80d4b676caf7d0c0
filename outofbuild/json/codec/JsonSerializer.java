/*
 * Converts Java objects into JSON text in two steps. toPlainValue recursively reduces a value to
 * plain pieces: arrays and collections become ArrayList, dates become epoch milliseconds, enums
 * become their names, and maps and beans become key-sorted TreeMaps, while values of kind 6 pass
 * through unchanged. toJson then chooses the output form from the class of that reduced value.
 * Handlers are consulted in list order and the first one that supports the class decides, so the
 * bean handler, which accepts everything, stays last.
 */
package json.codec;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.alipay.a;
import org.json.alipay.b;

import util.TypeUtils;

/**
 * json对象序列化
 *
 */
public abstract class JsonSerializer {

    /**
     * Same kind order as the deserializer but without SetHandler, because sets are reduced here as
     * ordinary collections.
     */
    public final static ArrayList handlers = new ArrayList();

    static {
        JsonSerializer.handlers.add(new KindHandler(6));
        JsonSerializer.handlers.add(new KindHandler(3));
        JsonSerializer.handlers.add(new KindHandler(2));
        JsonSerializer.handlers.add(new KindHandler(5));
        JsonSerializer.handlers.add(new KindHandler(1));
        JsonSerializer.handlers.add(new KindHandler(0));
        JsonSerializer.handlers.add(new KindHandler(4));
    }

    public static String toJson(Object instance) {
        // A null instance gives null rather than JSON text.
        if (instance == null) {
            return null;
        }

        // Reduction happens first, so the branches below see only a pass-through value, an
        // ArrayList or a TreeMap; a Date, for instance, arrives here as a Long.
        Object plainValue = toPlainValue(instance);

        // 基础类型
        if (TypeUtils.isSimpleType(plainValue.getClass())) {
            return b.c(plainValue.toString());
        }

        // 集合类型
        if (Collection.class.isAssignableFrom(plainValue.getClass())) {
            // The List cast holds because toPlainValue turns both arrays and collections into an
            // ArrayList.
            List list = (List) plainValue;
            return new a(list).toString();
        }

        // 字典类型
        if (Map.class.isAssignableFrom(plainValue.getClass())) {
            Map map = (Map) plainValue;
            return new b(map).toString();
        }

        throw new IllegalArgumentException("Unsupported Class : " + plainValue.getClass());
    }

    @SuppressWarnings("unchecked")
    public static Object toPlainValue(Object value) {

        if (value == null) {
            return null;
        }

        // For a non-null value every case below yields a non-null result, so the first handler
        // whose supports accepts the class produces the answer.
        for (Object obj : JsonSerializer.handlers) {
            KindHandler handler = (KindHandler) obj;
            if (!handler.supports(value.getClass())) {
                continue;
            }

            Object rv = null;

            switch (handler.kind) {
                case 0:
                    // 数组
                    Object[] array = (Object[]) value;
                    ArrayList list = new ArrayList();
                    for (Object o : array) {
                        list.add(toPlainValue(o));
                    }

                    rv = list;
                    break;

                case 1:
                    // 集合
                    Collection collection = (Collection) value;
                    list = new ArrayList();
                    for (Object o : collection) {
                        list.add(toPlainValue(o));
                    }
                    rv = list;
                    break;

                case 2:
                    // 日期
                    rv = ((Date) value).getTime();
                    break;

                case 3:
                    // 枚举
                    rv = ((Enum) value).name();
                    break;

                case 4:
                    // java BEAN 对象
                    TreeMap cache = new TreeMap();
                    rv = cache;

                    Class<?> cls = value.getClass();
                    // Walks from the runtime class up to, but not including, Object, reading the
                    // declared fields of every level, private ones included. Subclass fields are
                    // stored first, so a same-named superclass field with a non-null value
                    // replaces the subclass entry.
                    while (!cls.equals(Object.class)) {
                        Field[] fields = cls.getDeclaredFields();
                        if (fields != null && fields.length > 0) {
                            for (Field field : fields) {
                                Object fieldValue = null;
                                // Skips this$0, the reference an inner-class instance holds to its
                                // enclosing instance, so the outer object is not pulled into the
                                // result.
                                if (field != null && !"this$0".equals(field.getName())) {
                                    boolean priviried = field.isAccessible();
                                    // Access is opened before reading so that private fields can
                                    // be read.
                                    field.setAccessible(true);
                                    try {
                                        fieldValue = field.get(value);
                                    } catch (IllegalAccessException e) {
                                        throw rethrow(e);
                                    }

                                    if (fieldValue != null) {
                                        field.setAccessible(priviried);
                                        fieldValue = toPlainValue(fieldValue);
                                    }
                                }
                                // Null fields are left out of the map, so a bean whose fields are
                                // all null reduces to an empty TreeMap.
                                if (fieldValue != null) {
                                    cache.put(field.getName(), fieldValue);
                                }
                            }
                        }

                        cls = cls.getSuperclass();
                    }
                    break;

                case 5:
                    // MAP
                    cache = new TreeMap();
                    rv = cache;
                    Map<Object, Object> map = (Map<Object, Object>) value;
                    for (Map.Entry<Object, Object> entry : map.entrySet()) {
                        // Any non-String key, null included, aborts with IllegalArgumentException;
                        // values are reduced recursively, and a null value is kept as a null
                        // entry.
                        if (!(entry.getKey() instanceof String)) {
                            throw new IllegalArgumentException("Map key must be String!");
                        }
                        cache.put((String) entry.getKey(), toPlainValue(entry.getValue()));
                    }
                    break;

                default:
                    // 其他类型
                    rv = value;
                    break;
            }

            if (rv != null) {
                return rv;
            }
        }
        throw new IllegalArgumentException("Unsupported Class : " + value.getClass());
    }

    // 原样抛出受检异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the checked exception escapes
        // without a throws clause; the RuntimeException return type only lets callers write throw
        // rethrow(e) so that the statement ends the branch.
        throw (T) thrown;
    }
}
