/*
 * Builds round icons as layered drawables: a colored circle with either a bundled symbol or a
 * short text label on top, both tinted with one color. The constructor fills an ordered table of
 * known services (color, display name, website, type) and a key list. makeIcon checks both to
 * choose between the symbol and the text. createPresetIcon and createIcon both tint with the brand
 * background color. They differ in whether labels are cut to five characters and whether a known
 * service replaces the caller's color, text and website. IconResult carries the drawable together
 * with the resolved key, text, color, website and type.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LetterIconFactory {

    /**
     * Names that get a symbol drawable but have no service entry; the constructor appends them to
     * keys.
     */
    private String[] keywords;
    /**
     * The only entry in keys that never gets a symbol; makeIcon draws a text label for it instead.
     */
    private String initialsKey = "initials";
    private String defaultText = "Ab";
    Context context;
    /**
     * Every name that gets a symbol, in this order: initialsKey, then keywords, then service keys
     * in insertion order. It is filled once in the constructor, and makeIcon tests membership with
     * contains.
     */
    List<String> keys;
    /**
     * A LinkedHashMap keeps insertion order, so service keys join keys in the order they are put
     * below.
     */
    private Map<String, ServiceInfo> services;

    final class ServiceInfo {
        String color, name, website;
        /**
         * 2 for the card entries and 1 for the rest of the table; makeIcon copies it into
         * IconResult.
         */
        int type;

        public ServiceInfo(String color, String name, String website, int type) {
            this.color = color;
            this.name = name;
            this.website = website;
            this.type = type;
        }
    }

    public static final class IconResult {
        public Drawable drawable;
        String key, text, website, color;
        int type;

        public IconResult(Drawable drawable, String key, String text, String color, String website, int type) {
            this.drawable = drawable;
            this.text = text;
            this.website = website;
            this.color = color;
            this.key = key;
            this.type = type;
        }
    }

    public LetterIconFactory(Context context) {
        this.context = context;
        services = new LinkedHashMap<>();
        // No color here, so when assignText is set makeIcon picks a palette color for this entry.
        services.put("creditcard", new ServiceInfo(null, "Credit card", null, 2));
        services.put("americanexpress", new ServiceInfo("#007CC3", "American Express", "www.americanexpress.com", 2));
        services.put("diners", new ServiceInfo("#004A97", "Diners Club", "www.mydinersclub.com", 2));
        services.put("discover", new ServiceInfo("#F58025", "Discover", "www.discover.com", 2));
        services.put("mastercard", new ServiceInfo("#CC0000", "MasterCard", "www.mastercard.com", 2));
        services.put("visa", new ServiceInfo("#0023A0", "Visa", "www.visa.com", 2));
        services.put("amazon", new ServiceInfo("#E37B26", "Amazon", "www.amazon.com", 1));
        services.put("apple", new ServiceInfo("#666666", "Apple", "www.apple.com", 1));
        services.put("dropbox", new ServiceInfo("#007EE5", "Dropbox", "www.dropbox.com", 1));
        services.put("ebay", new ServiceInfo("#86B817", "Ebay", "www.ebay.com", 1));
        services.put("elkjop", new ServiceInfo("#12175e", "Elkjop", "www.elkjop.no", 1));
        services.put("evernote", new ServiceInfo("#7AC142", "Evernote", "www.evernote.com", 1));
        services.put("f-secure", new ServiceInfo("#00BAFF", "F-Secure", "my.f-secure.com", 1));
        services.put("facebook", new ServiceInfo("#3C5A99", "Facebook", "www.facebook.com", 1));
        services.put("flickr", new ServiceInfo("#FF0084", "Flickr", "www.flickr.com", 1));
        services.put("google", new ServiceInfo("#D34936", "Google", "accounts.google.com", 1));
        services.put("instagram", new ServiceInfo("#3F729B", "Instagram", "www.instagram.com", 1));
        services.put("linkedin", new ServiceInfo("#067CB6", "LinkedIn", "www.linkedin.com", 1));
        services.put("netflix", new ServiceInfo("#ED2517", "Netflix", "www.netflix.com", 1));
        services.put("paypal", new ServiceInfo("#179BD7", "PayPal", "www.paypal.com", 1));
        services.put("pinterest", new ServiceInfo("#CC2127", "Pinterest", "www.pinterest.com", 1));
        services.put("playstation", new ServiceInfo("#003791", "PlayStation", "www.playstation.com", 1));
        services.put("skype", new ServiceInfo("#00AFF0", "Skype", "www.skype.com", 1));
        services.put("steam", new ServiceInfo("#000000", "STeam", "www.steamcommunity.com", 1));
        services.put("twitter", new ServiceInfo("#55ACEE", "Twitter", "www.twitter.com", 1));
        services.put("vk", new ServiceInfo("#4D75A3", "VK.com", "www.vk.com", 1));
        services.put("windows-live", new ServiceInfo("#00BCF2", "Microsoft Live", "login.live.com", 1));
        services.put("wordpress", new ServiceInfo("#1E8CBE", "Wordpress", "www.wordpress.org", 1));
        services.put("xbox", new ServiceInfo("#107C10", "Xbox", "http://www.xbox.com", 1));
        services.put("yahoo", new ServiceInfo("#400191", "Yahoo", "www.yahoo.com", 1));
        services.put("younited", new ServiceInfo("#E72179", "Younited", "www.younited.com", 1));
        keywords = new String[]{"email", "devicedata", "dooraccesscode", "passphrase", "favorite", "gambling", "iddata",
                "insurance", "location", "onlinestore", "pincode", "pornsite", "socialsecurity", "social",
                "softwarelicense", "bank", "travel", "website", "wifi", "tv", "mobile", "parcel", "jewelry", "restaurant", "foodshop", "clothesshop", "pharmacy", "doctor"};
        // Built after both services and keywords are filled, so all three groups are present;
        // dashed names such as "f-secure" are stored as they are.
        keys = new ArrayList<>();
        keys.add(initialsKey);
        keys.addAll(Arrays.asList(keywords));
        keys.addAll(services.keySet());
    }

    /**
     * Finds the R.drawable field named "sym_" plus the key with dashes turned into underscores, so
     * "windows-live" looks up sym_windows_live. Any reflection failure, such as a missing field,
     * is swallowed and the default resource is used.
     */
    private Drawable loadSymbolDrawable(String key) {
        // fallback drawable resource when no "sym_" drawable matches the key
        int drawable = R.drawable.ic_service_default;
        try {
            drawable = R.drawable.class.getField("sym_" + key.replace("-", "_")).getInt(null);
        } catch (Exception ignored) {
        }
        return ColorResolver.getDrawable(context, drawable);
    }


    public IconResult createPresetIcon(String appName, String color, String text) {
        // Masking drops the alpha byte so the tint becomes a six-digit "#RRGGBB" string that
        // Color.parseColor accepts; 0xFF1A2B3C gives "#1A2B3C". Labels are cut to five characters
        // and a known service supplies color, text and website.
        return makeIcon(appName, color, String.format("#%06X", (0xFFFFFF & ColorResolver.getColor(context, R.color.brand_background))), text, true, true);
    }

    public IconResult createIcon(String appName, String color, String text) {
        // Same tint as the preset variant, but text is shortened to initials and the caller's
        // color and text are kept even for known services.
        return makeIcon(appName, color, String.format("#%06X", (0xFFFFFF & ColorResolver.getColor(context, R.color.brand_background))), text, false, false);
    }

    /**
     * Null arguments become empty strings; assignText lets a known service's color, name and
     * website replace the caller's; type stays 1 for names not in services.
     */
    final IconResult makeIcon(String appName, String color, String tintColor, String text, boolean shortLabel, boolean assignText) {
        String website;
        if (appName == null)
            appName = "";
        if (color == null)
            color = "";
        if (tintColor == null)
            tintColor = "";
        if (text == null)
            text = "";

        website = "";
        int type = 1;
        List<Drawable> layers = new ArrayList<>();
        // Underscores become dashes so "windows_live" matches "windows-live"; the normalized name
        // is also the key returned.
        appName = appName.replace("_", "-");
        if (services.containsKey(appName)) {
            ServiceInfo info = services.get(appName);
            // The service type applies even when assignText is false and the caller's values are
            // kept.
            type = info.type;
            if (assignText) {
                color = info.color != null ? info.color : ColorPalette.pickColor(); //creditcard
                text = info.name;
                website = info.website;
            }
        } else if (color.isEmpty()) {
            // Only names outside services get a palette color when none is given. A service name
            // with assignText false and an empty color keeps the circle's default paint color.
            color = ColorPalette.pickColor();
        }

        // Draw a colored circle
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        if (!color.isEmpty()) {
            // Color.parseColor throws IllegalArgumentException on a malformed string, and nothing
            // here catches it.
            circle.getPaint().setColor(Color.parseColor(color));
        }
        circle.setBounds(0, 0, 100, 100);
        layers.add(circle);

        // Draw the symbol or the text in the middle
        if (keys.contains(appName) && !appName.equals(initialsKey)) {
            //symbol
            Drawable symbol = loadSymbolDrawable(appName);
            // mutate keeps the tint from reaching other drawables that share the same resource
            // state. tintColor must parse here; both public entry points pass a "#RRGGBB" string.
            symbol.mutate().setColorFilter(Color.parseColor(tintColor), PorterDuff.Mode.SRC_ATOP);
            layers.add(symbol);
        } else {

            if (text.isEmpty()) { //default value
                text = defaultText;
            } else if (shortLabel) { //just 5 chars
                // Up to five characters are kept: "Hello World" becomes "Hello".
                text = text.length() > 5 ? text.substring(0, 5) : text;
            } else { //text
                // Trimming and collapsing runs of spaces makes split return words: "  john   smith
                // " becomes "john smith" and then "JS". Text made only of spaces ends up as an
                // empty label, because split yields a single "".
                text = text.trim().replaceAll(" +", " ");
                String[] arr = text.split(" ");
                if (arr.length == 1) {
                    text = arr[0];
                    // A single word keeps at most two characters, with the first upper-cased:
                    // "anna" becomes "An", and "x" becomes "X".
                    text = text.length() > 2 ? text.substring(0, 2) : text;
                    if (text.length() > 1) {
                        text = text.substring(0, 1).toUpperCase() + text.substring(1);
                    } else if (text.length() == 1) {
                        text = text.toUpperCase();
                    }

                } else {
                    String firstWord = arr[0];
                    String secondWord = arr[1];
                    // Only the first letters of the first two words are used; any later words are
                    // ignored.
                    text = firstWord.substring(0, 1).toUpperCase() + secondWord.substring(0, 1).toUpperCase();
                }
            }

            TextDrawable textDrawable = new TextDrawable(context.getResources(), text);
            textDrawable.mutate().setColorFilter(Color.parseColor(tintColor), PorterDuff.Mode.SRC_ATOP);

            // Five-character labels use 24sp and initials use 55sp, converted to pixels with the
            // current display metrics.
            if (shortLabel) {
                float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, textDrawable.resources.getDisplayMetrics());
                textDrawable.textPaint.setTextSize(size);
            } else {
                float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 55, textDrawable.resources.getDisplayMetrics());
                textDrawable.textPaint.setTextSize(size);
            }
            // Loads the "sym_placeholder" resource, or the default when it is missing, and hides
            // it with alpha 0. Text icons therefore have three layers where symbol icons have two.
            Drawable d = loadSymbolDrawable("placeholder");
            d.setAlpha(0);
            layers.add(d);
            layers.add(textDrawable);
        }
        // LayerDrawable draws array element 0 at the bottom, so the circle stays behind the symbol
        // or text.
        Drawable[] arr = new Drawable[layers.size()];
        for (int i = 0; i < layers.size(); i++) {
            arr[i] = layers.get(i);
        }
        LayerDrawable icon = new LayerDrawable(arr);

        // Finalize result
        return new IconResult(icon, appName, text, color, website, type);
    }

}
