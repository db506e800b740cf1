/*
 * Builds one shared ObjectMapper when the class loads; it ignores unknown JSON properties and
 * sends every Activity-typed target through ActivityDeserializer.
 */
package tv.renvalio.android.data.deserializer;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import tv.renvalio.android.data.Activity;

public class DeserializerUtils {
    /**
     * Shared by all callers, including ActivityDeserializer, which uses it to bind each subclass
     * it resolves.
     */
    public static final ObjectMapper DEFAULT_OBJECT_MAPPER = new ObjectMapper();

    static {
        SimpleModule customModule = new SimpleModule("PolymorphicAnimalDeserializerModule");
        customModule.addDeserializer(Activity.class, new ActivityDeserializer());
        DEFAULT_OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        DEFAULT_OBJECT_MAPPER.registerModule(customModule);
    }
}
