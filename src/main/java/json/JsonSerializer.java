package json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Writes an object as JSON text through Jackson.
 */
public final class JsonSerializer {
    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * The JSON text of the object; a value Jackson cannot write gives "null".
     */
    public String toJson(Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return "null";
        }
    }
}
