/*
 * Converts an `a` value into a HashSet for any target assignable to Set, converting each element
 * recursively against the set's type argument.
 */
package json.codec;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

import org.json.alipay.a;

public final class SetHandler implements ValueHandler {

    @Override
    public final boolean supports(Class clazz) {
        return Set.class.isAssignableFrom(clazz);
    }

    @Override
    public final Object convert(Object value, Type type) {
        if (!value.getClass().equals(a.class)) {
            // Returning null lets the deserializer move on to the next handler in its list.
            return null;
        }

        a jsonArr = (a) value;

        // A HashSet collapses elements that are equal after conversion and keeps no input order.
        Set<Object> set = new HashSet<>();
        // A raw Set target uses Object.class as the element type for the recursive calls.
        Type t = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0]
                : Object.class;

        for (int i = 0, size = jsonArr.a(); i < size; i++) {
            set.add(JsonDeserializer.deserialize(jsonArr.a(i), t));
        }

        return set;
    }
}
