/*
 * Turns objects into Exportable output and reads JsonInput back as a given Type.
 */
package app.core;

import java.lang.reflect.Type;

public interface JsonConverter {
    Exportable serialize(Object data);

    Object deserialize(JsonInput input, Type type) throws ConverterException;
}
