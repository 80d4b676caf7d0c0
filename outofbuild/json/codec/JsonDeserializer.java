/*
 * Turns parsed JSON values into Java objects of a requested type by trying an ordered, shared list
 * of ValueHandler instances. fromJson trims the text, wraps bracketed input in an `a` or braced
 * input in a `b`, and hands the result to deserialize. deserialize offers the value to each
 * handler whose supports accepts the raw class, and the first non-null convert result wins.
 * Handlers call back into deserialize for elements and fields, so this one static list drives
 * every nesting level.
 */
package json.codec;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.alipay.a;
import org.json.alipay.b;

public abstract class JsonDeserializer {

    /**
     * Order matters: KindHandler(4) supports every class, so it sits last as the catch-all, and
     * SetHandler comes before KindHandler(1) so Set targets reach it before the generic collection
     * path.
     */
    public final static ArrayList handlers = new ArrayList();

    static {
        JsonDeserializer.handlers.add(new KindHandler(6));
        JsonDeserializer.handlers.add(new KindHandler(3));
        JsonDeserializer.handlers.add(new KindHandler(2));
        JsonDeserializer.handlers.add(new KindHandler(5));
        JsonDeserializer.handlers.add(new SetHandler());
        JsonDeserializer.handlers.add(new KindHandler(1));
        JsonDeserializer.handlers.add(new KindHandler(0));
        JsonDeserializer.handlers.add(new KindHandler(4));
    }

    /**
     * 将json字符串对象转换为对应的Java对象
     *
     * @param value      解析后的对象
     * @param clazz      转换的目标类型
     */
    public static final Object deserialize(Object value, Type clazz) {
        for (Object obj : JsonDeserializer.handlers) {
            ValueHandler handler = (ValueHandler) obj;

            Type rawClass = clazz;

            // Unwraps parameterized types to their raw Class, e.g. List<String> becomes List,
            // because supports takes only a Class; the full type still goes to convert so element
            // types are kept.
            while (!(rawClass instanceof Class)) {
                if (rawClass instanceof ParameterizedType) {
                    rawClass = ((ParameterizedType) rawClass)
                            .getRawType();
                } else {
                    throw new IllegalArgumentException("TODO");
                }
            }

            if (handler.supports((Class) rawClass)) {
                Object ret = handler.convert(value, clazz);
                // A null result means this handler declined the value, so the loop moves on to the
                // next one; null is also returned when no handler produces a value.
                if (ret != null) {
                    return ret;
                }
            }
        }

        return null;
    }

    /**
     * 将json字符串转换为对象
     *
     * @param jsonStr      noempty
     * @param clazz
     */
    public static final Object fromJson(String jsonStr, Type clazz) {
        // Null or empty text gives null without consulting any handler.
        if (null == jsonStr || jsonStr.length() == 0) {
            return null;
        }
        String trimStr = jsonStr.trim();
        Object obj = null;

        // Only the first and last characters after trimming choose the wrapper; anything else,
        // e.g. "  abc ", reaches the handlers as the trimmed String "abc".
        if (trimStr.startsWith("[") && trimStr.endsWith("]")) {
            obj = new a(trimStr);
        } else if (trimStr.startsWith("{") && trimStr.endsWith("}")) {
            obj = new b(trimStr);
        } else {
            // 基本的数据类型
            return deserialize(trimStr, clazz);
        }
        return deserialize(obj, clazz);
    }
}
