/*
 * One handler class covers seven value kinds, chosen by the kind number fixed at construction: 0
 * arrays, 1 collections, 2 dates, 3 enums, 4 beans, 5 maps, and any other number for classes
 * TypeUtils calls simple. supports and convert dispatch on the same number. The array, collection,
 * bean and map conversions call JsonDeserializer.deserialize for each element, field or map value,
 * so nesting is resolved by recursion through the shared handler list. Container converters return
 * null when the input is not exactly the expected `a` or `b` class, letting the deserializer try
 * the next handler.
 */
package json.codec;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.alipay.a;
import org.json.alipay.b;

import util.TypeUtils;

public final class KindHandler implements ValueHandler {

    /**
     * Fixed at construction and also read directly by JsonSerializer.toPlainValue to pick its
     * reduction.
     */
    public final int kind;

    public KindHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean supports(Class clazz) {
        switch (kind) {
            case 0:
                return clazz.isArray();
            case 1:
                return Collection.class.isAssignableFrom(clazz);
            case 2:
                return Date.class.isAssignableFrom(clazz);
            case 3:
                return Enum.class.isAssignableFrom(clazz);
            case 4:
                // Accepts every class, which is why this kind is registered last in both handler
                // lists.
                return true;
            case 5:
                return Map.class.isAssignableFrom(clazz);
            default:
                // Any kind number outside 0 to 5 accepts classes TypeUtils judges simple; both
                // handler lists register this as kind 6.
                return TypeUtils.isSimpleType(clazz);
        }
    }

    @Override
    public final Object convert(Object value, Type type) {
        switch (kind) {
            case 0:
                return convertAsArrayType(value, type);
            case 1:
                return convertAsCollectionType(value, type);
            case 2:
                return convertAsDataType(value, type);
            case 3:
                return convertAsEnumType(value, type);
            case 4:
                try {
                    return convertAsJavaBeanType(value, type);
                } catch (ReflectiveOperationException e) {
                    // Checked reflective failures from bean creation or field writes propagate
                    // unchanged through rethrow.
                    throw rethrow(e);
                }
            case 5:
                return convertAsMapType(value, type);
            default:
                // Simple values are returned exactly as the parse produced them.
                return value;
        }
    }

    /**
     * 转换类型为数组
     *
     * @param value  值
     * @param type   类型
     * @return 返回转换结果
     */
    private Object convertAsArrayType(Object value, Type type) {
        Object ret = null;
        // Exact class equality rather than instanceof, so only `a` itself is accepted and anything
        // else yields null.
        if (value.getClass().equals(a.class)) {
            a jsonArr = (a) value;
            if (type instanceof GenericArrayType) {
                // Generic array types such as List<String>[] are rejected, so only plain Class
                // targets reach the cast below.
                throw new IllegalArgumentException("Does not support generic array!");
            }

            Class<?> compType = ((Class<?>) type).getComponentType();

            int len = jsonArr.a();

            // Array.newInstance also builds primitive arrays, e.g. an int[] for a target of
            // int[].class, sized by jsonArr.a().
            ret = Array.newInstance(compType, len);

            for (int index = 0; index < len; index++) {
                // Each element is converted recursively against the component type; for a
                // primitive array Array.set unboxes the converted value.
                Array.set(ret, index, JsonDeserializer.deserialize(jsonArr.a(index), compType));
            }
        }
        return ret;
    }

    /**
     * 转换Collection类型
     *
     * @param value  值
     * @param type   类型
     * @return 返回转换结果
     * @ 泛型错误
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object convertAsCollectionType(Object value, Type type) {
        Object ret = null;
        if (value.getClass().equals(a.class)) {
            Type rawType = type;

            while (!(rawType instanceof Class)) {
                if (rawType instanceof ParameterizedType) {
                    rawType = ((ParameterizedType) rawType)
                            .getRawType();
                } else {
                    throw new IllegalArgumentException("TODO");
                }
            }

            Class<?> rawClass = (Class<?>) rawType;
            Collection collection;
            // AbstractCollection must be tested first: it is a supertype of HashSet, so the next
            // test would otherwise give it a HashSet.
            if (rawClass == AbstractCollection.class) {
                // 错误，抽象类不能实例化。调整如下：
                collection = new ArrayList<>();
            } else if (rawClass.isAssignableFrom(HashSet.class)) {
                collection = new HashSet<>();
            } else if (rawClass.isAssignableFrom(LinkedHashSet.class)) {
                collection = new LinkedHashSet<>();
            } else if (rawClass.isAssignableFrom(TreeSet.class)) {
                collection = new TreeSet<>();
            } else if (rawClass.isAssignableFrom(ArrayList.class)) {
                collection = new ArrayList<>();
            } else if (rawClass.isAssignableFrom(EnumSet.class)) {
                Class<?> cls = Object.class;
                // EnumSet.noneOf needs the enum class, taken from the first type argument, which
                // must itself be a Class.
                if (type instanceof ParameterizedType) {
                    cls = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
                }

                collection = EnumSet.noneOf((Class<Enum>) cls);
            } else {
                try {
                    collection = (Collection<?>) rawClass.newInstance();
                } catch (Exception e) {
                    throw new IllegalArgumentException("create instane error, class "
                            + rawClass.getName());
                }
            }
            // The target must carry a type argument, e.g. List<Integer>; a raw List is rejected
            // even though the instance has already been made, since elements need a target type.
            if (!(type instanceof ParameterizedType)) {
                throw new IllegalArgumentException("Does not support the implement for generics.");
            }
            Type _type = ((ParameterizedType) type)
                    .getActualTypeArguments()[0];
            a jsonArr = (a) value;
            for (int index = 0, size = jsonArr.a(); index < size; index++) {
                // Each element is converted against the element type; for a TreeSet the converted
                // elements must be mutually comparable or add throws.
                collection.add(JsonDeserializer.deserialize(jsonArr.a(index), _type));
            }
            ret = collection;
        }
        return ret;
    }

    /**
     * 转换时间日期类型
     *
     * @param value  值
     * @param type   类型
     * @return 返回转换结果
     */
    private Object convertAsDataType(Object value, Type type) {
        // The value must already be a Long holding epoch milliseconds, the form JsonSerializer
        // writes through getTime; any other class makes the cast throw ClassCastException.
        return new Date(((Long) value).longValue());
    }

    /**
     * 转换枚举类型
     *
     * @param value  值
     * @param type   类型
     * @return 返回转换结果
     */
    private Object convertAsEnumType(Object value, Type type) {
        @SuppressWarnings("rawtypes")
        Class<Enum> rawClass = (Class<Enum>) type;
        // The type must be a plain enum Class and the text must match a constant name exactly,
        // e.g. "RED", since the serializer writes name(); an unknown name makes Enum.valueOf throw
        // IllegalArgumentException.
        return Enum.valueOf(rawClass, value.toString());
    }

    /**
     * 转换javaBean
     *
     * @param value  值
     * @param type   类型
     * @return 返回转换结果
     * @ 反射错误
     */
    private Object convertAsJavaBeanType(Object value, Type type) throws ReflectiveOperationException {

        Object ret = null;
        if (value.getClass().equals(b.class)) {
            b jsonObj = (b) value;
            // The target is cast to Class, so bean targets are non-generic classes, and
            // newInstance needs an accessible no-argument constructor.
            Class<?> cls = (Class<?>) type;
            ret = cls.newInstance();
            // Walks from the class up to, but not including, Object, so inherited private fields
            // are filled as well.
            while (!cls.equals(Object.class)) {
                Field[] fields = cls.getDeclaredFields();
                if (fields != null && fields.length > 0) {
                    for (Field field : fields) {
                        String key = field.getName();
                        Type fieldType = field.getGenericType();
                        // Only fields for which jsonObj.b(key) returns true are assigned; the
                        // others keep what the constructor set. The generic field type is passed
                        // on so a field like List<String> gets its element type.
                        if (jsonObj.b(key)) {
                            field.setAccessible(true);
                            field.set(ret, JsonDeserializer.deserialize(jsonObj.a(key), fieldType));
                        }
                    }
                }
                cls = cls.getSuperclass();
            }
        }
        return ret;
    }

    /**
     * 转换Map类型
     *
     * @param value  值
     * @param type   类型
     * @return 返回转换结果
     * @ 泛型类型错误
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private Object convertAsMapType(Object value, Type type) {
        Object ret = null;
        if (value.getClass().equals(b.class)) {

            b jsonObj = (b) value;
            Type rawType = type;
            Map map;
            // Runs at most twice: a ParameterizedType is replaced by its raw type and matched
            // again, while every other branch assigns map and breaks.
            while (true) {
                // Identity comparisons, so only these exact classes and interfaces match here;
                // e.g. Map<String, Long> resolves to Map and gets a HashMap.
                if (rawType == Properties.class) {
                    map = new Properties();
                } else if (rawType == Hashtable.class) {
                    map = new Hashtable();
                } else if (rawType == IdentityHashMap.class) {
                    map = new IdentityHashMap();
                } else if (rawType == SortedMap.class || rawType == TreeMap.class) {
                    map = new TreeMap();
                } else if (rawType == ConcurrentMap.class || rawType == ConcurrentHashMap.class) {
                    map = new ConcurrentHashMap();
                } else if (rawType == Map.class || rawType == HashMap.class) {
                    map = new HashMap();
                } else if (rawType == LinkedHashMap.class) {
                    map = new LinkedHashMap();
                } else if (rawType instanceof ParameterizedType) {
                    // 取原始类型后重新匹配
                    rawType = ((ParameterizedType) rawType).getRawType();
                    continue;
                } else {
                    // Interfaces not listed above, such as NavigableMap, cannot be instantiated
                    // and are rejected; other classes need an accessible no-argument constructor.
                    if (((Class<?>) rawType).isInterface()) {
                        throw new IllegalArgumentException("unsupport type " + rawType);
                    }

                    try {
                        map = (Map) ((Class) rawType).newInstance();
                    } catch (Exception e) {
                        throw new IllegalArgumentException("unsupport type " + rawType, e);
                    }
                }
                break;
            }
            // Both type arguments are needed to convert the entries, and the key type must be
            // exactly String.class because every key arrives as a String.
            if (!(type instanceof ParameterizedType)) {
                throw new IllegalArgumentException("Deserialize Map must be Generics!");
            }
            ParameterizedType pt = (ParameterizedType) type;
            Type keyType = pt.getActualTypeArguments()[0];
            Type valType = pt.getActualTypeArguments()[1];
            if (String.class != keyType) {
                throw new IllegalArgumentException("Deserialize Map Key must be String.class");
            }
            // Keys come in the order this iterator yields them; only order-keeping maps such as
            // LinkedHashMap preserve that order.
            Iterator<String> iterator = jsonObj.a();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // valType is cast to Class for the TypeUtils check: simple value classes are
                // stored exactly as jsonObj.a(key) returns them, bypassing the handler chain,
                // while other types are converted recursively.
                map.put(key, TypeUtils.isSimpleType((Class<?>) valType) ? jsonObj.a(key)
                        : JsonDeserializer.deserialize(jsonObj.a(key), valType));
            }
            ret = map;
        }
        return ret;
    }

    // 原样抛出受检异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Same unchecked rethrow as in JsonSerializer, kept private to this class.
        throw (T) thrown;
    }
}
