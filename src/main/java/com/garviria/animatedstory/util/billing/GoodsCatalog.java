/*
 * Builds a fixed list of nineteen products when the class loads and lets callers look them up by
 * name. Each entry maps a display name to a Goods holding its SKU, title, description, price text
 * and alias. BillingUtil walks the keys and marks entries purchased, so the map is mutable state
 * shared by the whole process.
 */
package com.garviria.animatedstory.util.billing;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoodsCatalog {
    /**
     * LinkedHashMap keeps insertion order, so iteration returns the products in the order they are
     * put below. The field is public and not final, so other code can add or replace entries.
     */
    public static Map<String, Goods> goodsByName = new LinkedHashMap<String, Goods>();

    static {
        // The key and alias usually match, but "Polaroid Pro" has the alias "PolaroidPro" and
        // "TextAnimation" has the title "Text Animation", so lookups must use the exact key
        // string. Prices are display text only, and no arithmetic uses them here.
        goodsByName.put("Photography", new Goods(Goods.SKU_PHOTOGRAPHY, "Photography", "Includes 12 new film templates inspired by analog photography.", "$2.99", "Photography"));
        goodsByName.put("Cinema", new Goods(Goods.SKU_CINEMA, "Cinema", "Includes 8 new templates for marketing to help you get more followers.", "$2.99", "Cinema"));
        goodsByName.put("Marketing", new Goods(Goods.SKU_MARKETING_ANIMATION, "Marketing", "", "$2.99", "Marketing"));
        goodsByName.put("Lifestyle", new Goods(Goods.SKU_LIFESTYLE, "Lifestyle", "Includes 8 new templates for marketing to help you get more followers.", "$1.99", "Lifestyle"));
        goodsByName.put("Love", new Goods(Goods.SKU_LOVE_TEMPLATES, "Love", "", "$1.99", "Love"));
        goodsByName.put("Brush", new Goods(Goods.SKU_BRUSH, "Brush", "", "$2.99", "Brush"));
        goodsByName.put("Paper", new Goods(Goods.SKU_PAPER, "Paper", "Includes 10 new elegant templates inspired by the art of the paper.", "$2.99", "Paper"));
        goodsByName.put("Technology", new Goods(Goods.SKU_DIGITAL, "Technology", "Includes 13 new digital templates for those raised by the internet.", "$2.99", "Technology"));
        goodsByName.put("Flora", new Goods(Goods.SKU_FLORA, "Flora", "Includes 8 new templates for marketing to help you get more followers.", "$2.99", "Flora"));
        goodsByName.put("Polaroid Pro", new Goods(Goods.SKU_POLAROID_PRO, "Polaroid Pro", "Includes 10 new retro templates featuring the element of polaroid frame.", "$2.99", "PolaroidPro"));
        goodsByName.put("Elegant", new Goods(Goods.SKU_ELEGANT, "Elegant", "Includes 14 new elegant and minimal templates to express your attitude.", "$2.99", "Elegant"));
        goodsByName.put("Fashion", new Goods(Goods.SKU_FASHION, "Fashion", "Includes 8 new templates for marketing to help you get more followers.", "$2.99", "Fashion"));
        goodsByName.put("Shop", new Goods(Goods.SKU_SHOP, "Shop", "Includes 8 new templates for marketing to help you get more followers.", "$2.99", "Shop"));
        goodsByName.put("Shadow", new Goods(Goods.SKU_SHADOW, "Shadow", "Includes 8 new templates for marketing to help you get more followers.", "$2.99", "Shadow"));
        goodsByName.put("Xmas", new Goods(Goods.SKU_XMAS_TEMPLATES, "Xmas", "", "$2.99", "Xmas"));
        goodsByName.put("2020", new Goods(Goods.SKU_2020_TEMPLATES, "2020", "", "$2.99", "2020"));
        goodsByName.put("Indonesia", new Goods(Goods.SKU_INDONESIA_PRO_TEMPLATES, "Indonesia", "", "$1.99", "Indonesia"));
        goodsByName.put("Filters", new Goods(Goods.SKU_FILTERS, "Filters", "", "$1.99", "Filters"));
        goodsByName.put("TextAnimation", new Goods(Goods.SKU_TEXT_ANIMATION, "Text Animation", "", "$1.99", "TextAnimation"));
    }

    /**
     * Looks up by map key, not by SKU. For example, getGoods("Shop") returns the Shop entry, while
     * passing Goods.SKU_SHOP returns null because SKU strings are not keys.
     */
    public static Goods getGoods(String sku) {
        return goodsByName.get(sku);
    }
}
