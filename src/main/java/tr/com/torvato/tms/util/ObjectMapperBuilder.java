package tr.com.torvato.tms.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Builds the JSON mapper of message bodies: objects are mapped by their fields of any visibility,
 * getters and setters are not used, and unknown properties are skipped on read.
 */
public class ObjectMapperBuilder {

    public ObjectMapper build() {
        final ObjectMapper mapper = new ObjectMapper();
        // Field-only mapping lets classes with no getters, such as AbstractMessage's properties
        // map, be written and read.
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        mapper.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.NONE);
        // JSON fields with no matching Java field are ignored instead of failing the read.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper;
    }
}
