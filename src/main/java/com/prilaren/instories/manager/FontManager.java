/*
 * Resolves the font names that callers pass in to font file names, and turns those files into
 * Android Typeface objects. One eagerly built instance holds two maps: a fixed name-to-file table
 * that the private constructor fills once, and a cache of Typefaces keyed by the requested name.
 * getTypeface looks a name up in the table, asks ResManager for the file's location, builds the
 * Typeface from that file and caches it. getFontFileName and getMappedFontName only translate a
 * name into a file name, and they substitute a fixed fallback file for names they cannot resolve.
 * The table accepts display names, style-suffixed names and bare file names as keys, so several
 * keys can lead to the same file.
 */
package com.prilaren.instories.manager;

import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps all of its state in instance fields of the single object created below. Callers reach that
 * object only through getInstance, because the constructor is private.
 */
public class FontManager {

    /**
     * Created during class initialization, so the whole name table is built the first time the
     * class is used, before getInstance can return anything. Nothing here reassigns the field.
     */
    private static FontManager instance = new FontManager();
    /**
     * Returns the eagerly created object with no null check and no lazy path, so every caller sees
     * the same table and the same cache.
     */
    public static FontManager getInstance() { return instance; }

    /**
     * Name-to-file table. HashMap compares the String keys with equals, so a lookup must match
     * case, spaces and punctuation exactly; a name that differs only in capitalisation misses
     * unless it was added as its own key. Values are file names handed unchanged to ResManager. No
     * key here maps to null, so a null from get means the name is absent.
     */
    private Map<String, String> fontFiles = new HashMap<>();
    /**
     * Typeface cache keyed by the name the caller asked for, not by the file name, so three
     * aliases that point to one file build and hold three separate Typeface objects. getTypeface
     * only adds successful loads. A failed load is not stored, so it is retried on the next
     * request for that name.
     */
    private Map<String, Typeface> typefaceCache = new HashMap<>();

    /**
     * Private, so the static field above stays the only instance. It fills the table before
     * anything can read it, which is why the lookup methods need no initialisation check.
     */
    private FontManager() {
        // Populates fontFiles in place and is the constructor's only step; typefaceCache starts
        // empty and fills only as getTypeface succeeds.
        initFontFiles();
    }

    // Maps font names (and file names) to the font file names
    private void initFontFiles() {
        // Display-name block: keys are human-readable family names, often with spaces, each mapped
        // to the file ResManager must supply. The lowercase file behind this first key is not
        // itself a key anywhere in the table, so a caller can reach it through getTypeface only by
        // this display name.
        fontFiles.put("Arial", "arial.ttf");
        fontFiles.put("Budmo", "budmo jiggler.ttf");
        fontFiles.put("Cambria", "cambria.ttf");
        fontFiles.put("Carten", "Carten.otf");
        // Two keys for one file: the spaced display name here and the hyphenated form on the next
        // line resolve to the same file, so callers may send either spelling. Each spelling still
        // gets its own cache entry in getTypeface.
        fontFiles.put("Chau Philomene One", "ChauPhilomeneOne-Regular.ttf");
        fontFiles.put("ChauPhilomeneOne-Regular", "ChauPhilomeneOne-Regular.ttf");
        // The same aliasing with and without a space. The file's own name, self-mapped in the
        // alphabetical block further down, is a third route to it.
        fontFiles.put("Chisel Mark", "Chisel-Mark.ttf");
        fontFiles.put("ChiselMark", "Chisel-Mark.ttf");
        // A display name and a style-suffixed name lead to one upper-case file. The value is
        // passed unchanged, so its case must match the stored file exactly.
        fontFiles.put("Freestyle Script", "FREESCPT.TTF");
        fontFiles.put("FreestyleScript-Regular", "FREESCPT.TTF");
        fontFiles.put("Harrington", "HARNGTON.TTF");
        fontFiles.put("Lucida Sans", "LSANS.TTF");
        fontFiles.put("Lucida Console", "lucon.ttf");
        fontFiles.put("QuickStaffMeeting", "SWQuickStaffMeeting.ttf");
        fontFiles.put("Vivaldi", "VIVALDII.TTF");
        // Weight variants are separate keys with separate files. Nothing derives a bold file from
        // a base name, so a style that is not listed is a miss: null from getTypeface, and the
        // fallback file from the name-to-file methods.
        fontFiles.put("Perpetua", "PER____.TTF");
        fontFiles.put("Perpetua-Bold", "PERB___.TTF");
        // The key and the file name share no text, so this mapping cannot be derived from the
        // name. Only this key, or the file's own self-mapped key near the end, reaches the file.
        fontFiles.put("Microsoft YaHei", "weiruanyahei.ttf");
        // Both capitalisations of this name are listed because the HashMap match is
        // case-sensitive; any other spelling, such as all lower case, would miss.
        fontFiles.put("ECCENTRICSTD", "ECCENTRICSTD.OTF");
        fontFiles.put("EccentricStd", "ECCENTRICSTD.OTF");
        fontFiles.put("VNI-Thufap1", "Vntfap01.ttf");
        // The key and the file differ in wording and spacing, so only this exact key or the file
        // name itself reaches the file.
        fontFiles.put("Youngerthanme", "YOUNGER THAN ME BOLD.TTF");
        fontFiles.put("Emilys Candy", "EmilysCandy-Regular.ttf");
        // The bold and regular keys use different naming styles, compact with a suffix versus
        // spaced words. Callers must send the exact form stored for each weight.
        fontFiles.put("TimesNewRomanPS-BoldMT", "timesbd.ttf");
        fontFiles.put("Times New Roman", "times_0.ttf");
        fontFiles.put("Oregano-Regular", "Oregano-Regular.ttf");
        // The key contains a space, a bar and a space. Callers must send it character for
        // character, since nothing trims or normalises the name before the lookup.
        fontFiles.put("DENNE | Sketchy","DENNE-SKETCHY.ttf");
        fontFiles.put("Spirax","Spirax-Regular.ttf");
        // The value is an opaque file name. A spaced key in the second display block points to the
        // same file, and so does the file name itself, which gives three cache entries if all
        // three are requested.
        fontFiles.put("OneStrokeScriptLetPlain", "75749__.TTF");
        fontFiles.put("Angeline Vintage", "Angeline Vintage_Demo.ttf");
        fontFiles.put("MisterEarl BT", "TT1221M.TTF");
        fontFiles.put("Playball", "Playball.ttf");
        fontFiles.put("Ostrich Sans Inline", "OstrichSansInline-Regular.otf");
        fontFiles.put("Langdon", "Langdon.otf");
        fontFiles.put("Century Gothic", "GOTHIC_0.TTF");
        fontFiles.put("AnchorSteamNF", "ANCHSN.TTF");
        fontFiles.put("French Script MT", "FRSCRIPT_0.TTF");
        // The file name contains spaces and mixed case. It is also self-mapped further down, so it
        // resolves by either name.
        fontFiles.put("AcademyEngravedLetPlain", "Academy Engraved LET.ttf");


        // A key without spaces that maps to a collection-style file. It is handled like every
        // other value, with no special code for the extension.
        fontFiles.put("SitkaSmall", "Sitka.ttc");

        fontFiles.put("Edo SZ", "edosz.ttf");
        // The display key and the file name differ only by the extension, and both are keys, as is
        // a spaceless spelling in the second block. Three different requests therefore load the
        // same file.
        fontFiles.put("TT Masters DEMO Black","TT Masters DEMO Black.otf");
        fontFiles.put("Caledo", "caledo_bold-webfont.ttf");
        fontFiles.put("Myriad Pro", "MyriadPro-Regular.otf");
        // The regular file behind this display key. The bold file of the same family is reached
        // through a separate hyphenated key in the second block and has a different extension.
        fontFiles.put("Comic Neue Angular", "ComicNeue-Angular-Regular.otf");
        fontFiles.put("Glamor","Glamor-Regular.ttf");
        // A second key for the file already reached through the hyphenated regular-style key
        // above, and reached again later through the file name itself.
        fontFiles.put("Oregano","Oregano-Regular.ttf");
        fontFiles.put("Mistral","MISTRAL.TTF");
        // Paired with the spaced form added in the second display block; both map to the same
        // file.
        fontFiles.put("InkFree","Inkfree.ttf");

        // Style-suffixed keys in hyphenated form. The first shares its file with a spaced bold key
        // added further down, so two different request names load the same file.
        fontFiles.put("Arial-BoldMT","arialbd.ttf");
        // The italic file of the family whose regular file the spaced key above uses. No key
        // derives one of these files from the other.
        fontFiles.put("LucidaSans-Italic","LSANSI_0.TTF");
        fontFiles.put("Cambria-Bold","cambriab.ttf");


        // Second display-name block. Some keys here were already put above. HashMap.put replaces
        // the value for an existing key, so for any key the last put wins. Where the repeated
        // value is identical the table does not change, but changing a mapping means editing every
        // put of that key, or a later put restores the old file.
        fontFiles.put("Lemon Tuesday", "Lemon Tuesday.otf");
        fontFiles.put("Arial Rounded MT Bold", "ARLRDBD_0.TTF");
        fontFiles.put("One Stroke Script LET", "75749__.TTF");
        // Repeats a key from the first block with the same value, so the entry is unchanged.
        fontFiles.put("Langdon", "Langdon.otf");
        fontFiles.put("Castellar", "CASTELAR.TTF");
        fontFiles.put("Ink Free", "Inkfree.ttf");
        // A third key, without spaces, for the same file as the spaced display key above and the
        // self-mapped file name below.
        fontFiles.put("TTMastersDEMOBlack", "TT Masters DEMO Black.otf");
        // Also a repeat with the same value; one entry remains in the map.
        fontFiles.put("Lucida Sans", "LSANS.TTF");
        // Two keys that differ by one letter map to two different files. A near-miss name does not
        // fall back to the closest match; it simply misses.
        fontFiles.put("Californian FB", "CALIFB.TTF");
        fontFiles.put("Californian FR", "CALIFR.TTF");
        fontFiles.put("EdwardianScriptITC", "ITCEDSCR.TTF");
        fontFiles.put("Baskerville Old Face", "BASKVILL.TTF");
        fontFiles.put("Comic Sans MS", "comic.ttf");
        fontFiles.put("MV Boli", "mvboli.ttf");
        // The bold file of the family whose regular display key is in the first block. The two
        // files differ in extension as well as weight.
        fontFiles.put("ComicNeueAngular-Bold","ComicNeue-Angular-Bold.ttf");
        fontFiles.put("HelveticaRoundedLTStd-Bd","HelveticaRoundedLTStd-Bd.otf");
        fontFiles.put("Bahnschrift","bahnschrift.ttf");
        fontFiles.put("Ave Fedan PERSONAL USE ONLY","AveFedan_PERSONAL_USE.ttf");
        fontFiles.put("GrandHotel-Regular","GrandHotel-Regular.ttf");
        // The spaceless key maps to a file name that contains a space, so the space exists only on
        // the file side.
        fontFiles.put("SharkReady","Shark Ready.ttf");
        fontFiles.put("Orator Std","OratorStd.otf");
        fontFiles.put("Book Antiqua","BKANT.TTF");
        fontFiles.put("Colonna MT","COLONNA.TTF");
        // A key that starts in lower case; the case-sensitive lookup needs this exact
        // capitalisation.
        fontFiles.put("lucidaCalligraphy","LCALLIG.TTF");
        fontFiles.put("Chopin Script","Chopin Script.ttf");
        fontFiles.put("Ariston","Ariston.ttf");
        fontFiles.put("HIU Golden Ratio Bold","HIU Golden Ratio Bold.ttf");






        // Keys that end in a file extension and equal their value. They let a caller that already
        // holds a file name pass it to getTypeface or getFontFileName and get a hit straight from
        // get. Most of these keys are put again, with the same value, in the alphabetical block
        // below, which still leaves one entry each.
        fontFiles.put("AlegreyaSansSC-Medium.ttf", "AlegreyaSansSC-Medium.ttf");
        fontFiles.put("Caveat-Bold.ttf", "Caveat-Bold.ttf");
        fontFiles.put("IBMPlexSans-Medium.ttf", "IBMPlexSans-Medium.ttf");
        fontFiles.put("MarckScript-Regular.ttf", "MarckScript-Regular.ttf");
        fontFiles.put("Merriweather-Bold.ttf", "Merriweather-Bold.ttf");
        fontFiles.put("Neucha.ttf", "Neucha.ttf");
        fontFiles.put("OldStandard-Bold.ttf", "OldStandard-Bold.ttf");
        fontFiles.put("Pacifico-Regular.ttf", "Pacifico-Regular.ttf");
        fontFiles.put("PressStart2P-Regular.ttf", "PressStart2P-Regular.ttf");
        fontFiles.put("PTM55FT.ttf", "PTM55FT.ttf");
        // Two weights of one family as separate self-mapped keys. The family's full set of styles
        // appears in the alphabetical block.
        fontFiles.put("Rubik-Regular.ttf", "Rubik-Regular.ttf");
        fontFiles.put("Rubik-Medium.ttf", "Rubik-Medium.ttf");
        fontFiles.put("Rubik-MediumItalic.ttf", "Rubik-MediumItalic.ttf");
        fontFiles.put("SourceSansPro-Bold.ttf", "SourceSansPro-Bold.ttf");
        fontFiles.put("Tinos-Bold.ttf", "Tinos-Bold.ttf");
        fontFiles.put("Underdog-Regular.ttf", "Underdog-Regular.ttf");
        fontFiles.put("Vollkorn-Italic.ttf", "Vollkorn-Italic.ttf");

        fontFiles.put("Amiri-Regular.ttf", "Amiri-Regular.ttf");
        fontFiles.put("Cairo-Regular.ttf", "Cairo-Regular.ttf");
        fontFiles.put("Changa-Regular.ttf", "Changa-Regular.ttf");
        fontFiles.put("ElMessiri-Regular.ttf", "ElMessiri-Regular.ttf");
        fontFiles.put("Harmattan-Regular.ttf", "Harmattan-Regular.ttf");
        fontFiles.put("Lalezar-Regular.ttf", "Lalezar-Regular.ttf");
        fontFiles.put("Lateef-Regular.ttf", "Lateef-Regular.ttf");
        fontFiles.put("MarkaziText-Regular.ttf", "MarkaziText-Regular.ttf");
        fontFiles.put("Mirza-Regular.ttf", "Mirza-Regular.ttf");
        fontFiles.put("Tajawal-Regular.ttf", "Tajawal-Regular.ttf");
        // Self-mapped keys in lower case. The match stays case-sensitive, so an upper-case
        // spelling of the same file would not hit.
        fontFiles.put("ipaexg.ttf", "ipaexg.ttf");
        fontFiles.put("KosugiMaru-Regular.ttf", "KosugiMaru-Regular.ttf");
        fontFiles.put("logotypejp_corpmin.ttf", "logotypejp_corpmin.ttf");
        fontFiles.put("MPLUSRounded1c-Medium.ttf", "MPLUSRounded1c-Medium.ttf");
        // An .otf file self-mapped like the .ttf ones; the extension does not change handling
        // anywhere in this class.
        fontFiles.put("PopRumCute.otf", "PopRumCute.otf");
        fontFiles.put("sp-setofont.ttf", "sp-setofont.ttf");
        fontFiles.put("Charm-Bold.ttf", "Charm-Bold.ttf");
        fontFiles.put("Charmonman-Regular.ttf", "Charmonman-Regular.ttf");
        fontFiles.put("Fahkwang-Regular.ttf", "Fahkwang-Regular.ttf");
        fontFiles.put("Itim-Regular.ttf", "Itim-Regular.ttf");
        fontFiles.put("Kanit-Regular.ttf", "Kanit-Regular.ttf");
        fontFiles.put("Mali-ExtraLight.ttf", "Mali-ExtraLight.ttf");
        fontFiles.put("Sriracha-Regular.ttf", "Sriracha-Regular.ttf");
        fontFiles.put("INgaan.ttf", "INgaan.ttf");
        fontFiles.put("NotoSansTC-Black.otf", "NotoSansTC-Black.otf");
        fontFiles.put("NotoSansTC-Medium.otf", "NotoSansTC-Medium.otf");
        fontFiles.put("taiwan.ttf", "taiwan.ttf");

        // A bare family key mapped to its regular-weight file, so requesting the family with no
        // style gives the regular file.
        fontFiles.put("Cardo","Cardo-Regular.ttf");

        // Weight keys without an extension. The same files are also added as self-mapped .ttf keys
        // in the alphabetical block, so both the short form and the file form resolve, each with
        // its own cache entry.
        fontFiles.put("Cairo-Black", "Cairo-Black.ttf");
        fontFiles.put("Cairo-Bold", "Cairo-Bold.ttf");
        fontFiles.put("Cairo-ExtraLight", "Cairo-ExtraLight.ttf");
        fontFiles.put("Cairo-Light", "Cairo-Light.ttf");
        fontFiles.put("Cairo-SemiBold", "Cairo-SemiBold.ttf");

        // Bare-family and bold keys for one family. Its italic, medium and semibold files are
        // reachable only through the self-mapped file-name keys further down.
        fontFiles.put("Archivo","Archivo-Regular.ttf");
        fontFiles.put("Archivo-Bold", "Archivo-Bold.ttf");

        fontFiles.put("Abril Fatface", "AbrilFatface-Regular.ttf");
        // A spaced bold key that shares its file with the hyphenated bold key in the first block.
        fontFiles.put("Arial Bold", "arialbd.ttf");


        // The key has a mixed-case suffix. The file it names is also reachable by its own file
        // name in the alphabetical block.
        fontFiles.put("Alegreya Sans-BOLD", "Alegreya-Bold.ttf");


        // The bare family key maps to the Regular file, giving the same file as the explicit
        // -Regular key on the next line.
        fontFiles.put("BarlowSemiCondensed", "BarlowSemiCondensed-Regular.ttf");
        fontFiles.put("BarlowSemiCondensed-Regular", "BarlowSemiCondensed-Regular.ttf");
        // One key per style without an extension, each mirrored by a self-mapped .ttf key in the
        // alphabetical block. For example, a request for the bold key and a request for its .ttf
        // file name load the same file under two cache entries.
        fontFiles.put("BarlowSemiCondensed-Black", "BarlowSemiCondensed-Black.ttf");
        fontFiles.put("BarlowSemiCondensed-BlackItalic", "BarlowSemiCondensed-BlackItalic.ttf");
        fontFiles.put("BarlowSemiCondensed-Bold", "BarlowSemiCondensed-Bold.ttf");
        fontFiles.put("BarlowSemiCondensed-BoldItalic", "BarlowSemiCondensed-BoldItalic.ttf");
        fontFiles.put("BarlowSemiCondensed-ExtraBold", "BarlowSemiCondensed-ExtraBold.ttf");
        fontFiles.put("BarlowSemiCondensed-ExtraBoldItalic", "BarlowSemiCondensed-ExtraBoldItalic.ttf");
        fontFiles.put("BarlowSemiCondensed-ExtraLight", "BarlowSemiCondensed-ExtraLight.ttf");
        fontFiles.put("BarlowSemiCondensed-ExtraLightItalic", "BarlowSemiCondensed-ExtraLightItalic.ttf");
        fontFiles.put("BarlowSemiCondensed-Italic", "BarlowSemiCondensed-Italic.ttf");
        fontFiles.put("BarlowSemiCondensed-Light", "BarlowSemiCondensed-Light.ttf");
        fontFiles.put("BarlowSemiCondensed-LightItalic", "BarlowSemiCondensed-LightItalic.ttf");
        fontFiles.put("BarlowSemiCondensed-Medium", "BarlowSemiCondensed-Medium.ttf");
        fontFiles.put("BarlowSemiCondensed-MediumItalic", "BarlowSemiCondensed-MediumItalic.ttf");
        fontFiles.put("BarlowSemiCondensed-SemiBold", "BarlowSemiCondensed-SemiBold.ttf");
        fontFiles.put("BarlowSemiCondensed-SemiBoldItalic", "BarlowSemiCondensed-SemiBoldItalic.ttf");
        fontFiles.put("BarlowSemiCondensed-Thin", "BarlowSemiCondensed-Thin.ttf");
        fontFiles.put("BarlowSemiCondensed-ThinItalic", "BarlowSemiCondensed-ThinItalic.ttf");

        // Self-mapped keys that are put again with identical values in the alphabetical block; the
        // second put does not change them.
        fontFiles.put("BalooTamma2-Regular.ttf","BalooTamma2-Regular.ttf");
        fontFiles.put("BalooTamma2-Medium.ttf","BalooTamma2-Medium.ttf");

        fontFiles.put("Elephant-Regular.otf","Elephant-Regular.otf");

        fontFiles.put("CALIST.ttf", "CALIST.ttf");


        // Self-mapped keys that recur in the alphabetical block. The table holds one entry per
        // distinct key, however many puts name it.
        fontFiles.put("FiraSans-Medium.ttf","FiraSans-Medium.ttf");
        fontFiles.put("FiraSans-Bold.ttf","FiraSans-Bold.ttf");
        fontFiles.put("FiraSans-Black.ttf","FiraSans-Black.ttf");
        fontFiles.put("FiraSans-ExtraBold.ttf","FiraSans-ExtraBold.ttf");
        fontFiles.put("FiraSans-ExtraBoldItalic.ttf","FiraSans-ExtraBoldItalic.ttf");

        // This key is the fallback file that getFontFileName and getMappedFontName return for
        // unknown names. Because it maps to itself, a fallback result fed back into getTypeface
        // resolves instead of returning null. Without this entry and its repeat below, that round
        // trip would end in null.
        fontFiles.put("Arimo-Regular.ttf","Arimo-Regular.ttf");

        fontFiles.put("jannscript.otf","jannscript.otf");
        fontFiles.put("jannscript-bold.otf","jannscript-bold.otf");

        fontFiles.put("JosefinSans-SemiBold.ttf","JosefinSans-SemiBold.ttf");
        fontFiles.put("JosefinSans-Regular.ttf","JosefinSans-Regular.ttf");

        fontFiles.put("Comfortaa-Regular.ttf","Comfortaa-Regular.ttf");

        fontFiles.put("Ubuntu-Regular.ttf","Ubuntu-Regular.ttf");
        fontFiles.put("Ubuntu-Bold.ttf","Ubuntu-Bold.ttf");
        fontFiles.put("OpenSans-Regular.ttf","OpenSans-Regular.ttf");

        fontFiles.put("Cormorant-Light.ttf","Cormorant-Light.ttf");

        // Self-mapping for the opaque file name that two display keys above point to, so callers
        // may also ask for the file directly.
        fontFiles.put("75749__.TTF","75749__.TTF");

        // Alphabetical block of self-mapped file names. Many entries repeat keys from the blocks
        // above with the same value, and because put replaces by key these repeats leave exactly
        // one entry per name. The ordering has no effect on lookups; it only makes an entry easier
        // to find when editing.
        fontFiles.put("AbrilFatface-Regular.ttf","AbrilFatface-Regular.ttf");
        fontFiles.put("Academy Engraved LET.ttf","Academy Engraved LET.ttf");
        // Full family style sets. Apart from the bold file, which the mixed-case display key above
        // also reaches, these styles resolve only by file name.
        fontFiles.put("Alegreya-Black.ttf","Alegreya-Black.ttf");
        fontFiles.put("Alegreya-BlackItalic.ttf","Alegreya-BlackItalic.ttf");
        fontFiles.put("Alegreya-Bold.ttf","Alegreya-Bold.ttf");
        fontFiles.put("Alegreya-BoldItalic.ttf","Alegreya-BoldItalic.ttf");
        fontFiles.put("Alegreya-ExtraBold.ttf","Alegreya-ExtraBold.ttf");
        fontFiles.put("Alegreya-ExtraBoldItalic.ttf","Alegreya-ExtraBoldItalic.ttf");
        fontFiles.put("Alegreya-Italic.ttf","Alegreya-Italic.ttf");
        fontFiles.put("Alegreya-Medium.ttf", "Alegreya-Medium.ttf");
        fontFiles.put("Alegreya-MediumItalic.ttf","Alegreya-MediumItalic.ttf");
        fontFiles.put("Alegreya-Regular.ttf","Alegreya-Regular.ttf");
        fontFiles.put("AlegreyaSans-Black.ttf", "AlegreyaSans-Black.ttf");
        fontFiles.put("AlegreyaSans-BlackItalic.ttf","AlegreyaSans-BlackItalic.ttf");
        fontFiles.put("AlegreyaSans-Bold.ttf","AlegreyaSans-Bold.ttf");
        fontFiles.put("AlegreyaSans-BoldItalic.ttf","AlegreyaSans-BoldItalic.ttf");
        fontFiles.put("AlegreyaSans-ExtraBold.ttf","AlegreyaSans-ExtraBold.ttf");
        fontFiles.put("AlegreyaSans-ExtraBoldItalic.ttf","AlegreyaSans-ExtraBoldItalic.ttf");
        fontFiles.put("AlegreyaSans-Italic.ttf", "AlegreyaSans-Italic.ttf");
        fontFiles.put("AlegreyaSans-Light.ttf","AlegreyaSans-Light.ttf");
        fontFiles.put("AlegreyaSans-LightItalic.ttf","AlegreyaSans-LightItalic.ttf");
        fontFiles.put("AlegreyaSans-Medium.ttf","AlegreyaSans-Medium.ttf");
        fontFiles.put("AlegreyaSans-MediumItalic.ttf","AlegreyaSans-MediumItalic.ttf");
        fontFiles.put("AlegreyaSans-Regular.ttf","AlegreyaSans-Regular.ttf");
        fontFiles.put("AlegreyaSans-Thin.ttf","AlegreyaSans-Thin.ttf");
        fontFiles.put("AlegreyaSans-ThinItalic.ttf","AlegreyaSans-ThinItalic.ttf");
        // Repeats the first self-mapped key of the earlier block with the same value.
        fontFiles.put("AlegreyaSansSC-Medium.ttf","AlegreyaSansSC-Medium.ttf");
        fontFiles.put("AlegreyaSC-Black.ttf","AlegreyaSC-Black.ttf");
        fontFiles.put("AlegreyaSC-BlackItalic.ttf","AlegreyaSC-BlackItalic.ttf");
        fontFiles.put("AlegreyaSC-Bold.ttf","AlegreyaSC-Bold.ttf");
        fontFiles.put("AlegreyaSC-BoldItalic.ttf","AlegreyaSC-BoldItalic.ttf");
        fontFiles.put("AlegreyaSC-ExtraBold.ttf","AlegreyaSC-ExtraBold.ttf");
        fontFiles.put("AlegreyaSC-ExtraBoldItalic.ttf","AlegreyaSC-ExtraBoldItalic.ttf");
        fontFiles.put("AlegreyaSC-Italic.ttf","AlegreyaSC-Italic.ttf");
        fontFiles.put("AlegreyaSC-Medium.ttf","AlegreyaSC-Medium.ttf");
        fontFiles.put("AlegreyaSC-MediumItalic.ttf","AlegreyaSC-MediumItalic.ttf");
        fontFiles.put("AlegreyaSC-Regular.ttf","AlegreyaSC-Regular.ttf");
        fontFiles.put("AmaticSC-Bold.ttf", "AmaticSC-Bold.ttf");
        fontFiles.put("AmaticSC-Regular.ttf","AmaticSC-Regular.ttf");
        // Repeats a self-mapped key from the earlier block; the value is the same.
        fontFiles.put("Amiri-Regular.ttf", "Amiri-Regular.ttf");
        fontFiles.put("ANCHSN.TTF","ANCHSN.TTF");
        fontFiles.put("Angeline Vintage_Demo.ttf","Angeline Vintage_Demo.ttf");

        // Family styles reachable only by file name. No bare family key and no extensionless style
        // key leads to the italic, medium or semibold files.
        fontFiles.put("Archivo-Bold.ttf","Archivo-Bold.ttf");
        fontFiles.put("Archivo-BoldItalic.ttf","Archivo-BoldItalic.ttf");
        fontFiles.put("Archivo-Italic.ttf","Archivo-Italic.ttf");
        fontFiles.put("Archivo-Medium.ttf","Archivo-Medium.ttf");
        fontFiles.put("Archivo-MediumItalic.ttf","Archivo-MediumItalic.ttf");
        fontFiles.put("Archivo-Regular.ttf","Archivo-Regular.ttf");
        fontFiles.put("Archivo-SemiBold.ttf","Archivo-SemiBold.ttf");
        fontFiles.put("Archivo-SemiBoldItalic.ttf","Archivo-SemiBoldItalic.ttf");

        fontFiles.put("Arimo-Bold.ttf","Arimo-Bold.ttf");
        fontFiles.put("Arimo-BoldItalic.ttf","Arimo-BoldItalic.ttf");
        fontFiles.put("Arimo-Italic.ttf", "Arimo-Italic.ttf");
        // Repeats the fallback file's self-mapping. Keep it in step with the earlier put, because
        // the later put decides the stored value.
        fontFiles.put("Arimo-Regular.ttf","Arimo-Regular.ttf");

        fontFiles.put("Ariston.ttf", "Ariston.ttf");
        // Two distinct files with similar names. The spaced display key in the second block points
        // to the second of these files, not to this one.
        fontFiles.put("ARLRDBD.TTF", "ARLRDBD.TTF");
        fontFiles.put("ARLRDBD_0.TTF","ARLRDBD_0.TTF");

        fontFiles.put("Arvo-Bold.ttf", "Arvo-Bold.ttf");
        fontFiles.put("Arvo-BoldItalic.ttf","Arvo-BoldItalic.ttf");
        fontFiles.put("Arvo-Italic.ttf", "Arvo-Italic.ttf");
        fontFiles.put("Arvo-Regular.ttf", "Arvo-Regular.ttf");

        fontFiles.put("AveFedan_PERSONAL_USE.ttf", "AveFedan_PERSONAL_USE.ttf");
        fontFiles.put("B612-Bold.ttf", "B612-Bold.ttf");
        fontFiles.put("B612-BoldItalic.ttf", "B612-BoldItalic.ttf");
        fontFiles.put("B612-Italic.ttf", "B612-Italic.ttf");
        fontFiles.put("B612-Regular.ttf", "B612-Regular.ttf");

        fontFiles.put("bahnschrift.ttf", "bahnschrift.ttf");

        // A mix of new and repeated self-mapped keys. The medium and regular files were already
        // put earlier with the same value.
        fontFiles.put("BalooTamma2-Bold.ttf", "BalooTamma2-Bold.ttf");
        fontFiles.put("BalooTamma2-ExtraBold.ttf","BalooTamma2-ExtraBold.ttf");
        fontFiles.put("BalooTamma2-Medium.ttf", "BalooTamma2-Medium.ttf");
        fontFiles.put("BalooTamma2-Regular.ttf", "BalooTamma2-Regular.ttf");
        fontFiles.put("BalooTamma2-SemiBold.ttf", "BalooTamma2-SemiBold.ttf");

        // Self-mapped forms of the style keys added without an extension above, so each style is
        // reachable by two names.
        fontFiles.put("BarlowSemiCondensed-Black.ttf","BarlowSemiCondensed-Black.ttf");
        fontFiles.put("BarlowSemiCondensed-BlackItalic.ttf","BarlowSemiCondensed-BlackItalic.ttf");
        fontFiles.put("BarlowSemiCondensed-Bold.ttf","BarlowSemiCondensed-Bold.ttf");
        fontFiles.put("BarlowSemiCondensed-BoldItalic.ttf","BarlowSemiCondensed-BoldItalic.ttf");
        fontFiles.put("BarlowSemiCondensed-ExtraBold.ttf","BarlowSemiCondensed-ExtraBold.ttf");
        fontFiles.put("BarlowSemiCondensed-ExtraBoldItalic.ttf","BarlowSemiCondensed-ExtraBoldItalic.ttf");
        fontFiles.put("BarlowSemiCondensed-ExtraLight.ttf","BarlowSemiCondensed-ExtraLight.ttf");
        fontFiles.put("BarlowSemiCondensed-ExtraLightItalic.ttf","BarlowSemiCondensed-ExtraLightItalic.ttf");
        fontFiles.put("BarlowSemiCondensed-Italic.ttf","BarlowSemiCondensed-Italic.ttf");
        fontFiles.put("BarlowSemiCondensed-Light.ttf","BarlowSemiCondensed-Light.ttf");
        fontFiles.put("BarlowSemiCondensed-LightItalic.ttf","BarlowSemiCondensed-LightItalic.ttf");
        fontFiles.put("BarlowSemiCondensed-Medium.ttf","BarlowSemiCondensed-Medium.ttf");
        fontFiles.put("BarlowSemiCondensed-MediumItalic.ttf","BarlowSemiCondensed-MediumItalic.ttf");
        fontFiles.put("BarlowSemiCondensed-Regular.ttf","BarlowSemiCondensed-Regular.ttf");
        fontFiles.put("BarlowSemiCondensed-SemiBold.ttf","BarlowSemiCondensed-SemiBold.ttf");
        fontFiles.put("BarlowSemiCondensed-SemiBoldItalic.ttf","BarlowSemiCondensed-SemiBoldItalic.ttf");
        fontFiles.put("BarlowSemiCondensed-Thin.ttf","BarlowSemiCondensed-Thin.ttf");
        fontFiles.put("BarlowSemiCondensed-ThinItalic.ttf","BarlowSemiCondensed-ThinItalic.ttf");

        fontFiles.put("BASKVILL.TTF", "BASKVILL.TTF");
        fontFiles.put("BioRhyme-Bold.ttf","BioRhyme-Bold.ttf");
        fontFiles.put("BioRhyme-ExtraBold.ttf","BioRhyme-ExtraBold.ttf");
        fontFiles.put("BioRhyme-ExtraLight.ttf","BioRhyme-ExtraLight.ttf");
        fontFiles.put("BioRhyme-Light.ttf","BioRhyme-Light.ttf");
        fontFiles.put("BioRhyme-Regular.ttf","BioRhyme-Regular.ttf");
        fontFiles.put("BKANT.TTF", "BKANT.TTF");
        // A file name with a space is a valid key; callers must send the exact spacing.
        fontFiles.put("budmo jiggler.ttf", "budmo jiggler.ttf");

        // Self-mapped forms of the weight keys listed without an extension earlier. The regular
        // file here also repeats an earlier self-mapped put.
        fontFiles.put("Cairo-Black.ttf", "Cairo-Black.ttf");
        fontFiles.put("Cairo-Bold.ttf", "Cairo-Bold.ttf");
        fontFiles.put("Cairo-ExtraLight.ttf","Cairo-ExtraLight.ttf");
        fontFiles.put("Cairo-Light.ttf", "Cairo-Light.ttf");
        fontFiles.put("Cairo-Regular.ttf", "Cairo-Regular.ttf");
        fontFiles.put("Cairo-SemiBold.ttf", "Cairo-SemiBold.ttf");

        fontFiles.put("caledo_bold-webfont.ttf", "caledo_bold-webfont.ttf");
        fontFiles.put("CALIFB.TTF", "CALIFB.TTF");
        fontFiles.put("CALIFR.TTF", "CALIFR.TTF");
        fontFiles.put("CALIST.ttf", "CALIST.ttf");
        // A collection file and a single-face file with the same stem are separate keys. The
        // display key in the first block maps to the .ttf file, not the .ttc.
        fontFiles.put("cambria.ttc", "cambria.ttc");
        fontFiles.put("cambria.ttf", "cambria.ttf");
        fontFiles.put("cambriab.ttf","cambriab.ttf");
        fontFiles.put("carbon bl.ttf","carbon bl.ttf");

        // The bare family key in the earlier block maps to the regular file; the bold and italic
        // files resolve only by file name.
        fontFiles.put("Cardo-Bold.ttf", "Cardo-Bold.ttf");
        fontFiles.put("Cardo-Italic.ttf","Cardo-Italic.ttf");
        fontFiles.put("Cardo-Regular.ttf","Cardo-Regular.ttf");

        fontFiles.put("Carten.otf","Carten.otf");
        fontFiles.put("CASTELAR.TTF","CASTELAR.TTF");
        fontFiles.put("Caveat-Bold.ttf", "Caveat-Bold.ttf");

        fontFiles.put("ChakraPetch-Bold.ttf", "ChakraPetch-Bold.ttf");
        fontFiles.put("ChakraPetch-BoldItalic.ttf", "ChakraPetch-BoldItalic.ttf");
        fontFiles.put("ChakraPetch-Italic.ttf", "ChakraPetch-Italic.ttf");
        fontFiles.put("ChakraPetch-Light.ttf", "ChakraPetch-Light.ttf");
        fontFiles.put("ChakraPetch-LightItalic.ttf", "ChakraPetch-LightItalic.ttf");
        fontFiles.put("ChakraPetch-Medium.ttf", "ChakraPetch-Medium.ttf");
        fontFiles.put("ChakraPetch-MediumItalic.ttf", "ChakraPetch-MediumItalic.ttf");
        fontFiles.put("ChakraPetch-Regular.ttf", "ChakraPetch-Regular.ttf");
        fontFiles.put("ChakraPetch-SemiBold.ttf", "ChakraPetch-SemiBold.ttf");
        fontFiles.put("ChakraPetch-SemiBoldItalic.ttf", "ChakraPetch-SemiBoldItalic.ttf");

        fontFiles.put("Champignon.ttf", "Champignon.ttf");
        fontFiles.put("Changa-Regular.ttf", "Changa-Regular.ttf");

        fontFiles.put("ChaparralPro-LightIt.otf", "ChaparralPro-LightIt.otf");

        fontFiles.put("Charm-Bold.ttf", "Charm-Bold.ttf");
        fontFiles.put("Charmonman-Bold.ttf", "Charmonman-Bold.ttf");
        fontFiles.put("Charmonman-Regular.ttf", "Charmonman-Regular.ttf");

        fontFiles.put("Chathura-ExtraBold.ttf","Chathura-ExtraBold.ttf");

        fontFiles.put("ChauPhilomeneOne-Regular.ttf", "ChauPhilomeneOne-Regular.ttf");
        fontFiles.put("Chisel-Mark.ttf", "Chisel-Mark.ttf");
        fontFiles.put("Chopin Script.ttf", "Chopin Script.ttf");

        fontFiles.put("CinzelDecorative-Black.ttf","CinzelDecorative-Black.ttf");
        fontFiles.put("CinzelDecorative-Bold.ttf","CinzelDecorative-Bold.ttf");
        fontFiles.put("CinzelDecorative-Regular.ttf","CinzelDecorative-Regular.ttf");

        fontFiles.put("COLONNA.TTF", "COLONNA.TTF");
        fontFiles.put("Comfortaa-Regular.ttf", "Comfortaa-Regular.ttf");
        fontFiles.put("comic.ttf","comic.ttf");
        fontFiles.put("ComicNeue-Angular-Bold.ttf","ComicNeue-Angular-Bold.ttf");
        fontFiles.put("ComicNeue-Angular-Regular.otf","ComicNeue-Angular-Regular.otf");

        fontFiles.put("Cormorant-Bold.ttf", "Cormorant-Bold.ttf");
        fontFiles.put("Cormorant-BoldItalic.ttf","Cormorant-BoldItalic.ttf");
        fontFiles.put("Cormorant-Italic.ttf", "Cormorant-Italic.ttf");
        fontFiles.put("Cormorant-Light.ttf", "Cormorant-Light.ttf");
        fontFiles.put("Cormorant-LightItalic.ttf","Cormorant-LightItalic.ttf");
        fontFiles.put("Cormorant-Medium.ttf", "Cormorant-Medium.ttf");
        fontFiles.put("Cormorant-MediumItalic.ttf","Cormorant-MediumItalic.ttf");
        fontFiles.put("Cormorant-Regular.ttf", "Cormorant-Regular.ttf");
        fontFiles.put("Cormorant-SemiBold.ttf", "Cormorant-SemiBold.ttf");
        fontFiles.put("Cormorant-SemiBoldItalic.ttf","Cormorant-SemiBoldItalic.ttf");

        fontFiles.put("CormorantSC-Bold.ttf", "CormorantSC-Bold.ttf");
        fontFiles.put("CormorantSC-Light.ttf", "CormorantSC-Light.ttf");
        fontFiles.put("CormorantSC-Medium.ttf", "CormorantSC-Medium.ttf");
        fontFiles.put("CormorantSC-Regular.ttf", "CormorantSC-Regular.ttf");
        fontFiles.put("CormorantSC-SemiBold.ttf", "CormorantSC-SemiBold.ttf");

        fontFiles.put("CrimsonText-Bold.ttf", "CrimsonText-Bold.ttf");
        fontFiles.put("CrimsonText-BoldItalic.ttf","CrimsonText-BoldItalic.ttf");
        fontFiles.put("CrimsonText-Italic.ttf", "CrimsonText-Italic.ttf");
        fontFiles.put("CrimsonText-Regular.ttf","CrimsonText-Regular.ttf");
        fontFiles.put("CrimsonText-SemiBold.ttf", "CrimsonText-SemiBold.ttf");
        fontFiles.put("CrimsonText-SemiBoldItalic.ttf","CrimsonText-SemiBoldItalic.ttf");

        fontFiles.put("DancingScript-Regular.ttf","DancingScript-Regular.ttf");
        fontFiles.put("DENNE-SKETCHY.ttf", "DENNE-SKETCHY.ttf");

        fontFiles.put("EBGaramond-Bold.ttf", "EBGaramond-Bold.ttf");
        fontFiles.put("EBGaramond-BoldItalic.ttf","EBGaramond-BoldItalic.ttf");
        fontFiles.put("EBGaramond-ExtraBold.ttf","EBGaramond-ExtraBold.ttf");
        fontFiles.put("EBGaramond-ExtraBoldItalic.ttf","EBGaramond-ExtraBoldItalic.ttf");
        // Variable-weight files are treated like any other entry. getTypeface builds a Typeface
        // from the file as given, and no weight or axis is chosen in this class.
        fontFiles.put("EBGaramond-Italic-VariableFont_wght.ttf","EBGaramond-Italic-VariableFont_wght.ttf");
        fontFiles.put("EBGaramond-Italic.ttf", "EBGaramond-Italic.ttf");
        fontFiles.put("EBGaramond-Medium.ttf", "EBGaramond-Medium.ttf");
        fontFiles.put("EBGaramond-MediumItalic.ttf","EBGaramond-MediumItalic.ttf");
        fontFiles.put("EBGaramond-Regular.ttf", "EBGaramond-Regular.ttf");
        fontFiles.put("EBGaramond-SemiBold.ttf", "EBGaramond-SemiBold.ttf");
        fontFiles.put("EBGaramond-SemiBoldItalic.ttf","EBGaramond-SemiBoldItalic.ttf");
        fontFiles.put("EBGaramond-VariableFont_wght.ttf","EBGaramond-VariableFont_wght.ttf");

        // Upper-case self-mapping. The two display keys in the first block that differ only in
        // case both lead here.
        fontFiles.put("ECCENTRICSTD.OTF", "ECCENTRICSTD.OTF");
        fontFiles.put("edosz.ttf", "edosz.ttf");
        fontFiles.put("Elephant-Regular.otf","Elephant-Regular.otf");
        fontFiles.put("ElMessiri-Regular.ttf", "ElMessiri-Regular.ttf");
        fontFiles.put("EmilysCandy-Regular.ttf","EmilysCandy-Regular.ttf");

        fontFiles.put("Exo2-Black.ttf", "Exo2-Black.ttf");
        fontFiles.put("Exo2-BlackItalic.ttf","Exo2-BlackItalic.ttf");
        fontFiles.put("Exo2-Bold.ttf", "Exo2-Bold.ttf");
        fontFiles.put("Exo2-BoldItalic.ttf","Exo2-BoldItalic.ttf");
        fontFiles.put("Exo2-ExtraBold.ttf", "Exo2-ExtraBold.ttf");
        fontFiles.put("Exo2-ExtraBoldItalic.ttf","Exo2-ExtraBoldItalic.ttf");
        fontFiles.put("Exo2-ExtraLight.ttf", "Exo2-ExtraLight.ttf");
        fontFiles.put("Exo2-ExtraLightItalic.ttf","Exo2-ExtraLightItalic.ttf");
        // A variable file listed among static weights. getTypeface takes no weight parameter, so a
        // caller who wants a particular weight must name the static file for it.
        fontFiles.put("Exo2-Italic-VariableFont_wght.ttf","Exo2-Italic-VariableFont_wght.ttf");
        fontFiles.put("Exo2-Italic.ttf","Exo2-Italic.ttf");
        fontFiles.put("Exo2-Light.ttf","Exo2-Light.ttf");
        fontFiles.put("Exo2-LightItalic.ttf","Exo2-LightItalic.ttf");
        fontFiles.put("Exo2-Medium.ttf", "Exo2-Medium.ttf");
        fontFiles.put("Exo2-MediumItalic.ttf","Exo2-MediumItalic.ttf");
        fontFiles.put("Exo2-Regular.ttf", "Exo2-Regular.ttf");
        fontFiles.put("Exo2-SemiBold.ttf","Exo2-SemiBold.ttf");
        fontFiles.put("Exo2-SemiBoldItalic.ttf","Exo2-SemiBoldItalic.ttf");
        fontFiles.put("Exo2-Thin.ttf", "Exo2-Thin.ttf");
        fontFiles.put("Exo2-ThinItalic.ttf","Exo2-ThinItalic.ttf");
        fontFiles.put("Exo2-VariableFont_wght.ttf","Exo2-VariableFont_wght.ttf");

        fontFiles.put("Fahkwang-Regular.ttf", "Fahkwang-Regular.ttf");
        // Repeats of earlier self-mapped keys sit alongside new styles; the repeats do not change
        // the map.
        fontFiles.put("FiraSans-Black.ttf","FiraSans-Black.ttf");
        fontFiles.put("FiraSans-BlackItalic.ttf","FiraSans-BlackItalic.ttf");
        fontFiles.put("FiraSans-Bold.ttf","FiraSans-Bold.ttf");
        fontFiles.put("FiraSans-BoldItalic.ttf","FiraSans-BoldItalic.ttf");
        fontFiles.put("FiraSans-ExtraBold.ttf","FiraSans-ExtraBold.ttf");
        fontFiles.put("FiraSans-ExtraBoldItalic.ttf","FiraSans-ExtraBoldItalic.ttf");
        fontFiles.put("FiraSans-ExtraLight.ttf","FiraSans-ExtraLight.ttf");
        fontFiles.put("FiraSans-ExtraLightItalic.ttf","FiraSans-ExtraLightItalic.ttf");
        fontFiles.put("FiraSans-Italic.ttf","FiraSans-Italic.ttf");
        fontFiles.put("FiraSans-Light.ttf","FiraSans-Light.ttf");
        fontFiles.put("FiraSans-LightItalic.ttf","FiraSans-LightItalic.ttf");
        fontFiles.put("FiraSans-Medium.ttf","FiraSans-Medium.ttf");
        fontFiles.put("FiraSans-MediumItalic.ttf","FiraSans-MediumItalic.ttf");
        fontFiles.put("FiraSans-Regular.ttf","FiraSans-Regular.ttf");
        fontFiles.put("FiraSans-SemiBold.ttf","FiraSans-SemiBold.ttf");
        fontFiles.put("FiraSans-SemiBoldItalic.ttf","FiraSans-SemiBoldItalic.ttf");
        fontFiles.put("FiraSans-Thin.ttf", "FiraSans-Thin.ttf");
        fontFiles.put("FiraSans-ThinItalic.ttf","FiraSans-ThinItalic.ttf");

        fontFiles.put("Fondamento-Italic.ttf", "Fondamento-Italic.ttf");
        fontFiles.put("Fondamento-Regular.ttf", "Fondamento-Regular.ttf");

        fontFiles.put("FrankRuhlLibre-Black.ttf", "FrankRuhlLibre-Black.ttf");
        fontFiles.put("FrankRuhlLibre-Bold.ttf","FrankRuhlLibre-Bold.ttf");
        fontFiles.put("FrankRuhlLibre-Light.ttf", "FrankRuhlLibre-Light.ttf");
        fontFiles.put("FrankRuhlLibre-Medium.ttf","FrankRuhlLibre-Medium.ttf");
        fontFiles.put("FrankRuhlLibre-Regular.ttf", "FrankRuhlLibre-Regular.ttf");

        fontFiles.put("FREESCPT.TTF", "FREESCPT.TTF");
        fontFiles.put("FRSCRIPT_0.TTF","FRSCRIPT_0.TTF");

        fontFiles.put("Glamor-Regular.ttf", "Glamor-Regular.ttf");
        // Three files that share a stem are kept apart by their suffixes. The display key in the
        // first block resolves only to the _0 file.
        fontFiles.put("GOTHICB.TTF", "GOTHICB.TTF");
        fontFiles.put("GOTHIC_0.TTF","GOTHIC_0.TTF");
        fontFiles.put("GOTHIC_1.TTF","GOTHIC_1.TTF");
        fontFiles.put("GrandHotel-Regular.ttf","GrandHotel-Regular.ttf");

        fontFiles.put("happy-times-at-the-ikob.ttf", "happy-times-at-the-ikob.ttf");
        fontFiles.put("happy-times-at-the-ikob_italic.ttf","happy-times-at-the-ikob_italic.ttf");

        fontFiles.put("Harmattan-Regular.ttf", "Harmattan-Regular.ttf");
        fontFiles.put("HARNGTON.TTF", "HARNGTON.TTF");
        fontFiles.put("HelveticaRoundedLTStd-Bd.otf", "HelveticaRoundedLTStd-Bd.otf");
        fontFiles.put("HIU Golden Ratio Bold.ttf", "HIU Golden Ratio Bold.ttf");

        fontFiles.put("IBMPlexSans-Bold.ttf","IBMPlexSans-Bold.ttf");
        fontFiles.put("IBMPlexSans-BoldItalic.ttf","IBMPlexSans-BoldItalic.ttf");
        fontFiles.put("IBMPlexSans-ExtraLight.ttf","IBMPlexSans-ExtraLight.ttf");
        fontFiles.put("IBMPlexSans-ExtraLightItalic.ttf","IBMPlexSans-ExtraLightItalic.ttf");
        fontFiles.put("IBMPlexSans-Italic.ttf","IBMPlexSans-Italic.ttf");
        fontFiles.put("IBMPlexSans-Light.ttf","IBMPlexSans-Light.ttf");
        fontFiles.put("IBMPlexSans-LightItalic.ttf","IBMPlexSans-LightItalic.ttf");
        fontFiles.put("IBMPlexSans-Medium.ttf","IBMPlexSans-Medium.ttf");
        fontFiles.put("IBMPlexSans-MediumItalic.ttf","IBMPlexSans-MediumItalic.ttf");
        fontFiles.put("IBMPlexSans-Regular.ttf","IBMPlexSans-Regular.ttf");
        fontFiles.put("IBMPlexSans-SemiBold.ttf","IBMPlexSans-SemiBold.ttf");
        fontFiles.put("IBMPlexSans-SemiBoldItalic.ttf","IBMPlexSans-SemiBoldItalic.ttf");
        fontFiles.put("IBMPlexSans-Thin.ttf","IBMPlexSans-Thin.ttf");
        fontFiles.put("IBMPlexSans-ThinItalic.ttf","IBMPlexSans-ThinItalic.ttf");
        fontFiles.put("IBMPlexSerif-Bold.ttf","IBMPlexSerif-Bold.ttf");
        fontFiles.put("IBMPlexSerif-BoldItalic.ttf","IBMPlexSerif-BoldItalic.ttf");
        fontFiles.put("IBMPlexSerif-ExtraLight.ttf","IBMPlexSerif-ExtraLight.ttf");
        fontFiles.put("IBMPlexSerif-ExtraLightItalic.ttf","IBMPlexSerif-ExtraLightItalic.ttf");
        fontFiles.put("IBMPlexSerif-Italic.ttf","IBMPlexSerif-Italic.ttf");
        fontFiles.put("IBMPlexSerif-Light.ttf","IBMPlexSerif-Light.ttf");
        fontFiles.put("IBMPlexSerif-LightItalic.ttf","IBMPlexSerif-LightItalic.ttf");
        fontFiles.put("IBMPlexSerif-Medium.ttf","IBMPlexSerif-Medium.ttf");
        fontFiles.put("IBMPlexSerif-MediumItalic.ttf","IBMPlexSerif-MediumItalic.ttf");
        fontFiles.put("IBMPlexSerif-Regular.ttf","IBMPlexSerif-Regular.ttf");
        fontFiles.put("IBMPlexSerif-SemiBold.ttf","IBMPlexSerif-SemiBold.ttf");
        fontFiles.put("IBMPlexSerif-SemiBoldItalic.ttf","IBMPlexSerif-SemiBoldItalic.ttf");
        fontFiles.put("IBMPlexSerif-Thin.ttf","IBMPlexSerif-Thin.ttf");
        fontFiles.put("IBMPlexSerif-ThinItalic.ttf","IBMPlexSerif-ThinItalic.ttf");

        fontFiles.put("INgaan.ttf", "INgaan.ttf");
        fontFiles.put("Inkfree.ttf", "Inkfree.ttf");
        fontFiles.put("ipaexg.ttf", "ipaexg.ttf");
        fontFiles.put("ITCEDSCR.TTF", "ITCEDSCR.TTF");
        fontFiles.put("Itim-Regular.ttf", "Itim-Regular.ttf");

        fontFiles.put("jannscript-bold.otf", "jannscript-bold.otf");
        fontFiles.put("jannscript.otf","jannscript.otf");

        fontFiles.put("JosefinSans-Bold.ttf", "JosefinSans-Bold.ttf");
        fontFiles.put("JosefinSans-BoldItalic.ttf","JosefinSans-BoldItalic.ttf");
        fontFiles.put("JosefinSans-ExtraLight.ttf","JosefinSans-ExtraLight.ttf");
        fontFiles.put("JosefinSans-ExtraLightItalic.ttf","JosefinSans-ExtraLightItalic.ttf");
        fontFiles.put("JosefinSans-Italic-VariableFont_wght.ttf","JosefinSans-Italic-VariableFont_wght.ttf");
        fontFiles.put("JosefinSans-Italic.ttf","JosefinSans-Italic.ttf");
        fontFiles.put("JosefinSans-Light.ttf","JosefinSans-Light.ttf");
        fontFiles.put("JosefinSans-LightItalic.ttf","JosefinSans-LightItalic.ttf");
        fontFiles.put("JosefinSans-Medium.ttf","JosefinSans-Medium.ttf");
        fontFiles.put("JosefinSans-MediumItalic.ttf","JosefinSans-MediumItalic.ttf");
        fontFiles.put("JosefinSans-Regular.ttf","JosefinSans-Regular.ttf");
        fontFiles.put("JosefinSans-SemiBold.ttf","JosefinSans-SemiBold.ttf");
        fontFiles.put("JosefinSans-SemiBoldItalic.ttf","JosefinSans-SemiBoldItalic.ttf");
        fontFiles.put("JosefinSans-Thin.ttf", "JosefinSans-Thin.ttf");
        fontFiles.put("JosefinSans-ThinItalic.ttf","JosefinSans-ThinItalic.ttf");
        fontFiles.put("JosefinSans-VariableFont_wght.ttf","JosefinSans-VariableFont_wght.ttf");

        fontFiles.put("JuliusSansOne-Regular.ttf","JuliusSansOne-Regular.ttf");

        fontFiles.put("Kanit-Regular.ttf", "Kanit-Regular.ttf");
        fontFiles.put("Karla-Bold.ttf", "Karla-Bold.ttf");
        fontFiles.put("Karla-BoldItalic.ttf","Karla-BoldItalic.ttf");
        fontFiles.put("Karla-Italic.ttf", "Karla-Italic.ttf");
        fontFiles.put("Karla-Regular.ttf","Karla-Regular.ttf");
        fontFiles.put("KosugiMaru-Regular.ttf", "KosugiMaru-Regular.ttf");

        fontFiles.put("Lalezar-Regular.ttf", "Lalezar-Regular.ttf");
        // Self-mapping for the file that the display key put twice above also targets.
        fontFiles.put("Langdon.otf", "Langdon.otf");
        fontFiles.put("Lateef-Regular.ttf", "Lateef-Regular.ttf");

        fontFiles.put("Lato-Black.ttf", "Lato-Black.ttf");
        fontFiles.put("Lato-BlackItalic.ttf","Lato-BlackItalic.ttf");
        fontFiles.put("Lato-Bold.ttf", "Lato-Bold.ttf");
        fontFiles.put("Lato-BoldItalic.ttf","Lato-BoldItalic.ttf");
        fontFiles.put("Lato-Italic.ttf", "Lato-Italic.ttf");
        fontFiles.put("Lato-Light.ttf", "Lato-Light.ttf");
        fontFiles.put("Lato-LightItalic.ttf","Lato-LightItalic.ttf");
        fontFiles.put("Lato-Regular.ttf","Lato-Regular.ttf");
        fontFiles.put("Lato-Thin.ttf", "Lato-Thin.ttf");
        fontFiles.put("Lato-ThinItalic.ttf","Lato-ThinItalic.ttf");

        fontFiles.put("LCALLIG.TTF", "LCALLIG.TTF");
        fontFiles.put("Lemon Tuesday.otf", "Lemon Tuesday.otf");
        fontFiles.put("Lemonada-Bold.ttf","Lemonada-Bold.ttf");
        fontFiles.put("Lemonada-Light.ttf","Lemonada-Light.ttf");
        fontFiles.put("Lemonada-Medium.ttf","Lemonada-Medium.ttf");
        fontFiles.put("Lemonada-Regular.ttf","Lemonada-Regular.ttf");
        fontFiles.put("Lemonada-SemiBold.ttf","Lemonada-SemiBold.ttf");
        fontFiles.put("Lemonada-VariableFont_wght.ttf","Lemonada-VariableFont_wght.ttf");

        fontFiles.put("LibreBaskerville-Bold.ttf","LibreBaskerville-Bold.ttf");
        fontFiles.put("LibreBaskerville-Italic.ttf","LibreBaskerville-Italic.ttf");
        fontFiles.put("LibreBaskerville-Regular.ttf","LibreBaskerville-Regular.ttf");

        fontFiles.put("LICENSE.txt","LICENSE.txt");

        fontFiles.put("LobsterTwo-Bold.ttf", "LobsterTwo-Bold.ttf");
        fontFiles.put("LobsterTwo-BoldItalic.ttf", "LobsterTwo-BoldItalic.ttf");
        fontFiles.put("LobsterTwo-Italic.ttf", "LobsterTwo-Italic.ttf");
        fontFiles.put("LobsterTwo-Regular.ttf", "LobsterTwo-Regular.ttf");

        fontFiles.put("logotypejp_corpmin.ttf", "logotypejp_corpmin.ttf");

        fontFiles.put("Lora-Bold.ttf", "Lora-Bold.ttf");
        fontFiles.put("Lora-BoldItalic.ttf", "Lora-BoldItalic.ttf");
        fontFiles.put("Lora-Italic-VariableFont_wght.ttf", "Lora-Italic-VariableFont_wght.ttf");
        fontFiles.put("Lora-Italic.ttf", "Lora-Italic.ttf");
        fontFiles.put("Lora-Medium.ttf", "Lora-Medium.ttf");
        fontFiles.put("Lora-MediumItalic.ttf", "Lora-MediumItalic.ttf");
        fontFiles.put("Lora-Regular.ttf", "Lora-Regular.ttf");
        fontFiles.put("Lora-SemiBold.ttf", "Lora-SemiBold.ttf");
        fontFiles.put("Lora-SemiBoldItalic.ttf", "Lora-SemiBoldItalic.ttf");
        fontFiles.put("Lora-VariableFont_wght.ttf", "Lora-VariableFont_wght.ttf");

        fontFiles.put("LSANS.TTF","LSANS.TTF");
        fontFiles.put("LSANSI_0.TTF", "LSANSI_0.TTF");
        fontFiles.put("lucon.ttf","lucon.ttf");

        fontFiles.put("Mali-ExtraLight.ttf", "Mali-ExtraLight.ttf");
        // Some self-mapped files have no display key at all, so they resolve only when the caller
        // sends the exact file name.
        fontFiles.put("mangal.ttf", "mangal.ttf");
        fontFiles.put("MarckScript-Regular.ttf", "MarckScript-Regular.ttf");
        fontFiles.put("MarkaziText-Regular.ttf", "MarkaziText-Regular.ttf");

        fontFiles.put("Merriweather-Black.ttf", "Merriweather-Black.ttf");
        fontFiles.put("Merriweather-BlackItalic.ttf", "Merriweather-BlackItalic.ttf");
        fontFiles.put("Merriweather-Bold.ttf", "Merriweather-Bold.ttf");
        fontFiles.put("Merriweather-BoldItalic.ttf", "Merriweather-BoldItalic.ttf");
        fontFiles.put("Merriweather-Italic.ttf", "Merriweather-Italic.ttf");
        fontFiles.put("Merriweather-Light.ttf", "Merriweather-Light.ttf");
        fontFiles.put("Merriweather-LightItalic.ttf", "Merriweather-LightItalic.ttf");
        fontFiles.put("Merriweather-Regular.ttf", "Merriweather-Regular.ttf");


        fontFiles.put("MinionPro-Regular.otf", "MinionPro-Regular.otf");
        // Lower-case names with spaces; callers must send them exactly as written.
        fontFiles.put("minya nouvelle bd it.ttf", "minya nouvelle bd it.ttf");
        fontFiles.put("minya nouvelle bd.ttf", "minya nouvelle bd.ttf");
        fontFiles.put("minya nouvelle it.ttf", "minya nouvelle it.ttf");
        fontFiles.put("minya nouvelle rg.ttf", "minya nouvelle rg.ttf");
        fontFiles.put("Mirza-Regular.ttf", "Mirza-Regular.ttf");
        fontFiles.put("MISTRAL.TTF", "MISTRAL.TTF");

        // Large families add one self-mapped key per style file. A new style needs its own put,
        // because no name is composed from a family and a weight.
        fontFiles.put("Montserrat-Black.ttf", "Montserrat-Black.ttf");
        fontFiles.put("Montserrat-BlackItalic.ttf", "Montserrat-BlackItalic.ttf");
        fontFiles.put("Montserrat-Bold.ttf", "Montserrat-Bold.ttf");
        fontFiles.put("Montserrat-BoldItalic.ttf", "Montserrat-BoldItalic.ttf");
        fontFiles.put("Montserrat-ExtraBold.ttf", "Montserrat-ExtraBold.ttf");
        fontFiles.put("Montserrat-ExtraBoldItalic.ttf", "Montserrat-ExtraBoldItalic.ttf");
        fontFiles.put("Montserrat-ExtraLight.ttf", "Montserrat-ExtraLight.ttf");
        fontFiles.put("Montserrat-ExtraLightItalic.ttf", "Montserrat-ExtraLightItalic.ttf");
        fontFiles.put("Montserrat-Italic.ttf", "Montserrat-Italic.ttf");
        fontFiles.put("Montserrat-Light.ttf", "Montserrat-Light.ttf");
        fontFiles.put("Montserrat-LightItalic.ttf", "Montserrat-LightItalic.ttf");
        fontFiles.put("Montserrat-Medium.ttf", "Montserrat-Medium.ttf");
        fontFiles.put("Montserrat-MediumItalic.ttf", "Montserrat-MediumItalic.ttf");
        fontFiles.put("Montserrat-Regular.ttf", "Montserrat-Regular.ttf");
        fontFiles.put("Montserrat-SemiBold.ttf", "Montserrat-SemiBold.ttf");
        fontFiles.put("Montserrat-SemiBoldItalic.ttf", "Montserrat-SemiBoldItalic.ttf");
        fontFiles.put("Montserrat-Thin.ttf", "Montserrat-Thin.ttf");
        fontFiles.put("Montserrat-ThinItalic.ttf", "Montserrat-ThinItalic.ttf");

        fontFiles.put("MPLUSRounded1c-Medium.ttf", "MPLUSRounded1c-Medium.ttf");

        fontFiles.put("Mulish-Black.ttf", "Mulish-Black.ttf");
        fontFiles.put("Mulish-BlackItalic.ttf", "Mulish-BlackItalic.ttf");
        fontFiles.put("Mulish-Bold.ttf", "Mulish-Bold.ttf");
        fontFiles.put("Mulish-BoldItalic.ttf", "Mulish-BoldItalic.ttf");
        fontFiles.put("Mulish-ExtraBold.ttf", "Mulish-ExtraBold.ttf");
        fontFiles.put("Mulish-ExtraBoldItalic.ttf", "Mulish-ExtraBoldItalic.ttf");
        fontFiles.put("Mulish-ExtraLight.ttf", "Mulish-ExtraLight.ttf");
        fontFiles.put("Mulish-ExtraLightItalic.ttf", "Mulish-ExtraLightItalic.ttf");
        fontFiles.put("Mulish-Italic-VariableFont_wght.ttf", "Mulish-Italic-VariableFont_wght.ttf");
        fontFiles.put("Mulish-Italic.ttf", "Mulish-Italic.ttf");
        fontFiles.put("Mulish-Light.ttf", "Mulish-Light.ttf");
        fontFiles.put("Mulish-LightItalic.ttf", "Mulish-LightItalic.ttf");
        fontFiles.put("Mulish-Medium.ttf", "Mulish-Medium.ttf");
        fontFiles.put("Mulish-MediumItalic.ttf", "Mulish-MediumItalic.ttf");
        fontFiles.put("Mulish-Regular.ttf", "Mulish-Regular.ttf");
        fontFiles.put("Mulish-SemiBold.ttf", "Mulish-SemiBold.ttf");
        fontFiles.put("Mulish-SemiBoldItalic.ttf", "Mulish-SemiBoldItalic.ttf");
        fontFiles.put("Mulish-VariableFont_wght.ttf", "Mulish-VariableFont_wght.ttf");

        fontFiles.put("mvboli.ttf","mvboli.ttf");
        fontFiles.put("MyriadPro-Regular.otf", "MyriadPro-Regular.otf");

        fontFiles.put("Neucha.ttf", "Neucha.ttf");
        fontFiles.put("NothingYouCouldDo.ttf", "NothingYouCouldDo.ttf");
        fontFiles.put("NotoSansTC-Black.otf", "NotoSansTC-Black.otf");
        fontFiles.put("NotoSansTC-Medium.otf", "NotoSansTC-Medium.otf");

        fontFiles.put("Nunito-Black.ttf", "Nunito-Black.ttf");
        fontFiles.put("Nunito-BlackItalic.ttf", "Nunito-BlackItalic.ttf");
        fontFiles.put("Nunito-Bold.ttf", "Nunito-Bold.ttf");
        fontFiles.put("Nunito-BoldItalic.ttf", "Nunito-BoldItalic.ttf");
        fontFiles.put("Nunito-ExtraBold.ttf", "Nunito-ExtraBold.ttf");
        fontFiles.put("Nunito-ExtraBoldItalic.ttf", "Nunito-ExtraBoldItalic.ttf");
        fontFiles.put("Nunito-ExtraLight.ttf", "Nunito-ExtraLight.ttf");
        fontFiles.put("Nunito-ExtraLightItalic.ttf", "Nunito-ExtraLightItalic.ttf");
        fontFiles.put("Nunito-Italic.ttf", "Nunito-Italic.ttf");
        fontFiles.put("Nunito-Light.ttf", "Nunito-Light.ttf");
        fontFiles.put("Nunito-LightItalic.ttf", "Nunito-LightItalic.ttf");
        fontFiles.put("Nunito-Regular.ttf", "Nunito-Regular.ttf");
        fontFiles.put("Nunito-SemiBold.ttf", "Nunito-SemiBold.ttf");
        fontFiles.put("Nunito-SemiBoldItalic.ttf", "Nunito-SemiBoldItalic.ttf");


        // Two different files with near-identical names. Only the first was also put in the
        // earlier self-mapped block.
        fontFiles.put("OldStandard-Bold.ttf", "OldStandard-Bold.ttf");
        fontFiles.put("OldStandardTT-Bold.ttf","OldStandardTT-Bold.ttf");
        fontFiles.put("OldStandardTT-Italic.ttf","OldStandardTT-Italic.ttf");
        fontFiles.put("OldStandardTT-Regular.ttf","OldStandardTT-Regular.ttf");
        fontFiles.put("OpenSans-Bold.ttf","OpenSans-Bold.ttf");
        fontFiles.put("OpenSans-BoldItalic.ttf","OpenSans-BoldItalic.ttf");
        fontFiles.put("OpenSans-ExtraBold.ttf","OpenSans-ExtraBold.ttf");
        fontFiles.put("OpenSans-ExtraBoldItalic.ttf","OpenSans-ExtraBoldItalic.ttf");
        fontFiles.put("OpenSans-Italic.ttf", "OpenSans-Italic.ttf");
        fontFiles.put("OpenSans-Light.ttf", "OpenSans-Light.ttf");
        fontFiles.put("OpenSans-LightItalic.ttf","OpenSans-LightItalic.ttf");
        fontFiles.put("OpenSans-Regular.ttf","OpenSans-Regular.ttf");
        fontFiles.put("OpenSans-SemiBold.ttf", "OpenSans-SemiBold.ttf");
        fontFiles.put("OpenSans-SemiBoldItalic.ttf","OpenSans-SemiBoldItalic.ttf");
        fontFiles.put("OratorStd.otf", "OratorStd.otf");

        fontFiles.put("Oregano-Italic.ttf","Oregano-Italic.ttf");
        fontFiles.put("Oregano-Regular.ttf", "Oregano-Regular.ttf");
        fontFiles.put("OstrichSansInline-Regular.otf", "OstrichSansInline-Regular.otf");

        fontFiles.put("Oswald-Bold.ttf", "Oswald-Bold.ttf");
        fontFiles.put("Oswald-ExtraLight.ttf","Oswald-ExtraLight.ttf");
        fontFiles.put("Oswald-Light.ttf", "Oswald-Light.ttf");
        fontFiles.put("Oswald-Medium.ttf", "Oswald-Medium.ttf");
        fontFiles.put("Oswald-Regular.ttf","Oswald-Regular.ttf");
        fontFiles.put("Oswald-SemiBold.ttf", "Oswald-SemiBold.ttf");
        fontFiles.put("Oswald-VariableFont_wght.ttf","Oswald-VariableFont_wght.ttf");

        fontFiles.put("Oxygen-Bold.ttf", "Oxygen-Bold.ttf");
        fontFiles.put("Oxygen-Light.ttf", "Oxygen-Light.ttf");
        fontFiles.put("Oxygen-Regular.ttf","Oxygen-Regular.ttf");

        fontFiles.put("Pacifico-Regular.ttf", "Pacifico-Regular.ttf");
        // Underscore-padded upper-case names. The two display keys in the first block map here,
        // one per weight.
        fontFiles.put("PERB___.TTF","PERB___.TTF");
        fontFiles.put("PER____.TTF","PER____.TTF");
        fontFiles.put("Playball.ttf", "Playball.ttf");

        fontFiles.put("PlayfairDisplay-Black.ttf", "PlayfairDisplay-Black.ttf");
        fontFiles.put("PlayfairDisplay-BlackItalic.ttf", "PlayfairDisplay-BlackItalic.ttf");
        fontFiles.put("PlayfairDisplay-Bold.ttf", "PlayfairDisplay-Bold.ttf");
        fontFiles.put("PlayfairDisplay-BoldItalic.ttf", "PlayfairDisplay-BoldItalic.ttf");
        fontFiles.put("PlayfairDisplay-ExtraBold.ttf", "PlayfairDisplay-ExtraBold.ttf");
        fontFiles.put("PlayfairDisplay-ExtraBoldItalic.ttf", "PlayfairDisplay-ExtraBoldItalic.ttf");
        fontFiles.put("PlayfairDisplay-Italic-VariableFont_wght.ttf", "PlayfairDisplay-Italic-VariableFont_wght.ttf");
        fontFiles.put("PlayfairDisplay-Italic.ttf", "PlayfairDisplay-Italic.ttf");
        fontFiles.put("PlayfairDisplay-Medium.ttf", "PlayfairDisplay-Medium.ttf");
        fontFiles.put("PlayfairDisplay-MediumItalic.ttf", "PlayfairDisplay-MediumItalic.ttf");
        fontFiles.put("PlayfairDisplay-Regular.ttf", "PlayfairDisplay-Regular.ttf");
        fontFiles.put("PlayfairDisplay-SemiBold.ttf", "PlayfairDisplay-SemiBold.ttf");
        fontFiles.put("PlayfairDisplay-SemiBoldItalic.ttf", "PlayfairDisplay-SemiBoldItalic.ttf");
        fontFiles.put("PlayfairDisplay-VariableFont_wght.ttf", "PlayfairDisplay-VariableFont_wght.ttf");

        fontFiles.put("PlayfairDisplaySC-Black.ttf","PlayfairDisplaySC-Black.ttf");
        fontFiles.put("PlayfairDisplaySC-BlackItalic.ttf","PlayfairDisplaySC-BlackItalic.ttf");
        fontFiles.put("PlayfairDisplaySC-Bold.ttf","PlayfairDisplaySC-Bold.ttf");
        fontFiles.put("PlayfairDisplaySC-BoldItalic.ttf","PlayfairDisplaySC-BoldItalic.ttf");
        fontFiles.put("PlayfairDisplaySC-Italic.ttf","PlayfairDisplaySC-Italic.ttf");
        fontFiles.put("PlayfairDisplaySC-Regular.ttf","PlayfairDisplaySC-Regular.ttf");

        fontFiles.put("Poppins-Black.ttf", "Poppins-Black.ttf");
        fontFiles.put("Poppins-BlackItalic.ttf", "Poppins-BlackItalic.ttf");
        fontFiles.put("Poppins-Bold.ttf", "Poppins-Bold.ttf");
        fontFiles.put("Poppins-BoldItalic.ttf", "Poppins-BoldItalic.ttf");
        fontFiles.put("Poppins-ExtraBold.ttf", "Poppins-ExtraBold.ttf");
        fontFiles.put("Poppins-ExtraBoldItalic.ttf", "Poppins-ExtraBoldItalic.ttf");
        fontFiles.put("Poppins-ExtraLight.ttf", "Poppins-ExtraLight.ttf");
        fontFiles.put("Poppins-ExtraLightItalic.ttf", "Poppins-ExtraLightItalic.ttf");
        fontFiles.put("Poppins-Italic.ttf", "Poppins-Italic.ttf");
        fontFiles.put("Poppins-Light.ttf", "Poppins-Light.ttf");
        fontFiles.put("Poppins-LightItalic.ttf", "Poppins-LightItalic.ttf");
        fontFiles.put("Poppins-Medium.ttf", "Poppins-Medium.ttf");
        fontFiles.put("Poppins-MediumItalic.ttf", "Poppins-MediumItalic.ttf");
        fontFiles.put("Poppins-Regular.ttf", "Poppins-Regular.ttf");
        fontFiles.put("Poppins-SemiBold.ttf", "Poppins-SemiBold.ttf");
        fontFiles.put("Poppins-SemiBoldItalic.ttf", "Poppins-SemiBoldItalic.ttf");
        fontFiles.put("Poppins-Thin.ttf", "Poppins-Thin.ttf");
        fontFiles.put("Poppins-ThinItalic.ttf", "Poppins-ThinItalic.ttf");

        fontFiles.put("PopRumCute.otf", "PopRumCute.otf");
        fontFiles.put("PressStart2P-Regular.ttf", "PressStart2P-Regular.ttf");
        fontFiles.put("PTM55FT.ttf", "PTM55FT.ttf");
        fontFiles.put("PTSans-Bold.ttf","PTSans-Bold.ttf");
        fontFiles.put("PTSans-BoldItalic.ttf","PTSans-BoldItalic.ttf");
        fontFiles.put("PTSans-Italic.ttf", "PTSans-Italic.ttf");
        fontFiles.put("PTSans-Regular.ttf","PTSans-Regular.ttf");
        fontFiles.put("PTSerif-Bold.ttf", "PTSerif-Bold.ttf");
        fontFiles.put("PTSerif-BoldItalic.ttf","PTSerif-BoldItalic.ttf");
        fontFiles.put("PTSerif-Italic.ttf", "PTSerif-Italic.ttf");
        fontFiles.put("PTSerif-Regular.ttf", "PTSerif-Regular.ttf");

        fontFiles.put("Raleway-Black.ttf", "Raleway-Black.ttf");
        fontFiles.put("Raleway-BlackItalic.ttf", "Raleway-BlackItalic.ttf");
        fontFiles.put("Raleway-Bold.ttf", "Raleway-Bold.ttf");
        fontFiles.put("Raleway-BoldItalic.ttf", "Raleway-BoldItalic.ttf");
        fontFiles.put("Raleway-ExtraBold.ttf", "Raleway-ExtraBold.ttf");
        fontFiles.put("Raleway-ExtraBoldItalic.ttf", "Raleway-ExtraBoldItalic.ttf");
        fontFiles.put("Raleway-ExtraLight.ttf", "Raleway-ExtraLight.ttf");
        fontFiles.put("Raleway-ExtraLightItalic.ttf", "Raleway-ExtraLightItalic.ttf");
        fontFiles.put("Raleway-Italic-VariableFont_wght.ttf", "Raleway-Italic-VariableFont_wght.ttf");
        fontFiles.put("Raleway-Italic.ttf", "Raleway-Italic.ttf");
        fontFiles.put("Raleway-Light.ttf", "Raleway-Light.ttf");
        fontFiles.put("Raleway-LightItalic.ttf", "Raleway-LightItalic.ttf");
        fontFiles.put("Raleway-Medium.ttf", "Raleway-Medium.ttf");
        fontFiles.put("Raleway-MediumItalic.ttf", "Raleway-MediumItalic.ttf");
        fontFiles.put("Raleway-Regular.ttf", "Raleway-Regular.ttf");
        fontFiles.put("Raleway-SemiBold.ttf", "Raleway-SemiBold.ttf");
        fontFiles.put("Raleway-SemiBoldItalic.ttf", "Raleway-SemiBoldItalic.ttf");
        fontFiles.put("Raleway-Thin.ttf", "Raleway-Thin.ttf");
        fontFiles.put("Raleway-ThinItalic.ttf", "Raleway-ThinItalic.ttf");
        fontFiles.put("Raleway-VariableFont_wght.ttf", "Raleway-VariableFont_wght.ttf");

        fontFiles.put("Roboto-Black.ttf", "Roboto-Black.ttf");
        fontFiles.put("Roboto-BlackItalic.ttf", "Roboto-BlackItalic.ttf");
        fontFiles.put("Roboto-Bold.ttf", "Roboto-Bold.ttf");
        fontFiles.put("Roboto-BoldItalic.ttf", "Roboto-BoldItalic.ttf");
        fontFiles.put("Roboto-Italic.ttf", "Roboto-Italic.ttf");
        fontFiles.put("Roboto-Light.ttf", "Roboto-Light.ttf");
        fontFiles.put("Roboto-LightItalic.ttf", "Roboto-LightItalic.ttf");
        fontFiles.put("Roboto-Medium.ttf", "Roboto-Medium.ttf");
        fontFiles.put("Roboto-MediumItalic.ttf", "Roboto-MediumItalic.ttf");
        fontFiles.put("Roboto-Regular.ttf", "Roboto-Regular.ttf");
        fontFiles.put("Roboto-Thin.ttf", "Roboto-Thin.ttf");
        fontFiles.put("Roboto-ThinItalic.ttf", "Roboto-ThinItalic.ttf");

        fontFiles.put("RobotoMono-Bold.ttf","RobotoMono-Bold.ttf");
        fontFiles.put("RobotoMono-BoldItalic.ttf","RobotoMono-BoldItalic.ttf");
        fontFiles.put("RobotoMono-ExtraLight.ttf","RobotoMono-ExtraLight.ttf");
        fontFiles.put("RobotoMono-ExtraLightItalic.ttf","RobotoMono-ExtraLightItalic.ttf");
        fontFiles.put("RobotoMono-Italic-VariableFont_wght.ttf","RobotoMono-Italic-VariableFont_wght.ttf");
        fontFiles.put("RobotoMono-Italic.ttf","RobotoMono-Italic.ttf");
        fontFiles.put("RobotoMono-Light.ttf","RobotoMono-Light.ttf");
        fontFiles.put("RobotoMono-LightItalic.ttf","RobotoMono-LightItalic.ttf");
        fontFiles.put("RobotoMono-Medium.ttf","RobotoMono-Medium.ttf");
        fontFiles.put("RobotoMono-MediumItalic.ttf","RobotoMono-MediumItalic.ttf");
        fontFiles.put("RobotoMono-Regular.ttf","RobotoMono-Regular.ttf");
        fontFiles.put("RobotoMono-SemiBold.ttf","RobotoMono-SemiBold.ttf");
        fontFiles.put("RobotoMono-SemiBoldItalic.ttf","RobotoMono-SemiBoldItalic.ttf");
        fontFiles.put("RobotoMono-Thin.ttf","RobotoMono-Thin.ttf");
        fontFiles.put("RobotoMono-ThinItalic.ttf","RobotoMono-ThinItalic.ttf");
        fontFiles.put("RobotoMono-VariableFont_wght.ttf","RobotoMono-VariableFont_wght.ttf");

        // Several of these were already put in the earlier self-mapped block; the repeats keep the
        // same value.
        fontFiles.put("Rubik-Black.ttf", "Rubik-Black.ttf");
        fontFiles.put("Rubik-BlackItalic.ttf", "Rubik-BlackItalic.ttf");
        fontFiles.put("Rubik-Bold.ttf", "Rubik-Bold.ttf");
        fontFiles.put("Rubik-BoldItalic.ttf", "Rubik-BoldItalic.ttf");
        fontFiles.put("Rubik-Italic.ttf", "Rubik-Italic.ttf");
        fontFiles.put("Rubik-Light.ttf", "Rubik-Light.ttf");
        fontFiles.put("Rubik-LightItalic.ttf", "Rubik-LightItalic.ttf");
        fontFiles.put("Rubik-Medium.ttf", "Rubik-Medium.ttf");
        fontFiles.put("Rubik-MediumItalic.ttf", "Rubik-MediumItalic.ttf");
        fontFiles.put("Rubik-Regular.ttf", "Rubik-Regular.ttf");

        fontFiles.put("Rufina-Bold.ttf","Rufina-Bold.ttf");
        fontFiles.put("Rufina-Regular.ttf","Rufina-Regular.ttf");

        // No other key points to this file, so only the exact file name resolves it.
        fontFiles.put("SCHLBKB.TTF", "SCHLBKB.TTF");
        fontFiles.put("Shark Ready.ttf", "Shark Ready.ttf");
        fontFiles.put("Sitka.ttc", "Sitka.ttc");
        fontFiles.put("SourceHanSan.otf","SourceHanSan.otf");
        fontFiles.put("SourceSansPro-Black.ttf", "SourceSansPro-Black.ttf");
        fontFiles.put("SourceSansPro-BlackItalic.ttf","SourceSansPro-BlackItalic.ttf");
        fontFiles.put("SourceSansPro-Bold.ttf", "SourceSansPro-Bold.ttf");
        fontFiles.put("SourceSansPro-BoldItalic.ttf","SourceSansPro-BoldItalic.ttf");
        fontFiles.put("SourceSansPro-ExtraLight.ttf","SourceSansPro-ExtraLight.ttf");
        fontFiles.put("SourceSansPro-ExtraLightItalic.ttf","SourceSansPro-ExtraLightItalic.ttf");
        fontFiles.put("SourceSansPro-Italic.ttf","SourceSansPro-Italic.ttf");
        fontFiles.put("SourceSansPro-Light.ttf","SourceSansPro-Light.ttf");
        fontFiles.put("SourceSansPro-LightItalic.ttf","SourceSansPro-LightItalic.ttf");
        fontFiles.put("SourceSansPro-Regular.ttf","SourceSansPro-Regular.ttf");
        fontFiles.put("SourceSansPro-SemiBold.ttf","SourceSansPro-SemiBold.ttf");
        fontFiles.put("SourceSansPro-SemiBoldItalic.ttf","SourceSansPro-SemiBoldItalic.ttf");
        fontFiles.put("sp-setofont.ttf", "sp-setofont.ttf");

        fontFiles.put("Spectral-Bold.ttf", "Spectral-Bold.ttf");
        fontFiles.put("Spectral-Regular.ttf","Spectral-Regular.ttf");

        fontFiles.put("Spirax-Regular.ttf", "Spirax-Regular.ttf");
        fontFiles.put("Sriracha-Regular.ttf", "Sriracha-Regular.ttf");
        fontFiles.put("SWQuickStaffMeeting.ttf", "SWQuickStaffMeeting.ttf");

        fontFiles.put("taiwan.ttf", "taiwan.ttf");
        fontFiles.put("Tajawal-Regular.ttf", "Tajawal-Regular.ttf");
        // Self-mapped forms of the files behind the bold and regular display keys of the first
        // block that use them.
        fontFiles.put("timesbd.ttf","timesbd.ttf");
        fontFiles.put("times_0.ttf","times_0.ttf");

        fontFiles.put("Tinos-Bold.ttf", "Tinos-Bold.ttf");
        fontFiles.put("Tinos-Italic.ttf","Tinos-Italic.ttf");
        fontFiles.put("Tinos-Regular.ttf","Tinos-Regular.ttf");

        fontFiles.put("TitilliumWeb-Black.ttf","TitilliumWeb-Black.ttf");
        fontFiles.put("TitilliumWeb-Bold.ttf","TitilliumWeb-Bold.ttf");
        fontFiles.put("TitilliumWeb-BoldItalic.ttf","TitilliumWeb-BoldItalic.ttf");
        fontFiles.put("TitilliumWeb-ExtraLight.ttf","TitilliumWeb-ExtraLight.ttf");
        fontFiles.put("TitilliumWeb-ExtraLightItalic.ttf","TitilliumWeb-ExtraLightItalic.ttf");
        fontFiles.put("TitilliumWeb-Italic.ttf","TitilliumWeb-Italic.ttf");
        fontFiles.put("TitilliumWeb-Light.ttf","TitilliumWeb-Light.ttf");
        fontFiles.put("TitilliumWeb-LightItalic.ttf","TitilliumWeb-LightItalic.ttf");
        fontFiles.put("TitilliumWeb-Regular.ttf","TitilliumWeb-Regular.ttf");
        fontFiles.put("TitilliumWeb-SemiBold.ttf","TitilliumWeb-SemiBold.ttf");
        fontFiles.put("TitilliumWeb-SemiBoldItalic.ttf","TitilliumWeb-SemiBoldItalic.ttf");

        fontFiles.put("TT Masters DEMO Black.otf", "TT Masters DEMO Black.otf");
        // Self-mapping for the opaque file that a spaced display key in the first block uses.
        fontFiles.put("TT1221M.TTF", "TT1221M.TTF");

        fontFiles.put("Ubuntu-Bold.ttf","Ubuntu-Bold.ttf");
        fontFiles.put("Ubuntu-BoldItalic.ttf","Ubuntu-BoldItalic.ttf");
        fontFiles.put("Ubuntu-Italic.ttf", "Ubuntu-Italic.ttf");
        fontFiles.put("Ubuntu-Light.ttf", "Ubuntu-Light.ttf");
        fontFiles.put("Ubuntu-LightItalic.ttf","Ubuntu-LightItalic.ttf");
        fontFiles.put("Ubuntu-Medium.ttf", "Ubuntu-Medium.ttf");
        fontFiles.put("Ubuntu-MediumItalic.ttf","Ubuntu-MediumItalic.ttf");
        fontFiles.put("Ubuntu-Regular.ttf","Ubuntu-Regular.ttf");

        fontFiles.put("Underdog-Regular.ttf", "Underdog-Regular.ttf");
        // Reachable only by this exact file name.
        fontFiles.put("UrbanJungleDEMO.otf", "UrbanJungleDEMO.otf");

        fontFiles.put("VIVALDII.TTF", "VIVALDII.TTF");
        fontFiles.put("Vntfap01.ttf", "Vntfap01.ttf");

        fontFiles.put("Vollkorn-Black.ttf", "Vollkorn-Black.ttf");
        fontFiles.put("Vollkorn-BlackItalic.ttf","Vollkorn-BlackItalic.ttf");
        fontFiles.put("Vollkorn-Bold.ttf", "Vollkorn-Bold.ttf");
        fontFiles.put("Vollkorn-BoldItalic.ttf","Vollkorn-BoldItalic.ttf");
        fontFiles.put("Vollkorn-ExtraBold.ttf", "Vollkorn-ExtraBold.ttf");
        fontFiles.put("Vollkorn-ExtraBoldItalic.ttf","Vollkorn-ExtraBoldItalic.ttf");
        fontFiles.put("Vollkorn-Italic-VariableFont_wght.ttf","Vollkorn-Italic-VariableFont_wght.ttf");
        fontFiles.put("Vollkorn-Italic.ttf","Vollkorn-Italic.ttf");
        fontFiles.put("Vollkorn-Medium.ttf", "Vollkorn-Medium.ttf");
        fontFiles.put("Vollkorn-MediumItalic.ttf","Vollkorn-MediumItalic.ttf");
        fontFiles.put("Vollkorn-Regular.ttf", "Vollkorn-Regular.ttf");
        fontFiles.put("Vollkorn-SemiBold.ttf", "Vollkorn-SemiBold.ttf");
        fontFiles.put("Vollkorn-SemiBoldItalic.ttf","Vollkorn-SemiBoldItalic.ttf");
        fontFiles.put("Vollkorn-VariableFont_wght.ttf","Vollkorn-VariableFont_wght.ttf");

        fontFiles.put("VollkornSC-Black.ttf","VollkornSC-Black.ttf");
        fontFiles.put("VollkornSC-Bold.ttf","VollkornSC-Bold.ttf");
        fontFiles.put("VollkornSC-Regular.ttf","VollkornSC-Regular.ttf");
        fontFiles.put("VollkornSC-SemiBold.ttf","VollkornSC-SemiBold.ttf");

        fontFiles.put("weiruanyahei.ttf", "weiruanyahei.ttf");

        fontFiles.put("WorkSans-Black.ttf", "WorkSans-Black.ttf");
        fontFiles.put("WorkSans-BlackItalic.ttf", "WorkSans-BlackItalic.ttf");
        fontFiles.put("WorkSans-Bold.ttf", "WorkSans-Bold.ttf");
        fontFiles.put("WorkSans-BoldItalic.ttf", "WorkSans-BoldItalic.ttf");
        fontFiles.put("WorkSans-ExtraBold.ttf", "WorkSans-ExtraBold.ttf");
        fontFiles.put("WorkSans-ExtraBoldItalic.ttf", "WorkSans-ExtraBoldItalic.ttf");
        fontFiles.put("WorkSans-ExtraLight.ttf", "WorkSans-ExtraLight.ttf");
        fontFiles.put("WorkSans-ExtraLightItalic.ttf", "WorkSans-ExtraLightItalic.ttf");
        fontFiles.put("WorkSans-Italic-VariableFont_wght.ttf", "WorkSans-Italic-VariableFont_wght.ttf");
        fontFiles.put("WorkSans-Italic.ttf", "WorkSans-Italic.ttf");
        fontFiles.put("WorkSans-Light.ttf", "WorkSans-Light.ttf");
        fontFiles.put("WorkSans-LightItalic.ttf", "WorkSans-LightItalic.ttf");
        fontFiles.put("WorkSans-Medium.ttf", "WorkSans-Medium.ttf");
        fontFiles.put("WorkSans-MediumItalic.ttf", "WorkSans-MediumItalic.ttf");
        fontFiles.put("WorkSans-Regular.ttf", "WorkSans-Regular.ttf");
        fontFiles.put("WorkSans-SemiBold.ttf", "WorkSans-SemiBold.ttf");
        fontFiles.put("WorkSans-SemiBoldItalic.ttf","WorkSans-SemiBoldItalic.ttf");
        fontFiles.put("WorkSans-Thin.ttf", "WorkSans-Thin.ttf");
        fontFiles.put("WorkSans-ThinItalic.ttf", "WorkSans-ThinItalic.ttf");
        fontFiles.put("WorkSans-VariableFont_wght.ttf", "WorkSans-VariableFont_wght.ttf");

        // Last entry. The table is complete when the constructor returns, and the lookup methods
        // below only read it.
        fontFiles.put("YOUNGER THAN ME BOLD.TTF", "YOUNGER THAN ME BOLD.TTF");

    }

    /**
     * Returns a Typeface for a requested name and builds it at most once for each name that loads
     * successfully. The name is first translated through the table; an unlisted name gives null
     * rather than a default, so callers must handle null. For a listed name the cache is checked
     * first, then ResManager gives the file's location and Typeface.createFromFile loads it.
     * Requesting a display key and later its self-mapped file name loads the same file twice,
     * because the cache key is the requested name.
     */
    public Typeface getTypeface(String name) {
        // Unlike getFontFileName, this does not accept a name that appears only as a value. The
        // lowercase file behind the first display key is not a key, so it returns null here. A
        // null name also returns null, because HashMap.get accepts null and no null key is stored.
        String fontFile = fontFiles.get(name);
        if (fontFile == null) {
            return null;
        }
        // The cache lookup uses the requested name, so aliases of one file do not share entries.
        Typeface typeface = typefaceCache.get(name);
        if (typeface == null) {
            // Catches any exception thrown while ResManager resolves the location or while the
            // platform builds the face from it.
            try {
                typeface = Typeface.createFromFile(ResManager.getInstance().getCacheFile(fontFile));
                // Stored only after a successful build, so the cache never holds an entry for a
                // load that threw.
                typefaceCache.put(name, typeface);
            } catch (Exception e) {
                // The default face is returned but not cached, so each later request for this name
                // repeats the load attempt; if a later attempt succeeds, that call builds and
                // caches the real face. By the returned value alone, a caller can tell this case
                // apart only by comparing with Typeface.DEFAULT.
                typeface =  Typeface.DEFAULT;
            }
        }

        // Either the cached face, a newly built and cached face, or the uncached default. Null
        // comes back only for unlisted names.
        return typeface;
    }

    /**
     * Translates a requested name to a file name and never returns null. If the name is a key, its
     * file is returned. Otherwise, if the name equals some value, the name itself is returned as a
     * file name. Otherwise the fixed fallback file is returned. For example, a spaced display key
     * returns its mapped file, a value-only file name returns unchanged, and an unknown name
     * returns the fallback.
     */
    public String getFontFileName(String fontName){
        String fontFileName = fontFiles.get(fontName);
        // TextUtils.isEmpty is true for null and for a zero-length string. No value in the table
        // is empty, so in practice this branch runs exactly when the name is not a key.
        if(TextUtils.isEmpty(fontFileName)){
            // containsValue scans every entry, so this branch costs one pass over the whole table
            // and is reached only on a key miss. As written, just two values are not also keys:
            // the lowercase files mapped from the first display key and from the two bold display
            // keys that share a file. Only those two names take this branch and come back
            // unchanged. A null name fails this test and gets the fallback.
            if (fontFiles.containsValue(fontName)){
                fontFileName = fontName;
            }else {
                // unknown font: fall back to the default font file
                fontFileName = "Arimo-Regular.ttf";
            }
        }
        // The fallback is itself a self-mapped key, so this result can be passed to getTypeface.
        // The two value-only file names returned by the branch above cannot, because getTypeface
        // looks them up as keys and gets null.
        return fontFileName;
    }

    /**
     * Uses the same lookup order and fallback as getFontFileName, with an identical body, so the
     * two methods return equal strings for every input, null included. Changing one without the
     * other would make their results diverge for callers that use both.
     */
    public String getMappedFontName(String fontName){
        String fontFileName = fontFiles.get(fontName);
        // True only for a name that is not a key, since no stored value is empty; the value scan
        // below then decides between echoing the name and the fallback.
        if(TextUtils.isEmpty(fontFileName)){
            if (fontFiles.containsValue(fontName)){
                fontFileName = fontName;
            }else {
                // unknown font: fall back to the default font file
                fontFileName = "Arimo-Regular.ttf";
            }
        }
        // Never null: a mapped file, the caller's own name when it matches a stored value, or the
        // fallback file.
        return fontFileName;
    }

}
