/*
 * Describes the MP3 format for FormatBase, supplying its name and a fixed table of numbered header
 * field labels.
 */
package app.mp3;

import app.base.FieldHandler;
import app.base.FormatBase;

import java.util.HashMap;

public final class Mp3Info extends FormatBase {
    public Mp3Info() {
        setFieldHandler(new FieldHandler(2, this));
    }

    /**
     * Built once at class load and shared by every instance; getFieldNames returns this same map,
     * which maps field numbers 1 to 8 to the labels below.
     */
    private static final HashMap<Integer, String> fieldNames;

    static {
        HashMap<Integer, String> sFields = new HashMap<>();
        sFields.put(1, "ID");
        sFields.put(2, "Layer");
        sFields.put(3, "Bitrate");
        sFields.put(4, "Frequency");
        sFields.put(5, "Mode");
        sFields.put(6, "Emphasis Method");
        sFields.put(7, "Copyright");
        sFields.put(8, "Frame Size");

        fieldNames = sFields;
    }

    @Override
    protected HashMap<Integer, String> getFieldNames() {
        return fieldNames;
    }

    @Override
    public String getFormatName() {
        return "MP3";
    }
}
