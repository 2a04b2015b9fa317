/*
 * Lets Gson read an order type from a JSON number, or from a numeric string, by its int value.
 */
package verdant.blueechidna.prototype.Utility;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

// Custom enum Deserializer; unexpected enum values map to null
public class MultibinOrderTypeEnumDeserializer implements JsonDeserializer<MultibinOrderTypeEnum> {

    @Override
    public MultibinOrderTypeEnum deserialize(JsonElement json, Type typeOfT,
                                             JsonDeserializationContext context) throws JsonParseException {

        // For example, 3 becomes TRANSFER_ORDER; an element that is not numeric makes getAsInt
        // throw instead of returning null.
        return MultibinOrderTypeEnum.find(json.getAsInt());
    }

}
