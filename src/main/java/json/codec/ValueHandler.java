package json.codec;

import java.lang.reflect.Type;

/**
 * 值的转换处理
 *
 */
public interface ValueHandler {

    /**
     * 是否支持值的转换
     *
     * @param clazz
     * @return true表示支持，否则不支持
     */
    public boolean supports(Class clazz);

    /**
     * 将x 对象进行转换
     *
     * @param x
     * @param type
     * @return 返回解析后的对象
     */
    public Object convert(Object x, Type type);

}
