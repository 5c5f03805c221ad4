/*
 * Maps app ids to display names, live-support ids and form URLs, filling all three maps once in
 * the static block. The live-support table is chosen by Endpoints.environment at load time, which
 * also forces Endpoints to initialise first. The fallback in getLiveSupportId reads the flag again
 * on each call. Both lookup methods lowercase and trim their argument, and every key stored here
 * is lowercase, so mixed-case or padded ids still match.
 */
package app.config2;

import java.util.HashMap;

public final class ServiceRegistry {
    /**
     * Created empty at declaration and filled by the static block. It is public and mutable, so
     * callers can change it.
     */
    public static HashMap appNames = new HashMap();
    /**
     * The static block builds this in a local map and assigns it only once it is complete. A
     * reader after class initialisation therefore never sees a partly filled table.
     */
    public static HashMap liveSupportIds;
    /**
     * No method here wraps this map, so readers get no lowercasing or trimming and must pass the
     * key exactly as stored.
     */
    public static HashMap formUrls;

    /**
     * Normalises the key for both the containsKey and the get call. A null key throws
     * NullPointerException from toLowerCase. An unknown id returns the literal "Undefined" rather
     * than null. For example, an id typed in capitals with a trailing space is lowercased and
     * trimmed, then matches its stored lowercase key.
     */
    public static String getAppName(String key) {
        if (appNames.containsKey(key.toLowerCase().trim())) {
            return (String) appNames.get(key.toLowerCase().trim());
        }
        return "Undefined";
    }

    /**
     * Same normalisation and null behaviour as getAppName. An id missing from the table gets the
     * environment default instead of null. For example, the first id in appNames has no
     * live-support entry, so it falls back. That default equals the value the table gives two
     * other apps in the same environment. Since the flag is read here at call time, the fallback
     * can disagree with the table if the flag changed after this class loaded.
     */
    public static String getLiveSupportId(String appId) {
        if (liveSupportIds.containsKey(appId.toLowerCase().trim())) {
            return (String) liveSupportIds.get(appId.toLowerCase().trim());
        }
        return Endpoints.environment == 1 ? "LS-e581f768" : "LS-8ad8e9c3";
    }

    static {
        // Several ids map to the same name, so the name-to-id relation is many-to-one.
        appNames.put("73ff763c-32cc-4e25-a4ad-5edbed750f55", "Orchard");
        appNames.put("5a6e67a6-8bfd-45f5-a774-3462cb0c4e4c", "Bluefin");
        appNames.put("b2f8613c-0d56-40ae-a41d-55aceca62e86", "Bluefin");
        appNames.put("a6f26167-e9af-45b3-b73c-f9a9f04658ec", "Bluefin");
        appNames.put("c26495e9-f41e-4b8d-a442-22ab742563b7", "Cobalt");
        appNames.put("fd335ead-dac3-4ce1-8908-badaae9c0aa0", "Cobalt");
        appNames.put("014fc01c-2cfb-4a90-a15c-c70c07374cce", "Cobalt");
        appNames.put("0db91e28-1e09-4420-9390-faac4ab2c931", "Driftwood");
        appNames.put("00937b73-9788-4706-add0-8efdb6aa1684", "Ember");
        appNames.put("134e2f00-2000-45f7-a8b3-382a0974dcf1", "Fjord");
        appNames.put("801e4cdf-9fb6-4038-8de2-61719023c125", "Granite");
        appNames.put("f47218df-a759-4879-a5fe-e0ca29a5043b", "Harbor");
        appNames.put("d56194e1-b98b-4068-86f8-d442777d2a16", "Ivory");
        appNames.put("12069e64-bd54-4ba9-97f7-249f62cc8178", "Juniper");
        appNames.put("86dea91f-7181-42c2-9048-6ab3443764f2", "Kestrel-1");
        appNames.put("578a1e97-4f6b-4ac1-a43c-784b0c8a07a0", "Kestrel-2");
        appNames.put("b80d69bd-c236-4aff-82d8-1675f087c8d7", "Lantern");
        appNames.put("5f472e89-7ebd-44a4-9169-82c5428c9549", "Lantern");
        appNames.put("9b0cfd9c-0704-4982-bb02-48d3f468f732", "Meadow");
        appNames.put("5f472e89-7ebd-44a4-9169-82c5428c9549", "Lantern-2");
        appNames.put("110003eb-76c1-4b81-a96a-4cdf91bf70fb", "Nimbus");
        appNames.put("89a054c7-b93f-4257-8eb7-e972fd936899", "Osprey");
        appNames.put("cebcaf0a-7ee9-46dc-aa69-0ed1f610a7aa", "Pebble");
        appNames.put("575256a1-ede2-4efa-ba71-06ca509dce29", "Quarry");
        appNames.put("9c01c4a2-e055-4342-8589-2e5bd632524c", "Redwood");
        // The flag is read once here to pick the table. Both branches fill the same twelve app
        // ids, so only the values change with the environment.
        HashMap liveSupportIdMap = new HashMap();
        if (Endpoints.environment == 1) {
            liveSupportIdMap.put("5a6e67a6-8bfd-45f5-a774-3462cb0c4e4c", "LS-bf15c287");
            liveSupportIdMap.put("b2f8613c-0d56-40ae-a41d-55aceca62e86", "LS-86e070e0");
            liveSupportIdMap.put("a6f26167-e9af-45b3-b73c-f9a9f04658ec", "LS-bf15c287");
            liveSupportIdMap.put("c26495e9-f41e-4b8d-a442-22ab742563b7", "LS-f1b08e84");
            liveSupportIdMap.put("fd335ead-dac3-4ce1-8908-badaae9c0aa0", "LS-cc9fe2a1");
            liveSupportIdMap.put("014fc01c-2cfb-4a90-a15c-c70c07374cce", "LS-f1b08e84");
            liveSupportIdMap.put("b80d69bd-c236-4aff-82d8-1675f087c8d7", "LS-ee1b719c");
            liveSupportIdMap.put("12069e64-bd54-4ba9-97f7-249f62cc8178", "LS-984bf45c");
            liveSupportIdMap.put("0db91e28-1e09-4420-9390-faac4ab2c931", "LS-e581f768");
            liveSupportIdMap.put("f47218df-a759-4879-a5fe-e0ca29a5043b", "LS-e581f768");
            liveSupportIdMap.put("9c01c4a2-e055-4342-8589-2e5bd632524c", "LS-ad2bc265");
            liveSupportIdMap.put("5f472e89-7ebd-44a4-9169-82c5428c9549", "LS-3dd518f6");
        } else {
            liveSupportIdMap.put("5a6e67a6-8bfd-45f5-a774-3462cb0c4e4c", "LS-6df59752");
            liveSupportIdMap.put("b2f8613c-0d56-40ae-a41d-55aceca62e86", "LS-8ada86cd");
            liveSupportIdMap.put("a6f26167-e9af-45b3-b73c-f9a9f04658ec", "LS-df70387d");
            liveSupportIdMap.put("c26495e9-f41e-4b8d-a442-22ab742563b7", "LS-69cd5846");
            liveSupportIdMap.put("fd335ead-dac3-4ce1-8908-badaae9c0aa0", "LS-f7a3fb26");
            liveSupportIdMap.put("014fc01c-2cfb-4a90-a15c-c70c07374cce", "LS-bac70032");
            liveSupportIdMap.put("0db91e28-1e09-4420-9390-faac4ab2c931", "LS-8ad8e9c3");
            liveSupportIdMap.put("f47218df-a759-4879-a5fe-e0ca29a5043b", "LS-8ad8e9c3");
            liveSupportIdMap.put("b80d69bd-c236-4aff-82d8-1675f087c8d7", "LS-d0864caf");
            liveSupportIdMap.put("12069e64-bd54-4ba9-97f7-249f62cc8178", "LS-4528f19b");
            liveSupportIdMap.put("9c01c4a2-e055-4342-8589-2e5bd632524c", "LS-44bb7d8c");
            liveSupportIdMap.put("5f472e89-7ebd-44a4-9169-82c5428c9549", "LS-90461b52");
        }
        liveSupportIds = liveSupportIdMap;

        // The form URLs do not depend on the environment flag, and only some app ids have an
        // entry.
        HashMap formUrlMap = new HashMap();
        formUrlMap.put("5a6e67a6-8bfd-45f5-a774-3462cb0c4e4c", "https://docs.google.com/forms/d/e/1FAIpQLSe3j2wuVmEK362L7XwRW57aklQjgjODxXS26HkEDZxoYV4VqA/viewform");
        formUrlMap.put("c26495e9-f41e-4b8d-a442-22ab742563b7", "https://docs.google.com/forms/d/e/1FAIpQLScC3nhnOciZSw3ALfqXdu7SCqhaNq7sVm8C5n4ctfa6wOt_nQ/viewform");
        formUrlMap.put("b80d69bd-c236-4aff-82d8-1675f087c8d7", "https://docs.google.com/forms/d/e/1FAIpQLSeKfGhKq7izzxm3kmDZeTkhp4Z8JmaDHkQrEnLZI_CjNvz5xA/viewform");
        formUrlMap.put("9c01c4a2-e055-4342-8589-2e5bd632524c", "https://docs.google.com/forms/d/e/1FAIpQLSfR7FD2EPyoNJIZ4w6hhDz-xxJhKy5-hPocQtJgPnvUQv26-A/viewform");
        formUrlMap.put("f6617466-07aa-4ad8-b109-0a8119362962", "https://docs.google.com/forms/d/e/1FAIpQLSfuBYP2Is0p0z2Ybsnly3_5OLbLrfLnQHAmIkf6iIOBJRufxw/viewform");
        formUrlMap.put("fd335ead-dac3-4ce1-8908-badaae9c0aa0", "https://docs.google.com/forms/d/e/1FAIpQLSe5pMyKsybYY8CJsR3JiUojANMmo0jnFP90XsYJiJy0x-gSHA/viewform");
        formUrlMap.put("12069e64-bd54-4ba9-97f7-249f62cc8178", "https://docs.google.com/forms/d/e/1FAIpQLSc2bTKP9yi2TTNQlf5SpqpoGz_9jQL3bhyctXnffWlBtbvdPQ/viewform");
        formUrls = formUrlMap;
    }

}
