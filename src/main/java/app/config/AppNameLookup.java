/*
 * Maps lowercase UUID-style application IDs to display names and looks a name up with a fallback
 * value. The map is filled once when the class loads, and several IDs share one name, so the
 * lookup is many-to-one.
 */
package app.config;

import java.util.HashMap;

public final class AppNameLookup {
    /**
     * Every key is stored in lowercase with no surrounding spaces, which is what the normalisation
     * in lookupAppName relies on; an entry added in another form can never be matched.
     */
    public static HashMap appIds;

    static {
        appIds = new HashMap();
        appIds.put("73ff763c-32cc-4e25-a4ad-5edbed750f55", "Northwind");
        appIds.put("5a6e67a6-8bfd-45f5-a774-3462cb0c4e4c", "Bluefield");
        appIds.put("b2f8613c-0d56-40ae-a41d-55aceca62e86", "Bluefield");
        appIds.put("a6f26167-e9af-45b3-b73c-f9a9f04658ec", "Bluefield");
        appIds.put("c26495e9-f41e-4b8d-a442-22ab742563b7", "Redstone");
        appIds.put("fd335ead-dac3-4ce1-8908-badaae9c0aa0", "Redstone");
        appIds.put("014fc01c-2cfb-4a90-a15c-c70c07374cce", "Redstone");
        appIds.put("0db91e28-1e09-4420-9390-faac4ab2c931", "Greenleaf");
        appIds.put("00937b73-9788-4706-add0-8efdb6aa1684", "Silverline");
        appIds.put("134e2f00-2000-45f7-a8b3-382a0974dcf1", "Oakridge");
        appIds.put("801e4cdf-9fb6-4038-8de2-61719023c125", "Maple Works");
        appIds.put("f47218df-a759-4879-a5fe-e0ca29a5043b", "Harbor Labs");
        appIds.put("d56194e1-b98b-4068-86f8-d442777d2a16", "Timberly");
        appIds.put("12069e64-bd54-4ba9-97f7-249f62cc8178", "Sunvale");
        appIds.put("86dea91f-7181-42c2-9048-6ab3443764f2", "HR-UK");
        appIds.put("578a1e97-4f6b-4ac1-a43c-784b0c8a07a0", "HR-US");
        appIds.put("b80d69bd-c236-4aff-82d8-1675f087c8d7", "Clearwater");
        appIds.put("9b0cfd9c-0704-4982-bb02-48d3f468f732", "Stonebridge");
        appIds.put("110003eb-76c1-4b81-a96a-4cdf91bf70fb", "Pinecrest");
        appIds.put("89a054c7-b93f-4257-8eb7-e972fd936899", "Foxglove");
        appIds.put("cebcaf0a-7ee9-46dc-aa69-0ed1f610a7aa", "Riverton");
        appIds.put("575256a1-ede2-4efa-ba71-06ca509dce29", "Elmhurst");
    }

    /**
     * Lowercases and trims the ID before both the check and the get, so "
     * 73FF763C-32CC-4E25-A4AD-5EDBED750F55 " finds the same entry as its lowercase form; an
     * unmatched ID returns "Undefined", and a null ID throws NullPointerException.
     */
    public static String lookupAppName(String appId) {
        String result;
        if (appIds.containsKey(appId.toLowerCase().trim())) {
            result = (String) appIds.get(appId.toLowerCase().trim());
        } else {
            result = "Undefined";
        }
        return result;
    }
}
