/*
 * Pairs two parallel arrays into an ordered map from city id to display name, rebuilt on each
 * call, and finds an id from a name by scanning that map.
 */
package com.dalvenor.app.common;

import java.util.LinkedHashMap;
import java.util.Map;

/** The province capitals a user picks a city from: id -> name. */
public class CityUtils {
    /**
     * IDS and NAMES must keep the same length and order: entry i of one goes with entry i of the
     * other, and the map keeps that order.
     */
    private static final String[] IDS = {"Tehran", "Isfahan", "Mashhad", "Tabriz", "Shiraz", "Ahvaz", "Kermanshah",
            "Rasht", "Kerman", "Urmia", "Zahedan", "Hamadan", "Yazd", "Arak", "Ardabil", "Qom", "Qazvin", "Zanjan",
            "Sari", "Gorgan", "Khorramabad", "Sanandaj", "Bandar Abbas", "Bushehr", "Birjand", "Bojnurd", "Semnan",
            "Ilam", "Yasuj", "Shahrekord", "Karaj"};
    private static final String[] NAMES = {"تهران", "اصفهان", "مشهد", "تبریز", "شیراز", "اهواز", "کرمانشاه",
            "رشت", "کرمان", "ارومیه", "زاهدان", "همدان", "یزد", "اراک", "اردبیل", "قم", "قزوین", "زنجان",
            "ساری", "گرگان", "خرم‌آباد", "سنندج", "بندرعباس", "بوشهر", "بیرجند", "بجنورد", "سمنان",
            "ایلام", "یاسوج", "شهرکرد", "کرج"};

    public static LinkedHashMap<String, String> getCityList() {
        LinkedHashMap<String, String> cities = new LinkedHashMap<String, String>();
        // The loop runs over IDS, so IDS may not be longer than NAMES.
        for (int i = 0; i < IDS.length; i++)
            cities.put(IDS[i], NAMES[i]);
        return cities;
    }

    /** The id of a city's name, or "" for a name that is no province capital. */
    public static String getCityId(String cityName) {
        // A linear scan of a fresh map; the first name that matches wins, so the second name in
        // NAMES gives "Isfahan".
        for (Map.Entry<String, String> city : getCityList().entrySet())
            if (city.getValue().equals(cityName))
                return city.getKey();
        // Also reached for null, since equals(null) is false.
        return "";
    }
}
