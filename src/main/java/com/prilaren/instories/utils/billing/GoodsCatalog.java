/*
 * Static catalog of purchasable items, built once when the class loads. Each entry maps a lookup
 * name to a Goods instance carrying its product id, display title, description, price label and
 * tag, and getGoods returns the stored instance for a name. The same instances are handed to every
 * caller, so a change such as setting purchased on one is seen by all later lookups.
 */
package com.prilaren.instories.utils.billing;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoodsCatalog {

    /**
     * LinkedHashMap keeps insertion order, so iterating yields the nineteen entries in the order
     * the static block adds them, Photography first and TextAnimation last. The field is public
     * and mutable, so other code can add or replace entries.
     */
    public static Map<String, Goods> goodsByName = new LinkedHashMap<>();

    static {
        goodsByName.put("Photography", new Goods(
            Goods.SKU_PHOTOGRAPHY,
            "Photography",
            "Includes 12 new film templates inspired by analog photography.",
            "$2.99",
            "Photography"
        ));
        goodsByName.put("Cinema", new Goods(
            Goods.SKU_CINEMA,
            "Cinema",
            "Includes 8 new templates for marketing to help you get more followers.",
            "$2.99",
            "Cinema"
        ));
        // An empty description is stored as is; callers showing it get a blank string, not null.
        goodsByName.put("Marketing", new Goods(
            Goods.SKU_MARKETING,
            "Marketing",
            "",
            "$2.99",
            "Marketing"
        ));
        goodsByName.put("Lifestyle", new Goods(
            Goods.SKU_LIFESTYLE,
            "Lifestyle",
            "Includes 8 new templates for marketing to help you get more followers.",
            "$1.99",
            "Lifestyle"
        ));
        goodsByName.put("Love", new Goods(
            Goods.SKU_LOVE,
            "Love",
            "",
            "$1.99",
            "Love"
        ));
        goodsByName.put("Brush", new Goods(
            Goods.SKU_BRUSH,
            "Brush",
            "",
            "$2.99",
            "Brush"
        ));
        goodsByName.put("Paper", new Goods(
            Goods.SKU_PAPER,
            "Paper",
            "Includes 10 new elegant templates inspired by the art of the paper.",
            "$2.99",
            "Paper"
        ));
        // Key and title are Technology while the product id is SKU_DIGITAL, so lookups must use
        // Technology.
        goodsByName.put("Technology", new Goods(
            Goods.SKU_DIGITAL,
            "Technology",
            "Includes 13 new digital templates for those raised by the internet.",
            "$2.99",
            "Technology"
        ));
        goodsByName.put("Flora", new Goods(
            Goods.SKU_FLORA,
            "Flora",
            "Includes 8 new templates for marketing to help you get more followers.",
            "$2.99",
            "Flora"
        ));
        // Key and title contain a space but the tag is PolaroidPro without one, so matching by key
        // and matching by tag need different strings.
        goodsByName.put("Polaroid Pro", new Goods(
            Goods.SKU_POLAROID_PRO,
            "Polaroid Pro",
            "Includes 10 new retro templates featuring the element of polaroid frame.",
            "$2.99",
            "PolaroidPro"
        ));
        goodsByName.put("Elegant", new Goods(
            Goods.SKU_ELEGANT,
            "Elegant",
            "Includes 14 new elegant and minimal templates to express your attitude.",
            "$2.99",
            "Elegant"
        ));
        goodsByName.put("Fashion", new Goods(
            Goods.SKU_FASHION,
            "Fashion",
            "Includes 8 new templates for marketing to help you get more followers.",
            "$2.99",
            "Fashion"
        ));
        goodsByName.put("Shop", new Goods(
            Goods.SKU_SHOP,
            "Shop",
            "Includes 8 new templates for marketing to help you get more followers.",
            "$2.99",
            "Shop"
        ));
        goodsByName.put("Shadow", new Goods(
            Goods.SKU_SHADOW,
            "Shadow",
            "Includes 8 new templates for marketing to help you get more followers.",
            "$2.99",
            "Shadow"
        ));
        goodsByName.put("Xmas", new Goods(
            Goods.SKU_XMAS,
            "Xmas",
            "",
            "$2.99",
            "Xmas"
        ));
        goodsByName.put("2020", new Goods(
            Goods.SKU_2020,
            "2020",
            "",
            "$2.99",
            "2020"
        ));
        goodsByName.put("Indonesia", new Goods(
                Goods.SKU_INDONESIA,
                "Indonesia",
                "",
                "$1.99",
                "Indonesia"
        ));
        goodsByName.put("Filters", new Goods(
                Goods.SKU_FILTERS,
                "Filters",
                "",
                "$1.99",
                "Filters"
        ));
        // The key TextAnimation has no space while the title Text Animation does, the reverse of
        // the Polaroid Pro entry.
        goodsByName.put("TextAnimation", new Goods(
                Goods.SKU_TEXT_ANIMATION,
                "Text Animation",
                "",
                "$1.99",
                "TextAnimation"
        ));
    }

    /**
     * Exact, case-sensitive key lookup; returns null for an unknown name, for example
     * getGoods("technology") or getGoods("Digital").
     */
    public static Goods getGoods(String name) {
        return goodsByName.get(name);
    }
}
